/*
 * Describes one medication reminder entry with its name, dosage, reason, reminder times and a
 * checked state, and can be written to and rebuilt from an Android Parcel. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order, with remindTimes carried as
 * a typed list of RemindTime and checked as a one-element boolean array. A second public
 * constructor builds a Drug from a DrugNameInfo, and equals compares drugId only.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒吃药
 */

public class Drug implements Parcelable
{
    /**
     * 用药ID
     */
    private String drugId = "";

    /**
     * 药品名称
     */
    private String drugName = "";

    /**
     * 用药方法
     */
    private String drugMethods = "";

    /**
     * 提醒标示 0：off；1：on；
     */
    private String remindFlag = "0";
    /**
     * The two values remindFlag takes: remindOn "1" and remindOff "0", the latter matching its
     * default.
     */
    public static final String remindOn = "1";
    public static final String remindOff = "0";

    /**
     * 提醒时间
     */
    private List<RemindTime> remindTimes = new ArrayList<RemindTime>();

    /**
     * 开始提醒时间
     */
    private String remindStartTime = "";

    /**
     * 重复次数
     */
    private String repeatTimes = "";

    /**
     * 患者姓名
     */
    private String patientName = "";

    /**
     * 药品数量
     */
    private String drugNumber = "";

    /**
     * 药品单位
     */
    private String drugUnit = "";

    /**
     * 服用原因
     */
    private String eatReason = "";

    /**
     * taking_desc 服药说明
     */
    private String eatDesc = "";
    
    /**
     * drug pic url
     */
    private String imageUrl = "";
    
    /**
     * is choosed selected
     */
    private boolean checked = false;

    public Drug()
    {
        
    }

    public String getDrugId()
    {
        return drugId;
    }

    public void setDrugId(String drugId)
    {
        this.drugId = drugId;
    }

    public String getDrugName()
    {
        return drugName;
    }

    public void setDrugName(String drugName)
    {
        this.drugName = drugName;
    }

    public String getDrugMethods()
    {
        return drugMethods;
    }

    public void setDrugMethods(String drugMethods)
    {
        this.drugMethods = drugMethods;
    }

    public String getRemindFlag()
    {
        return remindFlag;
    }

    public void setRemindFlag(String remindFlag)
    {
        this.remindFlag = remindFlag;
    }

    public List<RemindTime> getRemindTimes()
    {
        return remindTimes;
    }

    /**
     * Keeps the passed list reference, so later changes to that list show through getRemindTimes.
     */
    public void setRemindTimes(List<RemindTime> remindTimes)
    {
        this.remindTimes = remindTimes;
    }

    public String getRemindStartTime()
    {
        return remindStartTime;
    }

    public void setRemindStartTime(String remindStartTime)
    {
        this.remindStartTime = remindStartTime;
    }

    public String getRepeatTimes()
    {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes)
    {
        this.repeatTimes = repeatTimes;
    }

    public String getPatientName()
    {
        return patientName;
    }

    public void setPatientName(String patientName)
    {
        this.patientName = patientName;
    }

    public String getDrugNumber()
    {
        return drugNumber;
    }

    public void setDrugNumber(String drugNumber)
    {
        this.drugNumber = drugNumber;
    }

    public String getDrugUnit()
    {
        return drugUnit;
    }

    public void setDrugUnit(String drugUnit)
    {
        this.drugUnit = drugUnit;
    }

    public String getEatReason()
    {
        return eatReason;
    }

    public void setEatReason(String eatReason)
    {
        this.eatReason = eatReason;
    }

    public String getEatDesc()
    {
        return eatDesc;
    }

    public void setEatDesc(String eatDesc)
    {
        this.eatDesc = eatDesc;
    }

	public String getImageUrl()
    {
        return imageUrl;
    }

	public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

	public void setChecked(boolean checked)
    {
        this.checked = checked;
    }    
    
    public boolean isChecked()
    {
        return checked;
    }

	/**
	 * 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
    {
        // Write order is the read order in Drug(Parcel); adding, removing or reordering a field
        // here needs the same change there, or later fields are read from the wrong positions.
        out.writeString(drugId);
        out.writeString(drugName);
        out.writeString(drugMethods);
        out.writeString(remindFlag);
        // RemindTime items are written without class names, so reading them back needs
        // RemindTime.CREATOR.
        out.writeTypedList(remindTimes);
        out.writeString(remindStartTime);
        out.writeString(repeatTimes);
        out.writeString(patientName);
        out.writeString(drugNumber);
        out.writeString(drugUnit);
        out.writeString(eatReason);
        out.writeString(eatDesc);
        out.writeString(imageUrl);
        // The single boolean goes through a one-element array, matching the one-element array read
        // back in Drug(Parcel).
        boolean[] obooleans = { checked };
        out.writeBooleanArray(obooleans);
    }

    public static final Parcelable.Creator<Drug> CREATOR = new Parcelable.Creator<Drug>()
    {
        public Drug createFromParcel(Parcel in)
        {
            return new Drug(in);
        }

        public Drug[] newArray(int size)
        {
            return new Drug[size];
        }

    };

    /**
     * Called through CREATOR; reads fields in exactly the writeToParcel order.
     */
    private Drug(Parcel in)
    {
    	this.drugId = in.readString();
        this.drugName = in.readString();
        this.drugMethods = in.readString();
        this.remindFlag = in.readString();
        // A fresh list is needed because readTypedList fills the list it is given.
        this.remindTimes = new ArrayList<RemindTime>();
        in.readTypedList(this.remindTimes, RemindTime.CREATOR);
        this.remindStartTime = in.readString();
        this.repeatTimes = in.readString();
        this.patientName = in.readString();
        this.drugNumber = in.readString();
        this.drugUnit = in.readString();
        this.eatReason = in.readString();
        this.eatDesc = in.readString();
        this.imageUrl = in.readString();
        boolean[] flags = new boolean[1];
        in.readBooleanArray(flags);
        this.checked = flags[0];
    }
    
	/**
	 * Copies only checked and drugName; drugId and every other field keep their defaults.
	 */
	public Drug(DrugNameInfoList.DrugNameInfo drugNameInfo) 
	{
		this.checked = drugNameInfo.isChecked();
		this.drugName = drugNameInfo.getDrugName();
	}
	
	@Override
	public boolean equals(Object o)
	{
	    // Two Drugs are equal when drugId matches, whatever their other fields; drugs built from
	    // DrugNameInfo all keep the default drugId and so equal each other.
	    return o instanceof Drug && ((Drug)o).drugId.equals(this.drugId) ? true : false;
	}
}
