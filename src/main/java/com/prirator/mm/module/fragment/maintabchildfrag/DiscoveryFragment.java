/*
 * Hosts the discovery web page in a ProgressWebView and connects it to native screens. The root
 * view and web view are built once and kept, since the instance is retained, but each onCreateView
 * reconfigures the web view and loads the discovery URL again. Links the page follows open
 * NewsDetailActivity instead of loading in place, and a load error swaps in a bundled error page.
 * The page calls back through this object under two JavaScript names: loadMore, dispatch and
 * refresh. When the tab becomes visible, onLoadingChanged reloads the discovery URL if the error
 * page is showing and the network is available.
 */
package com.prirator.mm.module.fragment.maintabchildfrag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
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
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.BMIActivity;
import com.prirator.mm.module.activity.ChildBirthActivity;
import com.prirator.mm.module.activity.ExpertAnswerActivity;
import com.prirator.mm.module.activity.InsuranceActivity;
import com.prirator.mm.module.activity.MainTabActivity;
import com.prirator.mm.module.activity.MyHealthPedometerActivity;
import com.prirator.mm.module.activity.NewsDetailActivity;
import com.prirator.mm.module.activity.VaccineListActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class DiscoveryFragment extends BasicFragment implements RefreshHandler.ProgressCallback {

    private View rootView;
    private ProgressWebView webView;
    /**
     * Created in the constructor on the thread that builds the fragment, so messages sent from
     * JavaScript callbacks are handled there instead of on the web view's background thread.
     */
    private Handler handler;
    protected boolean created = false;

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    public DiscoveryFragment() {
        handler = new RefreshHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discovery, container, false);
            initWebView();
        }
        // A reused rootView may still belong to the previous container, and adding it again while
        // it has a parent would throw, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every view creation, not only the first, so each time the view comes back the
        // clients are registered again and the discovery page reloads from the start.
        setupWebView();
        return rootView;
    }

    private void initWebView() {
        webView = (ProgressWebView) rootView.findViewById(R.id.discover_web_view);
        webView.setFocusable(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        //Set the cache of WebView start
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The app cache is capped at 4 * 1024 * 1024 = 4,194,304 bytes and stored in the
        // application's cache directory.
        webView.getSettings().setAppCacheMaxSize(4 * 1024 * 1024);
        String appCacheDir = this.getActivity().getApplicationContext()
                .getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAppCacheEnabled(true);
        //Set the cache of WebView end

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.i("aaa", "shouldOverrideUrlLoading url:" + url);
                Intent intent = new Intent(DiscoveryFragment.this.getActivity(), NewsDetailActivity.class);
                intent.putExtra("HTML_URL", url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // onLoadingChanged compares the current URL with this exact bundled path to decide
                // whether to retry.
                view.loadUrl("file:///android_asset/net_error.html");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stores the last finished URL, including the error page, in a static field on
                // MainTabActivity.
                MainTabActivity.lastTargetUrl = url;
            }
        });
        //显示页面加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Later progress updates it only while it is visible, so
                // after the first complete load it stays hidden unless other code shows it.
                if (newProgress == 100) {
                    webView.getProgressbar().setVisibility(View.GONE);
                } else {
                    if (webView.getProgressbar().getVisibility() == View.VISIBLE) {
                        webView.getProgressbar().setProgress(newProgress);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The same object is exposed under both names, so the page can call any of its
        // JavascriptInterface methods through either one.
        webView.addJavascriptInterface(this, "Refresh");
        webView.addJavascriptInterface(this, "JsInterface");
        webView.loadUrl(AppConfig.getDiscoveryUrl(""));
    }

    /**
     * Bridge calls arrive on a background thread, so the call is posted to the web view's thread,
     * where it runs the page's own loadData function.
     */
    @JavascriptInterface
    public void loadMore() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:loadData()");
            }
        });
    }

    @JavascriptInterface
    public void dispatch(String obj) {
        try {
            JSONObject data = new JSONObject(obj);
            String type = data.getString("type");
            if ("discovery".equals(type)) {
                String featureName = data.getString("feature");
                String umengEID = "";
                Intent intent = null;
                switch (featureName) {
                    case "insurance":
                        umengEID = "discovery_insurance";
                        intent = new Intent(getActivity(), InsuranceActivity.class);
                        break;
                    case "consult":
                        umengEID = "discovery_consult";
                        intent = new Intent(getActivity(), ExpertAnswerActivity.class);
                        break;
                    case "BMI":
                        umengEID = "discovery_BMI";
                        intent = new Intent(getActivity(), BMIActivity.class);
                        break;
                    case "vaccine":
                        umengEID = "discovery_vaccine";
                        intent = new Intent(getActivity(), VaccineListActivity.class);
                        break;
                    case "childbirth":
                        umengEID = "discovery_childbirth";
                        intent = new Intent(getActivity(), ChildBirthActivity.class);
                        break;
                    case "stepcount":
                        // The step-count feature reports under a home-screen event id instead of a
                        // discovery_ one.
                        umengEID = "home_healthpedometer_um_eid";
                        intent = new Intent(getActivity(), MyHealthPedometerActivity.class);
                        break;
                    default:
                        MmApplication.getInstance().showToast("此功能暂未开放", Toast.LENGTH_LONG);
                        break;
                }

                // Both the analytics event and the launch happen only for a recognised feature.
                if (intent != null) {
                    MobclickAgent.onEvent(getActivity(), umengEID);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**********************************************************/
    // 联网刷新
    /**********************************************************/
    @Override
    public void onResume() {
        tabFragStatistics = true;
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created) {
            if (isVisibleToUser) {
                Log.i("aaa", "on**Resume:" + getClass().getSimpleName());
                MobclickAgent.onPageStart(getClass().getSimpleName());
                // Becoming visible also retries the discovery page if the error page is showing;
                // showTip is false, so there is no message when offline.
                onLoadingChanged(false);
            } else {
                Log.i("aaa", "on**Pause:" + getClass().getSimpleName());
                MobclickAgent.onPageEnd(getClass().getSimpleName());
            }
        }
    }

    @JavascriptInterface
    public void refresh() {
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onLoadingChanged(boolean showTip) {
        // With network available, this reloads the discovery URL only when the error page is
        // current and leaves any other page alone. Without network, it calls d.a with the network
        // error message only when showTip is true.
        if (StringUtils.isNetworkAvailable(getActivity())) {
            /**
             * 判断是否显示加载失败页面，如果是，尝试再跳转
             */
            if (webView != null) {
                if (webView.getUrl() != null &&
                        webView.getUrl().equals("file:///android_asset/net_error.html")) {
                    webView.loadUrl(AppConfig.getDiscoveryUrl(""));
                    return;
                }

            }
        } else {
            if (showTip)
                d.a(MmApplication.getInstance(), R.string.net_error_msg);
        }
    }

    /**
     * webView is null until onCreateView has run, so this must not be called before the view
     * exists.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**********************************************************/
    // 生命周期
    /**********************************************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the fragment is retained, onDestroy is not called on configuration changes, so
        // the web view is released only when the fragment itself goes away.
        if (webView != null)
            webView.destroy();
    }

}
