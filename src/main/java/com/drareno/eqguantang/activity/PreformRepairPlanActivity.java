/*
 * Runs a four-page repair-plan form and uploads what is entered on it. The pages talk to the
 * activity through FragmentUpKeepCallback: they write fields into the shared map with setMap, and
 * they read the intent's list (ls) and wxjb. onAttachFragment keeps references to the pages that
 * hold the worker list (callback3), the spare-parts list (callback4) and the worker names
 * (callback2). Saving checks the network and login, then the required fields, then the parts and
 * worker lists. It then builds JSON in getJsonstr on a background thread and sends it with
 * WebserviceImport. mHandler receives the result on the UI thread and closes the activity on
 * success. The back button, the back key, isMod and saving all read callback3 and callback4, so
 * those pages must have attached first.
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
import com.drareno.eqguantang.callback.Fragment2Callback;
import com.drareno.eqguantang.callback.Fragment3Callback;
import com.drareno.eqguantang.callback.Fragment4Callback;
import com.drareno.eqguantang.callback.FragmentUpKeepCallback;
import com.drareno.eqguantang.dialog.AlertDialogHelper;
import com.drareno.eqguantang.fragment.Fragment_1_RepairPlan;
import com.drareno.eqguantang.fragment.Fragment_2_RepairPlan;
import com.drareno.eqguantang.fragment.Fragment_3_RepairPlan;
import com.drareno.eqguantang.fragment.Fragment_4_RepairPlan;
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

public class PreformRepairPlanActivity extends FragmentActivity implements
		View.OnClickListener, FragmentUpKeepCallback {

	private ViewPager mViewPage;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	private ImageButton back;
	private Button bt_save;
	UpKeepTabsAdapter mTabsAdapter;
	/**
	 * Record id read from the intent and sent with the upload; it is 0 when the extra is missing.
	 */
	private int id = 0;
	/**
	 * Form values keyed by field name, written by pages through setMap and read by
	 * checkRequiredFields, isMod and getJsonstr.
	 */
	private Map<String, Object> map;
	/**
	 * Set in onAttachFragment; each of these three fields holds the most recently attached
	 * fragment that implements its interface.
	 */
	private Fragment2Callback callback2;
	private Fragment3Callback callback3;
	private Fragment4Callback callback4;
	private ProgressDialog dialog;
	/**
	 * Page classes in display order; index i becomes tab tag "i" and is selected by radio button
	 * tab_rb_(i+1).
	 */
	private final Class<?> fragments[] = new Class<?>[] {
			Fragment_1_RepairPlan.class, Fragment_2_RepairPlan.class,
			Fragment_3_RepairPlan.class, Fragment_4_RepairPlan.class };
	private List<Map<String, Object>> ls;
	private String wxjb = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_preform_repairplan);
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
		// A limit of 4 keeps every one of the four pages alive while another is shown, so the
		// callback references keep pointing at fragments that still hold their entered data.
		mViewPage.setOffscreenPageLimit(4);
		back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		
	}

	@SuppressWarnings("unchecked")
	private void init() {
		map = new HashMap<String, Object>();
		Intent it = getIntent();
		id = it.getIntExtra("id", 0);
		wxjb = it.getStringExtra("wxjb");
		ls = new ArrayList<Map<String, Object>>();
		// This replaces the list allocated on the line above; without an "ls" extra the field ends
		// up null, and getData passes that null on to the pages.
		ls = (List<Map<String, Object>>) it.getSerializableExtra("ls");
		setFragment();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Each cast is tried on its own, and a ClassCastException is swallowed, so a field changes
		// only when the fragment implements that interface. One fragment can fill several fields.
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

	private void setFragment() {
		// The adapter receives the real page classes and is tied to the tab host, the pager and
		// the radio group.
		mTabsAdapter = new UpKeepTabsAdapter(this, mTabHost, mViewPage, mTabRg);
		for (int i = 0, count = fragments.length; i < count; i++) {
			TabHost.TabSpec tab = mTabHost.newTabSpec("" + i).setIndicator(
					"" + i);
			// The pager shows the pages; the (hidden) tab host only keeps the tab index, so it gets
			// empty fragments rather than second copies of the pages that would also take the callbacks.
			mTabHost.addTab(tab, Fragment.class, null);
			mTabsAdapter.addTab(
					mTabHost.newTabSpec("" + i)
							.setIndicator("" + i),
					fragments[i], null);
		}

		// Maps the four radio buttons to tab indexes 0 to 3; any other id is ignored.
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
				default:
					break;
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Asks for confirmation only when isMod finds entered data; "不提交退出" discards it and
			// finishes.
			if (isMod()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
				builder.setPositiveButton("不提交退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
				builder.create().show();
			} else {
				finish();
			}
			break;

		case R.id.bt_save:
			// Saving needs an open network and a login flag of 1. With no network while logged in,
			// a network toast is shown. When not logged in, the login toast is shown whatever the
			// network state.
			if (WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(this) == 1) {

				// keyArr and namestrArr are parallel: the map key at index i is reported by the
				// label at the same index.
				String[] keyArr = { "wtyy", "wxbeginTime", "wxtimeEnd" };
				String[] namestrArr = { "工作描述", "维修开始时间", "维修结束时间" };
				// If wtyy and wxtimeEnd are blank, message is "工作描述,维修结束时间" and the dialog reads
				// "请填写工作描述,维修结束时间".
				String message = checkRequiredFields(map, keyArr, namestrArr);
				if (!message.equals("")) {
					AlertDialogHelper.showAlertDialog(this, "", "请填写"
							+ message);
					// Leaves the switch without uploading while any required field is missing.
					break;
				}

				// An empty or null parts list only asks for confirmation; choosing "没有更换备件"
				// uploads anyway.
				List<Map<String, Object>> workList = callback4.getData();
				if (workList == null || workList.size() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("未填写更换备件的信息!");
					builder.setPositiveButton("没有更换备件",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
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

					builder.create().show();
				} else {
					do_upload();
				}

			} else if (!WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(this) == 1) {
				Toast.makeText(this, "网络连接不可用,请检查网络设置", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Loops over namestr.length, so keyArr must be at least as long. A value that is blank after
	 * trimming counts as missing. The result is "" when nothing is missing or map2 is null.
	 */
	private String checkRequiredFields(Map<String, Object> map2,
			String[] keyArr, String[] namestr) {
		String message = "";
		if (map2 != null && namestr != null && namestr.length > 0) {
			for (int i = 0; i < namestr.length; i++) {
				Object value = map2.get(keyArr[i]);
				if (value == null || value.toString().trim().equals("")) {
					if (message.equals("")) {
						message = namestr[i];
					} else {
						message += "," + namestr[i];
					}
				}
			}
		}
		return message;
	}

	private void do_upload() {
		// An empty worker list, or any worker without WorkHour, triggers a warning that can be
		// overridden. Both paths end by showing the progress dialog and starting loadRun, and
		// mHandler dismisses that dialog.
		List<Map<String, Object>> workerList = callback3.getData();
		if (workerList == null || workerList.size() == 0
				|| !isHaveWorkMan(workerList)) {
			// 没有选择工作量,可能会影响到工作量的统计
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("未填写维修工作量,若不填写,会对工作量统计造成影响!");
			builder.setPositiveButton("继续提交",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The field is qualified because the listener's parameter named dialog
							// hides it; the progress dialog must be stored in the field for
							// mHandler to dismiss it.
							PreformRepairPlanActivity.this.dialog = ProgressDialog.show(
									PreformRepairPlanActivity.this, null,
									"正在提交");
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

			builder.create().show();
		} else {
			dialog = ProgressDialog.show(PreformRepairPlanActivity.this, null,
					"正在提交");
			new Thread(loadRun).start();
		}
	}

	private boolean isHaveWorkMan(List<Map<String, Object>> workerList) {
		// Returns false at the first entry whose WorkHour is null or exactly "". There is no
		// trimming, so " " counts as filled. An empty list returns true, which is why the caller
		// checks the size separately.
		for (int i = 0; i < workerList.size(); i++) {
			Map<String, Object> map2 = workerList.get(i);
			if (map2.get("WorkHour") == null
					|| map2.get("WorkHour").toString().equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reports unsaved input: true if any listed map key holds a value other than "", or if the
	 * worker or parts list is non-empty. Both exit paths use it to decide whether to ask before
	 * closing.
	 */
	private boolean isMod() {
		List<Map<String, Object>> workerList = callback3.getData();
		List<Map<String, Object>> repairpartslist = callback4.getData();
		String[] key = new String[] { "RepairMans", "wxzt", "wxjb", "stopTime",
				"wxfy", "wtyy", "wxbeginTime", "wxtimeEnd", "useTime" };
		for (String str : key) {
			if (map.get(str) != null && !(map.get(str).equals(""))) {
				return true;
			}
		}

		if (workerList != null && workerList.size() > 0) {
			return true;
		}

		if (repairpartslist != null && repairpartslist.size() > 0) {
			return true;
		}

		return false;
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		public void run() {
			Message message = new Message();
			String[] result = WebserviceImport.addRepairPlanRecord(getJsonstr(),
					id, PreformRepairPlanActivity.this);
			message.obj = result;
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] result = (String[]) msg.obj;
			if (result[0].equals("1")) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
			Toast.makeText(PreformRepairPlanActivity.this, result[2],
					Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * 返回json格式字符串
	 */
	private String getJsonstr() {
		String str = "";
		List<Map<String, Object>> workerList = callback3.getData();
		List<Map<String, Object>> repairpartslist = callback4.getData();
		String[] repair_str = new String[] { "RepairMans", "wxjb", "isStop",
				"stopTime", "wxfy", "wtyy", "useTime", "gzlb",
				"FaultClassIndex", "FaultCause", "wxbeginTime", "wxtimeEnd",
				"RepairRes1", "RepairRes2" };
		// worker_str and key are parallel: a worker's "id" is written as "manid" and "xm" as
		// "name".
		String[] worker_str = new String[] { "manid", "name", "WorkHour",
				"WorkBegin", "WorkEnd" };
		// Example: the worker {id:"7", xm:"A", WorkHour:"2"} becomes
		// {"manid":"7","name":"A","WorkHour":"2","WorkBegin":"","WorkEnd":""}.
		String[] key = new String[] { "id", "xm", "WorkHour", "WorkBegin",
				"WorkEnd" };

		String[] repairparts_str = new String[] { "NewSn", "OldSn", "pjid",
				"sl" };
		if (map != null) {
			JSONObject jsonobj = new JSONObject();
			JSONObject jsonretobj = new JSONObject();
			JSONObject jsonretobj2 = new JSONObject();
			JSONObject jsonretobj3 = new JSONObject();
			JSONArray jArr = new JSONArray();
			JSONArray jArr2 = new JSONArray();
			try {
				for (int i = 0; i < repair_str.length; i++) {
					// Values must be Strings for this cast; setMap only ever stores Strings.
					String value = (String) map.get(repair_str[i]);
					if (value == null) {
						value = "";
					}
					jsonretobj.put(repair_str[i], value);
				}

				jsonobj.put("tb_Repair", jsonretobj);

				if (workerList != null && workerList.size() > 0) {
					for (int i = 0; i < workerList.size(); i++) {
						String value = "";
						JSONObject jsonretobj4 = new JSONObject();
						for (int j = 0; j < key.length; j++) {
							value = (String) workerList.get(i)
									.get(key[j]);
							if (value == null) {
								value = "";
							}
							jsonretobj4.put(worker_str[j], value);
						}
						jArr.put(jsonretobj4);
					}
					jsonobj.put("tb_ManWork", jArr);
				} else {
					// Android's JSONObject.put with a null value removes the key, so an empty
					// worker list leaves tb_ManWork out of the output entirely.
					jsonobj.put("tb_ManWork", null);
				}

				if (repairpartslist != null && repairpartslist.size() > 0) {
					for (int i = 0; i < repairpartslist.size(); i++) {
						String value = "";
						JSONObject jsonretobj4 = new JSONObject();
						for (int j = 0; j < repairparts_str.length; j++) {
							// The part's "id" entry is written under the key "pjid"; the other
							// keys keep their names.
							if (repairparts_str[j].equals("pjid")) {
								value = (String) repairpartslist.get(i).get("id");
							} else {
								value = (String) repairpartslist.get(i).get(
										repairparts_str[j]);
							}
							if (value == null) {
								value = "";
							}
							jsonretobj4.put(repairparts_str[j], value);
						}
						jArr2.put(jsonretobj4);
					}
					jsonobj.put("tb_RepairParts", jArr2);
				} else {
					jsonobj.put("tb_RepairParts", null);
				}

				str = jsonobj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * Gives the pages the list received from the intent.
	 */
	@Override
	public List<Map<String, Object>> getData() {
		return ls;
	}

	@Override
	public void setMap(String key, String value) {
		// Pages report each field change here, and the map is what saving and isMod inspect.
		map.put(key, value);
	}

	@Override
	public void setWorkTime(
			List<Map<String, Object>> list) {
		// Forwards the work-time list to the page registered as callback3.
		callback3.setList(list);
	}

	@Override
	public List<Map<String, Object>> getWorkTimeList() {
		return callback3.getData();
	}

	@Override
	public void setWorkerName(List<Map<String, Object>> workerList) {
		// The names go both to callback2 and to the adapter's item at index 1. The fragments array
		// makes that item's class Fragment_2_RepairPlan, which the cast relies on.
		callback2.setWorker(workerList);
		Fragment_2_RepairPlan f2 = (Fragment_2_RepairPlan) mTabsAdapter
				.getItem(1);
		f2.setWorkerff(workerList);
	}

	@Override
	public String getWxjb() {
		return wxjb;
	}
	
	  @Override
	    public boolean onKeyDown(
	            int keyCode,
	            KeyEvent event) {
	        // The back key gets the same confirmation as the back button; every other key goes to
	        // the default handling.
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK: // 如果是按返回键
	            	if (isMod()) {
	    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    				builder.setTitle("提示");
	    				builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
	    				builder.setPositiveButton("不提交退出",
	    						new DialogInterface.OnClickListener() {

	    							@Override
	    							public void onClick(DialogInterface dialog,
	    									int which) {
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
	    				builder.create().show();
	    			} else {
	    				finish();
	    			}
	                // consumed here so the default back handling does not close the activity behind the dialog
	                return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
