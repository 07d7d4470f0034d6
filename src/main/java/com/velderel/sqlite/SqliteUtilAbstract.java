package com.velderel.sqlite;

import android.content.Context;

import java.util.List;

/**
 * 数据库配置抽象类，SqliteDatabaseManager 通过它取得数据库的名称、版本、路径，
 * 以及建表、建视图、加字段和按类建表/删表的配置。
 */
public abstract class SqliteUtilAbstract {

	/**
	 * 上下文
	 * @return Context
	 */
	public abstract Context getContext();

	/**
	 * 数据库路径，为空时使用应用默认的数据库目录
	 * @return String
	 */
	public abstract String getDataBasePath();

	/**
	 * 数据库名称
	 * @return String
	 */
	public abstract String getDataBaseName();

	/**
	 * 数据库版本号，须大于 0
	 * @return int
	 */
	public abstract int getDataBaseVersion();

	/**
	 * 建表 sql 语句，与 getTableNames 按下标一一对应
	 * @return List<String>
	 */
	public abstract List<String> getCreateTables();

	/**
	 * 表名
	 * @return List<String>
	 */
	public abstract List<String> getTableNames();

	/**
	 * 建视图 sql 语句，与 getViewNames 按下标一一对应
	 * @return List<String>
	 */
	public abstract List<String> getCreateViews();

	/**
	 * 视图名
	 * @return List<String>
	 */
	public abstract List<String> getViewNames();

	/**
	 * 需检查的字段，每行为 {表名, 字段名}，与 getAlterTables 按下标一一对应
	 * @return String[][]
	 */
	public abstract String[][] getTablesColumns();

	/**
	 * 字段不存在时执行的 alter 语句
	 * @return List<String>
	 */
	public abstract List<String> getAlterTables();

	/**
	 * 按类建表
	 * @return List<Class<?>>
	 */
	public abstract List<Class<?>> getCreateTablesByClazz();

	/**
	 * 按类删表
	 * @return List<Class<?>>
	 */
	public abstract List<Class<?>> getDropTablesByClazz();
}
