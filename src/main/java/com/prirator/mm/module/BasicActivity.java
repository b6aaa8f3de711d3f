/*
 * Common base for the app's screens. initEvent pulls the RequestSender, UserSession and
 * ScheduleService listeners from the event builder. The class adds swipe-back with a short
 * vibration, title-bar setup, pull-to-refresh with an animated header, and a no-data or error
 * footer. Messages reaching handleMessage2 go to the subclass's onHandleMessage and then always
 * dismiss the shared loading indicator. While resumed, the activity records itself as current,
 * reports resume and pause to the analytics calls, and, if ScheduleService.isAdShown is true,
 * listens for a shake screenshot that opens a feedback dialog.
 */
package com.prirator.mm.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.view.pullview.AbListViewHeader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.DataCache;
import com.prirator.mm.common.util.ErrorTipsNj;
import com.prirator.mm.common.util.ShareManager;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.swipeback.SwipeBackLayout;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.entity.ErrorTips;
import com.prirator.mm.event.base.BaseEventBuilder;
import com.prirator.mm.eventdispatch.SpecificEventBuilder;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.ScheduleService;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.thirdparty.com.umeng.FeedbackProblemActivity;
import com.prirator.thirdparty.com.umeng.FeedbackTypeDialog;
import com.umeng.scrshot.UMScrShotController;
import com.umeng.scrshot.adapter.UMAppAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public abstract class BasicActivity<T> extends LauncheActivity {

	/**
	 * Static and set in onResume, so it names the most recently resumed BasicActivity; the
	 * feedback intent uses it as its context.
	 */
	private static BasicActivity currentActivity;
	protected TextView titleText, leftTitleText, rightTitleText;
	protected ImageView backButton, descpButton, subButton, noDataImage;
	protected View noDataView;
	protected TextView noDataTitle, noDataDescp, noDataRefresh;
	protected AbPullToRefreshView pullRefreshView;
	/**
	 * errorTips is the network-error tip built in onCreate and used whenever the network is down;
	 * noDataTips is set by setNoDataTips.
	 */
	protected ErrorTips errorTips,noDataTips;

	/* Events */
	protected RequestSender eventBuilder2;
	protected UserSession userSession;
	protected ScheduleService scheduleService;

	private FeedbackTypeDialog feedbackDialog;

	private SwipeBackLayout swipeBackLayout;

	// ============= Activity ===================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		swipeBackLayout = super.getSwipeBackLayout();
		// 1: left edge
		swipeBackLayout.setEdgeTrackingEnabled(1);
		// Both a drag state change and a fully opened panel give a 20 ms vibration; scroll
		// progress is ignored.
		swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onStateChanged(int state) {

				vibrate(20);
			}

			@Override
			public void onScrolled(int edge, float scrollPercent) {

			}

			@Override
			public void onPanelOpened() {

				vibrate(20);
			}
		});

		errorTips = new ErrorTipsNj(ErrorTips.Type.NET_ERROR);
	}
	/*
	 * type 为 null 时不使用空数据提示
	 */
	protected void setNoDataTips(ErrorTips.Type type){
		// A null type clears noDataTips instead of building a tip, which turns the empty-data
		// prompt off.
		if(type==null){
			noDataTips=null;
			Log.i("aaa", "init errorTip = null, need hide noDataView");
		}else{
			noDataTips=new ErrorTipsNj(type);
		}
	}
	
	// 以JSON形式保存到内存缓存
	public <T> void setDataToMemo(Class<T> t, int key, T value) {
		String temp = "";
		// If fastjson cannot serialize the value, the exception is printed and an empty string is
		// cached under the key instead.
		try {
			temp = JSON.toJSON(value).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("memory cache", "setDataToMemo:" + temp);
		// Entries are keyed by both class and int key, so the same key under two classes holds two
		// separate values.
		DataCache.getInstance().put(t, key, temp);
	}
	
	// 从内存缓存中读取并解析
	public T getDataFromMemo(Class<T> t, int key) {
		String temp = DataCache.getInstance().get(t, key);
		Log.d("memory cache", "getDataFromMemo:" + temp);
		T tempResult = null;
		// Parse errors are printed and swallowed, so the caller gets null when the cached text
		// cannot be read as the class.
		try {
			tempResult = JSON.parseObject(temp, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempResult;
	}

	@Override
	protected void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		int what = msg.what;

		// The subclass's handling runs first, and the loading indicator is dismissed after every
		// message, whether or not the subclass acted on it.
		onHandleMessage(msg);

		MmApplication.getInstance().dismissLoading();
	}
	
	protected void startLocation(LocationService locationService, int microSecond){
		locationService.setScanSpan(microSecond);
	}
	
	protected void stopLocation(LocationService locationService){
		locationService.start();
	}
	
	/*
	 * For subclass implement.
	 */
	protected void onHandleMessage(Message msg) {

	}

	protected void setEventBuilder2(RequestSender eventBuilder) {

		this.eventBuilder2 = eventBuilder;
	}

	private void vibrate(long duration) {

		Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern {0, duration} means no delay and then vibrate for duration ms; repeat index
		// -1 plays it once, so vibrate(20) gives one 20 ms buzz at once.
		vibrator.vibrate(new long[] { 0, duration }, -1);
	}

	@Override
	protected void initSystem() {

	}

	@Override
	protected void initEvent() {

		// Each field is null if the builder has no listener for that interface; onBackPressed and
		// initScreenshot use eventBuilder2 and scheduleService without checking.
		eventBuilder2 = (RequestSender) getEvent(RequestSender.class);
		userSession = (UserSession) getEvent(UserSession.class);
		scheduleService = (ScheduleService) getEvent(ScheduleService.class);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the normal back handling, cancels the handler on the request that newRequest
		// returns, when it has one.
		if (eventBuilder2.newRequest().getHandler() != null) {
			eventBuilder2.newRequest().getHandler().cancel();
		}
	}

	@Override
	protected BaseEventBuilder createEventBuilder(Context context) {
		return SpecificEventBuilder.getInstance(context);
	}

	@Override
	protected void onResume() {
		// Set before super.onResume, so getCurrentActivity already points here while the rest of
		// resume runs.
		setCurrentActivity(this);
		super.onResume();

		Log.i("umeng", "act MobclickAgent.onResume:" + this.getClass().getSimpleName());
		// Paired with the call in onPause, so each foreground span of the activity is bracketed by
		// the two calls.
		com.umeng.analytics.b.b(this);
		// Runs again on every resume because onPause always stops the shake service.
		initScreenshot();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("umeng", "act MobclickAgent.onPause:" + this.getClass().getSimpleName());
		com.umeng.analytics.b.a(this);

		// Stops shake detection whenever the activity leaves the foreground; initScreenshot
		// restarts it on resume.
		ShareManager.getInstance().shakeService.stop(this);
	}

	/**
	 * Called by the shake service with a screenshot; a null bitmap is ignored.
	 */
	private UMScrShotController.OnScreenshotListener screenshotListener = new UMScrShotController.OnScreenshotListener() {
		@Override
		public void a(final Bitmap screenshot) {
			// if screenshot is not NULL, show the feedback dialog
			if (screenshot != null) {
				// The dialog and its option listener are built once per activity and reused for
				// later shakes.
				if (feedbackDialog == null) {
					feedbackDialog = new FeedbackTypeDialog(BasicActivity.this);
					feedbackDialog.setTexts("请问需要反馈什么问题？", "你也可以在个人页面的意见反馈中找到这个功能", "没啥事");
					List<String> options = new ArrayList<String>();
					options.add("问题反馈");
					options.add("关闭摇一摇反馈");
					feedbackDialog.addOptions(options);
					feedbackDialog.setOptionListener(new FeedbackTypeDialog.OptionSelectListener() {
						@Override
						public void onOptionSelected(String option) {
							// The cases must match the option texts added above exactly, because
							// the choice comes back as that string.
							switch (option) {
							case "问题反馈":
								String savePath = AppConfig.rootDir;
								// The file is named by the current millisecond count, e.g. 123456
								// gives 123456.jpg, and its path goes to FeedbackProblemActivity
								// as an extra.
								String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
								BitmapHelper.saveBitmap(screenshot, savePath, fileName);
								Intent window = new Intent(currentActivity,
										FeedbackProblemActivity.class);
								window.putExtra("INTENT_BITMAP_FEEDBACK", savePath + fileName);
								startActivity(window);
								break;
							case "关闭摇一摇反馈":
								// Reports false to setDebugMode and stops detection for this
								// activity straight away.
								scheduleService.setDebugMode(false);
								stopScreenshot();
								break;
							}
						}
					});
				}
				feedbackDialog.show();
			}
		}
	};

	protected void initScreenshot() {
		if (scheduleService.isAdShown()) {
			ShareManager.getInstance().shakeService.start(this, new UMAppAdapter(this), false,
					screenshotListener);
		}
	}

	protected void stopScreenshot() {
		ShareManager.getInstance().shakeService.stop(this);
	}

	@Override
	public void finish() {
		Log.d("BasicActivity", "finish");
		super.finish();
	}

	public static BasicActivity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(BasicActivity activity) {
		BasicActivity.currentActivity = activity;
	}

	/**
	 * Like initBackTitleBar, and also looks up the other title views without changing their
	 * visibility, for subclasses that set them up themselves. The layout must contain the shared
	 * title views, or findViewById returns null and setVisibility throws.
	 */
	protected void initTitleBar() {
		titleText = (TextView) this.findViewById(R.id.tv_title_name);
		backButton = (ImageView) this.findViewById(R.id.img_title_back);
		backButton.setVisibility(View.VISIBLE);
		leftTitleText = (TextView) this.findViewById(R.id.reg_title_left_tx);
		rightTitleText = (TextView) this.findViewById(R.id.reg_title_right_tx);
		descpButton = (ImageView) this.findViewById(R.id.title_descp_btn);
		subButton = (ImageView) this.findViewById(R.id.title_sub_btn);
	}

	/**
	 * Looks up and shows only the back button; the other title views stay unassigned.
	 */
	protected void initBackTitleBar() {
		titleText = (TextView) this.findViewById(R.id.tv_title_name);
		backButton = (ImageView) this.findViewById(R.id.img_title_back);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Like initBackTitleBar, and also shows the right-hand title text.
	 */
	protected void initTitleBarWithRight() {
		titleText = (TextView) this.findViewById(R.id.tv_title_name);
		backButton = (ImageView) this.findViewById(R.id.img_title_back);
		backButton.setVisibility(View.VISIBLE);
		rightTitleText = (TextView) this.findViewById(R.id.reg_title_right_tx);
		rightTitleText.setVisibility(View.VISIBLE);
	}

	/**
	 * Like initBackTitleBar, and also looks up the description button without changing its
	 * visibility.
	 */
	protected void initTitleBarWithDescp() {
		titleText = (TextView) this.findViewById(R.id.tv_title_name);
		backButton = (ImageView) this.findViewById(R.id.img_title_back);
		backButton.setVisibility(View.VISIBLE);
		descpButton = (ImageView) this.findViewById(R.id.title_descp_btn);
	}

	protected void initTitleBarWithSub() {
		titleText = (TextView) this.findViewById(R.id.tv_title_name);
		backButton = (ImageView) this.findViewById(R.id.img_title_back);
		backButton.setVisibility(View.VISIBLE);
		descpButton = (ImageView) this.findViewById(R.id.title_descp_btn);
		subButton = (ImageView) this.findViewById(R.id.title_sub_btn);
	}

	/**
	 * Centers the title and shows the left and right texts; the back button is not looked up.
	 */
	protected void initCenterTitleBar() {
		titleText = (TextView) this.findViewById(R.id.tv_title_name);
		titleText.setGravity(Gravity.CENTER);
		leftTitleText = (TextView) this.findViewById(R.id.reg_title_left_tx);
		leftTitleText.setVisibility(View.VISIBLE);
		rightTitleText = (TextView) this.findViewById(R.id.reg_title_right_tx);
		rightTitleText.setVisibility(View.VISIBLE);
	}
	
	protected void initPullRefresh(ViewGroup body) {
		pullRefreshView = (AbPullToRefreshView) this.findViewById(R.id.mPullRefreshView);
		
		GifImageView header = new GifImageView(this);
		header.setImageResource(R.drawable.pull_refresh_state_normal);
		header.setLayoutParams(new LinearLayout.LayoutParams(
				StringUtils.dip2px(this, 50), StringUtils.dip2px(this, 50)));
		header.setScaleType(ImageView.ScaleType.FIT_XY);
		
		pullRefreshView.a(header);
		// Swaps the header drawable between its refreshing and normal images as the header reports
		// its state.
		pullRefreshView.getHeaderView().setOnAbListViewHeaderListener(new AbListViewHeader.a_2(){

			@Override
			public void a(boolean isRefreshing) {
				header.setImageResource(isRefreshing ? R.drawable.pull_refresh_state_refreshing : R.drawable.pull_refresh_state_normal);
			}
			
		});
		// A pull-down refresh is forwarded to onHeaderRefresh, and load-more is disabled.
		pullRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.b() {
			@Override
			public void a(AbPullToRefreshView view) {
				onHeaderRefresh(view);
			}
		});
		pullRefreshView.setLoadMoreEnable(false);
		// Only a ListView gets the no-data footer; for any other body the subclass must call
		// setNoDataView itself before using the no-data methods.
		if (body instanceof ListView) {
			addNoDataFooter((ListView) body);
		} else if (body instanceof ScrollView){
			
		}
	}
	
	protected void addNoDataFooter(ListView listView){
		setNoDataView(LayoutInflater.from(this).inflate(R.layout.view_no_data, null));
		// Added as a non-selectable footer with no data object, so the list shows it after its
		// items.
		listView.addFooterView(noDataView, null, false);
	}

	/**
	 * Every no-data method reads these fields, so this must run first, and the view must contain
	 * all four child ids.
	 */
	protected void setNoDataView(View view) {
		noDataView = view;
		noDataImage = (ImageView) view.findViewById(R.id.no_data_error_img);
		noDataTitle = (TextView) view.findViewById(R.id.no_data_error_tip_title);
		noDataDescp = (TextView) view.findViewById(R.id.no_data_error_tip_descp);
		noDataRefresh = (TextView) view.findViewById(R.id.no_data_error_tip_refresh);
		noDataRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onNoDataRefresh();
			}
		});
	}

	/**
	 * Shows the network-error tip from errorTips, with its refresh button only if that tip asks
	 * for one.
	 */
	protected void showErrorTips() {
		noDataView.setVisibility(View.VISIBLE);
		noDataImage.setVisibility(View.VISIBLE);
		noDataTitle.setVisibility(View.VISIBLE);
		noDataDescp.setVisibility(View.VISIBLE);
		if (errorTips.isErrorTipRefreshBtn()) {
			noDataRefresh.setVisibility(View.VISIBLE);
		} else {
			noDataRefresh.setVisibility(View.GONE);
		}
		noDataImage.setImageResource(errorTips.getErrorImgResId());
		noDataTitle.setText(errorTips.getErrorTipTitle());
		noDataDescp.setText(errorTips.getErrorTipDescp());
	}
	
	protected void showNoData(ErrorTips errorTip) {
		noDataView.setVisibility(View.VISIBLE);
		noDataImage.setVisibility(View.VISIBLE);
		noDataTitle.setVisibility(View.VISIBLE);
		noDataDescp.setVisibility(View.VISIBLE);
		// The refresh button starts hidden and is shown below only when the tip in use asks for
		// it.
		noDataRefresh.setVisibility(View.GONE);
		
		// When offline, the passed tip is ignored and the network-error tip is shown instead.
		if (!StringUtils.isNetworkAvailable(this)) {
			noDataImage.setImageResource(errorTips.getErrorImgResId());
			noDataTitle.setText(errorTips.getErrorTipTitle());
			noDataDescp.setText(errorTips.getErrorTipDescp());
			if (errorTips.isErrorTipRefreshBtn()) {
				noDataRefresh.setVisibility(View.VISIBLE);
			}
		}else {
		    // When online and no tip is passed, the whole view is hidden.
		    if(errorTip==null){
		        noDataView.setVisibility(View.GONE);
		        Log.i("aaa", "errorTip = null, hide noDataView");
		        return;
		    }
			// An image id of 0 means no image; an empty title or description likewise hides that
			// line.
			if (errorTip.getErrorImgResId() == 0) {
				noDataImage.setVisibility(View.GONE);
			} else {
				noDataImage.setVisibility(View.VISIBLE);
				noDataImage.setImageResource(errorTip.getErrorImgResId());
			}
			if (StringUtils.isEmpty(errorTip.getErrorTipTitle())) {
				noDataTitle.setVisibility(View.GONE);
			} else {
				noDataTitle.setVisibility(View.VISIBLE);
				noDataTitle.setText(errorTip.getErrorTipTitle());
			}
			if (StringUtils.isEmpty(errorTip.getErrorTipDescp())) {
				noDataDescp.setVisibility(View.GONE);
			} else {
				noDataDescp.setVisibility(View.VISIBLE);
				noDataDescp.setText(errorTip.getErrorTipDescp());
			}
			if (errorTip.isErrorTipRefreshBtn()) {
				noDataRefresh.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void hideNoData() {
		noDataView.setVisibility(View.GONE);
		noDataImage.setVisibility(View.GONE);
		noDataTitle.setVisibility(View.GONE);
		noDataDescp.setVisibility(View.GONE);
		noDataRefresh.setVisibility(View.GONE);
	}
	
	/**
	 * For screens without pull gestures: both refresh and load-more are disabled, and no header or
	 * footer is set up.
	 */
	protected void initPullRefreshView() {
		pullRefreshView = (AbPullToRefreshView) this.findViewById(R.id.mPullRefreshView);
		pullRefreshView.setLoadMoreEnable(false);
		pullRefreshView.setPullRefreshEnable(false);
	}

	protected void onHeaderRefresh(AbPullToRefreshView view) {
		
	}
	
	protected void onNoDataRefresh() {
		
	}

	/**
	 * Returns true below API 23, where the permission comes from install, or when read-storage
	 * access is already granted. Otherwise it requests access with code and returns false, and the
	 * answer arrives in onRequestPermissionsResult.
	 */
	public boolean checkPermission(int code){
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, code);
			}else{
				result = true;
			}
		}else{
			result = true;
		}
		return result;
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked; an empty array, as when the request is interrupted,
		// shows no message.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            com.ab.c.d.a(this, "请求权限失败");
        }
	}
}
