/*
 * Wraps a list of drug-name entries, each with a name and a checked flag. Equality is by name
 * only, so lists and sets treat entries with the same name as one.
 */
package com.prirator.mm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 处方药品名列表
 */
public class DrugNameInfoList {

    /**
     * Null until set.
     */
    private List<DrugNameInfo> body;

    public List<DrugNameInfo> getBody() {
        return body;
    }

    public void setBody(List<DrugNameInfo> body) {
        this.body = body;
    }

    /**
     * 处方药品名
     */
    public static class DrugNameInfo implements Serializable {

        private static final long serialVersionUID = -4176518342785913312L;

        private String drugName;// 药品名
        private boolean checked;// 是否选中

        public String getDrugName() {
            return drugName;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public DrugNameInfo() {
        }

        /**
         * Copies the name and checked state from a Drug.
         */
        public DrugNameInfo(Drug drug) {
            this.drugName = drug.getDrugName();
            this.checked = drug.isChecked();
        }

        // 同名药品视为同一条，供去重和勾选已选药品使用
        @Override
        public boolean equals(Object o) {
            // String.valueOf turns a null name into "null", so two null names are equal and a null
            // name equals the name "null"; checked is ignored.
            return o instanceof DrugNameInfo && String.valueOf(drugName).equals(String.valueOf(((DrugNameInfo) o).drugName));
        }

        @Override
        public int hashCode() {
            // Hashes the same string that equals compares, so equal entries give equal hash codes.
            return String.valueOf(drugName).hashCode();
        }
    }
}
