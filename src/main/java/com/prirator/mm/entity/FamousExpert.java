/*
 * Pairs one department id with its experts. Both fields start non-null, as an empty string and an
 * empty list, but the setters accept null.
 */
package com.prirator.mm.entity;

import com.prirator.mm.entity.depschedule.Expert;

import java.util.ArrayList;
import java.util.List;

/**
 * 著名专家门诊：科室及其专家
 */
public class FamousExpert {

    private String departmentId = "";// 科室ID
    /**
     * getDocs returns this list itself, so a caller that adds to it changes this object.
     */
    private List<Expert> docs = new ArrayList<Expert>();// 专家

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public List<Expert> getDocs() {
        return docs;
    }

    public void setDocs(List<Expert> docs) {
        this.docs = docs;
    }
}
