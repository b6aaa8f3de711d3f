/*
 * Hosts the password-reset screen. onCreate fills the fl_pwd_reset container with one of two
 * retrieval fragments, chosen by the "reset_pwd_type" extra, and sets the title. The back button
 * and a result code of 25 in onActivityResult both hide the soft keyboard and close the page.
 */
package com.prirator.mm.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.RetrievePwdByAllFragment;
import com.prirator.mm.module.fragment.RetrievePwdByAllFragmentOld;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.b;

/**
 * 描述：重置密码页面
 * 所需参数：传入 "reset_pwd_type" 参数为 ComConstant.ResetPwdType.BY_NEW 时显示新版密码找回界面，否则显示旧版界面
 * 使用说明： 修改登录密码
 */
@ContentView(R.layout.activity_pwdreset)
public class ResetPasswordActivity extends BasicActivity {
    /**
     * Only one of these two fields is set in onCreate, depending on the extra; the other stays
     * null for the life of the page.
     */
    private RetrievePwdByAllFragment newPwdFragment;
    private RetrievePwdByAllFragmentOld oldPwdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initTitleBar();
        b.a(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // When the extra is missing, or holds any value other than BY_NEW, the older fragment is
        // shown.
        if (getIntent().hasExtra("reset_pwd_type")
                && getIntent().getSerializableExtra("reset_pwd_type") == ComConstant.ResetPwdType.BY_NEW) {
            // 显示新版密码找回界面
            newPwdFragment = RetrievePwdByAllFragment.newInstance();
            transaction.replace(R.id.fl_pwd_reset, newPwdFragment);
        } else {
            // 显示旧版密码找回界面
            oldPwdFragment = RetrievePwdByAllFragmentOld.newInstance();
            transaction.replace(R.id.fl_pwd_reset, oldPwdFragment);
        }
        titleText.setText("重置密码");
        // The fragment appears only after this commit. replace removes whatever the container held
        // first, so only one retrieval fragment is attached at a time.
        transaction.commit();
    }

    /**
     * 功能：返回
     * 实现：点击返回按钮，回到上一页，本页销毁
     */
    @OnClick(R.id.img_title_back)
    private void back(View v) {
        StringUtils.hideSoftInput(ResetPasswordActivity.this);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, never the request code. Any child page that returns 25
        // closes this page, and every other code leaves it open.
        switch (resultCode) {
            case 25: // 收到结果码25时关闭本页面
                StringUtils.hideSoftInput(ResetPasswordActivity.this);
                finish();
                break;
            default:
                break;
        }
    }
}
