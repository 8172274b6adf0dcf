/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: one row of a query, column
 * name to value as text.
 */
package com.lidroid.xutils.db.table;

import java.util.LinkedHashMap;

public class DbModel {

    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    public String getString(String columnName) {
        return values.get(columnName);
    }
}
