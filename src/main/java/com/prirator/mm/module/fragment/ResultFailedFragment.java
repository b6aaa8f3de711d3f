/*
 * Shows the failure page for a reservation or a registration, using the host activity's intent. On
 * view creation it reads the failure code, the confirm type and the message, shows the message,
 * and shows the bottom buttons only for code 1090. The back-to-home button opens MyYiBaoActivity
 * and finishes the host.
 */
package com.prirator.mm.module.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.BasicFragment;
import com.prirator.mm.module.activity.MyYiBaoActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ResultFailedFragment extends BasicFragment {

    private View rootView;
    @ViewInject(R.id.fail_messages)
    private TextView failMessagesTv;
    @ViewInject(R.id.fail_btn_seehis)
    private Button seeHistoryBtn;
    private Intent intent;
    @ViewInject(R.id.success_bot_btn_ll)
    private LinearLayout bottomButtonsLayout;

    private String typeName;
    private String failedMessage;
    /**
     * Read only when the view is first inflated. Because the instance is retained, it keeps that
     * value across recreations.
     */
    private int failedCode = 0;
    private String seeHistoryText = "";

    /**
     * Set by loadResultData; any confirm type other than RESERVE counts as a registration.
     */
    boolean isRegistration = false;

    public static ResultFailedFragment newInstance() {
        ResultFailedFragment f = new ResultFailedFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_reserve_or_registration_failed, null);
            ViewUtils.inject(this, rootView);
            // Inside the null check, so the code is read once, while the message and type below
            // are read again on every view creation.
            failedCode = getActivity().getIntent().getIntExtra("RESULT_FAILED_CODE", 0);
        }

        // The retained root may still belong to an earlier container and must be detached before
        // it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        loadResultData();

        return rootView;
    }

    private void loadResultData() {
        intent = getActivity().getIntent();
        // Compared by reference. For an enum constant this works, because deserialising an enum
        // gives back the same constant. A missing extra is null and falls into the registration
        // branch.
        if (intent.getSerializableExtra("confrimType") == ComConstant.ConfirmType.RESERVE) {
            isRegistration = false;
            typeName = "预约";
        } else {
            isRegistration = true;
            typeName = "挂号";
        }

        failedMessage = intent.getStringExtra("RESULT_FAILED");
        showFailure();
    }

    /**
     * show failed data
     */
    private void showFailure() {

        failMessagesTv.setText(failedMessage);
        // The history button always gets seeHistoryText, which nothing in this class changes after
        // it is declared.
        seeHistoryBtn.setText(seeHistoryText);

        // Only code 1090 makes the bottom buttons visible. Other codes, including the default 0,
        // leave the layout's own visibility unchanged.
        if (failedCode == 1090) {
            bottomButtonsLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Result option click
     */
    @OnClick({R.id.fail_btn_seehis, R.id.fail_back_to_home})
    public void onResultsClick(View v) {

        Intent intent = new Intent();

        // Only fail_back_to_home has an action. A tap on fail_btn_seehis reaches the default
        // branch and does nothing.
        switch (v.getId()) {
            case R.id.fail_back_to_home:
                // Opens MyYiBaoActivity, then finishes the host so that going back does not return
                // to this failure page.
                intent = new Intent(getActivity(), MyYiBaoActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
