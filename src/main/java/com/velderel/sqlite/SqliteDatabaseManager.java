/*
 * Maps Java classes marked with @Table, @Key and @Column onto SQLite tables, and runs raw SQL
 * given by callers. Configuration comes from a SqliteUtilAbstract, and the constructor uses it at
 * once to set up the schema: configured create statements, views and added columns first, then
 * tables built from classes, then tables dropped by class. Every operation gets the shared static
 * connection through getSQLiteDatabase, which reopens it when closed. Most public methods close
 * that connection in a finally block. joinFields gives the field order that the mapping helpers
 * read: setContentValues turns an object into row values, and getListFromCursor and
 * getListStringFromCursor turn rows back into objects or text.
 */
package com.velderel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velderel.sqlite.annotation.Column;
import com.velderel.sqlite.annotation.Key;
import com.velderel.sqlite.annotation.Table;
import com.velderel.sqlite.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sqlite数据库管理类 提供表的创建、删除、插入、查询等方法。
 * */
public class SqliteDatabaseManager {
	/**
	 * Supplies the database name, version, optional directory, context, the create/view/alter SQL
	 * lists with their name lists, and the class lists read by initDatabase.
	 */
	private SqliteUtilAbstract sqliteUtilImpl;
	/**
	 * Rebuilt on each getSQLiteDatabase call that takes the default-path branch; static, so every
	 * manager instance shares the latest one.
	 */
	private static SQLHelper helper;
	/**
	 * One connection shared by every instance because it is static. Most methods close it when
	 * they finish, so getSQLiteDatabase checks isOpen and reopens it on the next call.
	 */
	private static SQLiteDatabase db;
	private final static String TAG = "SqliteDatabaseManager";

	/**
	 * 构造方法。
	 * @param sqliteUtilImpl SqliteUtilAbstract
	 */
	public SqliteDatabaseManager(SqliteUtilAbstract sqliteUtilImpl) {
		this.sqliteUtilImpl = sqliteUtilImpl;
		// Schema setup runs inside the constructor, so creating a manager can open the database
		// file and run DDL before the caller gets the object back.
		initDatabase();
	}

	/**
	 * 获取sqlite数据库。
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase getSQLiteDatabase() {
		// 数据库路径为空使用默认路径
		if (sqliteUtilImpl.getDataBasePath() == null || "".equals(sqliteUtilImpl.getDataBasePath())) {
			// With no directory, SQLiteOpenHelper places the name in the app's default database
			// directory. On a new file or a higher version it runs the onCreate or onUpgrade hook,
			// and both hooks call createTablesBySql.
			helper = new SQLHelper(sqliteUtilImpl.getContext(), sqliteUtilImpl.getDataBaseName(), null, sqliteUtilImpl.getDataBaseVersion());
			// 通过调用getReadableDatabase()和getWritableDatabase)两个函数之一， 你可以获得SQLiteHelper使用的当前SQLiteDatabase实例。
			// getReadableDatabase()和getWritableDatabase()通常返回相同的数据库对象
			//  如果数据库被打开时，这个方法将返回这个定义默认的有效的数据库句柄。
			if (db == null || !db.isOpen()) {
				// Reuses the shared connection while it is open. Otherwise the helper opens the
				// file, creating or upgrading it as the version requires.
				db = helper.getReadableDatabase();
			}
			if (!db.isOpen()) {
				// 数据库未打开时调用onOpen
				helper.onOpen(db);
			}
		} else {
			// A configured directory skips the helper, so neither onCreate nor onUpgrade runs on
			// this branch, and the version number plays no part in opening the file.
			StringBuffer path = new StringBuffer(sqliteUtilImpl.getDataBasePath());
			// Adds a separator only when one is missing: "/data/x" and "app.db" give
			// "/data/x/app.db", and "/data/x/" gives the same.
			if (!("/".equals(path.subSequence(path.length() - 1, path.length())))) {
				path.append("/");
			}
			path = path.append(sqliteUtilImpl.getDataBaseName());
			// 数据库路径不为空使用配置值
			if (db == null || !db.isOpen() || !path.toString().equals(db.getPath())) {
				// Reopens when the connection is closed or is open on another file, as happens
				// when a manager with a different directory last set the shared field.
				db = sqliteUtilImpl.getContext().openOrCreateDatabase(path.toString(), Context.MODE_PRIVATE, null);
			}
		}
		// Also stores the connection in the static field, which callers that read db directly
		// depend on.
		return db;
	}

	/**
	 * 建任务组对象调用，以初始化数据库结构
	 */
	private void initDatabase() {
		// 没有数据库信息，不创建
		if (sqliteUtilImpl.getDataBaseName() == null || "".equals(sqliteUtilImpl.getDataBaseName())) {
			// An empty or missing name stops every setup step, including class-based creation and
			// drops, and nothing is opened.
			Logger.e(TAG, "getDataBaseName() == null or \"\" = getDataBaseName()");
			return;
		}
		// 数据库版本号未设置，不创建
		if (sqliteUtilImpl.getDataBaseVersion() <= 0) {
			Logger.e(TAG, "getDataBaseVersion() must be greater than 0");
			return;
		}
		// 根据数据库名称和版本号，创建数据库。若存在则返回该数据库
		SQLiteDatabase db = getSQLiteDatabase();
		// 创建表。
		createTablesBySql(db);
		// 按类创建表
		createTablesByClazz(sqliteUtilImpl.getCreateTablesByClazz());
		// 删除表
		dropTablesByClazz(sqliteUtilImpl.getDropTablesByClazz());
	}

	/**
	 * 根据(String)sql字符串创建并初始化数据库;多线程同步。
	 * @param db 数据库 SQLiteDatabase
	 */
	private synchronized void createTablesBySql(SQLiteDatabase db) {
		// 没有创建表的sql语句数组
		if (sqliteUtilImpl.getCreateTables() == null || sqliteUtilImpl.getCreateTables().size() <= 0) {
			// Returning here also skips views and addColumn, because those run later in this
			// method.
			Logger.e(TAG, "getCreateTables() == null");
			return;
		}
		int i = 0;
		try {
			String createTable = "";
			String tableName = "";
			// One transaction covers tables, views and added columns. Only reaching
			// setTransactionSuccessful commits, so an exception at any step rolls back all of
			// them.
			db.beginTransaction();
			// 创建表的sql语句数组
			List<String> createTables = sqliteUtilImpl.getCreateTables();
			// 数据表名称
			if (sqliteUtilImpl.getTableNames() == null) {
				Logger.e(TAG, "getTableNames() == null");
				// Returning here skips setTransactionSuccessful, so endTransaction in the finally
				// block rolls back. No statement has run at this point.
				return;
			}
			// The create list drives the loop, and names pair with statements by index: names[i]
			// must be the table made by statements[i], so both lists need the same order.
			for (i = 0; i < createTables.size(); i++) {
				tableName = (String) sqliteUtilImpl.getTableNames().get(i);
				// 判断表是否存在
				if (!tableIsExist(db, tableName)) {
					// 创建
					createTable = createTables.get(i);
					// Runs only when sqlite_master lacks the name, so repeating setup on every
					// start leaves existing tables alone. A changed definition for an existing
					// table is not applied here.
					db.execSQL(createTable);
					Logger.d(TAG, "" + createTable);
				} else {
					Logger.d(TAG, "table is exsit" + i + "=" + tableName);
				}
			}
			// 创建视图的sql语句数组
			if (sqliteUtilImpl.getCreateViews() == null) {
				Logger.e(TAG, "getCreateViews() == null");
				// With no views configured, configured columns are still checked and the
				// transaction is still committed.
				addColumn(db);
				db.setTransactionSuccessful();
				return;
			}
			List<String> createViews = sqliteUtilImpl.getCreateViews();
			// 视图名称
			if (sqliteUtilImpl.getViewNames() == null) {
				Logger.e(TAG, "getViewNames() == null");
				addColumn(db);
				db.setTransactionSuccessful();
				return;
			}
			// View names pair with view statements by index, the same way tables do.
			for (int j = 0; j < createViews.size(); j++) {
				String viewName = (String) sqliteUtilImpl.getViewNames().get(j);
				String createView = createViews.get(j);
				// 视图总是先删除再重建
				db.execSQL("Drop View If Exists " + viewName);
				db.execSQL(createView);
				Logger.d(TAG, "" + createView);
			}
			// 检查是否有新增字段
			addColumn(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Errors are only printed. The transaction stays unmarked, so everything in it rolls
			// back and the caller gets no signal.
			e.printStackTrace();
		} finally {
			// When called from SQLHelper.onCreate or onUpgrade, SQLiteOpenHelper's own transaction
			// is still open, so the connection stays open for the helper to finish. Otherwise it
			// is closed here.
			db.endTransaction();
			if (!db.inTransaction()) {
				db.close();
			}
		}
	}

	/**
	 * 检查配置的字段是否存在，不存在则执行对应的 alter 语句添加。
	 * 
	 * @param db
	 */
	private synchronized void addColumn(SQLiteDatabase db) {
		// 没有表字段配置，不处理
		if (sqliteUtilImpl.getTablesColumns() == null) {
			Logger.e(TAG, "getTablesColumns() == null");
			return;
		}
		// 检查字段是否存在
		String[][] str = sqliteUtilImpl.getTablesColumns();
		// 检查字段存在，不存在添加
		if (sqliteUtilImpl.getAlterTables() == null) {
			Logger.e(TAG, "getAlterTables() == null");
			return;
		}
		// Alter statements pair with column rows by index: the row {"user", "age"} at index 0
		// needs an alter list whose first entry adds age to user.
		List<String> alterTables = sqliteUtilImpl.getAlterTables();
		// Each row needs the table name at index 0 and the column name at index 1. This runs
		// inside createTablesBySql's transaction, so a failing alter rolls back the whole setup.
		for (int i = 0; i < str.length; i++) {
			// 判断字段存在
			if (!columnIsExist(db, str[i][0], str[i][1])) {
				// 表没有该字段，则增加
				db.execSQL(alterTables.get(i));
				Logger.d(TAG, str[i][0] + " add field " + str[i][1]);
			}
		}
	}

	/**
	 * 按类建表
	 */
	public synchronized void createTablesByClazz(List<Class<?>> clazzs) {
		// A null or empty list is logged and ignored. Each class goes through createTableByClazz,
		// which skips tables that already exist.
		if (clazzs == null || clazzs.size() <= 0) {
			Logger.e(TAG, "getCreateTablesByClazz() == null");
			return;
		}
		for (Class<?> clazz : clazzs) {
			// There is no catch here: an exception from one class stops the classes after it.
			createTableByClazz(clazz);
		}
	}

	/**
	 * 建表.
	 * @param clazz clazz
	 * @param <T> T
	 */
	public synchronized <T> void createTableByClazz(Class<T> clazz) {
		String tableName = "";
		// A class without @Table, or with an empty name, leaves tableName empty and is rejected
		// below.
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			tableName = table.name();
		}
		if ("".equals(tableName)) {
			Logger.e(TAG, "Database table name cannot be empty.");
			return;
		}
		// An existing table is left as it is, so newly annotated fields reach it only through the
		// configured alter statements.
		if (tableIsExist(getSQLiteDatabase(), tableName)) {
			Logger.i(TAG, "Database table-->" + tableName + " Already exist.");
			return;
		}
		// declare tabel
		List<Field> fields = joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
		if (fields.size() <= 0) {
			Logger.e(TAG, "Create a database table column name does not exist, please create.");
			return;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(tableName).append(" (");
		// declare primary keys
		for (Field field : fields) {
			if (!field.isAnnotationPresent(Key.class)) {
				continue;
			}
			Key key = field.getAnnotation(Key.class);
			String type = key.type();
			// An empty annotation type falls back to getColumnType, which maps from the Java field
			// type.
			if (type.equals("")) {
				type = this.getColumnType(field.getType());
			}
			// A long key marked autoincrement is left out of inserts like an int one, so it is
			// declared INTEGER: only an INTEGER primary key takes autoincrement in SQLite.
			boolean longAutoincrement = key.isAutoincrement()
					&& (field.getType() == long.class || field.getType() == Long.class);
			sql.append(key.name() + " " + (longAutoincrement ? "INTEGER" : type));
			// A primitive int key always gets autoincrement, whatever isAutoincrement says. An
			// Integer or long key gets it only when isAutoincrement is true. Any other key type is
			// a plain primary key.
			if ((field.isAnnotationPresent(Key.class) && field.getType() == int.class)
					|| (field.getType() == Integer.class && key.isAutoincrement()) || longAutoincrement) {
				sql.append(" primary key autoincrement");
			} else if (field.isAnnotationPresent(Key.class)) {
				sql.append(" primary key");
			}
			sql.append(", ");
		}
		// declare columns
		for (Field field : fields) {
			// Only @Column fields are emitted here. A nonzero length adds a size suffix: a String
			// field with length 20 gives "name TEXT(20), ".
			if (!field.isAnnotationPresent(Column.class)) {
				continue;
			}
			Column column = field.getAnnotation(Column.class);
			String type = column.type();
			if (type.equals("")) {
				type = this.getColumnType(field.getType());
			}
			sql.append(column.name() + " " + type);
			if (column.length() != 0) {
				sql.append("(" + column.length() + ")");
			}
			sql.append(", ");
		}
		// Removes only the comma from the trailing ", " and keeps the space, so "id INTEGER ...,
		// age INTEGER, " becomes "... age INTEGER " before ")" closes the statement.
		sql.delete(sql.length() - 2, sql.length() - 1);
		sql.append(")");
		String sqlStr = sql.toString();
		Logger.d(TAG, "crate table [" + tableName + "]: " + sqlStr);
		// The shared connection is not closed afterwards. initDatabase relies on this call to
		// reopen it after createTablesBySql closed it.
		db = getSQLiteDatabase();
		db.execSQL(sqlStr);
	}

	/**
	 * 删表
	 * @param clazzs clazzs
	 */
	public synchronized void dropTablesByClazz(List<Class<?>> clazzs) {
		// A null or empty list is logged and ignored. Each class goes through dropTableByClazz.
		if (clazzs == null || clazzs.size() <= 0) {
			Logger.e(TAG, "getDropTablesByClazz() == null");
			return;
		}
		for (Class<?> clazz : clazzs) {
			dropTableByClazz(clazz);
		}
	}

	/**
	 * 删表
	 * @param clazz clazz
	 * @param <T> T
	 */
	public synchronized <T> void dropTableByClazz(Class<T> clazz) {
		String tableName = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			tableName = table.name();
		}
		// Drops only when sqlite_master has the name. With no @Table the name is empty, nothing
		// matches and nothing runs.
		if (tableIsExist(getSQLiteDatabase(), tableName)) {
			StringBuilder sql = new StringBuilder();
			sql.append("DROP TABLE IF EXISTS ").append(tableName);
			String sqlStr = sql.toString();
			Logger.d(TAG, "dropTable[" + tableName + "]:" + sqlStr);
			db = getSQLiteDatabase();
			db.execSQL(sqlStr);
		}
	}

	/**
	 * 追加型查询，查询所有Clazz
	 * @param sql String
	 * @param clazz Class<T>
	 * @param <T> T
	 * @return List<T> List
	 */
	public synchronized <T> List<T> findAllBySql(Class<T> clazz, String sql) {
		// Runs the caller's SQL with no bound arguments. Rows map onto clazz by column name, so
		// selected columns whose names no field carries are ignored.
		Logger.d(TAG, "[findAllBySql]: " + sql);
		List<T> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			list = getListFromCursor(clazz, cursor);
		} catch (Exception e) {
			// Any failure returns an empty list, never null, because the result is assigned only
			// after mapping succeeds.
			Logger.e(TAG, "findAllBySql", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			// Closes the shared connection; the next call reopens it in getSQLiteDatabase.
			if(db != null){
				db.close();
			}
		}
		return list;
	}


	/**
	 * 追加型查询，查询所有Clazz
	 * @param clazz Class<T>
	 * @param <T> T
	 * @return List<T> List
	 */
	public synchronized <T> List<T> findAll(Class<T> clazz) {
		List<T> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			String tableName = "";
			if (clazz.isAnnotationPresent(Table.class)) {
				Table table = clazz.getAnnotation(Table.class);
				tableName = table.name();
			}
			// Without @Table the SQL is "select * from ", which fails, and the catch leaves an
			// empty list.
			String sql = "select * from " + tableName;
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			list = getListFromCursor(clazz, cursor);
		} catch (Exception e) {
			Logger.e(TAG, "findAll", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return list;
	}

	/**
	 * 查询，返回游标 所有行
	 * @param clazz Class<T>
	 * @param <T> T
	 * @return Cursor Cursor
	 */
	public synchronized <T> Cursor findAllCursor(Class<T> clazz) {
		Cursor cursor = null;
		try {
			String tableName = "";
			if (clazz.isAnnotationPresent(Table.class)) {
				Table table = clazz.getAnnotation(Table.class);
				tableName = table.name();
			}
			String sql = "select * from " + tableName;
			db = getSQLiteDatabase();
			// The caller owns the returned cursor and must close it. The shared connection stays
			// open. On error the result is null.
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			Logger.e(TAG, "findAllCursor", e);
		}
		return cursor;
	}
	/**
	 * 执行sql，返回游标
	 * @param clazz Class<T> T
	 * @param sql String  String
	 * @return Cursor Cursor  游标
	 * */
	public synchronized <T> Cursor findAllCursorBySql(Class<T> clazz, String sql){
		Logger.d(TAG, "[findAllCursorBySql]: " + sql);
		Cursor cursor =  null;
		try {
			db = getSQLiteDatabase();
			// Returns null on failure; the caller must close a returned cursor. The connection is
			// left open.
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			Logger.e(TAG, "findAllCursorBySql", e);
		}
		return cursor;
	}

	/**
	 * 游标转返回结果
	 * @param clazz Class<T> T
	 * @param sql String  String
	 * @return List<String> List
	 * */
	public synchronized <T> List<String> findAllListStringBySql(Class<T> clazz, String sql){
		Logger.d(TAG, "[findAllListStringBySql]: " + sql);
		List<String> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			// Each row becomes one comma-joined string of its mapped field values, in joinFields
			// order.
			list = getListStringFromCursor(clazz, cursor);
		} catch (Exception e) {
			Logger.e(TAG, "findAllListStringBySql", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return list;
	}

	/**
	 * 游标转返回结果
	 * @param clazz Class<T>
	 * @param <T> T
	 * @return List<String> List
	 */
	public synchronized <T> List<String> findAllListString(Class<T> clazz) {
		List<String> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			String tableName = "";
			if (clazz.isAnnotationPresent(Table.class)) {
				Table table = clazz.getAnnotation(Table.class);
				tableName = table.name();
			}
			// Reads the whole table and renders each row the same way findAllListStringBySql does.
			String sql = "select * from " + tableName;
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			list = getListStringFromCursor(clazz, cursor);
		} catch (Exception e) {
			Logger.e(TAG, "findAllListString", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return list;
	}

	/**
	 * 数据库表行数 [select count(*) from tableName],返回[long]
	 * @param clazz Class<T>
	 * @param <T> T
	 * @return long long
	 */
	public synchronized <T> long findTableRowCount(Class<T> clazz) {
		Cursor cursor = null;
		long obj = 0;
		try {
			String tableName = "";
			if (clazz.isAnnotationPresent(Table.class)) {
				Table table = clazz.getAnnotation(Table.class);
				tableName = table.name();
			}
			// count(*) yields one row, and its first column is read. An empty table and a failed
			// query both return 0.
			String sql = "select count(*) from " + tableName;
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				long temp = cursor.getLong(0);
				obj = temp;
			}
		} catch (Exception e) {
			Logger.e(TAG, "findTableRowCount", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return obj;
	}

	/**
	 * 查询行数 SQL语句，返回值[long] 多用于查询表的行数、id的最大范围等
	 * @param sql String
	 * @return long long
	 */
	public synchronized long findTableRowCount(String sql) {
		Cursor cursor = null;
		long obj = 0;
		try {
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			// Reads only the first column of the first row: "select max(id) from t" over ids 3 and
			// 9 gives 9. No rows give 0.
			if (cursor != null && cursor.moveToFirst()) {
				long temp = cursor.getLong(0);
				obj = temp;
			}
		} catch (Exception e) {
			Logger.e(TAG, "findTableRowCount", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return obj;
	}
	/**
	 * 查询总和 SQL语句，返回值[long]
	 * @param sql String
	 * @return long long
	 */
	public synchronized long findTableRowSum(String sql) {
		Cursor cursor = null;
		long obj = 0;
		try {
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				// SUM over no rows yields NULL, which getLong reads as 0, so an empty table and an
				// error both return 0.
				long temp = cursor.getLong(0);
				obj = temp;
			}
		} catch (Exception e) {
			Logger.e(TAG, "findTableRowCount", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return obj;
	}


	/**
	 * 查询字段最大值 SQL语句，返回值[long] 多用于查询id的最大范围等
	 * @param sql String
	 * @return long long
	 */
	public synchronized long findTableMaxColumnValue(String sql) {
		Cursor cursor = null;
		long obj = 0;
		try {
			db = getSQLiteDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Same first-cell rule. MAX over an empty table is NULL and comes back as 0.
				long temp = cursor.getLong(0);
				obj = temp;
			}
		} catch (Exception e) {
			Logger.e(TAG, "findTableMaxColumnValue", e);
		} finally {
			if(cursor != null){
				cursor.close();
			}
			if(db != null){
				db.close();
			}
		}
		return obj;
	}

	/**
	 * 单码自定义  插入一个对象
	 * @param clazz Class<T>
	 * @param obj T
	 * @return long long
	 */
	public synchronized <T> long insert(Class<T> clazz, T obj) {
		try {
			// A class without @Table inserts nothing and returns 0.
			if (clazz.isAnnotationPresent(Table.class)) {
				Table table = clazz.getAnnotation(Table.class);
				String tableName = table.name();
				Logger.d(TAG, "[insert]: inset into " + tableName + " " + obj.toString());
				ContentValues values = new ContentValues();
				// In "create" mode, autoincrement int/long keys are left out so SQLite assigns
				// them. Null fields are left out too, so their columns take their defaults.
				setContentValues(clazz, obj, values, "create");
				db = getSQLiteDatabase();
				// db.insert returns the new row id, or -1 when SQLite rejects the row. A thrown
				// exception instead gives 0 from the final return.
				long flag = db.insert(tableName, null, values);
				return flag;
			}
		} catch (Exception e) {
			Logger.e(TAG, "insert", e);
		} finally {
			if(db != null){
				db.close();
			}
		}
		return 0;
	}

	/**
	 * 单码自定义 插入多个对象, 数据库事务支持。
	 * @param clazz Class<T>
	 * @param list List<T>
	 * @param <T> T
	 * @return String String
	 */
	public synchronized <T> String insertTransaction(Class<T> clazz, List<T> list) {
		try {
			db = getSQLiteDatabase();
			// All objects go into one transaction. insertOrThrow makes a bad row throw, the early
			// return skips setTransactionSuccessful, and endTransaction rolls back the rows
			// already inserted.
			db.beginTransaction();
			if (clazz.isAnnotationPresent(Table.class)) {
				Table table = clazz.getAnnotation(Table.class);
				String tableName = table.name();
				// An empty list, or a class without @Table, commits nothing and still returns
				// "SUCCEED".
				for (T obj : list) {
					try {
						Logger.d(TAG, "[insertTransaction]: inset into " + tableName + " " + obj.toString());
						ContentValues values = new ContentValues();
						setContentValues(clazz, obj, values, "create");
						db.insertOrThrow(tableName, null, values);
					} catch (Exception e1) {
						Logger.e(TAG, "insertTransaction", e1);
						return "";
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "insertTransaction : ", e);
			return "";
		} finally {
			db.endTransaction();
			db.close();
		}
		// "SUCCEED" means committed; "" means rolled back.
		return "SUCCEED";
	}

	/**
	 * 单码自定义  SQL补充，可以接收自定义SQL
	 * @param sql String
	 */
	public synchronized void insert(String sql) {
		try {
			Logger.d(TAG, "" + sql);
			db = getSQLiteDatabase();
			// Errors are only logged; the caller gets no result to check.
			db.execSQL(sql);
		} catch (Exception e) {
			Logger.e(TAG, "insert", e);
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 单码自定义 插入或修改sql，数据库事务支持。
	 * @param sqls List<String>
	 * @return String String
	 */
	public synchronized String insertTransaction(List<String> sqls) {
		try {
			db = getSQLiteDatabase();
			db.beginTransaction();
			// A failing statement stops the loop, nothing is committed and "" is returned.
			// Statements after the failing one are not run.
			try {
				for (String sql : sqls) {
					db.execSQL(sql);
				}
			} catch (Exception e1) {
				Logger.e(TAG, "insertTransaction", e1);
				return "";
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "insertTransaction : ", e);
			return "";
		} finally {
			db.endTransaction();
			db.close();
		}
		return "SUCCEED";
	}

	/**
	 * 单码自定义 删除表中所有数据
	 * @param clazz Class<T>
	 * @param <T> T
	 */
	public synchronized <T> void deleteByClazz(Class<T> clazz) {
		String tableName = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			tableName = table.name();
		}
		try {
			db = getSQLiteDatabase();
			// A null where clause deletes every row and keeps the table.
			db.delete(tableName, null, null);
			Logger.d(TAG, "[delete]: delelte from " + tableName);
		} catch (Exception e) {
			Logger.e(TAG, "deleteByClazz", e);
		} finally {
			db.close();
		}
	}

	/**
	 * 单码自定义 删除多个表中所有数据
	 * @param clazzs List<Class<?>> 
	 */
	public synchronized void deleteByClazzs(List<Class<?>> clazzs) {
		if (clazzs != null && clazzs.size() > 0) {
			try {
				db = getSQLiteDatabase();
				// No transaction is used, so each delete stands alone. An exception partway leaves
				// earlier tables emptied and later ones untouched. Classes without @Table are
				// skipped.
				for (Class<?> clazz : clazzs) {
					String tableName = "";
					if (clazz.isAnnotationPresent(Table.class)) {
						Table table = clazz.getAnnotation(Table.class);
						tableName = table.name();
						Logger.d(TAG, "[delete]: delelte from " + tableName);
						db.delete(tableName, null, null);
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "deleteByClazzs", e);
			} finally {
				db.close();
			}
		}
	}

	/**
	 * 单码自定义 按主键删除
	 * @param clazz Class<T>
	 * @param id int
	 * @param <T> T
	 */
	public synchronized <T> void deleteById(Class<T> clazz, int id) {
		String tableName = "";
		String primaryKeyName = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			tableName = table.name();
		}
		// get primaryKeyName
		List<Field> fields = this.joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
		// The first @Key field in joinFields order names the where column. With no @Key the clause
		// is " = ?", which fails and is only logged.
		for (Field field : fields) {
			if (!field.isAnnotationPresent(Key.class)) {
				continue;
			}
			Key key = field.getAnnotation(Key.class);
			primaryKeyName = key.name();
			break;
		}
		try {
			String wherecase = primaryKeyName + " = ?";
			// The id is bound as text, so 42 becomes "42". SQLite's numeric affinity on an INTEGER
			// key column still lets it match.
			String[] whereValue = { Integer.toString(id) };
			db = getSQLiteDatabase();
			db.delete(tableName, wherecase, whereValue);
			// The log shows the value in place of ?, while the query itself keeps it as a bound
			// argument.
			Logger.d(TAG, "[delete]: delelte from " + tableName + " where " + wherecase.replace("?", String.valueOf(id)));
		} catch (Exception e) {
			Logger.e(TAG, "deleteById", e);
		} finally {
			db.close();
		}
	}

	/**
	 * 单码自定义 按主键删除
	 * @param clazz Class<T>
	 * @param id String
	 * @param <T> T
	 */
	public synchronized <T> void deleteById(Class<T> clazz, String id) {
		String tableName = "";
		String primaryKeyName = "";
		if (clazz.isAnnotationPresent(Table.class)) {
			Table table = clazz.getAnnotation(Table.class);
			tableName = table.name();
		}
		// get primaryKeyName
		List<Field> fields = this.joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
		for (Field field : fields) {
			if (!field.isAnnotationPresent(Key.class)) {
				continue;
			}
			Key key = field.getAnnotation(Key.class);
			primaryKeyName = key.name();
			break;
		}
		try {
			String wherecase = primaryKeyName + " = ?";
			// Works like the int overload, with the string bound exactly as given.
			String[] whereValue = { id };
			db = getSQLiteDatabase();
			db.delete(tableName, wherecase, whereValue);
			Logger.d(TAG, "[delete]: delelte from " + tableName + " where " + wherecase.replace("?", String.valueOf(id)));
		} catch (Exception e) {
			Logger.e(TAG, "deleteById", e);
		} finally {
			db.close();
		}
	}

	/**
	 * 单码自定义 SQL可以接收自定义SQL
	 * @param sql String
	 */
	public synchronized void deleteBySql(String sql) {
		try {
			db = getSQLiteDatabase();
			// Runs one caller statement outside any transaction; errors are only logged.
			db.execSQL(sql);
			Logger.d(TAG, "[delete]: " + sql);
		} catch (Exception e) {
			Logger.e(TAG, "deleteBySql", e);
		} finally {
			db.close();
		}
	}

	/**
	 * 单码自定义 SQL可以接收自定义SQL集合，数据库事务支持
	 * @param sqls List<String>
	 */
	public synchronized void deleteBySqls(List<String> sqls) {
		try {
			db = getSQLiteDatabase();
			// A failing statement jumps to the catch before setTransactionSuccessful, so the whole
			// list rolls back and the caller is not told.
			db.beginTransaction();
			for (String sql : sqls) {
				db.execSQL(sql);
				Logger.d(TAG, "[deleteBySqls]: " + sql);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "deleteBySqls", e);
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 单码自定义  修改一个表的信息,根据pojo类中的主键修改
	 * @param clazz Class<T>
	 * @param obj T
	 * @param <T> T
	 */
	public synchronized <T> void update(Class<T> clazz, T obj) {
		try {
			String tableName = "";
			String primaryKeyName = "";
			if (clazz.isAnnotationPresent(Table.class)) {
				Table table = clazz.getAnnotation(Table.class);
				tableName = table.name();
			}
			List<Field> fields = this.joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
			for (Field field : fields) {
				if (!field.isAnnotationPresent(Key.class)) {
					continue;
				}
				Key key = field.getAnnotation(Key.class);
				primaryKeyName = key.name();
				break;
			}
			ContentValues values = new ContentValues();
			// "update" mode keeps autoincrement keys so the key value can feed the where clause.
			// Null fields are skipped, so a null leaves its column unchanged rather than clearing
			// it.
			setContentValues(clazz, obj, values, "update");
			String primaryKeyVal = null;
			// Stops when the key is missing: an Integer key left null never enters values, so no
			// row is touched.
			if (values.get(primaryKeyName) == null || "".equals(values.get(primaryKeyName).toString())) {
				Logger.e(TAG, "update keyvalue is null or \"\"", new Exception());
				return;
			} else {
				primaryKeyVal = values.get(primaryKeyName).toString();
			}
			String wherecase = primaryKeyName + " = ?";
			// Removed so the key column is not rewritten; only the other non-null fields are set.
			values.remove(primaryKeyName);
			Logger.d(TAG, "[update]: update " + tableName + " where " + wherecase.replace("?", String.valueOf(primaryKeyVal)));
			String[] whereValue = { primaryKeyVal };
			db = getSQLiteDatabase();
			// The count of updated rows is ignored, so a key that matches no row passes without
			// notice.
			db.update(tableName, values, wherecase, whereValue);
		} catch (Exception e) {
			Logger.e(TAG, "update", e);
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 单码自定义 执行自定义的修改sql
	 * @param sql String
	 */
	public synchronized void update(String sql) {
		try {
			Logger.d(TAG, "[update]: " + sql);
			db = getSQLiteDatabase();
			// Runs one caller statement; errors are only logged.
			db.execSQL(sql);
		} catch (Exception e) {
			Logger.e(TAG, "update", e);
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 自定义 修改或删除sql，数据库事务支持。
	 * @param sqls List<String>
	 * @return String String
	 */
	public synchronized String updateTransaction(List<String> sqls) {
		try {
			db = getSQLiteDatabase();
			db.beginTransaction();
			// Same rule as insertTransaction(List<String>): a failure commits nothing, later
			// statements are not run, and the result is "".
			try {
				for (String sql : sqls) {
					db.execSQL(sql);
				}
			} catch (Exception e1) {
				Logger.e(TAG, "updateTransaction", e1);
				return "";
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "updateTransaction : ", e);
			return "";
		} finally {
			db.endTransaction();
			db.close();
		}
		return "SUCCEED";
	}

	/**
	 * 通用执行sql 包括参数化版本
	 * @param sql String
	 * @param array Object[]
	 */
	public synchronized void execSql(String sql, Object[] array) {
		Logger.d(TAG, "[execSql]: " + sql);
		try {
			db = getSQLiteDatabase();
			// A null array runs plain SQL. Otherwise the values bind to the ? placeholders in
			// order.
			if (array == null) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, array);
			}
		} catch (Exception e) {
			Logger.e(TAG, "execSql", e);
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * 数据库事务支持。
	 * @param sqls List<String>
	 * @return String String
	 */
	public synchronized String execSqlTransaction(List<String> sqls) {
		try {
			db = getSQLiteDatabase();
			db.beginTransaction();
			// A failure here reaches the outer catch.
			// Nothing is committed and "" is returned.
			for (String sql : sqls) {
				Logger.d(TAG, "[execSqlTransaction]: " + sql);
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG, "execSqlTransaction : ", e);
			return "";
		} finally {
			db.endTransaction();
			db.close();
		}
		return "SUCCEED";
	}

	/**
	 * Cursor转返回结果
	 * @param clazz Class<T> T
	 * @param cursor Cursor Cursor
	 * @return List<T> List
	 * @throws IllegalAccessException IllegalAccessException
	 * @throws InstantiationException  InstantiationException
	 */
	private <T> List<T> getListFromCursor(Class<T> clazz, Cursor cursor) throws IllegalAccessException, InstantiationException {
		// Fields are resolved once per call. Each row then gets a new instance from the
		// no-argument constructor, which must be accessible or the call throws.
		List<Field> fields = this.joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
		List<T> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			T obj = clazz.newInstance();
			for (Field field : fields) {
				// A field with both annotations takes its @Key name.
				String columnName = "";
				if (field.isAnnotationPresent(Key.class)) {
					Key key = field.getAnnotation(Key.class);
					columnName = key.name();
				} else if (field.isAnnotationPresent(Column.class)) {
					Column column = field.getAnnotation(Column.class);
					columnName = column.name();
				}
				field.setAccessible(true);
				// 获得字段的数据类型
				Class<?> fctype = field.getType();
				// A field whose column is missing from the result is skipped and keeps its
				// constructor value, so a partial select still maps.
				int collIndex = cursor.getColumnIndex(columnName);
				if (collIndex < 0) {
					continue;
				}
				// A field type not listed below, such as a Date, is left unset.
				if ((int.class == fctype) || (Integer.class == fctype)) {
					field.set(obj, cursor.getInt(collIndex));
				} else if (String.class == fctype) {
					field.set(obj, cursor.getString(collIndex));
				} else if ((long.class == fctype) || (Long.class == fctype)) {
					field.set(obj, cursor.getLong(collIndex));
				} else if ((float.class == fctype) || (Float.class == fctype)) {
					field.set(obj, cursor.getFloat(collIndex));
				} else if ((short.class == fctype) || (Short.class == fctype)) {
					field.set(obj, cursor.getShort(collIndex));
				} else if ((double.class == fctype) || (Double.class == fctype)) {
					field.set(obj, cursor.getDouble(collIndex));
				} else if (byte[].class == fctype) {
					field.set(obj, cursor.getBlob(collIndex));
				} else if (Boolean.class == fctype || boolean.class == fctype) {
					// Read as text, and only a case-insensitive "true" counts as true, so "1" or
					// NULL becomes false. setContentValues stores Boolean through toString, so
					// values it wrote read back correctly.
					String temp = cursor.getString(collIndex);
					if ("true".equalsIgnoreCase(temp)) {
						field.set(obj, true);
					} else {
						field.set(obj, false);
					}
				} else if (char.class == fctype) {
					// A char field gets the first character; NULL or empty text leaves the field
					// unchanged.
					String temp = cursor.getString(collIndex);
					if (temp != null && temp.length() > 0) {
						field.set(obj, temp.charAt(0));
					}
				}
			}
			list.add(obj);
		}
		return list;
	}

	/**
	 * Cursor转返回结果
	 * @param clazz Class<T> T
	 * @param cursor Cursor Cursor 游标
	 * @return List<String> List
	 * @throws IllegalAccessException IllegalAccessException
	 * @throws InstantiationException InstantiationException
	 */
	private <T> List<String> getListStringFromCursor(Class<T> clazz, Cursor cursor) throws IllegalAccessException, InstantiationException {
		// Uses the same field order and column-name rule as getListFromCursor, but builds text
		// instead of objects.
		List<Field> fields = this.joinFields(clazz.getDeclaredFields(), clazz.getSuperclass().getDeclaredFields());
		List<String> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			T obj = clazz.newInstance();
			StringBuffer content = new StringBuffer();
			// Only the last field in the list drops the separator: fields id, name, age over the
			// row 1, "a", 5 give "1,a,5".
			String flag = ",";
			int i = 0;
			for (i = 0; i < fields.size(); i++) {
				if (i == fields.size() - 1) {
					flag = "";
				}
				Field field = fields.get(i);
				String columnName = "";
				if (field.isAnnotationPresent(Key.class)) {
					Key key = field.getAnnotation(Key.class);
					columnName = key.name();
				} else if (field.isAnnotationPresent(Column.class)) {
					Column column = field.getAnnotation(Column.class);
					columnName = column.name();
				}
				field.setAccessible(true);
				// 获得字段的数据类型
				Class<?> fctype = field.getType();
				int collIndex = cursor.getColumnIndex(columnName);
				if (collIndex < 0) {
					continue;
				}
				if ((int.class == fctype) || (Integer.class == fctype)) {
					content.append(cursor.getInt(collIndex));
					content.append(flag);
				} else if (String.class == fctype) {
					content.append(cursor.getString(collIndex));
					content.append(flag);
				} else if ((long.class == fctype) || (Long.class == fctype)) {
					content.append(cursor.getLong(collIndex));
					content.append(flag);
				} else if ((float.class == fctype) || (Float.class == fctype)) {
					content.append(cursor.getFloat(collIndex));
					content.append(flag);
				} else if ((short.class == fctype) || (Short.class == fctype)) {
					content.append(cursor.getShort(collIndex));
					content.append(flag);
				} else if ((double.class == fctype) || (Double.class == fctype)) {
					content.append(cursor.getDouble(collIndex));
					content.append(flag);
				} else if (byte[].class == fctype) {
					content.append(cursor.getBlob(collIndex));
					content.append(flag);
				} else if (Boolean.class == fctype || boolean.class == fctype) {
					// Prints true or false by the same case-insensitive text test that
					// getListFromCursor applies.
					String temp = cursor.getString(collIndex);
					if ("true".equalsIgnoreCase(temp)) {
						field.set(obj, true);
						content.append("true");
						content.append(flag);
					} else {
						content.append("false");
						content.append(flag);
					}
				} else if (char.class == fctype) {
					String temp = cursor.getString(collIndex);
					if (temp != null && temp.length() > 0) {
						field.set(obj, temp.charAt(0));
						content.append(temp.charAt(0));
						content.append(flag);
					}
				}
			}
			list.add(content.toString());
		}
		return list;
	}

	/**
	 * 为了更新和添加的方法 /*.
	 * @param clazz Class<T> T
	 * @param obj T T
	 * @param values ContentValues ContentValues
	 * @param isCreate String, "create" or "update"
	 * @throws IllegalAccessException IllegalAccessException
	 * @param <T> T
	 */
	private <T> void setContentValues(Class<?> clazz, T obj, ContentValues values, String isCreate) throws IllegalAccessException {
		// Uses the same joinFields merge as the readers, so @Column fields inherited from the
		// direct superclass are written too.
		Class<?> superClass = clazz.getSuperclass();
		Field[] superFields = superClass.getDeclaredFields();
		Field[] objFields = clazz.getDeclaredFields();
		List<Field> fields = this.joinFields(objFields, superFields);
		for (Field field : fields) {
			String columnName = "";
			boolean isAutoincrement = false;
			if (field.isAnnotationPresent(Key.class)) {
				Key key = field.getAnnotation(Key.class);
				columnName = key.name();
				// The flag holds only for int, long, Integer or Long keys. For any other key type
				// it is cleared, and the key value is written.
				isAutoincrement = key.isAutoincrement();
				// 只有 int/long 类型的自增主键才视为自增
				if (isAutoincrement && (field.getType() == int.class || field.getType() == long.class
						|| field.getType() == Integer.class || field.getType() == Long.class)) {
					isAutoincrement = true;
				} else {
					isAutoincrement = false;
				}
			} else if (field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				columnName = column.name();
			}
			field.setAccessible(true);

			// A null value adds no entry: on insert the column takes its default, and on update it
			// keeps its old value.
			Object objVal = field.get(obj);
			if (objVal == null) {
				continue;
			}
			// 若是判断是主键且为自增长的情况下则不进行 赋值操作
			if ("create".equals(isCreate) && isAutoincrement == true) {
				continue;
			}
			// Every value but a byte[] is stored as its toString text. Conversion back to the column
			// type is left to SQLite's column affinity.
			if (objVal instanceof byte[]) {
				values.put(columnName, (byte[]) objVal);
			} else {
				values.put(columnName, objVal.toString());
			}
		}
	}

	/**
	 * 合并两个字段列表 /*.
	 * @param objFields Field[]  Field[]
	 * @param superFields Field[] Field[]
	 * @return List<Field> Field[]
	 */
	private List<Field> joinFields(Field[] objFields, Field[] superFields) {
		// A LinkedHashMap keyed by column name keeps first-seen order. A later put with the same
		// name replaces the field but keeps the original position.
		Map<String, Field> map = new LinkedHashMap<>();
		// step 1. 写入主键
		for (Field field : objFields) {
			if (field.isAnnotationPresent(Key.class)) {
				Key key = field.getAnnotation(Key.class);
				String columnName = key.name();
				map.put(columnName, field);
			}
		}
		// step 2. 逐列赋值
		for (Field field : objFields) {
			if (field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				String columnName = column.name();
				// A @Column in this class whose name equals a key's name replaces the key field in
				// the map.
				map.put(columnName, field);
			}
		}
		// step 3. 从父类写入字段
		for (Field field : superFields) {
			if (field.isAnnotationPresent(Column.class)) {
				Column column = field.getAnnotation(Column.class);
				String columnName = column.name();
				if (map.containsKey(columnName)) {
					continue;
				}
				map.put(columnName, field);
			}
		}
		// step 4. 主键置于首位
		List<Field> fields = new ArrayList<>();
		// Each key field is inserted at position 0, so keys lead but reverse among themselves: map
		// order k1, c1, k2 yields k2, k1, c1.
		for (String fieldName : map.keySet()) {
			Field field = map.get(fieldName);
			if (field.isAnnotationPresent(Key.class)) {
				fields.add(0, field);
			} else {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * 获得JAVA数据类型和sql数据库数据类型的匹配/*.
	 * @param clazz Class<?>  Class<?>
	 * @return String String
	 */
	private String getColumnType(Class<?> clazz) {
		// Unlisted types, such as boolean and char, fall to TEXT, which fits setContentValues
		// storing them as text. Long maps to BIGINT, so createTableByClazz swaps in INTEGER for an
		// autoincrement long key.
		if (String.class == clazz) {
			return "TEXT";
		} else if ((int.class == clazz) || (Integer.class == clazz)) {
			return "INTEGER";
		} else if ((long.class == clazz) || (Long.class == clazz)) {
			return "BIGINT";
		} else if ((float.class == clazz) || (Float.class == clazz)) {
			return "FLOAT";
		} else if ((short.class == clazz) || (Short.class == clazz)) {
			return "INT";
		} else if ((double.class == clazz) || (Double.class == clazz)) {
			return "DOUBLE";
		} else if (byte[].class == clazz) {
			return "BLOB";
		} else {
			return "TEXT";
		}
	}

	/**
	 * 判断数据库中是否存在该表 /* 
	 * @param db SQLiteDatabase 数据库 SQLiteDatabase
	 * @param tableName String 表名称  String
	 * @return true=存在 false=不存在  true=存在 false=不存在
	 */
	public synchronized boolean tableIsExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// The name is bound, and = uses SQLite's default binary collation, so "User" does not
			// match a table created as "user".
			String selectTable = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name = ? ";
			cursor = db.rawQuery(selectTable, new String[] { tableName });
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			// Errors return false, which callers read as "table absent".
			Logger.e(TAG, "tableIsExist", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * 判断数据库中是否存在某视图 /*.
	 * @param db SQLiteDatabase 数据库  SQLiteDatabase
	 * @param viewName String  String
	 * @return true=存在 false=不存在  true=存在 false=不存在
	 */
	public synchronized boolean viewIsExist(SQLiteDatabase db, String viewName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// Same lookup as tableIsExist, filtered on type 'view'.
			String selectTable = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='view' AND name = ? ";
			cursor = db.rawQuery(selectTable, new String[] { viewName });
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, "viewIsExist", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * 判断表中是否存在某字段 /*.
	 * @param db SQLiteDatabase  SQLiteDatabase
	 * @param tableName String  String
	 * @param columnName String String
	 * @return true=存在 false=不存在 boolean
	 */
	private synchronized boolean columnIsExist(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		// The column names returned by an empty query on the table are compared exactly,
		// ignoring case. A view with the same name also matches.
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, only column names. The table name is concatenated because
			// identifiers cannot be bound.
			String selectTable = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = db.rawQuery(selectTable, null);
			if (cursor != null && cursor.getColumnIndex(columnName) >= 0) {
				result = true;
			}

		} catch (Exception e) {
			// A missing table makes the query fail and returns false, so addColumn runs its alter,
			// which also fails and rolls back setup.
			Logger.e(TAG, "columnIsExist", e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return result;
	}

	/**
	 * 内部类 使用sqlite原语
	 */
	class SQLHelper extends SQLiteOpenHelper {

		/**
		 * 构造函数 /*.
		 * @param context Context  Context
		 * @param name String  String
		 * @param factory SQLiteDatabase.CursorFactory  SQLiteDatabase.CursorFactory
		 * @param version int  int
		 */
		public SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			// The given factory is not passed on; null selects the default cursor.
			super(context, name, null, version);
		}

		/**
		 * 创建表方法 /*.
		 * @param db SQLiteDatabase  SQLiteDatabase
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs when the file is new. initDatabase calls createTablesBySql again afterwards,
			// and the existence checks keep the second pass from recreating tables.
			createTablesBySql(db);
		}

		/**
		 * 更新表方法 /*.
		 * @param db SQLiteDatabase  SQLiteDatabase
		 * @param oldVersion int   int
		 * @param newVersion int  int
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every version increase reruns the same setup: missing tables are created, views
			// rebuilt and configured columns added, while existing tables are kept. No onDowngrade
			// override is present, so SQLiteOpenHelper's default applies.
			createTablesBySql(db);
		}

	}
}
