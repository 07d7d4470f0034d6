/*
 * Shows the inspection plans stored on the device in a list and refills them from a web service.
 * On resume, and after returning from a detail screen, rows are read from tb_EqInspectPlan ordered
 * by NextDt and shown at once. Then the background loadRun recomputes each plan's next start time
 * and completion status, and mHandler refreshes the adapter on the UI thread. With no plans
 * stored, the user may sync: dataloadRun clears the three plan tables, insertPlanMian and
 * insertPlanDetail download plans, details and items inside one transaction, and mHandler2 reports
 * the count and reloads. Tapping a plan opens or creates an inspection record, or explains why it
 * cannot be opened yet.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.InspectPlanListAdapter;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.InspectHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.sharedpreferences.MySynDataShared;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectPlanListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageButton back;
	private Button bt_upload;
	private ListView list;
	private SimpleAdapter listItemAdapter;
	private List<Map<String, Object>> ls;
	private String []ss={"test巡检计划","test巡检计划1"};
	/**
	 * Columns read for each list row; loadRun and onItemClick parse Period with Integer.parseInt,
	 * so a non-numeric Period throws there.
	 */
	private String []data_name={"id","Name","Period","PeriodUnit","NextDt"};
	private DataBaseMethod dm=new DataBaseMethod(this);
	/**
	 * Used both as the JSON keys and as the table columns, in the same order; index 0 must stay
	 * "id" because insertPlanMian deletes and links details by strData[0].
	 */
	private String[] str_plan={"id","Name","DepID","Places","WorkGroup","PrevDt","NextDt",
								"EqCount","Route","Period","PeriodUnit","Degree","Status",
								"ExpireDt","FaultCount","MissCount","Actived","PlanSN",
								"Creator","CreateTime","Revisor","ReviseTime"};
	/**
	 * Index 0 is "id", the key used to replace an existing detail row before inserting.
	 */
	private String[] str_details={"id","EQID","ModelID","PlanID","Caption","ord","Eqbh","EqName","EqGGXH","EqDep"};
	/**
	 * Index 0 is "ItemID", the key used to replace an existing item row before inserting.
	 */
	private String[] str_items={"ItemID","ModelID","ItemName","ItemLogMode","ItemMax",
								"ItemMin","SelItems","PlanID","ModelEdit","DetailID","Unit","DefaulValue"};
	private InspectPlanListAdapter adapter;
	private ProgressDialog progressdialog;
	/**
	 * Set by insertPlanMian and used by insertPlanDetail for the duration of one sync transaction.
	 */
	private SQLiteDatabase db;
	/**
	 * Counts every plan parsed during a sync, including plans in a transaction later rolled back,
	 * which is why dataloadRun resets it to 0 on failure.
	 */
	private int num_inspect=0;
	/**
	 * Written by insertPlanDetail and checked by insertPlanMian after the loop to decide whether
	 * to commit.
	 */
	private boolean detailFailed=false;
	private SimpleDateFormat sdf;
	/**
	 * Thresholds passed to InspectHelper: minVarAble decides whether a plan may be executed now,
	 * minVarDue feeds the next-start and status calculations.
	 */
	private int minVarAble=0,minVarDue=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_inspectplan_list);
		initControl();
		init();

	}
	@Override
	protected void onResume() {
		super.onResume();
		list.setAdapter(null);
		// Rebuilds the list from the database each time the activity returns to the foreground, so
		// changes made in other screens show up; "state" starts at "0" until loadRun fills in
		// "status".
		ls=dm.select_tb(data_name, " order by NextDt", "tb_EqInspectPlan");
		if(ls!=null&&ls.size()>0){
			for(int i=0;i<ls.size();i++){
				ls.get(i).put("time","计划开始时间:"+ls.get(i).get("NextDt"));
				ls.get(i).put("state","0");
			}
			setAdapter(ls);
			// The rows are shown first with their stored NextDt, and loadRun replaces the times
			// off the UI thread.
			new Thread(loadRun).start();
		}else{
			AlertDialog.Builder buil = new AlertDialog.Builder(InspectPlanListActivity.this);
			buil.setMessage("暂无巡检计划,是否同步巡检计划？");
			buil.setPositiveButton("同步", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Reset before each sync so the result dialog shows only the plans counted in
					// this run.
					num_inspect=0;
					progressdialog=ProgressDialog.show(InspectPlanListActivity.this, null, "正在加载");
					new Thread(dataloadRun).start();

				}
			});
			buil.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			buil.create().show();
		}
	}
	private void initControl(){
		back=(ImageButton)findViewById(R.id.back);
		bt_upload=(Button)findViewById(R.id.bt_upload);
		list=(ListView)findViewById(R.id.list);
		back.setOnClickListener(this);
		bt_upload.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}
	private void init(){
		// Matches the format the server's dates take after insertPlanMian replaces "T" with a
		// space, so stored and computed times compare in one form.
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ls=new ArrayList<Map<String,Object>>();
		// An empty or missing tb_Conf value gives the default of 30 (and 50 for the due value
		// below); a non-numeric value makes Integer.parseInt throw during onCreate.
		minVarAble=getConfInspectTime("巡检可执行时间").equals("")?30:Integer.parseInt(getConfInspectTime("巡检可执行时间"));
		minVarDue=getConfInspectTime("巡检过期时间").equals("")?50:Integer.parseInt(getConfInspectTime("巡检过期时间"));
	}
	/**
	 * Returns ItemV of the first tb_Conf row whose GID equals the given key, or "" when no row
	 * matches.
	 */
	private String getConfInspectTime(String strInfo){
		String inspectTime="";
		List<Map<String, Object>> ls = dm.select_tb(new String[]{"ItemV"},
				" where GID="+sqlText(strInfo), "tb_Conf");
		if(ls!=null&&ls.size()>0){
			inspectTime=ls.get(0).get("ItemV").toString();
		}
		return inspectTime;
	}
	/**
	 * Quotes and escapes a value for inline SQL, e.g. O'Brien becomes 'O''Brien', so keys from the
	 * server or database cannot break the where clauses built below.
	 */
	private static String sqlText(Object value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	@SuppressLint("HandlerLeak")
	Runnable dataloadRun=new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			//清空数据
			dm.del_tb("tb_EqInspectPlan","");
			dm.del_tb("tb_EqInspectPlanDetails","");
			dm.del_tb("tb_EqInspectPlanDetailItems","");

			if(insertPlanMian()<0){
				// A negative result means the download, parsing or a detail request failed; the
				// count is zeroed so the dialog reports 0 plans.
				num_inspect=0;
			}
			// The sync time is stored even when the sync failed.
			MySynDataShared.setDate(InspectPlanListActivity.this, "dt_inspect", sdf.format(new Date(System.currentTimeMillis())));
			msg.setTarget(mHandler2);
			mHandler2.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressdialog.dismiss();
			AlertDialog.Builder buil = new AlertDialog.Builder(InspectPlanListActivity.this);
			buil.setMessage("同步巡检计划："+String.valueOf(num_inspect)+"条");
			buil.setCancelable(false);
			buil.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ls = new ArrayList<Map<String, Object>>();
					// Reloads the freshly synced rows the same way onResume does.
					ls =dm.select_tb(data_name," order by NextDt", "tb_EqInspectPlan");
					if(ls!=null&&ls.size()>0){
						for(int i=0;i<ls.size();i++){
							ls.get(i).put("time","计划开始时间:"+ls.get(i).get("NextDt"));
							ls.get(i).put("state","0");
						}
						setAdapter(ls);
						new Thread(loadRun).start();
					}
				}
			});
			buil.create().show();
		}
	};
	//子线程
    Runnable loadRun=new Runnable() {
        public void run() {
        	Message msg=new Message();
        	// Rows are updated in place; the adapter was
        	// built on that same ls object, so notifyDataSetChanged shows the new times and
        	// status.
        	List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        	if(ls!=null&&ls.size()>0){
        		// Opens its own connection and passes it to getPlanStatus so every status query in
        		// the loop shares it; it is closed once after the loop.
        		DataBaseImport dbImport=new DataBaseImport(InspectPlanListActivity.this, "eqguantang.db", null, 1);
				SQLiteDatabase db=dbImport.getWritableDatabase();
        		for(int i=0;i<ls.size();i++){
    				// Moves the stored NextDt forward by the plan's period to the start that
    				// applies now, using minVarDue; the row's NextDt is then overwritten so
    				// onItemClick works from the updated value.
    				String nt=InspectHelper.getNextDtNow(sdf.format(new Date(System.currentTimeMillis())), ls.get(i).get("NextDt").toString(), Integer.parseInt((String)ls.get(i).get("Period")), ls.get(i).get("PeriodUnit").toString(), minVarDue);
        			ls.get(i).put("time","计划开始时间:"+nt);
        			ls.get(i).put("NextDt",nt);
        			ls.get(i).put("status",getPlanStatus(nt,(String)ls.get(i).get("id"),Integer.parseInt((String)ls.get(i).get("Period")),(String)ls.get(i).get("PeriodUnit"),db));
        			list.add(ls.get(i));
        		}
        		db.close();
        		// No message is sent when ls is empty, so the adapter is only refreshed when there
        		// were rows to update.
        		msg.setTarget(mHandler);
        		mHandler.sendMessage(msg);
        	}
        }
    };
    /**
     * Runs on the main thread, where notifyDataSetChanged must be called.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	adapter.notifyDataSetChanged();
        }
    };
	@SuppressLint("NewApi")
	private void setAlarm(String time, int pos,String strDetail) {
	}
	/**
	 * Returns "0" when no filled item exists for the plan's record, "1" when items are filled and
	 * none are blank, and "-1" when some are filled and some blank; e.g. 3 filled and 1 blank
	 * gives "-1". For non-hourly plans, InspectHelper.isExistRecord returning true short-circuits
	 * to "0".
	 */
	private String getPlanStatus(String expireDt,String planID,int nPeriod,String nUnit,SQLiteDatabase db){
		String status="0";
		if(InspectHelper.isExistRecord(sdf.format(new Date(System.currentTimeMillis())), expireDt, nPeriod, nUnit,minVarDue)&&!nUnit.equals("小时")){
			return "0";
		}
		String recordID=getRecordID(planID, nUnit, expireDt,db);
		// An item counts as filled unless its ItemTextValue is null, blank after trimming, or the
		// literal text "null".
		List<Map<String, Object>> listSuccess = dm.select_tb(new String[]{"ItemID"},
				" where RecordID="+sqlText(recordID)+" and trim(ItemTextValue)!=''  and ItemTextValue is not null and trim(ItemTextValue)!='null' ", "tb_EqInspectRecordDetailItems",db);
		List<Map<String, Object>> listFail = dm.select_tb(new String[]{"ItemID"},
				" where RecordID="+sqlText(recordID)+" and (trim(ItemTextValue)=''  or ItemTextValue is null or trim(ItemTextValue)='null')", "tb_EqInspectRecordDetailItems",db);
		if(listSuccess==null||listSuccess.size()==0){
			status="0";
			return status;
		}else if(listFail==null||listFail.size()==0){
			status="1";
			return status;
		}else if(listFail!=null&&listFail.size()>0){
			status="-1";
			return status;
		}
		return status;
	}
	/**
	 * Hourly plans ("小时") need the record whose PlanTime equals the given start time, since one
	 * plan runs many times a day; other plans take the newest record by CreateTime. Returns ""
	 * when none exists.
	 */
	private String getRecordID(String planID,String nUnit,String expireDt,SQLiteDatabase db){
		List<Map<String, Object>> ls_record=null;
		if(nUnit.equals("小时")){
			ls_record = dm.select_tb(new String[]{"id","CreateTime"}, " where PlanID="+sqlText(planID)+" and PlanTime="+sqlText(expireDt)+" order by CreateTime desc", "tb_EqInspectRecord",db);
		}else{
			ls_record = dm.select_tb(new String[]{"id","CreateTime"}, " where PlanID="+sqlText(planID)+" order by CreateTime desc", "tb_EqInspectRecord",db);
		}
		if(ls_record==null||ls_record.size()==0){
			return "";
		}else{
			return (String)ls_record.get(0).get("id");
		}
	}
	private int insertPlanMian(){
		String[] results=WebserviceImport.getInspectPlanListMain(MyAppShared.getName(InspectPlanListActivity.this),InspectPlanListActivity.this);
		// results[0] equal to "1" marks a successful request, with the JSON array in results[1].
		if(results[0].equals("1")){
			DataBaseImport dbImport=new DataBaseImport(InspectPlanListActivity.this, "eqguantang.db", null, 1);
			db=dbImport.getWritableDatabase();
			detailFailed=false;
			db.beginTransaction();
			try{
				JSONArray jsonarray=new JSONArray(results[1]);
				for(int i=0;i<jsonarray.length();i++){
					JSONObject obj=(JSONObject) jsonarray.opt(i);
					String[] strData=new String[str_plan.length];
					for(int ii=0;ii<str_plan.length;ii++){
						strData[ii]=obj.getString(str_plan[ii]);
						if(str_plan[ii].equals("NextDt")||str_plan[ii].equals("PrevDt")){
							// Turns the server's date-time separator "T" into a space to match the
							// sdf pattern.
							strData[ii]=strData[ii].replace("T", " ");
						}
					}
					num_inspect++;
					// Deleting by id before inserting keeps a plan that appears twice in the
					// response as one row.
					dm.del_tb_sw("tb_EqInspectPlan","  id="+sqlText(strData[0]),db);
					dm.Insert_into_sw("tb_EqInspectPlan", str_plan, strData, db);
					insertPlanDetail(strData[0],db);
				}
				// Returning before setTransactionSuccessful makes endTransaction in finally roll
				// back every plan, detail and item written in this sync.
				if(detailFailed){
					return -1;
				}
				db.setTransactionSuccessful();
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}finally{
				// Runs on every exit path, including the early returns, so the transaction is
				// always ended and the connection closed.
				db.endTransaction();
				db.close();
			}
			return 1;
		}else{
			return -1;
		}
	}
	/**
	 * A failed request here is skipped and the plan row stays saved without its details or items;
	 * a JSON error marks the sync as failed so the whole transaction is rolled back.
	 */
	private void insertPlanDetail(String sp,SQLiteDatabase db){
		String[] results=WebserviceImport.getInspectPlanListDetail(sp,InspectPlanListActivity.this);
		if(results[0].equals("1")){
			try {
				JSONObject josnobj=new JSONObject(results[1]);
				// The response object must hold both arrays as strings under these keys; a missing
				// key throws JSONException and sets detailFailed.
				JSONArray jsonDetails=new JSONArray(josnobj.getString("tb_EqInspectPlanDetails"));
				JSONArray jsonItems=new JSONArray(josnobj.getString("tb_EqInspectPlanDetailItems"));
				for(int i=0;i<jsonDetails.length();i++){
					JSONObject obj=(JSONObject) jsonDetails.opt(i);
					String[] strData=new String[str_details.length];
					for(int ii=0;ii<str_details.length;ii++){
						strData[ii]=obj.getString(str_details[ii]);
					}
					dm.del_tb_sw("tb_EqInspectPlanDetails","  id="+sqlText(strData[0]),db);
					dm.Insert_into_sw("tb_EqInspectPlanDetails", str_details, strData, db);
				}
				for(int i=0;i<jsonItems.length();i++){
					JSONObject obj=(JSONObject) jsonItems.opt(i);
					String[] strData=new String[str_items.length];
					for(int ii=0;ii<str_items.length;ii++){
						strData[ii]=obj.getString(str_items[ii]);
					}
					// Items are replaced by ItemID, so an item listed again replaces the earlier
					// row.
					dm.del_tb_sw("tb_EqInspectPlanDetailItems","  ItemID="+sqlText(strData[0]),db);
					dm.Insert_into_sw("tb_EqInspectPlanDetailItems", str_items, strData, db);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				detailFailed=true;
			}
		}
	}
	/**
	 * Builds a new adapter over the given list object; loadRun later mutates that same object, so
	 * ls and the adapter must keep referring to one list.
	 */
	private void setAdapter(List<Map<String, Object>> list) {
		adapter=new InspectPlanListAdapter(this, list);
		this.list.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_upload:
			Intent newIntent=new Intent();
			newIntent.setClass(this, InspectUploadActivity.class);
			startActivity(newIntent);
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the plan's recalculated start time, and receives [flag, recordID] from the
		// five-argument getRecordID.
		String[] re=getRecordID(InspectHelper.getNextDtNow(sdf.format(new Date(System.currentTimeMillis())), 
				ls.get(position).get("NextDt").toString(), Integer.parseInt((String)ls.get(position).get("Period")), ls.get(position).get("PeriodUnit").toString(), minVarDue)
				,(String)ls.get(position).get("id"), Integer.parseInt((String)ls.get(position).get("Period")), (String)ls.get(position).get("PeriodUnit"),position);
		final String rid=re[1];
		// Flag "0" with a record ID means the plan can be executed now and a record was created
		// for it.
		if(!rid.equals("")&&re[0].equals("0")){
			Intent newIntent=new Intent();
			newIntent.putExtra("id", rid);
			newIntent.setClass(this, InspectPlanDetailsActivity.class);
			startActivityForResult(newIntent,1);
		}else{
			AlertDialog.Builder buil = new AlertDialog.Builder(InspectPlanListActivity.this);
			// Flag "1" means the plan is not due but an older record exists to view; flag "0" with
			// an empty ID falls through to the no-history message.
			if(re[0].equals("1")){
				buil.setMessage("还未到计划开始执行时间!");
				buil.setPositiveButton("查看上次记录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Refreshes the list statuses in the background while the detail screen
						// opens.
						new Thread(loadRun).start();
						Intent newIntent=new Intent();
						newIntent.putExtra("id", rid);
						newIntent.setClass(InspectPlanListActivity.this, InspectPlanDetailsActivity.class);
						startActivityForResult(newIntent,1);
					}
				});
			}else{
				buil.setMessage("还未到计划开始执行时间，且无可查看的历史记录!");
			}
			buil.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			buil.create().show();
		}
	}
	/**
	 * When the current time is within minVarAble of the plan start, a new record is always created
	 * through InspectHelper.createRecord, even if older records exist, and the flag stays "0".
	 * Otherwise it returns the newest record with flag "1", or "" with flag "0" when the plan has
	 * none. For example, a plan not yet due that has two records returns ["1", id of the newer
	 * one].
	 */
	private String[] getRecordID(String expireDt,String planID,int nPeriod,String nUnit,int minDue){
		String[] strInfo=new String[2];
		strInfo[0]="0";
		String recordID="";
		List<Map<String, Object>> ls_record=null;
		ls_record = dm.select_tb(new String[]{"id","CreateTime"}, " where PlanID="+sqlText(planID)+" order by CreateTime desc", "tb_EqInspectRecord");
		String nextDt=InspectHelper.getNextDtNow(sdf.format(new Date(System.currentTimeMillis())), expireDt, nPeriod, nUnit, minVarDue);
		if(ls_record==null||ls_record.size()==0){
			if(InspectHelper.isTimeHandlePlan(sdf.format(new Date(System.currentTimeMillis())), expireDt, nPeriod, nUnit,minVarAble)){
				recordID =InspectHelper.createRecord(InspectPlanListActivity.this,planID,InspectHelper.getNextDt(sdf.format(new Date(System.currentTimeMillis())),expireDt, nPeriod, nUnit),nextDt);
			}
		}else{
			if(InspectHelper.isTimeHandlePlan(sdf.format(new Date(System.currentTimeMillis())), expireDt, nPeriod, nUnit,minVarAble)){
				recordID=InspectHelper.createRecord(InspectPlanListActivity.this,planID,InspectHelper.getNextDt(sdf.format(new Date(System.currentTimeMillis())),expireDt, nPeriod, nUnit),nextDt);
			}else{
				recordID=(String)ls_record.get(0).get("id");
				strInfo[0]="1";
			}
		}
		strInfo[1]=recordID;
		return strInfo;
		
	}
	/**
	 * Returns true only when the stored alarm set contains exactly the given string; a null set
	 * counts as no alarm.
	 */
	private boolean isExistAlarm(String pos){
		Set<String> set=MyAppShared.getAlarmSet(this);
		if(set!=null){
			Iterator<String> iter=set.iterator();
			while(iter.hasNext()){
				String a=iter.next();
				if(a.equals(pos)){
					return true;
				}
			}
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing the adapter first keeps the old rows from showing while the list is rebuilt
		// after the detail screen returns.
		list.setAdapter(null);
		ls=dm.select_tb(data_name, " order by NextDt", "tb_EqInspectPlan");
		if(ls!=null&&ls.size()>0){
			for(int i=0;i<ls.size();i++){
				ls.get(i).put("time","计划开始时间:"+ls.get(i).get("NextDt"));
				ls.get(i).put("state","0");
			}
			setAdapter(ls);
			new Thread(loadRun).start();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly; the event is still passed to the superclass.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
