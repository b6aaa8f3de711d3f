/*
 * Holds six plain string properties and carries them across Android Parcels. The private Parcel
 * constructor, reached through CREATOR, reads the strings back in the order writeToParcel wrote
 * them.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportItemDetail implements Parcelable {
    private String itemCode;
    private String itemName;
    private String itemValue;
    private String itemFlag;
    private String itemUnit;
    private String itemRefrence;
    
    public ReportItemDetail() {
    }
    
    public String getItemCode() {
        return itemCode;
    }
    
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
    
    public String getItemName() {
        return itemName;
    }
    
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
    
    public String getItemValue() {
        return itemValue;
    }
    
    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
    
    public String getItemFlag() {
        return itemFlag;
    }
    
    public void setItemFlag(String itemFlag) {
        this.itemFlag = itemFlag;
    }
    
    public String getItemUnit() {
        return itemUnit;
    }
    
    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }
    
    public String getItemRefrence() {
        return itemRefrence;
    }
    
    public void setItemRefrence(String itemRefrence) {
        this.itemRefrence = itemRefrence;
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are among the contents, so no content flags are reported.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemCode);
        dest.writeString(itemFlag);
        dest.writeString(itemName);
        dest.writeString(itemRefrence);
        dest.writeString(itemUnit);
        dest.writeString(itemValue);
    }
    
    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ReportItemDetail> CREATOR = new Parcelable.Creator<ReportItemDetail>() {
        @Override
        public ReportItemDetail createFromParcel(Parcel source) {
            return new ReportItemDetail(source);
        }
        
        @Override
        public ReportItemDetail[] newArray(int size) {
            return new ReportItemDetail[size];
        }
    };
    
    /**
     * Each readString returns the next string in sequence, so this order has to match
     * writeToParcel exactly.
     */
    private ReportItemDetail(Parcel in) {
        itemCode = in.readString();
        itemFlag = in.readString();
        itemName = in.readString();
        itemRefrence = in.readString();
        itemUnit = in.readString();
        itemValue = in.readString();
    }
}
