/*
 * Table-mapped, serializable user record that adds an ID number string, empty by default, to the
 * id inherited from DbEntity.
 */
package com.prirator.mm.entity;

import com.prirator.mm.db.table.DbEntity;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 医生用户信息
 */
@Table(name = "DoctorUserInfo")
public class DoctorUserInfo extends DbEntity implements Serializable {

    private static final long serialVersionUID = 3265923475021689381L;

    private String idNo = "";// 身份证号

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
}
