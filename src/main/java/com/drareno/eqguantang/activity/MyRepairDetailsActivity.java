/*
 * Shows the details of one repair record. onCreate binds the views, then reads a Bundle stored
 * under the "info" extra and copies its string fields into the labels. Tapping the fault
 * description or the work description opens Eq_Bz with a title and the full text, so long text can
 * be read in full.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;

/**
 * 维修信息查看
 */
public class MyRepairDetailsActivity extends Activity implements View.OnClickListener {

	// 回退按钮
	private ImageButton back;

	// 故障描述、工作描述布局
	private LinearLayout layout_desc, layout_workms;

	// TextView
	private TextView tv_eqname, tv_eqbh, tv_ggxh, tv_dh, tv_sxsj, tv_repairmans, tv_begintime, tv_endtime,
			tv_bugdesc, tv_workbegin, tv_workend, tv_workms;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_myrepair_details);

		initControl();
		init();
	}

	private void initControl() {
		// 初始化控件
		back = (ImageButton) findViewById(R.id.back);
		
		tv_eqname = (TextView) findViewById(R.id.eqbug_name);// 设备名称
		tv_eqbh = (TextView) findViewById(R.id.eqbug_bar);// 固定编号
		tv_ggxh = (TextView) findViewById(R.id.eqbug_gg);// 规格型号
		tv_dh = (TextView) findViewById(R.id.text_eqbug_dh);// 工单号
		tv_sxsj = (TextView) findViewById(R.id.info_sxsj);// 送修时间
		tv_begintime = (TextView) findViewById(R.id.info_begintime);// 报修时间
		tv_endtime = (TextView) findViewById(R.id.info_endtime);// 修复时间

		tv_repairmans = (TextView) findViewById(R.id.info_repairman);// 修复人
		tv_bugdesc = (TextView) findViewById(R.id.text_eqbug_desc);// 故障描述
		tv_workms = (TextView) findViewById(R.id.info_workms);// 工作描述
		tv_workbegin = (TextView) findViewById(R.id.info_workbegin);// 工作开始
		tv_workend = (TextView) findViewById(R.id.info_workend);// 工作结束

		// 故障描述 工作描述
		layout_desc = (LinearLayout) findViewById(R.id.layout_eqbug_desc);
		layout_workms = (LinearLayout) findViewById(R.id.layout_workms);
		// These layouts get click listeners so each one opens its full description in Eq_Bz.
		layout_desc.setOnClickListener(this);
		layout_workms.setOnClickListener(this);

		back.setOnClickListener(this);

	}

	/**
	 * The caller must put the record under the "info" key; without it the Bundle is null and
	 * setTextView leaves every label as the layout set it.
	 */
	private void init() {
		Intent intent = getIntent();
		Bundle info = intent.getBundleExtra("info");
		setTextView(info);
	}

	/**
	 * 设置文本信息
	 */
	private void setTextView(Bundle info) {

		if (info != null) {

			// Each key has an empty default, so a missing field clears its label instead of
			// showing null.
			tv_eqname.setText(info.getString("EqNameX", ""));// 设备名称
			tv_eqbh.setText(info.getString("EqbhX", ""));// 固定编号
			tv_ggxh.setText(info.getString("ggxhX", ""));// 规格型号
			tv_dh.setText(info.getString("wxdh",""));// 维修单号
			tv_sxsj.setText(info.getString("sxsj",""));// 送修时间
			tv_begintime.setText(info.getString("wxbeginTime", ""));// 报修时间
			tv_endtime.setText(info.getString("wxtimeEnd", ""));// 修复时间
			tv_repairmans.setText(info.getString("RepairMans", ""));// 修复人姓名

			// The fault description shown comes from key "wxyy", and the work description from
			// "wtyy".
			tv_bugdesc.setText(info.getString("wxyy", ""));// 故障原因
			tv_workms.setText(info.getString("wtyy", ""));// 工作描述

			tv_workbegin.setText(info.getString("WorkBegin", ""));// 开始工作
			tv_workend.setText(info.getString("WorkEnd", ""));// 结束工作
		}
	}


	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {

		case R.id.back: // onback 跳转回页面
			finish();
			break;

		// Both description cases send the label's current text under "bz", so Eq_Bz shows what
		// setTextView placed there.
		case R.id.layout_eqbug_desc:// 故障描述 click
			
			intent.putExtra("title", "故障描述");// 标题
			intent.putExtra("bz", tv_bugdesc.getText().toString());// 备注
			intent.setClass(MyRepairDetailsActivity.this, Eq_Bz.class);
			startActivity(intent);// 跳转文本显示界面
			break;
		case R.id.layout_workms:// 工作描述 click

			intent.putExtra("title", "工作描述");// 标题
			intent.putExtra("bz", tv_workms.getText().toString());// 备注
			intent.setClass(MyRepairDetailsActivity.this, Eq_Bz.class);
			startActivity(intent);// 跳转文本显示界面
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// finish is called and the event still goes on to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
