/*
 * Collects search filters for the bug list (a category, a log-date range, and either a local
 * upload status or a server review status) and returns them as a SQL condition string in the "sql"
 * extra with result code 1. init reads the "from" and "flag" extras to choose which status row is
 * shown. SetText then fills the labels from the static fields, so values kept there from an
 * earlier visit reappear. The category arrives from Gzlb_Choce through onActivityResult, dates
 * come from two DatePickerDialog listeners, and a long press clears a date.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class MyEqBug_Search extends Activity implements View.OnClickListener,View.OnLongClickListener{
	
	private ImageButton back;
	private Button ok;
	private LinearLayout layout_status,layout_webstatus;
	private TextView  text_webstatus,text_status,text_begin_log,text_end_log,text_lb;
	private LinearLayout  layout_lb,layout_begin_find,layout_end_find,layout_begin_log,layout_end_log;
	/**
	 * These are static, so they outlive the activity and SetText reads them back each time the
	 * screen opens; of these, only slb is written in this class.
	 */
	public static String sstatus="",swebstatus="",sbegin_find="",send_find="",slb="";
	/**
	 * Index picked in the items2 dialog; because it is static, the last choice carries over to
	 * later visits.
	 */
	public static int swebposition;
	/**
	 * The ok branch compares these labels literally, so renaming one must be matched there.
	 */
	private String[] items = { "不限", "未上传", "图片上传失败" };
	/**
	 * Order matters because ok maps index n to Stutas n-1: "新故障" at index 1 becomes Stutas = 0 and
	 * "否决" at index 9 becomes 8.
	 */
	private String[] items2 = { "不限", "新故障", "审核中","暂不处理","列入计划","立即维修","维修中","维修完成待验证","验证结束","否决" };
	private int from=1;//为2时不显示状态筛选
	private boolean flag=false;//true按服务器状态筛选，false按本地上传状态筛选
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_myeqbug_search);
		initControl();
		init();
	}
	
	private void  initControl(){
		back=(ImageButton) this.findViewById(R.id.back);
		ok=(Button) this.findViewById(R.id.ok);
		layout_webstatus=(LinearLayout) this.findViewById(R.id.layout_webstatus);
		layout_status=(LinearLayout) this.findViewById(R.id.layout_status);
		layout_lb=(LinearLayout) this.findViewById(R.id.layout_lb);
		layout_begin_find=(LinearLayout) this.findViewById(R.id.layout_begin_find);
		layout_end_find=(LinearLayout) this.findViewById(R.id.layout_end_find);
		layout_begin_log=(LinearLayout) this.findViewById(R.id.layout_begin_log);
		layout_end_log=(LinearLayout) this.findViewById(R.id.layout_end_log);
		text_webstatus=(TextView) this.findViewById(R.id.text_webstatus);
		text_status=(TextView) this.findViewById(R.id.text_status);
		text_lb=(TextView) this.findViewById(R.id.text_lb);
		text_begin_log=(TextView) this.findViewById(R.id.text_begin_log);
		text_end_log=(TextView) this.findViewById(R.id.text_end_log);
		
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		layout_lb.setOnClickListener(this);
		layout_begin_find.setOnClickListener(this);
		layout_end_find.setOnClickListener(this);
		layout_begin_log.setOnClickListener(this);
		layout_end_log.setOnClickListener(this);
		layout_begin_log.setOnLongClickListener(this);
		layout_end_log.setOnLongClickListener(this);
		layout_webstatus.setOnClickListener(this);
		layout_status.setOnClickListener(this);

		layout_begin_find.setVisibility(View.GONE);
		layout_end_find.setVisibility(View.GONE);
		
		text_webstatus.setText("不限");
		text_status.setText("不限");
		text_lb.setText("不限");

	}
	private void init(){
		Intent in=this.getIntent();
		from=in.getIntExtra("from", 1);
		flag=in.getBooleanExtra("flag", false);
		if(flag){
			layout_webstatus.setVisibility(View.VISIBLE);
			layout_status.setVisibility(View.GONE);
		}else{
			layout_webstatus.setVisibility(View.GONE);
			layout_status.setVisibility(View.VISIBLE);
		}
		if(from==2){
			layout_status.setVisibility(View.GONE);
			layout_webstatus.setVisibility(View.GONE);
		}
		// Runs after initControl, so the static values replace the "不限" labels set there; while
		// the statics are empty the labels are blank, which ok treats the same as "不限".
		SetText();
	}
	private void  SetText(){
		text_webstatus.setText(swebstatus);
		text_status.setText(sstatus);
		text_lb.setText(slb);
		text_begin_log.setText(sbegin_find);
		text_end_log.setText(send_find);
	}
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.layout_status:
				AlertDialog.Builder builder = new AlertDialog.Builder(this );
				// -1 leaves no item preselected; the choice only updates the label, and ok reads
				// the label text back.
				builder.setSingleChoiceItems(items, -1,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						text_status.setText(items[which]);
					    dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case R.id.layout_webstatus:
				AlertDialog.Builder builder2 = new AlertDialog.Builder(this );
				builder2.setSingleChoiceItems(items2, -1,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						text_webstatus.setText(items2[which]);
						swebposition =which;
					    dialog.dismiss();
					}
				});
				builder2.create().show();
				break;
			case R.id.layout_begin_log:
				Calendar ca = Calendar.getInstance();
				new DatePickerDialog(this , beginDateListener, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.layout_end_log:
				Calendar ca3 = Calendar.getInstance();
				new DatePickerDialog(this , endDateListener, ca3.get(Calendar.YEAR), ca3.get(Calendar.MONTH), ca3.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.layout_lb:
				i.putExtra("from", 1);
				i.setClass(this, Gzlb_Choce.class);
				startActivityForResult(i, 1);
				break;
			case R.id.ok:
				// Builds a chain of " and ..." clauses; only the local-status path prefixes "
				// where id>0", so in other cases the caller gets a string starting with " and", or
				// an empty one.
				String where="";
				if(!text_lb.getText().toString().equals("") && !text_lb.getText().toString().equals("不限")){
					where+=" and Gzlb like '%" + text_lb.getText().toString().replace("'", "''") + "%'";
				}
				// A single date selects just that day: with only a begin date of yyyy-03-05 the
				// clause is LogTime >= 'yyyy-03-05' and <= 'yyyy-03-05 23:59:59'. With both dates
				// set, this branch adds only the lower bound and the end branch adds the upper
				// bound.
				if(!text_begin_log.getText().toString().equals("")){
					if(text_end_log.getText().toString().equals("")){
						where+=" and LogTime >= '" + text_begin_log.getText().toString() + "' and LogTime <= '" + text_begin_log.getText().toString() + " 23:59:59'";
					}else {
						where+=" and LogTime >= '" + text_begin_log.getText().toString() + "'";
					}
				}
				// Mirrors the begin case, so an end date on its own also covers only its own day,
				// ending at 23:59:59.
				if(!text_end_log.getText().toString().equals("")){
					if(text_begin_log.getText().toString().equals("")){
						where+=" and LogTime >= '" + text_end_log.getText().toString()+"'  and LogTime <= '" + text_end_log.getText().toString() + " 23:59:59'";
					}else {
						where+=" and LogTime <= '" + text_end_log.getText().toString() + " 23:59:59'";
					}
				}
				if(from==1){
					if(flag){
						// Position 0 is "不限", so no Stutas clause is added for it.
						if(swebposition>0){
							where+=" and Stutas = "+(swebposition-1) ;
						}
					}else{
						// With no status or "不限" chosen, TJStatus < 0 still limits results to
						// records not fully uploaded; "未上传" and "图片上传失败" narrow this to -1 and -2.
						if(!text_status.getText().toString().equals("") && !text_status.getText().toString().equals("不限")){
							if(text_status.getText().toString().equals("未上传")){
								where+=" and TJStatus =-1" ;
							}else if(text_status.getText().toString().equals("图片上传失败")){
								where+=" and TJStatus =-2" ;
							}
						}else {
							where+=" and TJStatus <0" ;
						}
						where=" where id>0"+where ;
					}
				}
				i.putExtra("sql", where);
				// Uses result code 1 rather than RESULT_OK, so the caller must check for 1.
				setResult(1, i);
				finish();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				// Stored in the static slb as well as the label, so the category shows again the
				// next time this screen opens.
				slb=data.getStringExtra("sgzlb");
				text_lb.setText(slb);
			}
			break;
		}
	}
	
	DatePickerDialog.OnDateSetListener beginDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1; DecimalFormat("00") pads, so month index 2
			// and day 5 give "-03-05".
			text_begin_log.setText(year+"-"+new DecimalFormat("00").format((monthOfYear +1))+"-"+new DecimalFormat("00").format(dayOfMonth));
		}
	};
	
	DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			text_end_log.setText(year+"-"+new DecimalFormat("00").format((monthOfYear +1))+"-"+new DecimalFormat("00").format(dayOfMonth));
		}
	};

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.layout_begin_log:
			text_begin_log.setText("");
			break;
		case R.id.layout_end_log:
			text_end_log.setText("");
			break;
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes without calling setResult, so the caller receives no "sql" extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
