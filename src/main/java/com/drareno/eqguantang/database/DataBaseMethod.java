/*
 * Reads and writes the inspection tables of the eqguantang.db SQLite database: inspection records,
 * their detail rows and detail items, inspection pictures, bug entries, repair media and a
 * name-keyed time table. Most methods build a fresh DataBaseImport from the stored Context, open
 * its writable database, run one or two statements and close it before returning. The overloads
 * that take an SQLiteDatabase leave opening and closing to the caller, so several calls can share
 * one open connection. The item columns cacheResult, ItemTextValue and ItemValue are shared by the
 * snapshot, restore, change-check and default-fill methods, and detail FaultCount and MissCount
 * link the per-detail setters to the per-record counts.
 */
package com.drareno.eqguantang.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseMethod {
	/**
	 * Used only to construct DataBaseImport, so every method that takes no SQLiteDatabase argument
	 * needs it to be non-null.
	 */
	Context context;
	public DataBaseMethod(Context context) {
		this.context=context;
	}

	/**
	 * Inserts one row through the caller's open database and leaves it open. It pairs cel[i] with
	 * val[i] for each index of val, so cel must be at least as long as val, and extra names in cel
	 * are ignored. The row id that insert returns is not passed back.
	 */
	public void Insert_into_sw(String tableName,String[] cel,String[] val,SQLiteDatabase db)
	{
		
		ContentValues values = new  ContentValues();  
		int i=0;
		for(i=0;i<val.length;i++)
		{
			values.put(cel[i],val[i]);  
		}
	    db.insert(tableName, null, values); 
	}
	public void del_tb_sw(String tableName,String where,SQLiteDatabase db){
		
		// The " where " prefix is added only for a non-empty condition, so "" deletes every row of
		// the table; for example, tableName tb_EqPic with where "id<0" runs "delete from tb_EqPic
		// where id<0". A null where throws at equals.
		if(!where.equals("")){
			where = " where " + where;
		}
		String sql = "delete from " + tableName + where;
		db.execSQL(sql);
	}
	/**
	 * Runs "select <cols> from <tbname><where>" on its own connection and returns one map per row,
	 * keyed by the requested names, in cursor order. Unlike del_tb_sw, where is appended as is, so
	 * it must bring its own leading " where " or be empty to read all rows. No match gives an
	 * empty list.
	 */
	public List<Map<String, Object>> select_tb(String[] cel,String where,String tbname)
	{
		// Joins the names with commas and no spaces, so {"id","Name"} becomes "id,Name".
		String col="";
		int k=0;
		for(k=0;k<cel.length;k++)
		{
			if(k!=cel.length-1)
			{
				col+=cel[k]+",";
			}
			else
			{
				col+=cel[k];
			}
		}
		
		List<Map<String, Object>> data =new ArrayList<Map<String, Object>>();
		int j=0;
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		Cursor cur=db.rawQuery("select "+col+ " from "+tbname +where,null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs.
		cur.moveToFirst();
    	while(!cur.isAfterLast())
    	{
    		Map<String, Object> map =new HashMap<String, Object>();
    		j=0;
    		for(j=0;j<cel.length;j++)
    		{
    			// Cursor column j lines up with cel[j] because the select list was built in the
    			// same order. Every value goes through getString, so numbers come back as strings
    			// and SQL NULL as null.
    			map.put(cel[j], cur.getString(j));
    		}
    		data.add(map);
    		cur.moveToNext();
    	}
    	cur.close();
    	db.close();
		return data;
		
		
	
	}
	/**
	 * Same query and row-to-map conversion as the overload above, but on the caller's database,
	 * which is left open after the cursor is closed.
	 */
	public List<Map<String, Object>> select_tb(String[] cel,String where,String tbname,SQLiteDatabase db)
	{
		String col="";
		int k=0;
		for(k=0;k<cel.length;k++)
		{
			if(k!=cel.length-1)
			{
				col+=cel[k]+",";
			}
			else
			{
				col+=cel[k];
			}
		}
		
		List<Map<String, Object>> data =new ArrayList<Map<String, Object>>();
		int j=0;
		Cursor cur=db.rawQuery("select "+col+ " from "+tbname +where,null);
		cur.moveToFirst();
    	while(!cur.isAfterLast())
    	{
    		Map<String, Object> map =new HashMap<String, Object>();
    		j=0;
    		for(j=0;j<cel.length;j++)
    		{
    			map.put(cel[j], cur.getString(j));
    		}
    		data.add(map);
    		cur.moveToNext();
    	}
    	cur.close();
		return data;
	}
	
	
	
	
	
	
	public void  update_item_result(String txt,String id,int tag)
	{

		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// Sets the text value and FaultTag of every item row with this ItemID. The integer tag is
    	// concatenated into the SQL, while txt and id are bound parameters.
    	db.execSQL("update  tb_EqInspectRecordDetailItems set ItemTextValue=?, FaultTag ="+tag+" where ItemID=?",new Object[]{txt,id});
    	db.close();
	}
	
	
	
	public void  update_item_result_number(String txt,String id)
	{

		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// Writes only ItemValue and leaves ItemTextValue and FaultTag as they were.
    	db.execSQL("update  tb_EqInspectRecordDetailItems set ItemValue=? where ItemID=?",new Object[]{txt,id});
    	db.close();
	}
	public void  update_record_status(String status,String id){

		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// setRecordCount also writes this column, forcing it to -1.
    	db.execSQL("update  tb_EqInspectRecord set UploadStatus=? where id=?",new Object[]{status,id});
    	db.close();
	}
	public void  execSql(String s)
	{

		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// The statement runs on a connection of its own; execSQL returns no rows, so a query
    	// passed here yields nothing.
    	db.execSQL(s);
    	db.close();
	}
	public void saveCacheResult(String detailid){
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// Snapshots ItemTextValue into cacheResult for all items of one detail. recoverCacheResult
    	// restores from this snapshot and isMod compares against it.
    	db.execSQL("update  tb_EqInspectRecordDetailItems set cacheResult= ItemTextValue where DetailID=?",new Object[]{detailid});
    	db.close();
	}
	public void recoverCacheResult(String detailid){
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	db.execSQL("update  tb_EqInspectRecordDetailItems set ItemTextValue=cacheResult where DetailID=?",new Object[]{detailid});
    	
    	// ItemValue is also restored, but only for items with ItemLogMode 3, the same mode whose
    	// ItemValue setDefaulValue fills.
    	db.execSQL("update  tb_EqInspectRecordDetailItems set ItemValue=cacheResult where DetailID=? and ItemLogMode=3",new Object[]{detailid});
    	
    	db.close();
	}
	public void setDetailsCount(int faultCount,int missCount,int totalCount,String detailid){
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// The three counts are concatenated as integer literals and detailid is bound.
    	// getDetailsFaultCount, getDetailsMissCount and getDetailsTotalCount compute matching
    	// numbers from the item rows.
    	db.execSQL("update  tb_EqInspectRecordDetails set FaultCount="+faultCount+",MissCount="+missCount+",TotalCount="+totalCount+" where id=?",new Object[]{detailid});
    	
    	db.close();
	}
	public void setRecordCount(int faultCount,int missCount,String Id){
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// Each call also resets UploadStatus to -1 besides storing the two counts.
    	db.execSQL("update  tb_EqInspectRecord set FaultCount="+faultCount+",MissCount="+missCount+",UploadStatus=-1 where id=?",new Object[]{Id});
    	db.close();
	}
	public void setDefaulValue(String recordID){
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

		// Fills unanswered items of one detail with DefaulValue, where unanswered means NULL,
		// empty or the text 'null'. The argument is matched against DetailID. Mode-3 items get
		// both ItemTextValue and ItemValue. In SQL, both ItemLogMode=3 and ItemLogMode!=3 are
		// false for a NULL ItemLogMode, so neither statement touches such rows.
		db.execSQL("update  tb_EqInspectRecordDetailItems set ItemTextValue=DefaulValue,ItemValue=DefaulValue  where DetailID=? and ItemLogMode=3 and (ItemTextValue is null or ItemTextValue='' or ItemTextValue='null')",new Object[]{recordID});
		db.execSQL("update  tb_EqInspectRecordDetailItems set ItemTextValue=DefaulValue  where DetailID=? and ItemLogMode!=3 and (ItemTextValue is null or ItemTextValue='' or ItemTextValue='null')",new Object[]{recordID});
		
    	
    	db.close();
	}
	
	public boolean isMod(String detailId)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// In SQLite, "is not" is a null-safe inequality: one NULL side against a value counts as a
		// change and two NULLs count as equal. Any differing item of the detail makes the method
		// return true.
		Cursor cur=db.rawQuery("select * from tb_EqInspectRecordDetailItems where " +
				"cacheResult is not ItemTextValue and DetailID=?",new String[]{String.valueOf(detailId)});
		if(cur.moveToFirst())
		{
			cur.close();
			db.close();
	    	return true;
		}
		else{cur.close();
			db.close();
	    	 return false;}
	}
	public boolean isExist_InspectImg(String linkFile)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// True when at least one picture row already uses this LinkFile.
		Cursor cur=db.rawQuery("select * from tb_EqInspectRecordPic where  LinkFile=?",new String[]{String.valueOf(linkFile)});
		if(cur.moveToFirst())
		{
			cur.close();
			db.close();
	    	return true;
		}
		else{cur.close();
			db.close();
	    	 return false;}
	}
	public String GtMaxEqBugId()
	{
		
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// An aggregate always returns exactly one row, so moveToFirst succeeds. On an empty table
		// max gives NULL and the method returns null.
		Cursor cur=db.rawQuery("select max(id) as a from tb_EqBug", null);
		cur.moveToFirst();
			
		String result=cur.getString(0);
		cur.close();
		db.close();
		return result;
	
	}
	public String GtMaxEqBugBh()
	{
		
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		Cursor cur=db.rawQuery("select max(BugSN) as a from tb_EqBug", null);
		cur.moveToFirst();
			
		String result=cur.getString(0);
		cur.close();
		db.close();
		return result;
	
	}
	public String getInspectRecordCreateTime(String ID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// If no record has this id, moveToFirst fails and getString throws
		// CursorIndexOutOfBoundsException instead of returning null.
		Cursor cur=db.rawQuery("select CreateTime from tb_EqInspectRecord where id=?",new String[]{String.valueOf(ID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return string;
	}
	public String getInspectImgFile(String ID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		Cursor cur=db.rawQuery("select LinkFile from tb_EqInspectRecordPic where id=?",new String[]{String.valueOf(ID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return string;
	}
	public String getInspectRecordDetail_EQID(String ID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		Cursor cur=db.rawQuery("select EQID from tb_EqInspectRecordDetails where id=?",new String[]{String.valueOf(ID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return string;
	}
	public boolean isInspectDetailsEqbh(String eqbh,String recordid){
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// True when the record already has a detail row with this Eqbh.
		Cursor cur=db.rawQuery("select * from tb_EqInspectRecordDetails where RecordID=? and Eqbh=?",new String[]{String.valueOf(recordid),String.valueOf(eqbh)});
		if(cur.moveToFirst())
		{
			cur.close();
			db.close();
	    	return true;
		}
		else{cur.close();
			db.close();
	    	 return false;}
	}
	public int getDetailsFaultCount(String detailID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		
		// Counts items with FaultTag above zero. count always yields one row, so the parse gets a
		// numeric string, 0 when nothing matches.
		String sql="select count(ItemID) as a from tb_EqInspectRecordDetailItems"+
				" where FaultTag>0 and DetailID=?";		
		
		Cursor cur=db.rawQuery(sql, new String[]{String.valueOf(detailID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return Integer.parseInt(string);	
	}
	public int getDetailsMissCount(String detailID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		
		// An item counts as missing when its text is NULL, empty after trim, or 'null' after trim.
		// setDefaulValue compares without trim, so an all-space answer is counted here but not
		// filled there.
		String sql="select count(ItemID) as a from tb_EqInspectRecordDetailItems"+
				" where (ItemTextValue is null or trim(ItemTextValue)='' or trim(ItemTextValue)='null') and DetailID=?";		
		
		Cursor cur=db.rawQuery(sql, new String[]{String.valueOf(detailID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return Integer.parseInt(string);	
	}
	public int getDetailsTotalCount(String detailID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		
		// count(ItemID) skips rows whose ItemID is NULL, so rows without an ItemID are not
		// included in the total.
		String sql="select count(ItemID) as a from tb_EqInspectRecordDetailItems"+
				" where DetailID=?";		
		
		Cursor cur=db.rawQuery(sql, new String[]{String.valueOf(detailID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return Integer.parseInt(string);	
	}
	public int getRecordFaultCount(String recordID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		
		// Counts detail rows, not faults: a record whose two details hold FaultCount 3 and 0 gives
		// 1.
		String sql="select count(id) as a from tb_EqInspectRecordDetails"+
				" where FaultCount>0 and RecordID=?";		
		
		Cursor cur=db.rawQuery(sql, new String[]{String.valueOf(recordID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return Integer.parseInt(string);	
	}
	public int getRecordMissCount(String recordID)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		
		// Like getRecordFaultCount, counts details with any MissCount above zero, not the sum of
		// their misses.
		String sql="select count(id) as a from tb_EqInspectRecordDetails"+
				" where MissCount>0 and RecordID=?";		
		
		Cursor cur=db.rawQuery(sql, new String[]{String.valueOf(recordID)});
		cur.moveToFirst();
		String string=cur.getString(0);
		cur.close();
		db.close();
		return Integer.parseInt(string);	
	}

	public String GtMaxPlanRecord()
	{
		
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// Returns null when tb_EqInspectRecord is empty, because max over no rows is NULL.
		Cursor cur=db.rawQuery("select max(id) as a from tb_EqInspectRecord", null);
		cur.moveToFirst();
			
		String result=cur.getString(0);
		cur.close();
		db.close();
		return result;
		
	}
	public String GtMaxPlanDetailRecord()
	{
	
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// Returns null when tb_EqInspectRecordDetails is empty.
		Cursor cur=db.rawQuery("select max(id) as a from tb_EqInspectRecordDetails", null);
		cur.moveToFirst();
			
		String result=cur.getString(0);
		cur.close();
		db.close();
		return result;
		
	}
	/**
	 * Same query as GtMaxPlanRecord() but on the caller's database, which stays open.
	 */
	public String GtMaxPlanRecord(SQLiteDatabase db)
	{
		Cursor cur=db.rawQuery("select max(id) as a from tb_EqInspectRecord", null);
		cur.moveToFirst();
		String result=cur.getString(0);
		cur.close();
		return result;
	}
	/**
	 * Same query as GtMaxPlanDetailRecord() but on the caller's database, which stays open.
	 */
	public String GtMaxPlanDetailRecord(SQLiteDatabase db)
	{
		Cursor cur=db.rawQuery("select max(id) as a from tb_EqInspectRecordDetails", null);
		cur.moveToFirst();
		String result=cur.getString(0);
		cur.close();
		return result;
		
	}
	
	public void Insert_into(String tableName,String[] cel,String[] val)
	{
		String col="";
		int k=0;
		for(k=0;k<cel.length;k++)
		{
			if(k!=cel.length-1)
			{
				col+=cel[k]+",";
			}
			else
			{
				col+=cel[k];
			}
		}
		String va="'";
		for(k=0;k<val.length;k++)
		{
			if(k!=val.length-1)
			{
				va+=val[k]+"','";
			}
			else
			{
				va+=val[k]+"'";
			}
		}
		
		// The row is written through ContentValues with cel[k] paired to val[k] for each k of val,
		// on a connection this method opens and closes.
		ContentValues values = new  ContentValues();  
		for(k=0;k<val.length;k++)
		{
			values.put(cel[k],val[k]);  
		}

		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		
    	db.insert(tableName, null, values);  
    	
    	db.close();
	}
	
	
	
	
	//删除表数据		
	public void del_tb(String tbName,String id)
	{
		// The id argument is appended right after the table name, so it must hold its own clause,
		// for example " where id=5"; an empty string deletes every row of the table.
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		
    	db.execSQL("delete from "+tbName+id);
    	db.close();
	}
	
	public void update_inspectimg_status(int status,String id )
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// The status is a literal in the SQL and id is bound.
    	db.execSQL("update tb_EqInspectRecordPic set UploadStatus ="+status+" where id=?",new Object[]{id});
    	db.close();
	}
	public void update_eqbug_status(int status,String id )
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	db.execSQL("update tb_EqBug set TJStatus ="+status+" where id=?",new Object[]{id});
    	db.close();
	}
	
	public void update_eqbugimg(int WebId,int status,String id)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// Sets status and webId on one repair image. WebId is written inside quotes, as a text
    	// literal.
    	db.execSQL("update tb_RepairImage set status ="+status+",webId='"+WebId+"' where id=?",new Object[]{id});
    	db.close();
	
	}
	public void update_eqbugAudio(int WebId,int status,String id)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// Same update as update_eqbugimg, applied to tb_RepairAudio.
    	db.execSQL("update tb_RepairAudio set status ="+status+",webId='"+WebId+"' where id=?",new Object[]{id});
    	db.close();
	
	}
	public int getEqPicID()
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		// Produces the next unused negative id by counting down from the smallest id. NULL or
		// empty becomes 0, any positive minimum is clamped to 0, then 1 is subtracted. An empty
		// table gives -1, a minimum of 5 gives -1, and a minimum of -3 gives -4.
		Cursor cur=db.rawQuery("select min(id) as a from tb_EqPic", null);
		if(cur.moveToFirst())
		{
			String a=cur.getString(0);
			if(a==null||a.equals("")){a="0";}
			int b=Integer.parseInt(a);
			if(b>0){b=0;}
			b--;
			cur.close() ;db.close();
			return b;
		}
		else{cur.close();db.close();return -1;}
	}
	/**
	 * 统计 tb_EqPic 中 id 为负数的记录数
	 * @return
	 */
	public int getEqPic_Num()
	{
		// Counts the rows that hold the negative ids handed out by getEqPicID.
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();
		Cursor cur=db.rawQuery("select count(id) as a from tb_EqPic where id<0", null);
		if(cur.moveToFirst())
		{
			int b=Integer.parseInt(cur.getString(0));
			cur.close() ;db.close();
			return b;
		}
		else{cur.close();db.close();return 0;}
	}
	
	public void update_eq_remark(String remark,String eqid)
	{
		DataBaseImport dbhelp=new DataBaseImport(context, "eqguantang.db",null,1);
		SQLiteDatabase db=dbhelp.getWritableDatabase();

    	// Stores remark in the Actions column of the detail row whose id is eqid.
    	db.execSQL("update  tb_EqInspectRecordDetails set Actions=? where id=?",new Object[]{remark,eqid});
    	db.close();
	}

	public void update_time_repairlist(String  time_name,String  time)
	{
		DataBaseImport dbhelp = new DataBaseImport(context, "eqguantang.db", null,
				1);
		SQLiteDatabase db = dbhelp.getWritableDatabase();
		// Upsert keyed by name: if a tb_Time row with this name exists its Time1 is updated,
		// otherwise a new row with name and Time1 is inserted. The lookup cursor stays open across
		// the write and is closed after it.
		Cursor cur = db.rawQuery("select id from tb_Time where name=?",
				new String[]{String.valueOf(time_name)});
		if (cur.moveToFirst()) {
			db.execSQL("update  tb_Time set Time1=? where name=?",
					new Object[]{time, time_name});
		} else {
			ContentValues values = new ContentValues();
			values.put("name", time_name);
			values.put("Time1", time);
			db.insert("tb_Time", null, values);
		}
		cur.close();
		db.close();
	}
}
