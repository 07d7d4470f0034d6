/*
 * Shows the work-order overview: it fills four count labels and opens one of four order-list
 * screens when a row is tapped. On each start it builds a DataBaseMethod, runs loadRun on a new
 * thread to fetch the main data, and sends two asynchronous posts through getOrderNum for the
 * pending-audit and repair counts. loadRun hands its result array to mHandler, whose handleMessage
 * sets the pending and in-progress counts and rewrites the repair-form hidden-item rows in
 * tb_Conf.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.OrderDoingListActivity;
import com.drareno.eqguantang.activity.OrderListActivity;
import com.drareno.eqguantang.activity.OrderUnCheckListActivity;
import com.drareno.eqguantang.activity.OrderUnbeginListActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.helper.TextHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.OkhttpManager;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单总览
 * 
 * 
 */
public class Fragment_main_order extends Fragment implements android.view.View.OnClickListener
{
	/** 数据连接实体类 */
	private DataBaseMethod dm;

	/** 待审核工单标签 */
	private TextView tv_uncheck;
	/** 我的设备报修标签 */
	private TextView tv_myeqbug;
	/** 待执行工单标签 */
	private TextView tv_unbegin;
	/** 执行中工单标签 */
	private TextView tv_doing;
	/** 执行中工单选择按钮 */
	private LinearLayout bt_doing;
	/** 待执行工单选择按钮 */
	private LinearLayout bt_unbegin;
	/** 待审核工单选择按钮 */
	private LinearLayout bt_uncheck;
	/** 我的工单选择按钮 */
	private LinearLayout bt_orderlist;

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/** 界面创建时 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 使用fragment_main_order布局
		View view = inflater.inflate(R.layout.gteq_fragment_main_order, container, false);

		// The labels bound here are written later by mHandler and the getOrderNum callbacks; the
		// four rows share this fragment as click listener, told apart by id in onClick.
		tv_uncheck = (TextView) view.findViewById(R.id.tv_uncheck);
		tv_myeqbug = (TextView) view.findViewById(R.id.tv_myeqbug);
		tv_unbegin = (TextView) view.findViewById(R.id.tv_unbegin);
		tv_doing = (TextView) view.findViewById(R.id.tv_doing);
		bt_doing = (LinearLayout) view.findViewById(R.id.bt_doing);
		bt_unbegin = (LinearLayout) view.findViewById(R.id.bt_unbegin);
		bt_uncheck = (LinearLayout) view.findViewById(R.id.bt_uncheck);
		bt_orderlist = (LinearLayout) view.findViewById(R.id.bt_orderlist);
		bt_doing.setOnClickListener(this);
		bt_unbegin.setOnClickListener(this);
		bt_uncheck.setOnClickListener(this);
		bt_orderlist.setOnClickListener(this);

		return view;
	}

	/** 界面开始 */
	@Override
	public void onStart()
	{
		super.onStart();
		// Created before the loader thread starts because mHandler writes tb_Conf through it when
		// the result arrives.
		dm = new DataBaseMethod(getActivity());

		new Thread(loadRun).start();
		
		// Both requests run alongside the loader and may finish in any order; each writes only the
		// label passed in.
		getOrderNum("GetAuditNum", tv_uncheck);
		getOrderNum("getRepairNum", tv_myeqbug);
		
	}
	

	/**
	 * 获取数量
	 * @param operation 操作名
	 * @param number 显示控件
	 * */
	private void getOrderNum(String operation,final TextView number)
	{
		// 构造post字符串参数
		JSONObject job2 = new JSONObject();
		try
		{
			// Every operation sends this same body, type 0 and stage 待审核; only the op parameter
			// differs between calls.
			job2.put("Ftype", "0");
			job2.put("FStage", "待审核");
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		String jobst = job2.toString();
		
		// The address joins TextHelper.CheckHttp's result for the stored web URL, that URL, and
		// the service path.
		OkhttpManager.postAsyn(
				getActivity(),
				TextHelper.CheckHttp(MyAppShared.getWebURL(getActivity())) + MyAppShared.getWebURL(getActivity())
						+ "/Views/Service/AuditService.ashx",
				new OkhttpManager.StringCallback(){
					@Override
					public void onResponse(String str)
					{
						// Parse the JSON response and extract the data part
						try{
						// For example Status 1 with Data 5 shows 5条; any other Status shows
						// Message in a toast, and a parse error is only printed, leaving the label
						// as it was.
						JSONObject tem = new JSONObject(str);
						if(tem.getString("Status").equals("1")){
							//Status=1
							number.setText(tem.getString("Data")+"条");
						}else{
							// Handle non-success status codes
							Toast.makeText(getActivity(), tem.getString("Message"), Toast.LENGTH_SHORT).show();
						}}catch (JSONException e){
							// Handle JSON parsing error
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Request request, IOException e)
					{
						// Show an error toast if the request fails
						Toast.makeText(getActivity(), request.toString(), Toast.LENGTH_SHORT).show();
					}

				}, new OkhttpManager.Param("op", operation),
				new OkhttpManager.Param("Data", jobst)
		);
	}
	

	/** 加载数据事件 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable()
	{
		public void run()
		{
			// The result array rides in obj and is queued on mHandler, so the labels change on the
			// handler's thread rather than on this worker.
			Message reMsg = new Message();
			String[] result = WebserviceImport.getMainData(getActivity());
			reMsg.obj = result;
			reMsg.setTarget(mHandler);
			mHandler.sendMessage(reMsg);
		};
	};

	/** 加载辅助事件 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		// 触发
		public void handleMessage(final Message msg)
		{
			// Index 0 is the status and index 1 the JSON text; any status but 1 leaves labels and
			// stored rows untouched.
			String message[] = (String[]) msg.obj;
			// 判断是否加载失败
			if (message[0].equals("1"))
			{
				// 解析数据
				try
				{
					JSONObject job = new JSONObject(message[1]);

					// flag1
					String unbeginCount = job.getString("unbeginCount");
					// A count is shown only when numeric, for example 3 becomes 3条; otherwise the
					// old text stays.
					if (DecimalsHelper.isNumeric(unbeginCount))
					{
						tv_unbegin.setText(unbeginCount + "条");
					
					}

					// flag2
					String doingCount = job.getString("doingCount");
					if (DecimalsHelper.isNumeric(doingCount))
					{
						tv_doing.setText(doingCount + "条");
						
					}

					String repairDefined = job.getString("RepairDefined");
					// The array is parsed first, so malformed text keeps the stored rows.
					JSONArray ts = new JSONArray(repairDefined.equals("") ? "[]" : repairDefined);
					// All rows with this GID are removed and rebuilt from the array, so an empty
					// RepairDefined clears them and inserts none.
					dm.del_tb("tb_Conf", " where GID='维修单隐藏项'");

					if (ts.length() > 0)
					{
						JSONObject x;
						for (int j = 0; j < ts.length(); j++)
						{
							// Each element needs GID, ItemID and ItemV; a missing key throws into
							// the catch, keeping rows already inserted and skipping the rest.
							x = (JSONObject) ts.opt(j);
							dm.Insert_into("tb_Conf", new String[]
					{ "GID", "ItemID", "ItemV" }, new String[]
					{
							x.get("GID").toString(), x.get("ItemID").toString(), x.get("ItemV").toString() });
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		}
	};

	/** 点击事件 */
	@Override
	public void onClick(View v)
	{
		// Each branch names its target list screen and passes its heading as the title extra; any
		// other id does nothing.
		Intent in = new Intent();

		switch (v.getId())
		{
		// 执行中工单选择按钮
		case R.id.bt_doing:
		{
			in.putExtra("title", "执行中工单");
			in.setClass(getActivity(), OrderDoingListActivity.class);
			startActivity(in);
		}
			break;
		// 待执行工单选择按钮
		case R.id.bt_unbegin:
		{
			in.putExtra("title", "待执行工单");
			in.setClass(getActivity(), OrderUnbeginListActivity.class);
			startActivity(in);
		}
			break;
		// 待审核工单选择按钮
		case R.id.bt_uncheck:
		{
			in.putExtra("title", "待审核工单");
			in.setClass(getActivity(), OrderUnCheckListActivity.class);
			startActivity(in);
		}
			break;
		// 我的工单选择按钮
		case R.id.bt_orderlist:
		{
			in.putExtra("title", "我的工单");
			in.setClass(getActivity(), OrderListActivity.class);
			startActivity(in);
		}
			break;

		}
	}

}
