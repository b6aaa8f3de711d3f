// Stand-in for xUtils' DbUtils under its obfuscated name b (DbUtils extends it): a small ORM over
// android.database.sqlite. An entity class is one table (h.a gives its name); each non-static field of
// it and its superclasses that is not @Transient/transient and is a String, number, boolean, char or
// Date is a TEXT/INTEGER/REAL column of the same name; the @Id field, or else a field named "id", is
// the key (an int/long key is auto-incremented and set back after an insert). Tables are made on
// first use. The one-letter methods are the obfuscated names the app calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.b.h;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class b {
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    private final Set<String> checkedTables = new HashSet<String>();
    private boolean allowTransaction;

    b(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** Whether saving or deleting a list runs in one transaction. */
    public void a(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        return tableExists(h.a(entityType));
    }

    /** Drops the table of the class. */
    public void e(Class<?> entityType) throws DbException {
        String table = h.a(entityType);
        exec("DROP TABLE IF EXISTS " + table);
        synchronized (checkedTables) {
            checkedTables.remove(table);
        }
    }

    /** Save or update: inserts an entity without a key, replaces the row of one with a key. */
    public void a(Object entity) throws DbException {
        TableInfo info = ensureTable(entity.getClass());
        // A present key is written with SQLite REPLACE, so a key that matches no row inserts a new
        // row. xUtils instead runs an UPDATE for an int/long key, and that UPDATE changes nothing
        // when no row has the key. In this stub a single save also never opens a transaction.
        if (info.hasKey(entity)) {
            write(info, entity, true);
        } else {
            write(info, entity, false);
        }
    }

    /** Save or update of each entity. */
    public void a(List<?> entities) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                a(entity);
            }
            success();
        } finally {
            end();
        }
    }

    /** Deletes every row of the class's table. */
    public void a(Class<?> entityType) throws DbException {
        // A missing table is created here and then emptied. xUtils returns without touching the
        // database when the table does not exist.
        TableInfo info = ensureTable(entityType);
        exec("DELETE FROM " + info.name);
    }

    /** Updates one column of the entity's row, found by its key. */
    public void a(Object entity, String column) throws DbException {
        TableInfo info = ensureTable(entity.getClass());
        Field field = info.column(column);
        if (field == null) {
            throw new DbException("no column " + column + " in " + info.name);
        }
        ContentValues values = new ContentValues();
        put(values, column, get(field, entity));
        try {
            database.update(info.name, values, info.keyWhere(), info.keyArgs(entity));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Find first. */
    public <T> T a(Selector selector) throws DbException {
        // The table is created first if it is missing. xUtils returns null for a missing table
        // without creating it, so the result matches but the side effect differs.
        List<T> list = query(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Save: inserts the entity. */
    public void b(Object entity) throws DbException {
        // Unlike xUtils' save, which leaves the entity's key as it is, write here sets an int/long
        // key from the new row id.
        write(ensureTable(entity.getClass()), entity, false);
    }

    /** Deletes the row of each entity. */
    public void b(List<?> entities) throws DbException {
        begin();
        try {
            for (Object entity : entities) {
                d(entity);
            }
            success();
        } finally {
            end();
        }
    }

    /** Find all. */
    public <T> List<T> b(Selector selector) throws DbException {
        // As xUtils: null while the table doesn't exist yet (nothing was ever saved).
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        return query(selector, "");
    }

    /** Replace: writes the entity, over the row with the same key if there is one. */
    public void c(Object entity) throws DbException {
        // xUtils' replace always runs a REPLACE and does not set the key back. Here it goes
        // through a(Object), so an entity with a null or 0 auto key is inserted and gets its new
        // row id.
        a(entity);
    }

    /** Deletes the entity's row, found by its key. */
    public void d(Object entity) throws DbException {
        TableInfo info = ensureTable(entity.getClass());
        try {
            database.delete(info.name, info.keyWhere(), info.keyArgs(entity));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // The table is created when missing, so this gives an empty list. xUtils' findAll(Class)
        // gives null while the table does not exist, as b(Selector) does.
        return query(Selector.from(entityType), "");
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return b(selector);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        return a(selector);
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        // A missing table is created here. xUtils' delete returns at once when the table does not
        // exist.
        TableInfo info = ensureTable(entityType);
        String condition = where == null ? "" : where.toString();
        try {
            database.delete(info.name, condition.length() == 0 ? null : condition,
                    where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---- internals ----

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String suffix) throws DbException {
        TableInfo info = ensureTable(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toString() + suffix, selector.getArgs());
            while (cursor.moveToNext()) {
                result.add((T) info.read(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void write(TableInfo info, Object entity, boolean replace) throws DbException {
        ContentValues values = new ContentValues();
        for (Field field : info.columns) {
            put(values, field.getName(), get(field, entity));
        }
        if (info.key != null && (!info.autoKey || info.hasKey(entity))) {
            put(values, info.key.getName(), get(info.key, entity));
        }
        long rowId;
        try {
            if (replace) {
                rowId = database.replaceOrThrow(info.name, null, values);
            } else {
                rowId = database.insertOrThrow(info.name, null, values);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        if (info.autoKey && !info.hasKey(entity)) {
            try {
                if (info.key.getType() == int.class || info.key.getType() == Integer.class) {
                    info.key.set(entity, (int) rowId);
                } else {
                    info.key.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    private TableInfo ensureTable(Class<?> entityType) throws DbException {
        TableInfo info = tableInfo(entityType);
        synchronized (checkedTables) {
            if (checkedTables.contains(info.name)) {
                return info;
            }
            if (!tableExists(info.name)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.name).append(" (");
                boolean first = true;
                if (info.key != null) {
                    sql.append('"').append(info.key.getName()).append("\" ").append(columnType(info.key.getType()))
                            .append(info.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                    first = false;
                }
                for (Field field : info.columns) {
                    if (!first) {
                        sql.append(", ");
                    }
                    sql.append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
                    first = false;
                }
                sql.append(')');
                exec(sql.toString());
                if (info.execAfterCreated.length() > 0) {
                    exec(info.execAfterCreated);
                }
            }
            checkedTables.add(info.name);
        }
        return info;
    }

    private boolean tableExists(String table) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void exec(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void begin() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void success() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private static TableInfo tableInfo(Class<?> entityType) {
        synchronized (TABLES) {
            TableInfo info = TABLES.get(entityType);
            if (info == null) {
                info = new TableInfo(entityType);
                TABLES.put(entityType, info);
            }
            return info;
        }
    }

    /** The column type of a field type, or null for a type that gets no column. */
    private static String columnType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // A byte[] field gets no column in this stub, while xUtils stores it as a BLOB.
        return null;
    }

    private static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else {
            values.put(column, ((Number) value).longValue());
        }
    }

    /** The columns and key of one entity class. */
    private static class TableInfo {
        final Class<?> type;
        final String name;
        final String execAfterCreated;
        final List<Field> columns = new ArrayList<Field>();
        Field key;
        boolean autoKey;

        TableInfo(Class<?> type) {
            this.type = type;
            this.name = h.a(type);
            Table table = type.getAnnotation(Table.class);
            this.execAfterCreated = table == null ? "" : table.execAfterTableCreated();
            Field namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || field.getAnnotation(Transient.class) != null || columnType(field.getType()) == null
                            || column(field.getName()) != null) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getAnnotation(Id.class) != null) {
                        key = field;
                    } else {
                        // Only a field named "id" is taken as the fallback key here. xUtils also
                        // accepts one named "_id".
                        if (namedId == null && field.getName().equals("id")) {
                            namedId = field;
                        }
                        columns.add(field);
                    }
                }
            }
            if (key == null && namedId != null) {
                key = namedId;
                columns.remove(namedId);
            }
            if (key != null) {
                Class<?> t = key.getType();
                autoKey = t == int.class || t == Integer.class || t == long.class || t == Long.class;
            }
        }

        Field column(String columnName) {
            if (key != null && key.getName().equals(columnName)) {
                return key;
            }
            for (Field field : columns) {
                if (field.getName().equals(columnName)) {
                    return field;
                }
            }
            return null;
        }

        boolean hasKey(Object entity) throws DbException {
            if (key == null) {
                return false;
            }
            Object value = get(key, entity);
            return value != null && !(autoKey && ((Number) value).longValue() == 0);
        }

        String keyWhere() throws DbException {
            if (key == null) {
                throw new DbException("no key column in " + name);
            }
            return "\"" + key.getName() + "\" = ?";
        }

        String[] keyArgs(Object entity) throws DbException {
            return new String[]{String.valueOf(get(key, entity))};
        }

        Object read(Cursor cursor) throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object entity = constructor.newInstance();
                if (key != null) {
                    readField(cursor, key, entity);
                }
                for (Field field : columns) {
                    readField(cursor, field, entity);
                }
                return entity;
            } catch (Exception e) {
                throw new DbException(e);
            }
        }

        private static void readField(Cursor cursor, Field field, Object entity) throws IllegalAccessException {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                return;
            }
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Object value;
            if (t == String.class) {
                value = cursor.getString(index);
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == short.class || t == Short.class) {
                value = cursor.getShort(index);
            } else if (t == byte.class || t == Byte.class) {
                value = (byte) cursor.getInt(index);
            } else if (t == boolean.class || t == Boolean.class) {
                String text = cursor.getString(index);
                value = "1".equals(text) || "true".equalsIgnoreCase(text);
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else if (t == Date.class) {
                value = new Date(cursor.getLong(index));
            } else {
                String text = cursor.getString(index);
                if (text.length() == 0) {
                    return;
                }
                value = text.charAt(0);
            }
            field.set(entity, value);
        }
    }
}
