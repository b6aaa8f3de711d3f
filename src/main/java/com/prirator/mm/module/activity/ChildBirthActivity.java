/*
 * Lets the user pick the first day of the last period, then shows the due date and how far along
 * the pregnancy is. Tapping the date text opens a date dialog seeded with the text already shown.
 * The chosen date is written back to that text and handed to showDueDate, which parses it with the
 * shared yyyy-MM-dd format and fills the due-date and week views.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.dialog.DateSelectDialog;
import com.prirator.mm.module.BasicActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预产期计算：末次月经第一天加280天为预产期，并给出当前孕周
 */
@ContentView(R.layout.activity_child_birth)
public class ChildBirthActivity extends BasicActivity {
    @ViewInject(R.id.child_birth_last_tv)
    private TextView lastTv;
    @ViewInject(R.id.child_birth_due_tv)
    private TextView dueTv;
    @ViewInject(R.id.child_birth_week_tv)
    private TextView weekTv;

    /**
     * Shared by the picker result and showDueDate, so a date in any other pattern fails to parse
     * and shows nothing new.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initTitleBar();
        titleText.setText("预产期计算");
    }

    @OnClick(R.id.child_birth_last_tv)
    private void onLastClick(View view) {
        // The picked date comes back as the clicked view's tag, and is written to lastTv before
        // the results are computed from it.
        new DateSelectDialog(this, lastTv.getText().toString(), 0).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date = (String) v.getTag();
                lastTv.setText(date);
                showDueDate(date);
            }
        }).show();
    }

    private void showDueDate(String lastDate) {
        Calendar last = Calendar.getInstance(Locale.CHINA);
        try {
            last.setTime(format.parse(lastDate));
        } catch (ParseException e) {
            // Unparseable text returns early and leaves both result views as they were.
            return;
        }
        Calendar due = (Calendar) last.clone();
        due.add(Calendar.DATE, 280);
        dueTv.setText("预产期：" + format.format(due.getTime()));

        // Counts whole days, truncated, since midnight at the start of the chosen date; for
        // example 45 days gives 6 weeks 3 days and 235 days left.
        long days = (System.currentTimeMillis() - last.getTimeInMillis()) / (24L * 60 * 60 * 1000);
        // A future date or one more than 300 days back clears the week line; between 281 and 300
        // days the remaining count shows 0.
        if (days < 0 || days > 300) {
            weekTv.setText("");
        } else {
            weekTv.setText("当前孕" + (days / 7) + "周" + (days % 7) + "天，距预产期还有" + Math.max(0, 280 - days) + "天");
        }
    }

    @OnClick(R.id.img_title_back)
    private void back(View view) {
        finish();
    }
}
