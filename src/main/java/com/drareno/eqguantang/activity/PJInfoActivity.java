/*
 * Shows the details of one spare part, chosen by the "id" extra of the starting intent. On start
 * it empties the cached part-image folder, checks the login flag and the network, then runs
 * loadRun on a background thread. loadRun fetches the part record and its picture info, builds ls2
 * as name/value rows, and posts a message to mHandler. mHandler closes the progress dialog, shows
 * the image count and binds the list on the UI thread. The image button opens PartsImgActivity
 * with the picture data, and its result can update the count.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PJInfoActivity extends Activity implements View.OnClickListener{
	private ImageButton back;
	private ListView list;
	private LinearLayout bt_img;
	private TextView num_img;
	
	private List<Map<String,Object>> ls;
	private List<Map<String,Object>> ls2;
	
	private SimpleAdapter listItemAdapter;
	private ProgressDialog dialog;
	private String id;
	private String ss[];
	
	private String spath_ache=com.drareno.eqguantang.application.MyApplication.PATH+"parts_ache/";
	/**
	 * Service column codes requested for the part record; row values are later read by the keys in
	 * str3 and str6.
	 */
	private String str1[] = {"HPMC","HPBM","HPTBM","GGXH","LBS","CurrKc","JLDW","HPSX","HPXX","SCCS","BZ","res1","res2","res3",
			"res4","res5","res6","resd1","resd2"};
	
	/**
	 * Labels matched to str3 by index; empty labels are skipped in loadRun, so only the first ten
	 * entries ever index str3.
	 */
	private String str2[] = {"备件名称","备件编码","条形码","规格型号","类别","当前库存","库存上限","库存下限","生产厂家","备注","","","","","",""};
	
	private String str3[] = {"HPMC","HPBM","HPTBM","GGXH","LBS","CurrKc","HPSX","HPXX","SCCS","BZ"};
	
	/**
	 * Default names for the eight custom fields, matched to the columns in str6 by index.
	 */
	private String str4[] = {"文本型1","文本型2","文本型3","文本型4","文本型5","文本型6","日期型1","日期型2"};
	
	private String str5[] = {"id","GID","ItemID","ItemV","ord"};
	
	private String str6[] = {"res1","res2","res3","res4","res5","res6","resd1","resd2"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_info_pj);
		
		initControl();
		init();
	}
	private void initControl() {
		back=(ImageButton) findViewById(R.id.back);
		list=(ListView) findViewById(R.id.list);
		bt_img=(LinearLayout) findViewById(R.id.bt_img);
		num_img=(TextView) findViewById(R.id.num_img);
		
		back.setOnClickListener(this);
		bt_img.setOnClickListener(this);
		bt_img.setVisibility(View.VISIBLE);
	}
	private void init() {
		// clear the cached part images
		File spath = new File(spath_ache);
		// Files inside each subfolder are deleted first, because File.delete does not remove a
		// folder that still has files in it.
		if (spath.isDirectory()) {
			for (File f : spath.listFiles()) {
				if (f.isDirectory()) {
					for (File f2 : f.listFiles()) {
						f2.delete();
					}
				}
				f.delete();
			}
		}

		ls=new ArrayList<Map<String,Object>>();
		ls2=new ArrayList<Map<String,Object>>();
		
		// The id stays a string here; loadRun parses it with Integer.parseInt, so a non-numeric
		// extra throws on the worker thread.
		id=getIntent().getStringExtra("id");
		// Data loads only when the login flag is 1; otherwise a toast is shown and the list stays
		// empty.
		if(MyAppShared.getLoginFlag(PJInfoActivity.this)==1){
			
			if(WebserviceHelper.isOpenNetwork(PJInfoActivity.this)){
				dialog=ProgressDialog.show(this, null, "正在加载");
				new Thread(loadRun).start(); 
			}else{
				Toast.makeText(this, "网络连接不可用,请检查网络配置", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请先联网登录账号", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
	 public void run() { 
		   Message msg=new Message();
		   int partId=Integer.parseInt(id);
		   // Up to ten rows are requested with an id filter, but only the first row is read.
		   ls=WebserviceImport.GtPJ_top(10, " id='"+partId+"'", "0", str1, PJInfoActivity.this);
		   ss= WebserviceImport.getPartsPic(partId, PJInfoActivity.this);
		   if(ls!=null&&ls.size()!=0){
			   for(int i=0;i<str2.length;i++){
				   if(!str2[i].equals("")){
					   Map<String, Object> map=new HashMap<String, Object>();
					   if(str2[i]==null){
						   str2[i]="";
					   }
					   map.put("name", str2[i]);
					   String value=(String)ls.get(0).get(str3[i]);
					   // Stock, upper limit and lower limit are reformatted as numbers; a missing
					   // or non-numeric value makes parseFloat throw, and the cell then becomes
					   // empty.
					   if(str3[i].equals("CurrKc")||str3[i].equals("HPSX")||str3[i].equals("HPXX")){
						   try{
							   value=DecimalsHelper.Transfloat(Float.parseFloat(value));
						   }catch(Exception e){
							   value="";
						   }
					   }
					   if(str3[i].equals("CurrKc")){
						   // Adds the unit to the current stock, so a stock of 5 with unit "pcs"
						   // shows as "5pcs".
						   value=value+ls.get(0).get("JLDW");
					   }
					   map.put("values", value);
					   ls2.add(map);
				   }
			   }
			   // Loads the custom field names from Gt_Conf; a row whose ItemID equals the default
			   // name and whose ItemV is non-empty replaces that name, and with no rows the
			   // defaults are kept.
			   List<Map<String, Object>> ls3=WebserviceImport.Gt_bystr(" GID='自定义字段'", "Gt_Conf", str5, PJInfoActivity.this);
			   for(int i=0;i<str4.length;i++){
				   Map<String, Object> map=new HashMap<String, Object>();
				   if(ls3!=null&&ls3.size()!=0){
					   map.put("name", str4[i]);
					   for(int j=0;j<ls3.size();j++){
						   if(ls3.get(j).get("ItemID").equals(str4[i])){
							   String cstm=(String)ls3.get(j).get("ItemV");
							   if(cstm!=null&&!cstm.equals("")){
								   map.put("name",ls3.get(j).get("ItemV"));
							   }
							   break;
						   }
					   }
				   }else{
					   map.put("name", str4[i]);
				   }
				   map.put("values",ls.get(0).get(str6[i]));
				   ls2.add(map);
			   }
			   msg.what=1;
		   }else{
			   msg.what=-1;
		   }
		   // The picture data is attached for both outcomes, but the handler reads it only when
		   // what is 1.
		   msg.obj=ss;
		   msg.setTarget(mHandler);
		   mHandler.sendMessage(msg); 
	   }
	 }; 
	 
	@SuppressLint("HandlerLeak")
	private Handler mHandler= new Handler(){
		public void handleMessage(Message msg){
			// The dialog is dismissed before the switch, so it closes on both success and failure.
			dialog.dismiss();
			switch(msg.what){
			case 1 :
				num_img.setText(getImgCount((String[]) msg.obj));
				setAdapter(ls2);
				break;
			case -1:
				Toast.makeText(PJInfoActivity.this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * ss[0] equal to "1" marks a good reply, and ss[1] holds JSON with a "count" field; any other
	 * status, or a JSON error, returns an empty string.
	 */
	private String getImgCount(String[] ss) {
		String count = "";
		if (ss[0].equals("1")) {
			try {
				JSONObject json = new JSONObject(ss[1]);
				count =json.getString("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	private void setAdapter(List<Map<String, Object>> ls) {
		listItemAdapter = new SimpleAdapter(this, ls,
				R.layout.gteq_item_eqinfo, new String[] { "name", "values" },
				new int[] { R.id.text_name, R.id.text_value });
		list.setAdapter(listItemAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.bt_img:
			// The picture page opens only when the reply has more than two entries.
			if (ss != null && ss.length > 2) {
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("ss", ss);
				intent.setClass(PJInfoActivity.this, PartsImgActivity.class);
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(intent, 1);
			} else {
				Toast
						.makeText(PJInfoActivity.this, "该备件没有图片",
								Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	     super.onActivityResult(requestCode, resultCode, data);  
	     // Only result code 1 is handled; the default of -1 means no "num" extra was sent, and the
	     // count is left unchanged.
	     if(requestCode == 1 && resultCode == 1){
	    	 int num=data.getIntExtra("num", -1);
	    	 if(num>=0){
	    		 num_img.setText(String.valueOf(num));
	    	 }
	     }
	}  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity finishes, and the key event is still passed on to the superclass.
			PJInfoActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
