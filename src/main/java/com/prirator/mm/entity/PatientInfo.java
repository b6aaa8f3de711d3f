/*
 * Describes one patient by name, ID, phone number, guardian ID and a card flag, and carries a flag
 * that controls how the phone number is shown. Identity rests on patientID alone: equals and
 * hashCode use only that field, while toString gives the trimmed name. The masked getters pass the
 * raw values to Validator.maskString. The object crosses Android components as a Parcel, with
 * writeToParcel and the private Parcel constructor handling the fields in the same order.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirator.mm.common.util.Validator;

public class PatientInfo implements Parcelable {
    
    private String patientName = "";
    private String patientID = "";
    private String patientPhoneNum = "";
    private String guarderIdNo = "";
    /**
     * Starts as the string "0" rather than empty, so an instance built without a flag still
     * carries that value.
     */
    private String cardFlag = "0";
    /**
     * Defaults to true, so getShowPatientPhoneNum passes true to the masking call unless a caller
     * sets it to false.
     */
    private boolean needHideInfo = true;

    public String getCardFlag() {
        return cardFlag;
    }

    public void setCardFlag(String cardFlag) {
        this.cardFlag = cardFlag;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public void setPatientPhoneNum(String patientPhoneNum) {
        this.patientPhoneNum = patientPhoneNum;
    }

    public String getPatientPhoneNum() {
        return patientPhoneNum;
    }
    
    public void setGuarderIdNo(String guarderIdNo) {
        this.guarderIdNo = guarderIdNo;
    }

    public String getGuarderIdNo() {
        return guarderIdNo;
    }
    
    public PatientInfo() {
    }

    public PatientInfo(String patientName, String patientID, String patientPhoneNum) {
        this.patientName = patientName;
        this.patientID = patientID;
        this.patientPhoneNum = patientPhoneNum;
    }
    
    public boolean isNeedHideInfo() {
        return needHideInfo;
    }

    public void setNeedHideInfo(boolean needHideInfo) {
        this.needHideInfo = needHideInfo;
    }

    /**
     * The phone number's masking follows needHideInfo, while getShowPatientID below always passes
     * true no matter what the flag holds.
     */
    public String getShowPatientPhoneNum() {
        return Validator.maskString(this.patientPhoneNum, needHideInfo);
    }
    
    public String getShowPatientID() {
        return Validator.maskString(this.patientID, true);
    }
    
    @Override
    public String toString() {
        return patientName.trim();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (!(o instanceof PatientInfo)) {
            return false;
        } else {
            PatientInfo info = (PatientInfo)o;
            return info.patientID.equals(this.patientID);
        }
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the same single field equals compares, so equal patients always share a hash
        // code.
        return this.patientID.hashCode();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order differs from the field declarations; the Parcel constructor reads guarderIdNo,
        // patientID, patientName, patientPhoneNum, the flag byte and cardFlag in this same order.
        dest.writeString(guarderIdNo);
        dest.writeString(patientID);
        dest.writeString(patientName);
        dest.writeString(patientPhoneNum);
        // The boolean is sent as a byte, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeByte((byte) (needHideInfo ? 1 : 0));
        dest.writeString(cardFlag);
    }

    private PatientInfo(Parcel in) {
        guarderIdNo = in.readString();
        patientID = in.readString();
        patientName = in.readString();
        patientPhoneNum = in.readString();
        needHideInfo = in.readByte() == 1;
        cardFlag = in.readString();
    }

    public static final Parcelable.Creator<PatientInfo> CREATOR = new Parcelable.Creator<PatientInfo>() {
        public PatientInfo createFromParcel(Parcel in) {
            return new PatientInfo(in);
        }

        public PatientInfo[] newArray(int size) {
            return new PatientInfo[size];
        }
    };

}
