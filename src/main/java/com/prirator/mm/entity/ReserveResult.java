/*
 * Holds the result of a booking: outpatient type, registration address, verify code, booking
 * number and a list of Tips. It travels through Android Parcels, and writeToParcel and the private
 * Parcel constructor handle the fields in the same order.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirator.mm.common.util.StringUtils;

import java.util.ArrayList;

/**
 * 预约挂号结果实体（记录）
 */
public class ReserveResult implements Parcelable {
    private String       preRegisterFlow; // 门诊类型
    private String       registerAddress; // 挂号地址
    private String       verifyCode; // 预约就诊码
    private String       yyNO; // 预约号
    /**
     * Unlike in Reservation, tips has no initial list. getTips returns null until setTips is
     * called or the object is rebuilt from a Parcel.
     */
    private ArrayList<Tips> tips;


    public String getPreRegisterFlow() {
        return preRegisterFlow;
    }

    public void setPreRegisterFlow(String preRegisterFlow) {
        this.preRegisterFlow = preRegisterFlow;
    }

    public String getRegisterAddress() {
        return registerAddress;
    }

    public void setRegisterAddress(String registerAddress) {
        this.registerAddress = registerAddress;
    }

    public String getVerifyCode() {
        // Values that StringUtils.isEmpty judges empty come back as an empty string; any other
        // value is returned as stored.
        return StringUtils.isEmpty(verifyCode) ? "" : verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getYyNO() {
        return yyNO;
    }

    public void setYyNO(String yyNO) {
        this.yyNO = yyNO;
    }

    public ArrayList<Tips> getTips() {
        return tips;
    }

    public void setTips(ArrayList<Tips> tips) {
        this.tips = tips;
    }

    public ReserveResult() {
    }

    /**
     * Reads the fields in writeToParcel's order. The fresh list gives readTypedList somewhere to
     * put the Tips, so an unparceled result always has a non-null tips list.
     */
    private ReserveResult(Parcel in) {
        preRegisterFlow = in.readString();
        registerAddress = in.readString();
        verifyCode = in.readString();
        yyNO = in.readString();
        tips = new ArrayList<Tips>();
        in.readTypedList(tips, Tips.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(preRegisterFlow);
        dest.writeString(registerAddress);
        dest.writeString(verifyCode);
        dest.writeString(yyNO);
        dest.writeTypedList(tips);
    }

    public static final Parcelable.Creator<ReserveResult> CREATOR = new Parcelable.Creator<ReserveResult>() {
        @Override
        public ReserveResult createFromParcel(Parcel source) {
            return new ReserveResult(source);
        }

        @Override
        public ReserveResult[] newArray(int size) {
            return new ReserveResult[size];
        }
    };
}
