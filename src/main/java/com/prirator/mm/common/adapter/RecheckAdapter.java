/*
 * Lists reservations for follow-up visits. Each row shows the doctor image, loaded through a
 * BitmapUtils cache that uses a default doctor drawable, along with the doctor or general-clinic
 * label, hospital, visit time and patient name. Row views are bound into RecheckViewHolder by
 * xUtils ViewUtils.inject, using the @ViewInject ids on its fields. Tapping the action area opens
 * DoctorSelectorActivity for that reservation's hospital, department and expert.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.util.BitmapHelper;
import com.prirator.mm.common.util.DateUtil;
import com.prirator.mm.entity.Reservation;
import com.prirator.mm.module.activity.DoctorSelectorActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 复诊就诊者适配器
 */
public class RecheckAdapter extends BaseAdapter {

    /**
     * The list of array
     *
     */
    private List<Reservation> listArray;

    /**
     * To cache the bitmap
     */
    private BitmapUtils mBitmapUtils;
    /**
     * To inflate the view layout
     *
     */
    private LayoutInflater inflater;

    /**
     * To hold the doctor imageView and textView
     *
     */
    private static class RecheckViewHolder {
        @ViewInject(R.id.doc_recheck_doc_img)
        public ImageView doctorImg;
        @ViewInject(R.id.doc_recheck_doc_name)
        public TextView doctorName;
        @ViewInject(R.id.doc_recheck_doc_level)
        public TextView doctorLevel;
        @ViewInject(R.id.doc_recheck_doc_hos)
        public TextView hospitalName;
        @ViewInject(R.id.doc_recheck_doc_time_tx)
        public TextView visitTime;
        @ViewInject(R.id.tv_co_patient_tx)
        public TextView patientName;
        @ViewInject(R.id.rl_reg_or_reservation)
        public RelativeLayout actionLayout;

    }

    /**
     * Overwritten on every getView call, so it refers only to the row bound last.
     */
    private RecheckViewHolder holder;

    /**
     * Like holder, replaced on each bind; the click handler reads the list again instead of using
     * this field.
     */
    private Reservation reservation;

    private Context context;



    public RecheckAdapter(List<Reservation> list, Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        // The cache is built with bg_doctor_default as its default image for doctors.
        this.setmBitmapUtils(BitmapHelper.createBitmapCacheWithSize(ctx, R.drawable.bg_doctor_default));
        setListArray(list);
        this.context = ctx;

    }

    @Override
    public int getCount() {
        return getListArray() == null ? 0 : getListArray().size();
    }

    @Override
    public Object getItem(int position) {
        return getListArray() == null ? null : getListArray().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 with no list; otherwise the position is the id.
        return getListArray() == null ? 0 : position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        reservation = getListArray().get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_doc_recheck_lv, null);
            holder = new RecheckViewHolder();
            convertView.setTag(holder);

            // Fills each @ViewInject-annotated field of the holder from the matching view id
            // inside convertView.
            ViewUtils.inject(holder, convertView);
        }
        else {
            holder = (RecheckViewHolder) convertView.getTag();
        }

        if (reservation != null) {
            getmBitmapUtils().display(holder.doctorImg, reservation.getImgUrl());

            // A null or empty expert id marks a general-clinic booking: the fixed label is shown
            // and only the department goes in the level line.
            if (reservation.getExpertId() == null || reservation.getExpertId().equals("")) {
                holder.doctorName.setText(" 普通门诊");
                holder.doctorLevel.setText(reservation.getDepartmentName());
            }
            else {
                holder.doctorName.setText(" " + reservation.getExpertName());
                // For an expert booking, the level line joins the department and the trimmed
                // expert title with two spaces.
                holder.doctorLevel.setText(reservation.getDepartmentName() + "  " + reservation.getExpertTitle().trim());
            }
            holder.hospitalName.setText(" " + reservation.getHospitalName());
            // The clinic date and the see time are combined into one display string.
            holder.visitTime.setText(DateUtil.formatDateWithPeriod(reservation.getClinicDate(), reservation.getSeeTime()));
            holder.patientName.setText(reservation.getName());
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reservation is looked up at click time using the captured position, so
                    // it reflects the list contents when tapped.
                    Reservation re = getListArray().get(position);
                    DoctorSelectorActivity.startForExpert(context, re.getHospitalCode(), re.getHospitalName(), re.getDepartmentId(), re.getDepartmentName(), re.getExpertId());
                }
            });

        }

        return convertView;
    }

    public List<Reservation> getListArray() {
        return listArray;
    }

    public void setListArray(List<Reservation> listArray) {
        this.listArray = listArray;
    }

    public BitmapUtils getmBitmapUtils() {

        return mBitmapUtils;
    }

    public void setmBitmapUtils(BitmapUtils mBitmapUtils) {
        this.mBitmapUtils = mBitmapUtils;
    }

}
