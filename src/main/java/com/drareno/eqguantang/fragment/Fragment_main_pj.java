/*
 * Shows the spare-parts panel with one total-count label and three tappable rows. Each start runs
 * loadRun on a new thread to fetch the main data, and mHandler takes the posted result and writes
 * pjCount into the label. Only the parts-list row opens another screen; the other two rows show a
 * fixed notice dialog instead.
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
import com.drareno.eqguantang.activity.PJListActivity;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备件控制列表
 * 
 * 
 */
public class Fragment_main_pj extends Fragment implements android.view.View.OnClickListener
{
	/** 备件数量标签 */
	private TextView tv_pjcount;

	/** 备件清单选择按钮 */
	private LinearLayout bt_pjlist;
	/** 部件领用选择按钮 */
	private LinearLayout bt_partsumbit;
	/** 我的领用选择按钮 */
	private LinearLayout bt_mysumbit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/** 界面创建时 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 使用main_pj布局
		View view = inflater.inflate(R.layout.gteq_fragment_main_pj, container, false);
		// Binds the label that mHandler fills and the three rows that onClick tells apart by id.
		tv_pjcount = (TextView) view.findViewById(R.id.tv_pjcount);

		bt_pjlist = (LinearLayout) view.findViewById(R.id.bt_pjlist);
		bt_partsumbit = (LinearLayout) view.findViewById(R.id.bt_partsumbit);
		bt_mysumbit = (LinearLayout) view.findViewById(R.id.bt_mysumbit);

		bt_pjlist.setOnClickListener(this);
		bt_partsumbit.setOnClickListener(this);
		bt_mysumbit.setOnClickListener(this);

		return view;
	}

	/** 界面开始 */
	@Override
	public void onStart()
	{
		super.onStart();

		// A fresh thread on each start, so every return to the fragment fetches the count again.
		new Thread(loadRun).start();
	}

	/** 加载数据事件 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable()
	{
		public void run()
		{
			// The result array travels in obj and is queued on mHandler so the label update
			// happens on the handler's thread, not on this worker.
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
			// Index 0 is the status and index 1 the JSON text; only status 1 is parsed. For
			// example pjCount 12 shows 总共12个备件, while a non-numeric, missing or unparsable value
			// leaves the label unchanged.
			String message[] = (String[]) msg.obj;
			// 判断是否加载失败
			if (message[0].equals("1"))
			{
				// 解析数据
				try
				{
					JSONObject job = new JSONObject(message[1]);

					String pjCount = job.getString("pjCount");
					if (DecimalsHelper.isNumeric(pjCount))
					{
						tv_pjcount.setText("总共" + pjCount + "个备件");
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
		Intent in = new Intent();

		switch (v.getId())
		{
		// 备件清单选择按钮
		case R.id.bt_pjlist:
		{
			// The list screen is opened with from set to 0.
			in.putExtra("from", 0);
			in.setClass(getActivity(), PJListActivity.class);
			startActivity(in);
		}
			break;
		// 部件领用选择按钮
		case R.id.bt_partsumbit:
			// This row and the next show the same notice dialog rather than opening a screen.
			showDialog();
			break;
		// 我的领用选择按钮
		case R.id.bt_mysumbit:
			showDialog();
			break;
		}
	}

	/** 显示提示语 */
	private void showDialog()
	{
		// Builds a one-button dialog whose only action dismisses it, shown over the host activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("该版本不支持此模块,详情请致电4001234567");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
