/*
 * Holds a hospital's full detail for display: codes, name, image and logo URLs, level, phone,
 * coordinate, description and address. The object is passed between Android components as a
 * Parcelable, with no database table. The Parcel constructor and writeToParcel must handle the
 * eleven strings in the same order, and CREATOR links the two when a Parcel is unpacked.
 */
package com.prirator.mm.entity.hosdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 保存的医院信息
 */
public class HosDetail implements Parcelable {
    /**
     * All fields default to empty strings, so an object built with the no-arg constructor returns
     * non-null values until a setter stores something else.
     */
    private String areaCode = "";
    private String areaName = "";
    private String hospitalCode = "";
    private String hospitalName = "";
    private String hospitalImgUrl = "";
    private String hospitalLogoUrl = "";
    private String hospitalLevel = "";
    private String hospitalPhone = "";
    private String hospitalCoordinate = "";
    private String hospitalDesc = "";
    private String hospitalAddress = "";

    public HosDetail() {
    }

    /**
     * Reads the eleven strings in the same order writeToParcel writes them. Adding a field means
     * adding it at the same position in both methods, or later fields get the wrong values.
     */
    protected HosDetail(Parcel in) {
        this.areaCode = in.readString();
        this.areaName = in.readString();
        this.hospitalCode = in.readString();
        this.hospitalName = in.readString();
        this.hospitalImgUrl = in.readString();
        this.hospitalLogoUrl = in.readString();
        this.hospitalLevel = in.readString();
        this.hospitalPhone = in.readString();
        this.hospitalCoordinate = in.readString();
        this.hospitalDesc = in.readString();
        this.hospitalAddress = in.readString();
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

    public String getHospitalImgUrl() {
        return hospitalImgUrl;
    }

    public void setHospitalImgUrl(String hospitalImgUrl) {
        this.hospitalImgUrl = hospitalImgUrl;
    }

    public String getHospitalLogoUrl() {
        return hospitalLogoUrl;
    }

    public void setHospitalLogoUrl(String hospitalLogoUrl) {
        this.hospitalLogoUrl = hospitalLogoUrl;
    }

    public String getHospitalLevel() {
        return hospitalLevel;
    }

    public void setHospitalLevel(String hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public String getHospitalPhone() {
        return hospitalPhone;
    }

    public void setHospitalPhone(String hospitalPhone) {
        this.hospitalPhone = hospitalPhone;
    }

    public String getHospitalCoordinate() {
        return hospitalCoordinate;
    }

    public void setHospitalCoordinate(String hospitalCoordinate) {
        this.hospitalCoordinate = hospitalCoordinate;
    }

    public String getHospitalDesc() {
        return hospitalDesc;
    }

    public void setHospitalDesc(String hospitalDesc) {
        this.hospitalDesc = hospitalDesc;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public void setHospitalAddress(String hospitalAddress) {
        this.hospitalAddress = hospitalAddress;
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    /**
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor: area code first and
        // hospital address last.
        dest.writeString(this.areaCode);
        dest.writeString(this.areaName);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.hospitalName);
        dest.writeString(this.hospitalImgUrl);
        dest.writeString(this.hospitalLogoUrl);
        dest.writeString(this.hospitalLevel);
        dest.writeString(this.hospitalPhone);
        dest.writeString(this.hospitalCoordinate);
        dest.writeString(this.hospitalDesc);
        dest.writeString(this.hospitalAddress);
    }

    /**
     * The Android Parcelable framework uses this to rebuild a HosDetail, or an array of HosDetail,
     * from a Parcel. createFromParcel hands the Parcel straight to the protected constructor.
     */
    public static final Creator<HosDetail> CREATOR = new Creator<HosDetail>() {
        @Override
        public HosDetail createFromParcel(Parcel in) {
            return new HosDetail(in);
        }

        @Override
        public HosDetail[] newArray(int size) {
            return new HosDetail[size];
        }
    };
}
