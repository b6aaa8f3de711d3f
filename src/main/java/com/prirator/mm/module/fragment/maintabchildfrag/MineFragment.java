/*
 * Renders the "mine" tab: a header that shows the signed-in user or a login prompt, a
 * medical-insurance auth status line, and entries that each open an activity. onResume refreshes
 * the header and the status line. The status is read from a preference record keyed by ID number;
 * when that record belongs to another ID, a background isCert request saves a fresh result and
 * renders again. The insurance entry needs a signed-in user and runs the same request before
 * opening MyYiBaoActivity, and onActivityResult does the same for request code 1 with result 999.
 * Page analytics start and end follow visibility hints once onCreate has run.
 */
package com.prirator.mm.module.fragment.maintabchildfrag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.CommUsedPatientActivity;
import com.prirator.mm.module.activity.MineReportActivity;
import com.prirator.mm.module.activity.MyCaseActivity;
import com.prirator.mm.module.activity.MyFavoriteActivity;
import com.prirator.mm.module.activity.MyInfoActivity;
import com.prirator.mm.module.activity.MyMedicineActivity;
import com.prirator.mm.module.activity.MyRegisterActivity;
import com.prirator.mm.module.activity.MyYiBaoActivity;
import com.prirator.mm.module.activity.PayQueryCostActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.prirator.thirdparty.com.umeng.FeedbackMainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class MineFragment extends BasicFragment {

    /**
     * Header and status views, bound by ViewUtils.inject in onCreateView; they are null until the
     * first onCreateView.
     */
    @ViewInject(R.id.login_status_img)
    private TextView loginStatusIcon;
    @ViewInject(R.id.login_status_title)
    private TextView loginStatusTitle;
    @ViewInject(R.id.login_status_info)
    private TextView loginStatusInfo;
    @ViewInject(R.id.tv_my_yibao_status)
    private TextView yiBaoStatus;

    /**
     * Inflated once and kept, so the same view tree, and the injected fields above, survive later
     * onCreateView calls of this retained fragment.
     */
    private View contentView;

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    /**
     * Set in onCreate; setUserVisibleHint can arrive before that, and those early calls skip the
     * analytics.
     */
    protected boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and with it contentView, across configuration changes.
        setRetainInstance(true);
        isCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isCreated) {
            return;
        }
        if (isVisibleToUser) {
            Log.i("aaa", "on**Resume:" + getClass().getSimpleName());
            MobclickAgent.onPageStart(getClass().getSimpleName());//Fragment可见
        } else {
            Log.i("aaa", "on**Pause:" + getClass().getSimpleName());
            MobclickAgent.onPageEnd(getClass().getSimpleName());//Fragment隐藏
        }
    }

    @Override
    public void onResume() {
        //添加统计
        tabFragStatistics = true;

        // tabFragStatistics is set before super.onResume() so the flag is already in place while
        // the base class's onResume runs.
        super.onResume();
        updateLoginStatus();
        updateYiBaoStatus();
    }

    private void updateLoginStatus() {
        // 用户信息
        if (mLoginEvent.isUserActive()) {
            // The icon is picked from the user's ID number: a result of 0 from
            // Validator.isFemaleIdNo gives the male drawable, and any other value gives the female
            // one. The text is cleared so only the drawable shows.
            loginStatusIcon.setBackgroundResource(Validator.isFemaleIdNo(mLoginEvent.getCurrentUser().getIdNo()) == 0 ?
                    R.drawable.user_male_icon : R.drawable.user_female_icon);
            loginStatusIcon.setText(null);
            loginStatusTitle.setText(mLoginEvent.getCurrentUser().getName());
            loginStatusInfo.setText(mLoginEvent.getCurrentUser().getPhoneNumber());
        } else {
            // Signed-out state; onUserInfoClick relies on the title holding exactly
            // R.string.login_tips here.
            loginStatusIcon.setBackgroundResource(R.drawable.iconlogin);
            loginStatusTitle.setText(R.string.login_tips);
            loginStatusInfo.setText(R.string.login_tips_sub);
        }
    }

    private void onUserInfoClick() {
        // Sign-in state is judged from the header text set by updateLoginStatus rather than from
        // mLoginEvent, so the two must stay in step.
        if (loginStatusTitle.getText().toString().equals(getString(R.string.login_tips))) {
            mLogicEvent.startLoginIfNeeded(getActivity());
        } else {
            MobclickAgent.onEvent(getActivity(), "mine_mem_um_uid");
            startActivity(new Intent(getActivity(), MyInfoActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate and inject only on the first call; later calls reuse the kept tree.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_mine, container, false);
            ViewUtils.inject(this, contentView);
        }
        // A view can have only one parent, so the kept tree is detached from the container of an
        // earlier hierarchy before it is returned again.
        ViewGroup p = (ViewGroup) contentView.getParent();
        if (p != null) {
            p.removeView(contentView);
        }
        return contentView;
    }

    @OnClick({R.id.tv_my_collection, R.id.rl_userinfo, R.id.my_register_rl, R.id.my_pay_rl, R.id
            .tv_common_patient, R.id.tv_my_yibao_rl, R.id.tv_my_report, R.id.tv_my_case, R.id
            .tv_my_pharmacy, R.id.tv_feedback, R.id.tv_share})
    private void onClick(View view) {
        Intent intent;
        // Each entry except feedback and the user header logs a MobclickAgent event before
        // starting its activity.
        switch (view.getId()) {
            case R.id.tv_my_collection:
                MobclickAgent.onEvent(getActivity(), "mine_favo_um_eid");
                intent = new Intent(getActivity(), MyFavoriteActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_userinfo:
                onUserInfoClick();
                break;
            case R.id.my_register_rl:
                MobclickAgent.onEvent(getActivity(), "miner_reg_um_eid");
                intent = new Intent(getActivity(), MyRegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.my_pay_rl:
                MobclickAgent.onEvent(getActivity(), "mine_pay_um_eid");
                intent = new Intent(getActivity(), PayQueryCostActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_common_patient:
                MobclickAgent.onEvent(getActivity(), "mine_compatient_um_eid");
                intent = new Intent(getActivity(), CommUsedPatientActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_my_yibao_rl:
                // Request code 1 here is the same value onActivityResult checks. The auth request
                // runs only when this call returns false, and the loading indicator is shown
                // first.
                if (!mLogicEvent.redirectToLoginIfNeeded(getActivity(), 1)) {
                    MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
                    requestYiBaoAuth(MyYiBaoActivity.class);
                }
                break;
            case R.id.tv_my_report:
                MobclickAgent.onEvent(getActivity(), "mine_report_um_eid");
                intent = new Intent(getActivity(), MineReportActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_my_case:
                MobclickAgent.onEvent(getActivity(), "mine_case_um_eid");
                intent = new Intent(getActivity(), MyCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_my_pharmacy:
                MobclickAgent.onEvent(getActivity(), "mine_med_um_eid");
                intent = new Intent(getActivity(), MyMedicineActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(getActivity(), FeedbackMainActivity.class));
                break;
            case R.id.tv_share:
                MobclickAgent.onEvent(getActivity(), "mine_share_um_eid");
                // Shares via mIntentEvent.showNotice with the share logo, the content and title
                // strings, and the landing-page link.
                mIntentEvent.showNotice(getActivity(), R.drawable.logo_share, R.string.umeng_share_content,
                        R.string.umeng_share_title, "http://www.share-site.example/app-app_qr.html");
                break;
        }
    }

    private void updateYiBaoStatus() {
        if (mLoginEvent.isUserActive()) {
            // 获取支付宝认证
            Map info = AppPreferences.getInstance().getAlipayAuth();
            // The cached record is used only when its stored ID matches the current user's ID
            // number; otherwise a background request refreshes it. That request's success handler
            // saves the current ID and calls back here, which then takes this branch.
            if (((String) info.get("alipayId")).equals(mLoginEvent.getCurrentUser().getIdNo())) {
                boolean isAuth = (Boolean) info.get("isAuth");
                yiBaoStatus.setText(isAuth ? "已认证" : "未认证");
            } else {
                requestYiBaoAuth(null);
            }
        } else {
            // Signed out: no status text.
            yiBaoStatus.setText("");
        }
    }

    /**
     * A null targetActivity means a background refresh: success only updates the status, and
     * failure shows nothing. A non-null target means the user tapped an entry: success also opens
     * that activity, and failure shows the network error toast.
     */
    private void requestYiBaoAuth(final Class targetActivity) {
        mHttpEvent.send(new ApiRequests().isCert(mLoginEvent.getCurrentUser().getSessionId()), NullResult.class, new LoginStatusCallback() {
            @Override
            protected void onOtherSuccess(Object result, int finalResult, String message) {
                // finalResult 1 is stored as authenticated and any other value as not
                // authenticated, keyed by the current user's ID number.
                boolean isAlipayAuth = (finalResult == 1);
                AppPreferences.getInstance().saveAlipayAuth(mLoginEvent.getCurrentUser().getIdNo(), isAlipayAuth);
                updateYiBaoStatus();
                if (targetActivity != null) {
                    startActivity(new Intent(getActivity(), targetActivity));
                }
            }

            @Override
            protected void onOtherFailure(HttpException error, String result) {
                if (targetActivity != null) {
                    d.a(MmApplication.getInstance(), R.string.net_error_msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 with result 999 resumes the insurance flow from the click
                // handler: show loading, fetch auth, then open MyYiBaoActivity.
                if (resultCode == 999) {
                    MmApplication.getInstance().showLoadingIfOnline((Context) getActivity());
                    requestYiBaoAuth(MyYiBaoActivity.class);
                }
                break;
        }
    }
}
