/*
 * Identifies one report by its lisId, hospital code, hospital name, report date and report type,
 * all held as strings that start as "". It is Parcelable: writeToParcel writes the five strings in
 * a fixed order, and the private constructor behind CREATOR reads them back in that same order.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lis编号
 */

public class LisId implements Parcelable
{
    /**
     * lis编号
     */
    private String lisId = "";

    /**
     * 医院机构代码
     */
    private String hosCode = "";

    /**
     * 报告日期
     */
    private String reportDate = "";

    /**
     * 医院名称
     */
    private String hospitalName = "";

    /**
     * 报告类型
     */
    private String reportType = "";

    public LisId()
    {
    }

    public String getLisId()
    {
        return lisId;
    }

    public void setLisId(String lisId)
    {
        this.lisId = lisId;
    }

    public String getHosCode()
    {
        return hosCode;
    }

    public void setHosCode(String hosCode)
    {
        this.hosCode = hosCode;
    }

    public String getReportDate()
    {
        return reportDate;
    }

    public void setReportDate(String reportDate)
    {
        this.reportDate = reportDate;
    }

    public String getHospitalName()
    {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName)
    {
        this.hospitalName = hospitalName;
    }

    public String getReportType()
    {
        return reportType;
    }

    public void setReportType(String reportType)
    {
        this.reportType = reportType;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order lisId, hosCode, reportDate, hospitalName, reportType must match LisId(Parcel);
        // swapping two writes would silently swap those values on read.
        dest.writeString(this.lisId);
        dest.writeString(this.hosCode);
        dest.writeString(this.reportDate);
        dest.writeString(this.hospitalName);
        dest.writeString(this.reportType);
    }
    
    public static final Parcelable.Creator<LisId> CREATOR = new Parcelable.Creator<LisId>() 
    {  
		  
        @Override  
        public LisId createFromParcel(Parcel source)
        {  
			// Delegates to the private constructor, the only path shown that restores a LisId from
			// a Parcel.
			return new LisId(source);
        }

        @Override  
        public LisId[] newArray(int size)
        {  
            return new LisId[size];  
        }  
    };  
    
    /**
     * A null written for any field reads back as null, replacing the "" default.
     */
    private LisId(Parcel parcel) 
    {  
        this.lisId = parcel.readString();
        this.hosCode = parcel.readString();
        this.reportDate = parcel.readString();
        this.hospitalName = parcel.readString();
        this.reportType = parcel.readString();
    }
}
