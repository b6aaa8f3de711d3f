/*
 * Maps one pedometer session to a row of the PedometerInfo table through the xUtils @Table
 * annotation, extending DbEntity. Each row holds the user, gender, height and weight, the step
 * count and goal, distance, calories, fat, and start and end timestamps. Only curStep and the two
 * timestamps are numeric; the other fields, targetStep included, are strings that default to "".
 * Accessors are plain and do no checking.
 */
package com.prirator.mm.entity.pedometer;

import com.prirator.mm.db.table.DbEntity;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 计步记录
 */
@Table(name = "PedometerInfo")
public class PedometerInfo extends DbEntity {
    private String userId = ""; // 用户
    private String gender = ""; // 性别
    private String height = ""; // 身高
    private String weight = ""; // 体重
    /**
     * The step count is an int but targetStep is a string, so measuring progress against the goal
     * requires parsing targetStep.
     */
    private int curStep = 0; // 步数
    private String targetStep = ""; // 目标步数
    private String distance = ""; // 距离
    private String calorie = ""; // 卡路里
    private String fat = ""; // 脂肪
    /**
     * Both timestamps default to 0, and nothing here checks that the end comes after the start.
     */
    private long startTimestamp = 0; // 开始时间
    private long endTimestamp = 0; // 结束时间

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public int getCurStep() {
        return curStep;
    }

    public void setCurStep(int curStep) {
        this.curStep = curStep;
    }

    public String getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(String targetStep) {
        this.targetStep = targetStep;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }
}
