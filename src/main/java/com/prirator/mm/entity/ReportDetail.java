/*
 * Carries one report: header fields as strings plus a list of ReportItemDetail rows in body. Data
 * arrives in one of three ways: through the setters, through setRspData, or through Android's
 * Parcel mechanism. setRspData parses a JSON reply and keeps only its body. For parceling,
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order.
 * collectFlag is stored as text, and the two collectFlag methods give a boolean view of it.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * Description: 报告单详情
 */
public class ReportDetail implements Parcelable {

    private String reportDate;
    private String reportType;
    private String sampleNo;
    private String sampleType;
    private String samplingDate;
    private String testDate;
    private String patientName;
    private String patientSex;
    private String patientAge;
    private String applyDepartment;
    private String applyArea;
    private String bedNo;
    private String sendDoctor;
    private String sendDate;
    private String checkDoctor;
    private String reportDoctor;
    private String diagnose;
    private String patientId;
    private String barCode;
    private String hospitalName;
    private String collectFlag;
    private String flow;

    /**
     * Rows of the report, set by setBody, setRspData or the Parcel constructor, and null on a new
     * instance until one of those runs.
     */
    private ArrayList<ReportItemDetail> body;

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getSampleNo() {
        return sampleNo;
    }

    public void setSampleNo(String sampleNo) {
        this.sampleNo = sampleNo;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getSamplingDate() {
        return samplingDate;
    }

    public void setSamplingDate(String samplingDate) {
        this.samplingDate = samplingDate;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getApplyDepartment() {
        return applyDepartment;
    }

    public void setApplyDepartment(String applyDepartment) {
        this.applyDepartment = applyDepartment;
    }

    public String getApplyArea() {
        return applyArea;
    }

    public void setApplyArea(String applyArea) {
        this.applyArea = applyArea;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getSendDoctor() {
        return sendDoctor;
    }

    public void setSendDoctor(String sendDoctor) {
        this.sendDoctor = sendDoctor;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getCheckDoctor() {
        return checkDoctor;
    }

    public void setCheckDoctor(String checkDoctor) {
        this.checkDoctor = checkDoctor;
    }

    public String getReportDoctor() {
        return reportDoctor;
    }

    public void setReportDoctor(String reportDoctor) {
        this.reportDoctor = reportDoctor;
    }

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getCollectFlag() {
        return collectFlag;
    }

    public void setCollectFlag(String collectFlag) {
        this.collectFlag = collectFlag;
    }

    /**
     * Reads collectFlag as an integer: "1" or any other non-zero number gives true, and "0" gives
     * false. Null or non-numeric text prints a stack trace and gives false.
     */
    public boolean collectFlag() {
        boolean isCollected = false;
        try {
            isCollected = Integer.parseInt(collectFlag) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCollected;
    }

    /**
     * Writes the text form that collectFlag() reads back, so true written here reads back as true.
     */
    public void collectFlag(boolean isCollected) {
        collectFlag = isCollected ? "1" : "0";
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    /**
     * fastjson parses the whole text into a new instance of this object's runtime class, and only
     * body is copied; every other field here keeps its value. Malformed text throws from
     * JSON.parseObject, and if it returns null, reading detail.body throws NullPointerException.
     */
    public void setRspData(String rspData) {
        ReportDetail detail = JSON.parseObject(rspData, getClass());
        body = detail.body;
    }

    public ArrayList<ReportItemDetail> getBody() {
        return body;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up here.
     */
    public void setBody(ArrayList<ReportItemDetail> body) {
        this.body = body;
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes twenty-two strings, then body. The Parcel constructor reads them in this exact order,
     * so any field added, removed or moved here needs the same change there. Otherwise every later
     * field is read from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reportDate);
        dest.writeString(reportType);
        dest.writeString(sampleNo);
        dest.writeString(sampleType);
        dest.writeString(samplingDate);
        dest.writeString(testDate);
        dest.writeString(patientName);
        dest.writeString(patientSex);
        dest.writeString(patientAge);
        dest.writeString(applyDepartment);
        dest.writeString(applyArea);
        dest.writeString(bedNo);
        dest.writeString(sendDoctor);
        dest.writeString(sendDate);
        dest.writeString(checkDoctor);
        dest.writeString(reportDoctor);
        dest.writeString(diagnose);
        dest.writeString(patientId);
        dest.writeString(barCode);
        dest.writeString(hospitalName);
        dest.writeString(collectFlag);
        dest.writeString(flow);
        // Each row is written through its own writeToParcel, and the reading side rebuilds the
        // rows with ReportItemDetail.CREATOR.
        dest.writeTypedList(body);
    }

    /**
     * Android looks up this public static CREATOR to rebuild ReportDetail objects and arrays from
     * a Parcel.
     */
    public static final Creator<ReportDetail> CREATOR = new Creator<ReportDetail>() {

        @Override
        public ReportDetail createFromParcel(Parcel source) {
            return new ReportDetail(source);
        }

        @Override
        public ReportDetail[] newArray(int size) {
            return new ReportDetail[size];
        }

    };

    private ReportDetail(Parcel source) {
        reportDate = source.readString();
        reportType = source.readString();
        sampleNo = source.readString();
        sampleType = source.readString();
        samplingDate = source.readString();
        testDate = source.readString();
        patientName = source.readString();
        patientSex = source.readString();
        patientAge = source.readString();
        applyDepartment = source.readString();
        applyArea = source.readString();
        bedNo = source.readString();
        sendDoctor = source.readString();
        sendDate = source.readString();
        checkDoctor = source.readString();
        reportDoctor = source.readString();
        diagnose = source.readString();
        patientId = source.readString();
        barCode = source.readString();
        hospitalName = source.readString();
        collectFlag = source.readString();
        flow = source.readString();
        // A new empty list is filled in place, so body is never null after unparceling.
        body = new ArrayList<ReportItemDetail>();
        source.readTypedList(body, ReportItemDetail.CREATOR);
    }

    /**
     * Leaves every field null, body included.
     */
    public ReportDetail() {

    }

}
