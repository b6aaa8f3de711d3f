/*
 * Carries a user's step-count profile and totals as strings, so they can be passed between Android
 * components in a Parcel. writeToParcel writes eleven string fields in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order. Any
 * field that is added, removed or reordered must change in both methods together, or values land
 * in the wrong fields. Every field starts as "", so a new instance has no nulls. A setter can
 * still store null, and Parcel carries null strings through unchanged.
 */
package com.prirator.mm.entity.pedometer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户步数信息
 */
public class UserStepInfo implements Parcelable {

    /**
     * Android finds this field by the name CREATOR when it rebuilds instances from a Parcel, so it
     * must stay public, static and named exactly this. newArray lets typed arrays of this class be
     * read back from a parcel.
     */
    public static final Creator<UserStepInfo> CREATOR = new Creator<UserStepInfo>() {
                                                          public UserStepInfo createFromParcel(Parcel source) {
                                                              return new UserStepInfo(source);
                                                          }

                                                          public UserStepInfo[] newArray(int size) {
                                                              return new UserStepInfo[size];
                                                          }
                                                      };

    /**
     * Identity and display fields come first, and their position here matches their position in
     * the parcel read and write sequence.
     */
    private String              idNo             = "";                                                                                                                  // 就诊卡编号

    private String              userName         = "";                                                                                                                  // 用户姓名

    private String              nickName         = "";                                                                                                                  // 昵称

    private String              userPortraitUri  = "";                                                                                                                  // 头像

    /**
     * Body measures are kept as strings, and this class never parses them or attaches units.
     */
    private String              height           = "";                                                                                                                  // 身高
    private String              weight           = "";                                                                                                                  // 体重

    /**
     * The best-day count and the totals below are strings too; any numeric use is left to the
     * caller, since nothing here converts them.
     */
    private String              oneDayBest       = "";                                                                                                                  // 最佳步数

    private String              totalDays        = "";                                                                                                                  // 开始计数的天数
    private String              totalDistance    = "";                                                                                                                  // 总步行距离
    private String              totalCalorie     = "";                                                                                                                  // 总卡路里
    private String              totalFat         = "";                                                                                                                  // 总脂肪

    /**
     * An empty public constructor builds an instance with all fields "", ready for the setters.
     */
    public UserStepInfo() {
    }

    /**
     * Private, so parcels are turned into objects only through CREATOR. Each readString takes the
     * next value written, so the seventh read, oneDayBest, must match the seventh write.
     */
    private UserStepInfo(Parcel source) {
        this.idNo = source.readString();
        this.userName = source.readString();
        this.nickName = source.readString();
        this.userPortraitUri = source.readString();
        this.height = source.readString();
        this.weight = source.readString();
        this.oneDayBest = source.readString();
        this.totalDays = source.readString();
        this.totalDistance = source.readString();
        this.totalCalorie = source.readString();
        this.totalFat = source.readString();
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPortraitUri() {
        return userPortraitUri;
    }

    public void setUserPortraitUri(String userPortraitUri) {
        this.userPortraitUri = userPortraitUri;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getOneDayBest() {
        return oneDayBest;
    }

    public void setOneDayBest(String oneDayBest) {
        this.oneDayBest = oneDayBest;
    }

    public String getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(String totalDays) {
        this.totalDays = totalDays;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTotalCalorie() {
        return totalCalorie;
    }

    public void setTotalCalorie(String totalCalorie) {
        this.totalCalorie = totalCalorie;
    }

    public String getTotalFat() {
        return totalFat;
    }

    public void setTotalFat(String totalFat) {
        this.totalFat = totalFat;
    }

    /**
     * Returning 0 declares that the flattened content holds no special objects such as file
     * descriptors, which fits a parcel made only of strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor above and must stay in
        // step with it.
        dest.writeString(this.idNo);
        dest.writeString(this.userName);
        dest.writeString(this.nickName);
        dest.writeString(this.userPortraitUri);
        dest.writeString(this.height);
        dest.writeString(this.weight);
        dest.writeString(this.oneDayBest);
        dest.writeString(this.totalDays);
        dest.writeString(this.totalDistance);
        dest.writeString(this.totalCalorie);
        dest.writeString(this.totalFat);
    }
}
