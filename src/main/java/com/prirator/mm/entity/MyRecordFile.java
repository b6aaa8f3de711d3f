/*
 * Holds a list of health record entries as received, each entry a flat set of string fields with
 * plain getters and setters and no logic. The outer class wraps the list under body, and the
 * nested MyFile carries one person's profile, lifestyle and history values. Nothing is validated,
 * converted or defaulted, so every field starts null and reads back exactly what was last set.
 */
package com.prirator.mm.entity;

import java.util.List;

/**
 * 健康档案列表
 */
public class MyRecordFile {

    /**
     * Not initialized, so getBody returns null until setBody runs or a parser fills it; callers
     * need to treat null and an empty list alike as no records.
     */
    private List<MyFile> body;

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it change this
     * object too.
     */
    public List<MyFile> getBody() {
        return body;
    }

    /**
     * Stores the given reference as is; passing null puts the object back in its no-records state.
     */
    public void setBody(List<MyFile> body) {
        this.body = body;
    }

    /**
     * 健康档案
     */
    public static class MyFile {

        /**
         * Identifier fields are opaque strings; no format, length or uniqueness is enforced here.
         */
        private String userId;
        private String fileId;
        private String sex;
        private String birthday;
        /**
         * Body measures are strings, not numbers, so any arithmetic or comparison needs parsing by
         * the caller, which must also handle null or non-numeric text.
         */
        private String height;
        private String weight;
        private String weightPercent;
        /**
         * Status fields keep whatever code or text the source sends; no fixed set of values is
         * enforced, so comparisons must use the source's exact spelling.
         */
        private String bloodType;
        private String maritalStatus;
        private String bearingStatus;
        /**
         * Lifestyle answers are likewise plain strings with no yes/no or numeric conversion.
         */
        private String smoking;
        private String drink;
        private String workIntensity;
        private String regularDiet;
        private String regularSleep;
        private String takingDrugs;
        /**
         * History fields are single free strings; several entries, if present, stay packed inside
         * one value and no length limit is applied.
         */
        private String medicalHistory;
        private String familyHistory;
        private String allergyHistory;
        private String operationHistory;

        /**
         * Each accessor below reads or writes one field directly, with no copying, trimming or
         * null handling.
         */
        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getWeightPercent() {
            return weightPercent;
        }

        public void setWeightPercent(String weightPercent) {
            this.weightPercent = weightPercent;
        }

        public String getBloodType() {
            return bloodType;
        }

        public void setBloodType(String bloodType) {
            this.bloodType = bloodType;
        }

        public String getMaritalStatus() {
            return maritalStatus;
        }

        public void setMaritalStatus(String maritalStatus) {
            this.maritalStatus = maritalStatus;
        }

        public String getBearingStatus() {
            return bearingStatus;
        }

        public void setBearingStatus(String bearingStatus) {
            this.bearingStatus = bearingStatus;
        }

        public String getSmoking() {
            return smoking;
        }

        public void setSmoking(String smoking) {
            this.smoking = smoking;
        }

        public String getDrink() {
            return drink;
        }

        public void setDrink(String drink) {
            this.drink = drink;
        }

        public String getWorkIntensity() {
            return workIntensity;
        }

        public void setWorkIntensity(String workIntensity) {
            this.workIntensity = workIntensity;
        }

        public String getRegularDiet() {
            return regularDiet;
        }

        public void setRegularDiet(String regularDiet) {
            this.regularDiet = regularDiet;
        }

        public String getRegularSleep() {
            return regularSleep;
        }

        public void setRegularSleep(String regularSleep) {
            this.regularSleep = regularSleep;
        }

        public String getTakingDrugs() {
            return takingDrugs;
        }

        public void setTakingDrugs(String takingDrugs) {
            this.takingDrugs = takingDrugs;
        }

        public String getMedicalHistory() {
            return medicalHistory;
        }

        public void setMedicalHistory(String medicalHistory) {
            this.medicalHistory = medicalHistory;
        }

        public String getFamilyHistory() {
            return familyHistory;
        }

        public void setFamilyHistory(String familyHistory) {
            this.familyHistory = familyHistory;
        }

        public String getAllergyHistory() {
            return allergyHistory;
        }

        public void setAllergyHistory(String allergyHistory) {
            this.allergyHistory = allergyHistory;
        }

        public String getOperationHistory() {
            return operationHistory;
        }

        public void setOperationHistory(String operationHistory) {
            this.operationHistory = operationHistory;
        }
    }
}
