/*
 * Row type for a search-history table named HistoryKey, mapped through the xUtils database
 * annotation. Each row holds an int id, a tag, a user id, the keyword and the save time, with only
 * getters and setters.
 */
package com.prirator.mm.entity.historykey;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 搜索历史关键字
 */
@Table(name = "HistoryKey")
public class HistoryKey {

    private int id;
    /**
     * Plain int tag; its allowed values are not defined in this class.
     */
    private int historyKeyTag;// 标记
    private String userId;// 用户身份证号
    private String historyKey;// 关键字
    /**
     * Milliseconds need a long, since current epoch milliseconds exceed the int range; a value
     * from System.currentTimeMillis fits directly.
     */
    private long timestamp;// 保存时间(毫秒)

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHistoryKeyTag() {
        return historyKeyTag;
    }

    public void setHistoryKeyTag(int historyKeyTag) {
        this.historyKeyTag = historyKeyTag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHistoryKey() {
        return historyKey;
    }

    public void setHistoryKey(String historyKey) {
        this.historyKey = historyKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
