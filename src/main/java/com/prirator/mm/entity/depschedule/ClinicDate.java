/*
 * Holds one clinic date string that can travel through an Android Parcel and be compared by value.
 * Because equals and hashCode both use only that string, lists of these can be de-duplicated with
 * hash-based sets.
 */
package com.prirator.mm.entity.depschedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 就诊时间
 */
public class ClinicDate implements Parcelable {

    public static final Creator<ClinicDate> CREATOR = new Creator<ClinicDate>() {

        @Override
        public ClinicDate createFromParcel(Parcel source) {
            //注意:读取的时候要按大字段存放的规则来读取
            return new ClinicDate(source);
        }

        @Override
        public ClinicDate[] newArray(int size) {
            return new ClinicDate[size];
        }
    };
    /**
     * 就诊时间
     */
    private String clinicDate = "";

    public ClinicDate() {
    }

    private ClinicDate(Parcel in) {
        //注意:读取的时候要按大字段存放的规则来读取
        this.clinicDate = in.readString();
    }

    public ClinicDate(String clinicDate) {
        this.clinicDate = clinicDate;
    }

    public String getClinicDate() {
        return clinicDate;
    }

    public void setClinicDate(String clinicDate) {
        this.clinicDate = clinicDate;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their date strings match; any argument that is not a
        // ClinicDate, including null, gives false.
        if (o instanceof ClinicDate) {
            ClinicDate clinicDateTmp = (ClinicDate) o;
            if (clinicDate.equals(clinicDateTmp.getClinicDate())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return clinicDate == null ? 0 : clinicDate.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only the date string, which the private Parcel constructor reads
        // back.
        dest.writeString(clinicDate);
    }
}
