/*
 * Serializable pair of a department name and its description text, both defaulting to empty.
 */
package com.prirator.mm.entity.hosdata;

import java.io.Serializable;

/**
 * 科室详情
 */
public class DepDetail implements Serializable {

    private static final long serialVersionUID = 7731206418573526802L;

    private String departmentName = "";// 科室名称
    /**
     * Description is stored exactly as given, with no markup removed and no length limit.
     */
    private String departmentDesc = "";// 科室介绍

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentDesc() {
        return departmentDesc;
    }

    public void setDepartmentDesc(String departmentDesc) {
        this.departmentDesc = departmentDesc;
    }
}
