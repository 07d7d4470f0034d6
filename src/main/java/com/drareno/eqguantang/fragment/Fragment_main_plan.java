/*
 * Shows the plan panel with counts for inspection, upkeep, repair and check plans, and opens the
 * matching plan screen when a row is tapped. On each start the inspection count is read at once
 * from the local tb_EqInspectPlan table, while loadRun fetches the main data on a worker thread
 * and passes it to mHandler. handleMessage sets the repair, upkeep and check labels and stores
 * seven upkeep reminder values in fields, which onClick later copies into the upkeep screen's
 * extras.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.CheckListActivity;
import com.drareno.eqguantang.activity.InspectPlanListActivity;
import com.drareno.eqguantang.activity.RepairPlanActivity;
import com.drareno.eqguantang.activity.UpKeepPlanActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划控制列表
 * 
 * 
 */
public class Fragment_main_plan extends Fragment implements android.view.View.OnClickListener {
	/** 巡检次数标签 */
	private TextView tv_inspectplan;
	/** 保养次数标签 */
	private TextView tv_upkeepplan;
	/** 维修次数标签 */
	private TextView tv_repairplan;
	/** 点检次数标签 */
	private TextView tv_checkplan;

	/** 巡检计划选择按钮 */
	private LinearLayout bt_inspectplan;
	/** 保养计划选择按钮 */
	private LinearLayout bt_upkeeplist;
	/** 维修计划选择按钮 */
	private LinearLayout bt_repairplanlist;
	/** 点检计划选择按钮 */
	private LinearLayout bt_checkplanlist;

	/** 保养计划提示(今天) */
	private String upkeepCount = "";
	/** 保养计划提示(今天,待执行) */
	private String upkeepNewCount = "";
	/** 保养计划提示(今天,待审核) */
	private String upkeepLastCount = "";
	/** 保养计划提示(明天) */
	private String upkeepTomorrowCount = "";
	/** 保养计划提示(明天,待执行) */
	private String upkeepTomorrowNewCount = "";
	/** 保养计划提示(明天,待审核) */
	private String upkeepTomorrowLastCount = "";
	/** 保养计划提示(逾期) */
	private String upkeepOverdueCount = "";

	/** 数据库操作类 */
	private DataBaseMethod dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 界面创建时 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 使用main_plan布局
		View view = inflater.inflate(R.layout.gteq_fragment_main_plan, container, false);
		bt_inspectplan = (LinearLayout) view.findViewById(R.id.bt_inspectplan);
		bt_upkeeplist = (LinearLayout) view.findViewById(R.id.bt_upkeeplist);
		bt_repairplanlist = (LinearLayout) view.findViewById(R.id.bt_repairplanlist);
		bt_checkplanlist = (LinearLayout) view.findViewById(R.id.bt_checkplanlist);
		tv_inspectplan = (TextView) view.findViewById(R.id.tv_inspectplan);
		tv_upkeepplan = (TextView) view.findViewById(R.id.tv_upkeepplan);
		tv_repairplan = (TextView) view.findViewById(R.id.tv_repairplan);
		tv_checkplan = (TextView) view.findViewById(R.id.tv_checkplan);
		bt_inspectplan.setOnClickListener(this);
		bt_upkeeplist.setOnClickListener(this);
		bt_repairplanlist.setOnClickListener(this);
		bt_checkplanlist.setOnClickListener(this);

		return view;
	}

	/** 界面开始时 */
	@Override
	public void onStart() {
		super.onStart();

		// 数据库方法类
		dm = new DataBaseMethod(getActivity());

		// 加载数据线程
		new Thread(loadRun).start();

		// Selects only the id column with no filter and shows the row count, for example 7 rows
		// shows 7; a null or empty result shows 0. This runs while the worker fetch is still in
		// progress.
		List<Map<String, Object>> pretable = dm.select_tb(new String[] { "id" }, "", "tb_EqInspectPlan");
		if (pretable != null && pretable.size() > 0) {
			tv_inspectplan.setText(pretable.size() + "");
		} else {
			tv_inspectplan.setText("0");
		}
	}

	/** 加载数据事件 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		public void run() {
			// The fetched array rides in obj and is queued on mHandler so the labels change on the
			// handler's thread.
			Message reMsg = new Message();
			String[] result = WebserviceImport.getMainData(getActivity());
			reMsg.obj = result;
			reMsg.setTarget(mHandler);
			mHandler.sendMessage(reMsg);
		};
	};

	/** 加载辅助事件 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// 触发
		public void handleMessage(final Message msg) {
			// Index 0 is the status and index 1 the JSON text; only status 1 is parsed, and any
			// other leaves labels and fields unchanged.
			String message[] = (String[]) msg.obj;
			// 判断是否加载失败
			if (message[0].equals("1")) {
				// 解析数据
				try {
					JSONObject job = new JSONObject(message[1]);

					// flag0
					String repairCount = job.getString("repairPlanCount");
					// Numeric counts are shown as-is with no suffix; a non-numeric value keeps the
					// old text.
					if (DecimalsHelper.isNumeric(repairCount)) {
						tv_repairplan.setText(repairCount);
					}

					// flag1
					String upkeepCountTemp = job.getString("upkeepCount");
					if (DecimalsHelper.isNumeric(upkeepCountTemp)) {
						tv_upkeepplan.setText(upkeepCountTemp);
						// Kept only when numeric, so upkeepCount holds its last good value, or
						// stays empty before any load.
						upkeepCount = upkeepCountTemp;
					}

					// flag3
					if (!(job.isNull("CheckPlanCount"))) {
						// CheckPlanCount可能不存在
						String CheckPlanCount = job.getString("CheckPlanCount");
						// isNull is true both for an absent key and for a JSON null, so a response
						// without CheckPlanCount skips this label instead of throwing.
						if (DecimalsHelper.isNumeric(CheckPlanCount)) {
							tv_checkplan.setText(CheckPlanCount);
						}
					}

					// 保养计划提示
					upkeepNewCount = job.getString("upkeepNewCount");
					// Unlike the labels, each reminder value falls back to 0 when not numeric, so
					// an empty upkeepNewCount becomes 0. getString throws for a missing key,
					// jumping to the catch and leaving that field and every later one at its
					// previous value.
					if (!(DecimalsHelper.isNumeric(upkeepNewCount))) {
						upkeepNewCount = "0";
					}
					upkeepLastCount = job.getString("upkeepLastCount");
					if (!(DecimalsHelper.isNumeric(upkeepLastCount))) {
						upkeepLastCount = "0";
					}
					upkeepTomorrowCount = job.getString("upkeepTomorrowCount");
					if (!(DecimalsHelper.isNumeric(upkeepTomorrowCount))) {
						upkeepTomorrowCount = "0";
					}
					upkeepTomorrowNewCount = job.getString("upkeepTomorrowNewCount");
					if (!(DecimalsHelper.isNumeric(upkeepTomorrowNewCount))) {
						upkeepTomorrowNewCount = "0";
					}
					upkeepTomorrowLastCount = job.getString("upkeepTomorrowLastCount");
					if (!(DecimalsHelper.isNumeric(upkeepTomorrowLastCount))) {
						upkeepTomorrowLastCount = "0";
					}
					upkeepOverdueCount = job.getString("upkeepOverdueCount");
					if (!(DecimalsHelper.isNumeric(upkeepOverdueCount))) {
						upkeepOverdueCount = "0";
					}

					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the upkeep branch adds extras; the other three open their screens with no extras.
		Intent in = new Intent();

		switch (v.getId()) {
		// 巡检计划选择按钮
		case R.id.bt_inspectplan:
			in.setClass(getActivity(), InspectPlanListActivity.class);
			startActivity(in);
			break;
		// 保养计划选择按钮
		case R.id.bt_upkeeplist:
			// These values come from the last completed load; before one finishes they are still
			// empty strings.
			in.putExtra("upkeepCount", upkeepCount);
			in.putExtra("upkeepNewCount", upkeepNewCount);
			in.putExtra("upkeepLastCount", upkeepLastCount);
			in.putExtra("upkeepTomorrowCount", upkeepTomorrowCount);
			in.putExtra("upkeepTomorrowNewCount", upkeepTomorrowNewCount);
			in.putExtra("upkeepTomorrowLastCount", upkeepTomorrowLastCount);
			in.putExtra("upkeepOverdueCount", upkeepOverdueCount);
			in.setClass(getActivity(), UpKeepPlanActivity.class);
			startActivity(in);
			break;
		// 维修计划选择按钮
		case R.id.bt_repairplanlist:
			in.setClass(getActivity(), RepairPlanActivity.class);
			startActivity(in);
			break;
		// 点检计划选择按钮
		case R.id.bt_checkplanlist:
			in.setClass(getActivity(), CheckListActivity.class);
			startActivity(in);
			break;
		}
	}

	/** 显示提示语 */
	private void showDialog() {
		// Builds a one-button notice dialog whose button only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("该版本不支持此模块,详情请致电4001234567");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
