/*
 * Holds the list of PatientInfo entries returned after adding a frequent patient; body stays null
 * until setBody is called.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.PatientInfo;

import java.util.ArrayList;

/**
 * @Description:添加常用就诊人返回的实体
 */
public class CommonPaitentReceiver {
    private ArrayList<PatientInfo> body;

    public ArrayList<PatientInfo> getBody() {
        return body;
    }

    public void setBody(ArrayList<PatientInfo> body) {
        this.body = body;
    }
}
