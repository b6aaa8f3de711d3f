/*
 * Wraps a response whose body is a list of ReportInfo entries; the body stays null until set, so
 * callers check first.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.ReportInfo;
import java.util.ArrayList;

/**
 * 报告列表返回的实体
 */
public class ReportInfoReceiver {

    private ArrayList<ReportInfo> body;

    public ArrayList<ReportInfo> getBody() {
        return body;
    }

    public void setBody(ArrayList<ReportInfo> body) {
        this.body = body;
    }
}
