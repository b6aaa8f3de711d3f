/*
 * One row of a medical record list: seven descriptive strings, all starting empty, with getters
 * and setters and Java serialization support.
 */
package com.prirator.mm.entity;

import java.io.Serializable;

/**
 * 病历列表中的一条病历
 */
public class RecordListItem implements Serializable {

    /**
     * Fixed version 1; serialized copies stay readable only while the field layout remains
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 就诊流水号 */
    private String recordId = "";
    /** 医疗机构代码 */
    private String hosCode = "";
    /** 医疗机构名称 */
    private String hosName = "";
    /** 开立科室 */
    private String deptName = "";
    /** 开医嘱医生 */
    private String docName = "";
    /** 就医日期 */
    private String treatmentTime = "";
    /** 医嘱建议 */
    private String doctorSug = "";

    /**
     * Fields start as empty strings, so getters return non-null values until a setter stores null.
     */
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getHosCode() {
        return hosCode;
    }

    public void setHosCode(String hosCode) {
        this.hosCode = hosCode;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /**
     * Date is kept as a string; no date format is parsed or checked here.
     */
    public String getTreatmentTime() {
        return treatmentTime;
    }

    public void setTreatmentTime(String treatmentTime) {
        this.treatmentTime = treatmentTime;
    }

    public String getDoctorSug() {
        return doctorSug;
    }

    public void setDoctorSug(String doctorSug) {
        this.doctorSug = doctorSug;
    }
}
