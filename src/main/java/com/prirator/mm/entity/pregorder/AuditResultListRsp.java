/*
 * Models an audit response: a body holding how many reservations remain, the tips to read, and an
 * AuditResult. The classes are nested non-static inner classes, so an AuditResult instance needs
 * an AuditResultRsp, which needs an AuditResultListRsp. getTips turns a missing list into a stored
 * empty one, and jkStatus() turns the card status string into a boolean.
 */
package com.prirator.mm.entity.pregorder;

import com.prirator.mm.entity.Tips;

import java.util.ArrayList;
import java.util.List;

public class AuditResultListRsp {
	/**
	 * Has no default value, so getBody returns null until it is set.
	 */
	AuditResultRsp body;
	
	public AuditResultRsp getBody() {
		return body;
	}

	public void setBody(AuditResultRsp body) {
		this.body = body;
	}

	public class AuditResultRsp {
		private String reservateTimes = ""; // 当前还可以预约几次
		List<Tips> tips;// “我已阅读”Tips

		/**
		 * Also has no default, so getAuditResult can return null and callers must check it.
		 */
		AuditResult auditResult;

		public String getReservateTimes() {
			return reservateTimes;
		}

		public void setReservateTimes(String reservateTimes) {
			this.reservateTimes = reservateTimes;
		}

		public List<Tips> getTips() {
			// The empty list is written back to the field, so later calls return the same list and
			// anything a caller adds to it is kept.
			tips = tips == null ? new ArrayList<Tips>() : tips;
			return tips;
		}

		public void setTips(List<Tips> tips) {
			this.tips = tips;
		}

		public AuditResult getAuditResult() {
			return auditResult;
		}

		public void setAuditResult(AuditResult auditResult) {
			this.auditResult = auditResult;
		}

		public class AuditResult {
			private String auditDoctor = "";// 审核医生名称
			private String auditTime = "";// 审核时间
			private String reservateStatus = "";// 是否预约成功
			private String refuseMsg = ""; // 预约不成功原因Msg
			private String ycqms = ""; // 孕产期描述
			private String ycqFlow = ""; // 孕产期定义流程
			private String jkId = ""; // 建卡医院code
			private String jkStatus = "0";// 建卡状态，"1"时 jkStatus() 为 true

			public String getYcqFlow() {
				return ycqFlow;
			}

			public void setYcqFlow(String ycqFlow) {
				this.ycqFlow = ycqFlow;
			}

			public String getAuditDoctor() {
				return auditDoctor;
			}

			public void setAuditDoctor(String auditDoctor) {
				this.auditDoctor = auditDoctor;
			}

			public String getAuditTime() {
				return auditTime;
			}

			public void setAuditTime(String auditTime) {
				this.auditTime = auditTime;
			}

			public String getReservateStatus() {
				return reservateStatus;
			}

			public void setReservateStatus(String reservateStatus) {
				this.reservateStatus = reservateStatus;
			}

			public String getRefuseMsg() {
				return refuseMsg;
			}

			public void setRefuseMsg(String refuseMsg) {
				this.refuseMsg = refuseMsg;
			}

			public String getYcqms() {
				return ycqms;
			}

			public void setYcqms(String ycqms) {
				this.ycqms = ycqms;
			}

			public String getJkId() {
				return jkId;
			}

			public void setJkId(String jkId) {
				this.jkId = jkId;
			}

			public void setJkStatus(String jkStatus) {
				this.jkStatus = jkStatus;
			}

			public String getJkStatus() {
				return jkStatus;
			}

			/**
			 * Only the exact string "1" gives true. "0", "", " 1" and null all give false, and
			 * calling equals on the literal avoids a NullPointerException when jkStatus is null.
			 */
			public boolean jkStatus() {
				return "1".equals(jkStatus);
			}

		}
	}
}
