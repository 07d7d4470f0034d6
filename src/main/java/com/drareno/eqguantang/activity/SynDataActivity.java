/*
 * Lets the user refresh local SQLite tables from the web service, picking categories with check
 * boxes and seeing each category's last successful sync time as read from MySynDataShared.
 * Pressing the update button starts a producer thread that fetches the checked lookup lists and a
 * consumer thread that writes them, linked by a blocking queue and ended by the string "over". The
 * consumer then rebuilds the inspection plans and posts to mHandler, which either starts a second,
 * paged producer/consumer pair for equipment or shows a summary built from the num_ counters. Each
 * import writes inside its own transaction and records a timestamp only when it wrote rows.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.AlarmHelper;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.sharedpreferences.MySynDataShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynDataActivity extends Activity implements View.OnClickListener {

	private ImageButton back;
	private Button gx;
	private TextView dt_lb, dt_dep, dt_conf, dt_gzlb, dt_eq, dt_eqpic,dt_inspect;
	private CheckBox ck_lb, ck_dep, ck_conf, ck_gzlb, ck_eq, ck_eqpic,ck_inspect;
	/**
	 * Built at field initialisation and used from the UI thread and from the worker threads alike.
	 */
	private DataBaseMethod dm = new DataBaseMethod(this);
	/**
	 * Holds whichever writable connection the latest import opened; every import method reassigns
	 * it and closes it, and DataConsumer closes it again if it is still open.
	 */
	private SQLiteDatabase db;
	/**
	 * Each key array is used twice: as the JSON field names read from a server row and as the
	 * column list passed to Insert_into_sw, so value order follows array order; in the plan
	 * arrays, index 0 is the key used for per-row deletes.
	 */
	private String[] str_conf = { "id", "GID", "ItemID", "ItemV", "ord" };// 配置信息
	private String[] str_dep = { "ID", "name", "dwlevel", "PID", "dwOrder", "py", "dwIndex", "fullName", "Code" };// 部门信息
	private String[] str_lb = { "ID", "name", "lev", "PID", "ord", "sindex", "fullName" };// 类别信息
	private String[] str_gzlb = { "ID", "name", "lev", "PID", "ord", "sindex", "fullName", "Code", "py" };// 故障类别
	private String[] str_eq = { "id", "EqName", "Eqbh", "ggxh", "sblb", "sblbMs", "sydwName", "azdd", "Eqzt", "gly", "sccs", "gys", "bz", "resS1", "resS2", "resS3", "resS4", "resS5", "resS6", "resS7","resS8", "resS9", "resF", "resDt" };// 设备信息
	private String[] str_plan = {"id", "Name", "DepID", "Places", "WorkGroup", "PrevDt", "NextDt", "EqCount", "Route", "Period", "PeriodUnit", "Degree", "Status", "ExpireDt", "FaultCount", "MissCount","Actived", "PlanSN", "Creator", "CreateTime", "Revisor", "ReviseTime" };// 巡检计划主表  
	private String[] str_details = {"id","EQID","ModelID","PlanID","Caption","ord","Eqbh","EqName","EqGGXH","EqDep"};// 巡检计划设备清单
	private String[] str_items = {"ItemID","ModelID","ItemName","ItemLogMode","ItemMax","ItemMin","SelItems","PlanID","ModelEdit","DetailID","Unit","DefaulValue"};// 巡检计划项目
	/**
	 * Counters for one run, read by getResultStr; num_eq adds up across equipment pages, while the
	 * other lookup counts are set once per category.
	 */
	private int num_lb = 0, num_dep = 0, num_conf = 0, num_gzlb = 0, num_eq = 0, num_eqpic = 0,num_inspect=0;

	/**
	 * The current progress dialog; mHandler dismisses it and may replace it with a horizontal one
	 * for the equipment phase.
	 */
	private ProgressDialog dialog;
	private SimpleDateFormat formatter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_syndata);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		gx = (Button) findViewById(R.id.gx);
		dt_lb = (TextView) findViewById(R.id.date_lb);
		dt_dep = (TextView) findViewById(R.id.date_dep);
		dt_conf = (TextView) findViewById(R.id.date_conf);
		dt_gzlb = (TextView) findViewById(R.id.date_gzlb);
		dt_eq = (TextView) findViewById(R.id.date_eq);
		dt_eqpic = (TextView) findViewById(R.id.date_eqpic);
		dt_inspect = (TextView) findViewById(R.id.date_inspect);
		ck_inspect=(CheckBox) findViewById(R.id.ck_inspect);
		ck_lb = (CheckBox) findViewById(R.id.ck_lb);
		ck_dep = (CheckBox) findViewById(R.id.ck_dep);
		ck_conf = (CheckBox) findViewById(R.id.ck_conf);
		ck_gzlb = (CheckBox) findViewById(R.id.ck_gzlb);
		ck_eq = (CheckBox) findViewById(R.id.ck_eq);
		ck_eqpic = (CheckBox) findViewById(R.id.ck_eqpic);

		back.setOnClickListener(this);
		gx.setOnClickListener(this);

	}

	private void init() {
		// Pattern used for every sync timestamp this screen stores.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 创建一个格式化日期对象
		setTextViewDate();
	}

	/**
	 * Each key matches the one written after a successful import of that category.
	 */
	private void setTextViewDate() {
		dt_lb.setText(MySynDataShared.getDate(this, "dt_lb"));
		dt_dep.setText(MySynDataShared.getDate(this, "dt_dep"));
		dt_conf.setText(MySynDataShared.getDate(this, "dt_conf"));
		dt_gzlb.setText(MySynDataShared.getDate(this, "dt_gzlb"));
		dt_eq.setText(MySynDataShared.getDate(this, "dt_eq"));
		dt_eqpic.setText(MySynDataShared.getDate(this, "dt_eqpic"));
		dt_inspect.setText(MySynDataShared.getDate(this, "dt_inspect"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回按钮
			finish();
			break;
		case R.id.gx:// 更新按钮
			// The login flag must be exactly 1; the else branch only shows a message for no
			// network or a flag of -1, so any other flag value gives no feedback.
			if (WebserviceHelper.isOpenNetwork(this) && 1 == MyAppShared.getLoginFlag(this)) {//网络可用、登录中
				// Finds plans that still have records with UploadStatus -1 and at least one item
				// text value that is not null, empty or the text 'null'; it returns one row per
				// plan, and only whether any rows exist is used.
				List<Map<String, Object>> list = dm.select_tb(new String[] { "id", "Name", "PlanID" }, " where UploadStatus=-1 and id in (select RecordID from tb_EqInspectRecordDetailItems where  ItemTextValue is not null and ItemTextValue !='' and ItemTextValue!='null' group by RecordID) group by PlanID", "tb_EqInspectRecord");
				if (list != null && list.size() > 0 && ck_inspect.isChecked()) {//只有同步巡检记录时有效-有未上传未完成点检
					AlertDialog.Builder builder = new AlertDialog.Builder(SynDataActivity.this);
					builder.setTitle("警告").setMessage("有点巡检记录数据未上传！同步后未上传的记录将被删除，是否仍要同步？");
					// The negative button, labelled as continuing, runs the sync; the positive one
					// only closes the dialog so records can be uploaded first.
					builder.setNegativeButton("继续同步", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SynDataActivity.this.dialog = ProgressDialog.show(SynDataActivity.this, null, "正在同步");
							// Counters are reset before the threads start, so the summary shows
							// only this run.
							setZoreNum();// 记录同步条数清零
							// The queue is unbounded and the two threads run at the same time, so
							// one category can be written while the next is being fetched.
							BlockingQueue<String> sharedQueue = new LinkedBlockingQueue<String>();
							Thread prodThread = new Thread(new DataProducer(sharedQueue));
							Thread consThread = new Thread(new DataConsumer(sharedQueue));
							prodThread.start();
							consThread.start();
						}
					});
					builder.setPositiveButton("返回上传", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					dialog = ProgressDialog.show(this, null, "正在同步");
					setZoreNum();// 记录同步条数清零
					BlockingQueue<String> sharedQueue = new LinkedBlockingQueue<String>();
					Thread prodThread = new Thread(new DataProducer(sharedQueue));
					Thread consThread = new Thread(new DataConsumer(sharedQueue));
					prodThread.start();
					consThread.start();

				}

			} else {
				if (!WebserviceHelper.isOpenNetwork(this)) {
					Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				} else {
					if (MyAppShared.getLoginFlag(this) == -1) {
						Toast.makeText(this, "请先登录帐号", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		}

	}

	class DataProducer implements Runnable {

		private final BlockingQueue<String> sharedQueue;

		public DataProducer(BlockingQueue<String> sharedQueue) {
			this.sharedQueue = sharedQueue;
		}

		@Override
		public void run() {
			String[] str;
			if (ck_conf.isChecked()) {
				// getSynData returns a status at index 0, where "1" means success, and JSON text
				// at index 1; on any other status the category is skipped and its table and date
				// are left as they were.
				str = WebserviceImport.getSynData("", "getStrConf", SynDataActivity.this);
				if (str[0].equals("1")) {
					// The name tag lets the consumer route the data to the right table in setData.
					sharedQueue.add(getJsonstr("conf", str[1]));
				}
			}

			if (ck_lb.isChecked()) {
				str = WebserviceImport.getSynData("", "getStrEqTypeTree", SynDataActivity.this);
				if (str[0].equals("1")) {
					sharedQueue.add(getJsonstr("lb", str[1]));
				}
			}

			if (ck_dep.isChecked()) {
				str = WebserviceImport.getSynData("", "getStrDeptree", SynDataActivity.this);
				if (str[0].equals("1")) {
					sharedQueue.add(getJsonstr("dep", str[1]));
				}
			}

			if (ck_gzlb.isChecked()) {
				str = WebserviceImport.getSynData("", "getStrFaultClass", SynDataActivity.this);
				if (str[0].equals("1")) {
					sharedQueue.add(getJsonstr("gzlb", str[1]));
				}
			}

			// The sentinel is always queued, even when nothing else was, so the consumer's
			// blocking take can end.
			sharedQueue.add("over");
		}

	}

	class DataConsumer implements Runnable {
		private final BlockingQueue<String> sharedQueue;

		public DataConsumer(BlockingQueue<String> sharedQueue) {
			this.sharedQueue = sharedQueue;
		}

		@Override
		public void run() {
			String str;
			Message msg = new Message();
			while (true) {
				try {
					str = sharedQueue.take();
					if (str != null && str.equals("over")) {
						break;
					}
					JSONObject json = new JSONObject(str);
					String name = json.getString("name");
					String data = json.getString("data");
					setData(name, data);
				} catch (Exception e) {
					// An exception for one queued item is skipped so the remaining categories are
					// still imported.
					continue;
				}
			}

			if (db != null && db.isOpen()) {
				db.close();
			}

			if (ck_inspect.isChecked()) {
				// Child rows go first because these subqueries select through the parent rows;
				// deleting the parent first would make them match nothing.
				dm.execSql("delete from tb_EqInspectRecordDetailItems where RecordID  in (select id from tb_EqInspectRecord where UploadStatus='-1')");// 先删子项表
				dm.execSql("delete from tb_EqInspectRecordDetails where RecordID  in (select id from tb_EqInspectRecord where UploadStatus='-1' )");// 删清单表
				dm.execSql("delete from tb_EqInspectRecord where UploadStatus='-1'");// 删主表
				// The plan tables are emptied before the plans are fetched, so if the fetch fails
				// they stay empty and dt_inspect keeps its old value.
				dm.del_tb("tb_EqInspectPlan", "");
				dm.del_tb("tb_EqInspectPlanDetails", "");
				dm.del_tb("tb_EqInspectPlanDetailItems", "");
				if (insertPlanMian() == 1) {// 插入巡检计划主表。在插入主表时内部循环插入子表。
					MySynDataShared.setDate(SynDataActivity.this, "dt_inspect", formatter.format(new Date(System.currentTimeMillis())));
				}
			}

			// A what of 1 makes the handler start the equipment phase; -1 makes it show the
			// summary.
			if (ck_eq.isChecked()) {
				msg.what = 1;
			} else {
				msg.what = -1;
			}
			// Messages are sent to mHandler so the dialog work happens on the thread that created
			// the handler rather than on this worker thread.
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	}

	class EqProducer implements Runnable {
		private final BlockingQueue<String> sharedQueue;

		public EqProducer(BlockingQueue<String> sharedQueue) {
			this.sharedQueue = sharedQueue;
		}

		@Override
		public void run() {
			if (ck_eq.isChecked()) {
				// Keyset paging: 500 rows per call, starting from lastId "0", which also marks the
				// first page.
				int pageSize = 500;
				String lastId = "0";
				String[] str;
				do {
					str = WebserviceImport.getSynEqList(pageSize, lastId, SynDataActivity.this);
					if (str[0].equals("1")) {
						try {
							// tb_Eq is cleared only on the first successful page, so later pages
							// append to it; if the first call fails, the old table is kept.
							if (lastId.equals("0")) {
								dm.del_tb("tb_Eq", "");
							}
							JSONObject jo = new JSONObject(str[1]);
							String newLastId = jo.getString("lastId");
							// A non-numeric lastId leaves the previous value in place for the next
							// request.
							if (DecimalsHelper.isNumeric(newLastId)) {
								lastId = newLastId;
							}
							// The loop ends when eqCount equals eqUsedCount, and the page that
							// reports equality is not queued. A failed call or a JSON error also
							// ends it, with the pages queued so far.
							if (jo.getString("eqCount").equals(jo.getString("eqUsedCount"))) {
								break;
							}else{
								sharedQueue.add(str[1]);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						}
					} else {
						break;
					}
				} while (true);
			}
			// Also queued when equipment is unchecked, so EqConsumer ends and the summary still
			// appears.
			sharedQueue.add("over");
		}
	}

	class EqConsumer implements Runnable {
		private final BlockingQueue<String> sharedQueue;

		public EqConsumer(BlockingQueue<String> sharedQueue) {
			this.sharedQueue = sharedQueue;
		}

		@Override
		public void run() {
			String str;
			Message msg = new Message();
			while (true) {
				try {
					str = sharedQueue.take();
					if (str != null && str.equals("over")) {
						break;
					}
					JSONObject json = new JSONObject(str);
					String eqCount = json.getString("eqCount");
					String eqList = json.getString("eqList");
					// Each page's eqList goes through insertEqData and its row count is added up;
					// pages of 500, 500 and 120 rows give num_eq 1120.
					int ret = insertEqData(eqList, str_eq);
					num_eq += ret;

					// The maximum is reset from eqCount on every page and progress is set to the
					// running total; with eqCount "1120", the first page shows 500 of 1120.
					if (DecimalsHelper.isNumeric(eqCount)) {
						dialog.setMax(Integer.parseInt(eqCount));
						dialog.setProgress(num_eq);
					}
				} catch (Exception e) {
					continue;
				}
			}
			// Always -1, so the equipment phase ends in the summary dialog.
			msg.what = -1;
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if(msg.what>0){
				// A determinate horizontal dialog with a placeholder maximum of 100 until
				// EqConsumer sets the real count.
				dialog = new ProgressDialog(SynDataActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("正在同步设备信息");
				dialog.setMax(100);
				dialog.setProgress(0);
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);// 不可回退
				dialog.show();				
				BlockingQueue<String> sharedQueue = new LinkedBlockingQueue<String>();
				Thread prodThread = new Thread(new EqProducer(sharedQueue));
				Thread consThread = new Thread(new EqConsumer(sharedQueue));
				prodThread.start();
				consThread.start();						
			} else {
				// A non-cancelable summary listing every counter from this run.
				AlertDialog.Builder builder = new AlertDialog.Builder(SynDataActivity.this);
				builder.setMessage(getResultStr());
				builder.setCancelable(false);// 不可回退
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				Toast.makeText(SynDataActivity.this, "信息更新完毕", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private int insertPlanMian(){		
		// Alarms are cancelled before the fetch, so they are gone even if the fetch fails.
		AlarmHelper.cancelAllAlarm(this);// 先清除所有闹钟
		// Plans are requested for the name stored by MyAppShared.
		String[] str = WebserviceImport.getInspectPlanListMain(MyAppShared.getName(this), this);// 获取计划主表JSON数据
		int result=-1;
		if (str[0].equals("1")) {// 成功返回
			// Opens its own connection, which is also stored in the shared db field.
			db = new DataBaseImport(this, "eqguantang.db", null, 1).getWritableDatabase();
			db.beginTransaction();// 手动设置开始事务
			try {
				JSONArray ja = new JSONArray(str[1]);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.opt(i);
					String[] value = new String[str_plan.length];
					for (int j = 0; j < str_plan.length; j++) {
						value[j] = jo.getString(str_plan[j]);
						// Every "T" is replaced by a space, turning an ISO-style date-time
						// separator into the space form used by formatter.
						if (str_plan[j].equals("NextDt") || str_plan[j].equals("PrevDt")) {
							value[j] = value[j].replace("T", " ");
						}
					}
					// Counted per plan as it is parsed, so after a JSON error partway through the
					// list the count still includes the plans read before it.
					num_inspect++;
					// Delete-then-insert by id means that when ids repeat in the response, the
					// last row wins.
					db.delete("tb_EqInspectPlan", "id=?", new String[] { value[0] });// 删除主表
					dm.Insert_into_sw("tb_EqInspectPlan", str_plan, value, db);// 插入新主表	
				        //下载计划详情表
					insertPlanDetail(value[0],db);
				}
				// Committed only after all plans and their detail rows were written.
				db.setTransactionSuccessful();
				result=1;
			} catch (JSONException e) {
				// Ending the transaction without success rolls it back, and the finally block
				// closes the connection before -1 is returned.
				result=-1;
				e.printStackTrace();
				return result;
			} finally {				
				db.endTransaction();
				// The success path closes the connection after the finally block instead.
				if (result != 1) {
					db.close();
				}
			}
			db.close();
		}
		// Stays -1 when the web call fails, so DataConsumer does not update dt_inspect.
		return result;
	}
	
	/**
	 * Writes into the caller's connection and transaction; it neither commits nor closes.
	 */
	private void insertPlanDetail(String PlanID,SQLiteDatabase db){
		String[] str = WebserviceImport.getInspectPlanListDetail(PlanID, this);// 根据ID获取计划详细表JSON数据
		if(str[0].equals("1")){
			try {
				JSONObject jo = new JSONObject(str[1]);
				// Each field holds JSON array text, which is parsed a second time here.
				JSONArray ja1 = new JSONArray(jo.getString("tb_EqInspectPlanDetails"));//获取设备清单表JSONArray数据
				JSONArray ja2 = new JSONArray(jo.getString("tb_EqInspectPlanDetailItems"));//获取巡检项目表JSONArray数据

				for (int i = 0; i < ja1.length(); i++) {
					JSONObject jo1 = (JSONObject) ja1.opt(i);
					String[] value1 = new String[str_details.length];
					for (int j = 0; j < str_details.length; j++) {
						value1[j] = jo1.getString(str_details[j]);
					}					
					// Detail rows are replaced by id, and item rows are replaced by ItemID below.
					db.delete("tb_EqInspectPlanDetails", "id=?", new String[] { value1[0] });// 删除
					dm.Insert_into_sw("tb_EqInspectPlanDetails", str_details, value1, db);// 插入
				}
				
				for (int i = 0; i < ja2.length(); i++) {
					JSONObject jo2 = (JSONObject) ja2.opt(i);
					String[] value2 = new String[str_items.length];
					for (int j = 0; j < str_items.length; j++) {
						value2[j] = jo2.getString(str_items[j]);
					}					
					db.delete("tb_EqInspectPlanDetailItems", "ItemID=?", new String[] { value2[0] });// 删除
					dm.Insert_into_sw("tb_EqInspectPlanDetailItems", str_items, value2, db);// 插入
				}
				
			} catch (JSONException e) {
			 // The error is caught here, so the outer plan loop goes on and its transaction still
			 // commits with the rows written before the error.
			 e.printStackTrace();
			}
		}
	}
	
	/**
	 * Routes by the producer's name tag; the count and timestamp are set only when rows were
	 * written, so a failed or empty import keeps the old date.
	 */
	private void setData(String name, String data) {
		if (name.equals("conf")) {
			int ret = insertData(data, str_conf, "tb_Conf");
			if (ret>0) {
				num_conf = ret;
				MySynDataShared.setDate(this, "dt_conf", formatter.format(new Date(System.currentTimeMillis())));
			}
		}

		if (name.equals("lb")) {
			int ret=insertData(data, str_lb, "tb_EqTypeTree");
			if (ret>0) {
				num_lb = ret;
				MySynDataShared.setDate(this, "dt_lb", formatter.format(new Date(System.currentTimeMillis())));
			}
		}

		if (name.equals("dep")) {
			int ret=insertData(data, str_dep, "tb_DepTree");
			if (ret>0) {
				num_dep = ret;
				MySynDataShared.setDate(this, "dt_dep", formatter.format(new Date(System.currentTimeMillis())));
			}
		}

		if (name.equals("gzlb")) {
			int ret=insertData(data, str_gzlb, "tb_FaultClass");
			if (ret>0) {				
				num_gzlb = ret;
				MySynDataShared.setDate(this, "dt_gzlb", formatter.format(new Date(System.currentTimeMillis())));
			}
		}
	}

	/**
	 * Returns the number of rows written, for example 3 for a three-element array; it returns 0
	 * for empty text, an empty array, unparsable text or any failure during the write.
	 */
	private int insertData(String strJson, String[] str, String tableName) {
		int result=0;
		if (!strJson.equals("")) {
			try {
				JSONArray ja = new JSONArray(strJson);
				if (ja.length() > 0) {
					db = new DataBaseImport(this, "eqguantang.db", null, 1).getWritableDatabase();
					db.beginTransaction();// 手动设置开始事务
					try {
						// The table is cleared inside the same transaction, so a failure rolls the
						// delete back and restores the old rows.
						dm.del_tb_sw(tableName, "", db);// 删表
						// The one value array is reused for every row, and every slot is
						// overwritten before each insert.
						String[] value = new String[str.length];
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject) ja.opt(i);
							for (int j = 0; j < str.length; j++) {								
								// getString throws when a key is missing, which rolls back the
								// whole table import.
								value[j] = jo.getString(str[j]);								
							}
							result++;
							dm.Insert_into_sw(tableName, str, value, db);// 插入
						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						// a failed import reports no rows
						result = 0;
					} finally {
						db.endTransaction();
					}
					// Closed only after the transaction has ended.
					db.close();
				}
			} catch (JSONException e) {
				// Unparsable text returns 0 before any connection is opened.
				e.printStackTrace();
			}
		}
		return result;		
	}
	
	/**
	 * Works like insertData but appends to tb_Eq without clearing it, since EqProducer clears the
	 * table on the first page; a failure rolls back only the current page.
	 */
	private int insertEqData(String strJson, String[] str) {
		int result=0;
		if (!strJson.equals("")) {
			try {
				JSONArray ja = new JSONArray(strJson);
				if (ja.length() > 0) {
					db = new DataBaseImport(this, "eqguantang.db", null, 1).getWritableDatabase();
					db.beginTransaction();// 手动设置开始事务
					try {
						String[] value = new String[str.length];
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = (JSONObject) ja.opt(i);
							for (int j = 0; j < str.length; j++) {								
								value[j] = jo.getString(str[j]);								
							}
							result++;
								dm.Insert_into_sw("tb_Eq", str, value, db);// 插入
						}
						db.setTransactionSuccessful();
					} catch (Exception e) {
						// a failed import reports no rows
						result = 0;
					} finally {
						db.endTransaction();
					}
					db.close();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	
	}

	/**
	 * Wraps a payload with its category tag into the form DataConsumer parses back.
	 */
	private String getJsonstr(String name, String data) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", name);
			jo.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Shows one line per counter in a fixed order.
	 */
	private String getResultStr() {
		return "巡检计划：" + String.valueOf(num_inspect) + "条\n" + "设备类别更新：" + String.valueOf(num_lb) + "条\n" + "部门信息更新：" + String.valueOf(num_dep)
				+ "条\n" + "参数信息更新：" + String.valueOf(num_conf) + "条\n" + "故障类别更新：" + String.valueOf(num_gzlb) + "条\n" + "设备信息更新：" + String.valueOf(num_eq)
				+ "条\n" + "设备图片更新：" + String.valueOf(num_eqpic) + "条";
	}

	private void setZoreNum() {
		num_lb = num_dep = num_conf = num_gzlb = num_eq = num_eqpic=num_inspect= 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
