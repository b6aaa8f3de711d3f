/*
 * Describes one report entry, adding its own fields to those inherited from Tjbg. Several getters
 * return the inherited value when it is non-empty and fall back to the local field. equals,
 * however, compares only the local reportId and hospitalCode. setReportDate also turns the date
 * into reportTime, which drives compareTo and month(), and -1 marks a date that could not be
 * converted. Parceling writes Tjbg's part first and then this class's fields.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ab.c.b;

import java.util.Calendar;
import java.util.Date;

public class ReportInfo extends Tjbg implements Parcelable, Comparable<ReportInfo> {
    /** 就诊信息流水号 */
    private String flow = "";
    private String reportFlow = "";
    /** 医院名称 */
    private String hospitalName = "";
    /** 姓名，档案名 */
    private String name = "";
    /** 体检患者名称 */
    private String patientName = "";
    /** 是否有体检大项 */
    private String reportCheckMore = "";
    /** 就诊编号,体检编号 */
    private String reportId = "";
    /** 查询方式 */
    private String queryType = "";
    /** 日期 */
    private String reportDate = "";
    /** 对应hospitalName */
    private String hospitalCode = "";
    /** 报告类型 */
    private String reportType = "";
    /** 打印标志 */
    private String printFlag;
    private String showUrl = "";
    /** 是否自己的 1是自己的 -1不是自己的 */
    private int isMe;

    /**
     * Holds label text rather than the raw code, because setReportClass maps the code to a label.
     */
    private String reportClass = "";

    /** 源时间,毫秒值，用于排序 */
    private long reportTime;

    /**
     * printFlag has no field initializer, so this constructor is what makes it "" instead of null.
     * isMe and reportTime stay 0, and 0 is not negative, so such a report sorts as the earliest
     * real time until setReportDate runs.
     */
    public ReportInfo() {
        super();
        flow = "";
        reportFlow = "";
        hospitalName = "";
        name = "";
        patientName = "";
        reportCheckMore = "";
        reportId = "";
        reportDate = "";
        reportType = "";
        reportClass = "";
        printFlag = "";
        showUrl = "";
        queryType = "";
        hospitalCode = "";
    }

    /**
     * super(in) must consume Tjbg's part of the parcel first, because writeToParcel writes that
     * part before isMe and the fields below.
     */
    protected ReportInfo(Parcel in) {
        super(in);
        isMe = in.readInt();
        flow = in.readString();
        reportFlow = in.readString();
        hospitalName = in.readString();
        name = in.readString();
        patientName = in.readString();
        reportCheckMore = in.readString();
        reportId = in.readString();
        reportDate = in.readString();
        reportType = in.readString();
        reportClass = in.readString();
        printFlag = in.readString();
        showUrl = in.readString();
        queryType = in.readString();
        hospitalCode = in.readString();
        reportTime = in.readLong();
    }

    /**
     * Copies only the fields declared here, with reportTime copied directly rather than re-derived
     * from reportDate. The Tjbg part comes from its no-argument constructor, not from info.
     */
    public ReportInfo(ReportInfo info) {
        isMe = info.isMe;
        flow = info.flow;
        reportFlow = info.reportFlow;
        hospitalName = info.hospitalName;
        name = info.name;
        patientName = info.patientName;
        reportCheckMore = info.reportCheckMore;
        reportId = info.reportId;
        reportDate = info.reportDate;
        reportTime = info.reportTime;
        reportType = info.reportType;
        reportClass = info.reportClass;
        printFlag = info.printFlag;
        showUrl = info.showUrl;
        queryType = info.queryType;
        hospitalCode = info.hospitalCode;
    }

    /**
     * Returns 1 or -1 once setIsMe has run, and 0 before that.
     */
    public int isMe() {
        return isMe;
    }

    public void setIsMe(boolean me) {
        isMe = me ? 1 : -1;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getReportFlow() {
        return reportFlow;
    }

    public void setReportFlow(String reportFlow) {
        this.reportFlow = reportFlow;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHospitalName() {
        // TextUtils.isEmpty treats null and "" as empty, so either value from getOrgName falls
        // back to the local hospitalName.
        return !TextUtils.isEmpty(super.getOrgName()) ? super.getOrgName() : hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getReportId() {
        // Prefers getTjbh from Tjbg, but equals still compares the local reportId field, not this
        // result.
        return !TextUtils.isEmpty(super.getTjbh()) ? super.getTjbh() : reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportDate() {
        // A date from getZjrq wins when it is non-empty, but reportTime comes only from
        // setReportDate, so the two can describe different dates.
        return !TextUtils.isEmpty(super.getZjrq()) ? super.getZjrq() : reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;

        // Any exception from the b.a call, or from getTime on its result, sets reportTime to -1,
        // which compareTo and month() treat as having no time.
        try {
            reportTime = b.a(reportDate, "yyyy-MM-dd HH:mm:ss").getTime();
        } catch (Exception e) {
            reportTime = -1;
        }
    }

    @Override
    public String getPatientName() {
        // Only the local fallback is trimmed; a value from Tjbg is returned as it is.
        return !TextUtils.isEmpty(super.getPatientName()) ? super.getPatientName() : patientName.trim();
    }

    @Override
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String value) {
        // Null or "" gives "常规报告", "2" gives "微生物", and "1" or any other integer gives "常规报告".
        // Non-numeric text makes Integer.valueOf throw NumberFormatException out of this setter,
        // leaving reportClass unchanged.
        if (value == null || value.equals("")) {
            reportClass = "常规报告";
        } else {
            switch (Integer.valueOf(value)) {
            case 1:
                reportClass = "常规报告";
                break;
            case 2:
                reportClass = "微生物";
                break;
            default:
                reportClass = "常规报告";
                break;
            }
        }
    }

    public String getPrintFlag() {
        return printFlag;
    }

    public void setPrintFlag(String printFlag) {
        this.printFlag = printFlag;
    }

    /**
     * "3" gives 3. Null, "" or non-numeric text prints the stack trace and gives 0, so 0 also
     * stands for an unreadable flag.
     */
    public int checkPrintFlag() {
        int resultFlag = 0;
        try {
            resultFlag = Integer.valueOf(printFlag);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return resultFlag;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public String getReportCheckMore() {
        return reportCheckMore;
    }

    public void setReportCheckMore(String reportCheckMore) {
        this.reportCheckMore = reportCheckMore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReportInfo)) {
            return false;
        }
        ReportInfo report = (ReportInfo) o;
        // Uses the fields, not getReportId, so two reports with the same Tjbh but different local
        // reportId are not equal.
        return reportId.equals(report.reportId) && hospitalCode.equals(report.hospitalCode);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tjbg's part goes first, and the order below must match the Parcel constructor field by
        // field.
        super.writeToParcel(dest, flags);
        dest.writeInt(isMe);
        dest.writeString(flow);
        dest.writeString(reportFlow);
        dest.writeString(hospitalName);
        dest.writeString(name);
        dest.writeString(patientName);
        dest.writeString(reportCheckMore);
        dest.writeString(reportId);
        dest.writeString(reportDate);
        dest.writeString(reportType);
        dest.writeString(reportClass);
        dest.writeString(printFlag);
        dest.writeString(showUrl);
        dest.writeString(queryType);
        dest.writeString(hospitalCode);
        dest.writeLong(reportTime);
    }

    public static final Creator<ReportInfo> CREATOR = new Creator<ReportInfo>() {
        @Override
        public ReportInfo createFromParcel(Parcel in) {
            return new ReportInfo(in);
        }

        @Override
        public ReportInfo[] newArray(int size) {
            return new ReportInfo[size];
        }
    };

    @Override
    public int compareTo(ReportInfo another) {
        // Reports whose reportTime is -1 sort before all others and equal to each other. Otherwise
        // reports sort ascending by reportTime.
        if (reportTime < 0 || another.reportTime < 0) {
            return reportTime < 0 ? (another.reportTime < 0 ? 0 : -1) : 1;
        }
        // Times 1000 and 2000 give -1, so sorting puts older reports first.
        return reportTime > another.reportTime ? 1 : reportTime < another.reportTime ? -1 : 0;
    }

    /**
     * Uses the default time zone. Calendar.MONTH counts from 0, so the +1 makes March month 3. A
     * reportTime of 0 yields the epoch's month in local time.
     */
    public Month month() {
        if (reportTime < 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(reportTime));
        return new Month(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * A year and month pair for bucketing reports; compareTo orders by year, then by month.
     * month() always gives months 1 to 12, so month 0 can come only from the constructor or
     * setMonth.
     */
    public static class Month implements Comparable<Month> {

        private int year;
        private int month;

        public Month(int year, int month) {
            this.year = year;
            this.month = month;
        }

        public int getType() {
            // Gives 0 only when month is 0 and 1 for every other value, including months above 12.
            return month == 0 ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Month)) {
                return false;
            }
            Month m = (Month) o;
            return m.year == year && m.month == month;
        }

        @Override
        public String toString() {
            // Has no zero padding, so month 3 prints as a single digit after the hyphen.
            return year + "-" + month;
        }

        @Override
        public int compareTo(Month another) {
            if (year > another.year) {
                return 1;
            }
            if (year < another.year) {
                return -1;
            }
            if (month > another.month) {
                return 1;
            }
            if (month < another.month) {
                return -1;
            }
            return 0;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public void setMonth(int month) {
            this.month = month;
        }

    }

}
