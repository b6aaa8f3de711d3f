/*
 * Hosts either the reservation confirmation or the registration confirmation fragment in
 * R.id.fragment. The choice is made once in onCreate from the "confrimType" extra.
 */
package com.prirator.mm.module.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.prirator.medical.R;
import com.prirator.mm.constant.ComConstant;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.fragment.RegConfirmFragment;
import com.prirator.mm.module.fragment.ReserveConfirmFragment;

/**
 * 挂号、预约确认：按 confrimType 显示挂号确认或预约确认
 */
public class RegOrReserveConfirmActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_or_registration_confirm);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Identity comparison with ComConstant.ConfirmType.RESERVE; any other value, including a
        // missing extra, shows the registration confirmation.
        if (getIntent().getSerializableExtra("confrimType") == ComConstant.ConfirmType.RESERVE) {
            transaction.replace(R.id.fragment, ReserveConfirmFragment.newInstance());
        } else {
            transaction.replace(R.id.fragment, RegConfirmFragment.newInstance());
        }
        transaction.commit();
    }
}
