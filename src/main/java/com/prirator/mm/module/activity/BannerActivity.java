/*
 * Shows a banner's linked web page in a WebView and lets that page and the title bar drive the
 * app. onCreate reads the banner from the "BANNER_INFO" intent extra, and only when it is present
 * does it set up the title bar and the WebView. The page can call back through the JavaScript
 * bridge: refresh() posts to a RefreshHandler built with this activity as its ProgressCallback,
 * and bannerToAppFunc() can open a department selector. The share button and the SSO result
 * forwarding both go through sharing helpers, with the share dispatcher obtained in initEvent.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.common.handler.RefreshHandler;
import com.prirator.mm.common.util.ShareManager;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.BannerInfo;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.umeng.socialize.a.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner详情页
 */

public class BannerActivity extends BasicActivity  implements RefreshHandler.ProgressCallback {
    /**
     * Intent extra key; when absent it defaults to true, and only a true value makes the share
     * button visible.
     */
    public static String shareAbleExtra = "share_able";
    private WebView webView;

    /**
     * Set only from the "BANNER_INFO" extra; the title, share, page load and reload all
     * dereference it.
     */
    protected BannerInfo.Banner banner;


    private PayNavigator shareDispatcher;

    /**
     * Created on the main thread, so messages sent to it from the JavaScript bridge are handled on
     * the UI thread.
     */
    private Handler handler = new RefreshHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);
        // Title bar and WebView setup happen inside this call, and only when the banner extra
        // exists.
        readBannerInfo();

    }

    @Override
    protected void initTitleBarWithDescp() {
        super.initTitleBarWithDescp();
        titleText.setText(banner.getTitle());
        if (getIntent().getBooleanExtra(shareAbleExtra, true)) {
            descpButton.setVisibility(View.VISIBLE);
            descpButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_btn));
        }
        // The listener is attached even when the extra hides the button.
        descpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share(banner);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readBannerInfo() {

        if (getIntent().hasExtra("BANNER_INFO")) {
            banner = (BannerInfo.Banner) getIntent().getSerializableExtra("BANNER_INFO");
            initTitleBarWithDescp();
            initWebView();
        }
    }

    @SuppressLint("JavascriptInterface")
    protected void initWebView() {
        this.webView = (WebView) this.findViewById(R.id.banner_web);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 4 = 4,194,304 bytes, a 4 MB app cache limit.
        this.webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        this.webView.getSettings().setAppCachePath(appCacheDir);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The activity is registered under two names, so page scripts can reach refresh() and
        // bannerToAppFunc() through either one.
        this.webView.addJavascriptInterface(this, "Refresh");
        this.webView.addJavascriptInterface(this, "bannerJsInterface");
        if (Build.VERSION.SDK_INT >= 23) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The first load starts before the WebViewClient below is attached.
        loadBannerUrl();
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this WebView; returning true marks the URL as
                // handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // On a load error the bundled error page replaces the content; onLoadingChanged
                // looks for this exact URL to know when to reload.
                view.loadUrl("file:///android_asset/net_error.html");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    public void loadBannerUrl() {
        webView.loadUrl(banner.getBannerLink());
    }

    public void share(BannerInfo.Banner bannerInfo) {
        shareDispatcher.navigate(this, bannerInfo.getShareImgUrl(), bannerInfo.getBannerDesc(), bannerInfo.getTitle(), bannerInfo.getBannerLink());
    }

    /**
     * Expects JSON such as {"type":"1","hosCode":..,"hosName":..}. getString throws on a missing
     * key, and values read before the throw are kept: with type "1" but no hosCode, the department
     * screen still opens with an empty code. Any other type leaves the intent without a component,
     * so nothing starts.
     */
    @JavascriptInterface
    public void bannerToAppFunc(String result) {
        String entranceType = "";
        String hosCode = "";
        String hosName = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            entranceType = jsonObject.getString("type");
            hosCode = jsonObject.getString("hosCode");
            hosName = jsonObject.getString("hosName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        if (entranceType.equals("1")) {
            intent.setClass(this, DepartmentSelectorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (intent.getComponent() != null) {
            intent.putExtra("HOSPITAL_CODE", hosCode);
            intent.putExtra("HOSPITAL_NAME", hosName);
            startActivity(intent);
        }
    }

    @Override public void onLoadingChanged(boolean isLoading) {
        // Offline, the error text is passed on only while loading. Online, the banner link is
        // reloaded only if the error page is showing.
        if (!StringUtils.isNetworkAvailable(this)) {
            if (isLoading) {
                d.a(this, this.getResources().getString(R.string.net_error_msg));
            }

        } else {
            if(webView.getUrl() !=null && webView.getUrl().equals("file:///android_asset/net_error.html")){
                webView.loadUrl(this.banner.getBannerLink());
            }
        }
    }

    @JavascriptInterface
    public void refresh() {
        // Message 3 is handed to the RefreshHandler rather than handled on the JavaScript bridge
        // thread.
        handler.sendEmptyMessage(3);
    }

    @Override protected void initEvent() {
        super.initEvent();
        shareDispatcher= (PayNavigator) getEvent(PayNavigator.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** SSO授权回调 */
        b ssoHandler = ShareManager.getInstance().socialService.a().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // webView is still null when the banner extra was missing, because initWebView never
            // ran.
            webView.destroy();
        }
    }
}
