/*
 * Shows the user's step profile and totals: nickname, portrait, height and weight, best day, total
 * days, distance, calories and the target step count. On open it queries the server for the user's
 * step info when the user is signed in. It passes the server height and weight to the pedometer
 * service, then merges the server nickname and portrait with local statistics from that service.
 * The result is shown whether the request succeeds or fails. Child screens for profile setup and
 * the step goal are opened for results, and onActivityResult reloads the data or applies the
 * chosen goal.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StepCalcUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.common.view.CircleImageView;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.pedometer.UserStepInfo;
import com.prirator.mm.eventdispatch.api.PedometerService;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 个人中心
 */
@ContentView(R.layout.activity_my_health_center)
public class MyHealthCenterActivity extends BasicActivity {
	/**
	 * Set in initEvent from getEvent; the callbacks, buildStepInfo and showProfile all read from
	 * it.
	 */
	private PedometerService stepDataManager;
	@ViewInject(R.id.health_center_set_target_content_tv)
	private TextView targetText;

	@ViewInject(R.id.health_center_profile_name)
	private TextView nameText;

	@ViewInject(R.id.health_center_profile_img)
	private CircleImageView profileImage;

	@ViewInject(R.id.health_center_user_info)
	private TextView userInfoText;

	@ViewInject(R.id.health_center_best_score)
	private TextView bestScoreText;
	@ViewInject(R.id.health_center_total_day)
	private TextView totalDayText;
	@ViewInject(R.id.health_center_total_kilometer)
	private TextView totalKmText;
	@ViewInject(R.id.health_center_total_cost)
	private TextView totalCostText;

	/**
	 * Created in onCreate with user_male_icon passed in, and used only to load a portrait from a
	 * URL.
	 */
	private BitmapUtils imageLoader;
	/**
	 * Holds the last successful server reply and stays null until one arrives; onTopRangeClick
	 * uses it to pick what to do.
	 */
	private UserStepInfo userStepInfo;

	/**
	 * Step info is loaded only when redirectToLoginIfNeeded returns false, which is the signed-in
	 * case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		super.initTitleBar();

		titleText.setText("个人中心");

		imageLoader = BitmapHelper.createBitmapCacheWithSize(this, R.drawable.user_male_icon);

		//已登录
		if (!scheduleService.redirectToLoginIfNeeded(this)) {
			//加载个人步数
			loadStepInfo();
		}
	}

	/**
	 * Takes the nickname and portrait passed in, and takes the numbers from the pedometer
	 * service's statistics map. Best score and days are joined with "" as they are, so a missing
	 * key shows as the text "null". Distance and calorie are read as Double and formatted by
	 * StepCalcUtil.formatDecimal.
	 */
	private UserStepInfo buildStepInfo(String nickname, String imgUri) {
		UserStepInfo stepInfo = new UserStepInfo();
		stepInfo.setIdNo(userSession.getCurrentUser().getIdNo());
		stepInfo.setNickName(nickname);
		stepInfo.setUserPortraitUri(imgUri);

		Map<String, Object> map = stepDataManager.getStatistics();
		stepInfo.setOneDayBest(map.get("bestScore") + "");
		stepInfo.setTotalDays(map.get("totalDays") + "");
		try {
			double km = (Double) map.get("totalDistance");
			double kCal = (Double) map.get("totalCalorie");
			stepInfo.setTotalDistance(StepCalcUtil.formatDecimal(Double.valueOf(km)) + "");
			stepInfo.setTotalCalorie(StepCalcUtil.formatDecimal(Double.valueOf(kCal)) + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return stepInfo;
	}

	/**
	 * 加载用户步数信息
	 */
	private void loadStepInfo() {
		MmApplication.getInstance().showLoadingIfOnline((Context) this);

		eventBuilder2.send(new ApiRequests().queryUserStepInfo(userSession.getCurrentUser().getIdNo()), UserStepInfo.class, new LoginStatusCallback() {
			@Override
			protected void onOtherSuccess(Object result, int rescode, String resMessage) {
				// The empty defaults make showProfile fall back to the session user's name and the
				// default icon.
				String nickname = "";
				String userPortraitUri = "";
				if (rescode == 1 && result != null) {
					userStepInfo = (UserStepInfo) result;
					// A failed parse, such as a missing unit suffix or a null value, leaves that
					// number at 0. For example, "170cm" becomes 170 and "65kg" becomes 65.
					int height = 0, weight = 0;
					try {
						height = Integer.parseInt(userStepInfo.getHeight().replace("cm", ""));
						weight = Integer.parseInt(userStepInfo.getWeight().replace("kg", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Weight comes first in this call and height second.
					stepDataManager.saveStepPeriod(weight, height);

					// A non-blank nickname counts as a profile that has been set up. Only then are
					// the portrait and nickname used and the pedometer data uploaded.
					if (!StringUtils.isBlank(userStepInfo.getNickName())) {
						nickname = userStepInfo.getNickName();
						userPortraitUri = userStepInfo.getUserPortraitUri();
						stepDataManager.uploadPedometerInfo();
					}
				}
				// This runs for any rescode, so the screen always shows local statistics, with
				// server fields only after a success.
				UserStepInfo stepInfo = buildStepInfo(nickname, userPortraitUri);
				showStepInfo(stepInfo);
			}

			// On network failure, only local statistics are shown, with an empty nickname and
			// portrait.
			@Override
			protected void onOtherFailure(HttpException error, String msg) {
				com.ab.c.d.a(MmApplication.getInstance(), R.string.net_error_msg);
				UserStepInfo stepInfo = buildStepInfo("", "");
				showStepInfo(stepInfo);
			}
		});
	}

	private void showStepInfo(UserStepInfo stepInfo) {
		showProfile(stepInfo);
		showStatistics(stepInfo);
	}

	/**
	 * height and weight come from the service's map, not from stepInfo. If either is 0, a prompt
	 * to set personal info is shown instead of the numbers.
	 */
	private void showProfile(UserStepInfo stepInfo) {
		nameText.setText(StringUtils.isBlank(stepInfo.getNickName()) ? userSession.getCurrentUser().getName() : stepInfo.getNickName());

		Map<String, Integer> profile = stepDataManager.getUserInfoMap();
		int height = (Integer) profile.get("height");
		int weight = (Integer) profile.get("weight");
		if (height == 0 || weight == 0) {
			userInfoText.setText("设置个人信息");
		} else {
			userInfoText.setText("身高：" + height + "cm" + "  " + "体重：" + weight + "kg");
		}

		if (StringUtils.isBlank(stepInfo.getUserPortraitUri())) {
			// A return value of 0 from isFemaleIdNo picks the male icon; any other value picks the
			// female icon.
			profileImage.setImageResource(Validator.isFemaleIdNo(stepInfo.getIdNo()) == 0 ? R.drawable.user_male_icon : R.drawable.user_female_icon);
		} else {
			String profileImgUrl = UrlConstant.buildCommonImageUrl(stepInfo.getUserPortraitUri());
			imageLoader.display(profileImage, profileImgUrl);
		}

	}

	private void showStatistics(UserStepInfo stepInfo) {
		// A target of 0 is shown as the "please choose" text.
		targetText.setText(stepDataManager.getTargetStep() == 0 ? "请选择" : stepDataManager.getTargetStep() + "");

		bestScoreText.setText(stepInfo.getOneDayBest());
		totalDayText.setText(stepInfo.getTotalDays());
		totalKmText.setText(stepInfo.getTotalDistance());
		totalCostText.setText(stepInfo.getTotalCalorie());
	}

	@OnClick(R.id.health_center_user_info)
	private void onSetUserInfoClick(View v) {
		openSetUserInfo();
	}

	/**
	 * Covers three cases. With a nickname set, the ranking screen opens. With no nickname, profile
	 * setup opens. If no reply has arrived yet, the data is loaded again instead.
	 */
	@OnClick(R.id.health_center_top_range)
	private void onTopRangeClick(View v) {
		if (userStepInfo != null && !StringUtils.isBlank(userStepInfo.getNickName())) {
			startActivity(new Intent(this, MyHealthTopRangeActivity.class));
		} else if (userStepInfo != null && StringUtils.isBlank(userStepInfo.getNickName())) {
			openSetUserInfo();
		} else {
			loadStepInfo();
		}
	}

	/**
	 * userStepInfo may still be null when this is put in the intent. Request code 1 reloads step
	 * info when the setup screen returns.
	 */
	private void openSetUserInfo() {
		Intent intent = new Intent(this, MyHealthCenterSetActivity.class);
		intent.putExtra("userStepInfo", userStepInfo);
		startActivityForResult(intent, 1);
	}

	@OnClick(R.id.health_center_set_target)
	private void setGoal(View v) {
		Intent intent = new Intent(this, MyHealthCenterSetGoalActivity.class);
		startActivityForResult(intent, 114);
	}

	/**
	 * Code 1 reloads for any result. Code 99 reloads only on result 999 and otherwise closes this
	 * screen. Code 114 applies the goal only on result 21 with data present. For example, "8000"
	 * sets the target to 8000, and text that is not a number shows "please choose" without
	 * changing the stored target.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			//设置个人信息
			case 1:
				loadStepInfo();
				break;
			case 99:
				if (resultCode == 999) {
					loadStepInfo();
				} else {
					this.finish();
				}
				break;
			//设置目标步数
			case 114:
				if (resultCode == 21 && data != null) {
					if (data.hasExtra("choose_result_string")) {
						String result = data.getStringExtra("choose_result_string");
						try {
							int target = Integer.parseInt(result);
							stepDataManager.setTargetStep(target);
							targetText.setText(target + "");
						} catch (NumberFormatException e) {
							targetText.setText("请选择");
							e.printStackTrace();
						}
					}
				}
				break;
		}
	}

	/**
	 * Runs after the base setup and gets the pedometer service this screen depends on.
	 */
	@Override
	protected void initEvent() {
		super.initEvent();
		stepDataManager = (PedometerService) getEvent(PedometerService.class);
	}

	/**
	 * Closes the screen.
	 */
	@OnClick(R.id.title_left_rl)
	private void back(View v) {
		finish();
	}
}
