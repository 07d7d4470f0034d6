/*
 * Shows one equipment fault and lets the user assign repair staff to it. init clears a local cache
 * directory and, for a positive "id" extra, starts loadRun on a background thread. loadRun fetches
 * the fault details and its image records, then hands the result to mHandler, which parses the
 * JSON into bugRecords and fills the views through setText. Clicks open the text, image or
 * repair-person screens. The chosen people come back in onActivityResult, are confirmed in a
 * dialog and saved by SaveAsyncTask, which on success returns result code 1 and finishes.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障指派
 * 
 */
public class AppointActivity extends Activity implements View.OnClickListener {

	private TextView eqname, eqbar, eqgg, eqdep, text_repairgp, text_desc,
			text_gzlb, text_buglev, text_dt, text_img, text_confirmtime,
			text_confirmman, text_eqstatus, text_operator, text_operatortel,
			text_place, text_status, text_logman;
	private TextView text_actdesc;
	private LinearLayout layout_desc, layout_img, layout_actdesc;
	private ImageButton back;
	private Button bt_chose;

	/**
	 * Parsed fault rows. setText and onClick read only element 0, and it is static, so init clears
	 * it before each load.
	 */
	private static List<Map<String, Object>> bugRecords = new ArrayList<Map<String, Object>>();
	/**
	 * Image records for the current fault. loadRun replaces this whole list, and onClick hands the
	 * same reference to MyEqBug_Upload_Info.ls2 rather than passing it in an intent.
	 */
	public static List<Map<String, Object>> ls2 = new ArrayList<Map<String, Object>>();
	/**
	 * Keys read from every JSON row in setJson. Each key must exist in each row, or getString
	 * throws and parsing stops, keeping only the rows already added.
	 */
	private String[] fieldNames = new String[] { "id", "EqID", "FindTime",
			"LogTime", "BugDesc", "BugLev", "LogMan", "BugSN", "DepIndex",
			"Gzlb", "sydwName", "DepName", "RepairGroup", "FaultClassIndex",
			"EqName", "Eqbh", "ggxh", "Stutas", "ActDesc", "ConfirmTime",
			"ConfirmMan", "Operator", "OperatorTel", "EqStatus", "EqPlace",
			"RepairMan", "RepairManID" };
	/**
	 * Columns requested from Gt_bystr for the image query in loadRun.
	 */
	private String[] imageKeys = new String[] { "id", "Eqid", "eqBugId",
			"RepairId", "repairName", "imagePath", "FilePath" };

	private ProgressDialog mDialog;
	private int eqbugid;
	/**
	 * Local cache directory that init empties each time a fault is loaded.
	 */
	private String spath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/示例设备/ache/";

	/**
	 * Runs SaveAsyncTask through executeOnExecutor instead of AsyncTask's default serial executor.
	 */
	private ExecutorService cacheThreadPool = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_appoint);
		// initControl must run first, because the load started in init ends in setText, which
		// writes to these views.
		initControl();
		init();

	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		layout_desc = (LinearLayout) findViewById(R.id.layout_eqbug_desc);
		layout_img = (LinearLayout) findViewById(R.id.layout_eqbug_img);
		layout_actdesc = (LinearLayout) findViewById(R.id.layout_eqbug_ActDesc);
		text_img = (TextView) findViewById(R.id.text_eqbug_img);
		text_desc = (TextView) findViewById(R.id.text_eqbug_desc);
		text_repairgp = (TextView) findViewById(R.id.text_eqbug_repairgroup);
		text_gzlb = (TextView) findViewById(R.id.text_eqbug_gzlb);
		text_buglev = (TextView) findViewById(R.id.text_eqbug_buglev);
		text_dt = (TextView) findViewById(R.id.text_eqbug_findtime);
		eqname = (TextView) findViewById(R.id.eqbug_name);
		eqbar = (TextView) findViewById(R.id.eqbug_bar);
		eqgg = (TextView) findViewById(R.id.eqbug_gg);
		eqdep = (TextView) findViewById(R.id.eqbug_dep);

		text_actdesc = (TextView) findViewById(R.id.text_eqbug_ActDesc);
		text_status = (TextView) findViewById(R.id.text_eqbug_status);
		text_confirmtime = (TextView) findViewById(R.id.text_eqbug_confirmtime);
		text_confirmman = (TextView) findViewById(R.id.text_eqbug_confirmman);
		text_eqstatus = (TextView) findViewById(R.id.text_eqbug_eqstatus);
		text_operator = (TextView) findViewById(R.id.text_eqbug_operator);
		text_operatortel = (TextView) findViewById(R.id.text_eqbug_operatortel);
		text_place = (TextView) findViewById(R.id.text_eqbug_place);
		text_logman = (TextView) findViewById(R.id.text_eqbug_logman);
		bt_chose = (Button) findViewById(R.id.bt_chose);

		back.setOnClickListener(this);
		layout_desc.setOnClickListener(this);
		layout_img.setOnClickListener(this);
		bt_chose.setOnClickListener(this);
		layout_actdesc.setOnClickListener(this);

	}

	private void init() {
		Intent intent = getIntent();
		// The id is 0 when the extra is missing. Any non-positive id skips the whole load, so no
		// dialog is shown and the views stay blank.
		eqbugid = intent.getIntExtra("id", 0);
		if (eqbugid > 0) {
			// 清除缓存数据
			File Files = new File(spath);
			if (!Files.exists()) {
				Files.mkdirs();
			}
			// listFiles returns null when the path is not a readable directory; the check avoids
			// iterating in that case.
			File[] photofile = Files.listFiles();
			if (photofile != null) {
				int l = photofile.length;
				for (int j = 0; j < l; j++) {
					photofile[j].delete();
				}
			}

			// The lists are static and may still hold the previous fault's data. Clearing them
			// means a failed load shows the error toast instead of stale records.
			bugRecords.clear();
			ls2.clear();
			mDialog = ProgressDialog.show(this, null, "正在加载");
			// The network calls run off the main thread; their results come back through mHandler.
			new Thread(loadRun).start();
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			// The handler reads this array as: index 0 is "1" on success, index 1 is the JSON
			// payload, index 2 is a message to show.
			String[] result = WebserviceImport.Gt_MyEqBug_Details(eqbugid,
					AppointActivity.this);
			// Builds a filter clause from the fault id, e.g. id 42 gives " eqBugId='42'".
			ls2 = WebserviceImport.Gt_bystr(" eqBugId='" + eqbugid + "'",
					"Gt_EqBugImg", imageKeys, AppointActivity.this);
			message.obj = result;
			// Delivers the result to mHandler, which runs on the main thread where views may be
			// updated.
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] result = (String[]) msg.obj;
			// On failure bugRecords keeps the list cleared in init, so the user sees the server
			// message and then the generic error below.
			if (result[0].equals("1")) {
				bugRecords = setJson(result[1]);
			} else {
				Toast.makeText(AppointActivity.this, result[2],
						Toast.LENGTH_SHORT).show();
			}

			if (bugRecords == null || bugRecords.size() == 0) {
				Toast.makeText(AppointActivity.this, "获取数据错误",
						Toast.LENGTH_SHORT).show();
			} else {
				setText();
			}

			// The progress dialog is dismissed on both the success and the error path.
			mDialog.dismiss();
		}
	};

	/**
	 * Expects an object whose "ok" is "true" and whose "ds" holds an array of rows. "ds" is read
	 * as a string and parsed again as an array. The result is empty when "ok" differs, and partial
	 * if a row fails to parse.
	 */
	private List<Map<String, Object>> setJson(String data) {
		List<Map<String, Object>> bug = new ArrayList<Map<String, Object>>();

		try {
			JSONObject jsonObject1 = new JSONObject(data);
			if (jsonObject1.getString("ok").equals("true")) {
				String ta = jsonObject1.getString("ds");
				JSONArray jsonObject2 = new JSONArray(ta);
				for (int i = 0; i < jsonObject2.length(); i++) {
					JSONObject jsonObject3 = (JSONObject) jsonObject2.opt(i);
					Map<String, Object> map = new HashMap<String, Object>();
					for (int j = 0; j < fieldNames.length; j++) {
						String value = jsonObject3.getString(fieldNames[j]);
						// getString turns JSON null into the text "null"; mapping it to "" makes
						// the views show a blank.
						if (value.equals("null")) {
							value = "";
						}
						if (fieldNames[j].equals("FindTime")) {
							// Turns an ISO-style "yyyy-MM-ddTHH:mm:ss" into "yyyy-MM-dd HH:mm:ss".
							value = value.replace("T", " ");
						}

						map.put(fieldNames[j], value);
					}
					bug.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bug;
	}

	/**
	 * 设置文本显示
	 */
	private void setText() {
		// Shows the image count with the suffix 张, e.g. 3 records give "3张", and a null or empty
		// list gives "0张".
		if (ls2 != null && ls2.size() != 0) {
			text_img.setText(ls2.size() + "张");
		} else {
			text_img.setText(0 + "张");
		}
		text_desc.setText((String) bugRecords.get(0).get("BugDesc"));

		text_repairgp.setText((String) bugRecords.get(0).get("RepairGroup"));
		text_gzlb.setText((String) bugRecords.get(0).get("Gzlb"));
		text_buglev.setText((String) bugRecords.get(0).get("BugLev"));
		text_dt.setText((String) bugRecords.get(0).get("FindTime"));

		eqname.setText((String) bugRecords.get(0).get("EqName"));
		eqbar.setText((String) bugRecords.get(0).get("Eqbh"));
		eqgg.setText((String) bugRecords.get(0).get("ggxh"));
		eqdep.setText((String) bugRecords.get(0).get("sydwName"));

		text_actdesc.setText((String) bugRecords.get(0).get("ActDesc"));

		text_confirmtime
				.setText((String) bugRecords.get(0).get("ConfirmTime"));
		text_confirmman.setText((String) bugRecords.get(0).get("ConfirmMan"));
		text_eqstatus.setText((String) bugRecords.get(0).get("EqStatus"));
		text_operator.setText((String) bugRecords.get(0).get("Operator"));
		text_operatortel.setText((String) bugRecords.get(0).get("OperatorTel"));
		text_place.setText((String) bugRecords.get(0).get("EqPlace"));
		text_logman.setText((String) bugRecords.get(0).get("LogMan"));

		// Maps status codes 0–8 to a label and colour. An empty value or any other code leaves
		// text_status unchanged, and a non-numeric value makes parseInt throw
		// NumberFormatException.
		String status = (String) bugRecords.get(0).get("Stutas");
		if (status != null && !status.equals("")) {
			switch (Integer.parseInt(status)) {
			case 0:
				text_status.setText("新故障");
				text_status.setTextColor(0xff6666ff);
				break;
			case 1:
				text_status.setText("审核中");
				text_status.setTextColor(0xff336600);
				break;
			case 2:
				text_status.setText("暂不处理");
				text_status.setTextColor(0xffccccff);
				break;
			case 3:
				text_status.setText("列入计划");
				text_status.setTextColor(0xff6666ff);
				break;
			case 4:
				text_status
						.setText("需要立刻维修");
				text_status.setTextColor(getResources().getColor(R.color.red));
				break;
			case 5:
				text_status.setText("维修中");
				text_status
						.setTextColor(getResources().getColor(R.color.blue));
				break;
			case 6:
				text_status.setText("结束待验证");
				text_status.setTextColor(getResources()
						.getColor(R.color.greed));
				break;
			case 7:
				text_status.setText("验证结束");
				text_status.setTextColor(0xff6666ff);
				break;
			case 8:
				text_status.setText("否决");
				text_status.setTextColor(0xff666666);
				break;

			}
		}

	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;

		// 选择维修人员
		case R.id.bt_chose:
			// RepairMan and RepairManID are parallel comma-joined lists. Existing assignees are
			// turned into xm/id maps and handed to the chooser.
			if (bugRecords != null && bugRecords.size() > 0) {
				String people = bugRecords.get(0).get("RepairMan").toString();
				String peopleid = bugRecords.get(0).get("RepairManID")
						.toString();
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

				// setJson already turns "null" into ""; this also catches the literal strings
				// "null" and "NULL" in other casing.
				if (!people.equals("") && !people.equals("null")
						&& !people.equals("NULL")) {
					String[] names = people.split(",");
					String[] peopleids = peopleid.split(",");

					// id串以逗号开头，拆分后第一个元素为空
					for (int i = 0; i < names.length; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("xm", names[i]);
						map.put("id", peopleids[i + 1]);
						list.add(map);
					}

				}

				intent.putExtra("list", (Serializable) list);
				intent.setClass(this, ChoceRepairPeopleActivity.class);
				// Request code 1 is the one onActivityResult waits for.
				startActivityForResult(intent, 1);
			}
			break;

		// 处理意见
		case R.id.layout_eqbug_ActDesc:
			if (bugRecords != null && bugRecords.size() != 0) {
				intent.putExtra("title", "处理意见");
				intent.putExtra("bz", (String) bugRecords.get(0).get("ActDesc"));
				intent.setClass(this, Eq_Bz.class);
				startActivity(intent);
			}
			break;

		// 故障描述
		case R.id.layout_eqbug_desc:
			if (bugRecords != null && bugRecords.size() != 0) {
				intent.putExtra("title", "故障描述");
				intent.putExtra("bz", (String) bugRecords.get(0).get("BugDesc"));
				intent.setClass(this, Eq_Bz.class);
				startActivity(intent);
			}
			break;

		// 故障图片
		case R.id.layout_eqbug_img:
			MyEqBug_Upload_Info.ls2 = ls2;
			intent.setClass(this, MyEqBug_upload_Img.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1 with result code 1 is handled; any other result, such as a cancel, is
		// ignored.
		if (requestCode == 1 && resultCode == 1) {
			final List<Map<String, Object>> people = (List<Map<String, Object>>) data
					.getSerializableExtra("list");
			if (people != null && people.size() > 0) {
				// ss[0] holds the joined names for display and ss[1] the joined ids; both go to
				// SaveAsyncTask as params[0] and params[1].
				final String[] ss = getNames(people);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setMessage("是否确定派工给" + ss[0]);
				alertDialog.setPositiveButton("确认派工",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								mDialog = ProgressDialog.show(
										AppointActivity.this, null, "正在加载");
								SaveAsyncTask sat = new SaveAsyncTask();
								sat.executeOnExecutor(cacheThreadPool, ss);

							}
						});
				alertDialog.setNegativeButton("重新选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent it = new Intent();
								// Reopens the chooser with the current picks under the same
								// request code, so the confirm dialog repeats until the user
								// confirms or leaves.
								it.putExtra("list", (Serializable) people);
								it.setClass(AppointActivity.this,
										ChoceRepairPeopleActivity.class);
								startActivityForResult(it, 1);
							}
						});
				alertDialog.create().show();
			}
		}

	}

	class SaveAsyncTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// Sends the fault id, the joined names and the comma-wrapped id string produced by
			// getNames.
			return WebserviceImport.AddAppointRepairMan(String.valueOf(eqbugid),
					params[0], params[1], AppointActivity.this);
		}

		@Override
		protected void onPostExecute(String[] result) {
			mDialog.dismiss();
			// On success, result code 1 tells the caller the assignment was saved and this screen
			// closes. The server message is toasted either way.
			if (result[0].equals("1")) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
			Toast.makeText(AppointActivity.this, result[2], Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * 返回名字和id字符串用,号分隔
	 */
	private String[] getNames(List<Map<String, Object>> list) {
		// Joins names with commas and wraps ids in commas. For example, [{xm:A,id:1},{xm:B,id:2}]
		// gives "A,B" and ",1,2,", the same layout onClick splits from RepairManID. An empty list
		// gives two empty strings.
		String[] ss = new String[2];
		String names = "";
		String ids = "";
		ListIterator<Map<String, Object>> iterator = list.listIterator();
		while (iterator.hasNext()) {
			Map<String, Object> map = iterator.next();

			if (names.equals("")) {
				names = map.get("xm").toString();

			} else {
				names += "," + map.get("xm").toString();
			}
			ids += "," + map.get("id").toString();
		}

		if (!ids.equals("")) {
			ids += ",";
		}

		ss[0] = names;
		ss[1] = ids;
		return ss;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// finish is called first, and the key event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
