/*
 * Carries what an error or empty-data view shows: an image resource id, a title, a description and
 * whether to offer a refresh button. It is Parcelable, and the private Parcel constructor reads
 * the four values in the order writeToParcel writes them.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorTips implements Parcelable
{
	/**
	 * Fields are protected so subclasses can set them directly; defaults are 0, "" and false.
	 */
	protected int errorImgResId = 0;
	protected String errorTipTitle = "";
	protected String errorTipDescp = "";
	protected boolean errorTipRefreshBtn = false;
	
	public ErrorTips()
	{
	    
	}
	public static enum Type
    {
        BESPEAK_INFO_NULL,
        NET_ERROR,
        PAY_INFO_NULL,
        REG_INFO_NULL,
        REG_FAILED,
        REPORT_INFO_NULL,
        REPORT_SEARCH_INFO_NULL,
        SEARCH_INFO_NULL,
        CASE_INFO_NULL,
        FAVOURITE_INFO_NULL,
        DEFAULT_NO_DATA,
        SEARCH_QUEUE_NULL,
        MEDICINE_INFO_NULL,
        CHOOSE_MED;
    }

	public int getErrorImgResId()
    {
        return errorImgResId;
    }

	public void setErrorImgResId(int errorImgResId)
    {
        this.errorImgResId = errorImgResId;
    }

	public String getErrorTipTitle()
    {
        return errorTipTitle;
    }

	public void setErrorTipTitle(String errorTipTitle)
    {
        this.errorTipTitle = errorTipTitle;
    }

	public String getErrorTipDescp()
    {
        return errorTipDescp;
    }

	public void setErrorTipDescp(String errorTipDescp)
    {
        this.errorTipDescp = errorTipDescp;
    }

	public boolean isErrorTipRefreshBtn()
    {
        return errorTipRefreshBtn;
    }

	public void setErrorTipRefreshBtn(boolean errorTipRefreshBtn)
    {
        this.errorTipRefreshBtn = errorTipRefreshBtn;
    }

	@Override
	public int describeContents()
    {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.errorImgResId);
		dest.writeString(this.errorTipTitle);
		dest.writeString(this.errorTipDescp);
		// The boolean is stored as a byte, 1 for true and 0 for false.
		dest.writeByte((byte) (errorTipRefreshBtn ? 1 : 0));
	}
	
    public static final Parcelable.Creator<ErrorTips> CREATOR = new Parcelable.Creator<ErrorTips>() {  
		  
        @Override  
        public ErrorTips createFromParcel(Parcel source)
        {  
			return new ErrorTips(source);
        }

        @Override  
        public ErrorTips[] newArray(int size)
        {  
            return new ErrorTips[size];  
        } 
    };  
    
    /**
     * Read order must stay int, string, string, byte to match writeToParcel.
     */
    private ErrorTips(Parcel parcel) 
    {  
    	this.errorImgResId = parcel.readInt();
    	this.errorTipTitle = parcel.readString();
        this.errorTipDescp = parcel.readString();
        // Any non-zero byte reads as true, so the 1 written above restores true.
        this.errorTipRefreshBtn = parcel.readByte() != 0;
    }
}
