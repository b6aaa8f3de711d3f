// Stand-in for xUtils' Selector: a SELECT of one entity table with a WHERE and an ORDER BY.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.b.h;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    protected Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Sets the WHERE conditions. */
    public Selector a(WhereBuilder where) {
        this.where = where;
        return this;
    }

    /** Adds one WHERE condition with AND. */
    public Selector a(String column, String op, String value) {
        if (where == null) {
            where = WhereBuilder.b(column, op, value);
        } else {
            where.add(column, op, value);
        }
        return this;
    }

    /** Orders by the given column or expression, ascending. */
    public Selector a(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        this.orderBy = desc ? column + " DESC" : column;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(h.a(entityType));
        if (where != null && where.toString().length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }
}
