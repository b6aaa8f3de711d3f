/*
 * Wraps a response whose body is a list of SequenceItem entries; the body stays null until set, so
 * callers check first.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.SequenceItem;
import java.util.ArrayList;

/**
 * 排队状态列表返回的实体
 */
public class SequenceReceiver {

    private ArrayList<SequenceItem> body;

    public ArrayList<SequenceItem> getBody() {
        return body;
    }

    public void setBody(ArrayList<SequenceItem> body) {
        this.body = body;
    }
}
