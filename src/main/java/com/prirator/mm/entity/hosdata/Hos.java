/*
 * Holds one hospital's record: area, code, name, coordinate, address and order number. The record
 * is stored in the xUtils "Hospital" table and is passed between Android components as a
 * Parcelable. Fields marked @Transient are left out of the table, but both Parcel methods still
 * carry them, in one fixed order. compareTo orders hospitals by two support flags.
 * getDistanceFromUserToDispaly builds its text from distanceFromUser each time it is called.
 */
package com.prirator.mm.entity.hosdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.db.table.DbEntity;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.text.DecimalFormat;

/**
 * 保存的医院信息
 */
@Table(name="Hospital")
public class Hos extends DbEntity implements Parcelable,Comparable{
    /**
     * Every String field starts as an empty string, so a new Hos returns non-null values until a
     * setter or the Parcel supplies something else.
     */
    private String areaCode = ""; // 地区编号
    private String areaName = ""; // 地区名称
    private String hospitalCode = ""; // 医院编号
    private String hospitalName = ""; // 医院名称
    private String hospitalCoordinate = ""; // 医院坐标
    private String hospitalAddress = ""; // 医院地址
    private String orderNo = "";

    @Transient
    private String isSupportReg = "0"; // 是否支持预约
    /**
     * Written to and read from the Parcel as a byte, so a Hos rebuilt from a Parcel keeps this
     * value.
     */
    @Transient
    private boolean isSupportListPay;// 是否支持清单缴费
    @Transient
    private String isSupportQueue = "0"; // 是否支持排队
    @Transient
    private String isSupportReport = "";
    @Transient
    private String isSupportHospitalized = "0";// 是否支持住院查询
    /**
     * This is a numeric string in metres, parsed by getDistanceFromUserToDispaly; an empty value
     * gives empty display text.
     */
    @Transient
    private String distanceFromUser = "";
    @Transient
    private String distanceFromUserToDispaly = "";

    public Hos() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; moving a line on either side
     * shifts every later field.
     */
    protected Hos(Parcel in) {
        this.areaCode = in.readString();
        this.areaName = in.readString();
        this.hospitalCode = in.readString();
        this.hospitalName = in.readString();
        this.hospitalCoordinate = in.readString();
        this.hospitalAddress = in.readString();
        this.orderNo = in.readString();
        this.isSupportReg = in.readString();
        this.isSupportListPay = in.readByte() != 0;
        this.isSupportQueue = in.readString();
        this.isSupportReport = in.readString();
        this.isSupportHospitalized = in.readString();
        this.distanceFromUser = in.readString();
        this.distanceFromUserToDispaly = in.readString();
    }

    public String getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(String distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    /**
     * The result is computed from distanceFromUser, not read from distanceFromUserToDispaly. For
     * example, "250" gives "250m", "50" gives "100m", and 0, negative numbers or anything over
     * 1000000 give "".
     */
    public String getDistanceFromUserToDispaly() {
        String display;
        if (StringUtils.isEmpty(distanceFromUser)) {
            display = "";
        } else {
            // The cast drops the fraction, so "1000.9" becomes 1000, which is not over 1000 and is
            // shown as "1000m". A non-numeric string makes parseDouble throw
            // NumberFormatException.
            int distance = (int)Double.parseDouble(distanceFromUser);
            String dis = "";
            if (distance <= 1000000) {// 一百万米，一千公里
                if (distance > 1000) {
                    // 1500 becomes 1.5f and is shown as "1.5km"; 2345 becomes 2.345f, which the
                    // one-decimal pattern shows as "2.3km".
                    dis = new DecimalFormat("##0.0").format(distance/1000.0f)+"km";
                } else if (distance > 100) {
                    dis = distance + "m";
                } else if (distance > 0) {
                    // Any distance from 1 to 100 metres is shown as "100m".
                    dis = "100m";
                }
            }
            display = dis;
        }
        return display;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHospitalCoordinate() {
        return hospitalCoordinate;
    }

    public void setHospitalCoordinate(String hospitalCoordinate) {
        this.hospitalCoordinate = hospitalCoordinate;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public void setHospitalAddress(String hospitalAddress) {
        this.hospitalAddress = hospitalAddress;
    }

    public String getIsSupportReg() {
        return isSupportReg;
    }

    public void setIsSupportReg(String isSupportReg) {
        this.isSupportReg = isSupportReg;
    }

    public boolean getIsSupportListPay() {
        return isSupportListPay;
    }

    public void setSupportListPay(boolean isSupportListPay) {
        this.isSupportListPay = isSupportListPay;
    }

    public String getIsSupportQueue() {
        return isSupportQueue;
    }

    public void setIsSupportQueue(String isSupportQueue) {
        this.isSupportQueue = isSupportQueue;
    }

    public String getIsSupportReport() {
        return isSupportReport;
    }

    public void setIsSupportReport(String isSupportReport) {
        this.isSupportReport = isSupportReport;
    }

    public String getIsSupportHospitalized() {
        return isSupportHospitalized;
    }

    public void setIsSupportHospitalized(String isSupportHospitalized) {
        this.isSupportHospitalized = isSupportHospitalized;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor. The boolean is written as one
        // byte, 1 or 0, and the constructor reads it back as true when the byte is not 0.
        dest.writeString(this.areaCode);
        dest.writeString(this.areaName);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.hospitalName);
        dest.writeString(this.hospitalCoordinate);
        dest.writeString(this.hospitalAddress);
        dest.writeString(this.orderNo);
        dest.writeString(this.isSupportReg);
        dest.writeByte(this.isSupportListPay ? (byte) 1 : (byte) 0);
        dest.writeString(this.isSupportQueue);
        dest.writeString(this.isSupportReport);
        dest.writeString(this.isSupportHospitalized);
        dest.writeString(this.distanceFromUser);
        dest.writeString(this.distanceFromUserToDispaly);
    }

    /**
     * The Android Parcelable framework uses this to rebuild a Hos, or an array of Hos, from a
     * Parcel.
     */
    public static final Creator<Hos> CREATOR = new Creator<Hos>() {
        @Override
        public Hos createFromParcel(Parcel in) {
            return new Hos(in);
        }

        @Override
        public Hos[] newArray(int size) {
            return new Hos[size];
        }
    };

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object oth) {
        // Casts without checking, so comparing with a non-Hos throws ClassCastException. Each side
        // gets a score: 0x20 if isSupportReg equals "3", plus 0x10 if list pay is supported.
        Hos other = (Hos) oth;
        int otherHosRegType = 0;
        otherHosRegType |= other.getIsSupportReg().equals("3") ? 0x20 : 0;
        otherHosRegType |= other.getIsSupportListPay() ? 0x10 : 0;
        int thisHosRegType = 0;
        thisHosRegType |= this.getIsSupportReg().equals("3") ? 0x20 : 0;
        thisHosRegType |= this.getIsSupportListPay() ? 0x10 : 0;
        // A higher score sorts earlier. If this scores 0x20 and other scores 0x10, the result is
        // -1 and this comes first. Equal scores return 0, so a stable sort keeps their existing
        // order.
        return otherHosRegType > thisHosRegType ? 1 : (otherHosRegType == thisHosRegType ? 0 : -1);
    }
}
