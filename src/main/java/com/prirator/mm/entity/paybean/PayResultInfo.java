/*
 * Holds a payment outcome (status code, time, patient name, department, amount and a list of tips)
 * and implements Parcelable so it can be put in an Intent or Bundle. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order; CREATOR connects that
 * constructor to Android's unmarshalling.
 */
package com.prirator.mm.entity.paybean;

import android.os.Parcel;
import android.os.Parcelable;
import com.prirator.mm.entity.Tips;
import java.util.ArrayList;

/**
 * 缴费结果，经Parcel传给结果页
 */
public class PayResultInfo implements Parcelable {

    private String tradeStatus = "";// "1" 成功，"2" 处理中，其他失败
    private String tradeTime = "";// 交易时间
    private String name = "";// 姓名
    private String departmentName = "";// 科室
    private String totalFee = "";// 金额
    /**
     * Starts as an empty list, so getTips returns a list rather than null unless setTips stores
     * null.
     */
    private ArrayList<Tips> tips = new ArrayList<Tips>();// 提示

    public String getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public ArrayList<Tips> getTips() {
        return tips;
    }

    public void setTips(ArrayList<Tips> tips) {
        this.tips = tips;
    }

    public PayResultInfo() {
    }

    /**
     * Reads five strings and then the tip list, in exactly the order writeToParcel writes them.
     * Reordering either side shifts values into the wrong fields.
     */
    private PayResultInfo(Parcel in) {
        tradeStatus = in.readString();
        tradeTime = in.readString();
        name = in.readString();
        departmentName = in.readString();
        totalFee = in.readString();
        // readTypedList fills an existing list, so a new one is created first.
        tips = new ArrayList<Tips>();
        in.readTypedList(tips, Tips.CREATOR);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeStatus);
        dest.writeString(tradeTime);
        dest.writeString(name);
        dest.writeString(departmentName);
        dest.writeString(totalFee);
        // Each Tips element is written through its own Parcelable code and read back with
        // Tips.CREATOR in the constructor.
        dest.writeTypedList(tips);
    }

    /**
     * Android looks up a public static field named exactly CREATOR to rebuild the object from a
     * Parcel.
     */
    public static final Creator<PayResultInfo> CREATOR = new Creator<PayResultInfo>() {
        @Override
        public PayResultInfo createFromParcel(Parcel in) {
            return new PayResultInfo(in);
        }

        @Override
        public PayResultInfo[] newArray(int size) {
            return new PayResultInfo[size];
        }
    };
}
