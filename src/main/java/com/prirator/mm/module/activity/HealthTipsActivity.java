/*
 * Shows a reminder web page under a fixed title. It also sends a user-message request for page 1
 * with type 3, whose success response is not used. The page URL comes from
 * AppConfig.getInfoTmplUrl, with the bundled no_data asset when that is empty. Load errors swap in
 * the bundled net_error page, while the url field keeps the last real address so onLoadingChanged
 * can return to it once the network is back. Page scripts reach refresh() through the Refresh
 * bridge, and finish reports RESULT_OK on every exit.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.handler.RefreshHandler;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.ProgressWebView;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.entity.receiver.UserMsgInfoReceiver;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;

/**
 * 鹿小悠的温馨提醒
 */
public class HealthTipsActivity extends BasicActivity implements RefreshHandler.ProgressCallback {
    /**
     * The last address navigated to. onReceivedError does not overwrite it, so this is what a
     * retry reloads.
     */
    private String  url      = "";
    private ProgressWebView webView;
    /**
     * Built with this activity as its callback; refresh() posts message 3 to it.
     */
    private Handler handler2 = new RefreshHandler(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_tips);
        initTitleBar();
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("鹿小悠提醒您");
        // Only the failure branch acts, showing a network error toast.
        loadUserMessages(1);
        initWebView(getIntent());
    }
    
    private void loadUserMessages(int pageNo) {
        ApiRequests apis = new ApiRequests();
        eventBuilder2.send(apis.getUserMsgInfo(userSession.getCurrentUser().getIdNo(), "", "", pageNo, "", "3", userSession.getCurrentUser().getSessionId()), UserMsgInfoReceiver.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object data, int status, String desc) {
            }

            @Override
            protected void onOtherFailure(HttpException ex, String strMsg) {
                MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs the reload check each time the screen comes back. Because isLoading is false, the
        // offline toast is not shown.
        this.onLoadingChanged(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(final Intent intent) {
        webView = (ProgressWebView) findViewById(R.id.wv_content);
        url = AppConfig.getInfoTmplUrl();
        
        if (StringUtils.isEmpty(url)) {
            url = "file:///android_asset/no_data.html";
        }
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        
        webView.loadUrl(url);
        
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlVal) {
                view.loadUrl(urlVal);
                url = urlVal;
                return true;
                
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the bundled error page, while url still holds the failed address for the
                // retry.
                view.loadUrl("file:///android_asset/net_error.html");
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("aaa", "onPageFinished");
                super.onPageFinished(view, url);
            }
        });
        
        // Exposes this activity to page scripts as Refresh. Only methods marked
        // @JavascriptInterface, such as refresh(), can be called on current Android versions.
        webView.addJavascriptInterface(this, "Refresh");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (StringUtils.isNetworkAvailable(this)) {
            // Only the bundled error page is replaced, so an ordinary page is never reloaded by
            // this check. For example, after an error on the template URL, regaining the network
            // reloads that URL.
            if (webView.getUrl() != null && webView.getUrl().equals("file:///android_asset/net_error.html")) {
                webView.loadUrl(url);
            }
        } else {
            // When offline, the toast appears only when isLoading is true, never from the onResume
            // call.
            if (isLoading) {
                d.a(this, getResources().getString(R.string.net_error_msg));
            }
        }
    }
    
    @JavascriptInterface
    public void refresh() {
        handler2.sendEmptyMessage(3);
    }

    @Override
    public void finish() {
        // RESULT_OK is set on every exit path, including the back button, so a caller that started
        // this screen for a result always receives it.
        setResult(RESULT_OK);
        super.finish();
    }
}
