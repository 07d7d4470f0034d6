/*
 * Lists repair orders and pages through them, handing each tap to an edit screen or a read-only
 * screen. onCreate binds the views, then init installs an empty adapter and, when online and
 * logged in, shows a progress dialog and starts loadRun on a worker thread. loadRun fetches the
 * user's repair right and the next page, then posts both results to mHandler. On the main thread,
 * mHandler parses the rows with setJson, appends them and decides whether the load-more footer
 * shows. onItemClick reads the right that loadRun stored, so a tap before the first successful
 * load always takes the read-only path.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.RepairListAdapter;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDoingListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView title;
	private ImageButton back;
	private ListView list;
	private ProgressDialog dialog;
	private View loading, loadmore;
	private RepairListAdapter adapter;
	/**
	 * Only "1" lets onItemClick open RepairActivity; loadRun writes it on a worker thread and the
	 * UI thread reads it.
	 */
	private String right = "";

	/**
	 * Every key must exist in each JSON row or setJson stops parsing; each row map handed to the
	 * adapter carries exactly these keys.
	 */
	private String[] keys = new String[] { "id", "EqID", "FindTime", "LogTime",
			"BugDesc", "BugLev", "LogMan", "BugSN", "DepIndex", "Gzlb",
			"DepName", "RepairGroup", "FaultClassIndex", "EqName", "Eqbh",
			"ggxh", "Stutas", "RepairMan", "RepairMans" };

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.gteq_activity_oederlist);
		initControl();
		init();
	}

	private void initControl() {
		list = (ListView) findViewById(R.id.list);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		// Both footers are inflated once and swapped in and out: loadmore is the button, and
		// loading is shown while a page is fetched.
		loadmore = getLayoutInflater().inflate(R.layout.gteq_loadbut, null);
		loading = getLayoutInflater().inflate(R.layout.gteq_loading, null);
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the button before the fetch means it cannot be tapped again until
				// mHandler has handled the page and decided whether to re-add it.
				list.removeFooterView(loadmore);
				list.addFooterView(loading);
				new Thread(loadRun).start();
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		// An empty adapter is installed first, so loadRun and mHandler always find an adapter to
		// read from and append to.
		setAdapter(new ArrayList<Map<String, Object>>());
		// The offline and logged-out cases only show a toast, so the list stays empty and no
		// footer appears.
		if (WebserviceHelper.isOpenNetwork(OrderDoingListActivity.this)) {
			if (MyAppShared.getLoginFlag(this) == 1) {
				dialog = ProgressDialog
						.show(OrderDoingListActivity.this, null, "正在加载");
				new Thread(loadRun).start();
			} else {
				Toast.makeText(OrderDoingListActivity.this, "请登录账号",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (MyAppShared.getLoginFlag(this) == 1) {
				Toast.makeText(OrderDoingListActivity.this, "网络连接不可用, 请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(OrderDoingListActivity.this, "请登录账号",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		public void run() {
			Message msg = new Message();
			int id = 0;
			String[] s = null;
			// A first element of "1" means success, and the second element carries the right; on
			// failure the third element holds the message that mHandler shows.
			s = WebserviceImport.getRight_RepairMan(OrderDoingListActivity.this);
			if (s[0].equals("1")) {
				right = s[1];
				// The id of the last loaded row is the paging cursor, so rows ending in id "57"
				// request from 57. An empty list or a non-numeric id passes 0.
				List<Map<String, Object>> tempList = adapter.getData();
				if (tempList != null && tempList.size() > 0) {
					String response = tempList.get(tempList.size() - 1).get("id") == null ? ""
							: tempList.get(tempList.size() - 1).get("id").toString();
					if (DecimalsHelper.isNumeric(response)) {
						id = Integer.parseInt(response);
					}
				}
				// On success, s is overwritten by the list response, so msg.obj carries the right
				// result only on the failure branch.
				s = WebserviceImport.getRepairListByStatus(20, "", id,
						5, OrderDoingListActivity.this);
				msg.what = 1;
			} else {
				msg.what = -101;
			}
			// mHandler is created with the Activity on the main thread, so handleMessage runs
			// where views may be changed.
			msg.obj = s;
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			list.removeFooterView(loading);
			List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
			String[] result = (String[]) msg.obj;
			// A failed right check (what -101) and a list response whose first element is not "1"
			// both toast result[2] and append an empty list.
			if (msg.what > 0) {
				if (result[0].equals("1")) {
					temp = setJson(result[1]);
				} else {
					Toast.makeText(OrderDoingListActivity.this, result[2],
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderDoingListActivity.this, result[2],
						Toast.LENGTH_SHORT).show();
			}
			adapter.addListData(temp);
			// This uses the total row count, so once 20 rows are loaded the button is re-added
			// after every later page, even a short one.
			if (adapter.getData().size() > 19) {
				list.addFooterView(loadmore);
			}
		}
	};

	private void setAdapter(List<Map<String, Object>> list) {
		adapter = new RepairListAdapter(OrderDoingListActivity.this, list);
		this.list.setAdapter(adapter);
	}

	/**
	 * Expects an object whose "ok" is the string "true" and whose "ds" holds the row array as JSON
	 * text; any other "ok" yields an empty list. A JSONException ends parsing and returns the rows
	 * built so far. The text "null" becomes empty, and every "T" in FindTime becomes a space, so a
	 * date-T-time stamp reads as a date and a time.
	 */
	private List<Map<String, Object>> setJson(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject jsonObjectTotal = new JSONObject(json);
			String ok = jsonObjectTotal.getString("ok");
			if (ok.equals("true")) {
				String ds = jsonObjectTotal.getString("ds");
				JSONArray jsonArray = new JSONArray(ds);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					Map<String, Object> temp = new HashMap<String, Object>();
					for (int k = 0; k < keys.length; k++) {
						String content = jsonObject.getString(keys[k]);
						if (content.equals("null")) {
							content = "";
						}
						if (keys[k].equals("FindTime")) {
							content = content.replace("T", " ");
						}
						temp.put(keys[k], content);
					}
					list.add(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		List<Map<String, Object>> list = adapter.getData();
		// Positions at or past the data size belong to the footer; with 20 rows, the footer sits
		// at position 20 and is ignored.
		if (arg2 >= list.size()) {
			return;
		}
		Intent intent = new Intent();
		// Repair staff listed on the order open RepairActivity for a result. Everyone else gets
		// RepairShowActivity with a read-only notice passed as "msg".
		if(right.equals("1")) {
			if(isInsideRepairMan((String) list.get(arg2).get("RepairMan"),MyAppShared.getName(this))){
				intent.putExtra("id", (String) list.get(arg2).get("id"));
				intent.putExtra("status", (String) list.get(arg2).get("Stutas"));
				intent.setClass(OrderDoingListActivity.this, RepairActivity.class);
				startActivityForResult(intent, 1);
			}else{
				intent.putExtra("id", (String) list.get(arg2).get("id"));
				intent.putExtra("status", (String) list.get(arg2).get("Stutas"));
				intent.putExtra("msg", "你不是此维修单的维修人员,只有查看权限");
				intent.setClass(OrderDoingListActivity.this, RepairShowActivity.class);
				startActivity(intent);
			}
		} else {
			intent.putExtra("id", (String) list.get(arg2).get("id"));
			intent.putExtra("status", (String) list.get(arg2).get("Stutas"));
			intent.putExtra("msg", "非维修人员只有查看权限");
			intent.setClass(OrderDoingListActivity.this, RepairShowActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 判断当前用户是否在维修人名单中
	 */
	private boolean isInsideRepairMan(String repairMen,String loginMan){
		boolean inside = false;
		// A null, blank or lone-comma list counts as having no assignee and lets any user through.
		if(repairMen == null || repairMen.trim().equals("") || repairMen.trim().equals(",")){
			return true;
		}
		// Names are compared exactly and without trimming, so "a, b" splits into " b", which does
		// not match "b".
		String[] rmList = repairMen.split(",");
		// ",," passes the earlier check but splits into an empty array, so it returns false.
		if(rmList.length > 0){
			for(int i=0;i<rmList.length;i++){
				String temp = rmList[i];
				if(temp.equals(loginMan)){
					inside = true;
					break;
				}
			}
		}else{
			return false;
		}
		return inside;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity and still passes the key on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
