/*
 * Stores one named parameter value for one hospital in the xUtils "HosParams" table. After the
 * table is created, a unique index on (hospitalCode, paramCode) allows only one row per hospital
 * and parameter name. equals and hashCode compare only paramCode.
 */
package com.prirator.mm.entity.hosdata;

import com.prirator.mm.db.table.DbEntity;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 医院信息
 */
@Table(name="HosParams",execAfterTableCreated = "CREATE UNIQUE INDEX param_index ON HosParams(hospitalCode,paramCode)")
public class HosParam extends DbEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization compatible after harmless changes to the
     * class.
     */
    private static final long serialVersionUID = -2080431660913107237L;

    private String paramCode = "";// 参数名称
    private String paramValue = "";// 参数值
    private String hospitalCode = "";

    public HosParam() {}

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        } else {
            if (o instanceof HosParam) {
                HosParam other = (HosParam) o;
                // Equality ignores hospitalCode and paramValue, so parameters from two hospitals
                // with the same paramCode are equal. A HashSet would keep only one of them.
                return other.paramCode.equals(paramCode);
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes paramCode alone to stay consistent with equals.
        return paramCode.hashCode();
    }

    public String getParamCode() {
        return paramCode;
    }

    public void setParamCode(String paramCode) {
        this.paramCode = paramCode;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }
}
