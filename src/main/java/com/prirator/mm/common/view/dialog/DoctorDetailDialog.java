/*
 * Fills a fixed detail layout from one Expert: the name, a "department/title" line built with
 * deptName, the specialty and the description. The confirm text closes the dialog.
 */
package com.prirator.mm.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.entity.depschedule.Expert;

/**
 * 查看医生详细信息对话框
 *
 */
public class DoctorDetailDialog extends Dialog {

	public DoctorDetailDialog(Context context, Expert expert, String deptName) {
		super(context, R.style.dialog_simple_style);
		setContentView(R.layout.dialog_doctor_detail);
		TextView nameView = (TextView) findViewById(R.id.tv_doc_name);
		TextView deptAnddocTitleView = (TextView) findViewById(R.id.tv_doc_title);
		TextView specialityView = (TextView) findViewById(R.id.tv_doc_speciality);
		TextView docInfoView = (TextView) findViewById(R.id.tv_doc_info);

		nameView.setText(expert.getExpertName());
		deptAnddocTitleView.setText(deptName + "/" + expert.getExpertTitle());
		// With no specialty, the value, its heading and the divider line are all hidden, so no
		// empty section is left.
		if (TextUtils.isEmpty(expert.getExpertSpeciality())) {
			TextView specialityTitleView = (TextView) findViewById(R.id.tv_doc_speciality_title);
			View divider = (View) findViewById(R.id.v_divider_line);
			specialityView.setVisibility(View.GONE);
			specialityTitleView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			specialityView.setText(expert.getExpertSpeciality());
		}

		// An empty description falls back to the "暂无简介" placeholder instead of hiding the field.
		if (TextUtils.isEmpty(expert.getExpertDesc())) {
			docInfoView.setText("暂无简介");
		} else {
			docInfoView.setText(expert.getExpertDesc());
		}
		((TextView)findViewById(R.id.tv_confirm)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
