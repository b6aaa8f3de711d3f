/*
 * Shows the order subject, description and price for AlipayActivity, and forwards its pay button
 * to AlipayActivity.pay. setSubject and setDescription write into views looked up in onCreateView,
 * so they only work after inflation. onActivityCreated reads the host's totalFee by casting
 * getActivity, which ties this fragment to AlipayActivity.
 */
package com.prirator.thirdparty.com.alipay.sdk.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prirator.mm_baseevent.R;

public class ExternalFragment extends Fragment {
	private Button payButton;
	private TextView productPrice;
	private TextView productSubject;
	private TextView productDes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pay_external, container, false);
		payButton = (Button) v.findViewById(R.id.pay);
		productPrice = (TextView) v.findViewById(R.id.product_price);
		payButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlipayActivity pesActivity = (AlipayActivity) getActivity();
				pesActivity.pay();
			}
		});
		productSubject = (TextView) v.findViewById(R.id.product_subject);
		productDes = (TextView) v.findViewById(R.id.product_des);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AlipayActivity pesActivity = (AlipayActivity) getActivity();
		String total = pesActivity.totalFee;
		// For example, a totalFee of "0.01" shows as "0.01元", and a null totalFee shows as
		// "null元".
		productPrice.setText( total + "元");
	}

	public void setSubject(String subject) {
		productSubject.setText(subject);
	}

	public void setDescription(String description) {
		productDes.setText(description);
	}
}
