/*
 * Lists repairs waiting for verification, loaded page by page on a background thread. init checks
 * the network and login, then starts loadRun. loadRun calls WebserviceImport.getVerifyList with
 * the last loaded row's id and posts the String[] result to mHandler. On the main thread, mHandler
 * parses rows into ls, refreshes the adapter and adds the load-more footer when a full page
 * arrived. ls is read by loadRun on its thread and changed only by the handler and
 * onActivityResult.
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

/**
 * 维修验收列表: repairs finished and waiting for the reporter's verification (getVerifyList,
 * 20 rows a page, paged by the last row's id). A row opens AddVerifyActivity with its id; a
 * submitted verification (result 1) reloads the list.
 */
public class VerifyListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView list;
	private ImageButton back;
	private ProgressDialog dialog;
	/**
	 * Footer views swapped in and out: loadmore invites another page, and loading is shown while
	 * one is fetched.
	 */
	private View loadmore, loading;
	private RepairListAdapter adapter;
	private List<Map<String, Object>> ls;
	/**
	 * Keys copied from every JSON row into a row map.
	 */
	private String[] fields = { "id", "EqID", "FindTime", "BugDesc", "BugLev", "BugSN", "EqName", "Eqbh", "ggxh",
			"Stutas", "RepairMan", "RepairMans" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_verifylist);
		initControl();
		init();
	}

	private void initControl() {
		list = (ListView) findViewById(R.id.list);
		back = (ImageButton) findViewById(R.id.back);
		loadmore = getLayoutInflater().inflate(R.layout.gteq_loadbut, null);
		loading = getLayoutInflater().inflate(R.layout.gteq_loading, null);
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swapping the footer before starting the thread removes the button, so one tap
				// starts just one load.
				list.removeFooterView(loadmore);
				list.addFooterView(loading);
				new Thread(loadRun).start();
			}
		});
	}

	private void init() {
		ls = new ArrayList<Map<String, Object>>();
		adapter = new RepairListAdapter(this, ls);
		list.setAdapter(adapter);
		// A login flag of 1 is needed to load; without a network only a toast is shown.
		if (WebserviceHelper.isOpenNetwork(this) && MyAppShared.getLoginFlag(this) == 1) {
			// The progress dialog covers only this path; pages after it use the loading footer.
			dialog = ProgressDialog.show(this, null, "正在加载");
			new Thread(loadRun).start();
		} else if (!WebserviceHelper.isOpenNetwork(this) && MyAppShared.getLoginFlag(this) == 1) {
			Toast.makeText(this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
		}
	}

	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			// 以已加载的最后一行id分页, 首页为0
			int id = 0;
			// For example, a last row id of "57" passes 57; an id that is not an integer leaves 0,
			// the first-page value.
			if (ls.size() > 0) {
				String did = (String) ls.get(ls.size() - 1).get("id");
				if (DecimalsHelper.isInteger(did)) {
					id = Integer.parseInt(did);
				}
			}
			Message m = new Message();
			m.obj = WebserviceImport.getVerifyList(20, "", id, VerifyListActivity.this);
			// mHandler was created on the main thread, so handleMessage runs there and may touch
			// the views.
			m.setTarget(mHandler);
			mHandler.sendMessage(m);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			list.removeFooterView(loading);
			// results[0] is the status ("1" on success), results[1] the body, and results[2] the
			// error text.
			String[] results = (String[]) msg.obj;
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			if ("1".equals(results[0])) {
				data = setJson(results[1]);
			} else {
				Toast.makeText(VerifyListActivity.this, results[2], Toast.LENGTH_SHORT).show();
			}
			ls.addAll(data);
			adapter.notifyDataSetChanged();
			// 返回满一页时可继续加载
			if (data.size() > 19) {
				list.addFooterView(loadmore);
			} else if (ls.size() == 0 && "1".equals(results[0])) {
				Toast.makeText(VerifyListActivity.this, "列表为空", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Data = {"ok":"true","ds":"[rows]"}; a missing column reads as "".
	 */
	private List<Map<String, Object>> setJson(String value) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		try {
			JSONObject json = new JSONObject(value);
			// An "ok" other than "true", or a JSONException, yields an empty list.
			if (json.getString("ok").equals("true")) {
				// "ds" holds the row array as a string, so it is parsed a second time.
				JSONArray array = new JSONArray(json.getString("ds"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					for (int j = 0; j < fields.length; j++) {
						String value1 = obj.optString(fields[j], "");
						// JSON nulls come back from optString as the text "null" and are blanked.
						if (value1.equals("null")) {
							value1 = "";
						}
						if (fields[j].equals("FindTime")) {
							// Every "T" becomes a space, turning a date-T-time value into date and
							// time.
							value1 = value1.replace("T", " ");
						}
						item.put(fields[j], value1);
					}
					data.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// The list has no header, so a position indexes ls directly; positions past its end are
		// footers.
		if (position >= ls.size()) {
			return;// 底部加载按钮
		}
		String id = (String) ls.get(position).get("id");
		Intent intent = new Intent();
		// Passed as an int; an id that is not an integer is sent as 0.
		intent.putExtra("id", DecimalsHelper.isInteger(id) ? Integer.parseInt(id) : 0);
		intent.setClass(this, AddVerifyActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from AddVerifyActivity means a verification was submitted.
		if (requestCode == 1 && resultCode == 1) {
			// 已验收的单据不再显示, 重新加载
			ls.clear();
			adapter.notifyDataSetChanged();
			// Removes the old button first, so the reload cannot leave a second one; with ls
			// empty, init fetches from id 0.
			list.removeFooterView(loadmore);
			init();
		}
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
		// Back finishes the activity, and super still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
