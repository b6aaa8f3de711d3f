/*
 * Edits the reminder settings for one drug passed in through the "drug" intent extra and sends
 * them to the server. loadDrugData fills the screen from that drug and from the locally stored
 * reminder row. It then wires three dialogs that feed shared state: picked times go into
 * remindTimes, the start date goes into startData's text, and the weekly repeat goes into the
 * seven-character whichDayOfWeekBuff. On save, the weekday flags are turned back into a number and
 * written onto drug with the switch flag and date, and submitRemind posts them. A success reply
 * sets result code 777, stores the returned drug as a local reminder and closes the screen.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.adapter.SelectTimeAdapter;
import com.prirator.mm.common.util.DateUtil2;
import com.prirator.mm.common.util.MedicineRemindAlarmUtil;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.dialog.DateSelectDialog;
import com.prirator.mm.common.view.dialog.TimeSelectDialog;
import com.prirator.mm.common.view.dialog.WeekSelectDialog;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.db.dao.MedicineRemindDao;
import com.prirator.mm.db.table.MedicineRemind;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.RemindTime;
import com.prirator.mm.entity.receiver.DrugReceiverBody;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.LoginStatusCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * 药品提醒－－设置提醒
 *
 */
@ContentView(R.layout.activity_adddrug_setremind)
public class MyMedicineAddSetRemindActivity extends BasicActivity {
    // 开始服药日期选择控件
    @ViewInject(R.id.tv_startdata)
    private TextView startData;
    // 重复日期选择控件
    @ViewInject(R.id.tv_repeattimes)
    private TextView repeatTextView;
    // 提醒时间列表控件
    @ViewInject(R.id.listView)
    private ListView listView;
    // 提醒开关
    @ViewInject(R.id.tv_switchalam)
    private CheckBox checkBox;
    // 提醒方式
    @ViewInject(R.id.tv_remindstyle)
    private TextView remindstyle;

    /**
     * The left button stands for reminder style 0 and the right one for style 1, as
     * radioTouchListener stores them.
     */
    @ViewInject(R.id.rb_radiobuttonleft)
    private RadioButton left_rb;

    @ViewInject(R.id.rb_radiobuttonright)
    private RadioButton right_rb;

    // 时间选择弹出框
    private TimeSelectDialog selectDialog;
    // 日期选择弹出框
    private DateSelectDialog dateDialog;
    // 重复日期选择弹出框
    private WeekSelectDialog weekDialog;
    // listview适配器
    private BaseAdapter baseAdapter;
    // 药品信息
    private Drug drug = new Drug();
    String drugId = "";// 药品ID
    String startTime = "";// 开始日期
    /**
     * One flag character per weekday. updateRepeatTimes replaces as many characters as it inserts,
     * so the length stays seven as long as each converted string has at most seven characters.
     */
    private StringBuffer whichDayOfWeekBuff = new StringBuffer("0000000");// 默认"周日~周六"都未重复

    /** 提醒时间列表(可有多个) */
    private List<RemindTime> remindTimes = new ArrayList<RemindTime>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        super.setSwipeEnabled(false);

        // When the login check returns true, the title, views and dialogs are not set up, and the
        // dialog fields stay null for this instance.
        if (!scheduleService.startLoginIfNeeded(this)) {
            super.initTitleBar();
            this.initDefaultViews();
            this.loadDrugData();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }

    /**
     * 初始化顶部标题栏中的提示文本
     */
    private void initDefaultViews() {
        titleText.setText("设置提醒");
        leftTitleText.setText("取消");
        rightTitleText.setText("保存");
    }

    /**
     * 加载用于显示的药品信息
     */
    private void loadDrugData() {
        Intent intent = getIntent();
        String repeatTimes = "0";

        // Without the extra, drugId and startTime stay empty, repeatTimes stays "0" and
        // remindTimes keeps its empty list.
        if (intent != null && intent.hasExtra("drug")) {
            drug = intent.getParcelableExtra("drug");
            drugId = drug.getDrugId();
            startTime = drug.getRemindStartTime();
            repeatTimes = drug.getRepeatTimes();
            remindTimes = drug.getRemindTimes();

            MedicineRemindDao medicineRemindDao = new MedicineRemindDao(
                    MyMedicineAddSetRemindActivity.this);
            // The stored reminder row is looked up by drug and current user. Only its switch is
            // used: "1", in any case, checks the box.
            MedicineRemind mr = medicineRemindDao.getByDrugIdAndUserId(drugId,
                    userSession.getCurrentUser().getIdNo());
            if (mr != null) {
                Log.w("", "MyMedicineAddSetRemindActivity mr.getDrugId()="
                        + mr.getDrugId());
                checkBox.setChecked(mr.getReminderSwitch()
                        .equalsIgnoreCase("1"));
            }
        }

        // An empty date means none was saved, so today's date is used; it also becomes the date
        // dialog's initial value below.
        if (StringUtils.isEmpty(startTime)) {
            startTime = DateUtil2.currentDate();
        }

        startData.setText(startTime);// 初始化默认服药日期为当前日期

        // 初始化重复日期信息
        updateRepeatTimes(repeatTimes);

        // 刷新起始时间列表
        refreshRemindTimes();

        // The stored style picks which button starts checked. A stored value other than 0 or 1
        // leaves both buttons as the layout sets them.
        left_rb.setOnTouchListener(radioTouchListener);
        right_rb.setOnTouchListener(radioTouchListener);
        switch (AppPreferences.getInstance().getRemindStyle()) {
        case 0:
            remindstyle.setText("");
            setRadioChecked(true);
            break;
        case 1:
            remindstyle.setText("");
            setRadioChecked(false);
            break;
        }
        // Registered after the stored switch is applied above, so that initial value does not pass
        // through this listener.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                    final boolean isChecked) {
                buttonView.setSelected(isChecked);
            }
        });

        selectDialog = new TimeSelectDialog(this);
        selectDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tapped view's tag carries the time string. RemindTime equality decides
                // duplicates, so a time already listed changes nothing, while a new one is added
                // and the list re-sorted.
                String str = (String) v.getTag();
                RemindTime time = new RemindTime(str);
                boolean contains = remindTimes.contains(time);
                if (!contains) {
                    remindTimes.add(time);
                    refreshRemindTimes();
                }
            }
        });

        // The date dialog opens on startTime; a picked date only updates the label, which the save
        // path reads back.
        dateDialog = new DateSelectDialog(this, startTime);
        dateDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String s = (String) v.getTag();
                startData.setText(s);
            }
        });

        weekDialog = new WeekSelectDialog(this);
        weekDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag holds the decimal repeat value, the same form that loadDrugData passes
                // in from the drug.
                String repeatTimes = (String) v.getTag();
                updateRepeatTimes(repeatTimes);
            }
        });
    }

    /**
     * 
     * 选择提醒方式
     */
    private void setRadioChecked(final boolean isCheckLeft) {
        // Sets selected, pressed and checked together, with the right button always the opposite
        // of the left, so exactly one appears chosen.
        left_rb.setSelected(isCheckLeft);
        left_rb.setPressed(isCheckLeft);
        left_rb.setChecked(isCheckLeft);
        right_rb.setSelected(!isCheckLeft);
        right_rb.setPressed(!isCheckLeft);
        right_rb.setChecked(!isCheckLeft);
    }

    /** 根据时间字符串更新重复时间信息 */
    private void updateRepeatTimes(String repeatTimes) {
        // Converts the decimal value to its binary digits and right-aligns them in the buffer. For
        // a three-digit result, startIndex is 7 - 3 = 4, so positions 4 to 6 take the digits and
        // the loop zeroes positions 0 to 3, which clears any earlier choice. A result longer than
        // seven characters makes startIndex negative, and replace throws.
        String str = DateUtil2.decimalToBinaryString(repeatTimes);
        int startIndex = whichDayOfWeekBuff.length() - str.length();
        whichDayOfWeekBuff.replace(startIndex, whichDayOfWeekBuff.length(),
                str);// 替换参数值
        for (int i = 0; i < startIndex; i++) {
            whichDayOfWeekBuff.setCharAt(i, '0');
        }
        // With no '1' flag there is no repeat day, so the label is left empty.
        if (whichDayOfWeekBuff.indexOf("1") < 0) {
            repeatTextView.setText("");
        } else {
            String days = DateUtil2.binaryToWeekdays(whichDayOfWeekBuff
                    .toString());
            repeatTextView.setText(days);
        }
    }

    /**
     * 刷新时间点列表
     */
    private void refreshRemindTimes() {
        // Sorting in place needs RemindTime to be comparable. The adapter is created once with
        // this list and is only notified afterwards.
        Collections.sort(remindTimes);
        if (baseAdapter == null) {
            baseAdapter = new SelectTimeAdapter(remindTimes);
            listView.setAdapter(baseAdapter);
        } else {
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 提醒方式选择监听
     */
    private View.OnTouchListener radioTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent arg1) {
            // The style is written to app preferences at once, so it persists even if this screen
            // is cancelled. Returning false lets the button's normal touch handling run as well.
            if (v.getId() == R.id.rb_radiobuttonleft) {
                setRadioChecked(true);
                AppPreferences.getInstance().setRemindStyle(0);
                remindstyle.setText("");
            } else if (v.getId() == R.id.rb_radiobuttonright) {
                setRadioChecked(false);
                AppPreferences.getInstance().setRemindStyle(1);
                remindstyle.setText("");
            }
            return false;
        }
    };

    /**
     * 绑定一些点击事件
     */
    @OnClick({ 2131427421, 2131427422, 2131427424, 2131427425,
            2131428351, 2131428356, 2131428359 })
    public void clickEvents(final View v) {
        switch (v.getId()) {
        case R.id.tv_startdata:// 服药日期
            dateDialog.show();
            break;
        case R.id.tv_repeattimes:// 重复
            // Passes the displayed weekday text, not the flag buffer, as the dialog's current
            // selection.
            String weekStr = repeatTextView.getText().toString();// 获取重复时间
            weekDialog.setSelectedDays(weekStr);
            break;
        case R.id.ll_medtime:// 服药时间点
            selectDialog.show();
            break;
        case R.id.reg_title_left_tx:
            // Closes without setting a result, so the caller sees a cancelled result.
            finish();
            break;
        case R.id.reg_title_right_tx:

            com.umeng.analytics.b.a(this, "setmedremind_save");

            // At least one reminder time is required before anything is sent.
            if (remindTimes.size() == 0) {
                Toast.makeText(this, "请选择提醒时间", Toast.LENGTH_SHORT).show();
            } else {
                // 110000转48
                String repeatTimes = DateUtil2.binaryToDecimalString(whichDayOfWeekBuff.toString());
                String switchFlag = checkBox.isChecked() ? "1" : "0";
                fillDrugFields(repeatTimes, remindTimes, switchFlag);
                if (drug != null) {
                    submitRemind();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 填充药品的更多信息
     */
    private void fillDrugFields(//
            String repeatTimes,
            List<RemindTime> selectTimes,//
            String remindFlag) {
        // The start date comes from the label text, which the date dialog updates, and is trimmed
        // before being stored.
        drug.setRemindFlag(remindFlag);
        drug.setDrugMethods("");// 服药方法暂时置空
        drug.setRepeatTimes(repeatTimes);//
        drug.setRemindStartTime(startData.getText().toString().trim());
    }

    /**
     * 提交设置提醒请求
     */
    private void submitRemind() {
        MmApplication.getInstance().showLoadingIfOnline((Context) this);
        ApiRequests apiRequests = new ApiRequests();
        // Each string field passed through trim() must be non-null on drug, or building the
        // request throws before anything is sent.
        eventBuilder2.send(apiRequests.addDrug(userSession.getCurrentUser().getIdNo(),//
                userSession.getCurrentUser().getSessionId(), //
                drug.getDrugId(), drug.getDrugName(),//
                drug.getDrugMethods(), drug.getRemindFlag(),//
                drug.getRemindTimes(), drug.getRemindStartTime(),//
                drug.getRepeatTimes(),//
                drug.getPatientName().trim(), drug.getDrugNumber().trim(),//
                drug.getDrugUnit().trim(), drug.getEatReason().trim(),//
                drug.getEatDesc().trim(), drug.getImageUrl().trim()),
                DrugReceiverBody.class,
                new LoginStatusCallback() {
                    @Override
                    public void onOtherSuccess(final Object obj, final int index, final String msg) {
                        // Index 1 is the success case. Result code 777 is set before finishing
                        // even when the reply object is null. The drug from the reply body, not
                        // the local one, is used for the local reminder, with the switch state
                        // read again from the box.
                        switch (index) {
                        case 1:
                            Intent intent = new Intent();
                            setResult(777, intent);
                            if (obj != null) {// 保存药品提醒设置
                                DrugReceiverBody drugReceiverBody = (DrugReceiverBody) obj;
                                Drug drug = drugReceiverBody.getBody();
                                String idNo = userSession.getCurrentUser().getIdNo();
                                boolean reminderSwitch = checkBox.isChecked();
                                MedicineRemindAlarmUtil.saveDrugReminder(
                                        MyMedicineAddSetRemindActivity.this, idNo, drug,
                                        reminderSwitch ? "1" : "0");
                            }
                            finish();
                            break;
                        default:
                            // Any other index leaves the screen open with no result set.
                            com.ab.c.d.a(MyMedicineAddSetRemindActivity.this, msg);
                            break;
                        }
                    }

                    @Override
                    public void onOtherFailure(final HttpException err, final String msg) {
                        // A transport failure also leaves the screen open, and shows the stored
                        // network error string instead of msg.
                        com.ab.c.d.a(MyMedicineAddSetRemindActivity.this,
                                getString(R.string.net_error_msg));
                    }
                });
    }

}
