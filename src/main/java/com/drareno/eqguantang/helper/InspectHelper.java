/*
 * Inspection-plan scheduling and record creation. Four methods take a plan unit ("小时" hour, "天"
 * day, "周" week, "月" month, "年" year). The hour unit parses "yyyy-MM-dd HH:mm:ss"; every other
 * unit parses "yyyy-MM-dd". These methods decide whether a time falls due against a base time, or
 * compute the next due date from a plan start. createRecord copies a plan, its devices and their
 * items into new inspection record rows in eqguantang.db, and stores the given next date on the
 * plan.
 */
package com.drareno.eqguantang.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InspectHelper {

	/**
	 * 返回当前日期是否在计划范围内
	 * @param time 比较时间
	 * @param baseTime 基准时间
	 * @param internal 间隔
	 * @param type 类型
	 * @param ts 容错，单位为分钟
	 */
	public static Boolean isExistRecord(String time,String baseTime,int internal,String type,int ts) {
		// For hours: true when time is after baseTime and lies within ts minutes past a whole
		// number of internal-hour steps. Example: base 08:00, internal 2, ts 10, time 10:05 gives
		// l = 2h5m, and the remainder of 5m is at most 10m, so the result is true.
		java.text.DateFormat format;
		if(type.equals("小时"))
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else
			format = new SimpleDateFormat("yyyy-MM-dd");
			

		Calendar d1 = Calendar.getInstance();
		Calendar d2 = Calendar.getInstance();

		Date dt2,dt1;
		// If parsing fails, the method returns false.
		try {
			dt2 = format.parse(baseTime);
			dt1 = format.parse(time);
			d2.setTime(dt2);
			d1.setTime(dt1);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		if(type.equals("小时"))
		{
			
			long l1=d1.getTimeInMillis();
			long l2=d2.getTimeInMillis();
			long l=l1-l2;

		      // An internal of 0 makes tl zero, and the modulo below then throws
		      // ArithmeticException.
		      long tl=internal*60*60*1000;	
	           
			if (l%tl<=ts*1000*60 && l>0)
				
			{return true;}
		}
		else {
		// For calendar units, one interval is added to time, and the result is true when that
		// moved time passes baseTime; ts plays no part here. Example: time 3 days before base with
		// internal 5 days moves 2 days past base, so the result is true. An unknown unit returns
		// false.
		if(type.equals("天"))
		 d1.add(Calendar.DAY_OF_MONTH, internal);
		else if(type.equals("周"))
			 d1.add(Calendar.DAY_OF_MONTH, 7*internal);
		else if(type.equals("月"))
			 d1.add(Calendar.MONTH, internal);
		else if(type.equals("年"))
			 d1.add(Calendar.YEAR, internal);
		else
			return false;
		
		int results=d1.compareTo(d2);
		if (results > 0) {
			return true;
		}
		}
		return false;
	}
	
	
	/**
	 * 返回当前日期是否在计划范围内
	 * @param time 比较时间
	 * @param baseTime 基准时间
	 * @param internal 间隔
	 * @param type 类型
	 * @param ts 容错，单位为分钟
	 */
	public static boolean isTimeHandlePlan(String time,String baseTime,int internal,String type,int ts) {
		// Same hour rule as isExistRecord. For the other units, internal and ts are not used: the
		// result is true when time is at or after baseTime, and an unknown unit gives false.
		java.text.DateFormat format;
		if(type.equals("小时"))
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else
			format = new SimpleDateFormat("yyyy-MM-dd");
			

		Calendar d1 = Calendar.getInstance();
		Calendar d2 = Calendar.getInstance();

		Date dt2,dt1;
		try {
			dt2 = format.parse(baseTime);
			dt1 = format.parse(time);
			d2.setTime(dt2);
			d1.setTime(dt1);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		if(type.equals("小时"))
		{
			
			long l1=d1.getTimeInMillis();
			long l2=d2.getTimeInMillis();
			long l=l1-l2;

		      long tl=internal*60*60*1000;	
	           
			if (l%tl<=ts*1000*60 && l>0)
				
			{return true;}
		}
		else {
		if(type.equals("天"))
		{ 
		if(d1.compareTo(d2)>=0) return true;
		}
		else if(type.equals("周"))
			{
			if(d1.compareTo(d2)>=0) return true;
			}
		else if(type.equals("月"))
			{
			if(d1.compareTo(d2)>=0) return true;
			}
		else if(type.equals("年"))
			{
			if(d1.compareTo(d2)>=0) return true;
			}
		
		}
		return false;
	}
	
	/*
	 ***********************************
	 * @param nextDt下次日期
	 * @param planData计划开始时间
	 * @param icount间隔
	 * ***********************************
	 */
	
	public static String getNextDt(String nextDt,String planData,int icount,String planunit)
	{		
		// Returns the next due date after nextDt, formatted for the unit. If nextDt is before
		// planData, or the unit is unknown, nextDt is returned reformatted. A parse failure
		// returns nextDt unchanged.
		Calendar aindt=Calendar.getInstance();
		Calendar nset=Calendar.getInstance();
		java.text.DateFormat format;
		
		if(planunit.equals("小时"))
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		else
			format = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1;
	try {
		dt1 = format.parse(planData);
		Date ndt=format.parse(nextDt);
		aindt.setTime(ndt);
		nset.setTime(dt1);
	if(aindt.compareTo(nset)>=0)
	{
		if(planunit.equals("小时")){
			long l1=aindt.getTimeInMillis();
			long l2=nset.getTimeInMillis();
			long l=l1-l2;
			
			// Moves planData forward by the smallest multiple of icount hours that is strictly
			// past nextDt. Example: start 08:00, icount 2, nextDt 13:30 gives l/2h = 2, plus 1 is
			// 3, so the result is 14:00. A nextDt of exactly 12:00 also gives 14:00.
			nset.add(Calendar.HOUR_OF_DAY, icount*((int)(l/(icount*1000*60*60))+1));
			
			return format.format(nset.getTime());
		}
		else
		{if(planunit.equals("天"))
			 aindt.add(Calendar.DAY_OF_MONTH, icount);
		else if(planunit.equals("周"))
			 aindt.add(Calendar.DAY_OF_MONTH, 7*icount);
		else if(planunit.equals("月"))
			 aindt.add(Calendar.MONTH, icount);
		else if(planunit.equals("年"))
			 aindt.add(Calendar.YEAR, icount);
		}
	}
	
	} catch (ParseException e) {
		e.printStackTrace();
		return nextDt;
	}
	
	// For calendar units the result is nextDt plus one interval, not a step counted from planData.
	return format.format(aindt.getTime());
	}
	/*
	 ***********************************
	 * @param nextDt下次日期
	 * @planData 传入最后一个计划时间(最近时间)
	 * @param icount间隔
	 * ***********************************
	 */
	
	public static String getNextDtNow(String nextDt,String planData,int icount,String planunit,int ts)
	{		
		// Only the hour unit is handled. Every other unit, a parse failure, or a nextDt not
		// strictly after planData returns planData as given.
		Calendar aindt=Calendar.getInstance();
		Calendar nset=Calendar.getInstance();
		java.text.DateFormat format;		
		if(planunit.equals("小时"))
		{
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		    Date dt1;
	         try {
	         dt1 = format.parse(planData);
	
		     Date ndt=format.parse(nextDt);
		    aindt.setTime(ndt);
		    nset.setTime(dt1);
	         if(aindt.compareTo(nset)>0)
	          {
	                  long l1=aindt.getTimeInMillis();
     			    long l2=nset.getTimeInMillis();
		           long l=l1-l2;	
				   // Counts whole intervals elapsed, then rounds up only when the remainder
				   // exceeds ts minutes. Example: start 08:00, icount 2, ts 10: nextDt 12:05 keeps
				   // 2 steps and gives 12:00, while 12:15 rounds up to 3 steps and gives 14:00.
				   long aa=l/(icount*1000*60*60);
				   
			if (l%(icount*3600*1000)>ts*1000*60)
				
			aa=aa+1;	
		  nset.add(Calendar.HOUR_OF_DAY, icount*(int)aa);
				
			return format.format(nset.getTime());	  
	          }
			
			} catch (ParseException e) {
			e.printStackTrace();
		}
	
		}
		
		return planData;
	}
	
	/**
	 * Returns the RecordID assigned to the new record's device and item rows. If no plan matches
	 * planid, no record row is inserted and NextDt is left unchanged.
	 */
	public static String createRecord(Context mycontext,String planid,
			String nextdt,String PlanTime) {
		java.text.DateFormat format1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		DataBaseMethod dem = new DataBaseMethod(mycontext);
		DataBaseImport dbimport = new DataBaseImport(mycontext, "eqguantang.db",
				null, 1);
		SQLiteDatabase db = dbimport.getWritableDatabase();
		Cursor myCur = db
				.rawQuery(
						"select id,Name,DepID,DepName,Places,WorkGroup,EqCount,Route,DepIndex,Degree,Actived from tb_EqInspectPlan where id=?",
						new String[] { String.valueOf(planid) });
		myCur.moveToFirst();
		ContentValues cValue = new ContentValues();
		while (!myCur.isAfterLast()) {
			for (int i = 0; i < myCur.getColumnCount(); i++) {
				if (myCur.getColumnName(i).equals("id"))
					cValue.put("PlanID", myCur.getString(i));
				else if (myCur.getColumnName(i).equals("EqCount")) {
					cValue.put("EqCount", myCur.getString(i));
					// MissCount starts equal to EqCount and FaultCount at zero, so every device
					// counts as missed until it is inspected.
					cValue.put("MissCount", myCur.getString(i));
					cValue.put("FaultCount", 0);
				} else {
					cValue.put(myCur.getColumnName(i), myCur.getString(i));
				}
			}			
			cValue.put("PlanTime", PlanTime);			
			cValue.put("CreateTime", format1.format(new Date(System
					.currentTimeMillis())));
			cValue.put("Creator",MyAppShared.getName(mycontext));
			cValue.put("ReviseTime", format1.format(new Date(System
					.currentTimeMillis())));
			cValue.put("Revisor", MyAppShared.getName(mycontext));
			// UploadStatus -1 marks the record on creation; PlanTime is stored as passed in,
			// separate from the NextDt written below.
			cValue.put("UploadStatus", -1);
			myCur.moveToNext();

			// The record row is inserted before the plan's NextDt is updated, and both happen
			// inside the plan-row loop.
			db.insert("tb_EqInspectRecord", null, cValue);
			//***********************下次计划*********************************
			db.execSQL("update tb_EqInspectPlan set NextDt=? where id=?",
					new Object[] { String.valueOf(nextdt), String.valueOf(planid) });
		}
		// *********************************
		myCur.close();
		// reid is read only after the record insert. It becomes RecordID on every device and item
		// row below.
		String reid = dem.GtMaxPlanRecord(db);

		// *************6.1明细设备**********************************
		Cursor myCur1 = db
				.rawQuery(
						"select id,EQID,ModelID,PlanID,Eqbh,EqName,EqGGXH,EqDep,ord,Caption from tb_EqInspectPlanDetails where PlanID=?",
						new String[] { String.valueOf(planid) });
		myCur1.moveToFirst();
		ContentValues cValue1 = new ContentValues();
		while (!myCur1.isAfterLast()) {
			for (int i = 0; i < myCur1.getColumnCount(); i++) {
				if (myCur1.getColumnName(i).equals("id"))
					cValue1.put("PlanDetailID", myCur1.getString(i));
				else
					cValue1.put(myCur1.getColumnName(i), myCur1.getString(i));
			}
			cValue1.put("RecordID", reid);

			db.insert("tb_EqInspectRecordDetails", null, cValue1);
			// The device row is inserted before GtMaxPlanDetailRecord is called; its result is the
			// DetailID for this device's items.
			String redetail_id = dem.GtMaxPlanDetailRecord(db);
			// ************6.2明细设备明细项目**********************************
			Cursor myCur2 = db
					.rawQuery(
							"select ItemID,ModelID,PlanID,ItemName,ItemLogMode,ItemMax,ItemMin,SelItems,Unit,DefaulValue from tb_EqInspectPlanDetailItems where PlanID=? and DetailID=?",
							new String[] { String.valueOf(planid),
									String.valueOf(myCur1.getString(0)) });
			myCur2.moveToFirst();
			ContentValues cValue2 = new ContentValues();
			while (!myCur2.isAfterLast()) {
				for (int i = 0; i < myCur2.getColumnCount(); i++) {
					if (myCur2.getColumnName(i).equals("ItemID"))
						cValue2.put("PlanItemID", myCur2.getString(i));
					else
						cValue2.put(myCur2.getColumnName(i),
								myCur2.getString(i));
				}
				// Column 0 of the device cursor is the plan detail id, which selects that device's
				// items. The ContentValues objects are reused across rows, and each pass
				// overwrites the same keys.
				cValue2.put("RecordID", reid);
				cValue2.put("DetailID", redetail_id);

				myCur2.moveToNext();
				db.insert("tb_EqInspectRecordDetailItems", null, cValue2);
			}
			// *************************************
			db.execSQL("update  tb_EqInspectRecordDetails set FaultCount=" + 0
					+ ",MissCount=" + myCur2.getCount() + ",TotalCount="
					+ myCur2.getCount() + " where id='" + redetail_id + "'");
			// The device row's MissCount and TotalCount are set to its item count, and FaultCount
			// to 0, just before this cursor is closed.
			myCur2.close();
			// *************************************
			myCur1.moveToNext();
		}
		myCur1.close();
		//******************************************
		db.close();
		return reid;
		
	}

}
