/*
 * Serializable record of one hospital department, given by hospital code and name and department
 * id and name, linked to a recommended department; all fields start empty and there is no logic.
 */
package com.prirator.mm.entity.hosdata;

import java.io.Serializable;

/**
 * 智能导诊推荐科室对应的各医院科室
 */
public class DepBaidu implements Serializable {

    /**
     * Fixed version keeps serialized copies readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = -3318546001259876143L;

    /**
     * Codes and names are separate strings; nothing here keeps each code consistent with its name.
     */
    private String hospitalCode = "";// 医院编码
    private String hospitalName = "";// 医院名称
    private String departmentId = "";// 科室编码
    private String departmentName = "";// 科室名称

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
}
