/*
 * Feeds a list view from one of two sources: drug entries shown in a read-only name field, or
 * report entries shown as date, hospital and type. The drug list wins whenever it is non-empty, so
 * getCount, getItem and getView all check it first. They fall back to the report list only when
 * the drug list is empty, and the two are never mixed in one list. Each branch inflates its own
 * layout and stores a matching holder in the row's tag for reuse.
 */
package com.prirator.mm.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirator.medical.R;
import com.prirator.mm.common.view.MyEditTextView;
import com.prirator.mm.entity.DrugNameInfoList;
import com.prirator.mm.entity.LisId;

import java.util.ArrayList;
import java.util.List;

public class MyCaseEditAdpater2 extends BaseAdapter {

	
	private List<DrugNameInfoList.DrugNameInfo> drugDataList = new ArrayList<DrugNameInfoList.DrugNameInfo>();
	private List<LisId> reportDataList = new ArrayList<LisId>();
	
	
	public MyCaseEditAdpater2(List<DrugNameInfoList.DrugNameInfo> nameInfoList , List<LisId> reportInfoList){
		
		// Null lists become empty ones so the size checks below never throw; the given lists are
		// then kept by reference in the fields.
		if(nameInfoList == null){
			nameInfoList = new ArrayList<DrugNameInfoList.DrugNameInfo>();
		}
		if(reportInfoList == null){
			reportInfoList = new ArrayList<LisId>();
		}
		
		drugDataList = nameInfoList;
		reportDataList = reportInfoList;
	}
	
	@Override
	public int getCount() {
		// Example: 3 drugs and 5 reports gives a count of 3, since reports are counted only when
		// there are no drugs.
		if(drugDataList.size() != 0){
			return  drugDataList.size();
		} else if(reportDataList.size() != 0){
			return reportDataList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(drugDataList.size() != 0){
			return  drugDataList.get(position);
		} else if(reportDataList.size() != 0){
			return reportDataList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(drugDataList.size() > 0){
			
			DrugNameHolder drugNameHolder = null;
			
			// The cast below relies on a recycled row holding a DrugNameHolder, which holds while
			// the drug list stays non-empty for this adapter.
			if(convertView == null){
				
				drugNameHolder = new DrugNameHolder(parent.getContext(), R.layout.view_item_medicine_remind_edit);
				convertView = drugNameHolder.rootView;
				
				convertView.setTag(drugNameHolder);
			}
			
			drugNameHolder = (DrugNameHolder) convertView.getTag();
			
			DrugNameInfoList.DrugNameInfo drugNameInfo = drugDataList.get(position);
			drugNameHolder.setDrugNameString(drugNameInfo);
			
		} else if (reportDataList.size() > 0){
			
			ReportHolder reportHolder = null;
			
			if(convertView == null){
				
				reportHolder = new ReportHolder(parent.getContext(), R.layout.view_mycase_edit_addview);
				convertView = reportHolder.rootView;
				
				convertView.setTag(reportHolder);
				
			}
			
			reportHolder = (ReportHolder) convertView.getTag();
			LisId lisInfo = reportDataList.get(position);
			reportHolder.setReportData(lisInfo);
		}
		
		return convertView;
	}
	
	/**
	 * 药品名称条目，输入框不可编辑
	 */
	static class DrugNameHolder {

		private MyEditTextView drugNameEdit;
		private View rootView;
		
		public DrugNameHolder(Context mContext,int layoutId){
			this.rootView = View.inflate(mContext, layoutId, null);
			
			drugNameEdit = (MyEditTextView) rootView.findViewById(R.id.et_medicine_name);
			// With no key listener the custom edit text takes no typed input, so it only displays
			// the drug name.
			drugNameEdit.setKeyListener(null);
			
		}
		
		public void setDrugNameString(DrugNameInfoList.DrugNameInfo drugNameInfo){
			drugNameEdit.setText(drugNameInfo.getDrugName());
		}
		
	}
	
	static class ReportHolder {
		
		private View rootView;
		private TextView reportDate, hospitalName, reportType;
		
		public ReportHolder(Context mContext, int layoutId){
			
			this.rootView = View.inflate(mContext, layoutId, null);
			
			
			// setReportData writes into these three views in the order date, hospital, type.
			reportDate = (TextView) rootView.findViewById(R.id.textView2);
			hospitalName = (TextView) rootView.findViewById(R.id.textView4);
			reportType = (TextView) rootView.findViewById(R.id.textView6);
			

		}
		
		/**
		 * 设置具体报告单信息。
		 * @param reportInfo
		 */
		public void setReportData(LisId reportInfo){
			reportDate.setText(reportInfo.getReportDate());
			hospitalName.setText(reportInfo.getHospitalName());
			reportType.setText(reportInfo.getReportType());
		}
		
	}
}
