// Stand-in for xUtils' table utilities (obfuscated name db.b.h): h.a(Class) is the table name of an entity.
package com.lidroid.xutils.db.b;

import com.lidroid.xutils.db.annotation.Table;

public class h {

    /** The @Table name, or the class name with its dots turned into underscores. */
    public static String a(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            return table.name();
        }
        return entityType.getName().replace('.', '_');
    }
}
