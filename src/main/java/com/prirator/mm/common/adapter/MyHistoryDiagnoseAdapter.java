/*
 * Lists the user's past diagnosis visits from reservations supplied through setReservationArray.
 * getView inflates or reuses a row and fills the expert, department, hospital, date and patient
 * texts. It loads the doctor's image through a bitmap cache built with a default doctor picture.
 * getDoctorSchedule builds the date text and is public static, so it needs no adapter instance.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.c.b;
import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.Reservation;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyHistoryDiagnoseAdapter extends BaseAdapter {

	private List<Reservation> mReservationArray;
	private Context mContext;
	private BitmapUtils mBitmapUtils;

	public MyHistoryDiagnoseAdapter(Context context) {
		this.mContext = context;
		// The cache is built once per adapter and shared by all of its rows.
		mBitmapUtils = BitmapHelper.createBitmapCacheWithSize(context, R.drawable.bg_doctor_default);
	}

	public void setReservationArray(List<Reservation> mReservationArray) {
		this.mReservationArray = mReservationArray;
	}

	@Override
	public int getCount() {
		return mReservationArray != null ? mReservationArray.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, so callers read rows from the reservation
		// list rather than through these methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiagnoseHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.view_item_my_diagnose_history, null);
			holder = new DiagnoseHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (DiagnoseHolder) convertView.getTag();
		}
		// Reads the list directly, so setReservationArray must have supplied the list that
		// getCount counted.
		Reservation reservation = mReservationArray.get(position);
		String expertName = reservation.getExpertName();
		//接口可能没有返回该字段，设置默认值：普通门诊
		expertName = TextUtils.isEmpty(expertName) ? "普通门诊" : expertName;
		holder.doctorName.setText(expertName);
		holder.departmentName.setText(reservation.getDepartmentName());
		holder.hospitalName.setText(reservation.getHospitalName());
		holder.clinicDate.setText(getDoctorSchedule(reservation.getClinicDate(), reservation.getRealSeeTime()));
		// The image is loaded for every bind, so a recycled row's ImageView gets the picture for
		// its new position.
		mBitmapUtils.display(holder.doctorImage, reservation.getImgUrl());
		holder.patientName.setText(reservation.getName());

		return convertView;
	}

	public static String getDoctorSchedule(String day, String time) {

		String date = "";
		// A null or empty day yields an empty string and ignores time. Otherwise the result joins,
		// with single spaces, the day reformatted from yyyy-MM-dd to yyyy/MM/dd, the text b.b
		// returns for the day, and time.
		if (!StringUtils.isEmpty(day)) {
			String period = b.b(day, "yyyy-MM-dd");
			date = b.a(b.a(day, "yyyy-MM-dd"), "yyyy/MM/dd") + " " + period + " " + time;
		}
		return date;
	}

	public static class DiagnoseHolder {

		@ViewInject(R.id.tv_doc_name)
		TextView doctorName;

		@ViewInject(R.id.tv_dep_name)
		TextView departmentName;

		@ViewInject(R.id.iv_doc)
		ImageView doctorImage;

		@ViewInject(R.id.tv_hos_name)
		TextView hospitalName;

		@ViewInject(R.id.tv_clinic_date)
		TextView clinicDate;

		@ViewInject(R.id.tv_name)
		TextView patientName;
	}

}
