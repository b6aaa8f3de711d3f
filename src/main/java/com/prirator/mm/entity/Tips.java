/*
 * Holds one tip record, made of five strings plus a list of Content items, and carries it across
 * Android components as a Parcel. writeToParcel sends the strings and then the typed list. The
 * private constructor, reached through CREATOR, reads them back in the same order, using
 * Content.CREATOR to rebuild each item.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Tips implements Parcelable
{
	private String hosCode = "";
	private String tipCode = "";
	private String tipDesc = "";
	private String tipTitle = "";
	/**
	 * tipType starts as 1 unless a setter or a Parcel replaces it.
	 */
	private String tipType="1";
	private ArrayList<Content> contents = new ArrayList<Content>();

	public Tips()
	{
	}

	private Tips(Parcel in)
	{
		hosCode = in.readString();
		tipCode = in.readString();
		tipDesc = in.readString();
		tipTitle = in.readString();
		tipType=in.readString();
		// A fresh list is created before readTypedList fills it.
		contents = new ArrayList<Content>();
		in.readTypedList(contents, Content.CREATOR);
	}

	public String getHosCode()
	{
		return hosCode;
	}

	public void setHosCode(String hosCode)
	{
		this.hosCode = hosCode;
	}

	public String getTipCode()
	{
		return tipCode;
	}

	public void setTipCode(String tipCode)
	{
		this.tipCode = tipCode;
	}

	public String getTipDesc()
	{
		return tipDesc;
	}

	public void setTipDesc(String tipDesc)
	{
		this.tipDesc = tipDesc;
	}

	public String getTipTitle()
	{
		return tipTitle;
	}

	public void setTipTitle(String tipTitle)
	{
		this.tipTitle = tipTitle;
	}

	public String getTipType()
	{
		return tipType;
	}

	public void setTipType(String tipType)
	{
		this.tipType = tipType;
	}
	
	public ArrayList<Content> getContents()
	{
		// Replaces a null list, such as one left by setContents(null), with an empty one so
		// callers can iterate without a null check.
		if (contents == null)
		{
			contents = new ArrayList<Content>();
		}
		return contents;
	}

	public void setContents(ArrayList<Content> contents)
	{
		this.contents = contents;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<Tips> CREATOR = new Creator<Tips>()
	{
		@Override
		public Tips createFromParcel(Parcel in)
		{
			return new Tips(in);
		}

		@Override
		public Tips[] newArray(int size)
		{
			return new Tips[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(hosCode);
		dest.writeString(tipCode);
		dest.writeString(tipDesc);
		dest.writeString(tipTitle);
		dest.writeString(tipType);
		dest.writeTypedList(contents);
	}

}
