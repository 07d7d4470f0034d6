/*
 * Shows a paged list of repair orders fetched from a web service, using background threads that
 * post their results to two handlers on the UI thread. loadRun fetches the user's repair right and
 * the first page into ls, and mHandler then rebuilds the adapter, adding a load-more footer when
 * the page is full. moreloadRun fetches the next page after the last loaded id, and moremHandler
 * appends it to ls. The filter screen's result sets SQL and ismyself, which both load runnables
 * pass to every request.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.RepairListAdapter;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RepairListActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private ImageButton back;
	private ListView list;
	private RepairListAdapter adapter;
	private Button bt_sift;
	private View loadmore;
	private View loading;
	private ProgressDialog dialog;
	/**
	 * Filter text returned by the sift screen under "sql"; it stays empty until a filter result
	 * arrives.
	 */
	public String SQL = "";
	private List<Map<String, Object>> ls;
	/**
	 * Second element of getRight_RepairMan's result; only "1" lets onItemClick open the editing
	 * screen.
	 */
	public String right = "";
	/**
	 * Field names passed to Gt_RepairList; the code later reads the "id", "Stutas" and "RepairMan"
	 * keys of the returned maps.
	 */
	private String[] str = { "id", "EqID", "FindTime", "LogTime", "BugDesc",
			"BugLev", "LogMan", "BugSN", "DepIndex", "Gzlb", "DepName",
			"RePairGroup", "FaultClassIndex", "EqName", "Eqbh", "ggxh",
			"Stutas", "RepairMan", "RepairMans" };
	private boolean ismyself = false;
	private DataBaseMethod dm = new DataBaseMethod(RepairListActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_repairlist);
		initControl();
		init();
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		bt_sift = (Button) findViewById(R.id.bt_sift);
		// Both footers are inflated once and swapped in and out of the list. Removing loadmore
		// before the thread starts keeps the button out of the list while the request runs.
		loadmore = getLayoutInflater().inflate(R.layout.gteq_loadbut, null);
		loading = getLayoutInflater().inflate(R.layout.gteq_loading, null);
		back.setOnClickListener(this);
		bt_sift.setOnClickListener(this);
		list.setOnItemClickListener(this);
		loadmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.removeFooterView(loadmore);
				list.addFooterView(loading);
				new Thread(moreloadRun).start();
			}
		});

	}

	/**
	 * 初始显示
	 */
	private void init() {
		ls = new ArrayList<>();
		// Only an online, logged-in user triggers a load; otherwise a toast appears and no adapter
		// is set.
		if (WebserviceHelper.isOpenNetwork(this)
				&& MyAppShared.getLoginFlag(this) == 1) {
			dialog = ProgressDialog.show(this, null, "正在加载");
			new Thread(loadRun).start();
		} else if (!WebserviceHelper.isOpenNetwork(this)
				&& MyAppShared.getLoginFlag(this) == 1) {
			Toast.makeText(this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
		}

	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			// what carries GtMinId_RepairList's result, where a positive value means the first 10
			// rows are fetched starting from id "0". It is -101, with the error text in obj, when
			// the right query's first element is not "1".
			Message message = new Message();
			String[] return_string = WebserviceImport
					.getRight_RepairMan(RepairListActivity.this);
			if (return_string[0].equals("1")) {
				right = return_string[1];
				int cont = WebserviceImport.GtMinId_RepairList(SQL, ismyself,
						RepairListActivity.this);
				if (cont > 0) {
					// ls is replaced on the worker thread before the message is sent, and mHandler
					// reads it from there.
					ls = WebserviceImport.Gt_RepairList(10, SQL, "0",
							ismyself, str, RepairListActivity.this);
				}
				message.what = cont;
			} else {
				message.obj = return_string[2];
				message.what = -101;
			}
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// ls is null here only if Gt_RepairList returned null; both this case and -1 show an
			// empty list.
			if (msg.what == -1 || ls == null) {
				ls = new ArrayList<Map<String, Object>>();
				setAdapter(ls);
				Toast.makeText(RepairListActivity.this, "列表为空",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what > 0) {
				// Stores this refresh time in the local database for the current user.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				dm.update_time_repairlist(
						MyAppShared.getUserName(RepairListActivity.this),
						formatter.format(curDate));
				// More than 9 rows means a full page of 10, so more may exist. Removing the footer
				// first keeps it from being added twice after a reload.
				if (ls != null && ls.size() > 9) {
					list.removeFooterView(loadmore);
					list.addFooterView(loadmore);
				}
				setAdapter(ls);
			} else {
				if (msg.what == -101) {
					ls = new ArrayList<Map<String, Object>>();
					setAdapter(ls);
					Toast.makeText(RepairListActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				} else {
					ls = new ArrayList<Map<String, Object>>();
					setAdapter(ls);
					Toast.makeText(RepairListActivity.this, "获取列表失败，请重试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Runnable moreloadRun = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			// where is compared with the last loaded row's id. For example, a last id of "57" with
			// where 57 gives what 2 (end of list); otherwise the next 10 rows after "57" are
			// requested. Non-positive values are passed through unchanged.
			int where = WebserviceImport.GtMinId_RepairList(SQL, ismyself,
					RepairListActivity.this);
			if (where > 0) {
				String size = "0";
				// With no rows loaded, paging starts from "0", as in loadRun.
				if (ls != null && ls.size() > 0) {
					size = (String) ls.get(ls.size() - 1).get("id");
				}
				if (size.equals(String.valueOf(where))) {
					message.what = 2;
				} else {
					List<Map<String, Object>> list = WebserviceImport
							.Gt_RepairList(10, SQL, size, ismyself, str,
									RepairListActivity.this);
					message.obj = list;
					message.what = 1;
				}
			} else {
				message.what = where;
			}

			message.setTarget(moremHandler);
			moremHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler moremHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// The loading footer is swapped back to loadmore for every outcome, including the end
			// of the list.
			list.removeFooterView(loading);
			list.addFooterView(loadmore);
			// Values below -1 are failures; 0 matches no case and shows nothing.
			if (msg.what < -1) {
				Toast.makeText(RepairListActivity.this, "获取列表失败，请重试",
						Toast.LENGTH_SHORT).show();
			} else {
				switch (msg.what) {
				case 2:
					// 已经到最后一项
					Toast.makeText(RepairListActivity.this, "已到最后一项",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (ls != null) {
						if (msg.obj != null) {
							// New rows go into the same list the adapter holds, so notifying the
							// adapter is enough.
							ls.addAll((List<Map<String, Object>>) msg.obj);
						}
						adapter.notifyDataSetChanged();
					}
					break;
				case -1:
					Toast.makeText(RepairListActivity.this, "列表为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	/**
	 * 加载适配器
	 */
	private void setAdapter(List<Map<String, Object>> list) {
		// Replaces the adapter; moremHandler later calls notifyDataSetChanged on this instance.
		adapter = new RepairListAdapter(RepairListActivity.this, list);
		RepairListActivity.this.list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_sift:
			Intent sift = new Intent();
			sift.setClass(RepairListActivity.this, SiftRepairListActivity.class);
			startActivityForResult(sift, 2);
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A footer tap arrives with position equal to ls.size() and is ignored.
		if (position >= ls.size()) {
			return;
		}
		Intent intent = new Intent();
		// The editing screen opens only when right is "1" and the user's name is in RepairMan. It
		// uses request code 1, so a result of 1 reloads the list.
		if (right.equals("1")) {
			if (isInsideRepairMan((String) ls.get(position).get("RepairMan"),
					MyAppShared.getName(RepairListActivity.this))) {
				intent.putExtra("id", (String) ls.get(position).get("id"));
				intent.putExtra("status", (String) ls.get(position).get("Stutas"));
				intent.setClass(RepairListActivity.this, RepairActivity.class);
				startActivityForResult(intent, 1);
			} else {
				intent.putExtra("id", (String) ls.get(position).get("id"));
				intent.putExtra("status", (String) ls.get(position).get("Stutas"));
				intent.putExtra("msg", "你不是此维修单的维修人员,只有查看权限");
				intent.setClass(RepairListActivity.this,
						RepairShowActivity.class);
				startActivity(intent);
			}
		} else {
			intent.putExtra("id", (String) ls.get(position).get("id"));
			intent.putExtra("status", (String) ls.get(position).get("Stutas"));
			intent.putExtra("msg", "非维修人员只有查看权限");
			intent.setClass(RepairListActivity.this, RepairShowActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 是否是指定的维修人员
	 * 
	 * @param Repairpeoples 逗号分隔的维修人员，为空时视为不限
	 * @param name
	 * @return
	 */
	private boolean isInsideRepairMan(String Repairpeoples, String name) {
		// Null, blank or a lone "," means no repairer restriction, so the method returns true.
		if (Repairpeoples == null || Repairpeoples.toString().trim().equals("")
				|| Repairpeoples.toString().trim().equals(",")) {
			return true;
		} else {
			// Entries are not trimmed: "A,B" matches "B", but "A, B" does not.
			String[] peoples = Repairpeoples.toString().split(",");
			// A value such as ",," splits to an empty array, so the method returns false.
			if (peoples.length > 0) {
				for (int i = 0; i < peoples.length; i++) {
					if (peoples[i].equals(name)) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A result of 1 from RepairActivity reloads the first page with the current filter.
			if (resultCode == 1) {
				if (WebserviceHelper.isOpenNetwork(this)
						&& MyAppShared.getLoginFlag(this) == 1) {
					dialog = ProgressDialog.show(this, null, "正在加载");
					new Thread(loadRun).start();
				} else if (!WebserviceHelper.isOpenNetwork(this)
						&& MyAppShared.getLoginFlag(this) == 1) {
					Toast.makeText(this, "网络连接不可用,离线数据启用",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 2:
			if (resultCode == 1) {
				// A filter result replaces ismyself and SQL, then clears the loaded rows and the
				// load-more footer before reloading.
				ismyself = data.getBooleanExtra("ismyself", false);
				SQL = data.getStringExtra("sql");
				if (ls != null) {
					ls.clear();
					list.removeFooterView(loadmore);
				}
				if (WebserviceHelper.isOpenNetwork(this)
						&& MyAppShared.getLoginFlag(this) == 1) {
					dialog = ProgressDialog.show(this, null, "正在加载");
					new Thread(loadRun).start();
				} else if (!WebserviceHelper.isOpenNetwork(this)
						&& MyAppShared.getLoginFlag(this) == 1) {
					Toast.makeText(this, "网络连接不可用,离线数据启用",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; the activity finishes, and the event is still passed to
		// super.
		if (keyCode == 4) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
