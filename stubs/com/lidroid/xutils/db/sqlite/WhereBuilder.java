/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a WHERE clause built from
 * column / operator / value terms joined by AND; values are bound as arguments.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    private WhereBuilder append(String join, String columnName, String op, Object value) {
        if (join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append(columnName);
        if (value == null && "=".equals(op)) {
            sql.append(" IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** 不含 WHERE 的条件文本 */
    public String getSql() {
        return sql.toString();
    }

    public List<Object> getBindArgs() {
        return args;
    }
}
