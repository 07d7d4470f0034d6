/*
 * Fragment for the upkeep record: workers, status, level, process text, start and end time,
 * duration, stop flag, stop time and cost. Each edit is pushed at once into the host activity
 * through FragmentUpKeepCallback.setMap, so the host holds the record being built. The status and
 * level lists come from the Gt_Conf table on a background thread and are handed to a Handler on
 * the main thread, which shows a single-choice dialog. Worker and description edits round-trip
 * through other activities and come back in onActivityResult. The host can fill the form with
 * setData and setWorker, and can read the description back with getData.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.ChoseRepairManWorkTimeListActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.callback.Fragment2UpKeepCallback;
import com.drareno.eqguantang.callback.FragmentUpKeepCallback;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host calls in through Fragment2UpKeepCallback, and the fragment calls out through
 * FragmentUpKeepCallback, which the host activity must implement.
 */
public class Fragment2_UpKeep extends Fragment implements View.OnClickListener,
		Fragment2UpKeepCallback {
	private DataBaseMethod dm;
	private ProgressDialog dialog;
	/**
	 * Created in onCreate and written only by getData, so within this class it carries only the
	 * "wtyy" entry.
	 */
	private Map<String, Object> map;
	/**
	 * Host activity, cast in onAttach; every field change is forwarded to it with setMap, and it
	 * also supplies the initial level and the current work-time list.
	 */
	private FragmentUpKeepCallback callback = null;
	/**
	 * Columns requested from Gt_Conf by both loaders; the handlers read only "ItemV" from each
	 * returned row.
	 */
	private String[] columns = new String[] { "id", "GID", "ItemID", "ItemV",
			"ord" };
	private TextView text_group, text_worker, text_stusta, text_repairlev,
			text_desc, text_time_begin, text_time_end;
	private EditText edit_times, edit_time_stop, edit_cost;
	private LinearLayout layout_repairman, layout_stusta, layout_repairlev,
			layout_desc, layout_begin, layout_end;
	private CheckBox ck_stop;
	/**
	 * Kept in step with text_desc; sent to EqBugDesc as the starting text and put into map again
	 * by getData.
	 */
	private String desc = "";
	/**
	 * Selected worker names joined with commas, as shown in text_worker and sent as "RepairMans".
	 */
	private String sworker = "";
	/**
	 * Level value; it comes from the host in onCreate, is updated when a level is picked, and is
	 * pushed again in onStart.
	 */
	private String wxjb = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map = new HashMap<String, Object>();
		// Relies on onAttach having already set callback, which the fragment lifecycle does before
		// onCreate.
		wxjb = callback.getWxjb();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gteq_fragment2_upkeep, container,
				false);
		// Views must exist before onStart and setData run, because both write into them.
		initControl(v);
		return v;
	}

	private void initControl(View v) {
		text_group = (TextView) v.findViewById(R.id.text_eqbug_group);
		text_worker = (TextView) v.findViewById(R.id.text_eqbug_worker);
		text_stusta = (TextView) v.findViewById(R.id.text_eqbug_repairstusta);
		text_repairlev = (TextView) v.findViewById(R.id.text_eqbug_repairlev);
		text_desc = (TextView) v.findViewById(R.id.text_eqbug_desc);
		text_time_begin = (TextView) v
				.findViewById(R.id.text_eqbug_time_begin);
		text_time_end = (TextView) v.findViewById(R.id.text_eqbug_time_end);
		edit_times = (EditText) v.findViewById(R.id.edit_times);
		edit_time_stop = (EditText) v.findViewById(R.id.edit_time_stop);
		edit_cost = (EditText) v.findViewById(R.id.edit_cost);
		layout_repairman = (LinearLayout) v
				.findViewById(R.id.layout_eqbug_worker);
		layout_stusta = (LinearLayout) v
				.findViewById(R.id.layout_eqbug_repairstusta);
		layout_repairlev = (LinearLayout) v
				.findViewById(R.id.layout_eqbug_repairlev);
		layout_desc = (LinearLayout) v.findViewById(R.id.layout_eqbug_desc);
		layout_begin = (LinearLayout) v
				.findViewById(R.id.layout_eqbug_time_begin);
		layout_end = (LinearLayout) v.findViewById(R.id.layout_eqbug_time_end);
		ck_stop = (CheckBox) v.findViewById(R.id.check_isstop);
		layout_repairman.setOnClickListener(this);
		layout_stusta.setOnClickListener(this);
		layout_repairlev.setOnClickListener(this);
		layout_desc.setOnClickListener(this);
		layout_begin.setOnClickListener(this);
		layout_end.setOnClickListener(this);
		// Sends isStop as the string "true" or "false". Stop time can be edited only while the box
		// is checked. Unchecking clears the text, and through the stop-time watcher this also
		// sends an empty stopTime.
		ck_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				callback.setMap("isStop", String.valueOf(isChecked));
				if (isChecked) {
					edit_time_stop.setHint("请填写停机时间");
					edit_time_stop.setEnabled(true);
				} else {
					edit_time_stop.setEnabled(false);
					edit_time_stop.setText("");
					edit_time_stop.setHint("请先选择是否停机");
				}
			}
		});
		// These watchers also fire on setText calls made in code, such as the duration calculation
		// and setData. This keeps the callback values equal to the text on screen.
		edit_times.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				callback.setMap("useTime", s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_time_stop.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				callback.setMap("stopTime", s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edit_cost.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				callback.setMap("wxfy", s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		dm = new DataBaseMethod(getActivity());
		// The group name from shared preferences is only displayed; it is never sent through
		// setMap.
		text_group.setText(MyAppShared.getRepairGroup(getActivity()));
		text_repairlev.setText(wxjb);
		// This runs on every start, so the latest level is sent again after the fragment returns
		// to the foreground.
		callback.setMap("wxjb", wxjb);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (FragmentUpKeepCallback) activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_eqbug_worker:
			// Request 2: the picker gets the host's current work-time list, and its result is
			// handled in onActivityResult.
			intent.putExtra("list", (Serializable) callback.getWorkTimeList());
			intent.putExtra("isdel", true);
			intent.putExtra("title", "保养人员");
			intent.setClass(getActivity(), ChoseRepairManWorkTimeListActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_eqbug_repairstusta:
			// The list loads only when the network is up and the login flag is 1. The network
			// toast appears only when the user is logged in but offline. Every other failing case,
			// including online but not logged in, shows the login prompt.
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				new Thread(stustaloadRun).start();
			} else {
				if (!WebserviceHelper.isOpenNetwork(getActivity())
						&& MyAppShared.getLoginFlag(getActivity()) == 1)
					Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT)
							.show();
			}
			break;
		case R.id.layout_eqbug_repairlev:
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				new Thread(repairlevloadRun).start();
			} else {
				if (!WebserviceHelper.isOpenNetwork(getActivity())
						&& MyAppShared.getLoginFlag(getActivity()) == 1)
					Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT)
							.show();
			}
			break;
		case R.id.layout_eqbug_desc:
			// Request 1: the description editor opens with the current text, and its result comes
			// back in onActivityResult.
			intent.putExtra("title", "保养过程");
			intent.putExtra("sdesc", desc);
			intent.setClass(getActivity(), EqBugDesc.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_eqbug_time_begin:
			DatePickDialog dialog1 = new DatePickDialog(getActivity());
			dialog1.setYearLimt(50);
			dialog1.setTitle("选择时间");
			dialog1.setType(DateType.TYPE_YMDHM);
			// Same pattern as getUseTime uses for parsing, so the begin text shown here can be
			// parsed again when the end time is picked.
			dialog1.setMessageFormat("yyyy-MM-dd HH:mm");
			dialog1.setOnSureLisener(new OnSureLisener() {
				@Override
				public void onSure(Date date) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String sDate = sdf.format(date);
					callback.setMap("WxTimeBegin", sDate);
					text_time_begin.setText(sDate);
				}
			});
			dialog1.show();
			break;
		case R.id.layout_eqbug_time_end:
			DatePickDialog dialog2 = new DatePickDialog(getActivity());
			dialog2.setYearLimt(50);
			dialog2.setTitle("选择时间");
			dialog2.setType(DateType.TYPE_YMDHM);
			dialog2.setMessageFormat("yyyy-MM-dd HH:mm");
			dialog2.setOnSureLisener(new OnSureLisener() {
				@Override
				public void onSure(Date date) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String sDate = sdf.format(date);
					callback.setMap("WxTimeEnd", sDate);
					text_time_end.setText(sDate);
					// The duration is worked out only when the end time is chosen and a start time
					// already exists; choosing the start time afterwards does not recompute it.
					// Example: 08:00 to 10:30 gives 2.5. Setting edit_times also sends useTime
					// through its watcher.
					if (!text_time_begin.getText().toString().equals("")) {
						// 计算时长
						edit_times.setText(getUseTime(text_time_begin.getText()
								.toString(), sDate, "0"));
					}
				}
			});
			dialog2.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 1 marks an accepted edit; any other code leaves the fields unchanged and
			// data is not read.
			if (resultCode == 1) {
				desc = data.getStringExtra("sdesc");
				text_desc.setText(data.getStringExtra("sdesc"));
				callback.setMap("wtyy", desc);
			}
			break;
		case 2:
			if (resultCode == 1) {
				// Names are joined in list order; for example, rows with xm "A" and "B" give
				// "A,B", and an empty list gives "".
				List<Map> list = (List<Map>) data.getSerializableExtra("list");
				String smans = "";
				for (Map map : list) {
					if (smans.equals("")) {
						smans = (String) map.get("xm");
					} else {
						smans += ("," + (String) map.get("xm"));
					}
				}
				sworker = smans;
				callback.setMap("RepairMans", sworker);
				// The returned list goes back to the host, so the next picker launch starts from
				// this selection.
				callback.setWorkTime((List) list);
				text_worker.setText(sworker);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable repairlevloadRun = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = WebserviceImport.Gt_bystr(" GID='保养级别'", "Gt_Conf", columns,
					getActivity());
			msg.setTarget(repairlevmHandler);
			repairlevmHandler.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler repairlevmHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before the result is checked, so it also closes on
			// the error path.
			dialog.dismiss();
			List<Map> list = (List<Map>) msg.obj;
			if (list != null && list.size() != 0) {
				// first entry clears the selection
				final String[] items = new String[list.size() + 1];
				items[0] = "不限";
				for (int i = 0; i < list.size(); i++) {
					items[i + 1] = (String) list.get(i).get("ItemV");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				// -1 leaves no item preselected.
				builder.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									text_repairlev.setText("");
								} else {
									text_repairlev.setText(items[which]);
								}
								// Stored in the field so that onStart, which sends wxjb again,
								// keeps the user's choice.
								wxjb=text_repairlev.getText().toString();
								callback.setMap("wxjb", text_repairlev.getText()
										.toString());
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Runnable stustaloadRun = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			// Same query as the level loader, but filtered on the status group.
			msg.obj = WebserviceImport.Gt_bystr(" GID='保养状态'", "Gt_Conf", columns,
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
			List<Map> list = (List<Map>) msg.obj;
			if (list != null && list.size() != 0) {
				// the completed state is not offered for selection
				for (int i = 0; i < list.size(); i++) {
					String sItem = (String) list.get(i).get("ItemV");
					if (sItem != null && sItem.equals("已完成")) {
						list.remove(i);
						i--;
					}
				}
				final String[] items = new String[list.size() + 1];
				items[0] = "不限";
				for (int i = 0; i < list.size(); i++) {
					items[i + 1] = (String) list.get(i).get("ItemV");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									text_stusta.setText("");
								} else {
									text_stusta.setText(items[which]);
								}
								// Unlike the level, the status is not kept in a field; it lives
								// only in text_stusta and the callback.
								callback.setMap("wxzt", text_stusta.getText()
										.toString());
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Returns the hours from stime to etime plus inittimes, formatted by
	 * DecimalsHelper.Transfloat_Two. It returns "" when either time is empty or cannot be parsed.
	 * A non-numeric inittimes counts as 0, and an end before the start gives a negative result.
	 */
	private String getUseTime(String stime, String etime, String inittimes) {
		float times = 0;
		try {
			times = Float.parseFloat(inittimes);
		} catch (Exception ex) {
			times = 0;
		}
		String stimes = "";
		if (!stime.equals("") && !etime.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				long b, e;
				b = sdf.parse(stime).getTime();
				e = sdf.parse(etime).getTime();
				// hours between the two times
				double t = (e - b) / 3.6E06;
				stimes = DecimalsHelper.Transfloat_Two(t + times);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		return stimes;
	}

	@Override
	public Map<String, Object> getData() {
		// The current description is written each time, so callers always get the latest text even
		// when it was only set through setData.
		map.put("wtyy", desc);
		return map;
	}

	@Override
	public void setData(String strData) {
		try {
			JSONObject obj = new JSONObject(strData);
			String sTbRepair = obj.getString("tb_Repair");
			if (sTbRepair != null && !sTbRepair.equals("")) {
				JSONObject objRepair = new JSONObject(sTbRepair);
				text_worker.setText(getValueJsonOject(objRepair, "RepairMans"));
				sworker = getValueJsonOject(objRepair, "RepairMans");
				callback.setMap("RepairMans",
						getValueJsonOject(objRepair, "RepairMans"));
				text_stusta.setText(getValueJsonOject(objRepair, "wxzt"));
				callback.setMap("wxzt", getValueJsonOject(objRepair, "wxzt"));
				text_repairlev.setText(getValueJsonOject(objRepair, "wxjb"));
				callback.setMap("wxjb", getValueJsonOject(objRepair, "wxjb"));
				desc = getValueJsonOject(objRepair, "wtyy");
				text_desc.setText(getValueJsonOject(objRepair, "wtyy"));
				callback.setMap("wtyy", getValueJsonOject(objRepair, "wtyy"));
				// The "T" between date and time is replaced with a space to match the picker
				// format. Start and end times are only displayed here; they are not sent through
				// setMap.
				text_time_begin.setText(getValueJsonOject(objRepair,
						"wxbeginTime").replaceAll("T", " "));
				text_time_end.setText(getValueJsonOject(objRepair, "wxtimeEnd")
						.replaceAll("T", " "));
				edit_times.setText(DecimalsHelper.Transfloat(getValueJsonOject(
						objRepair, "useTime")));
				// The setText above already sent the formatted text through the watcher; this call
				// then replaces that value with the raw stored one.
				callback.setMap("useTime",
						getValueJsonOject(objRepair, "useTime"));

				String sStop = getValueJsonOject(objRepair, "isStop");
				// Only the exact string "true" checks the box. The box is set before stop time, so
				// the clearing caused by an unchecked box cannot wipe the value loaded below.
				if (sStop != null && !sStop.equals("") && sStop.equals("true")) {
					ck_stop.setChecked(true);
				} else {
					ck_stop.setChecked(false);
				}
				edit_cost.setText(DecimalsHelper.Transfloat(getValueJsonOject(
						objRepair, "wxfy")));
				callback.setMap("wxfy", getValueJsonOject(objRepair, "wxfy"));
				edit_time_stop.setText(DecimalsHelper.Transfloat(getValueJsonOject(
						objRepair, "stopTime")));
				callback.setMap("stopTime",
						getValueJsonOject(objRepair, "stopTime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" for a missing key, for JSON null (which String.valueOf turns into "null") and for
	 * a stored literal "null".
	 */
	private String getValueJsonOject(JSONObject obj, String skey) {
		String sValue = "";
		try {
			sValue = String.valueOf(obj.get(skey));
			if (sValue == null || sValue.equals("null")) {
				sValue = "";
			}
		} catch (JSONException e) {
			sValue = "";
			e.printStackTrace();
		}
		return sValue;
	}

	/**
	 * Same joining as setWorker, but it only updates the display and sends nothing to the
	 * callback.
	 */
	public void setWorkerff(List<Map<String, Object>> list) {
		String smans = "";
		for (Map map : list) {
			if (smans.equals("")) {
				smans = (String) map.get("xm");
			} else {
				smans += ("," + (String) map.get("xm"));
			}
		}
		sworker = smans;
		text_worker.setText(sworker);
	}

	@Override
	public void setWorker(List<Map<String, Object>> list) {
		String smans = "";
		for (Map map : list) {
			if (smans.equals("")) {
				smans = (String) map.get("xm");
			} else {
				smans += ("," + (String) map.get("xm"));
			}
		}
		sworker = smans;
		// Unlike setWorkerff, this also sends the joined names to the host as "RepairMans".
		callback.setMap("RepairMans", sworker);
		text_worker.setText(sworker);
	}
}
