/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: SELECT * of an entity
 * table with an optional WHERE.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public SqlInfo toSqlInfo() throws DbException {
        String sql = "SELECT * FROM \"" + TableInfo.get(entityType).getName() + "\"";
        if (where == null) {
            return new SqlInfo(sql);
        }
        // Values go out as bind arguments here, while xUtils 2 writes them into the SQL text as
        // literals.
        return new SqlInfo(sql + " WHERE " + where.getSql(), where.getBindArgs().toArray());
    }
}
