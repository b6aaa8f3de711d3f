/*
 * Hosts either the failure or the success result fragment in fl_res_reg_result. The choice is made
 * once in onCreate from the "resultType" extra.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.prirator.medical.R;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.ResultFailedFragment;
import com.prirator.mm.module.fragment.ResultSuccessFragment;

/**
 * 挂号、预约结果：按 resultType 显示成功或失败
 */
public class RegOrReserveResultActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_or_registration_result);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only a value identical to ComConstant.ResultType.FAILED shows the failure screen;
        // anything else, including a missing extra, shows success.
        if (getIntent().getSerializableExtra("resultType") == ComConstant.ResultType.FAILED) {
            transaction.replace(R.id.fl_res_reg_result, ResultFailedFragment.newInstance());
        } else {
            transaction.replace(R.id.fl_res_reg_result, ResultSuccessFragment.newInstance());
        }
        transaction.commit();
    }
}
