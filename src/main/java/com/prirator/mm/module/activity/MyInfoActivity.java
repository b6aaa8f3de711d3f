/*
 * Displays the signed-in user's member details (name, id number, sex, birthday and phone) from
 * userSession. It links to the phone-reset and appeal screens and updates the phone number when
 * the reset screen reports a change.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.User;
import com.prirator.mm.module.BasicActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * One listener handles the back button, the appeal title text and the phone-reset icon,
 * dispatching on view id.
 */
public class MyInfoActivity extends BasicActivity implements View.OnClickListener {
    private TextView nameTv;
    private TextView idNoTv;
    private TextView sexTv;
    private TextView birthdayTv;
    private TextView phoneTv;
    private ImageView resetPhoneBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        super.initTitleBar();
        titleText.setText("会员信息");
        rightTitleText.setText("申诉");

        backButton.setOnClickListener(this);
        rightTitleText.setOnClickListener(this);

        nameTv = (TextView) findViewById(R.id.textView1);
        idNoTv = (TextView) findViewById(R.id.textView2);
        sexTv = (TextView) findViewById(R.id.textView3);
        birthdayTv = (TextView) findViewById(R.id.textView4);
        phoneTv = (TextView) findViewById(R.id.textView5);

        resetPhoneBtn = (ImageView) findViewById(R.id.imageView1);
        resetPhoneBtn.setOnClickListener(this);

        bindUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.imageView1://更换手机号
                // Request code 1 is matched in onActivityResult together with result code 777.
                startActivityForResult(new Intent(MyInfoActivity.this, ResetPhoneActivity.class), 1);
                break;
            case R.id.reg_title_right_tx://申诉
                MobclickAgent.a(MyInfoActivity.this, "user_shensu_um_id");
                startActivity(new Intent(this, AppealActivity.class));
                break;
        }
    }

    private void bindUserInfo() {
        User user = userSession.getCurrentUser();
        nameTv.setText(user.getName());
        idNoTv.setText(user.getIdNo());
        // The sex text comes from User.isMan, not from the id-number check used on the profile
        // edit screen.
        sexTv.setText(user.isMan() ? "男" : "女");
        birthdayTv.setText(user.getBirthday());
        phoneTv.setText(user.getPhoneNumber());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 777 from the reset screen triggers a re-read; the phone number is then taken
        // again from the session user, not from the returned intent.
        if (requestCode == 1 && resultCode == 777) {
            phoneTv.setText(userSession.getCurrentUser().getPhoneNumber());
        }
    }
}
