/*
 * Wraps a response whose body is a list of Drug entries; the body stays null until set, so check
 * it before iterating.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.Drug;
import java.util.ArrayList;

/**
 * 药品列表返回的实体
 */
public class DrugReceiver {

    private ArrayList<Drug> body;

    public ArrayList<Drug> getBody() {
        return body;
    }

    public void setBody(ArrayList<Drug> body) {
        this.body = body;
    }
}
