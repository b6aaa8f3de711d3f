/*
 * Holds one parent department of a hospital: the hospital code plus the department's id and name.
 * It is stored in the xUtils "ParentDepartments" table and passed between Android components as a
 * Parcelable. Its three strings are written and read in the same order: hosCode, id, then name.
 */
package com.prirator.mm.entity.hosdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirator.mm.db.table.DbEntity;
import com.lidroid.xutils.db.annotation.Table;

/**
 *    父科室所表示的类
 */
@Table(name="ParentDepartments")
public class ParentDepartments extends DbEntity implements Parcelable {

    /**
     * The hospital this department belongs to; it starts as an empty string, like the other
     * fields.
     */
    private String hosCode = "";
    /** 父科室的ID */
    private String parentDepartmentId = "";
    /** 父科室的名称 */
    private String parentDepartmentName = "";

    public ParentDepartments() {

    }

    /**
     * This constructor is private, so only CREATOR inside the class can build an object from a
     * Parcel. It reads the fields in the same order writeToParcel writes them.
     */
    private ParentDepartments(Parcel in) {
        this.hosCode = in.readString();
        this.parentDepartmentId = in.readString();
        this.parentDepartmentName = in.readString();
    }

    /**
     * The Android Parcelable framework uses this to rebuild ParentDepartments objects, or arrays
     * of them, from a Parcel.
     */
    public static final Creator<ParentDepartments> CREATOR = new Creator<ParentDepartments>() {
        @Override
        public ParentDepartments createFromParcel(Parcel in) {
            return new ParentDepartments(in);
        }

        @Override
        public ParentDepartments[] newArray(int size) {
            return new ParentDepartments[size];
        }
    };

    public String getHosCode() {
        return hosCode;
    }

    public void setHosCode(String hosCode) {
        this.hosCode = hosCode;
    }

    public String getParentDepartmentId() {
        return parentDepartmentId;
    }

    public void setParentDepartmentId(String parentDepartmentId) {
        this.parentDepartmentId = parentDepartmentId;
    }

    public String getParentDepartmentName() {
        return parentDepartmentName;
    }

    public void setParentDepartmentName(String parentDepartmentName) {
        this.parentDepartmentName = parentDepartmentName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the private constructor would swap the id and name
        // values when the object is rebuilt.
        dest.writeString(this.hosCode);
        dest.writeString(this.parentDepartmentId);
        dest.writeString(this.parentDepartmentName);
    }
}
