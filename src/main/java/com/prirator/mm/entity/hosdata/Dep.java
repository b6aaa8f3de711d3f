/*
 * Department record with codes, names, a specialty text, a schedule flag and a sort letter. equals
 * and hashCode compare only parentDeptId, so departments under the same first-level department
 * count as equal, and a HashSet of them keeps one per first-level department. schedueFlag() turns
 * the string flag into a boolean.
 */
package com.prirator.mm.entity.hosdata;

import java.io.Serializable;

/**
 * 科室信息
 */
public class Dep implements Serializable {

    /**
     * Fixed version keeps serialized copies readable while the layout stays compatible.
     */
    private static final long serialVersionUID = 5136420751432839167L;

    private String departmentId = "";// 科室编码
    private String departmentName = "";// 科室名称
    private String parentDeptId = "";// 一级科室编码
    private String parentDeptName = "";// 一级科室名称
    private String speciality = "";// 特色
    private String schedueFlag = "";// "1" 有排班
    /**
     * Starts empty and is not computed here; whatever fills it decides the value.
     */
    private String sortLetters = "";// 名称拼音首字母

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

    public String getParentDeptId() {
        return parentDeptId;
    }

    public void setParentDeptId(String parentDeptId) {
        this.parentDeptId = parentDeptId;
    }

    public String getParentDeptName() {
        return parentDeptName;
    }

    public void setParentDeptName(String parentDeptName) {
        this.parentDeptName = parentDeptName;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getSchedueFlag() {
        return schedueFlag;
    }

    public void setSchedueFlag(String schedueFlag) {
        this.schedueFlag = schedueFlag;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 是否有排班
     */
    public boolean schedueFlag() {
        // Putting the constant first avoids a NullPointerException when the field was set to null;
        // any value other than "1" gives false.
        return "1".equals(schedueFlag);
    }

    /**
     * 一级科室相同即视为相同，用于去重出一级科室列表
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Dep)) {
            return false;
        }
        Dep other = (Dep) o;
        // Example: departments 101 and 102 that both have parentDeptId 10 are equal, so a HashSet
        // keeps whichever was added first and drops the other.
        return parentDeptId == null ? other.parentDeptId == null : parentDeptId.equals(other.parentDeptId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal parent ids give equal hashes, and a null parent id hashes to
        // 0.
        return parentDeptId == null ? 0 : parentDeptId.hashCode();
    }
}
