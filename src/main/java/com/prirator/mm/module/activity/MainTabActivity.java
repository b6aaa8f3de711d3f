package com.prirator.mm.module.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.FragmentTabAdapter;
import com.prirator.mm.common.util.BaiduLocationHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.NoScrollViewPager;
import com.prirator.mm.common.view.dialog.ListDialog;
import com.prirator.mm.common.view.dialog.PushRemindDialog;
import com.prirator.mm.common.view.dialog.WelcomeDialog;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.entity.City;
import com.prirator.mm.entity.MessageInfo;
import com.prirator.mm.entity.MessageInfoResult;
import com.prirator.mm.entity.hosloc.HosLocation;
import com.prirator.mm.entity.receiver.ReservationReceiver;
import com.prirator.mm.eventdispatch.api.HosRepository;
import com.prirator.mm.eventdispatch.api.LocationService;
import com.prirator.mm.eventdispatch.api.PayNavigator;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.maintabchildfrag.DiscoveryFragment;
import com.prirator.mm.module.fragment.maintabchildfrag.HomeFragment;
import com.prirator.mm.module.fragment.maintabchildfrag.HosContainerFragment;
import com.prirator.mm.module.fragment.maintabchildfrag.MineFragment;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.HospitalDataLoader;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.umeng.analytics.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_main_tab)
public class MainTabActivity extends BasicActivity {
	@ViewInject(R.id.act_main_title)
	private TextView titleView;
	@ViewInject(R.id.main_tab_group)
	private RadioGroup tabGroup;
	@ViewInject(R.id.main_tab_discovery)
	private RadioButton discoveryTab;
	@ViewInject(R.id.main_tab_viewpager)
	private NoScrollViewPager viewPager;
	@ViewInject(R.id.act_main_search_btn)
	private ImageView searchButton;
	@ViewInject(R.id.act_slide_btn)
	private ImageView slideButton;
	@ViewInject(R.id.act_main_setting_btn)
	private ImageView settingButton;
	@ViewInject(R.id.act_favourite_btn)
	private ImageView favouriteButton;
	@ViewInject(R.id.act_main_guide_btn)
	private TextView guideButton;
	@ViewInject(R.id.act_main_switch_btn)
	private TextView switchButton;
	@ViewInject(R.id.act_msg_count)
	private TextView msgCountView;
	@ViewInject(R.id.viewhometitle_rootrl)
	private RelativeLayout titleLayout;
	private PayNavigator webNavigator;
	private UserSession sessionManager;
	private HosRepository hospitalLocator;
	public LocationService eventDispatcher;

	public FragmentManager fragmentManager;
	private FragmentTabAdapter tabAdapter;
	private ArrayList<Fragment> fragments;
	private String[] tabTitles = new String[4];
	private long lastBackPressTime;
	private boolean hasReservation = false;
	private int unreadCount = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("aaa", "dismissProgressDialog");
				MmApplication.getInstance().dismissLoading();
				break;
			case 2:
				String targetUrl = (String) msg.obj;
				Log.i("aaa", "targetUrl:" + targetUrl);
				((RadioButton) tabGroup.getChildAt(2)).setChecked(true);
				DiscoveryFragment disFrag = ((DiscoveryFragment) fragments
						.get(2));
				disFrag.loadUrl(targetUrl);
				break;
			case 5:
				Log.i("aaa", "showProgressDialog");
				MmApplication.getInstance().showLoadingIfOnline(
						MainTabActivity.this);
				break;
			case 6:
				((HomeFragment) fragments.get(0)).loadRecommendHos();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.setSwipeEnabled(false);
		checkPushSetup();
		b.a(false);
		scheduleService.updateSwitches(this, false, false);
		/**
		 * 第一次登录界面默认请求医院列表，如果已经请求过就不进行操作
		 */
		if (!HospitalDataLoader.hosListRefreshed) {
			handler3.sendEmptyMessage(5);
		}
		initTabs();
		handleTurnToIntent();

		if (scheduleService.isReady()) {
			tabGroup.postDelayed(new Runnable() {
				public void run() {
					(new WelcomeDialog(MainTabActivity.this, scheduleService))
							.show();
				}
			}, 2000);
		}
	}

	private void handleTurnToIntent() {
		if (getIntent().hasExtra("INTENT_TURNTO_WHERE")) {
			ComConstant.LocalPush.Arg arg = (ComConstant.LocalPush.Arg) getIntent()
					.getSerializableExtra("INTENT_TURNTO_WHERE");
			switch (arg) {
			case INTENT_REMIND_FLAG:
				((RadioButton) tabGroup.getChildAt(3)).setChecked(true);
				startActivity(new Intent(MainTabActivity.this,
						MyMedicineActivity.class));
				break;
			case INTENT_BAIDU_FLAG:
				startActivity(new Intent(MainTabActivity.this,
						MessageCenterActivity.class));
				break;
			default:
				break;
			}
		}
	}

	private void checkPushSetup() {
		if (scheduleService.isFirstLaunch()) {
			Log.d("baidupush", "MainTabActivity initBaiDuPush");
			webNavigator.reset();
		} else if (AppPreferences.getInstance().isNeedPushFuncRemind()) {
			(new PushRemindDialog(this)).show();
			AppPreferences.getInstance().setNeedPushFuncRemind(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (userSession.isUserActive()) {
			loadMessageCount();
			loadReservations();
		} else {
			hasReservation = false;
			updateSwitchButton();
		}
	}

	private void loadReservations() {
		ApiRequests apiRequests = new ApiRequests();
		eventBuilder2.send(
				apiRequests.searchUserRegisterInfoByType("", userSession
						.getCurrentUser().getIdNo(), "", 1, userSession.getCurrentUser()
						.getSessionId(), ""), ReservationReceiver.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object result, int resultCode,
							String resultMessage) {
						List ls = null;
						if (resultCode == 1) {
							ls = ((ReservationReceiver) result).getBody();
						}
						hasReservation = ls != null && ls.size() != 0;
						updateSwitchButton();
					}
				});
	}

	private void loadMessageCount() {
		ApiRequests apiRequests = new ApiRequests();
		eventBuilder2
				.send(apiRequests.getUserNoReadNum(
						userSession.getCurrentUser().getIdNo(), userSession.getCurrentUser()
								.getSessionId()), MessageInfoResult.class,
						new LoginStatusCallback() {
							@Override
							public void onOtherSuccess(Object result,
									int resultCode, String resultMessage) {
								if (resultCode == 1) {
									List<MessageInfo> msgs = ((MessageInfoResult) result)
											.getBody();
									if (msgs != null && msgs.size() > 0) {
										try {
											unreadCount = Integer
													.parseInt(msgs.get(0)
															.getMsgContent());
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										unreadCount = 0;
									}
									updateMsgCount();
								}
							}

							@Override
							public void onOtherFailure(HttpException error,
									String msg) {
								unreadCount = 0;
								updateMsgCount();
							}
						});
	}

	private void startLocation() {
		MmApplication.getInstance().showLoadingIfOnline(MainTabActivity.this);
		BaiduLocationHelper.getInstance().requestLocation(
				new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						String currentCityCode = bdLocation.getCityCode();
						if (!TextUtils.isEmpty(currentCityCode)) {
							loadCityByCode(currentCityCode);
						} else {
							City currentCity = new City(bdLocation.getCity(),
									bdLocation.getCityCode());
							showCityPicker(currentCity);
						}
					}
				});
	}

	private void loadCityByCode(String code) {
		LoginStatusCallback receiver = new LoginStatusCallback() {
			@Override
			public void onOtherSuccess(Object result, int resultCode,
					String resultMessage) {
				if (resultCode == 1) {
					City currentCity = (City) result;
					showCityPicker(currentCity);
				} else {
					com.ab.c.d.a(MainTabActivity.this, "" + resultMessage);
					MmApplication.getInstance().dismissLoading();
				}
			}

			@Override
			public void onFailure(HttpException error, String message) {
				super.onFailure(error, message);
				com.ab.c.d.a(MainTabActivity.this, "" + message);
				MmApplication.getInstance().dismissLoading();
			}
		}.setSilent(true);
		ApiRequests apiRequests = new ApiRequests();
		eventBuilder2.send(apiRequests.getAreaByThirdParty(code), City.class,
				receiver);
	}

	private void showCityPicker(final City currentCity) {
		ApiRequests apiRequests = new ApiRequests();
		eventBuilder2.send(apiRequests.getAreaByProduct(), City.List.class,
				new LoginStatusCallback() {
					@Override
					public void onOtherSuccess(Object result, int resultCode,
							String resultMessage) {
						if (resultCode == 1) {
							ArrayList<City> cityList = ((City.List) result)
									.getBody();
							for (City city : cityList) {
								if (city.equals(currentCity)) {
									city.setLocation(true);
								}
							}
							final ListDialog<City> listDialog = new ListDialog<>(
									MainTabActivity.this);
							listDialog.setItems(cityList);
							listDialog
									.setItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> adapterView,
												View view, int i, long l) {
											City data = listDialog.getItems()
													.get(i);
											guideButton.setText(data
													.getAreaName());
											AppPreferences
													.getInstance()
													.saveCurrentCity(
															data.getAreaCode(),
															data.getAreaName());
											// 刷新当前医院列表
											((HosContainerFragment) fragments
													.get(1)).filterHospitals(data
													.getAreaName());
											listDialog.dismiss();
										}
									});
							listDialog.addButton("", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									listDialog.dismiss();
								}
							});
							listDialog.show();
						} else {
							com.ab.c.d.a(MainTabActivity.this, "" + resultMessage);
						}
					}
					@Override
					public void onFailure(HttpException error, String message) {
						super.onFailure(error, message);
						com.ab.c.d.a(MainTabActivity.this, "" + message);
					}
				});
	}

	@Override
	protected void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch (msg.what) {
		default:
			break;
		}
	}

	/**
	 * 初始化Tab和Fragment
	 */
	private void initTabs() {
		fragments = new ArrayList<>();
		tabTitles[0] = getString(R.string.app_name);
		tabTitles[1] = getString(R.string.main_tab_hospital);
		tabTitles[2] = getString(R.string.main_tab_discovery);
		tabTitles[3] = getString(R.string.main_tab_mine);
		fragmentManager = getSupportFragmentManager();

		fragments.add(HomeFragment.newInstance(handler3));
		updateHospitalTab();
		fragments.add(DiscoveryFragment.newInstance());
		fragments.add(MineFragment.newInstance());

		tabAdapter = new FragmentTabAdapter(fragmentManager, tabTitles,
				fragments);
		viewPager.setAdapter(tabAdapter);
		viewPager.setOffscreenPageLimit(5);
		// 禁止viewPager滑动
		viewPager.setNoScroll(true);
		// 设置滑动监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@TargetApi(16)
			@Override
			public void onPageSelected(int position) {
				Drawable slideDrawable = null;
				Drawable slideBgDrawable = null;
				int titleVisibility = View.VISIBLE;
				int guideVisibility = View.GONE;
				int settingVisibility = View.GONE;
				int slideVisibility = View.GONE;
				int titlebgColor;
				switchButton.setVisibility(View.GONE);
				favouriteButton.setVisibility(View.GONE);
				switch (position) {
				case 0:
					titlebgColor = getResources().getColor(
							R.color.act_bar_main_bg_new);
					slideDrawable = getResources().getDrawable(
							R.drawable.home_message_center_new);
					slideBgDrawable = getResources().getDrawable(
							R.drawable.selector_white_btn_bg_new);
					guideVisibility = hasReservation ? View.VISIBLE
							: View.GONE;
					if (hasReservation) {
						guideButton.setText("");
					}
					slideVisibility = View.VISIBLE;
					break;
				case 1:
					// 刷新医院页面，切换医院状态和收藏状态
					if (updateHospitalTab()) {
						titlebgColor = getResources().getColor(
								R.color.act_bar_main_bg_new);
						slideDrawable = getResources().getDrawable(
								R.drawable.arrow_down2);
						guideButton.setText(AppPreferences.getInstance()
								.getCurrentCity());
						guideVisibility = View.VISIBLE;
						slideVisibility = View.VISIBLE;
						slideBgDrawable = null;
					} else {
						settingVisibility = View.GONE;
						titlebgColor = getResources().getColor(
								R.color.act_bar_main_bg_new);
					}
					break;
				case 2:
					titlebgColor = getResources().getColor(
							R.color.act_bar_main_bg_new);
					break;
				case 3:
					titlebgColor = getResources().getColor(
							R.color.act_bar_main_bg);
					slideDrawable = getResources().getDrawable(
							R.drawable.home_message_center);
					slideBgDrawable = null;
					settingVisibility = View.VISIBLE;
					slideVisibility = View.VISIBLE;
					titleVisibility = View.GONE;
					break;
				default:
					titlebgColor = getResources().getColor(
							R.color.act_bar_main_bg_new);
					break;
				}
				titleLayout.setBackgroundColor(titlebgColor);
				searchButton.setVisibility(View.GONE);
				settingButton.setVisibility(settingVisibility);
				slideButton.setVisibility(slideVisibility);
				slideButton.setImageDrawable(slideDrawable);
				slideButton.setBackgroundDrawable(slideBgDrawable);

				titleView.setVisibility(titleVisibility);
				titleView.setText(tabTitles[position]);
				guideButton.setVisibility(guideVisibility);
				updateMsgCount();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// 关闭发现按钮的点击音效
		discoveryTab.setSoundEffectsEnabled(false);
	}

	/*
	 * 切换首页医院切换状态
	 */
	public boolean updateHospitalTab() {
		boolean isEmptyHos = false;
		Map<String, String> websiteData = AppPreferences.getInstance()
				.getHospitalWebsite();
		String websiteId = websiteData
				.get("HOSPITAL_WEBSITE_CODE");
		String websiteName = websiteData
				.get("HOSPITAL_WEBSITE_NAME");
		if (fragments.size() == 4) {
			if (StringUtils.isEmpty(websiteId)) {
				isEmptyHos = true;
				tabTitles[1] = getString(R.string.main_tab_hospital);
				switchButton.setVisibility(View.GONE);
				favouriteVisibility = View.GONE;
				((HosContainerFragment) fragments.get(1)).switchFragment(0, "");
			} else {
				switchButton
						.setVisibility(viewPager.getCurrentItem() == 1 ? View.VISIBLE
								: View.GONE);
				tabTitles[1] = websiteName;
				((HosContainerFragment) fragments.get(1))
						.switchFragment(1, websiteId);
			}
			updateFavouriteButton();
			titleView.setText(tabTitles[1]);
		} else {
			if (StringUtils.isEmpty(websiteId)) {
				isEmptyHos = true;
				fragments.add(HosContainerFragment.newInstance(0, ""));
			} else {
				fragments.add(HosContainerFragment.newInstance(0, websiteId));
			}
		}
		return isEmptyHos;
	}

	/*
	 * 底部按钮的监听点击事件
	 */
	@OnRadioGroupCheckedChange(R.id.main_tab_group)
	private void onTabMenuCheckedChanged(RadioGroup radioGroup, int checkedId) {
		if (radioGroup.getId() == R.id.main_tab_group) {
			switch (checkedId) {
			case R.id.main_tab_home:// 首页
				viewPager.setCurrentItem(0);
				break;
			case R.id.main_tab_hos:// 医院
				viewPager.setCurrentItem(1);
				break;
			case R.id.main_tab_discovery:// 发现
				viewPager.setCurrentItem(2);
				discoveryTabSelected = true;
				break;
			case R.id.main_tab_mine:// 我的
				viewPager.setCurrentItem(3);
				break;
			default:
				break;
			}
		}
	}

	private boolean discoveryTabSelected = false;

	@OnClick(R.id.dis_fresh_img)
	private void onDisTabRefreshClick(View v) {
		// 刚切换到发现页时跳过本次加载，之后点击重新加载
		if (!discoveryTabSelected) {
			DiscoveryFragment disFrag = ((DiscoveryFragment) fragments.get(2));
			disFrag.loadUrl(AppConfig.getDiscoveryUrl(""));
		}
		discoveryTabSelected = false;
	}

	/**
	 * 就诊指南按钮-点击事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.act_main_guide_btn)
	private void turnToTreatmentGuide(View view) {
		if (viewPager.getCurrentItem() != 1) {
			startActivity(new Intent(MainTabActivity.this,
					TreatmentGuideActivity.class));
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		webNavigator = (PayNavigator) getEvent(PayNavigator.class);
		sessionManager = (UserSession) getEvent(UserSession.class);
		eventDispatcher = (LocationService) getEvent(LocationService.class);
		hospitalLocator = (HosRepository) getEvent(HosRepository.class);
	}

	@Override
	public void startLocation(LocationService event, int result) {
		MmApplication.getInstance().showLoadingIfOnline(MainTabActivity.this);
		super.startLocation(event, result);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		super.stopLocation(eventDispatcher);
		if (msg.what == 10) {
			Log.d("aaa", "mainTab activity hos website receive");
			BDLocation location = (BDLocation) msg.obj;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			Map<String, String> websiteData = AppPreferences.getInstance()
					.getHospitalWebsite();
			String websiteId = websiteData
					.get("HOSPITAL_WEBSITE_CODE");
			String websiteName = websiteData
					.get("HOSPITAL_WEBSITE_NAME");
			HosLocation.HosLoc dstLoc = scheduleService.getHosLocation(hospitalLocator
					.findHos(websiteId));
			if (latitude != 0D && longitude != 0D) {
				webNavigator.startPageWithArgs(this,
						String.valueOf(latitude), String.valueOf(longitude),
						dstLoc.getLatitude(), dstLoc.getLongitude(),
						websiteName,
						getResources().getString(R.string.app_name),
						HtmlLoadActivity.class, 1);
			} else {
				webNavigator.startPage(this, dstLoc.getLatitude(),
						dstLoc.getLongitude(), websiteName,
						getResources().getString(R.string.app_name),
						HtmlLoadActivity.class, 1);
			}
		}
	}

	/**
	 * 顶部事件按钮-点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.act_slide_btn, R.id.act_favourite_btn,
			R.id.act_main_switch_btn, 2131428460,
			R.id.act_main_setting_btn })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.act_slide_btn:
			if (viewPager.getCurrentItem() == 1) {
				startLocation();
			} else {
				b.a(MainTabActivity.this, "");
				startActivity(new Intent(MainTabActivity.this,
						MessageCenterActivity.class));
			}
			break;
		case R.id.act_favourite_btn:
			if (!scheduleService.redirectToLoginIfNeeded(MainTabActivity.this)) {
				((HosContainerFragment) fragments.get(1)).refreshWebsite();
			}
			break;
		case R.id.act_main_switch_btn:
			AppPreferences.getInstance().saveHospitalWebsite("", "");
			tabTitles[1] = getString(R.string.main_tab_hospital);
			titleView.setText(tabTitles[1]);
			switchButton.setVisibility(View.GONE);
			favouriteButton.setVisibility(View.GONE);
			slideButton.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_down2));
			slideButton.setVisibility(View.VISIBLE);
			guideButton.setVisibility(View.VISIBLE);
			((HosContainerFragment) fragments.get(1)).switchFragment(0, "");
			break;
		case R.id.act_main_setting_btn:
			b.a(MainTabActivity.this, "mine_setting_um_eid");
			startActivity(new Intent(MainTabActivity.this, SettingActivity.class));
			break;
		}
	}

	public boolean isFavourite = false;
	public int favouriteVisibility = View.GONE;

	public void setFavourite(boolean isFavourite) {
		favouriteVisibility = View.VISIBLE;
		this.isFavourite = isFavourite;
		updateFavouriteButton();
	}

	public void updateFavouriteButton() {
		if (viewPager.getCurrentItem() == 1) {
			favouriteButton.setVisibility(favouriteVisibility);
			slideButton.setVisibility(View.GONE);
			guideButton.setVisibility(View.GONE);
		} else {
			favouriteButton.setVisibility(View.GONE);
		}
		favouriteButton
				.setImageResource(isFavourite ? R.drawable.favorite_blue
						: R.drawable.unfavorite_blue);
	}

	public void updateMsgCount() {
		if (unreadCount <= 0) {
			msgCountView.setVisibility(View.GONE);
		} else {
			msgCountView
					.setVisibility((slideButton.getVisibility() == View.VISIBLE && viewPager
							.getCurrentItem() != 1) ? View.VISIBLE : View.GONE);
		}
	}

	public void updateSwitchButton() {
		if (viewPager.getCurrentItem() == 0) {
			guideButton.setVisibility(hasReservation ? View.VISIBLE
					: View.GONE);
		}
	}

	public static String lastTargetUrl;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		tabAdapter.getItem(viewPager.getCurrentItem()).onActivityResult(
				requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(this, "再按一次返回键,可直接退出程序",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				MmApplication.getInstance().exitApp();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
