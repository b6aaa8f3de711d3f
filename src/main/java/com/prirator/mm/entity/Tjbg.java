/*
 * Models a report with nine string fields and a two-level list, in which each FzList entry groups
 * a list of XmList items. The top-level object crosses Android components as a Parcel, but only
 * its nine strings go through writeToParcel and the Parcel constructor. fzList is not written, so
 * an instance rebuilt from a Parcel keeps the empty list from the field initializer. FzList and
 * XmList are plain holders with no Parcel or Serializable support of their own.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Tjbg implements Parcelable{
	
	private String zjqk = "";
	private String ysjy = "";
	private String id = "";
	private String tjbh = "";
	private String tcmc = "";
	private String hosCode = "";
	private String orgName = "";
	private String patientName = "";
	private String zjrq = "";
	/**
	 * Starts empty; getFzList returns this same list, and setFzList stores the caller's list
	 * without copying.
	 */
	private List<FzList> fzList = new ArrayList<FzList>();
	
	public Tjbg() { }
	
	/**
	 * Reads the strings in the same order writeToParcel writes them; the two methods must stay in
	 * step field by field.
	 */
	protected Tjbg(Parcel in)
	{
		zjqk = in.readString();
		ysjy = in.readString();
		id = in.readString();
		tjbh = in.readString();
		tcmc = in.readString();
		hosCode = in.readString();
		orgName = in.readString();
		patientName = in.readString();
		zjrq = in.readString(); 
	}
	public String getZjqk()
	{
		return zjqk;
	}
	public void setZjqk(String zjqk)
	{
		this.zjqk = zjqk;
	}
	public String getYsjy() {
		return ysjy;
	}

	public void setYsjy(String ysjy) {
		this.ysjy = ysjy;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTjbh() {
		return tjbh;
	}
	public void setTjbh(String tjbh) {
		this.tjbh = tjbh;
	}
	public String getTcmc() {
		return tcmc;
	}
	public void setTcmc(String tcmc) {
		this.tcmc = tcmc;
	}
	public String getHosCode() {
		return hosCode;
	}
	public void setHosCode(String hosCode) {
		this.hosCode = hosCode;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getZjrq() {
		return zjrq;
	}
	public void setZjrq(String zjrq) {
		this.zjrq = zjrq;
	}
	public List<FzList> getFzList() {
		return fzList;
	}
	public void setFzList(List<FzList> fzList) {
		this.fzList = fzList;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	/**
	 * flags is ignored; only strings are written, so describeContents can report 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(zjqk);
		dest.writeString(ysjy);
		dest.writeString(id);
		dest.writeString(tjbh);
		dest.writeString(tcmc);
		dest.writeString(hosCode);
		dest.writeString(orgName);
		dest.writeString(patientName);
		dest.writeString(zjrq);
	}

	/**
	 * Framework entry point that turns a Parcel back into a Tjbg through the protected constructor
	 * and builds typed arrays for bulk reads.
	 */
	public static final Creator<Tjbg> CREATOR = new Creator<Tjbg>()
	{
		@Override
		public Tjbg createFromParcel(Parcel in)
		{
			return new Tjbg(in);
		}

		@Override
		public Tjbg[] newArray(int size)
		{
			return new Tjbg[size];
		}
	};
	
	
	/**
	 * One entry of fzList, holding a few strings and its own list of XmList items; the list starts
	 * empty, and its setter keeps the caller's reference.
	 */
	public static class FzList{
		private String tjbgid = "";//报告id
		private String ksmc = "";//科室名称
		private String ksdm = "";//科室代码
		private String tjxj = "";//体检小结
		private String ysjy = "";//医生建议
		private List<XmList> xmList = new ArrayList<XmList>();

		public String getTjbgid() {
			return tjbgid;
		}

		public void setTjbgid(String tjbgid) {
			this.tjbgid = tjbgid;
		}

		public String getKsmc() {
			return ksmc;
		}

		public void setKsmc(String ksmc) {
			this.ksmc = ksmc;
		}

		public String getKsdm() {
			return ksdm;
		}

		public void setKsdm(String ksdm) {
			this.ksdm = ksdm;
		}

		public String getTjxj() {
			return tjxj;
		}

		public void setTjxj(String tjxj) {
			this.tjxj = tjxj;
		}

		public String getYsjy() {
			return ysjy;
		}

		public void setYsjy(String ysjy) {
			this.ysjy = ysjy;
		}

		public List<XmList> getXmList() {
			return xmList;
		}

		public void setXmList(List<XmList> xmList) {
			this.xmList = xmList;
		}
		
		
	}
	
	/**
	 * Innermost item under FzList; every field starts as an empty string.
	 */
	public static class XmList{
		private String id = "";

		private String xmmc = "";//项目名称
		private String tjjg = "";//体检结果
		private String ycbz = "";//异常标志
		private String itemRefrence = "";//参考值范围

		public String getId()
		{
			return id;
		}
		public void setId(String id)
		{
			this.id = id;
		}
		public String getXmmc()
		{
			return xmmc;
		}
		public void setXmmc(String xmmc)
		{
			this.xmmc = xmmc;
		}
		public String getTjjg()
		{
			return tjjg;
		}
		public void setTjjg(String tjjg)
		{
			this.tjjg = tjjg;
		}
		public String getYcbz()
		{
			return ycbz;
		}
		public void setYcbz(String ycbz)
		{
			this.ycbz = ycbz;
		}
		public String getItemRefrence()
		{
			return itemRefrence;
		}
		public void setItemRefrence(String itemRefrence)
		{
			this.itemRefrence = itemRefrence;
		}		
	}
}
