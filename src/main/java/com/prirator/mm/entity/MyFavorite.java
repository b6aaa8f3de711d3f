/*
 * Plain bean for one saved doctor. It carries hospital, department and doctor codes with their
 * display names, plus a title, description, specialty and avatar address. All ten fields are
 * Strings that start as null, and each has a getter and setter with no checks or conversion.
 */
package com.prirator.mm.entity;

/**
 * 收藏的医生
 */
public class MyFavorite {
    /**
     * The codes pair with the names (hospitalCode with hospitalName, departmentId with
     * departmentName, expertId with expertName), but nothing here keeps the pairs consistent.
     */
    private String hospitalCode;// 医院编码
    private String hospitalName;// 医院名称
    private String departmentId;// 科室编码
    private String departmentName;// 科室名称
    /**
     * There is no equals or hashCode, so two favorites with the same codes are still different
     * objects in lists and sets.
     */
    private String expertId;// 医生编码
    private String expertName;// 医生姓名
    private String expertTitle;// 医生职称
    private String expertDesc;// 医生简介
    private String expertSpeciality;// 医生擅长
    private String imgUrl;// 医生头像

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public String getExpertTitle() {
        return expertTitle;
    }

    public void setExpertTitle(String expertTitle) {
        this.expertTitle = expertTitle;
    }

    public String getExpertDesc() {
        return expertDesc;
    }

    public void setExpertDesc(String expertDesc) {
        this.expertDesc = expertDesc;
    }

    public String getExpertSpeciality() {
        return expertSpeciality;
    }

    public void setExpertSpeciality(String expertSpeciality) {
        this.expertSpeciality = expertSpeciality;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
