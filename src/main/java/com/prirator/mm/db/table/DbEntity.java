/*
 * Gives subclasses an int id with accessors; it is 0 until set.
 */
package com.prirator.mm.db.table;

/**
 * 数据库表实体基类，id为自增主键
 */
public class DbEntity {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
