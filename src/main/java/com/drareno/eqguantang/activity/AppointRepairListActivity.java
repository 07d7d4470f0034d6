/*
 * Shows a paged list of repair appointment records from a web service and lets the user switch to
 * a multi-select mode, tick records, pick repair staff on another screen and submit the
 * assignment. Loading runs from init or the scroll listener to loadRun on a new thread, then to
 * mHandler on the main thread, then through setJson into adapter.addListData. The loading footer
 * is attached before each fetch and removed in the handler, and its presence stops a second fetch
 * from starting. The adapter data and the SQL filter are shared by every fetch, which sends the id
 * of the last loaded row. The list is therefore rebuilt empty whenever paging must restart.
 * Results from the detail screen (1), the staff picker (2) and the filter screen (3) arrive in
 * onActivityResult.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.AppiontListAdapter;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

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
 * 维修预约主页
 */
public class AppointRepairListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton back;
	private Button bt_sift, bt_all, bt_cancel, bt_chose;
	private ListView list;
	private View loading;
	private AppiontListAdapter adapter;
	private LinearLayout layout_btn;
	/**
	 * Filter passed to every page fetch; empty until the filter screen returns one, then kept for
	 * all later pages.
	 */
	private String SQL = "";
	/**
	 * Records the mode of the current adapter so the handler can restore button visibility after
	 * each load.
	 */
	private boolean multiSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_appointlist);
		initControl();
		init(false);
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
		bt_sift = (Button) findViewById(R.id.bt_sift);
		bt_all = (Button) findViewById(R.id.bt_all);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_chose = (Button) findViewById(R.id.bt_chose);
		loading = AppointRepairListActivity.this.getLayoutInflater().inflate(
				R.layout.gteq_loading, null);
		back.setOnClickListener(this);
		bt_sift.setOnClickListener(this);
		bt_all.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		bt_chose.setOnClickListener(this);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll and read when scrolling stops.
			private int lastItemIndex;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Fetches the next page only when scrolling has stopped, the last data row is
				// visible and no footer is attached; an attached footer means a fetch is still
				// running.
				if (arg1 == SCROLL_STATE_IDLE
						&& lastItemIndex == adapter.getCount() - 1
						&& list.getFooterViewsCount() == 0) {
					// Same network and login check as init: fetch only when the network is open
					// and the login flag is 1, otherwise show one of two toasts.
					if (WebserviceHelper
							.isOpenNetwork(AppointRepairListActivity.this)
							&& MyAppShared
									.getLoginFlag(AppointRepairListActivity.this) == 1) {
						list.addFooterView(loading);
						new Thread(loadRun).start();
					} else if (!WebserviceHelper
							.isOpenNetwork(AppointRepairListActivity.this)
							&& MyAppShared
									.getLoginFlag(AppointRepairListActivity.this) == 1) {
						Toast.makeText(AppointRepairListActivity.this,
								"网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AppointRepairListActivity.this,
								"请登录账号", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// First visible position plus visible count minus one, e.g. first 5 and count 6
				// gives 10.
				lastItemIndex = arg1 + arg2 - 1;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 加载列表
	 * @param sift
	 * 		是否多选
	 */
	@SuppressWarnings("rawtypes")
	private void init(boolean sift) {
		// An empty list makes loadRun send id 0, so paging restarts from the first page.
		setAdapter(new ArrayList(), sift);
		if (WebserviceHelper.isOpenNetwork(AppointRepairListActivity.this)
				&& MyAppShared.getLoginFlag(AppointRepairListActivity.this) == 1) {
			list.addFooterView(loading);
			new Thread(loadRun).start();
		} else if (!WebserviceHelper
				.isOpenNetwork(AppointRepairListActivity.this)
				&& MyAppShared.getLoginFlag(AppointRepairListActivity.this) == 1) {
			Toast.makeText(AppointRepairListActivity.this, "网络连接不可用, 请检查网络设置",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(AppointRepairListActivity.this, "请登录账号",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置列表
	 * @param list
	 * 		适配器数据源
	 * @param sift
	 * 		是否多选
	 */
	@SuppressWarnings("rawtypes")
	private void setAdapter(List<Map<String, Object>> list, boolean sift) {
		// Kept in step with the adapter's mode, since the handler and later rebuilds read it.
		multiSelect = sift;
		adapter = new AppiontListAdapter(this, list, sift);
		this.list.setAdapter(adapter);
	}

	/**
	 * Keys copied from each JSON row into its map, each stored as a string; a row missing any key
	 * raises JSONException.
	 */
	private String[] fieldNames = new String[] { "id", "EqID", "FindTime",
			"LogTime", "BugDesc", "BugLev", "LogMan", "BugSN", "DepIndex",
			"Gzlb", "DepName", "RepairGroup", "FaultClassIndex", "EqNameX",
			"EqbhX", "ggxhX", "Stutas", "RepairMan" };

	/**
	 * 解析数据
	 * @param jsondata
	 * 		数据
	 * 
	 * @return
	 * 		数据
	 */
	@SuppressWarnings("rawtypes")
	private List<Map<String, Object>> setJson(String jsondata) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// 获取传过来的msg数据
		try {
			// Expects "ok" to be the string "true" and "ds" to hold a JSON array string. On a
			// parse error, rows added before the error are returned and the row being built is
			// dropped.
			JSONObject jsonObject = new JSONObject(jsondata);
			String bl = jsonObject.getString("ok");
			if (bl.equals("true")) {
				String js = jsonObject.getString("ds");
				// 解析第二层
				JSONArray arry = new JSONArray(js);
				for (int i = 0; i < arry.length(); i++) {
					JSONObject jsonObjects = (JSONObject) arry.opt(i);
					Map map = new HashMap();
					for (int j = 0; j < fieldNames.length; j++) {
						String value = jsonObjects.getString(fieldNames[j]);
						// The literal text "null" is stored as an empty string.
						if (value.equals("null")) {
							value = "";
						}
						if (fieldNames[j].equals("FindTime")) {
							// Every "T" is replaced, so a date-time written with a T separator
							// displays with a space.
							value = value.replace("T", " ");
						}
						map.put(fieldNames[j], value); // 添加到集合中
					}
					data.add(map); // 添加到数据集合中
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_all:
			// Rebuilds the adapter over the same data list in multi-select mode, keeping loaded
			// rows and their check flags.
			setAdapter(adapter.getData(), true);
			bt_all.setVisibility(View.GONE);
			layout_btn.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_cancel:
			setAdapter(adapter.getData(), false);
			bt_all.setVisibility(View.VISIBLE);
			layout_btn.setVisibility(View.GONE);
			break;
		case R.id.bt_chose:
			// The staff picker opens only if at least one row has a "check" value that parses as
			// true.
			boolean flag = false;
			for (ListIterator<Map<String, Object>> iterator = adapter.getData()
					.listIterator(); iterator.hasNext();) {
				Map<String, Object> map = (Map<String, Object>) iterator.next();
				Object value = map.get("check");
				if (value != null && Boolean.parseBoolean(value.toString())) {
					flag = true;
					break;
				}
			}
			if (flag) {
				intent.setClass(this, ChoceRepairPeopleActivity.class);
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(AppointRepairListActivity.this, "请选择要派工的维修单",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_sift:
			intent.setClass(this, SiftAppointListActivity.class);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取选中的保养维修标识
	 * @param list
	 * 		适配器的数据源
	 * @return
	 * 		标识列表
	 */
	@SuppressWarnings("rawtypes")
	private String getEqBugIDs(List<Map<String, Object>> list) {
		// Joins the ids of checked rows with commas, e.g. checked ids 3 and 7 give "3,7"; no
		// checked rows give "".
		String ids = "";
		for (ListIterator<Map<String, Object>> iterator = list.listIterator(); iterator
				.hasNext();) {
			Map<String, Object> map = (Map<String, Object>) iterator.next();
			Object value = map.get("check");
			if (value != null && Boolean.parseBoolean(value.toString())) {
				if (ids.equals("")) {
					ids = map.get("id").toString();
				} else {
					ids += "," + map.get("id").toString();
				}
			}
		}
		return ids;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A result of 1 from the detail screen reloads from the first page in single-select
			// mode.
			if (resultCode == 1) {
				init(false);
			}
			break;
		case 2:
			if (resultCode == 1) {
				@SuppressWarnings({ "unchecked" })
				final List<Map<String, Object>> list = (List<Map<String, Object>>) data
						.getSerializableExtra("list");
				if (list != null && list.size() > 0) {
					// names[0] holds the joined staff names for display and names[1] holds their
					// joined ids.
					final String[] names = getNames(list);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("是否确定派工给" + names[0]);
					builder.setPositiveButton("确认派工",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mDialog = ProgressDialog
											.show(AppointRepairListActivity.this,
													null, "正在加载");
									// Passes staff names, staff ids and checked record ids in that
									// order; doInBackground reorders them for the service call.
									new SaveAsyncTask()
											.executeOnExecutor(
													cacheThreadPool,
													new String[] {
															names[0],
															names[1],
															getEqBugIDs(adapter
																	.getData()) });
								}
							});
					builder.setNegativeButton("重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent1 = new Intent();
									// Reopens the picker with the previous staff list passed back
									// in.
									intent1.putExtra("list", (Serializable) list);
									intent1.setClass(
											AppointRepairListActivity.this,
											ChoceRepairPeopleActivity.class);
									startActivityForResult(intent1, 2);
								}
							});
					builder.create().show();
				}
			}
			break;
		case 3:
			if (resultCode == 1) {
				// The new filter replaces SQL and the list is cleared to restart paging. A hidden
				// bt_all means multi-select mode, so the current mode is kept.
				SQL = data.getStringExtra("sql");
				setAdapter(new ArrayList<Map<String, Object>>(),
						!bt_all.isShown());
				if (WebserviceHelper
						.isOpenNetwork(AppointRepairListActivity.this)
						&& MyAppShared
								.getLoginFlag(AppointRepairListActivity.this) == 1) {
					list.addFooterView(loading);
					new Thread(loadRun).start();
				} else if (!WebserviceHelper
						.isOpenNetwork(AppointRepairListActivity.this)
						&& MyAppShared
								.getLoginFlag(AppointRepairListActivity.this) == 1) {
					Toast.makeText(AppointRepairListActivity.this,
							"网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AppointRepairListActivity.this, "请登录账号",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取选中的派工人员的名字与id
	 * @param data
	 * 		适配器的数据源
	 * @return
	 * 		名字
	 */
	@SuppressWarnings("rawtypes")
	private String[] getNames(List<Map<String, Object>> data) {
		// Names are joined with commas, while ids get a leading comma and, when not empty, a
		// trailing one. For example, staff ids 4 and 9 give ",4,9,". An empty list gives two empty
		// strings.
		String[] names = new String[2];
		String name = "";
		String ids = "";
		for (ListIterator<Map<String, Object>> iterator = data.listIterator(); iterator
				.hasNext();) {
			Map<String, Object> map = (Map<String, Object>) iterator.next();
			if (name.equals("")) {
				name = map.get("xm").toString();
			} else {
				name += "," + map.get("xm").toString();
			}

			ids += "," + map.get("id").toString();			
		}
		if(!ids.equals("")){
			ids +=",";
		}
		names[0] = name;
		names[1] = ids;
		return names;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Taps on the loading footer have a position past the data and are ignored.
		if (position >= adapter.getData().size()) {
			return;
		}
		// A visible bt_all means single-select mode: the tap opens the detail screen with the
		// row's id parsed as an int.
		if (bt_all.isShown()) {
			Intent intent = new Intent();
			intent.putExtra("id", Integer.parseInt(adapter.getData()
					.get(position).get("id").toString()));
			intent.setClass(this, AppointActivity.class);
			startActivityForResult(intent, 1);
		} else {
			// In multi-select mode the tap toggles the row's checkbox and stores its state under
			// "check", which getEqBugIDs and the bt_chose check read.
			CheckBox check = (CheckBox) view.findViewById(R.id.itemck);
			check.toggle();
			List<Map<String, Object>> data = adapter.getData();
			data.get(position).put("check", check.isChecked());
			adapter.setListData(data);
		}
	}

	private ProgressDialog mDialog;
	/**
	 * Runs SaveAsyncTask through executeOnExecutor.
	 */
	private ExecutorService cacheThreadPool = Executors.newCachedThreadPool();

	/**
	 * 保存派工信息
	 * 
	 */
	class SaveAsyncTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// Record ids go first, then staff names, then staff ids.
			return WebserviceImport.AddAppointRepairMan(params[2], params[0],
					params[1], AppointRepairListActivity.this);
		}

		@Override
		protected void onPostExecute(String[] result) {
			mDialog.dismiss();
			// A result of "1" reloads from the first page, keeping the current mode; the message
			// in result[2] is shown in either case.
			if (result[0].equals("1")) {
				init(!bt_all.isShown());
			}
			Toast.makeText(AppointRepairListActivity.this, result[2],
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			@SuppressWarnings("rawtypes")
			List<Map<String, Object>> data = adapter.getData();
			// The paging cursor is 0 for an empty list, otherwise the id of the last loaded row.
			int id = 0;
			if (data != null && data.size() != 0) {
				@SuppressWarnings("rawtypes")
				Map map = data.get(data.size() - 1);
				id = Integer.parseInt(map.get("id").toString());
			}
			// Runs on the worker thread; the String[] result is handed to mHandler so the list is
			// updated on the main thread.
			message.obj = WebserviceImport.getAppointList(
					AppointRepairListActivity.this, 10, id, SQL);
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The footer is removed first, even on failure, so a later scroll can start another
			// fetch.
			list.removeFooterView(loading);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			// 获取传过来的msg数据
			String[] message = (String[]) msg.obj;
			// A "1" in element 0 means success with JSON in element 1; otherwise element 2 is
			// shown, and an empty list is appended.
			if (message[0].equals("1")) {
				data = setJson(message[1]);
			} else {
				Toast.makeText(AppointRepairListActivity.this, message[2],
						Toast.LENGTH_SHORT).show();
			}
			adapter.addListData(data);
			bt_all.setVisibility(multiSelect ? View.GONE : View.VISIBLE);
			layout_btn.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
		}
	};
}
