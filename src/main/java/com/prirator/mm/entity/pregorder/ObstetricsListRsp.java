/*
 * Models a response listing obstetric periods together with tips that must be read. Body and
 * Obstetrics are static nested and Serializable, so either can be created or stored without a
 * ListRsp. Each Obstetrics holds its slot counts and a start and end date as strings. inTimes
 * checks whether a given yyyy-MM-dd date falls inside the period, counting both ends.
 */
package com.prirator.mm.entity.pregorder;

import com.prirator.mm.entity.Tips;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObstetricsListRsp {
	/**
	 * Starts as an empty Body, so getBody returns non-null unless setBody(null) is called.
	 */
	private Body body = new Body();

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public static class Body implements Serializable {
		private List<Tips> tips = new ArrayList<Tips>();// 包含了Tips信息，门诊规定患者必读内容.
		private List<Obstetrics> ycqxxs = new ArrayList<Obstetrics>();

		public List<Obstetrics> getYcqxxs() {
			// Replaces a null list with an empty one and stores it. getTips has no such guard, so
			// setTips(null) makes getTips return null.
			ycqxxs = ycqxxs == null ? new ArrayList<Obstetrics>() : ycqxxs;
			return ycqxxs;
		}

		public void setYcqxxs(List<Obstetrics> ycqxxs) {
			this.ycqxxs = ycqxxs;
		}

		public List<Tips> getTips() {
			return tips;
		}

		public void setTips(List<Tips> tips) {
			this.tips = tips;
		}
	}

	public static class Obstetrics implements Serializable {

		private String hosCode = "";// 医院code
		private String ycqxxId = ""; // 孕产期信息id
		/**
		 * Slot counts are kept as strings and are never compared or parsed here.
		 */
		private String surplusyys = ""; // 剩余号数
		private String totalNum = ""; // 总号数
		private String ycqms = ""; // 孕产期描述
		private String ycqStartTime = ""; // 孕产期开始时间
		private String ycqEndTime = ""; // 孕产期结束时间

		public String getHosCode() {
			return hosCode;
		}

		public void setHosCode(String hosCode) {
			this.hosCode = hosCode;
		}

		public String getYcqxxId() {
			return ycqxxId;
		}

		public void setYcqxxId(String ycqxxId) {
			this.ycqxxId = ycqxxId;
		}

		public String getSurplusyys() {
			return surplusyys;
		}

		public void setSurplusyys(String surplusyys) {
			this.surplusyys = surplusyys;
		}

		public String getTotalNum() {
			return totalNum;
		}

		public void setTotalNum(String totalNum) {
			this.totalNum = totalNum;
		}

		public String getYcqms() {
			return ycqms;
		}

		public void setYcqms(String ycqms) {
			this.ycqms = ycqms;
		}

		public String getYcqStartTime() {
			return ycqStartTime;
		}

		public void setYcqStartTime(String ycqStartTime) {
			this.ycqStartTime = ycqStartTime;
		}

		public String getYcqEndTime() {
			return ycqEndTime;
		}

		public void setYcqEndTime(String ycqEndTime) {
			this.ycqEndTime = ycqEndTime;
		}

		public boolean inTimes(String time) {

			try {
				// A new formatter is built on each call, so no SimpleDateFormat instance is
				// shared. Parsing is lenient by default, so an out-of-range month or day rolls
				// over instead of failing.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date startTime = dateFormat.parse(ycqStartTime);
				Date endTime = dateFormat.parse(ycqEndTime);
				// parse reads only as much as the pattern needs, so trailing text such as a time
				// of day is ignored and the date is taken at midnight.
				Date checkTime = dateFormat.parse(time);

				// Both ends count as inside: a time equal to ycqStartTime or ycqEndTime returns
				// true, and only dates strictly outside return false.
				if (checkTime.getTime() >= startTime.getTime() && checkTime.getTime() <= endTime.getTime()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
