/*
 * Wraps one xUtils DbUtils handle behind a lazily created singleton and makes each CRUD or raw-SQL
 * call non-throwing. A DbException is printed, and the method returns false, null, or an empty or
 * default value instead. The handle lives in the static dbUtils field, which every instance method
 * uses, including those DBCacheManager inherits. So getInstance must run once before anything
 * else, and later calls ignore their context.
 */
package com.up360.newschool.android.dbcache;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

	private static DBHelper dbHelper;
	public static DbUtils dbUtils;

	public static DBHelper getInstance(Context context) {
		if (null == dbHelper) {
			// Only the first call's context opens the database; transactions and debug logging are
			// switched on once, here.
			dbUtils = DbUtils.create(context);
			// 设置开启事务
			dbUtils.configAllowTransaction(true);
			dbUtils.configDebug(true);

			dbHelper = new DBHelper();
		}
		return dbHelper;
	}

	/**
	 * save 插入一条数据, 要插入的值是一个JavaBean, 建Bean的时候要注意数据库的字段（如果数据库已创建，需要对着表结构建model），不然会出现保存不上的情况。
	 * */
	public <T> boolean save(T t) {
		try {
			dbUtils.save(t);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * saveALl 插入多条数据, 要插入的值是一个元素为JavaBean的List.
	 * 
	 * @param list
	 */
	public void saveAll(List<?> list) {
		try {
			dbUtils.saveAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取数据库的所有对象
	 * @param clazz
	 * @return
	 */
	public <T> List<? extends Object> getAll(Class<T> clazz) {
		List<? extends T> list = new ArrayList<T>();
		try {
			// Unlike getAllByQuery, a null result from findAll is passed straight through, so
			// callers may get null instead of an empty list. On error, the empty list from the
			// line above is returned.
			list = dbUtils.findAll(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 更新对象
	 * 
	 * @param t
	 */
	public <T> boolean update(T t) {
		try {
			// saveOrUpdate inserts when no matching row exists, so a new row does not make this
			// return false.
			dbUtils.saveOrUpdate(t);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 根据selector方式查找 一个限定的集合
	 * 
	 * @param selector
	 */
	public <T> List<? extends Object> getAllBySelector(Selector selector) {
		List<? extends T> list = new ArrayList<T>();
		try {
			list = dbUtils.findAll(selector);

		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据selector方式查找 一个限定的集合
	 * 
	 * @param selector
	 */
	public <T> List<? extends T> getAllByQuery(Selector selector) {
		List<? extends T> list = new ArrayList<T>();
		try {
			list = dbUtils.findAll(selector);

			// An empty list replaces null so callers can iterate without a null check; on a
			// DbException the initial empty list is returned.
			if (list == null)
				return new ArrayList<T>();

		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据clazz方式查找
	 * 
	 * @param clazz
	 * @param wb
	 */
	public <T> List<T> getAllByQuery(Class<T> clazz, WhereBuilder wb) {
		List<T> list = new ArrayList<T>();
		try {
			list = dbUtils.findAll(clazz, wb);

			if (list == null)
				return new ArrayList<T>();

		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据clazz方式查找第一条
	 * 
	 * @param clazz
	 * @param wb
	 */
	public <T> T getFirstByQuery(Class<T> clazz, WhereBuilder wb) {
		T entity = null;
		try {
			// Both no match and any DbException return null, and the exception is not printed, so
			// a failed query looks the same as a missing row.
			entity = dbUtils.findFirst(clazz, wb);

		} catch (DbException e) {
		}
		return entity;
	}

	public List<DbModel> queryDbModelAll(DbModelSelector selector) {
		List<DbModel> list = new ArrayList<DbModel>();
		try {
			list = dbUtils.findDbModelAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public DbModel queryDbModelFrist(DbModelSelector selector) {
		// If findDbModelFirst throws, the caller gets this empty DbModel; otherwise its result
		// replaces it, whatever that is.
		DbModel dbmodel = new DbModel();
		try {
			dbmodel = dbUtils.findDbModelFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dbmodel;
	}

	/**
	 * 
	 * 例如: select max(SERIAL_NUMBER) as number from tb_jyl_score_record
	 * 
	 * @param sql
	 * @return
	 */
	public DbModel queryDbModelFrist(String sql) {
		SqlInfo sqlInfo = new SqlInfo(sql);
		DbModel dbmodel = null;
		try {
			// Unlike the selector overload, a failure here returns null, not an empty DbModel.
			dbmodel = dbUtils.findDbModelFirst(sqlInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dbmodel;
	}

	public List<DbModel> querDbModelsAll(SqlInfo sqlInfo) {
		List<DbModel> list = new ArrayList<DbModel>();
		try {
			list = dbUtils.findDbModelAll(sqlInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 删除对象
	 * 
	 * @param t
	 */
	public <T> boolean delete(T t) {
		try {
			dbUtils.delete(t);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除所有对象
	 */
	public <T> boolean deleteAll(Class<T> clazz) {
		try {
			dbUtils.deleteAll(clazz);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 根据条件删除对象
	 * 
	 * @param clazz
	 * @param wb
	 */
	public <T> void delete(Class<T> clazz, WhereBuilder wb) {
		try {
			dbUtils.delete(clazz, wb);

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行SQL 数据查询或处理
	 * 
	 * @param sql
	 */
	public Cursor execQuery(String sql) {
		try {
			// Returns null on error; a returned Cursor stays open until the caller closes it.
			return dbUtils.execQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 执行一个非查询的SQL
	 * 
	 * @param sql
	 */
	public void execNonQuery(String sql) {
		try {
			dbUtils.execNonQuery(sql);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新单个字段的 function：update
	 * 
	 * @param entity
	 * @param whereBuilder
	 * @param updateColumnNames
	 */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) {
		try {
			// Only the named columns are written, on rows matching whereBuilder; failures are
			// printed and dropped.
			dbUtils.update(entity, whereBuilder, updateColumnNames);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
