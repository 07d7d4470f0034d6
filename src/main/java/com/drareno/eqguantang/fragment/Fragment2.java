/*
 * Shows and edits one repair order's fields: staff, status, level, fault class and cause, work
 * description, begin and end times, hours, stop flag, cost and two custom text fields. Every edit
 * is pushed at once to the host activity through FragmentCallback.setMap under a fixed key, so the
 * host always holds the current values, and the host fills the screen by calling setData with a
 * JSON string. Start, finish and pause actions and the status, level and cause pick lists each run
 * a web-service call on a background Thread, whose result is posted as a Message to a main-thread
 * Handler that dismisses the shared progress dialog and updates the views. The framework calls
 * onAttach, which stores the callback, before onCreate reads the status, and onCreateView must
 * build the views before setData or onStart touches them. Local SQLite tables tb_Conf and
 * tb_EqBugTime decide which rows are hidden, which custom fields appear and how the pause button
 * looks.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.ChoceRepairPeopleActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.Gzlb_Choce;
import com.drareno.eqguantang.callback.Fragment2Callback;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every clickable row and button, and implements Fragment2Callback
 * so the host can push data in (setData, setWorker) and pull it out (getData, getWorker).
 */
public class Fragment2 extends Fragment implements View.OnClickListener, Fragment2Callback {// 维修单
	/**
	 * A single progress dialog reference is shared by every background load: each start assigns a
	 * new dialog here, and every Handler dismisses whatever this field holds when its result
	 * arrives.
	 */
	private ProgressDialog dialog;
	/**
	 * The host activity, cast in onAttach; it stays null until then, and every field change is
	 * reported through its setMap.
	 */
	private FragmentCallback callback=null;
	private TextView text_group, text_worker, text_stusta, text_repairlev, text_gzlb, text_desc,
			text_time_begin, text_time_end, text_times, text_cause;
	private TextView text_name_res1, text_name_res2;
	private DataBaseMethod dataBaseMethod;
	private EditText edit_res1, edit_res2;
	private EditText edit_time_stop, edit_cost;
	private CheckBox ck_stop;
	private Button bt_opreate_time, bt_stop;
	private LinearLayout layout_repairman, layout_stusta, layout_repairlev, layout_desc,
			layout_gzlb, layout_cause, layout_stop, layout_cost;
	private LinearLayout layout_res1, layout_res2;
	/**
	 * These columns are requested both from local tb_Conf and from the server's Gt_Conf; ItemV
	 * carries the text shown in the pick lists.
	 */
	private String[] confColumns = { "id", "GID", "ItemID", "ItemV", "ord" };
	/**
	 * The order matters: the same array names the keys read from each server row and the column
	 * list for inserts into tb_FaultClass, so sVAL[j] always lines up with column j.
	 */
	private String[] faultClassColumns = { "ID", "name", "lev", "PID", "ord", "sindex", "fullName",
			"code", "py" };
	/**
	 * desc is kept here because getData returns it under "wtyy"; sworker holds the comma-joined
	 * staff names.
	 */
	private String status = "", desc = "", sworker = "";
	private boolean isInit = true;
	/**
	 * Returned by getData; within this class only the "wtyy" entry is ever written to it.
	 */
	private Map<String, Object> map;
	/**
	 * Filled from the "begin" key in setData; when it equals "1", starting a repair first needs a
	 * CaptureActivity round trip (request 4) before the begin-time call is made.
	 */
	private String isBegin="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, Object>();
		// The callback is already set here, because onAttach runs before onCreate.
		status = callback.getStatus();// 获得维修状态
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gteq_fragment2, container, false);
		initControl(view);
		// Button state is computed from whatever the time views hold right after inflation;
		// setData recomputes it once real times are loaded.
		setBtoptime(text_time_begin.getText().toString(), text_time_end.getText().toString());
		// This also creates dataBaseMethod, which setStopBtn and getRepairTimes read later.
		setVisibleView();
		return view;
	}

	/**
	 * Binds every view and wires the listeners. Each text watcher forwards the full text to the
	 * host on every change, under the keys RepairRes1, RepairRes2, stopTime and wxfy.
	 */
	private void initControl(View view) {
		text_group = (TextView) view.findViewById(R.id.text_eqbug_group);
		text_worker = (TextView) view.findViewById(R.id.text_eqbug_worker);
		text_stusta = (TextView) view.findViewById(R.id.text_eqbug_repairstusta);
		text_repairlev = (TextView) view.findViewById(R.id.text_eqbug_repairlev);
		text_gzlb = (TextView) view.findViewById(R.id.text_eqbug_gzlb);
		text_desc = (TextView) view.findViewById(R.id.text_eqbug_desc);
		text_time_begin = (TextView) view.findViewById(R.id.text_eqbug_time_begin);
		text_time_end = (TextView) view.findViewById(R.id.text_eqbug_time_end);
		text_times = (TextView) view.findViewById(R.id.text_eqbug_times);
		text_cause = (TextView) view.findViewById(R.id.text_eqbug_cause);
		text_name_res1 = (TextView) view.findViewById(R.id.res1_name);
		text_name_res2 = (TextView) view.findViewById(R.id.res2_name);
		edit_res2 = (EditText) view.findViewById(R.id.edit_res2);
		edit_res1 = (EditText) view.findViewById(R.id.edit_res1);
		edit_time_stop = (EditText) view.findViewById(R.id.edit_time_stop);
		edit_cost = (EditText) view.findViewById(R.id.edit_cost);
		layout_res1 = (LinearLayout) view.findViewById(R.id.layout_res1);
		layout_res2 = (LinearLayout) view.findViewById(R.id.layout_res2);
		layout_repairman = (LinearLayout) view.findViewById(R.id.layout_eqbug_worker);
		layout_stusta = (LinearLayout) view.findViewById(R.id.layout_eqbug_repairstusta);
		layout_repairlev = (LinearLayout) view.findViewById(R.id.layout_eqbug_repairlev);
		layout_desc = (LinearLayout) view.findViewById(R.id.layout_eqbug_desc);
		layout_gzlb = (LinearLayout) view.findViewById(R.id.layout_eqbug_gzlb);
		layout_cause = (LinearLayout) view.findViewById(R.id.layout_eqbug_cause);
		layout_stop = (LinearLayout) view.findViewById(R.id.layout_stop);
		layout_cost = (LinearLayout) view.findViewById(R.id.layout_cost);
		bt_opreate_time = (Button) view.findViewById(R.id.bt_op_time);
		bt_stop = (Button) view.findViewById(R.id.bt_stop);
		ck_stop = (CheckBox) view.findViewById(R.id.check_isstop);

		layout_repairman.setOnClickListener(this);
		layout_stusta.setOnClickListener(this);
		layout_repairlev.setOnClickListener(this);
		layout_desc.setOnClickListener(this);
		layout_gzlb.setOnClickListener(this);
		layout_cause.setOnClickListener(this);
		bt_opreate_time.setOnClickListener(this);
		bt_stop.setOnClickListener(this);
		edit_res1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged also fires for programmatic setText, so values loaded by setData
				// pass through here too.
				callback.setMap("RepairRes1",s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edit_res2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				callback.setMap("RepairRes2",s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The stop flag is stored in the host as "true" or "false". Checking the box pre-fills the
		// stop time with the hours between begin and end, starting from a base of 0. For example,
		// a begin of 08:00:00 and an end of 10:30:00 on the same day gives 2.5 before
		// Transfloat_Two formatting. If either time is empty, the box is checked but the field
		// stays blank.
		ck_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				callback.setMap("isStop",String.valueOf(arg1));
				if (arg1) {
					edit_time_stop.setHint("请填写停机时间");
					edit_time_stop.setEnabled(true);
					edit_time_stop.setText(getUseTime(text_time_begin.getText().toString(), text_time_end.getText().toString(), "0"));
				} else {
					edit_time_stop.setEnabled(false);
					// Clearing the text fires the stopTime watcher, so the host's stopTime becomes
					// "".
					edit_time_stop.setText("");
					edit_time_stop.setHint("请先选择是否停机");
				}
			}
		});

		edit_time_stop.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				callback.setMap("stopTime",s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		edit_cost.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				callback.setMap("wxfy",s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Hides a row for each tb_Conf entry with GID '维修单隐藏项' whose ItemID names that row; ItemIDs
	 * that match no row are ignored, and with no entries every row stays as laid out.
	 */
	private void setVisibleView() {
		dataBaseMethod = new DataBaseMethod(getActivity());
		List<Map<String, Object>> list1 = dataBaseMethod.select_tb(
				new String[] { "GID", "ItemID" }, " where GID='维修单隐藏项'", "tb_Conf");
		if (list1 != null && list1.size() > 0) {
			for (int i = 0; i < list1.size(); i++) {
				String itemid = list1.get(i).get("ItemID").toString();
				if (itemid != null && itemid.equals("故障类别")) {
					layout_gzlb.setVisibility(View.GONE);
				}
				if (itemid != null && itemid.equals("维修状态")) {
					layout_stusta.setVisibility(View.GONE);
				}
				if (itemid != null && itemid.equals("维修费用")) {
					layout_cost.setVisibility(View.GONE);
				}
				if (itemid != null && itemid.equals("停机时间")) {
					layout_stop.setVisibility(View.GONE);
				}
				if (itemid != null && itemid.equals("维修级别")) {
					layout_repairlev.setVisibility(View.GONE);
				}
				if (itemid != null && itemid.equals("故障原因")) {
					layout_cause.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs every time the fragment becomes visible, so the group name and the custom field labels
	 * are re-read from shared preferences and tb_Conf each time.
	 */
	@Override
	public void onStart() {
		super.onStart();
		dataBaseMethod = new DataBaseMethod(getActivity());
		text_group.setText(MyAppShared.getRepairGroup(getActivity()));
		List<Map<String, Object>> list1 = dataBaseMethod.select_tb(confColumns,
				" where GID='自定义' and ItemID='维修单文本型1'", "tb_Conf");
		// A custom field is shown only when its ItemV is non-empty and is not the literal text
		// "null". That text becomes the label, and the hint becomes "请输入" followed by it.
		if (list1 != null && !list1.isEmpty()) {
			Object obj = list1.get(0).get("ItemV");
			if (obj == null || obj.toString().trim().equals("")
					|| obj.toString().trim().equals("null")) {
				layout_res1.setVisibility(View.GONE);
			} else {
				layout_res1.setVisibility(View.VISIBLE);
				text_name_res1.setText(obj.toString().trim());
				edit_res1.setHint("请输入" + obj.toString().trim());
			}
		} else {
			layout_res1.setVisibility(View.GONE);
		}
		List<Map<String, Object>> list2 = dataBaseMethod.select_tb(confColumns,
				" where GID='自定义' and ItemID='维修单文本型2'", "tb_Conf");
		if (list2 != null && !list2.isEmpty()) {
			Object obj = list2.get(0).get("ItemV");
			if (obj == null || obj.toString().trim().equals("")
					|| obj.toString().trim().equals("null")) {
				layout_res2.setVisibility(View.GONE);
			} else {
				layout_res2.setVisibility(View.VISIBLE);
				text_name_res2.setText(obj.toString().trim());
				edit_res2.setHint("请输入" + obj.toString().trim());
			}
		} else {
			layout_res2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement FragmentCallback fails here with a ClassCastException.
		callback=(FragmentCallback) activity;
	}

	@Override
	public void onClick(View v) {
		// This one Intent is shared by the cases that open another activity. Every network case
		// follows the same gate: with a network and login flag 1 the load starts; with no network
		// but logged in, a network toast is shown; every other case, including both missing, shows
		// the login toast.
		final Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_op_time:// 开始/完成维修
			// A non-empty begin time means the repair has started, so the button acts as finish;
			// otherwise it acts as start.
			if (!text_time_begin.getText().toString().equals("")) { // 完成维修
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				String stusta = text_stusta.getText().toString();
				// The confirmation names the current status unless the status is empty, "不限" or
				// "已完成".
				if (stusta.equals("") || stusta.equals("不限") || stusta.equals("已完成")) {
					dialog.setMessage("是否完成本次维修?");
				} else {
					dialog.setMessage("当前维修状态为:" + stusta + ",是否完成本次维修?");
				}
				dialog.setPositiveButton("完成", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// On a first finish, with no end time yet, the finish call starts without
						// the network and login gate. A repeat finish asks again, and only that
						// path checks the gate before re-sending to update the end time.
						if (text_time_end.getText().toString().equals("")) {// 未维修完成
							Fragment2.this.dialog = ProgressDialog.show(getActivity(), null,
									"正在加载");
							new Thread(opEndTimeloadRun).start();
						} else {// 维修已完成
							AlertDialog.Builder updateDialog = new AlertDialog.Builder(getActivity());
							updateDialog.setMessage("维修单已完成,是否更新完成时间?");
							updateDialog.setPositiveButton("更新完成时间",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											if (WebserviceHelper.isOpenNetwork(getActivity())
													&& MyAppShared.getLoginFlag(getActivity()) == 1) {
												Fragment2.this.dialog = ProgressDialog.show(
														getActivity(), null, "正在加载");
												new Thread(opEndTimeloadRun).start();
											} else if (!WebserviceHelper
													.isOpenNetwork(getActivity())
													&& MyAppShared.getLoginFlag(getActivity()) == 1) {
												Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置",
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getActivity(), "请登录账号",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
							updateDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});
							updateDialog.create().show();
						}

					}
				});

				dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				dialog.create().show();
			} else {// 开始维修
				 // When begin equals "1", a scan is required first. CaptureActivity receives the
				 // equipment number and from=5, and its resultCode 1 in case 4 of onActivityResult
				 // triggers the same begin call.
				 if(isBegin.equals("1")){
					Intent i = new Intent();
					i.putExtra("eqbh", callback.getEqbh());
					i.putExtra("from", 5);
					i.setClass(getActivity(), CaptureActivity.class);
					startActivityForResult(i, 4);
				 }else{
					if (WebserviceHelper.isOpenNetwork(getActivity())
							&& MyAppShared.getLoginFlag(getActivity()) == 1) {

						dialog = ProgressDialog.show(getActivity(), null, "正在加载");
						new Thread(opBeginTimeloadRun).start();
					} else if (!WebserviceHelper.isOpenNetwork(getActivity())
							&& MyAppShared.getLoginFlag(getActivity()) == 1) {
						Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
					}
				 }
			}
			break;
		case R.id.bt_stop:
			// Whether this pauses or resumes is decided inside opUseTimeloadRun from the button's
			// current text.
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				new Thread(opUseTimeloadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_eqbug_repairstusta:// 维修状态
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				// The status can only be changed before an end time exists; once finished, only
				// the toast appears.
				if (text_time_end.getText().toString().trim().equals("")) {
					dialog = ProgressDialog.show(getActivity(), null, "正在加载");
					new Thread(stustaloadRun).start();
				} else
				Toast.makeText(getActivity(), "维修已完成，状态不可更改", Toast.LENGTH_SHORT).show();
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_eqbug_repairlev:// 维修级别
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				new Thread(repairlevloadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_eqbug_worker:// 维修人员
			// The chooser receives the host's current work-time list and returns the edited one
			// under request code 2.
			intent.putExtra("list", (Serializable) callback.getWorkTimeList());
			intent.setClass(getActivity(), ChoceRepairPeopleActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_eqbug_desc:// 工作描述
			intent.putExtra("title", "工作描述");
			// The current description is passed in and comes back under the same "sdesc" key.
			intent.putExtra("sdesc", desc);
			intent.setClass(getActivity(), EqBugDesc.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_eqbug_gzlb:// 故障类别
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				// First refreshes the local tb_FaultClass from the server, then gzlbmHandler opens
				// the chooser.
				new Thread(gzlbloadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_eqbug_cause:// 故障原因
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				new Thread(causeloadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
			
		}
	}

	/**
	 * 修改维修时间表中的暂停状态及时间
	 * 
	 * @param isStop
	 * @param eqbugId
	 */
	private void UpdateEqBugTime(String isStop, String lasttime, String usetime, String eqbugId) {

		SQLiteDatabase db_con = new DataBaseImport(getActivity(), "eqguantang.db", null, 1)
				.getWritableDatabase();// 获取可写的数据库对象
		// When isStop is "1", the stored hours are written too; for any other value only the flag
		// and LastTime change for that eqbugId.
		if (isStop.equals("1")) {
			db_con
					.execSQL("update  tb_EqBugTime set isStop='" + isStop + "', LastTime ='"
							+ lasttime + "',useTime='" + usetime + "' where eqbugId='" + eqbugId
							+ "'");
		} else {
			db_con.execSQL("update  tb_EqBugTime set isStop='" + isStop + "', LastTime ='"
					+ lasttime + "' where eqbugId='" + eqbugId + "'");
		}

		db_con.close();// 关闭 db
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every case accepts only resultCode 1, so any other result, such as backing out, leaves
		// the fields unchanged.
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				desc = data.getStringExtra("sdesc");
				text_desc.setText(data.getStringExtra("sdesc"));
				callback.setMap("wtyy",desc);
			}
			break;
		case 2:
			if (resultCode == 1) {
				// The names are joined with commas in list order: entries A, B and C give "A,B,C",
				// and an empty list gives "". The host receives both the joined text and the full
				// list.
				List<Map<String, Object>> list = (List<Map<String, Object>>) data
						.getSerializableExtra("list");
				String _sworker = "";
				for (Map<String, Object> map : list) {
					if (_sworker.equals(""))
						_sworker = (String) map.get("xm");
					else
						_sworker = _sworker + ("," + (String) map.get("xm"));
				}
				sworker = _sworker;
				callback.setMap("RepairMans",_sworker);
				callback.setWorkTime(list);
				text_worker.setText(_sworker);
			}
			break;
		case 3:
			if (resultCode == 1) {
				// The class name and its index are pushed separately so the host keeps both.
				String gzlb = data.getStringExtra("sgzlb");
				text_gzlb.setText(gzlb);
				callback.setMap("gzlb", gzlb);
				callback.setMap("FaultClassIndex",data.getStringExtra("sgzlbindex"));
			}
			break;
		case 4:
			if (resultCode == 1) {
				if (WebserviceHelper.isOpenNetwork(getActivity())
						&& MyAppShared.getLoginFlag(getActivity()) == 1) {

					dialog = ProgressDialog.show(getActivity(), null, "正在加载");
					new Thread(opBeginTimeloadRun).start();
				} else if (!WebserviceHelper.isOpenNetwork(getActivity())
						&& MyAppShared.getLoginFlag(getActivity()) == 1) {
					Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	// 设置暂停按钮
	@SuppressLint("HandlerLeak")
	Runnable opUseTimeloadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			String id = callback.callback_getID();// 获取维修单ID
			if (id == null || id.equals(""))
				id = "0";
			boolean isstop = bt_stop.getText().toString().equals("暂停维修") ? true : false;
			msg.obj = WebserviceImport.addRepairUseTime(Integer.parseInt(id), isstop,
					getActivity());
			msg.setTarget(opUseTimemHandler);
			opUseTimemHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler opUseTimemHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] sfilter = (String[]) msg.obj;
			// The result array holds "1" in [0] on success with JSON in [1]; otherwise [2] carries
			// the server message. Arrays shorter than three items are treated as errors.
			if (sfilter == null || sfilter.length <= 2)
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
			else {
				if (sfilter[0].equals("1")) {
					String sJsonStr = sfilter[1];
					try {
						JSONObject json = new JSONObject(sJsonStr);
						boolean isStop = json.getBoolean("isStop");
						String lastTime = json.getString("lastTime");
						// A timestamp shaped like yyyy-MM-ddTHH:mm:ss plus any fraction is cut to
						// its first 19 characters with the T replaced by a space, giving
						// yyyy-MM-dd HH:mm:ss; anything shorter shows as empty.
						if (lastTime != null && lastTime.length() > 18) {
							lastTime = lastTime.substring(0, 19).replace("T", " ");
						} else
							lastTime = "";
						// The literal text "null" from the server is shown as an empty field.
						text_times.setText(json.getString("useTime") != null
								&& !json.getString("useTime").equals("null") ? json
								.getString("useTime") : "");
						// While paused, the button offers resume and shows when the pause began;
						// while running, it offers pause again.
						if (isStop) {
							bt_stop.setText("继续维修\n" + lastTime);
							bt_stop.setBackgroundColor(getResources().getColor(R.color.text_time));
						} else {
							bt_stop.setText("暂停维修");
							bt_stop.setBackgroundColor(getResources().getColor(R.color.red));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), sfilter[2], Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 完成维修
	@SuppressLint("HandlerLeak")
	Runnable opEndTimeloadRun = new Runnable() {

		@Override
		public void run() {
			// The same ID fallback as the pause call: a null or empty ID is sent as 0.
			Message msg = new Message();
			String id = callback.callback_getID();// 获取维修单ID
			msg.obj = WebserviceImport.addRepairEndTime(Integer.parseInt(id != null
					&& !id.equals("") ? id : "0"), getActivity());
			msg.setTarget(opEndTimemHandler);
			opEndTimemHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler opEndTimemHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] sfilter = (String[]) msg.obj;
			if (sfilter == null || sfilter.length <= 2)
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
			else {
				if (sfilter[0].equals("1")) {
					String sJsonStr = sfilter[1];
					try {
						JSONObject json = new JSONObject(sJsonStr);
						String wxtimeEnd = json.getString("endTime");
						// The server's end time is trimmed to yyyy-MM-dd HH:mm:ss so getUseTime
						// can parse it later.
						wxtimeEnd = wxtimeEnd.substring(0, 19);
						wxtimeEnd = wxtimeEnd.replace("T", " ");
						text_time_end.setText(wxtimeEnd);
						// 维修时间
						text_times.setText(json.getString("useTime") != null
								&& !json.getString("useTime").equals("null") ? json
								.getString("useTime") : "");
						// Pushed after the text is set, so the host and the view hold the same
						// value.
						callback.setMap("useTime",text_times.getText().toString());
						text_stusta.setText("已完成");
						 callback.setMap("wxzt",text_stusta.getText().toString());
						// A finished order can no longer be paused.
						bt_stop.setVisibility(View.GONE);
						
						// Must come after text_times and the time fields are set, because the
						// default work entry copies them.
						setDefaultWorker();	//设置默认维修人员
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), sfilter[2], Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 点击开始维修
	@SuppressLint("HandlerLeak")
	Runnable opBeginTimeloadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			String id = callback.callback_getID();// 获取维修单ID
			// The logged-in user's name is sent along with the order ID.
			msg.obj = WebserviceImport.addRepairBeginTime(Integer.parseInt(id != null
					&& !id.equals("") ? id : "0"), MyAppShared.getName(getActivity()),
					getActivity());
			msg.setTarget(opBeginTimemHandler);
			opBeginTimemHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler opBeginTimemHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] sfilter = (String[]) msg.obj;
			if (sfilter == null || sfilter.length <= 2)
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
			else {
				if (sfilter[0].equals("1")) {
					// Unlike the other calls, [1] here is the bare begin time, not JSON.
					String wxbeginTime = sfilter[1];
					wxbeginTime = wxbeginTime.substring(0, 19);
					wxbeginTime = wxbeginTime.replace("T", " ");
					text_time_begin.setText(wxbeginTime);
					// The status code is stored both locally and in the host.
					status = "5";
					callback.setStatus(status);
					// With a begin time and no end time, this switches the main button to finish
					// and shows the pause button.
					setBtoptime(text_time_begin.getText().toString(), text_time_end
							.getText().toString());
				} else {
					Toast.makeText(getActivity(), sfilter[2], Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 点击维修状态
	@SuppressLint("HandlerLeak")
	Runnable stustaloadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// Asks the server for the Gt_Conf rows whose GID is '维修状态'.
			msg.obj = WebserviceImport.Gt_bystr(" GID='维修状态'", "Gt_Conf", confColumns,
					getActivity());
			msg.setTarget(stustamHandler);
			stustamHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler stustamHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			final List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
			if (list == null || list.size() == 0) {
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
			} else {
				// "已完成" entries are dropped because that status is only set by finishing the
				// repair.
				for (int i = 0; i < list.size(); i++) {
					String ItemV = (String) list.get(i).get("ItemV");
					if (ItemV != null && ItemV.equals("已完成")) {
						list.remove(i);
						i--;
					}
				}
				// "不限" is added at index 0 and clears the field when chosen, so choice n maps to
				// list entry n-1. For example, entries [A, B] give items ["不限", A, B], and
				// choosing 2 sets B. No item starts selected.
				final String[] items = new String[list.size() + 1];
				items[0] = "不限";
				for (int i = 0; i < list.size(); i++) {
					items[i + 1] = (String) list.get(i).get("ItemV");
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									text_stusta.setText("");
								} else {
									text_stusta.setText(items[which]);
								}
								callback.setMap("wxzt",text_stusta.getText().toString());
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	};

	// 点击维修级别
	@SuppressLint("HandlerLeak")
	Runnable repairlevloadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// The same load as the status list, filtered on GID '维修级别'; the choice is pushed as
			// wxjb.
			msg.obj = WebserviceImport.Gt_bystr(" GID='维修级别'", "Gt_Conf", confColumns,
					getActivity());
			msg.setTarget(repairlevmHandler);
			repairlevmHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler repairlevmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			final List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
			if (list == null || list.size() == 0) {
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
			} else {
				final String[] items = new String[list.size() + 1];
				items[0] = "不限";
				for (int i = 0; i < list.size(); i++) {
					items[i + 1] = (String) list.get(i).get("ItemV");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							text_repairlev.setText("");
						} else {
							text_repairlev.setText(items[which]);
						}
						callback.setMap("wxjb",text_repairlev.getText().toString());
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	};
	// 点击故障原因
	@SuppressLint("HandlerLeak")
	Runnable causeloadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// The same load filtered on GID '故障原因'; the choice is pushed as FaultCause.
			msg.obj = WebserviceImport.Gt_bystr(" GID='故障原因'", "Gt_Conf", confColumns,
					getActivity());
			msg.setTarget(causemHandler);
			causemHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler causemHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			final List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
			if (list == null || list.size() == 0) {
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
			} else {
				final String[] items = new String[list.size() + 1];
				items[0] = "不限";
				for (int i = 0; i < list.size(); i++) {
					items[i + 1] = (String) list.get(i).get("ItemV");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							text_cause.setText("");
						} else {
							text_cause.setText(items[which]);
						}
						callback.setMap("FaultCause",text_cause.getText().toString());
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	};

	// 点击故障类别，调用服务器端网络，获取故障信息

	@SuppressLint("HandlerLeak")
	Runnable gzlbloadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// The empty filter asks for every fault class row.
			List<Map<String, Object>> list = WebserviceImport.Gt_bystr(
					"", "Gt_FaultClass", faultClassColumns, getActivity());
			// A null or empty result leaves tb_FaultClass untouched, but the handler is still
			// notified.
			if (list == null || list.size() == 0) {
			} else {
				DataBaseMethod dataBaseMethod = new DataBaseMethod(getActivity());
				DataBaseImport dataBaseImport = new DataBaseImport(getActivity(),
						"eqguantang.db", null, 1);
				SQLiteDatabase db = dataBaseImport.getWritableDatabase();
				// Deleting and inserting share one transaction. Any exception sets what to -1 and
				// ends the transaction without marking it successful, so the old rows are kept.
				db.beginTransaction();
				try {
					dataBaseMethod.del_tb_sw("tb_FaultClass", "", db);
					// One buffer serves all rows; each pass overwrites every slot before that row
					// is inserted.
					String[] sVAL = new String[faultClassColumns.length];
					for (int i = 0; i < list.size(); i++) {
						for (int j = 0; j < faultClassColumns.length; j++) {
							sVAL[j] = (String) list.get(i).get(faultClassColumns[j]);
						}
						dataBaseMethod.Insert_into_sw("tb_FaultClass", faultClassColumns, sVAL, db);
					}
					db.setTransactionSuccessful();// 设置事务处理成功
				} catch (Exception e) {
					msg.what = -1;
				} finally {
					db.endTransaction();
				}
				db.close();
			}
			msg.setTarget(gzlbmHandler);
			gzlbmHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler gzlbmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The chooser opens whatever the download outcome, so it always lists what
			// tb_FaultClass holds at that moment.
			dialog.dismiss();
			Intent intent = new Intent();
			intent.putExtra("from", 2);
			intent.setClass(getActivity(), Gzlb_Choce.class);
			startActivityForResult(intent, 3);
		}
	};

	// 根据开始/完成时间设置操作按钮与暂停按钮
	private void setBtoptime(String str_time_begin, String str_time_end) {
		// There are three states. Not started shows "开始维修" with no pause button. Started but
		// unfinished shows "完成维修" plus a pause button built from tb_EqBugTime. Finished shows
		// "完成维修", which then re-sends to update the end time, with no pause button.
		if (!str_time_begin.trim().equals("")) {
			if (!str_time_end.trim().equals("")) {
				bt_stop.setVisibility(View.GONE);
			} else {
				setStopBtn();
				bt_stop.setVisibility(View.VISIBLE);
			}
			bt_opreate_time.setText("完成维修");
		} else {
			bt_stop.setVisibility(View.GONE);
			bt_opreate_time.setText("开始维修");
		}
	}

	private void setStopBtn() {
		// Looks for a paused row for this order in tb_EqBugTime. If one exists, it shows the
		// stored hours and a resume button with the pause time; otherwise it shows the red pause
		// button. It needs dataBaseMethod to be set already.
		List<Map<String, Object>> list = dataBaseMethod.select_tb(new String[] { "LastTime",
				"useTime" }, " where eqbugId='" + callback.callback_getID() + "' and isStop='1'",
				"tb_EqBugTime");
		if (list != null && list.size() > 0) {
			String lastTime = list.get(0).get("useTime").toString();
			text_times.setText(lastTime);
			lastTime = list.get(0).get("LastTime").toString();
			bt_stop.setText("继续维修\n" + lastTime);
			bt_stop.setBackgroundColor(getResources().getColor(R.color.text_time));
		} else {
			bt_stop.setText("暂停维修");
			bt_stop.setBackgroundColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * Takes hours from tb_EqBugTime when a row exists. A paused row gives its stored useTime
	 * unchanged. A running row gives stored useTime plus the hours from LastTime to end. With no
	 * row, it gives the hours between begin and end, or "" if either is empty.
	 */
	private String getRepairTimes(String begin, String end) {
		String uset = "";
		List<Map<String, Object>> list = dataBaseMethod.select_tb(new String[] { "LastTime",
				"useTime", "isStop" }, " where eqbugId='" + callback.callback_getID() + "'",
				"tb_EqBugTime");
		if (list != null && list.size() > 0) {
			String isStop = list.get(0).get("isStop").toString();
			if (isStop.equals("1"))
				uset = list.get(0).get("useTime").toString();
			else {
				String lastTime = list.get(0).get("LastTime").toString();
				uset = list.get(0).get("useTime").toString();
				uset = getUseTime(lastTime, end, uset);
			}
		} else {
			if (!begin.equals("") && !end.equals("")) {
				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					long a = simpleDate.parse(begin).getTime();
					long b = simpleDate.parse(end).getTime();
					// The millisecond difference is divided by 3,600,000 to get fractional hours;
					// for example, 5,400,000 ms gives 1.5.
					Double lost = Double.valueOf((double) (b - a) / (3600 * 1000));
					uset = DecimalsHelper.Transfloat_Two(lost);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return DecimalsHelper.Transfloat(uset);
	}

	/**
	 * Returns use plus the hours from last to end, both times in yyyy-MM-dd HH:mm:ss. For example,
	 * use "1.5", last 10:00:00 and end 12:30:00 give 1.5 + 2.5 = 4.0 before formatting. An
	 * unparsable use such as "" counts as 0. The result is "" when either time is empty or fails
	 * to parse.
	 */
	private String getUseTime(String last, String end, String use) {
		String usetime = "";
		double pat = 0.0;
		try {
			pat = Float.parseFloat(use);
		} catch (Exception e) {

		}
		if (!last.equals("") && !end.equals("")) {
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long a = simpleDate.parse(last).getTime();
				long b = simpleDate.parse(end).getTime();
				Double lost = Double.valueOf((double) (b - a) / (3600 * 1000));
				usetime = DecimalsHelper.Transfloat_Two(pat + lost);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return usetime;
	}
	
	//设置默认维修人员
	private void setDefaultWorker(){
		// Runs only when no staff has been chosen. It then makes the logged-in user the sole
		// worker, with hours, begin and end taken from the current fields.
		if(text_worker.getText().toString().equals("")){
			text_worker.setText(MyAppShared.getName(getActivity()));
			List<Map<String,Object>> workTimeList=new ArrayList<Map<String,Object>>();
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("id", MyAppShared.getUserId(getActivity()));
			map.put("xm", MyAppShared.getName(getActivity()));
			map.put("WorkHour",text_times.getText().toString());	//维修时间
			map.put("WorkBegin",text_time_begin.getText().toString());//开始时间
			map.put("WorkEnd",text_time_end.getText().toString());	//完成时间
			workTimeList.add(map);
			callback.setWorkTime(workTimeList);
		}
	}

	// 获取当前数据
	@Override
	public Map<String, Object> getData() {
		// Only the description is refreshed here; every other value already reached the host
		// through setMap as it changed.
		map.put("wtyy", desc); // 工作描述
		return map;
	}

	// 根据 json 数据设置界面
	@Override
	public void setData(String strJson) {
		try {
			JSONObject root = new JSONObject(strJson);
			String tbRepair = root.getString("tb_Repair");
			// An empty tb_Repair leaves the fields as they are, but the pause-button logic below
			// still runs.
			if (tbRepair == null || tbRepair.equals(""))
				;
			else {
				JSONObject json = new JSONObject(tbRepair);
				// 维修人员
				sworker = getValueJsonOject(json, "RepairMans");
				text_worker.setText(sworker);
				callback.setMap("RepairMans",sworker);
				// 维修状态
				text_stusta.setText(getValueJsonOject(json, "wxzt"));
				callback.setMap("wxzt",getValueJsonOject(json, "wxzt"));
				// 维修级别
				text_repairlev.setText(getValueJsonOject(json, "wxjb"));
				callback.setMap("wxjb", getValueJsonOject(json, "wxjb"));
				// 工作描述
				desc = getValueJsonOject(json, "wtyy");
				text_desc.setText(getValueJsonOject(json, "wtyy"));
				callback.setMap("wtyy",getValueJsonOject(json, "wtyy"));
				// 故障类别
				text_gzlb.setText(getValueJsonOject(json, "gzlb"));
				callback.setMap("gzlb",getValueJsonOject(json, "gzlb"));
				callback.setMap("FaultClassIndex",getValueJsonOject(json, "FaultClassIndex"));
				//FaultCause
				text_cause.setText(getValueJsonOject(json, "FaultCause"));
				callback.setMap("FaultCause",getValueJsonOject(json, "FaultCause"));
				// 开始维修时间
				text_time_begin.setText(getValueJsonOject(json, "wxbeginTime").replaceAll("T", " "));
				// 完成维修时间
				text_time_end.setText(getValueJsonOject(json, "wxtimeEnd").replaceAll("T", " "));
				// 维修时间
				text_times.setText(DecimalsHelper.Transfloat(getValueJsonOject(json, "useTime")));
				callback.setMap("useTime",getValueJsonOject(json, "useTime"));
				// 是否停机
				String isStop = getValueJsonOject(json, "isStop");
				if (isStop == null || isStop.equals("")) {
					ck_stop.setChecked(false);
					edit_time_stop.setEnabled(false);
					edit_time_stop.setText("");
					edit_time_stop.setHint("请先选择是否停机");
				} else {
					if (isStop.equals("true")) {
						ck_stop.setChecked(true);
						edit_time_stop.setHint("请填写停机时间");
						edit_time_stop.setEnabled(true);
					} else {
						ck_stop.setChecked(false);
						edit_time_stop.setEnabled(false);
						edit_time_stop.setText("");
						edit_time_stop.setHint("请先选择是否停机");
					}
				}
				// 维修费用
				edit_cost.setText(DecimalsHelper.Transfloat(getValueJsonOject(json, "wxfy")));
				// setText above fired the wxfy watcher with the formatted value, and this call
				// then overwrites it in the host with the raw JSON value. The same applies to
				// stopTime below, which also replaces anything the checkbox listener wrote.
				callback.setMap("wxfy", getValueJsonOject(json, "wxfy"));
				// 停机时间
				edit_time_stop.setText(DecimalsHelper.Transfloat(getValueJsonOject(json, "stopTime")));
				callback.setMap("stopTime", getValueJsonOject(json, "stopTime"));
				
				setBtoptime(text_time_begin.getText().toString(), text_time_end.getText()
						.toString());
			}
			// Only a running order, begun but not finished, takes its pause button from the
			// server's tb_RepairUseTime, which overrides what setBtoptime drew from the local
			// table. In every other case the pause button is hidden.
			if (!text_time_begin.getText().toString().trim().equals("")
					&& text_time_end.getText().toString().trim().equals("")) {
				String useTime = root.getString("tb_RepairUseTime");
				if (useTime == null || useTime.equals(""))
					;
				else {
					bt_stop.setVisibility(View.VISIBLE);
					JSONObject json = new JSONObject(useTime);
					boolean isStop = json.getBoolean("isStop");
					String lastTime = json.getString("lastTime");
					if (lastTime != null && lastTime.length() > 18) {
						lastTime = lastTime.substring(0, 19).replace("T", " ");
					} else
						lastTime = "";
					text_times.setText(json.getString("useTime") != null
							&& !json.getString("useTime").equals("null") ? json
							.getString("useTime") : "");
					if (isStop) {
						bt_stop.setText("继续维修\n" + lastTime);
						bt_stop.setBackgroundColor(getResources().getColor(R.color.text_time));
					} else {
						bt_stop.setText("暂停维修");
						bt_stop.setBackgroundColor(getResources().getColor(R.color.red));
					}
				}
			} else {
				bt_stop.setVisibility(View.GONE);
			}
			//是否二维码开工
			isBegin=root.getString("begin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//是否二维码开工
		try {
			// Parsed again in its own block so that "begin" is read even when the block above
			// stopped at an exception before reaching it.
			JSONObject json = new JSONObject(strJson);
			isBegin=json.getString("begin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Any value is turned into text, so the number 2.5 becomes "2.5". A JSON null, which prints as
	 * "null", becomes "". A missing key prints a stack trace and also returns "".
	 */
	private String getValueJsonOject(JSONObject json, String key) {
		String value = "";
		try {
			value = String.valueOf(json.get(key));
			if (value == null || value.equals("null")) {
				value = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Joins the names in list order the same way as setWorker, updating sworker, the host's
	 * RepairMans and the view; the host's work-time list is not changed.
	 */
	public void setWorkerff(List<Map<String, Object>> list) {
		String _sworker = "";
		for (Map<String, Object> map : list) {
			if (_sworker.equals(""))
				_sworker = (String) map.get("xm");
			else
				_sworker = _sworker + ("," + (String) map.get("xm"));
		}
		sworker = _sworker;
		callback.setMap("RepairMans",_sworker);
		text_worker.setText(_sworker);
	}

	/**
	 * Called by the host with a staff list. Only the joined names are stored and shown, for
	 * example "A,B"; the work-time list is left to the host.
	 */
	@Override
	public void setWorker(List<Map<String, Object>> list) {
		String _sworker = "";
		for (Map<String, Object> map : list) {
			if (_sworker.equals(""))
				_sworker = (String) map.get("xm");
			else
				_sworker = _sworker + ("," + (String) map.get("xm"));
		}
		sworker = _sworker;
		callback.setMap("RepairMans",_sworker);
		text_worker.setText(_sworker);
	}
	
	public void setVisibleLayoutStop(boolean isVisibile){
		// Can only hide the stop row; passing true leaves its current visibility as it is.
		if(!isVisibile)
			layout_stop.setVisibility(View.GONE);
	}

	@Override
	public String getWorker() {
		
		// Returns the comma-joined staff names exactly as displayed, trimmed.
		return text_worker.getText().toString().trim();
	}
}
