/*
 * Plain holder for one queue entry shown in a list: seven display strings with getters and
 * setters, no defaults and no logic.
 */
package com.prirator.mm.entity;

/**
 * 排队状态列表中的一条挂号记录
 */
public class SequenceItem {
    /**
     * Every field starts null, so a display that reads them directly must handle null for each
     * one.
     */
    private String imgUrl;// 医生头像
    private String expertName;// 医生姓名
    private String doWhat;// 科室/就诊事项
    private String hosName;// 医院名称
    /**
     * Date and time arrive as one combined string and are not split or parsed here.
     */
    private String diaTimeAndData;// 就诊日期和时间
    /**
     * Status is stored as sent; nothing in this class interprets or compares it.
     */
    private String currentClinic;// 当前就诊状态
    /**
     * Patient name, separate from expertName, which names the doctor.
     */
    private String name;// 就诊人姓名

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getDoWhat() {
        return doWhat;
    }

    public void setDoWhat(String doWhat) {
        this.doWhat = doWhat;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getDiaTimeAndData() {
        return diaTimeAndData;
    }

    public void setDiaTimeAndData(String diaTimeAndData) {
        this.diaTimeAndData = diaTimeAndData;
    }

    public String getCurrentClinic() {
        return currentClinic;
    }

    public void setCurrentClinic(String currentClinic) {
        this.currentClinic = currentClinic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
