/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves, with the two finders the
 * app's fork added (findAll / findFirst by class and WhereBuilder): an entity store over Android's
 * SQLiteDatabase, database file "xUtils.db", one instance per application.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final String TAG = "DbUtils";
    private static final String DB_NAME = "xUtils.db";
    private static final Map<Context, DbUtils> INSTANCES = new HashMap<Context, DbUtils>();

    private final SQLiteDatabase db;
    /** 已建表的实体类 */
    private final Set<Class<?>> created = new HashSet<Class<?>>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(Context context) {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    /** 同一个应用只有一个实例 */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DbUtils dbUtils = INSTANCES.get(app);
        if (dbUtils == null) {
            dbUtils = new DbUtils(app);
            INSTANCES.put(app, dbUtils);
        }
        return dbUtils;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    // ---- 写 ----

    public void save(Object entity) throws DbException {
        table(entity.getClass());
        inTransaction(() -> insert(entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        // A null list throws NullPointerException here, outside any transaction, whereas xUtils
        // returns without doing anything for a null or empty list.
        for (Object entity : entities) {
            table(entity.getClass());
        }
        inTransaction(() -> {
            for (Object entity : entities) {
                insert(entity);
            }
        });
    }

    /** id 已有且该行存在时更新全部列，否则保存 */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        inTransaction(() -> {
            // The row is looked up first, and the entity is updated or inserted accordingly.
            // xUtils instead issues REPLACE for a non-auto id, and for an auto id it updates
            // whenever the id is set, without checking that the row exists.
            boolean exists = false;
            if (table.hasId(entity)) {
                Cursor cursor = query(new SqlInfo("SELECT 1 FROM \"" + table.getName() + "\" WHERE \""
                        + table.getIdColumn() + "\" = ?", table.getId(entity)));
                exists = cursor.moveToFirst();
                cursor.close();
            }
            if (exists) {
                updateById(entity);
            } else {
                insert(entity);
            }
        });
    }

    /** 按 id 更新给出的列（不给时更新全部列） */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        table(entity.getClass());
        inTransaction(() -> updateById(entity, updateColumnNames));
    }

    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        TableInfo table = table(entity.getClass());
        inTransaction(() -> {
            List<Object> args = new ArrayList<Object>();
            String sql = updateSql(table, entity, args, updateColumnNames);
            if (whereBuilder != null) {
                sql += " WHERE " + whereBuilder.getSql();
                args.addAll(whereBuilder.getBindArgs());
            }
            exec(new SqlInfo(sql, args.toArray()));
        });
    }

    /** 按 id 删除 */
    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        inTransaction(() -> exec(new SqlInfo("DELETE FROM \"" + table.getName() + "\" WHERE \""
                + table.getIdColumn() + "\" = ?", table.getId(entity))));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = table(entityType);
        inTransaction(() -> {
            String sql = "DELETE FROM \"" + table.getName() + "\"";
            if (whereBuilder == null) {
                exec(new SqlInfo(sql));
            } else {
                exec(new SqlInfo(sql + " WHERE " + whereBuilder.getSql(), whereBuilder.getBindArgs().toArray()));
            }
        });
    }

    // ---- 查 ----

    public <T> ArrayList<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> ArrayList<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findAll(Selector.from(entityType).where(whereBuilder));
    }

    public <T> ArrayList<T> findAll(Selector selector) throws DbException {
        return find(selector, false);
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findFirst(Selector.from(entityType).where(whereBuilder));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        ArrayList<T> list = find(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> ArrayList<T> find(Selector selector, boolean firstOnly) throws DbException {
        // A table that does not exist yet is created here, so findAll gives an empty list and
        // findFirst gives null. xUtils returns null from findAll when the table is missing and
        // does not create it.
        TableInfo table = table(selector.getEntityType());
        ArrayList<T> result = new ArrayList<T>();
        try {
            Cursor cursor = query(selector.toSqlInfo());
            try {
                while (cursor.moveToNext()) {
                    result.add(table.<T>fromCursor(cursor));
                    if (firstOnly) {
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        // The table is created if missing, so the result is empty rather than the null xUtils
        // returns for a missing table.
        table(selector.getEntityType());
        return findDbModels(selector.toSqlInfo(), false);
    }

    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        table(selector.getEntityType());
        List<DbModel> list = findDbModels(selector.toSqlInfo(), true);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        return findDbModels(sqlInfo, false);
    }

    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> list = findDbModels(sqlInfo, true);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<DbModel> findDbModels(SqlInfo sqlInfo, boolean firstOnly) throws DbException {
        List<DbModel> result = new ArrayList<DbModel>();
        try {
            Cursor cursor = query(sqlInfo);
            try {
                while (cursor.moveToNext()) {
                    DbModel model = new DbModel();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        model.add(cursor.getColumnName(i), cursor.getString(i));
                    }
                    result.add(model);
                    if (firstOnly) {
                        break;
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    // ---- 原始 SQL ----

    /** 调用者负责关闭返回的 Cursor */
    public Cursor execQuery(String sql) throws DbException {
        try {
            return query(new SqlInfo(sql));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            exec(sqlInfo);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- 内部 ----

    /** 取表信息，第一次用到时建表（建表时不占着锁：别的线程可能正在事务里等这把锁） */
    private TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        synchronized (created) {
            if (created.contains(entityType)) {
                return table;
            }
        }
        try {
            exec(new SqlInfo(table.getCreateSql()));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        synchronized (created) {
            created.add(entityType);
        }
        return table;
    }

    private void insert(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        boolean newId = table.isAutoId() && !table.hasId(entity);
        List<String> columns = table.getColumnNames();
        if (!newId) {
            columns.add(0, table.getIdColumn());
        }
        StringBuilder sql = new StringBuilder("INSERT INTO \"").append(table.getName()).append("\" (");
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(columns.get(i)).append('"');
            marks.append(i == 0 ? "?" : ", ?");
            args[i] = table.getValue(entity, columns.get(i));
        }
        sql.append(") VALUES (").append(marks).append(')');
        log(sql.toString());
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            bind(statement, args);
            long rowId = statement.executeInsert();
            // The new rowid is written into the entity's id on every insert through save, saveAll
            // and saveOrUpdate. xUtils does this only in saveBindingId and saveBindingIdAll.
            if (newId) {
                table.setId(entity, rowId);
            }
        } finally {
            statement.close();
        }
    }

    private void updateById(Object entity, String... columns) throws DbException {
        TableInfo table = table(entity.getClass());
        List<Object> args = new ArrayList<Object>();
        String sql = updateSql(table, entity, args, columns) + " WHERE \"" + table.getIdColumn() + "\" = ?";
        args.add(table.getId(entity));
        exec(new SqlInfo(sql, args.toArray()));
    }

    private static String updateSql(TableInfo table, Object entity, List<Object> args, String... columns)
            throws DbException {
        List<String> names = columns == null || columns.length == 0 ? table.getColumnNames() : Arrays.asList(columns);
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.getName()).append("\" SET ");
        for (int i = 0; i < names.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(names.get(i)).append("\" = ?");
            args.add(table.getValue(entity, names.get(i)));
        }
        return sql.toString();
    }

    private void exec(SqlInfo sqlInfo) {
        log(sqlInfo.getSql());
        db.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
    }

    /** 查询参数按类型绑定（rawQuery 只收文本） */
    private Cursor query(final SqlInfo sqlInfo) {
        log(sqlInfo.getSql());
        return db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, sqlInfo.getBindArgs());
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sqlInfo.getSql(), null, null);
    }

    private static void bind(SQLiteProgram statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof Float || arg instanceof Double) {
                statement.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                statement.bindLong(i + 1, ((Number) arg).longValue());
            } else if (arg instanceof Boolean) {
                statement.bindLong(i + 1, ((Boolean) arg) ? 1 : 0);
            } else {
                statement.bindString(i + 1, arg.toString());
            }
        }
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    /** 在一个事务里执行（configAllowTransaction 开启时），SQLite 的错误变成 DbException */
    private interface Work {
        void run() throws DbException;
    }

    private void inTransaction(Work work) throws DbException {
        if (allowTransaction) {
            db.beginTransaction();
        }
        try {
            work.run();
            if (allowTransaction) {
                db.setTransactionSuccessful();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) {
                db.endTransaction();
            }
        }
    }
}
