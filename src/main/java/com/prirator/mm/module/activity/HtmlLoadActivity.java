/*
 * Shows a web page in a WebView and connects it to native app screens, with the page and its
 * behaviour chosen from the intent's title extra. onCreate reads the extras and calls
 * configureWebView, which picks one of these pages: a banner, about-us, a map, report detail, the
 * agreement, or, for any other title, the hospital mini-site with a favourite button. The activity
 * exposes itself to page JavaScript under several names, so pages can call getShareData,
 * updateVersion, startAppfunc and refresh. Screens that need a login send the user away with a
 * request code, and onActivityResult uses that code to resume the original action.
 */
package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.mm.common.handler.RefreshHandler;
import com.prirator.mm.common.util.JsonUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.hosdata.DataReceiver;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.entity.hosloc.HosLocation;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ProgressCallback lets the RefreshHandler built below report back through
 * onLoadingChanged.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlLoadActivity extends BasicActivity implements RefreshHandler.ProgressCallback {
	private WebView webView;
	/**
	 * Bound to the main thread when the activity is constructed, so JavaScript-bridge calls can
	 * post WebView work here.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Each starts empty so the equals checks in configureWebView work when an extra is absent;
	 * hospitalCode and hospitalName are only set when both hospital extras are present.
	 */
	private String htmlUrl = "", appTitle = "", hospitalCode = "", hospitalName = "";
	/**
	 * Holds the comma-separated parts of APP_TITLE; it stays null when that extra is missing, and
	 * configureWebView checks for that.
	 */
	private String[] array;
	/**
	 * shareManager, locationService and dispatcher stay null until initEvent assigns them, and
	 * most later callbacks depend on them.
	 */
	private PayNavigator shareManager;
	private HosRepository locationService;
	/**
	 * 0 shows the switch-hospital button on the map page; any other value hides it.
	 */
	private int mapFlag;
	/**
	 * Passed to the login redirect and matched in onActivityResult, so that the target screen
	 * opens once login finishes.
	 */
	private final int payRequestCode = 999, caseRequestCode = 888, registerRequestCode = 777;
	private LocationService dispatcher;
	/**
	 * favoriteButtonShown becomes true once the favourite button has been wired; isFavorite is the
	 * state its icon reflects.
	 */
	private boolean favoriteButtonShown = false, isFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be found and the title bar set up before readIntentExtras, because
		// configureWebView uses webView and titleText.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_htmlload);
		webView = (WebView) findViewById(R.id.wvHtml);
		super.initTitleBar();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page loads may have shown the global loading indicator, so it is dismissed
				// before leaving.
				MmApplication.getInstance().dismissLoading();
				finish();
			}
		});
		readIntentExtras();
	}

	/**
	 * startAppfunc runs on the JavaScript thread and sends message 5 here, so the location request
	 * starts on the main thread; the 11 passed on is the code that onHandleMessage waits for.
	 */
	private Handler navigationHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				MmApplication.getInstance().showLoadingIfOnline(HtmlLoadActivity.this);
				HtmlLoadActivity.super.startLocation(dispatcher, 11);
				break;
			}
		};
	};

	private void readIntentExtras() {
		// APP_TITLE 形如 "标题,类型"，逗号前为标题
		if (getIntent().hasExtra("APP_TITLE")) {
			appTitle = getIntent().getStringExtra("APP_TITLE");
			// With "Home,banner", appTitle becomes "Home" and array[1] is "banner"; a title with
			// no comma gives an array of length 1.
			array = appTitle.split(",");
			appTitle = array[0];
		}
		if (getIntent().hasExtra("HTML_URL"))
			htmlUrl = getIntent().getStringExtra("HTML_URL");
		if (getIntent().hasExtra("HOSPITAL_NAME") && getIntent().hasExtra("HOSPITAL_CODE")) {
			hospitalCode = getIntent().getStringExtra("HOSPITAL_CODE");
			hospitalName = getIntent().getStringExtra("HOSPITAL_NAME");
		}
		mapFlag = getIntent().getIntExtra("MAP_FLAG", 0);
		configureWebView();
	}

	/**
	 * refresh() forwards message 3 here; this activity is the handler's progress callback.
	 */
	private Handler refreshHandler = new RefreshHandler(this);

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void configureWebView() {
		Log.d("aaa", "tv_title_name:" + appTitle);
		titleText.setText(appTitle);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// "Refresh" is registered whatever page is chosen, so refresh() can be called from any of
		// them.
		webView.addJavascriptInterface(HtmlLoadActivity.this, "Refresh");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23 and up, HTTPS pages may load HTTP resources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// A non-empty type after the comma skips all the title comparisons below, and only
		// "banner" loads a page here.
		if (array != null && array.length >= 2 && !StringUtils.isEmpty((array[1]))) {
			if (array[1].equals("banner")) {
				webView.addJavascriptInterface(HtmlLoadActivity.this, "bannerJsInterface");
				webView.loadUrl(htmlUrl);
			}
		} else if (appTitle.equals(getResources().getString(R.string.app_title_aboutus))) {
			webView.loadUrl(htmlUrl);
			webView.addJavascriptInterface(HtmlLoadActivity.this, "jsInterface");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Mail, map and phone links open in an external app; returning true for every
					// URL means the WebView never follows links on this page itself.
					if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}

					return true;
				}
			});
		} else if (appTitle.equals(getResources().getString(R.string.app_title_map))) {

			super.initTitleBarWithRight();
			rightTitleText.setSingleLine(true);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			layoutParams.setMargins(0, 0, 0, 0);
			rightTitleText.setLayoutParams(layoutParams);
			rightTitleText.setGravity(Gravity.CENTER);
			if (mapFlag == 0) {
				rightTitleText.setText("  切换医院  ");
				rightTitleText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HtmlLoadActivity.this, HospitalSelectorActivity.class);
						intent.putExtra("APP_TITLE",
								HtmlLoadActivity.this.getResources().getString(R.string.app_title_map));
						intent.putExtra("RequestCode", 77);
						// Request code 77 is handled in the non-login branch of onActivityResult,
						// which loads the route to the chosen hospital.
						startActivityForResult(intent, 77);
					}
				});
			} else {
				rightTitleText.setVisibility(View.GONE);
			}
			webView.setWebViewClient(new ExternalSchemeClient());
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setAllowFileAccess(true);
			webView.getSettings().setBlockNetworkImage(false);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setBlockNetworkLoads(false);
			webView.loadUrl(htmlUrl);
		} else if (appTitle.equals(getResources().getString(R.string.app_title_reportdetail))) {
			webView.loadUrl(htmlUrl);
		} else if (appTitle.equals(getResources().getString(R.string.app_title_agreement))) {
			webView.loadUrl(htmlUrl);
		} else {
			loadHospitalWebsite();
		}
	}

	// 非 http 链接交给外部应用（如地图客户端）打开
	private class ExternalSchemeClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean override = false;
			// A "http" prefix also matches https, so web links load normally; any other scheme,
			// such as "tel:123", goes to an external app as a new task. If no app can handle it,
			// startActivity throws, and the catch turns that into a message. In both cases true is
			// returned so the WebView does not try to load the scheme itself.
			if (!url.startsWith("http")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					HtmlLoadActivity.this.startActivity(intent);
				} catch (Exception e) {
					com.ab.c.d.a(HtmlLoadActivity.this, "需要下载百度地图客户端");
					e.printStackTrace();
				}
				override = true;

			}
			return override;
		}
	}

	@JavascriptInterface
	public void getShareData(String data) {
		Log.d("aaa", "getShareData:" + data);
		String title = "", content = "", imgSrc = "";
		try {
			JSONObject object = new JSONObject(data);
			title = object.getString("title");
			content = object.getString("content");
			imgSrc = object.getString("imgSrc");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		shareManager.navigate(HtmlLoadActivity.this, imgSrc, content, title, htmlUrl);

	}

	/**
	 * Signed-in users first query their favourites, and the button appears when that query
	 * returns; guests get the button at once, and a tap sends them to login.
	 */
	private void loadHospitalWebsite() {
		// 设置小站链接
		Log.d("aaa", "AppConfig.getHosWebsiteUrl:" + AppConfig.getMiniSiteUrl(hospitalName, hospitalCode));
		if (userSession.isUserActive()) {
			queryFavoriteStatus();
		} else {
			initTitleBarWithDescp();
		}
		webView.loadUrl(AppConfig.getMiniSiteUrl(hospitalName, hospitalCode));
		applyImageLoadPolicy();
		webView.addJavascriptInterface(HtmlLoadActivity.this, "websiteJsInterface");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view keeps every link inside this WebView instead of
				// opening a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (HtmlLoadActivity.this != null) {
					MmApplication.getInstance().showLoadingIfOnline(HtmlLoadActivity.this);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows the bundled error page; onLoadingChanged checks for this exact URL to
				// reload the mini-site once the network is back.
				view.loadUrl("file:///android_asset/net_error.html");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Before KitKat, applyImageLoadPolicy turned image loading off; it is turned back
				// on after the page finishes, so text renders before images.
				if (!webView.getSettings().getLoadsImagesAutomatically())
					webView.getSettings().setLoadsImagesAutomatically(true);
				if (HtmlLoadActivity.this != null) {
					MmApplication.getInstance().dismissLoading();
				}
			}

		});
	}

	@Override
	protected void initTitleBarWithDescp() {
		super.initTitleBarWithDescp();
		updateFavoriteIcon();
		descpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!scheduleService.redirectToLoginIfNeeded(HtmlLoadActivity.this)) {
					toggleFavorite();
				}
			}
		});
		descpButton.setVisibility(View.VISIBLE);
		favoriteButtonShown = true;
	}

	private void updateFavoriteIcon() {
		if (isFavorite) {
			descpButton.setImageResource(R.drawable.favorite_blue);
		} else {
			descpButton.setImageResource(R.drawable.unfavorite_blue);
		}
	}

	private void toggleFavorite() {
		if (isFavorite) {
			// The first argument stays "1"; the second is "2" to remove the favourite and "1" to
			// add it.
			sendFavoriteRequest("1", "2", hospitalCode);
		} else {
			sendFavoriteRequest("1", "1", hospitalCode);
		}
	}

	/**
	 * Only reply code 1 with a body is read. Each returned hospital code is trimmed before
	 * comparing, so " H01 " matches "H01". The loop can only set isFavorite to true, so an empty
	 * list or a failed call leaves it as it was.
	 */
	private void queryFavoriteStatus() {
		eventBuilder2.send(new ApiRequests().searchMyHosFavorite(userSession.getCurrentUser().getIdNo(), userSession.getCurrentUser().getSessionId()),
				DataReceiver.class, new LoginStatusCallback() {

					@Override
					protected void onOtherSuccess(Object t, int code, String message) {
						if (code == 1 && ((DataReceiver) t).getBody() != null) {
							List<Hos> data = JsonUtil.parseList((DataReceiver) t, Hos.class);
							if (data != null && data.size() > 0) {
								for (Hos hos : data) {
									if (hos.getHospitalCode().trim().equals(hospitalCode)) {
										isFavorite = true;
									}
								}
							}
						}
						initTitleBarWithDescp();
					}

					@Override
					protected void onOtherFailure(HttpException error, String msg) {
						initTitleBarWithDescp();
					}
				});
	}

	// action 为 "1" 时添加收藏，否则取消收藏
	private void sendFavoriteRequest(final String type, final String action, final String obj) {
		eventBuilder2.send(
				new ApiRequests().operateMyFavorite(obj, "", "", userSession.getCurrentUser().getIdNo(), type, action,
						userSession.getCurrentUser().getSessionId()),
				NullResult.class, new LoginStatusCallback() {

					@Override
					protected void onOtherSuccess(Object t, int code, String message) {
						if (code == 1) {
							if (action.equals("1")) {
								com.ab.c.d.a(MmApplication.getInstance(), "添加收藏成功！");
								isFavorite = true;
							} else {
								com.ab.c.d.a(MmApplication.getInstance(), "取消收藏成功！");
								isFavorite = false;
							}
							updateFavoriteIcon();
						} else {
							com.ab.c.d.a(MmApplication.getInstance(), message);
						}
					}

					@Override
					protected void onOtherFailure(HttpException error, String msg) {
						com.ab.c.d.a(MmApplication.getInstance(), getResources().getString(R.string.net_error_msg));
					}
				});
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Location updates stop for every message, before the code is checked.
		super.stopLocation(dispatcher);
		if (msg.what == 11) {
			Log.d("aaa", "html load receive");
			BDLocation mapLocation = (BDLocation) msg.obj;
			double selfLatitude = mapLocation.getLatitude();
			double selfLongitude = mapLocation.getLongitude();
			HosLocation.HosLoc item = scheduleService.getHosLocation(locationService.findHos(hospitalCode));
			// A latitude or longitude of exactly 0 counts as no fix. The map then opens with only
			// the hospital's coordinates; otherwise the user's position is also passed, as
			// strings.
			if (selfLatitude == 0 || selfLongitude == 0) {
				shareManager.startPage(HtmlLoadActivity.this, item.getLatitude(), item.getLongitude(), hospitalName,
						getResources().getString(R.string.app_name), HtmlLoadActivity.class,
						1);
			} else {
				shareManager.startPageWithArgs(HtmlLoadActivity.this, selfLatitude + "", selfLongitude + "",
						item.getLatitude(), item.getLongitude(), hospitalName,
						getResources().getString(R.string.app_name), HtmlLoadActivity.class,
						1);
			}
		}
	}

	public void applyImageLoadPolicy() {
		// From KitKat on, images load with the page; older versions defer them until
		// onPageFinished.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	@JavascriptInterface
	public void updateVersion() {
		Log.d("aaa", "updateVersion()");
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				String url = "javascript:getVersionCode('" + getVersionCode2() + "')";
				Log.d("aaa", "url:" + url);
				webView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void startAppfunc(final String function) {
		Intent intentTemp = new Intent();
		if (function.equals("register")) {
			Log.i("aaa", "startAppfunc register");
			intentTemp.setClass(HtmlLoadActivity.this, DepartmentSelectorActivity.class);
			intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (function.equals("queue")) {
			Log.i("aaa", "startAppfunc queue");
			intentTemp.setClass(HtmlLoadActivity.this, SequenceQueryActivity.class);
			intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (function.equals("report")) {
			Log.i("aaa", "startAppfunc report");
			intentTemp.setClass(HtmlLoadActivity.this, ReportQueryActivity.class);
			intentTemp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else if (function.equals("prescription")) {
			Log.i("aaa", "startAppfunc prescription");
			com.ab.c.d.a(HtmlLoadActivity.this, "暂未开通");
			return;
		} else if (function.equals("pay")) {
			Log.i("aaa", "startAppfunc pay");
			if (scheduleService.redirectToLoginIfNeeded(HtmlLoadActivity.this, payRequestCode)) {
				return;
			}
			intentTemp.setClass(HtmlLoadActivity.this, PayQueryCostActivity.class);
		} else if (function.equals("intro")) {
			Log.i("aaa", "startAppfunc intro");
			intentTemp.setClass(HtmlLoadActivity.this, DetailActivity.class);
			intentTemp.putExtra("detail_type", ComConstant.DetailType.BY_HOS);
		} else if (function.equals("caseno")) {
			if (scheduleService.redirectToLoginIfNeeded(HtmlLoadActivity.this, caseRequestCode)) {
				return;
			}
			intentTemp.setClass(HtmlLoadActivity.this, MyCaseActivity.class);
		} else if (function.equals("navigation")) {
			navigationHandler.sendEmptyMessage(5);
			return;
		} else if (function.equals("reserves")) {
			if (scheduleService.redirectToLoginIfNeeded(HtmlLoadActivity.this, registerRequestCode)) {
				return;
			}
			intentTemp.setClass(HtmlLoadActivity.this, MyRegisterActivity.class);
		}
		if (intentTemp.getComponent() != null) {
			intentTemp.putExtra("HOSPITAL_CODE", hospitalCode);
			intentTemp.putExtra("HOSPITAL_NAME", hospitalName);
			startActivity(intentTemp);
		}
	}

	private String getVersionCode2() {
		return StringUtils.getVersionCode(this);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		this.shareManager = getEvent(PayNavigator.class);
		this.locationService = getEvent(HosRepository.class);
		this.dispatcher = getEvent(LocationService.class);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The loading indicator from a page load is cleared when leaving by the back key as well.
		MmApplication.getInstance().dismissLoading();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("aaa", "html load onActivityResult");
		// 999 表示登录成功
		if (resultCode == 999) {
			Log.i("aaa", "html load LOGIN_SUC");
			Intent intent = new Intent();
			// After login, the request code selects the screen to open with the current hospital.
			// Code 99 instead resumes the favourite action: if the button was never wired, it
			// queries the status first; otherwise it toggles directly.
			switch (requestCode) {
			case payRequestCode:
				intent.setClass(this, PayQueryCostActivity.class);
				break;
			case caseRequestCode:
				intent.setClass(this, MyCaseActivity.class);
				break;
			case registerRequestCode:
				intent.setClass(this, MyRegisterActivity.class);
				break;
			case 99:
				if (!favoriteButtonShown) {
					queryFavoriteStatus();
				} else {
					toggleFavorite();
				}
				return;
			default:
				break;
			}
			intent.putExtra("HOSPITAL_NAME", hospitalName);
			intent.putExtra("HOSPITAL_CODE", hospitalCode);
			startActivity(intent);
		} else {
			// Any other result code lands here. Only 77, the hospital selector, is acted on: its
			// result carries the chosen hospital and the user's coordinates, and its stored
			// location must have both latitude and longitude before a route URL is built and
			// loaded into this view.
			switch (requestCode) {
			case 77:
				if (data != null && data.hasExtra("HOSPITAL_CODE")
						&& data.hasExtra("HOSPITAL_NAME")) {
					String switchHosCode = data.getStringExtra("HOSPITAL_CODE");
					String switchHosName = data.getStringExtra("HOSPITAL_NAME");
					String selfLatitude = data.getStringExtra("selfLatitude");
					String selfLongitude = data.getStringExtra("selfLongitude");
					HosLocation.HosLoc item = scheduleService.getHosLocation(locationService.findHos(switchHosCode));
					String latitude = item.getLatitude();
					String longitude = item.getLongitude();
					if (latitude != null && longitude != null) {
						String webUrl = shareManager.buildUrl(selfLatitude, selfLongitude, latitude, longitude,
								switchHosName, getResources().getString(R.string.app_name));
						webView.loadUrl(webUrl);
					} else {
						com.ab.c.d.a(HtmlLoadActivity.this, "暂不支持此医院");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLoadingChanged(boolean isRetryingNow) {
		// When the network is available and the error page is showing, the mini-site URL is
		// reloaded. Offline, a message is shown only during an active retry.
		if (StringUtils.isNetworkAvailable(this)) {
			if (webView.getUrl() != null && webView.getUrl().equals("file:///android_asset/net_error.html")) {
				webView.loadUrl(AppConfig.getMiniSiteUrl(hospitalName, hospitalCode));
			}
		} else {
			if (isRetryingNow) {
				com.ab.c.d.a(this, getResources().getString(R.string.net_error_msg));
			}
		}
	}

	@JavascriptInterface
	public void refresh() {
		// Page JavaScript calls this through the "Refresh" name; it forwards message 3 to
		// refreshHandler.
		refreshHandler.sendEmptyMessage(3);
	}
}
