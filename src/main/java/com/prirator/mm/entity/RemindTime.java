/*
 * Holds a reminder time of day as text plus its parsed hour and minute. setRemindTime is where the
 * text is parsed. The Parcel path copies all three fields in a fixed order, and hashCode packs
 * hour and minute into the number that compareTo orders by.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 取药提醒的时间
 */
public class RemindTime implements Parcelable, Comparable<RemindTime> {
    /**
     * 提醒的时间
     */
    private String remindTime = "";

    /**
     * 提醒的小时
     */
    private int hour;
    /**
     * 提醒的分钟
     */
    private int minute;

    public static final Creator<RemindTime> CREATOR = new Creator<RemindTime>() {

        @Override
        public RemindTime createFromParcel(Parcel source) {
            return new RemindTime(source);
        }

        @Override
        public RemindTime[] newArray(int size) {
            return new RemindTime[size];
        }

    };

    public RemindTime() {

    }

    private RemindTime(Parcel source) {
        remindTime = source.readString();
        hour = source.readInt();
        minute = source.readInt();
    }

    public RemindTime(String time) {
        setRemindTime(time);
    }

    /**
     * 提醒的时间
     */
    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
        // "08:30" gives hour 8 and minute 30. Any failure, such as null, no colon or non-digits,
        // is swallowed. remindTime still takes the new text, while hour and minute keep their
        // earlier values, or only hour changes when just the minute part fails.
        try {
            String[] spt = remindTime.split(":");
            hour = Integer.valueOf(spt[0]);
            minute = Integer.valueOf(spt[1]);
        } catch (Exception e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the private Parcel constructor, which reads the same three values
        // back in sequence.
        dest.writeString(remindTime);
        dest.writeInt(hour);
        dest.writeInt(minute);
    }

    @Override
    public int hashCode() {
        // 8:30 gives 830; with minutes 0 to 59, a larger value means a later time.
        return hour * 100 + minute;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemindTime && ((RemindTime) o).remindTime.equals(remindTime) ? true : super.equals(o);
    }

    @Override
    public int compareTo(RemindTime another) {
        // Returns 1 when this time is later, -1 when earlier, and 0 for equal times.
        return Integer.compare(hashCode(), another.hashCode());
    }
}
