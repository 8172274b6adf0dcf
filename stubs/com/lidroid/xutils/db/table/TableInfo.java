/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: how an entity class maps
 * to a table (name, id column, int/long/String columns), read by reflection.
 */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TableInfo {

    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final Class<?> type;
    private final String name;
    private final Field id;
    private final String idColumn;
    /** int/long 的 id 由数据库自增 */
    private final boolean autoId;
    /** 除 id 以外的列 */
    private final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();

    public static TableInfo get(Class<?> type) throws DbException {
        TableInfo table = TABLES.get(type);
        if (table == null) {
            table = new TableInfo(type);
            TABLES.put(type, table);
        }
        return table;
    }

    private TableInfo(Class<?> type) throws DbException {
        this.type = type;
        Table t = type.getAnnotation(Table.class);
        name = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');

        Field idField = null;
        Field namedId = null;
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Fields of any type other than int, long and String are skipped silently and
                // never become columns. xUtils 2 maps more types through its column converters,
                // such as boolean, double, float and Date.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !isSimple(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                if (f.isAnnotationPresent(Id.class)) {
                    idField = f;
                } else if (namedId == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                    namedId = f;
                }
                // The column here always takes the field's name. xUtils 2 also lets an @Column
                // annotation give a different column name.
                columns.put(f.getName(), f);
            }
        }
        if (idField == null) {
            idField = namedId;
        }
        if (idField == null) {
            throw new DbException(type.getName() + " has no id field");
        }
        id = idField;
        idColumn = idField.getName();
        columns.remove(idColumn);
        autoId = idField.getType() != String.class;
    }

    private static boolean isSimple(Class<?> c) {
        return c == int.class || c == long.class || c == String.class;
    }

    private static String sqlType(Class<?> c) {
        return c == String.class ? "TEXT" : "INTEGER";
    }

    public String getName() {
        return name;
    }

    public String getIdColumn() {
        return idColumn;
    }

    public boolean isAutoId() {
        return autoId;
    }

    /** 全部非 id 列名 */
    public List<String> getColumnNames() {
        return new ArrayList<String>(columns.keySet());
    }

    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (\"")
                .append(idColumn).append("\" ")
                .append(autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(id.getType()) + " PRIMARY KEY");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
        }
        return sql.append(")").toString();
    }

    public Object getId(Object entity) throws DbException {
        return read(id, entity);
    }

    /** id 已有值：非 null，数字 id 不为 0 */
    public boolean hasId(Object entity) throws DbException {
        Object value = getId(entity);
        return value != null && !(value instanceof Number && ((Number) value).longValue() == 0);
    }

    /** 保存后把新行号写回自增 id */
    public void setId(Object entity, long rowId) throws DbException {
        try {
            if (id.getType() == int.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** 列值 */
    public Object getValue(Object entity, String column) throws DbException {
        Field f = columns.get(column);
        if (f == null) {
            if (column.equals(idColumn)) {
                return getId(entity);
            }
            throw new DbException("no column " + column + " in " + name);
        }
        return read(f, entity);
    }

    private static Object read(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** 由当前行建出实体 */
    @SuppressWarnings("unchecked")
    public <T> T fromCursor(Cursor cursor) throws DbException {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String col = cursor.getColumnName(i);
                Field f = col.equals(idColumn) ? id : columns.get(col);
                if (f != null) {
                    write(f, entity, cursor, i);
                }
            }
            return (T) entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static void write(Field f, Object entity, Cursor cursor, int i) throws IllegalAccessException {
        Class<?> c = f.getType();
        if (cursor.isNull(i)) {
            if (!c.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (c == String.class) {
            f.set(entity, cursor.getString(i));
        } else if (c == int.class) {
            f.set(entity, cursor.getInt(i));
        } else {
            f.set(entity, cursor.getLong(i));
        }
    }
}
