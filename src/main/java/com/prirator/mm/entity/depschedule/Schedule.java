/*
 * Models one bookable appointment slot with its fees, counts, status code and session time, and
 * turns raw codes into display text. getStopFlagStatus turns the stop flag code into a status
 * word, and getRealSeeTime turns the session code into a period word. getClinicDateAddFMPM and
 * getShowScTime build on that period word to form the grouping and display labels that Expert
 * uses. setSeeTime also decides whether the slot counts as divided-time. Parceling writes and
 * reads the fields in one fixed sequence.
 */
package com.prirator.mm.entity.depschedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirator.mm.common.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 号源信息
 */
public class Schedule implements Parcelable {

    /**
     * 停诊
     */
    public static final String STOP_REG = "停诊";
    /**
     * 停约
     */
    public static final String STOP_RES = "停约";
    /**
     * 约满
     */
    public static final String FULL = "约满";
    /**
     * 可约
     */
    public static final String AVAILABLE = "可约";
    public static final String REGFLAG = "1";
    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {

        @Override
        public Schedule createFromParcel(Parcel source) {
            //注意:读取的时候要按大字段存放的规则来读取
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
    private String realSeeTime;
    /**
     * 号源流水号
     */
    private String scheduFlow = "";
    /**
     * 挂号标志
     */
    private String registerFlag = "";
    /**
     * 挂号数
     */
    private String registerCount = "";
    /**
     * 剩余号
     */
    private String remainCount = "";
    /**
     * 就诊时间
     */
    private String clinicDate = "";
    /**
     * 看诊时间
     */
    private String seeTime = "";
    /**
     * 总金额
     */
    private String totalFee = "";
    /**
     * 挂号金额
     */
    private String registerFee = "";
    /**
     * 诊查费
     */
    private String diagnoseFee = "";
    /**
     * 附加费
     */
    private String additionalFee = "";
    /**
     * 0:可约 1:停诊 2:停约 3:约满
     */
    private String stopFlag = "";

    /**
     * Stored and parceled, but getShowScTime does not read it; that method computes its text from
     * clinicDate and the session instead.
     */
    private String stopFlagStatus = "";
    /**
     * 可显示就诊时间
     */
    private String showScTime = "";
    /**
     * 排队号
     */
    private String waitNo = "";
    /**
     * 医院代码
     */
    private String hospitalCode = "";
    /**
     * 科室代码
     */
    private String departmentId = "";
    /**
     * 科目代码
     */
    private String sectionId = "";
    /**
     * 科室名称
     */
    private String depName = "";
    /**
     * 是否支持分时挂号
     */
    private boolean isSupportDivideTime;

    /**
     * 获取号源的状态
     *
     * @return 可约 约满 停诊 停约
     */
    public String getStopFlagStatus() {
        // Only codes 1, 2 and 3 map to a stopped or full word; 0, an empty string or any other
        // value gives AVAILABLE. The field is read directly rather than through getStopFlag.
        String stopStatus = Schedule.AVAILABLE;
        if (stopFlag.equals("1")) {
            stopStatus = Schedule.STOP_REG;
        }
        else if (stopFlag.equals("2")) {
            stopStatus = Schedule.STOP_RES;
        }
        else if (stopFlag.equals("3")) {
            stopStatus = Schedule.FULL;
        }
        return stopStatus;
    }

    public Schedule() {
    }

    /**
     * Must read in the exact order writeToParcel writes, ending with the int that encodes
     * isSupportDivideTime as 1 or 0; realSeeTime is not part of the parcel.
     */
    private Schedule(Parcel in) {
        //注意:读取的时候要按大字段存放的规则来读取
        scheduFlow = in.readString();
        registerFlag = in.readString();
        registerCount = in.readString();
        remainCount = in.readString();
        clinicDate = in.readString();
        seeTime = in.readString();
        totalFee = in.readString();
        registerFee = in.readString();
        diagnoseFee = in.readString();
        additionalFee = in.readString();
        stopFlag = in.readString();
        showScTime = in.readString();
        waitNo = in.readString();
        hospitalCode = in.readString();
        departmentId = in.readString();
        sectionId = in.readString();
        depName = in.readString();
        isSupportDivideTime = in.readInt() != 0;
    }

    public void setRealSeeTime(String realSeeTime) {
    }

    public String getRealSeeTime() {
        if (getSeeTime() == null) {
            return "";
        }

        // Each session accepts either a numeric code or its word, and code 2 and 中午 both give 下午.
        // Any other non-empty text, such as a clock time like 08:30, passes through unchanged, and
        // an empty value gives an empty string.
        if ("1".equals(getSeeTime()) || "上午".equals(getSeeTime())) {
            return "上午";
        }
        else if ("2".equals(getSeeTime()) || "中午".equals(getSeeTime())) {
            return "下午";
        }
        else if ("3".equals(getSeeTime()) || "下午".equals(getSeeTime())) {
            return "下午";
        }
        else if ("4".equals(getSeeTime()) || "夜晚".equals(getSeeTime())) {
            return "夜晚";
        }
        else if ("5".equals(getSeeTime()) || "早班".equals(getSeeTime())) {
            return "早班";
        }
        else if ("6".equals(getSeeTime()) || "全天".equals(getSeeTime())) {
            return "全天";
        }
        else if (getSeeTime().length() > 0) {
            return getSeeTime();
        }

        return "";
    }

    public String getClinicDateAddFMPM() {
        String clinicDateAddFEPM = "";
        // When DateUtil reports zero days between now and the clinic date, the key is the display
        // text from getShowScTime. Otherwise the key is the reformatted date plus a period.
        if (DateUtil.daysBetween(DateUtil.getCurrentDateTime(), getClinicDate()).equals("0")) {
            clinicDateAddFEPM = getShowScTime();
        }
        else {
            String tempClinicDate = getClinicDate();
            String eeType = "MM月dd日 EEE";
            try {
                // A clinic date in yyyy-MM-dd form becomes month, day and weekday name per MM月dd日
                // EEE, using the default locale. If parsing fails, the raw string is kept and the
                // stack trace is printed.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(getClinicDate());
                sdf = new SimpleDateFormat(eeType);
                tempClinicDate = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            clinicDateAddFEPM = tempClinicDate;

            // The period is appended only when seeTime is not null; a null session leaves just the
            // date.
            if (getSeeTime() != null) {
                if (getRealSeeTime().contains(":")) {
                    String tempStrs[] = getSeeTime().split(":");
                    // For a clock time, the hour text before the colon is compared as a string
                    // with 12. For 14:00 the hour 14 sorts after 12, so 下午 is appended; 09:30 and
                    // 12:30 both give 上午.
                    if (tempStrs[0].compareTo("12") > 0) {
                        clinicDateAddFEPM += " 下午";
                    }
                    else {
                        clinicDateAddFEPM += " 上午";
                    }
                }
                else {
                    // For a session code, the period word from getRealSeeTime is appended after a
                    // space, e.g. seeTime 1 adds 上午.
                    clinicDateAddFEPM += " " + getRealSeeTime();
                }
            }
        }

        return clinicDateAddFEPM;
    }

    public String getScheduFlow() {
        return scheduFlow;
    }

    public void setScheduFlow(String scheduFlow) {
        this.scheduFlow = scheduFlow;
    }

    public String getRegisterFlag() {
        return registerFlag;
    }

    public void setRegisterFlag(String registerFlag) {
        this.registerFlag = registerFlag;
    }

    public String getRegisterCount() {
        return registerCount;
    }

    public void setRegisterCount(String registerCount) {
        this.registerCount = registerCount;
    }

    public String getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(String remainCount) {
        this.remainCount = remainCount;
    }

    public String getClinicDate() {
        return clinicDate;
    }

    public void setClinicDate(String clinicDate) {
        this.clinicDate = clinicDate;
    }

    /**
     * Set by setSeeTime, and Expert.setSchedules may force it to true when slots share a grouping
     * key.
     */
    public boolean isSupportDivideTime() {
        return isSupportDivideTime;
    }

    public void setSupportDivideTime(boolean isSupportDivideTime) {
        this.isSupportDivideTime = isSupportDivideTime;
    }

    public String getSeeTime() {
        return seeTime;
    }

    /**
     * Besides storing the value, this sets isSupportDivideTime: false for null or any named
     * session code or word, and true for other non-empty text such as a clock time. An empty
     * string leaves the flag as it was.
     */
    public void setSeeTime(String seeTime) {
        this.seeTime = seeTime;

        if (seeTime == null) {
            setSupportDivideTime(false);
        }
        else if ("1".equals(seeTime) || "上午".equals(seeTime)) {
            setSupportDivideTime(false);
        }
        else if ("2".equals(seeTime) || "中午".equals(seeTime)) {
            setSupportDivideTime(false);
        }
        else if ("3".equals(seeTime) || "下午".equals(seeTime)) {
            setSupportDivideTime(false);
        }
        else if ("4".equals(seeTime) || "夜晚".equals(seeTime)) {
            setSupportDivideTime(false);
        }
        else if ("5".equals(seeTime) || "早班".equals(seeTime)) {
            setSupportDivideTime(false);
        }
        else if ("6".equals(seeTime) || "全天".equals(seeTime)) {
            setSupportDivideTime(false);
        }
        else if (seeTime.length() > 0) {
            setSupportDivideTime(true);
        }
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getRegisterFee() {
        return registerFee;
    }

    public void setRegisterFee(String registerFee) {
        this.registerFee = registerFee;
    }

    public String getDiagnoseFee() {
        return diagnoseFee;
    }

    public void setDiagnoseFee(String diagnoseFee) {
        this.diagnoseFee = diagnoseFee;
    }

    public String getAdditionalFee() {
        return additionalFee;
    }

    public void setAdditionalFee(String additionalFee) {
        this.additionalFee = additionalFee;
    }

    public String getStopFlag() {
        // A null stop flag reads as 0.
        return stopFlag == null ? "0" : stopFlag;
    }

    public void setStopFlag(String stopFlag) {
        this.stopFlag = stopFlag;
    }

    public String getShowScTime() {
        // Today's slots show 今日 followed by the period; other dates are formatted by
        // DateUtil.getDoctorSchedule from the date and period.
        return clinicDate.equals(DateUtil.formatToday()) ? "今日" + getRealSeeTime() : DateUtil.getDoctorSchedule(clinicDate, getRealSeeTime());
    }

    public void setShowScTime(String showScTime) {
        this.showScTime = showScTime;
    }

    public String getWaitNo() {
        return waitNo;
    }

    public void setWaitNo(String waitNo) {
        this.waitNo = waitNo;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (!(o instanceof Schedule)) {
                return false;
            }

            Schedule sheduleTmp = (Schedule) o;
            // Two schedules are equal when both their flow number and section id match. Otherwise,
            // or if the comparison throws, the result falls back to Object identity.
            if (this.scheduFlow.equals(sheduleTmp.getScheduFlow()) && this.sectionId.equals(sheduleTmp.getSectionId())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract with the Parcel constructor, so adding or moving a
        // field needs the same change there.
        dest.writeString(scheduFlow);
        dest.writeString(registerFlag);
        dest.writeString(registerCount);
        dest.writeString(remainCount);
        dest.writeString(clinicDate);
        dest.writeString(seeTime);
        dest.writeString(totalFee);
        dest.writeString(registerFee);
        dest.writeString(diagnoseFee);
        dest.writeString(additionalFee);
        dest.writeString(stopFlag);
        dest.writeString(showScTime);
        dest.writeString(waitNo);
        dest.writeString(hospitalCode);
        dest.writeString(departmentId);
        dest.writeString(sectionId);
        dest.writeString(depName);
        dest.writeInt(isSupportDivideTime ? 1 : 0);
    }
}
