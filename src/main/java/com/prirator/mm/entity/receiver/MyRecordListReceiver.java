/*
 * Wraps a response body holding RecordListItem entries; it keeps the list reference passed in, and
 * it is null until set.
 */
package com.prirator.mm.entity.receiver;

import com.prirator.mm.entity.RecordListItem;
import java.util.ArrayList;

/**
 * 病历列表返回的实体
 */
public class MyRecordListReceiver {

    private ArrayList<RecordListItem> body;

    public ArrayList<RecordListItem> getBody() {
        return body;
    }

    public void setBody(ArrayList<RecordListItem> body) {
        this.body = body;
    }
}
