/*
 * Shows a paged list of equipment repair plans for one of seven time categories, loaded from a web
 * service on background threads. init resets the adapter, increments loadGeneration and starts two
 * threads. loadRun fetches a page of plans for the current status and SQL filter and posts it to
 * mHandler, and loadRunCount fetches the per-category counts for mHandler2. mHandler discards
 * replies whose generation tag is out of date, so a reload ignores results from earlier requests.
 * The title popup switches status and reloads, and tapping a row builds label/value pairs and
 * opens either the execute screen or the read-only details screen.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.RepairPlanAdapter;
import com.drareno.eqguantang.dialog.RepairPlanPopuWindow;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairPlanActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton back;
	private Button bt_sift;
	private ListView list;
	private LinearLayout layout_title;
	private TextView title;
	private RepairPlanAdapter adapter;
	/**
	 * Filter string returned by SiftUpkeepActivity (request code 2) and sent with every list
	 * request; empty until a filter is chosen.
	 */
	private String SQL = "";
	/**
	 * Set from each successful list response; together with status 1 it decides which screen a
	 * tapped row opens.
	 */
	private boolean isExecute = false;
	private int status = 1;// 1:今日执行，2：明日执行，3：本周计划，4下周计划，5本月计划，6下月计划，7已过期计划
	/**
	 * JSON fields copied from each plan object into a row map by setJson; every field must exist
	 * in every object, or getString throws and parsing of the page stops there.
	 */
	private String[] keys = { "id", "EqID", "EqName", "Eqbh", "ggxh", "sblb",
			"sydwName", "wxjb", "RepairGroup", "jhType", "intervals",
			"prevT", "nextT", "ResJh1", "ResJh2",
			"wxry", "jhdesc" };
	/**
	 * Paired by index with detailKeys; both arrays have 13 entries and must keep the same length
	 * and order.
	 */
	private String[] labels = {  "设备名称", "设备编号",
			 "规格型号", "设备分类", "所在部门", "维修级别",
			"维修班组", "循环方式", "循环周期",
			"上次维修", "下次维修时间", "维修人员", "计划描述" };
	private String[] detailKeys={ "EqName", "Eqbh", "ggxh", "sblb",
			"sydwName", "wxjb", "RepairGroup", "jhType", "intervals",
			"prevT", "nextT", "wxry", "jhdesc" };
	private View loading;
	/**
	 * Incremented on every reset; loadRun tags its message with the value current when it runs,
	 * and mHandler drops any message whose tag no longer matches.
	 */
	private int loadGeneration = 0;

	/**
	 * Counts shown in the popup, one per status code; they stay empty strings until mHandler2
	 * receives a successful reply.
	 */
	private String countToday = "";
	private String countTomorrow = "";
	private String countTheWeek = "";
	private String countNextWeek = "";
	private String countTheMonth = "";
	private String countNextMonth = "";
	private String countOverdue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_upkeep_plan);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		bt_sift = (Button) findViewById(R.id.bt_sift);
		title = (TextView) findViewById(R.id.title);
		layout_title = (LinearLayout) findViewById(R.id.layout_title);
		loading = getLayoutInflater().inflate(R.layout.gteq_loading, null);

		back.setOnClickListener(this);
		bt_sift.setOnClickListener(this);
		layout_title.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}

	/**
	 * Starts from an empty adapter so loadRun requests page 0, and loads the list and counts only
	 * when the network is open and the login flag is 1.
	 */
	private void init() {
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		adapter = new RepairPlanAdapter(this, ls);
		loadGeneration++;
		// Removing before adding keeps a single footer when init runs again from the popup.
		list.removeFooterView(loading);
		list.addFooterView(loading);
		list.setAdapter(adapter);
		if (WebserviceHelper.isOpenNetwork(this)
				&& MyAppShared.getLoginFlag(this) == 1) {
			new Thread(loadRun).start();
			new Thread(loadRunCount).start();
		}else{			list.removeFooterView(loading);
		// The toast asks for a network only when the user is logged in; if the login flag is not
		// 1, the login toast is shown even if the network is also down.
		if (!WebserviceHelper.isOpenNetwork(this)&& MyAppShared.getLoginFlag(this) == 1) {
				Toast.makeText(this,
						"网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
			}}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRunCount = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			String[] str = WebserviceImport.getRepairplanCount(RepairPlanActivity.this);
			message.obj = str;
			message.setTarget(mHandler2);
			mHandler2.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] str = (String[]) msg.obj;
			if (str[0].equals("1")) {
				try {
					JSONObject jsonObject = new JSONObject(str[1]);
					countToday = jsonObject.getString("1");
					if(!DecimalsHelper.isNumeric(countToday)){
						countToday = "0";
					}
					countTomorrow = jsonObject.getString("2");
					if(!DecimalsHelper.isNumeric(countTomorrow)){
						countTomorrow = "0";
					}
					countTheWeek = jsonObject.getString("3");
					if(!DecimalsHelper.isNumeric(countTheWeek)){
						countTheWeek = "0";
					}
					countNextWeek = jsonObject.getString("4");
					if(!DecimalsHelper.isNumeric(countNextWeek)){
						countNextWeek = "0";
					}
					countTheMonth = jsonObject.getString("5");
					if(!DecimalsHelper.isNumeric(countTheMonth)){
						countTheMonth = "0";
					}
					countNextMonth = jsonObject.getString("6");
					if(!DecimalsHelper.isNumeric(countNextMonth)){
						countNextMonth = "0";
					}
					countOverdue = jsonObject.getString("7");
					if(!DecimalsHelper.isNumeric(countOverdue)){
						countOverdue = "0";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			message.arg1 = loadGeneration;
			List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
			// The empty list created above is replaced by the adapter's live data, whose size sets
			// the page to request.
			ls = adapter.getData();

			int pi = 0;
			if (ls != null && ls.size() > 0) {
				// Pages hold 10 rows, so with 25 rows loaded, pi = 25 / 10 = 2 by integer
				// division.
				pi = ls.size() / 10;
			}
			String[] str = WebserviceImport.getRepairPlanList(10, pi, status,
					SQL, RepairPlanActivity.this);
			message.obj = str;
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != loadGeneration) {
				return;
			}
			list.removeFooterView(loading);
			List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
			String[] str = (String[]) msg.obj;
			if (str[0].equals("1")) {
				ls = setJson(str[1], keys);
				// Each successful page overwrites the flag, so the latest page decides it.
				isExecute = getIsExecute(str[1]);
			} else {
				Toast.makeText(RepairPlanActivity.this, str[2],
						Toast.LENGTH_SHORT).show();
			}
			adapter.addListData(ls);
		}
	};

	/**
	 * Reads the array under "tb_RepairPlan" and turns each element into a map of the given keys. A
	 * date value shaped like yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss. On a JSONException
	 * the rows parsed so far are returned.
	 */
	private List<Map<String, Object>> setJson(String json, String[] key) {
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String jsonStr = jsonObject.getString("tb_RepairPlan");
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.opt(i);
				Map<String, Object> map = new HashMap<String, Object>();
				for (int j = 0; j < key.length; j++) {
					String value = o.getString(key[j]);
					if (key[j].equals("nextT")) {
						value = value.replaceAll("T", " ");
					}
					if (keys[j].equals("prevT")) {
						value = value.replaceAll("T", " ");
					}
					map.put(key[j], value);
				}
				ls.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Returns false when the JSON cannot be parsed or has no boolean "isExecute".
	 */
	private boolean getIsExecute(String json) {
		boolean isExecute = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			isExecute = jsonObject.getBoolean("isExecute");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isExecute;
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_title:
	        // The popup is sized to the full screen width in pixels.
	        DisplayMetrics metric = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(metric); 
	        int width = metric.widthPixels;  // 屏幕宽度（像素）
			RepairPlanPopuWindow myw = new RepairPlanPopuWindow(view,this,width);
			// The popup shows the counts last received, which are empty strings if the count
			// request has not returned yet.
			myw.ShowWin(countToday, countTomorrow, countTheWeek, countNextWeek,
					countTheMonth, countNextMonth, countOverdue);
			// Each of the seven listeners sets the title and the matching status code, then calls
			// init, which reloads both the list and the counts.
			myw.setOnClickListenerToday(new RepairPlanPopuWindow.OnLayoutClickListener() {

				@Override
				public void onClick() {
					title.setText("今日计划");
					status = 1;
					init();
				}
			});
			myw.setOnClickListenerTomorrow(new RepairPlanPopuWindow.OnLayoutClickListener() {

				@Override
				public void onClick() {
					title.setText("明日计划");
					status = 2;
					init();
				}
			});
			myw.setOnClickListenerTheWeek(new RepairPlanPopuWindow.OnLayoutClickListener() {

				@Override
				public void onClick() {
					title.setText("本周计划");
					status = 3;
					init();
				}
			});
			myw.setOnClickListenerNextWeek(new RepairPlanPopuWindow.OnLayoutClickListener() {

				@Override
				public void onClick() {
					title.setText("下周计划");
					status = 4;
					init();
				}
			});
			myw.setOnClickListenerTheMonth(new RepairPlanPopuWindow.OnLayoutClickListener() {

				@Override
				public void onClick() {
					title.setText("本月计划");
					status = 5;
					init();
				}
			});
			myw.setOnClickListenerNextMonth(new RepairPlanPopuWindow.OnLayoutClickListener() {

				@Override
				public void onClick() {
					title.setText("下月计划");
					status = 6;
					init();
				}
			});
			myw.setOnClickListenerOverdue(new RepairPlanPopuWindow.OnLayoutClickListener() {

				@Override
				public void onClick() {
					title.setText("已过期计划");
					status = 7;
					init();
				}
			});
			break;
		case R.id.bt_sift:
			Intent i = new Intent();
			i.setClass(RepairPlanActivity.this, SiftUpkeepActivity.class);
			// The returned filter is handled in onActivityResult under request code 2.
			startActivityForResult(i, 2);
			break;
		default:
			break;
		}

	}

	/**
	 * Builds one name/value map per label for the detail screen and passes the row's wxjb and id
	 * along with it.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		Intent intent = new Intent();
		List<Map<String, Object>> listData = adapter.getData();
		// The loading footer sits at position size(), so a tap on it is ignored.
		if (position >= listData.size()) {
			return;
		}
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		String value="";
		for (int i = 0; i < labels.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// A JSON null arrives as the text "null" and is shown as empty.
			value=listData.get(position).get(detailKeys[i])
					.toString();
			if (value == null ||value.equals("null")) {
				value = "";
			}
			if(detailKeys[i].equals("nextT")||detailKeys[i].equals("prevT")){
				value = value.replaceAll("T", " ");
			}
			// A jhType of "0" is shown as 多次 (multiple), and any other value as 单次 (single).
			if(detailKeys[i].equals("jhType")){
				if (value.equals("0")) {
					value="多次";
				}else{
					value="单次";
				}
			}
			map.put("name", labels[i]);
			map.put("value",value);
			ls.add(map);
		}
		intent.putExtra("wxjb", listData.get(position).get("wxjb").toString());
		intent.putExtra("id",
				Integer.parseInt(listData.get(position).get("id").toString()));
		intent.putExtra("ls", (Serializable) ls);
		// The execute screen opens only when the server allows execution and today's plans are
		// shown. Otherwise the details screen opens with a message saying why it is view-only
		// (overdue, or not yet due).
		if (isExecute==true&&status==1) {
			intent.setClass(this, PreformRepairPlanActivity.class);
		} else {
			if(status==7){				intent.putExtra("msg", "已过期计划只能查看");
			}else{			intent.putExtra("msg", "未到计划执行时间，只能查看计划");
			}
			intent.setClass(this, RepairPlanDetailsActivity.class);
		}
		// Request code 1, where a result code of 1 triggers a reload in onActivityResult.
		startActivityForResult(intent, 1);
	}

	private boolean isRightTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		boolean isRightTime = false;
		if(time.length()>9){			
			String nowTime = time.substring(0, 10).trim();
		try {
			Calendar nowCalendar = Calendar.getInstance();
			Calendar backTimeCalendar = Calendar.getInstance();

			Date date1 = sdf.parse(nowTime);
			Date date2 = sdf.parse(sdf.format(new Date(System
					.currentTimeMillis())));
			backTimeCalendar.setTime(date1);
			nowCalendar.setTime(date2);
			int r1 = nowCalendar.compareTo(backTimeCalendar);

			if (r1 >= 0) {
				isRightTime = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		}
		return isRightTime;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
				adapter = new RepairPlanAdapter(this, ls);
				loadGeneration++;
				list.removeFooterView(loading);
				list.setAdapter(adapter);
				if (WebserviceHelper.isOpenNetwork(this)&& MyAppShared.getLoginFlag(this) == 1) {
					list.addFooterView(loading);
					new Thread(loadRun).start();
				}else{
				if (!WebserviceHelper.isOpenNetwork(this)&& MyAppShared.getLoginFlag(this) == 1) {
						Toast.makeText(this,
								"网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
					}}
			}
			break;
		case 2:
			if (resultCode == 1) {
				// Assumes the filter screen always returns data when it reports result code 1.
				SQL = data.getStringExtra("sql");
				List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
				adapter = new RepairPlanAdapter(this, ls);
				loadGeneration++;
				list.removeFooterView(loading);
				list.setAdapter(adapter);
				if (WebserviceHelper.isOpenNetwork(this)&& MyAppShared.getLoginFlag(this) == 1) {
					list.addFooterView(loading);
					new Thread(loadRun).start();
				}else{
				if (!WebserviceHelper.isOpenNetwork(this)&& MyAppShared.getLoginFlag(this) == 1) {
						Toast.makeText(this,
								"网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
					}}
			}
			break;
		default:
			break;
		}
	}
}
