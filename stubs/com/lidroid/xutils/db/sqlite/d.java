// Stand-in for xUtils' Selector under its obfuscated name d: d.a(Class) is Selector.from, a(column, desc) orders.
package com.lidroid.xutils.db.sqlite;

public class d extends Selector {

    private d(Class<?> entityType) {
        super(entityType);
    }

    public static d a(Class<?> entityType) {
        return new d(entityType);
    }

    public d a(String column, boolean desc) {
        orderBy(column, desc);
        return this;
    }
}
