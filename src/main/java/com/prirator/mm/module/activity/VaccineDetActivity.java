/*
 * Shows one vaccination's time, name, dose count and the illness it prevents. start is the entry
 * point: it stores the time string under "time" and the vaccine under "vaccine". onCreate reads
 * both back under the same keys, so the keys in the two methods must change together.
 */
package com.prirator.mm.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.VaccineList;
import com.prirator.mm.module.BasicActivity;

/**
 * Description: 疫苗详情Activity，显示接种时间、疫苗名称、剂次和预防疾病
 */
public class VaccineDetActivity extends BasicActivity {

    public static void start(Context context, String time, VaccineList.Vaccine vaccine) {
        Intent intent = new Intent(context, VaccineDetActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("vaccine", vaccine);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_det);

        super.initTitleBar();
        titleText.setText("疫苗详情");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Read with the key start used; a null vaccine skips the three detail fields, while the
        // time line is filled either way.
        VaccineList.Vaccine vaccine = (VaccineList.Vaccine) getIntent().getSerializableExtra("vaccine");
        ((TextView) findViewById(R.id.vaccine_det_time_tv)).setText(getIntent().getStringExtra("time"));
        if (vaccine != null) {
            ((TextView) findViewById(R.id.vaccine_det_name_tv)).setText(vaccine.getName());
            ((TextView) findViewById(R.id.vaccine_det_count_tv)).setText(vaccine.getCount());
            ((TextView) findViewById(R.id.vaccine_det_effect_tv)).setText(vaccine.getEffect());
        }
    }
}
