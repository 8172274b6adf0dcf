/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: SELECT of chosen columns
 * of an entity table, with WHERE parts joined by AND and an ORDER BY.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DbModelSelector {

    private final Class<?> entityType;
    private final List<WhereBuilder> wheres = new ArrayList<WhereBuilder>();
    private String[] columns;
    private String orderBy;
    private boolean desc;

    private DbModelSelector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(entityType);
    }

    public DbModelSelector where(WhereBuilder where) {
        wheres.clear();
        wheres.add(where);
        return this;
    }

    public DbModelSelector and(WhereBuilder where) {
        wheres.add(where);
        return this;
    }

    public DbModelSelector select(String... columns) {
        this.columns = columns;
        return this;
    }

    public DbModelSelector orderBy(String columnName, boolean desc) {
        this.orderBy = columnName;
        this.desc = desc;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public SqlInfo toSqlInfo() throws DbException {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columns == null || columns.length == 0 ? "*" : String.join(", ", columns));
        sql.append(" FROM \"").append(TableInfo.get(entityType).getName()).append('"');
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < wheres.size(); i++) {
            // Each WHERE part keeps its values as bind arguments for the ? placeholders. xUtils 2
            // instead writes the values into the SQL text as quoted literals.
            sql.append(i == 0 ? " WHERE (" : " AND (").append(wheres.get(i).getSql()).append(')');
            args.addAll(wheres.get(i).getBindArgs());
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy).append(desc ? " DESC" : " ASC");
        }
        return new SqlInfo(sql.toString(), args.toArray());
    }
}
