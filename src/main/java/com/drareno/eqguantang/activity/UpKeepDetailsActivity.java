/*
 * Loads one upkeep plan by its id on a background thread and shows its fields as label/value rows
 * in a list. setJson turns the reply's "tb_UpKeepPlan" object into fifteen rows by pairing
 * displayNames with jsonKeys by index. The add button appears only when the reply's isExecute is
 * true and no "msg" extra was passed. The button opens UpKeepActivity with the id and these rows,
 * then finishes this screen.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpKeepDetailsActivity extends Activity implements View.OnClickListener{
	private ImageButton back;
	private ListView list;
	private Button bt_add;
	private List<Map<String,Object>> ls;
	/**
	 * Parallel to jsonKeys: entry i labels the value read with jsonKeys[i], so both arrays need
	 * the same length and order.
	 */
	private String[] displayNames={"设备名称","设备编号","规格型号","设备分类","所在部门","保养级别","维保班组","循环方式","循环周期","上次保养","下次保养时间","保养部位","保养标准","保养人员","计划描述"};
	private String[] jsonKeys={"EqName","Eqbh","ggxh","sblb","sydwName","wxjb","RepairGroup","jhType","intervals","prevT","nextT","ResJh1","ResJh2","wxry","jhdesc"};
	private ProgressDialog dialog;
	private int id=0;
	/**
	 * A non-empty "msg" extra is toasted on open and keeps the add button hidden.
	 */
	private String msg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_upkeep_details);
		initControl();
		init();
	}

	private void initControl() {
		back= (ImageButton) findViewById(R.id.back);
		list= (ListView) findViewById(R.id.list);
		bt_add= (Button) findViewById(R.id.bt_add);
		back.setOnClickListener(this);
		bt_add.setOnClickListener(this);
	}

	private void init() {
		ls=new ArrayList<>();
		Intent intent=getIntent();
		id=intent.getIntExtra("id",0);
		msg=intent.getStringExtra("msg");
		if(msg!=null&&!msg.equals("")){
			Toast.makeText(UpKeepDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
		}
		// Same three-way check as the form: load, network toast, or login toast when the login
		// flag is not 1.
		if (WebserviceHelper.isOpenNetwork(UpKeepDetailsActivity.this)&& MyAppShared.getLoginFlag(UpKeepDetailsActivity.this)==1){
			dialog = ProgressDialog.show(UpKeepDetailsActivity.this, null, "正在加载");
			new Thread(loadRun).start();
		}else if(!WebserviceHelper.isOpenNetwork(UpKeepDetailsActivity.this)&& MyAppShared.getLoginFlag(UpKeepDetailsActivity.this)==1){
			Toast.makeText(UpKeepDetailsActivity.this,"网络连接不可用,请检查网络连接",Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(UpKeepDetailsActivity.this,"请登录账号",Toast.LENGTH_SHORT).show();
		}
	}

	Runnable loadRun = new Runnable() {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = WebserviceImport.getUpKeepPlanDetails(id,UpKeepDetailsActivity.this);
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// On "1" in slot 0, slot 1 holds the plan JSON; otherwise slot 2 is toasted and the list
		// stays empty.
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] strings=(String[]) msg.obj;
			if (strings[0].equals("1")){
				ls=setJson(strings[1],displayNames,jsonKeys);
				setAdapter(ls);
				String extraMsg=UpKeepDetailsActivity.this.msg;
				if(getIsExecute(strings[1])&&(extraMsg==null||extraMsg.equals(""))){
					bt_add.setVisibility(View.VISIBLE);
				}else{
					bt_add.setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(UpKeepDetailsActivity.this,strings[2],Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * getString throws JSONException on a missing key, which ends the loop; rows already built are
	 * still returned. A JSON null arrives as the text "null" and is shown as "".
	 */
	private List<Map<String, Object>> setJson(String json, String[] displayNames, String[] jsonKeys) {
		List<Map<String, Object>> ls = new ArrayList<>();
		Map<String, Object> map;
		String json_tbupkeep;
		JSONObject jsob;
		String possible;
		try {
			jsob = new JSONObject(json);
			json_tbupkeep = jsob.getString("tb_UpKeepPlan");
			jsob = new JSONObject(json_tbupkeep);
			for (int i = 0; i < jsonKeys.length; i++) {
				map = new HashMap<>();
				possible = jsob.getString(jsonKeys[i]);
				if (possible == null || possible.equals("null")) {
					possible = "";
				}
				// A "dateTtime" value becomes "date time" and is cut to its first 10 characters;
				// nextEndT gets the same treatment. When the end differs and is not empty or
				// "null", the result is "start至end". For example, "yyyy-MM-ddTHH:mm:ss" is
				// shortened to "yyyy-MM-dd".
				if (jsonKeys[i].equals("nextT")) {
					possible = possible.replaceAll("T", " ").replaceAll("T", " ");
					String s = jsob.getString("nextEndT").replaceAll("T", " ");
					// keep only the date part of both ends
					if (possible.length() > 10) {
						possible = possible.substring(0, 10);
					}
					if (s.length() > 10) {
						s = s.substring(0, 10);
					}
					if (!possible.equals(s) && s != null && !s.equals("") && !s.equals("null")) {
						possible = possible + "至" + s;
					}
				}
				if (jsonKeys[i].equals("prevT")) {
					possible = possible.replaceAll("T", " ");
				}
				if (jsonKeys[i].equals("jhType")) {
					// Only "0" means repeated (多次); any other value, including "", shows as single
					// (单次).
					if (possible.equals("0")) {
						possible = "多次";
					} else {
						possible = "单次";
					}
				}
				map.put("value", possible);
				map.put("name", displayNames[i]);
				ls.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ls;
	}

	/**
	 * Returns false when the JSON cannot be parsed or has no boolean "isExecute".
	 */
	private boolean getIsExecute(String json) {
		boolean flag=false;
		JSONObject jsob = null;
		try {
			jsob = new JSONObject(json);
			flag=jsob.getBoolean("isExecute");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flag;
	}

	private void setAdapter(List<Map<String, Object>> ls) {
		SimpleAdapter adapter=new SimpleAdapter(this,ls,R.layout.gteq_item_eqinfo,new String[]{"name","value"},new int[]{R.id.text_name,R.id.text_value});
		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.bt_add:
				Intent intent=new Intent();
				intent.putExtra("id",id);
				// These display rows become the "ls" extra that UpKeepActivity reads and hands to
				// its pages through getData.
				intent.putExtra("ls",(Serializable)ls);
				intent.setClass(UpKeepDetailsActivity.this, UpKeepActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so leaving the form does not return here.
				finish();
				break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// After finish() the key still passes to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
