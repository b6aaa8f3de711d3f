/*
 * Shows one of two fragments in the yibao_fl container, chosen by the isAuth flag in the Alipay
 * auth map kept by AppPreferences: AuthFragment when true, UnAuthFragment when false. Fragments
 * can call switchFragment and setTitleText to change the page and the title shown.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.prirator.medical.R;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.yibao.AuthFragment;
import com.prirator.mm.module.fragment.yibao.UnAuthFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_my_yibao)
public class MyYiBaoActivity extends BasicActivity {

    private AuthFragment authFragment;
    private UnAuthFragment unAuthFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        super.initTitleBar();
        showByAuth();
    }

    private void showByAuth() {
        // The isAuth value is cast to Boolean and unboxed, so it must be present and a Boolean
        // when the activity opens.
        switchFragment(((Boolean) AppPreferences.getInstance().getAlipayAuth().get("isAuth")) ? getAuthFragment()
                : getUnAuthFragment());
    }

    /**
     * Sets the fixed title when isRight is true and clears it otherwise.
     */
    public void setTitleText(boolean isRight) {
        titleText.setText(isRight ? "\u6211\u7684\u533b\u4fdd" : "");
    }

    @OnClick(R.id.img_title_back)
    private void onClick(View view) {
        switch (view.getId()) {
        case R.id.img_title_back:
            finish();
            break;
        default:
            break;
        }
    }

    public void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in the container, and commit schedules the change
        // instead of running it at once.
        transaction.replace(R.id.yibao_fl, fragment);
        transaction.commit();
    }

    public AuthFragment getAuthFragment() {
        // Built on first use and cached, so repeated switches reuse one instance; the same holds
        // for the unauthorised fragment below.
        if (authFragment == null) {
            authFragment = AuthFragment.newInstance();
        }
        return authFragment;
    }

    public UnAuthFragment getUnAuthFragment() {
        if (unAuthFragment == null) {
            unAuthFragment = UnAuthFragment.newInstance();
        }
        return unAuthFragment;
    }

}
