/*
 * Holds the details of one medical visit: ten text fields, three typed child lists and two
 * trailing text fields, all starting as empty strings or empty lists. The object travels between
 * Android components as a Parcel. writeToParcel flattens the fifteen values in one fixed order,
 * and CREATOR rebuilds an instance through the private Parcel constructor, which reads them back
 * in that same order. The two sequences must stay in step.
 */
package com.prirator.mm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyRecordDetail implements Parcelable {
    
    /** 就诊流水号 */
    private String recordId = "";
    /** 医院病历号 */
    private String userId = "";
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
    /** 诊断描述 */
    private String diagContent = "";
    /** 医嘱建议 */
    private String doctorSug = "";
    /** 影像代码 */
    private String imageCode = "";
    /** 用药列表 */
    private List<Drug> drugs = new ArrayList<Drug>();
    /** 影像 */
    private List<MyRecordImage> images = new ArrayList<MyRecordImage>();
    /** lis检验 */
    private List<LisId> lisIds = new ArrayList<LisId>();
    private String doctorAdvice = "";
    private String illnessComplain ="";

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getTreatmentTime() {
        return treatmentTime;
    }

    public void setTreatmentTime(String treatmentTime) {
        this.treatmentTime = treatmentTime;
    }

    public String getDiagContent() {
        return diagContent;
    }

    public void setDiagContent(String diagContent) {
        this.diagContent = diagContent;
    }

    public String getDoctorSug() {
        return doctorSug;
    }

    public void setDoctorSug(String doctorSug) {
        this.doctorSug = doctorSug;
    }

    public String getImageCode() {
        return imageCode;
    }

    public void setImageCode(String imageCode) {
        this.imageCode = imageCode;
    }

    public List<Drug> getDrugs() {
        return drugs;
    }

    /**
     * Stores the caller's list object itself rather than a copy, so later changes the caller makes
     * to that list show up in this record; the getters hand out the live list in the same way.
     */
    public void setDrugs(List<Drug> drugs) {
        this.drugs = drugs;
    }

    public List<MyRecordImage> getImages() {
        return images;
    }

    public void setImages(List<MyRecordImage> images) {
        this.images = images;
    }

    public List<LisId> getLisIds() {
        return lisIds;
    }

    public void setLisIds(List<LisId> lisIds) {
        this.lisIds = lisIds;
    }
    
    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public String getIllnessComplain() {
        return illnessComplain;
    }

    public void setIllnessComplain(String illnessComplain) {
        this.illnessComplain = illnessComplain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: the private constructor reads strings, then the
        // drugs, images and lisIds lists, then doctorAdvice and illnessComplain in exactly this
        // sequence, so any field added or moved must change in both places at once or every later
        // value lands in the wrong field.
        dest.writeString(recordId);
        dest.writeString(userId);
        dest.writeString(hosCode);
        dest.writeString(hosName);
        dest.writeString(deptName);
        dest.writeString(docName);
        dest.writeString(treatmentTime);
        dest.writeString(diagContent);
        dest.writeString(doctorSug);
        dest.writeString(imageCode);
        // writeTypedList flattens each element through its own writeToParcel, so Drug,
        // MyRecordImage and LisId must all be Parcelable.
        dest.writeTypedList(drugs);
        dest.writeTypedList(images);
        dest.writeTypedList(lisIds);
        // These two strings come after the lists, so reading them depends on the three lists
        // having been read in full first.
        dest.writeString(doctorAdvice);
        dest.writeString(illnessComplain);
    }
    
    public MyRecordDetail() {
    }

    /**
     * Field initializers run before this body, so drugs, images and lisIds already point at fresh
     * empty lists that readTypedList fills in place.
     */
    private MyRecordDetail(Parcel in) {
        recordId = in.readString();
        userId = in.readString();
        hosCode = in.readString();
        hosName = in.readString();
        deptName = in.readString();
        docName = in.readString();
        treatmentTime = in.readString();
        diagContent = in.readString();
        doctorSug = in.readString();
        imageCode = in.readString();
        // Each list is rebuilt with the CREATOR of its own element class, matching the
        // writeTypedList call for that list.
        in.readTypedList(drugs, Drug.CREATOR);
        in.readTypedList(images, MyRecordImage.CREATOR);
        in.readTypedList(lisIds, LisId.CREATOR);
        doctorAdvice = in.readString();
        illnessComplain = in.readString();
    }
    
    /**
     * Android calls createFromParcel to rebuild a record on the receiving side and newArray when
     * it needs a typed array of records.
     */
    public static Parcelable.Creator<MyRecordDetail> CREATOR = new Parcelable.Creator<MyRecordDetail>() {
        public MyRecordDetail createFromParcel(Parcel in) {
            return new MyRecordDetail(in);
        }

        public MyRecordDetail[] newArray(int size) {
            return new MyRecordDetail[size];
        }
    };
    
}
