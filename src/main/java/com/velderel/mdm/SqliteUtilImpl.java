/*
 * Supplies the mdm module's database settings through the SqliteUtilAbstract contract: a file
 * named by DATABASE_NAME at version 1 in the default directory. Every SQL table, view,
 * column-check and per-class create or drop list it returns is empty, so this configuration itself
 * names nothing to create, alter or drop. Each list getter builds a new empty list on every call.
 */
package com.velderel.mdm;

import android.content.Context;

import com.velderel.sqlite.SqliteUtilAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * mdm 模块的数据库配置：默认目录下的 mdm.db，版本 1。
 * 不配置 sql 建表、视图和加字段；表由使用者按类创建（见 DatabaseHelper）。
 */
public class SqliteUtilImpl extends SqliteUtilAbstract {

	private static final String DATABASE_NAME = "mdm.db";
	/**
	 * Kept above 0, as the SqliteUtilAbstract contract for the version requires.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context mContext;

	public SqliteUtilImpl(Context context) {
		mContext = context;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public String getDataBasePath() {
		// 为空使用默认路径
		return "";
	}

	@Override
	public String getDataBaseName() {
		return DATABASE_NAME;
	}

	@Override
	public int getDataBaseVersion() {
		return DATABASE_VERSION;
	}

	@Override
	public List<String> getCreateTables() {
		return new ArrayList<String>();
	}

	@Override
	public List<String> getTableNames() {
		return new ArrayList<String>();
	}

	@Override
	public List<String> getCreateViews() {
		return new ArrayList<String>();
	}

	@Override
	public List<String> getViewNames() {
		return new ArrayList<String>();
	}

	/**
	 * A zero-row array stays index-aligned with the empty getAlterTables list, so there is no
	 * column to check and no alter statement to run.
	 */
	@Override
	public String[][] getTablesColumns() {
		return new String[0][0];
	}

	@Override
	public List<String> getAlterTables() {
		return new ArrayList<String>();
	}

	@Override
	public List<Class<?>> getCreateTablesByClazz() {
		// Empty, so no annotated entity class such as rfidCountTable is registered here for table
		// creation.
		return new ArrayList<Class<?>>();
	}

	@Override
	public List<Class<?>> getDropTablesByClazz() {
		return new ArrayList<Class<?>>();
	}
}
