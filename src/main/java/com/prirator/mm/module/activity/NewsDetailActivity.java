/*
 * Shows one article page in a WebView and adds share and favourite buttons to the title bar once
 * the page sends back its metadata. The start helper passes the URL and the share and favourite
 * switches; readIntent appends a home parameter and loads the page. 500 ms after each page
 * finishes, the page's getShareData script function is called. The JSON passed to the Java
 * getShareData fills the share fields, shows the share button and, for a logged-in user, asks the
 * server for the favourite state. toggleCollect adds or removes the favourite based on the
 * button's selected state, and finish reports result 545 when that state differs from the one
 * loaded.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.handler.RefreshHandler;
import com.prirator.mm.common.util.ShareManager;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.CollectFlag;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.socialize.a.b;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情 Activity
 */
public class NewsDetailActivity extends BasicActivity implements RefreshHandler.ProgressCallback {

    /**
     * Intent extra keys written by start and read in onCreate; both switches default to true when
     * the extra is absent.
     */
    public static String heartAbleKey = "heart_able";
    public static String shareAbleKey = "share_able";

    private WebView webView;
    private PayNavigator shareHelper;
    private String htmlUrl = "";
    /**
     * Main-thread handler that posts the share action and delays the script call after a page
     * load.
     */
    private Handler handler5 = new Handler();

    /**
     * Filled only by getShareData; an empty shareTitle is the test for whether the metadata has
     * arrived.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImage = "";
    private String shareTime = "";
    private String shareId = "";
    /**
     * Favourite state as first loaded from the server; finish compares it with the button's
     * current selected state.
     */
    private boolean collected = false;

    private boolean favoriteEnabled = true;
    private boolean shareEnabled = true;

    /**
     * Receives the message sent when the page calls refresh.
     */
    private Handler refreshHandler = new RefreshHandler(this);

    public static void start(Context context, String htmlUrl, boolean shareAble, boolean favoriteAble) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("HTML_URL", htmlUrl);
        intent.putExtra(shareAbleKey, shareAble);
        intent.putExtra(heartAbleKey, favoriteAble);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Read before initTitleBarWithSub, which needs them to decide which buttons to wire.
        favoriteEnabled = getIntent().getBooleanExtra(heartAbleKey, true);
        shareEnabled = getIntent().getBooleanExtra(shareAbleKey, true);

        initTitleBarWithSub();
        readIntent();
    }

    /**
     * 初始化titleBar
     */
    @Override
    protected void initTitleBarWithSub() {
        super.initTitleBarWithSub();
        titleText.setText("\u6587\u7ae0\u8be6\u60c5");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The share button starts hidden here and the favourite button just below; getShareData
        // shows them once the page's data has arrived.
        descpButton.setVisibility(View.GONE);
        if (shareEnabled) {
            descpButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_btn));
            descpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If shareTitle is still empty, the page has not sent its data yet, so a toast
                    // is shown instead of sharing.
                    handler5.post(new Runnable() {

                                      @Override
                                      public void run() {
                                          if (!TextUtils.isEmpty(shareTitle)) {
                                              shareHelper.navigate(NewsDetailActivity.this, shareImage, shareContent,
                                                      shareTitle, htmlUrl);
                                          } else {
                                              MmApplication.getInstance().showToast("\u83b7\u53d6\u4fe1\u606f\u5931\u8d25",
                                                      Toast.LENGTH_LONG);
                                          }
                                      }
                                  }
                    );

                }
            });
        }

        subButton = (ImageView) findViewById(R.id.title_sub_btn);
        subButton.setVisibility(View.GONE);
        if (favoriteEnabled) {
            subButton.setImageResource(R.drawable.unfavorite);
            subButton.setBackgroundResource(R.color.white);
            subButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who is not logged in is sent to login; on return, request 99 with
                    // result 999 triggers toggleCollect from onActivityResult.
                    if (scheduleService.redirectToLoginIfNeeded(NewsDetailActivity.this)) {
                        return;
                    }

                    toggleCollect();
                }
            });
            // Not clickable until loadCollectFlag gets a code 1 reply, so the user cannot toggle
            // before the current state is known.
            subButton.setClickable(false);
        }
    }

    /**
     * 读取intent
     */
    private void readIntent() {
        if (getIntent().hasExtra("HTML_URL")) {
            htmlUrl = getIntent().getStringExtra("HTML_URL");
            // The parameter is joined with '&', so the passed URL must already carry a query
            // string. Without the extra, htmlUrl stays empty and nothing is appended.
            htmlUrl += "&home=1";
        }

        initWebView();

    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initWebView() {
        webView = (WebView) findViewById(R.id.news_detail_web);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setDomStorageEnabled(true);
        // 4 MB app cache kept in the application's cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // The activity is exposed to page scripts under two names. Only the methods marked
        // @JavascriptInterface, getShareData and refresh, can be called through them.
        webView.addJavascriptInterface(this, "newsJsInterface");
        webView.addJavascriptInterface(this, "Refresh");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Every link loads inside this WebView instead of being handed to another app.
                webView.loadUrl(s);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error swaps in the bundled error page; onLoadingChanged reloads htmlUrl
                // when it sees this page and the network is available.
                view.loadUrl("file:///android_asset/net_error.html");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs after every finished load, including the bundled error page, and calls the
                // page's getShareData function after 500 ms.
                handler5.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getShareData()");
                    }
                }, 500);

            }

        });
        webView.loadUrl(htmlUrl);
    }

    /**
     * 获取分享内容
     * 
     * @param data
     */
    @JavascriptInterface
    public void getShareData(final String data) {
        // Called on the WebView's script thread, not the main thread, so the view changes below
        // are posted with runOnUiThread.
        try {
            JSONObject shareData = new JSONObject(data);
            // getString throws JSONException for a missing key, which skips everything after it,
            // including showing the buttons; fields assigned before the failing key keep their new
            // values.
            shareTitle = shareData.getString("title");
            shareContent = shareData.getString("content");
            shareImage = shareData.getString("imgSrc");
            shareId = shareData.getString("id");

            shareTime = shareData.getString("time");
            // time is read as milliseconds since the epoch and rewritten as yyyy-MM-dd HH:mm:ss in
            // the device time zone; addCollection later sends this formatted string.
            Long timeStamp = Long.valueOf(shareTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            shareTime = sdf.format(new Date(timeStamp));

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareEnabled) {
                        descpButton.setVisibility(View.VISIBLE);
                    }
                    // 用户已登陆，有收藏功能
                    if (favoriteEnabled && !TextUtils.isEmpty(userSession.getCurrentUser().getSessionId())) {
                        subButton.setVisibility(View.VISIBLE);
                        loadCollectFlag(shareId);
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // With network, the article is reloaded only if the bundled error page is showing. Without
        // network, the error message is shown only when loading starts, not when it stops.
        if (StringUtils.isNetworkAvailable(this)) {
            if (webView.getUrl() != null && webView.getUrl().equals("file:///android_asset/net_error.html")) {
                webView.loadUrl(htmlUrl);
            }
        } else if (isLoading) {
            d.a(this, getResources().getString(R.string.net_error_msg));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        try {
            // Result 545 tells the caller the favourite state changed while the page was open.
            // Toggling twice brings it back to the loaded state, and then no result is set.
            if (subButton.isSelected() != collected) {
                setResult(545);
            }
        } catch (Exception e) {

        }
        super.finish();
    }

    @JavascriptInterface
    public void refresh() {
        // Hands message 3 to refreshHandler, so handling runs on the main thread and not on the
        // script thread.
        refreshHandler.sendEmptyMessage(3);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The share click dereferences shareHelper, so this lookup through getEvent must have run
        // before the button is pressed.
        shareHelper = (PayNavigator) getEvent(PayNavigator.class);
    }

    /**
     * load collect flag...
     * 
     * @param id icenter InfomationId...
     */
    private void loadCollectFlag(String id) {
        // Only a reply code of 1 counts: the icon switches to the selectable drawable, collected
        // records the server state and the button becomes clickable. Any other code leaves the
        // button unclickable.
        String sessionId = userSession.getCurrentUser().getSessionId();
        eventBuilder2.send(new ApiRequests().hasCollection(id, sessionId), CollectFlag.class,
                new LoginStatusCallback() {
                    @Override
                    public void onOtherFailure(HttpException e, String error) {
                        MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);

                    }

                    @Override
                    public void onOtherSuccess(Object result, int code, String message) {
                        if (code == 1) {
                            CollectFlag flag = (CollectFlag) result;
                            subButton.setImageResource(R.drawable.select_favorite_time);
                            collected = flag.isCollect();
                            subButton.setSelected(collected);
                            subButton.setClickable(true);
                        }

                    }
                });
    }

    private void toggleCollect() {
        String sessionId = userSession.getCurrentUser().getSessionId();
        // The selected state decides the request. Selected sends cancelCollection; unselected
        // sends addCollection with all share fields. The state flips only on code 1; any other
        // code toasts the server's message.
        if (subButton.isSelected()) {
            eventBuilder2.send(new ApiRequests().cancelCollection(shareId, sessionId), NullResult.class,
                    new LoginStatusCallback() {

                        @Override
                        public void onOtherSuccess(Object result, int code, String message) {
                            if (code == 1) {
                                subButton.setSelected(false);
                            } else {
                                MmApplication.getInstance().showToast("" + message, Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onOtherFailure(HttpException e, String error) {
                            MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                        }
                    });

        } else {
            eventBuilder2.send(
                    new ApiRequests().addCollection(sessionId, shareTime, shareTitle, shareContent, shareImage,
                            htmlUrl, shareId), NullResult.class, new LoginStatusCallback() {
                        @Override
                        public void onOtherSuccess(Object result, int code, String message) {
                            if (code == 1) {
                                subButton.setSelected(true);
                            } else {
                                MmApplication.getInstance().showToast("" + message, Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onOtherFailure(HttpException e, String error) {
                            MmApplication.getInstance().showToast(getString(R.string.net_error_msg), Toast.LENGTH_LONG);
                        }

                    });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        b ssoHandler = ShareManager.getInstance().socialService.a().a(requestCode);
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }
        // Request 99 with result 999 follows a login started from the favourite button, so the
        // toggle the user asked for runs now.
        if (requestCode == 99 && resultCode == 999) {
            toggleCollect();
        }
    }

}
