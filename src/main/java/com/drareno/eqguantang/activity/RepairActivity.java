/*
 * Provides a screen for filling in and submitting a repair record whose fields are spread over
 * four fragment pages in a ViewPager, switched by a radio group through a tab host. onCreate wires
 * the views; init then reads the record id and status from the intent and, when the network is up
 * and the login flag is 1, loads the record on a worker thread; initHandler pushes the returned
 * JSON into all four fragments through their callbacks. The fragments report field values back
 * through setMap into the shared map, and pages 3 and 4 expose their work and parts lists through
 * their callbacks. Saving validates the data, asks for confirmation when lists are empty, then
 * builds the JSON payload on a worker thread; mHandler finishes the activity on success. The
 * callback fields are only set once the matching fragments attach, so loading results, back
 * handling and saving depend on that having happened.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.UpKeepTabsAdapter;
import com.drareno.eqguantang.callback.Fragment1Callback;
import com.drareno.eqguantang.callback.Fragment2Callback;
import com.drareno.eqguantang.callback.Fragment3Callback;
import com.drareno.eqguantang.callback.Fragment4Callback;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.dialog.AlertDialogHelper;
import com.drareno.eqguantang.fragment.Fragment1;
import com.drareno.eqguantang.fragment.Fragment2;
import com.drareno.eqguantang.fragment.Fragment3;
import com.drareno.eqguantang.fragment.Fragment4;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the four pages: it is the FragmentCallback they call back into and the click listener for
 * the back and save buttons.
 */
public class RepairActivity extends FragmentActivity implements
		FragmentCallback, View.OnClickListener {
	/**
	 * Each field holds the most recently attached fragment that implements that interface and
	 * stays null until one attaches.
	 */
	private Fragment1Callback callback1;
	private Fragment2Callback callback2;
	private Fragment3Callback callback3;
	private Fragment4Callback callback4;
	private ImageButton back;
	private Button bt_save;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	private ViewPager mViewPage;
	/**
	 * The order fixes the page indexes: index 1 is Fragment2, which setWorkerName and
	 * setLayoutStop rely on when they cast mTabsAdapter.getItem(1).
	 */
	private final Class[] fragments = { Fragment1.class, Fragment2.class,
			Fragment3.class, Fragment4.class };

	UpKeepTabsAdapter mTabsAdapter;

	private ProgressDialog dialog;

	/**
	 * Filled from the intent and parsed with Integer.parseInt by both web calls, so it must hold
	 * numeric text.
	 */
	public String id = "";
	/**
	 * Written only through setMap with String values, read by the save check and by getJsonstr,
	 * which casts its values to String.
	 */
	private Map<String, Object> map;
	/**
	 * Starts as the intent extra, can be replaced by setStatus, and is handed back to the
	 * fragments by getStatus.
	 */
	public String status ="";
	/**
	 * Holds the raw record JSON once loading succeeds; stays empty otherwise and is what getData
	 * returns.
	 */
	public String jsonstr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_repair);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		bt_save = (Button) findViewById(R.id.bt_save);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager());
		mViewPage = (ViewPager) findViewById(R.id.pager);
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);

		// With four pages the farthest page is 3 away, so a limit of 4 keeps every page alive and
		// its fragment, data and callback in place.
		mViewPage.setOffscreenPageLimit(4);
		back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
	}

	private void init() {
		map = new HashMap<String, Object>();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		status = intent.getStringExtra("status");

		// Three outcomes: network up and logged in starts the load; no network but logged in shows
		// a network toast; every case with the login flag other than 1 shows the login toast.
		if (WebserviceHelper.isOpenNetwork(RepairActivity.this)
				&& MyAppShared.getLoginFlag(RepairActivity.this) == 1) {
			// This dialog is dismissed by initHandler when the load result arrives.
			dialog = ProgressDialog.show(RepairActivity.this, null, "正在加载");
			new Thread(initloadRun).start();
		} else if (!WebserviceHelper.isOpenNetwork(RepairActivity.this)
				&& MyAppShared.getLoginFlag(RepairActivity.this) == 1) {
			Toast.makeText(RepairActivity.this, "网络连接不可用, 请检查网络设置",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(RepairActivity.this, "请登录账号", Toast.LENGTH_SHORT)
					.show();
		}

		// The load result comes back through initHandler, which was created on the main thread, so
		// it is handled only after this setup code has returned.
		setFragment();
	}

	private void setFragment() {
		mTabsAdapter = new UpKeepTabsAdapter(this, mTabHost, mViewPage, mTabRg);
		for (int i = 0, j = fragments.length; i < j; i++) {
			// The same tags are added to both the tab host and the adapter, so tab index i is page
			// i, fragments[i]; the radio listener below relies on indexes 0 to 3.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec("" + i).setIndicator("" + i);
			// The pager shows the pages; the (hidden) tab host only keeps the tab index, so it gets
			// empty fragments rather than second copies of the pages that would also take the callbacks.
			mTabHost.addTab(tabSpec, Fragment.class, null);
			mTabsAdapter
					.addTab(mTabHost.newTabSpec("" + i).setIndicator("" + i),
							fragments[i], null);
		}
		// Maps each radio button to tab index 0 to 3; ids not listed are ignored.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_rb_1:
					mTabHost.setCurrentTab(0);
					break;
				case R.id.tab_rb_2:
					mTabHost.setCurrentTab(1);
					break;
				case R.id.tab_rb_3:
					mTabHost.setCurrentTab(2);
					break;
				case R.id.tab_rb_4:
					mTabHost.setCurrentTab(3);
					break;
				}
			}
		});

	}

	/**
	 * Every fragment is tried against all four interfaces; a failed cast is swallowed, so only the
	 * fields whose interface the fragment implements change, and the plain tab host fragments
	 * change none.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		try {
			callback1 = (Fragment1Callback) fragment;
		} catch (Exception e) {
		}
		try {
			callback2 = (Fragment2Callback) fragment;
		} catch (Exception e) {
		}
		try {
			callback3 = (Fragment3Callback) fragment;
		} catch (Exception e) {
		}
		try {
			callback4 = (Fragment4Callback) fragment;
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// isMod decides whether leaving needs a confirmation dialog.
			if (isMod()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RepairActivity.this);
				// 设置所弹出框的整体信息
				builder.setTitle("提示");
				builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
				builder.setPositiveButton("不提交退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						});
				builder.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// 将设置好的样式显示在对话框
				builder.create().show();
			} else {
				finish();
			}

			break;
		case R.id.bt_save:

			// Same network and login check as init: no network while logged in gives the network
			// toast, any failing case with the login flag other than 1 gives the login toast.
			if (!WebserviceHelper.isOpenNetwork(RepairActivity.this)
					|| MyAppShared.getLoginFlag(RepairActivity.this) != 1) {
				if (!WebserviceHelper.isOpenNetwork(RepairActivity.this)
						&& MyAppShared.getLoginFlag(RepairActivity.this) == 1) {
					Toast.makeText(RepairActivity.this, "网络连接不可用,请检查网络设置",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RepairActivity.this, "请先登录账号",
							Toast.LENGTH_SHORT).show();
				}

				return;
			}

			// Only wtyy is required, and only when wxzt holds the completed status; for example an
			// empty wtyy with that status shows the alert with its label and stops, while any
			// other status lets the save go on.
			String hh = checkRequiredFields(map, new String[] { "wtyy" },
					new String[] { "工作描述" });
			// Reads wxzt from the shared map, not the status field.
			String status = map.get("wxzt") == null ? "" : map.get("wxzt")
					.toString();

			if (!hh.equals("") && status.equals("已完成")) {
				AlertDialogHelper.showAlertDialog(RepairActivity.this, "",
						"请填写" + hh);
				return;
			}

			// A null or empty parts list from page 4 needs confirmation; the positive button
			// continues with do_upload, the negative one leaves the user on the form.
			List<Map<String, Object>> list2 = callback4.getData();
			if (list2 == null || list2.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RepairActivity.this);
				// 设置所弹出框的整体信息
				builder.setTitle("提示");
				builder.setMessage("未填写更换备件的信息!");
				builder.setPositiveButton("没有更换备件",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								do_upload();
							}
						});
				builder.setNegativeButton("返回填写",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// 将设置好的样式显示在对话框
				builder.create().show();
			} else {
				do_upload();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * st holds map keys and str the matching labels, read pairwise by index; entries that are null
	 * or blank after trimming add their label, joined by commas. Example: keys {a, b}, labels {A,
	 * B}, both missing gives "A,B"; nothing missing or null inputs give "".
	 */
	private String checkRequiredFields(Map<String, Object> map, String[] st,
			String[] str) {
		String result = "";

		if (map == null || str == null || str.length <= 0) {
			return result;
		}

		for (int i = 0; i < str.length; i++) {

			Object obj = map.get(st[i]);

			if (obj == null || obj.toString().trim().equals("")) {
				if (result.equals("")) {
					result = str[i];
				} else {
					result += "," + str[i];
				}
			}
		}
		return result;
	}

	/**
	 * Second confirmation step: a missing or empty work list, or any row without WorkHour, asks
	 * before submitting; otherwise it submits at once, and both paths show the progress dialog and
	 * start loadRun.
	 */
	private void do_upload() {
		List<Map<String, Object>> list2 = callback3.getData();
		if (list2 == null || list2.size() == 0 || !isHaveWorkMan(list2)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(RepairActivity.this);
			// 设置所弹出框的整体信息
			builder.setTitle("提示");
			builder.setMessage("未填写维修工作量,若不填写,会对工作量统计造成影响!");
			builder.setPositiveButton("继续提交",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							dialog = ProgressDialog.show(RepairActivity.this,
									null, "正在提交");
							new Thread(loadRun).start();
						}
					});
			builder.setNegativeButton("返回填写",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// 将设置好的样式显示在对话框
			builder.create().show();
		} else {
			dialog = ProgressDialog.show(RepairActivity.this, null, "正在提交");
			new Thread(loadRun).start();
		}
	}

	/**
	 * Returns false at the first row whose WorkHour is null or empty; an empty list returns true,
	 * which is why do_upload tests the size first.
	 */
	private boolean isHaveWorkMan(List<Map<String, Object>> list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).get("WorkHour") == null
					|| list.get(i).get("WorkHour").toString().equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if any of the six page-2 values is non-null and not equal to the empty string,
	 * or if the work or parts list has rows; whitespace-only text therefore counts as entered.
	 */
	private boolean isMod() {
		Map<String, Object> fg2 = callback2.getData();
		List<Map<String, Object>> fg3 = callback3.getData();
		List<Map<String, Object>> fg4 = callback4.getData();

		for (String st : new String[] { "RepairMans", "wxzt", "wxjb",
				"stopTime", "wxfy", "wtyy" }) {
			if (fg2.get(st) != null && !fg2.get(st).equals("")) {
				return true;
			}
		}

		if (fg3 != null && fg3.size() > 0) {
			return true;
		}
		if (fg4 != null && fg4.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds one object with tb_Repair (13 map values, missing ones as ""), tb_ManWork and
	 * tb_RepairParts arrays; putting null for an empty list leaves that key out under org.json.
	 * Returns "" if the map is null or a JSONException occurs.
	 */
	private String getJsonstr() {
		String s = "";
		List<Map<String, Object>> fg3 = callback3.getData();// 人工
		List<Map<String, Object>> fg4 = callback4.getData();// 备件

		String[] str2 = new String[] { "RepairMans", "wxzt", "wxjb", "isStop",
				"stopTime", "wxfy", "wtyy", "useTime", "gzlb","FaultClassIndex","FaultCause","RepairRes1","RepairRes2" };
		String[] str3 = new String[] { "manid", "name", "WorkHour", "WorkBegin",
				"WorkEnd" };
		// Parallel to str3 by index: the row's id is sent as manid and xm as name, while the time
		// fields keep their names.
		String[] str2x = new String[] { "id", "xm", "WorkHour", "WorkBegin",
				"WorkEnd" };
		// pjid is read from the row's id and dj from CKCKJ; the other names are read as they are.
		String[] str4 = new String[] { "NewSn", "OldSn", "pjid", "sl", "dj" };
		if (map != null) {
			JSONObject jsonObj = new JSONObject();
			JSONObject jsonObj2 = new JSONObject();
			JSONObject jsonObj3 = new JSONObject();
			JSONObject jsonObj4 = new JSONObject();
			JSONArray jsondata3 = new JSONArray();
			JSONArray jsondata4 = new JSONArray();
			try {
				for (int i = 0; i < str2.length; i++) {
					// The String cast means fragments must store strings under these keys.
					String ss = (String) map.get(str2[i]);
					if (ss == null) {
						ss = "";
					}
					jsonObj2.put(str2[i], ss);

				}
				jsonObj.put("tb_Repair", jsonObj2);

				if (fg3 != null && fg3.size() > 0) {
					for (int i = 0; i < fg3.size(); i++) {
						JSONObject jsonObj5 = new JSONObject();
						for (int j = 0; j < str2x.length; j++) {
							String ss = (String) fg3.get(i).get(str2x[j]);
							if (ss == null) {
								ss = "";
							}
							jsonObj5.put(str3[j], ss);
						}
						jsondata3.put(jsonObj5);
					}
					jsonObj.put("tb_ManWork", jsondata3);
				} else {
					jsonObj.put("tb_ManWork", null);
				}

				if (fg4 != null && fg4.size() > 0) {
					for (int i = 0; i < fg4.size(); i++) {
						JSONObject jsonObj5 = new JSONObject();
						for (int j = 0; j < str4.length; j++) {
							String ss;

							if (str4[j].equals("pjid")) {
								ss = (String) fg4.get(i).get("id");
							} else if (str4[j].equals("dj")) {
								ss = (String) fg4.get(i).get("CKCKJ");
							} else {
								ss = (String) fg4.get(i).get(str4[j]);
							}

							if (ss == null) {
								ss = "";
							}
							jsonObj5.put(str4[j], ss);

						}
						jsondata4.put(jsonObj5);
					}
					jsonObj.put("tb_RepairParts", jsondata4);
				} else {
					jsonObj.put("tb_RepairParts", null);
				}

				s = jsonObj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return s;
	}

	/**
	 * Receives the array returned by addRepair: index 0 is the result code and index 2 the
	 * message; code "1" sets result code 1 and finishes, and the message is toasted in every case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] obj = (String[]) msg.obj;
			if (!obj[0].equals("")) {
				if (obj[0].equals("1")) {
					Intent intent = new Intent();
					setResult(1, intent);
					finish();
				}
			}
			Toast.makeText(RepairActivity.this, obj[2], Toast.LENGTH_SHORT)
					.show();
		}
	};

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = WebserviceImport.addRepair(getJsonstr(),
					Integer.parseInt(id), RepairActivity.this);
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Same confirmation flow as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMod()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(RepairActivity.this);
				// 设置所弹出框的整体信息
				builder.setTitle("提示");
				builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
				builder.setPositiveButton("不提交退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						});
				builder.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// 将设置好的样式显示在对话框
				builder.create().show();
			} else {
				finish();
			}
			// consume the key so the default back handling does not close the activity behind the dialog
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	Runnable initloadRun = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = WebserviceImport.getRepair(Integer.parseInt(id),
					RepairActivity.this);
			msg.setTarget(initHandler);
			initHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] obj = (String[]) msg.obj;
			if (obj[0].equals("1")) {
				jsonstr = obj[1];
				callback1.setData(jsonstr);
				callback2.setData(jsonstr);
				callback3.setData(jsonstr);
				callback4.setData(jsonstr);
			} else {
				Toast.makeText(RepairActivity.this, obj[2], Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public String callback_getID() {
		return id;
	}

	@Override
	public String getStatus() {
		return status;
	}

	/**
	 * The only path by which values reach the shared map used for validation and the payload.
	 */
	@Override
	public void setMap(String key, String value) {
		map.put(key, value);
	}

	@Override
	public void setMapBug(String key, String value) {

	}

	@Override
	public String getData() {
		return jsonstr;
	}

	/**
	 * Page 3 owns the work list; this pushes into it and getWorkTimeList reads it back.
	 */
	@Override
	public void setWorkTime(List<Map<String, Object>> list) {
		callback3.setList(list);
	}

	@Override
	public List<Map<String, Object>> getWorkTimeList() {

		return callback3.getData();
	}

	/**
	 * Updates both the callback-registered page 2 and the Fragment2 the adapter returns at index
	 * 1.
	 */
	@Override
	public void setWorkerName(List<Map<String, Object>> data) {
		callback2.setWorker(data);

		Fragment2 f2 = ((Fragment2) mTabsAdapter.getItem(1));
		f2.setWorkerff(data);
	}

	@Override
	public void setLayoutStop(boolean b) {
		Fragment2 f2 = ((Fragment2) mTabsAdapter.getItem(1));
		f2.setVisibleLayoutStop(b);
	}

	@Override
	public String getEqbh() {
		return callback1.getEqbh();
	}

	@Override
	public String getWorkerName() {
		return callback2.getWorker();
	}

	/**
	 * Changes only what getStatus returns, not the wxzt value in the shared map.
	 */
	@Override
	public void setStatus(String st) {
		status = st;
	}
}
