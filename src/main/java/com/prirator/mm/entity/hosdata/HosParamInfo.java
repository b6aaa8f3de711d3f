/*
 * Groups one hospital code with that hospital's parameter list.
 */
package com.prirator.mm.entity.hosdata;

import java.util.List;

/**
 * 一家医院的参数列表
 */
public class HosParamInfo {
    private String hospitalCode = ""; // 医院编号
    /**
     * Not initialized, so a hospital without parameters reads null here, while the code field
     * starts empty.
     */
    private List<HosParam> hospitalParamList; // 医院参数

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public List<HosParam> getHospitalParamList() {
        return hospitalParamList;
    }

    public void setHospitalParamList(List<HosParam> hospitalParamList) {
        this.hospitalParamList = hospitalParamList;
    }
}
