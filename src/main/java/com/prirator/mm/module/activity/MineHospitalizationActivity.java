/*
 * Shows the web page named by the "HTML_URL" extra in a WebView with JavaScript enabled, showing
 * the loading indicator while a page loads and swapping a failed load for a bundled error page.
 * Page script can call refresh() through the object "Refresh", which posts message 3 to a
 * RefreshHandler that takes this activity as its ProgressCallback. In onLoadingChanged, with the
 * network up, the original url is reloaded only when the error page is showing; offline, a notice
 * is given only while loading.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.handler.RefreshHandler;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.module.BasicActivity;

public class MineHospitalizationActivity extends BasicActivity implements RefreshHandler.ProgressCallback {

	private WebView webView;
	/**
	 * Stays null when the extra is absent.
	 */
	private String url;
	private Handler handler4 = new RefreshHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_hospitalization);
		initTitleBar();

		if (getIntent().hasExtra("HTML_URL")) {
			url = getIntent().getStringExtra("HTML_URL");
		}

		initWebView();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		titleText.setText("我的住院");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.hospitalization_web_view);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setJavaScriptEnabled(true);// 关键的一步，设置启用js
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// onLoadingChanged compares against this address to decide whether to reload.
				view.loadUrl("file:///android_asset/net_error.html");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MmApplication.getInstance().showLoadingIfOnline(MineHospitalizationActivity.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MmApplication.getInstance().dismissLoading();
			}

		});
		// JavascriptInterface methods run off the UI thread, so refresh() only posts to the
		// handler and does not touch the WebView.
		webView.addJavascriptInterface(this, "Refresh");
		webView.loadUrl(url);
	}

	@JavascriptInterface
	public void refresh() {
		handler4.sendEmptyMessage(3);
	}

	@Override
	public void onLoadingChanged(boolean loading) {
		if (StringUtils.isNetworkAvailable(this)) {
			// 网络可用时，只重新加载错误页面
			if (webView.getUrl() != null && (webView.getUrl().equals("file:///android_asset/net_error.html"))) {
				webView.loadUrl(url);
			}
		} else {
			// Offline, the notice appears only when loading is true.
			if (loading) {
				d.a(MineHospitalizationActivity.this, getResources().getString(R.string.net_error_msg));
			}
		}
	}

}
