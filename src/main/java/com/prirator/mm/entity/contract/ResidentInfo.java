/*
 * Carries one resident's contract record inside a Body, together with string codes for the
 * contract status and the review outcome. Every Body field is a string that starts empty, so a
 * fresh object reads back "" rather than null for each value until a setter passes null. No
 * validation, date parsing or status logic runs here; dates, periods and codes are stored exactly
 * as given.
 */
package com.prirator.mm.entity.contract;

import java.io.Serializable;

public class ResidentInfo implements Serializable {

	private static final long serialVersionUID = -7425059841971560251L;
	/**
	 * Contract status codes; SIGNED and UNSIGNED share the values "0" and "1" with APPROVED and
	 * FAILED, so a raw value can only be interpreted by knowing which field it came from.
	 */
	public static final String SIGNED = "0";
	public static final String UNSIGNED = "1";
	public static final String PROCESSING = "2";
	/**
	 * Codes matching the contractedReviewOption field comment, where "0" means the review passed
	 * and "1" means it failed.
	 */
	public static final String APPROVED = "0";
	public static final String FAILED = "1";
	/**
	 * Fixed key string; nothing in this class reads it.
	 */
	public static final String INTENT_DATA = "RESIDENT_INFO_INTENT_DATA";

	/**
	 * Starts as an empty Body so getBody returns a usable object on a new instance; setBody
	 * replaces it whole, and passing null makes later getBody calls return null.
	 */
	private Body body = new Body();

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	/**
	 * Flat holder of the contract fields; the resident, doctor, team and review values are
	 * independent strings with no cross-field checks, so a status and its reason agree only if
	 * whoever sets them keeps them so.
	 */
	public static class Body implements Serializable {

		private static final long serialVersionUID = -4055199030056805488L;
		/** 签约居民姓名 */
		private String contractedResidentName = "";
		/** 签约居民身份证号 */
		private String contractedResidentCardno = "";
		/** 签约居民医保卡号 */
		private String contractedResidentMedicardno = "";
		/** 签约居民手机号 */
		private String contractedResidentPhone = "";
		/** 签约居民地址 */
		private String contractedResidentAddress = "";
		/** 签约居民患有疾病 */
		private String contractedResidentDisease = "";
		/** 签约医生姓名 */
		private String contractedDoctorName = "";
		/** 签约家庭医生团队名称 */
		private String contractedDoctorTeamname = "";
		/** 签约申请时间 */
		private String contractedApplyDate = "";
		/** 签约日期 */
		private String contractedDate = "";
		/** 签约期限 */
		private String contractedPeriod = "";
		/** 待复核签约状态（0审核成功 1审核失败） */
		private String contractedReviewOption = "";
		/** 所属社区编号 */
		private String areaCode = "";
		/** 所属街道编号 */
		private String streetCode = "";
		/** 签约状态 */
		private String contractedStatus = "";
		/** 签约申请编号 */
		private String contractedResidentId = "";
		/** 提醒时间标志 */
		private String reminderTimeFlag = "";
		/** 签约截至时间 */
		private String contractedDeadline = "";
		/** 过期提醒时间 */
		private String expirationReminderTime = "";
		/** 签约医生工号 */
		private String contractedDoctorId = "";
		/** 医生简介 */
		private String doctorProfile = "";
		/** 签约医生团队编号 */
		private String contractedDoctorTeamid = "";
		/** 融云医生Id */
		private String docRyId = "";
		/** 融云病人token */
		private String patientRyToken = "";
		/** 未通过原因 */
		private String contractedReviewMsg = "";

		public String getContractedResidentName() {
			return contractedResidentName;
		}

		public void setContractedResidentName(String contractedResidentName) {
			this.contractedResidentName = contractedResidentName;
		}

		public String getContractedResidentCardno() {
			return contractedResidentCardno;
		}

		public void setContractedResidentCardno(String contractedResidentCardno) {
			this.contractedResidentCardno = contractedResidentCardno;
		}

		public String getContractedResidentMedicardno() {
			return contractedResidentMedicardno;
		}

		public void setContractedResidentMedicardno(String contractedResidentMedicardno) {
			this.contractedResidentMedicardno = contractedResidentMedicardno;
		}

		public String getContractedResidentPhone() {
			return contractedResidentPhone;
		}

		public void setContractedResidentPhone(String contractedResidentPhone) {
			this.contractedResidentPhone = contractedResidentPhone;
		}

		public String getContractedResidentAddress() {
			return contractedResidentAddress;
		}

		public void setContractedResidentAddress(String contractedResidentAddress) {
			this.contractedResidentAddress = contractedResidentAddress;
		}

		public String getContractedResidentDisease() {
			return contractedResidentDisease;
		}

		public void setContractedResidentDisease(String contractedResidentDisease) {
			this.contractedResidentDisease = contractedResidentDisease;
		}

		public String getContractedDoctorName() {
			return contractedDoctorName;
		}

		public void setContractedDoctorName(String contractedDoctorName) {
			this.contractedDoctorName = contractedDoctorName;
		}

		public String getContractedDoctorTeamname() {
			return contractedDoctorTeamname;
		}

		public void setContractedDoctorTeamname(String contractedDoctorTeamname) {
			this.contractedDoctorTeamname = contractedDoctorTeamname;
		}

		public String getContractedApplyDate() {
			return contractedApplyDate;
		}

		public void setContractedApplyDate(String contractedApplyDate) {
			this.contractedApplyDate = contractedApplyDate;
		}

		public String getContractedDate() {
			return contractedDate;
		}

		public void setContractedDate(String contractedDate) {
			this.contractedDate = contractedDate;
		}

		public String getContractedPeriod() {
			return contractedPeriod;
		}

		public void setContractedPeriod(String contractedPeriod) {
			this.contractedPeriod = contractedPeriod;
		}

		/**
		 * Returns the raw review code; "" means no outcome was ever set, which is distinct from
		 * both APPROVED and FAILED.
		 */
		public String getContractedReviewOption() {
			return contractedReviewOption;
		}

		public void setContractedReviewOption(String contractedReviewOption) {
			this.contractedReviewOption = contractedReviewOption;
		}

		public String getAreaCode() {
			return areaCode;
		}

		public void setAreaCode(String areaCode) {
			this.areaCode = areaCode;
		}

		public String getStreetCode() {
			return streetCode;
		}

		public void setStreetCode(String streetCode) {
			this.streetCode = streetCode;
		}

		/**
		 * Returns the raw stored code; compare it with the class constants using equals, since the
		 * field is a String and == would test identity.
		 */
		public String getContractedStatus() {
			return contractedStatus;
		}

		public void setContractedStatus(String contractedStatus) {
			this.contractedStatus = contractedStatus;
		}

		public String getContractedResidentId() {
			return contractedResidentId;
		}

		public void setContractedResidentId(String contractedResidentId) {
			this.contractedResidentId = contractedResidentId;
		}

		public String getReminderTimeFlag() {
			return reminderTimeFlag;
		}

		public void setReminderTimeFlag(String reminderTimeFlag) {
			this.reminderTimeFlag = reminderTimeFlag;
		}

		/**
		 * Kept as text in whatever format it was set with, so ordering or comparing deadlines
		 * needs parsing elsewhere.
		 */
		public String getContractedDeadline() {
			return contractedDeadline;
		}

		public void setContractedDeadline(String contractedDeadline) {
			this.contractedDeadline = contractedDeadline;
		}

		public String getExpirationReminderTime() {
			return expirationReminderTime;
		}

		public void setExpirationReminderTime(String expirationReminderTime) {
			this.expirationReminderTime = expirationReminderTime;
		}

		public String getContractedDoctorId() {
			return contractedDoctorId;
		}

		public void setContractedDoctorId(String contractedDoctorId) {
			this.contractedDoctorId = contractedDoctorId;
		}

		public String getDoctorProfile() {
			return doctorProfile;
		}

		public void setDoctorProfile(String doctorProfile) {
			this.doctorProfile = doctorProfile;
		}

		public String getContractedDoctorTeamid() {
			return contractedDoctorTeamid;
		}

		public void setContractedDoctorTeamid(String contractedDoctorTeamid) {
			this.contractedDoctorTeamid = contractedDoctorTeamid;
		}

		public String getDocRyId() {
			return docRyId;
		}

		public void setDocRyId(String docRyId) {
			this.docRyId = docRyId;
		}

		public String getPatientRyToken() {
			return patientRyToken;
		}

		public void setPatientRyToken(String patientRyToken) {
			this.patientRyToken = patientRyToken;
		}

        public String getContractedReviewMsg() {
            return contractedReviewMsg;
        }

        /**
         * Stores the reason text as given; nothing here clears it when contractedReviewOption
         * changes, so an earlier reason survives a later approval unless it is reset too.
         */
        public void setContractedReviewMsg(String contractedReviewMsg) {
            this.contractedReviewMsg = contractedReviewMsg;
        }

	}
}
