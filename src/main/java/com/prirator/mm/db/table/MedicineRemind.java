/*
 * A medication reminder record, mapped to the medical_reminder table by the xUtils annotations and
 * passed between Android components as a Parcelable. It holds up to four reminder times, a weekly
 * repeat list, a ringtone path and the texts to show. setMedicineByDrug fills it from a Drug, the
 * current session user and the device's default alarm ringtone. It turns the drug's repeat value
 * into a comma list of weekday numbers and builds the reminder message. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.prirator.mm.db.table;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.DateUtil2;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.entity.Drug;
import com.prirator.mm.entity.RemindTime;
import com.prirator.mm.entity.User;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "medical_reminder")
public class MedicineRemind implements Parcelable {
	// 主键
	@Id
	private int					id;					// 患者提醒的id
	private String				userId			= "";				// 用户ID

	private String				tips			= "温馨提示";			// 温馨提示
	private String				medicalName		= "";				// 要提醒的药品名称
	private String				usage			= "";				// 服药方法
	private String				firstReminderTime = "";			// 第一次提醒时间
	private String				secondReminderTime = "";		// 第二次提醒时间
	private String				thirdReminderTime = "";			// 第三次提醒时间
	private String				fourthReminderTime = ""; 			// 第四次提醒时间

	private String				remindContent = ""; 			// 提醒内容
	private String				patientName		= "";				// 要提醒的患者名称
	private String				userName		= "";				// 用户名称
	private String				reminderRepeat	= "";			// 提醒重复时间
	private String				reminderRingtoneTitle = ""; 		// 铃声标题
	private String				reminderRingtoneUri = ""; 			// 铃声Uri
	private String				drugId			= "";				// 药品ID
	private String				startDate		= "";				// 提醒的开始时间
	/**
	 * Stays "0" unless setMedicineByDrug finds a non-null remind flag on the drug.
	 */
	private String				reminderSwitch		= "0";				// 提醒开关
	// 用于标识提醒是否可用
	private boolean 			isUsable		= false;
	private boolean			isFirstRing		= false; 			// 是否是第一次提醒

	public MedicineRemind() {
	}

	/**
	 * Mirrors writeToParcel field for field. Note startDate follows remindContent here, not its
	 * declaration position. A new field must be added at the same place in both methods, or every
	 * later field reads the wrong value.
	 */
	private MedicineRemind(Parcel parcel) {
		id = parcel.readInt();
		userId = parcel.readString();
		tips = parcel.readString();
		medicalName = parcel.readString();
		usage = parcel.readString();
		firstReminderTime = parcel.readString();
		secondReminderTime = parcel.readString();
		thirdReminderTime = parcel.readString();
		fourthReminderTime = parcel.readString();
		remindContent = parcel.readString();
		startDate = parcel.readString();
		patientName = parcel.readString();
		userName = parcel.readString();
		reminderSwitch = parcel.readString();
		reminderRepeat = parcel.readString();
		reminderRingtoneTitle = parcel.readString();
		reminderRingtoneUri = parcel.readString();
		drugId = parcel.readString();
		// Booleans travel as single bytes; any non-zero byte reads back as true.
		isUsable = parcel.readByte() != 0;
		isFirstRing = parcel.readByte() != 0;
	}
	
	public String getReminderSwitch() {
		return reminderSwitch;
	}

	public void setReminderSwitch(String reminderSwitch) {
		this.reminderSwitch = reminderSwitch;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * Returns the same field as getMedicalName; setMedicalName is the only setter for it.
	 */
	public String getMedicineName() {
		return medicalName;
	}

	public void setMedicalName(String medicalName) {
		this.medicalName = medicalName;
	}

	public String getMedicalName() {
		return medicalName;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getReminderRepeat() {
		return reminderRepeat;
	}

	public void setReminderRepeat(String reminderRepeat) {
		this.reminderRepeat = reminderRepeat;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFirstReminderTime() {
		return firstReminderTime;
	}

	public void setFirstReminderTime(String reminderTime) {
		this.firstReminderTime = reminderTime;
	}

	public String getSecondReminderTime() {
		return secondReminderTime;
	}

	public void setSecondReminderTime(String reminderTime) {
		this.secondReminderTime = reminderTime;
	}

	public String getThirdReminderTime() {
		return thirdReminderTime;
	}

	public void setThirdReminderTime(String reminderTime) {
		this.thirdReminderTime = reminderTime;
	}

	public boolean isUsable() {
		return isUsable;
	}

	public void setUsable(boolean isUsable) {
		this.isUsable = isUsable;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReminderRingtoneTitle() {
		return reminderRingtoneTitle;
	}

	public void setReminderRingtoneTitle(String reminderRingtoneTitle) {
		this.reminderRingtoneTitle = reminderRingtoneTitle;
	}

	public String getReminderRingtoneUri() {
		return reminderRingtoneUri;
	}

	public void setReminderRingtoneUri(String reminderRingtoneUri) {
		this.reminderRingtoneUri = reminderRingtoneUri;
	}

	public boolean isFirstRing() {
		return isFirstRing;
	}

	public void setFirstRing(boolean isFirstRing) {
		this.isFirstRing = isFirstRing;
	}

	public String getDrugId() {
		return drugId;
	}

	public void setDrugId(String drugId) {
		this.drugId = drugId;
	}

	public String getRemindContent() {
		return remindContent;
	}

	public void setRemindContent(String remindContent) {
		this.remindContent = remindContent;
	}

	public String getFourthReminderTime() {
		return fourthReminderTime;
	}

	public void setFourthReminderTime(String fourthReminderTime) {
		this.fourthReminderTime = fourthReminderTime;
	}

	@Override
	public int describeContents() {
		// 0 says the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(userId);
		dest.writeString(tips);
		dest.writeString(medicalName);
		dest.writeString(usage);
		dest.writeString(firstReminderTime);
		dest.writeString(secondReminderTime);
		dest.writeString(thirdReminderTime);
		dest.writeString(fourthReminderTime);
		dest.writeString(remindContent);
		dest.writeString(startDate);
		dest.writeString(patientName);
		dest.writeString(userName);
		dest.writeString(reminderSwitch);
		dest.writeString(reminderRepeat);
		dest.writeString(reminderRingtoneTitle);
		dest.writeString(reminderRingtoneUri);
		dest.writeString(drugId);
		dest.writeByte((byte) (isUsable ? 1 : 0));
		dest.writeByte((byte) (isFirstRing ? 1 : 0));
	}

	/**
	 * Android's parcel machinery finds this field by name to rebuild instances and arrays on the
	 * receiving side.
	 */
	public static Creator<MedicineRemind> CREATOR = new Creator<MedicineRemind>() {
		@Override
		public MedicineRemind createFromParcel(Parcel source) {
			return new MedicineRemind(source);
		}

		@Override
		public MedicineRemind[] newArray(int size) {
			return new MedicineRemind[size];
		}
	};

	/**
	 * Description: 将药品信息转换成medicineRemind
	 * <p>
	 * @param drug
	 * @param accountNo
	 */
	public void setMedicineByDrug(Drug drug, String accountNo) {
		this.userId = accountNo;
		medicalName = drug.getDrugName();
		usage = drug.getDrugMethods();// 用药方法
		drugId = drug.getDrugId();
		patientName = drug.getPatientName();
		// A current session user is required, since its name is read directly with no null check.
		User user = new UserSessionManager(MmApplication.getInstance()).getCurrentUser();
		userName = user.getName();
		if (drug.getRemindFlag() != null) {
			reminderSwitch = drug.getRemindFlag();
		}
		// 提醒开始时间
		if (!StringUtils.isEmpty(drug.getRemindStartTime())) {
			startDate = drug.getRemindStartTime();
		}
		// 提醒时间
		if (drug.getRemindTimes() != null) {
			// Each element is cast to RemindTime. Only positions 0 to 3 fill the four slots and
			// later ones are ignored. With fewer than four times, the unused slots keep whatever
			// they already held.
			for (int i = 0; i < drug.getRemindTimes().size(); i++) {
				String remindTime = ((RemindTime) drug.getRemindTimes().get(i)).getRemindTime();
				if (i == 0) {
					firstReminderTime = remindTime;
				} else if (i == 1) {
					secondReminderTime = remindTime;
				} else if (i == 2) {
					thirdReminderTime = remindTime;
				} else if (i == 3) {
					fourthReminderTime = remindTime;
				}
			}
		}
		// 周重复
		reminderRepeat = "";
		if (!StringUtils.isEmpty(drug.getRepeatTimes())) {
			String tempString = drug.getRepeatTimes();
			String binaryString = DateUtil2.decimalToBinaryString(tempString);
			// 将二进制数翻译成数字
			int length = binaryString.length();
			// 7指代周日
			int index = 1;
			// Walks the binary string from its rightmost character: index 1 is the rightmost
			// digit, and index 7 is written as 0 for Sunday. For "1000101" the loop builds
			// "1,3,0,", and the trim below makes that "1,3,0".
			for (int i = length - 1; i >= 0; i--) {
				if (binaryString.charAt(i) == '1') {
					reminderRepeat += (index == 7) ? "0," : index + ",";
				}
				index++;
			}
			// 去掉末尾的分隔符
			if (!StringUtils.isEmpty(reminderRepeat)) {
				reminderRepeat = reminderRepeat.substring(0, reminderRepeat.length() - 1);
				// Moves a trailing Sunday to the front: for "1,3,0" (length 5) it becomes "0,"
				// plus substring(0, 3), giving "0,1,3". The length check leaves a lone "0" (Sunday
				// only) unchanged.
				if (reminderRepeat.charAt(reminderRepeat.length() - 1) == '0' && reminderRepeat.length() > 1) {
					// 将0提到头部
					reminderRepeat = "0," + reminderRepeat.substring(0, reminderRepeat.length() - 2);
				}

			}
		}
		// 保存手机默认闹钟铃声路径
		Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
				MmApplication.getInstance(), RingtoneManager.TYPE_ALARM);
		// Only the URI's path part is stored; when no default alarm ringtone is returned, the
		// previous value stays.
		if (ringtoneUri != null) {
			reminderRingtoneUri = ringtoneUri.getPath();
		}
		// 提醒内容
		if (!StringUtils.isEmpty(getPatientName()) && !StringUtils.isEmpty(userName) && !StringUtils.isEmpty(getMedicineName())) {
			// 如果一致那么就写给病人，否则是给家属提醒
			remindContent = (getPatientName().equalsIgnoreCase(userName) ? ("您该服用" + getMedicineName() + "啦，快点好起来喔!") : (getPatientName()
					+ "该服用" + getMedicineName() + "啦，快点提醒他吧!"));
		} else {
			remindContent = "";
		}
	}

}
