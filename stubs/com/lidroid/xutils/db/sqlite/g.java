// Stand-in for xUtils' WhereBuilder under its obfuscated name g: g.a(...) starts a condition list,
// b(...) adds one more with AND.
package com.lidroid.xutils.db.sqlite;

public class g extends WhereBuilder {

    g() {
    }

    public static g a(String column, String op, Object value) {
        return WhereBuilder.b(column, op, value);
    }

    public g b(String column, String op, String value) {
        add(column, op, value);
        return this;
    }

    public g b(String column, String op, long value) {
        add(column, op, value);
        return this;
    }
}
