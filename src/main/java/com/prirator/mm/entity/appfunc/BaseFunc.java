/*
 * Base holder of an id and type string pair, set by constructor or setters; the no-argument
 * constructor keeps both empty.
 */
package com.prirator.mm.entity.appfunc;

/**
 * 功能对象基类
 */
public class BaseFunc {

    private String pregnantId = "";// 编号
    private String pregnantType = "";// 类型

    public String getPregnantId() {
        return pregnantId;
    }

    public void setPregnantId(String pregnantId) {
        this.pregnantId = pregnantId;
    }

    public String getPregnantType() {
        return pregnantType;
    }

    public void setPregnantType(String pregnantType) {
        this.pregnantType = pregnantType;
    }

    public BaseFunc() {
    }

    /**
     * Stores the arguments as given, so passing null replaces the empty defaults with null.
     */
    public BaseFunc(String pregnantId, String pregnantType) {
        this.pregnantId = pregnantId;
        this.pregnantType = pregnantType;
    }
}
