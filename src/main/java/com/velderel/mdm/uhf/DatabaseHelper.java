/*
 * Keeps one row per inventory run, holding a tag count and a timestamp, in a SQLite table built
 * from rfidCountTable, and sums or deletes those rows by time range. The constructor creates the
 * table, and the range methods compare the stored timestamp text, which relies on
 * insertOneInventory writing it in one fixed-width, year-first pattern.
 */
package com.velderel.mdm.uhf;

import android.content.Context;
import android.database.DatabaseUtils;

import com.velderel.mdm.SqliteUtilImpl;
import com.velderel.mdm.uhf.table.rfidCountTable;
import com.velderel.sqlite.SqliteDatabaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseHelper {
	
	private final Context mContext;
	private SqliteDatabaseManager db;
	
	/**
	 * 初始化 db
	 * @param context
	 */
	public DatabaseHelper(Context context){
		mContext = context;
		db = new SqliteDatabaseManager(new SqliteUtilImpl(context));
		//创建表
		db.createTableByClazz(rfidCountTable.class);
		
	}
	
	/**
	 * 想 rfidCountTable中添加一条行盘点记录
	 */
	public void insertOneInventory(int cardCount){
		if(null != db){
			// This pattern must stay as is: the range methods compare timestamps as strings, and
			// only a fixed-width, year-first layout makes text order match time order.
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			rfidCountTable rfid = new rfidCountTable();
			rfid.setIcount(cardCount);
			rfid.setDate(date);
			db.insert(rfidCountTable.class,rfid);
		}
	}
	
	
	/**
	 * 根据条件查询
	 * @param beginDate  dataType : "yyyy-MM-dd HH:mm:ss"
	 * @param endDate    dataType : "yyyy-MM-dd HH:mm:ss"
	 * @return
	 */
	public int getCardCountByDate(String beginDate , String endDate){
		int result = -1;
		if(null != db){
			// BETWEEN includes both bounds; sqlEscapeString quotes each bound and escapes quotes
			// inside it, so the values stay literals. The result stays -1 only when db is null.
			String sql = "select sum(icount) from UHF_rfidCountTable  where date between "+DatabaseUtils.sqlEscapeString(beginDate)+" and "+DatabaseUtils.sqlEscapeString(endDate);
			result = (int) db.findTableRowSum(sql);
		}
		return result;
	}

	public void delectAll(){
		if(null != db){
			db.deleteBySql("delete from UHF_rfidCountTable");
		}
	}
	
	
	public void delect(String beginDate , String endDate){
		if(null != db){
			String sql = "delete from UHF_rfidCountTable where date between "+DatabaseUtils.sqlEscapeString(beginDate)+" and "+DatabaseUtils.sqlEscapeString(endDate);
			db.deleteBySql(sql);
		}
	}
	
}
