/*
 * Carries one image identifier and can be passed through an Android Parcel. The parcel holds
 * exactly one string, written by writeToParcel and read back by the private constructor that
 * CREATOR calls.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 病历图片，上传图片后返回imageId
 */
public class MyRecordImage implements Parcelable {

    /**
     * Starts empty rather than null, so a new instance writes a non-null string unless setImageId
     * stores null.
     */
    private String imageId = "";// 图片编号

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public MyRecordImage() {
    }

    private MyRecordImage(Parcel in) {
        imageId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
    }

    public static final Creator<MyRecordImage> CREATOR = new Creator<MyRecordImage>() {
        @Override
        public MyRecordImage createFromParcel(Parcel in) {
            return new MyRecordImage(in);
        }

        @Override
        public MyRecordImage[] newArray(int size) {
            return new MyRecordImage[size];
        }
    };
}
