/*
 * Holds the results of a search as two lists, hospitals and experts, each item being one of the
 * two nested record classes. The outer object moves only by Java serialization, while each nested
 * record can also be flattened into an Android Parcel. In each record, writeToParcel writes its
 * strings in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order. DocResult also derives two display strings from its other fields
 * when their getters run.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the fields.
     */
    private static final long serialVersionUID = -8530159151252639519L;
    /**
     * Both lists start empty, so a new result never returns null from its getters unless a setter
     * stores null.
     */
    ArrayList<SearchResult.HospitalResult> hospitalBody = new ArrayList<SearchResult.HospitalResult>();
    ArrayList<SearchResult.DocResult> expertBody = new ArrayList<SearchResult.DocResult>();

    /**
     * Returns the live list, so callers that add or remove items change this result directly.
     */
    public ArrayList<SearchResult.HospitalResult> getHospitalBody() {
        return hospitalBody;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to that list show up here.
     */
    public void setHospitalBody(ArrayList<SearchResult.HospitalResult> hospitalBody) {
        this.hospitalBody = hospitalBody;
    }

    public ArrayList<SearchResult.DocResult> getExpertBody() {
        return expertBody;
    }

    public void setExpertBody(ArrayList<SearchResult.DocResult> expertBody) {
        this.expertBody = expertBody;
    }
    
    /**
     * One expert hit; the getters and the Parcel pair share a layout of twelve strings.
     */
    public static class DocResult implements Parcelable,Serializable
	{
		private static final long serialVersionUID = -32806303497864999L;
		/**
		 * Every string starts empty rather than null, but the Parcel constructor overwrites each
		 * one with whatever was written, which may be null.
		 */
		private String hospitalCode = "";
		private String hospitalName = "";

		private String departmentId = "";
		private String departmentName = "";

		private String expertId = "";
		private String expertName = "";
		private String expertDesc = "";
		private String expertSpeciality = "";
		private String imgUrl = "";
		private String expertTitle="";
		private String doWhat="";
		private String hosName="";

		public DocResult()
		{
		}

		/**
		 * Reads the twelve strings in exactly the order writeToParcel writes them; adding a field
		 * means inserting it at the same position in both methods, or every later field shifts
		 * into the wrong slot.
		 */
		protected DocResult(Parcel in)
		{
			hospitalCode = in.readString();
			hospitalName = in.readString();
			departmentId = in.readString();
			departmentName = in.readString();
			expertId = in.readString();
			expertName = in.readString();
			expertDesc = in.readString();
			expertSpeciality = in.readString();
			imgUrl = in.readString();
			expertTitle=in.readString();
			doWhat=in.readString();
			hosName=in.readString();
		}

		/**
		 * Used by the Android framework to rebuild DocResult objects and arrays from a Parcel.
		 */
		public static final Creator<DocResult> CREATOR = new Creator<DocResult>()
		{
			@Override
			public DocResult createFromParcel(Parcel in)
			{
				return new DocResult(in);
			}

			@Override
			public DocResult[] newArray(int size)
			{
				return new DocResult[size];
			}
		};

		public String getHospitalCode()
		{
			return hospitalCode;
		}

		public void setHospitalCode(String hospitalCode)
		{
			this.hospitalCode = hospitalCode;
		}

		public String getHospitalName()
		{
			return hospitalName;
		}

		public void setHospitalName(String hospitalName)
		{
			this.hospitalName = hospitalName;
		}

		public String getDepartmentId()
		{
			return departmentId;
		}

		public void setDepartmentId(String departmentId)
		{
			this.departmentId = departmentId;
		}

		public String getDepartmentName()
		{
			return departmentName;
		}

		public void setDepartmentName(String departmentName)
		{
			this.departmentName = departmentName;
		}

		public String getExpertId()
		{
			return expertId;
		}

		public void setExpertId(String expertId)
		{
			this.expertId = expertId;
		}

		public String getExpertName()
		{
			return expertName;
		}

		public void setExpertName(String expertName)
		{
			this.expertName = expertName;
		}

		public String getExpertDesc()
		{
			return expertDesc;
		}

		public void setExpertDesc(String expertDesc)
		{
			this.expertDesc = expertDesc;
		}

		public String getExpertSpeciality()
		{
			return expertSpeciality;
		}

		public void setExpertSpeciality(String expertSpeciality)
		{
			this.expertSpeciality = expertSpeciality;
		}

		public String getImgUrl()
		{
			return imgUrl;
		}

		public void setImgUrl(String imgUrl)
		{
			this.imgUrl = imgUrl;
		}
		
		public String getExpertTitle()
		{
			return this.expertTitle;
		}
		public void setExpertTitle(String expertTitle)
		{
			this.expertTitle = expertTitle;
		}

		/**
		 * Recomputes doWhat on each call as department name, two spaces, then expert title, and
		 * caches it in the field; for example, department Cardiology and title Professor give
		 * "Cardiology  Professor".
		 */
		public String getDoWhat()
		{
			this.doWhat=this.getDepartmentName()+"  "+this.getExpertTitle();
			return doWhat;
		}
		
		/**
		 * Copies hospitalName into hosName and returns it, so hosName mirrors the hospital name
		 * only after this getter has run.
		 */
		public String getHosName(){
			this.hosName=this.getHospitalName();
			return hosName;
		}

		/**
		 * Returns 0 because the record holds only strings and no file descriptors.
		 */
		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
		 * doWhat and hosName are written as their getters last left them; if neither getter ran,
		 * the empty defaults or values read from an earlier Parcel go out instead of freshly
		 * derived text.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeString(hospitalCode);
			out.writeString(hospitalName);
			out.writeString(departmentId);
			out.writeString(departmentName);
			out.writeString(expertId);
			out.writeString(expertName);
			out.writeString(expertDesc);
			out.writeString(expertSpeciality);
			out.writeString(imgUrl);
			out.writeString(expertTitle);
			out.writeString(doWhat);
			out.writeString(hosName);
		}
	}
    /**
     * One hospital hit with eight strings, parceled the same way as DocResult.
     */
    public static class HospitalResult implements Parcelable,Serializable
	{
		private static final long serialVersionUID = 6909066411716690306L;
		private String areaCode = "";
		private String areaName = "";

		private String hospitalCode = "";
		private String hospitalName = "";
		private String hospitalImgUrl = "";
		private String hospitalDesc = "";
		private String hospitalAddress = "";
		private String hospitalLevel = "";

		public HospitalResult()
		{
		}

		/**
		 * Reads the eight strings in the order writeToParcel writes them, so both methods must
		 * change together.
		 */
		protected HospitalResult(Parcel in)
		{
			areaCode = in.readString();
			areaName = in.readString();
			hospitalCode = in.readString();
			hospitalName = in.readString();
			hospitalImgUrl = in.readString();
			hospitalDesc = in.readString();
			hospitalAddress = in.readString();
			hospitalLevel = in.readString();
		}

		public static final Creator<HospitalResult> CREATOR = new Creator<HospitalResult>()
		{
			@Override
			public HospitalResult createFromParcel(Parcel in)
			{
				return new HospitalResult(in);
			}

			@Override
			public HospitalResult[] newArray(int size)
			{
				return new HospitalResult[size];
			}
		};

		public String getAreaCode()
		{
			return areaCode;
		}

		public void setAreaCode(String areaCode)
		{
			this.areaCode = areaCode;
		}

		public String getAreaName()
		{
			return areaName;
		}

		public void setAreaName(String areaName)
		{
			this.areaName = areaName;
		}

		public String getHospitalCode()
		{
			return hospitalCode;
		}

		public void setHospitalCode(String hospitalCode)
		{
			this.hospitalCode = hospitalCode;
		}

		public String getHospitalName()
		{
			return hospitalName;
		}

		public void setHospitalName(String hospitalName)
		{
			this.hospitalName = hospitalName;
		}

		public String getHospitalImgUrl()
		{
			return hospitalImgUrl;
		}

		public void setHospitalImgUrl(String hospitalImgUrl)
		{
			this.hospitalImgUrl = hospitalImgUrl;
		}

		public String getHospitalDesc()
		{
			return hospitalDesc;
		}

		public void setHospitalDesc(String hospitalDesc)
		{
			this.hospitalDesc = hospitalDesc;
		}

		public String getHospitalAddress()
		{
			return hospitalAddress;
		}

		public void setHospitalAddress(String hospitalAddress)
		{
			this.hospitalAddress = hospitalAddress;
		}

		public String getHospitalLevel()
		{
			return hospitalLevel;
		}

		public void setHospitalLevel(String hospitalLevel)
		{
			this.hospitalLevel = hospitalLevel;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		/**
		 * The order of these writes defines the layout that the protected constructor reads back.
		 */
		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeString(areaCode);
			out.writeString(areaName);
			out.writeString(hospitalCode);
			out.writeString(hospitalName);
			out.writeString(hospitalImgUrl);
			out.writeString(hospitalDesc);
			out.writeString(hospitalAddress);
			out.writeString(hospitalLevel);
		}
	}
}
