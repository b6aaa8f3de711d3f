/*
 * Collects a hospital, a department and a date as filter choices and returns them to the caller.
 * Starting values come from intent extras, and refreshLabels shows each value or a placeholder.
 * Each label opens a picker, and onActivityResult folds the pickers' answers back in: a new
 * hospital clears the department and date, and a new department clears the date. The filter button
 * returns all five values with result code 555.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ab.c.b;
import com.ab.c.d;
import com.prirator.medical.R;
import com.prirator.mm.entity.hosdata.Hos;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_doc_filter)
public class DoctorFilterActivity extends BasicActivity {

    @ViewInject(R.id.tv_doc_filter_hospital)
    TextView hospitalView;

    @ViewInject(R.id.tv_doc_filter_department)
    TextView departmentView;
    @ViewInject(R.id.tv_doc_filter_date)
    TextView dateView;
    /**
     * These are null when the intent lacks the extras; TextUtils.isEmpty treats null and "" alike
     * in every check below.
     */
    private String hospitalName;
    private String hospitalCode;
    private String departmentName;
    private String departmentId;
    private String intentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initTitleBar();
        titleText.setText(getResources().getString(R.string.app_title_reservation_or_register));

        Intent intent = getIntent();
        hospitalName = intent.getStringExtra("HOSPITAL_NAME");
        hospitalCode = intent.getStringExtra("HOSPITAL_CODE");
        departmentName = intent.getStringExtra("DEPARTMENT_NAME");
        departmentId = intent.getStringExtra("DEPARTMENT_ID");
        intentDate = intent.getStringExtra("INTENT_DATE");

        refreshLabels();
    }

    /**
     * The hospital and department labels need both their code or id and their name, or else the
     * placeholder shows. A yyyy-MM-dd date is shown as month and day, then the year; an empty date
     * shows "全部时间".
     */
    private void refreshLabels() {
        if (!TextUtils.isEmpty(hospitalCode) && !TextUtils.isEmpty(hospitalName)) {
            hospitalView.setText(hospitalName);
        } else {
            hospitalView.setText("选择医院");
        }
        if (!TextUtils.isEmpty(departmentId) && !TextUtils.isEmpty(departmentName)) {
            departmentView.setText(departmentName);
        } else {
            departmentView.setText("选择科室");
        }

        if (TextUtils.isEmpty(intentDate)) {
            dateView.setText("全部时间");
        } else {

            String year = b.b(intentDate, "yyyy-MM-dd");
            String monthAndDay = b.a(b.a(intentDate, "yyyy-MM-dd"), "MM月dd日");

            dateView.setText(monthAndDay + " " + year);
        }

    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * The date and filter actions check for a hospital first and then for a department, so only
     * the first missing choice is reported.
     */
    @OnClick({ R.id.tv_doc_filter_hospital, R.id.tv_doc_filter_department, R.id.tv_doc_filter_date, R.id.btn_filter })
    private void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_doc_filter_hospital:
            HospitalSelectorActivity.start(this, getResources().getString(R.string.app_title_reservation_or_register));
            break;
        case R.id.tv_doc_filter_department:
            // Departments are chosen through the schedule service's page for the current hospital.
            scheduleService.openWebPage(this, hospitalName, hospitalCode);
            break;
        case R.id.tv_doc_filter_date:
            if (TextUtils.isEmpty(hospitalCode)) {
                d.a(this, "请先选择医院");
            } else if (TextUtils.isEmpty(departmentId)) {
                d.a(this, "请先选择科室");
            } else {
                Intent dateIntent = new Intent(this, DateSelectorActivity.class);
                dateIntent.putExtra("HOSPITAL_CODE", hospitalCode);
                dateIntent.putExtra("DEPARTMENT_ID", departmentId);
                // The date picker is started with request code 103; its answer is matched below by
                // result code 111.
                startActivityForResult(dateIntent, 103);
            }
            break;
        case R.id.btn_filter:
            if (TextUtils.isEmpty(hospitalCode)) {
                d.a(this, "请先选择医院");
            } else if (TextUtils.isEmpty(departmentId)) {
                d.a(this, "请先选择科室");
            } else {
                Intent intent = new Intent();
                intent.putExtra("HOSPITAL_CODE", hospitalCode);
                intent.putExtra("HOSPITAL_NAME", hospitalName);
                intent.putExtra("DEPARTMENT_ID", departmentId);
                intent.putExtra("DEPARTMENT_NAME", departmentName);
                intent.putExtra("INTENT_DATE", intentDate);
                // The date may be null or empty, which the label shows as "全部时间".
                setResult(555, intent);
                finish();
            }
        }
    }

    @OnClick(R.id.left_title_text)
    private void onBack(View v) {
        finish();
    }

    /**
     * A null data intent is ignored completely. Result code 444 is the code
     * DepartmentSelectorActivity.finish sets and is matched whatever the request code. A new
     * hospital clears the department and date because they belong to the previous hospital. After
     * any branch the labels are redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (55 == requestCode && RESULT_OK == resultCode) {
                Hos hospitalData = (Hos) data.getParcelableExtra("hos_info");
                if (hospitalData != null) {
                    hospitalCode = hospitalData.getHospitalCode();
                    hospitalName = hospitalData.getHospitalName();
                    departmentName = "";
                    departmentId = "";
                    intentDate = "";
                }
            } else if (444 == resultCode) {
                departmentName = data.getStringExtra("DEPARTMENT_NAME");
                departmentId = data.getStringExtra("DEPARTMENT_ID");
                intentDate = "";
            } else if (111 == resultCode) {
                intentDate = data.getStringExtra("INTENT_DATE");
            }

            refreshLabels();
        }
    }

}
