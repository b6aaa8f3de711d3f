/*
 * Describes one scheduled course session: text details, three Date fields, integer status and
 * count fields, and reservation and schedule identifiers. Instances sort by scheduleDate through
 * compareTo. Equality and hashing use courseId together with scheduleId, so the sort order and
 * equality test different things. getMonth derives a 1-based month from scheduleDate, and both it
 * and compareTo swallow exceptions and return 0.
 */
package com.prirator.mm.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.GregorianCalendar;

public class PregnantCls implements Serializable, Comparable<PregnantCls> {
    private String courseId = "";
    private String courseName = "";
    /**
     * The Date fields have no initializer and stay null until set, unlike the string fields, which
     * start empty.
     */
    private Date scheduleDate;
    private String courseTime = "";
    private String courseDesc = "";
    private String courseAddress = "";
    private String courseTeacher = "";
    private int statusCode;
    private String statusDesc = "";
    private Date createTime;
    private String createUser = "";
    private String hosCode = "";
    private String scheduleId = "";
    private Date updateTime;
    private String reserveId = "";
    private String reserveStatus = "";
    private String scheduleDateStr = "";
    /**
     * Starts as null, not as an empty string like the other strings, so callers reading it must
     * allow for null.
     */
    private String scheduleEnableFlag;
    private int isLeftNum;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Returns the month of scheduleDate as 1 to 12. If scheduleDate is null, setTime throws, the
     * exception is swallowed and the result stays 0.
     */
    public int getMonth() {
        int month = 0;
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(scheduleDate);
            // Calendar months count from 0, so the +1 makes March, whose MONTH value is 2, come
            // out as 3.
            month = calendar.get(GregorianCalendar.MONTH) + 1;
        } catch (Exception e) {
        }
        return month;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String time) {
        this.courseTime = time;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public void setCourseDesc(String courseDesc) {
        this.courseDesc = courseDesc;
    }

    public String getCourseAddress() {
        return courseAddress;
    }

    public void setCourseAddress(String courseAddress) {
        this.courseAddress = courseAddress;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getHosCode() {
        return hosCode;
    }

    public void setHosCode(String hosCode) {
        this.hosCode = hosCode;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getReserveId() {
        return reserveId;
    }

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getReserveStatus() {
        return reserveStatus;
    }

    public void setReserveStatus(String reserveStatus) {
        this.reserveStatus = reserveStatus;
    }

    public String getScheduleDateStr() {
        return scheduleDateStr;
    }

    public void setScheduleDateStr(String scheduleDateStr) {
        this.scheduleDateStr = scheduleDateStr;
    }

    public String getScheduleEnableFlag() {
        return this.scheduleEnableFlag;
    }
    
    public void setScheduleEnableFlag(String flag) {
        this.scheduleEnableFlag = flag;
    }

    public int getIsLeftNum() {
        return isLeftNum;
    }

    public void setIsLeftNum(int isLeftNum) {
        this.isLeftNum = isLeftNum;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    @Override
    public int compareTo(PregnantCls other) {
        try {
            if (this.scheduleDate.getTime() > other.scheduleDate.getTime()) {
                return 1;
            } else if (this.scheduleDate.getTime() < other.scheduleDate
                    .getTime()) {
                return -1;
            } else {
                return 0;
            }

        } catch (Exception e) {
        }
        // Reached when the try block throws, for example when either scheduleDate or other is
        // null. Such pairs are then treated as equal in sort order.
        return 0;
    }

    
    /**
     * This overrides Object.equals even without the annotation. Two sessions match only when both
     * courseId and scheduleId are equal.
     */
    public boolean equals(Object object) {
        if (object instanceof PregnantCls) {
            PregnantCls pregnantCls = (PregnantCls) object;
            if (pregnantCls.getCourseId()
                    .equals(this.getCourseId()) && pregnantCls.getScheduleId().equals(this.getScheduleId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, counting a null field as 0. For example,
        // courseId "A" (hash 65) with an empty scheduleId (hash 0) gives 31 × 65 + 0 = 2015.
        int result = courseId == null ? 0 : courseId.hashCode();
        result = 31 * result + (scheduleId == null ? 0 : scheduleId.hashCode());
        return result;
    }
}
