// Stand-in for xUtils' WhereBuilder: conditions joined by AND, each value a bound "?" argument.
// WhereBuilder.b(...) starts one; the chained .b(...) that adds the next condition lives in g, the
// same class under its obfuscated name, because a static and an instance b(...) of the same
// parameters cannot share one class.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    WhereBuilder() {
    }

    public static g b(String column, String op, Object value) {
        g where = new g();
        where.add(column, op, value);
        return where;
    }

    void add(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        if (value == null && "=".equals(op)) {
            sql.append(column).append(" IS NULL");
        } else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
            sql.append(column).append(" IS NOT NULL");
        } else {
            sql.append(column).append(' ').append(op).append(" ?");
            args.add(value);
        }
    }

    /** The bound arguments, in the order of the "?" marks. */
    public String[] getArgs() {
        String[] result = new String[args.size()];
        for (int i = 0; i < result.length; i++) {
            Object value = args.get(i);
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1 : 0;
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            result[i] = String.valueOf(value);
        }
        return result;
    }

    /** The condition text, without "WHERE". */
    @Override
    public String toString() {
        return sql.toString();
    }
}
