/*
 * Shows the user's registrations in two pager tabs, pending (MyRegisterFragment) and history
 * (MyHistoryRegisterFragment), and lets the user narrow the shown tab to one patient. onCreate
 * sets up the title bar and makes the right-hand title text open the patient picker. If
 * redirectToLoginIfNeeded reports a redirect, onCreate returns before the pager is built and
 * needsInit stays true; initViews then runs when onActivityResult sees result code 999. The inner
 * PatientPicker turns the loaded patients into a fixed first entry plus the current user, shows
 * them in a PopupDialog and passes the chosen name to whichever fragment is on screen. Finishing
 * can reopen MainTabActivity when the successBackHome extra was set.
 */
package com.prirator.mm.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.common.adapter.FragmentTabAdapter;
import com.prirator.mm.common.util.Validator;
import com.prirator.mm.common.view.dialog.PopupDialog;
import com.prirator.mm.common.view.viewpager.NewFragmentTabPageIndicator;
import com.prirator.mm.entity.PatientInfo;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.MyHistoryRegisterFragment;
import com.prirator.mm.module.fragment.MyRegisterFragment;
import com.prirator.mm.net.helper.PatientSelector;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的挂号
 */

@ContentView(R.layout.activity_my_register)
public class MyRegisterActivity extends BasicActivity {
    /**
     * Built in onCreate before the login check; each right-title click loads patients through it,
     * and its choice filters the current tab.
     */
    private PatientPicker patientPicker;

    /**
     * Injected by ViewUtils.inject in onCreate; initViews looks up the same view id again and
     * overwrites this field with the result.
     */
    @ViewInject(R.id.vp_main)
    private ViewPager viewPager;

    @ViewInject(R.id.tpi_indicator)
    private NewFragmentTabPageIndicator tabIndicator;

    private FragmentTabAdapter pagerAdapter;
    /**
     * Holds two fragments once initViews runs: index 0 is the pending list and index 1 is the
     * history list. onPatientSelected and onActivityResult both index into it by the pager's
     * current item, so the order must match the pager positions.
     */
    private ArrayList<Fragment> fragments;

    private boolean hasData = false;
    private String[] tabTitles = new String[2];

    /**
     * Read from the launch intent; when true, every call to finish() also starts MainTabActivity
     * with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private boolean successBackHome = false;
    /**
     * Stays true until initViews completes, so onActivityResult can build the views late when
     * onCreate returned early for a login redirect.
     */
    private boolean needsInit = true;
    /**
     * Fixed first entry that onPatientsLoaded puts at the head of the patient list. Its name is
     * the same literal as the initial right title text, so the first showPatientDialog matches
     * index 0.
     */
    private PatientInfo selfInfo = new PatientInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initTitleBarWithRight();
        // right title text...
        rightTitleText.setText("\u5168\u90e8\u5c31\u8bca\u4eba");
        // Wrap-content width with 10 px side padding, so the text decides the button's width.
        rightTitleText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        rightTitleText.setPadding(10, 0, 10, 0);
        patientPicker = new PatientPicker(this, eventBuilder2, userSession);
        rightTitleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.a(MyRegisterActivity.this, "minereg_patienchoose_eid");
                // Starts loading patients; the dialog itself is opened later, from
                // onPatientListUpdated.
                patientPicker.loadPatients();
            }
        });
        MobclickAgent.a(false);
        // Returning here skips initViews, so fragments and the pager stay unset and needsInit
        // stays true until a 999 result arrives.
        if (scheduleService.redirectToLoginIfNeeded(this)) {
            return;
        }

        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent.hasExtra("successBackHome")) {
            successBackHome = intent.getBooleanExtra("successBackHome", false);
        }
        // check go direct to history register list
        boolean isHistory = false;
        // isHistory picks the history tab as the first page shown; if it is absent or false, the
        // pending tab opens.
        if (intent.hasExtra("isHistory")) {
            isHistory = intent.getBooleanExtra("isHistory", false);
        }
        fragments = new ArrayList<Fragment>();
        viewPager = (ViewPager) findViewById(R.id.vp_main);
        tabIndicator = (NewFragmentTabPageIndicator) findViewById(R.id.tpi_indicator);
        // Two tab text views, left and right, that match pager positions 0 and 1. It also passes
        // top and bottom divider views; onPageSelected restyles the bottom one.
        int[] children = { R.id.tv_left, R.id.tc_right };
        tabIndicator.inflateTabsWithDividers(R.layout.view_item_indicator_topbottomdivid2, children, R.id.v_line_top,
                R.id.v_line_bottom);

        titleText.setText("\u6211\u7684\u6302\u53f7");
        tabTitles[0] = "\u5f85\u5c31\u8bca\u6302\u53f7";
        tabTitles[1] = "\u5386\u53f2\u6302\u53f7";

        fragments.add(MyRegisterFragment.newInstance());
        fragments.add(MyHistoryRegisterFragment.newInstance());
        // The adapter pairs titles and fragments by position, so tabTitles[i] labels
        // fragments.get(i).
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(pageChangeListener);
        if (isHistory) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        // Cleared only after the pager is fully set up; from then on, 999 results go to the
        // current fragment instead of rebuilding the views.
        needsInit = false;
    }

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            int resID;
            // Position 0 gets the left selected drawable for the bottom divider, and any other
            // position gets the right one.
            resID = position == 0 ? R.drawable.pageselect_left : R.drawable.pageselect_right;
            tabIndicator.getBottomDividView().setBackgroundDrawable(getResources().getDrawable(resID));
        }
    };

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * Runs from the overridden finish(), so the back button and a request-99 close both pass
     * through here.
     */
    private void backToHome() {
        if (successBackHome) {
            Intent intent = new Intent();
            intent.setClass(this, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Bound to the title back button by ViewUtils.inject; it goes through the overridden finish,
     * so the jump home still applies.
     */
    @OnClick(R.id.img_title_back)
    private void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        backToHome();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 with any result other than 999 closes the page. A 999 result from any request
        // either builds the views, if the login redirect skipped them, or is forwarded to the
        // fragment on screen. Example: onCreate returned early, login comes back with request 99
        // and result 999, needsInit is true, so initViews runs now.
        if (requestCode == 99 && resultCode != 999) {
            // finish this page/activity, pop stack...
            finish();
        } else if (resultCode == 999) {
            if (needsInit) {
                initViews();
            } else {
                int index = viewPager.getCurrentItem();
                fragments.get(index).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns the right-hand title view, not titleText, so callers read or set the chosen patient
     * name.
     */
    public TextView getTitleText() {
        return rightTitleText;
    }

    class PatientPicker extends PatientSelector {
        /**
         * Colours the highlighted row with the action-bar colour and puts back the normal title
         * colour on deselection; getItemText reads names from the shared patients list by
         * position.
         */
        protected PopupDialog.PopupCallback dialogListener = new PopupDialog.PopupCallback() {

            @Override
            public void onShown() { }

            @Override
            public String getItemText(int index) {
                return patients.get(index).getPatientName();
            }

            @Override
            public void onHidden() { }

            @Override
            public void onItemSelected(Object item) {
                PopupDialog.popDiaAdapter.PopupItemHolder holder = (PopupDialog.popDiaAdapter.PopupItemHolder) item;
                holder.title.setTextColor(MyRegisterActivity.this.getResources().getColor(R.color.act_bar_main_bg));
            }

            @Override
            public void onItemDeselected(Object item) {
                PopupDialog.popDiaAdapter.PopupItemHolder holder = (PopupDialog.popDiaAdapter.PopupItemHolder) item;
                holder.title.setTextColor(
                        MyRegisterActivity.this.getResources().getColor(R.color.noraml_item_title_color));
            }
        };

        public PatientPicker(Activity activity, RequestSender eventBuilder, UserSession userSession) {
            super(activity, eventBuilder, userSession);
        }

        @Override
        public void onPatientSelected(String whichPatientName) {
            // Stores the choice in the title first, so the next showPatientDialog matches it.
            rightTitleText.setText(whichPatientName);
            // Only the tab now on screen gets the filter; the other tab is not told about the
            // choice. The casts rely on index 0 and 1 holding the types added in initViews.
            if (fragments.get(0) == null || fragments.get(1) == null) {
                return;
            }
            if (viewPager.getCurrentItem() == 0) {
                MyRegisterFragment fragment = (MyRegisterFragment) fragments.get(0);
                fragment.filterByPatient(whichPatientName);
            } else {
                MyHistoryRegisterFragment fragment = (MyHistoryRegisterFragment) fragments.get(1);
                fragment.filterByName(whichPatientName);
            }
        }

        @Override
        protected void onPatientsLoaded() {
            // set default patient name...
            if (!Validator.isEmpty(userSession.getCurrentUser().getName())) {
                patient.setPatientName(userSession.getCurrentUser().getName());
                selfInfo.setPatientName("\u5168\u90e8\u5c31\u8bca\u4eba");
                // When patients is null, nothing is added and showPatientDialog later does
                // nothing.
                if (patients != null) {
                    patients.clear();
                    patients.add(selfInfo);
                    patients.add(patient);
                }
            } else {
                Toast.makeText(activity,
                        "\u975e\u5e38\u62b1\u6b49\uff0c\u83b7\u53d6\u767b\u5f55\u4fe1\u606f\u6709\u8bef\uff0c\u656c\u8bf7\u89c1\u8c05",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPatientListUpdated() {
            showPatientDialog();
        }
        
        // show users dialog menu..
        public void showPatientDialog() {
            if (patients != null) {

                int index = -1;
                for (int i = 0; i < patients.size(); i++) {
                    if (rightTitleText.getText().toString().trim().equalsIgnoreCase(patients.get(i).getPatientName())) {
                        index = i;
                    }

                }
                Log.i("my", "MyRegisterActivity_showComPatientsDialogMenu index=" + index);
                // Every call builds a new dialog over the same patients list and stores it in the
                // inherited patientDialog field.
                patientDialog = new PopupDialog<PatientInfo>(activity, dialogListener, patients, index, false, false);
                patientDialog.setHeader(false, "");
                patientDialog.setFooter(true, "\u53d6\u6d88", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        patientDialog.dismiss();
                        patientDialog.dismissDialog();
                    }
                });
                // Replaces the dialog's item handling: it marks the row, closes the dialog, then
                // reports the name so the title and the current tab update.
                patientDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                        patientDialog.setSelectedIndex(index);
                        patientDialog.dismiss();
                        patientDialog.dismissDialog();
                        onPatientSelected(patients.get(index).getPatientName());
                    }
                });
                patientDialog.show();
            }
        }
    }

}
