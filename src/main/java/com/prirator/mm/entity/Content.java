/*
 * Carries a subtitle and text through a Parcel. writeToParcel writes subTitle then content, and
 * the private Parcel constructor reads them back in that order, so the two must stay aligned.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提示内容，随Tips一起经Parcel传递
 */
public class Content implements Parcelable {

    /**
     * Starts empty, but a null passed to a setter is written to the Parcel and read back as null.
     */
    private String subTitle = "";// 小标题
    private String content = "";// 内容

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Content() {
    }

    private Content(Parcel in) {
        subTitle = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subTitle);
        dest.writeString(content);
    }

    /**
     * The static field the Parcelable framework uses to rebuild single instances and arrays.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
