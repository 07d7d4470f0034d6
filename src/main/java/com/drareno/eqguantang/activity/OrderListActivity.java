/*
 * Lists repair orders awaiting review, pages through them over HTTP and routes each tap by the
 * order's status. When online and logged in, init installs an empty UnCheckRepairListAdapter,
 * shows a progress dialog and runs loadRun on a worker thread. loadRun stores the user's repair
 * right, calls loadData and then messages mHandler. loadData posts the query to the audit service,
 * and its callback parses rows with setJsonNew, appends them and manages the footer views; the
 * load-more button calls loadData directly. Rows with status 4 or 5 go through the repair-right
 * checks, and all other rows open the bug upload screen.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.UnCheckRepairListAdapter;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.OkhttpManager;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView title;
	private ImageButton back;
	private ListView list;
	private ProgressDialog dialog;
	private View loading,loadmore;
	private UnCheckRepairListAdapter adapter;
	private String right="";

	private String[] keys=new String[]{"id","EqID","FindTime","LogTime","BugDesc","BugLev","LogMan",
			"BugSN","DepIndex","Gzlb","DepName","RepairGroup","FaultClassIndex","EqName","Eqbh","ggxh","Stutas","RepairMan","RepairMans"};
	
	/**
	 * These are the same fields as keys, but with X-suffixed equipment names and without
	 * RepairMans, so rows from this service reach the adapter under EqNameX, EqbhX and ggxhX.
	 */
	private String[] newKeys = new String[]{"id","EqID","FindTime","LogTime","BugDesc","BugLev","LogMan",
			"BugSN","DepIndex","Gzlb","DepName","RepairGroup","FaultClassIndex","EqNameX","EqbhX","ggxhX","Stutas","RepairMan"};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.gteq_activity_oederlist);
		initControl();
		init();
	}
	private void initControl(){
		list=(ListView)findViewById(R.id.list);
		back=(ImageButton)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.title);
		loadmore=getLayoutInflater().inflate(R.layout.gteq_loadbut, null);
		loading=getLayoutInflater().inflate(R.layout.gteq_loading, null);
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		loadmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button is swapped for the loading footer before the request, and every
				// callback path removes that footer again.
				list.removeFooterView(loadmore);
				list.addFooterView(loading);
				loadData();
			}
		});
	}
	private void init(){
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		setAdapter(new ArrayList<Map<String, Object>>());
		// The offline and logged-out cases only show a toast, leaving the list empty with no
		// footer.
		if(WebserviceHelper.isOpenNetwork(OrderListActivity.this)){
			if(MyAppShared.getLoginFlag(this)==1){
				dialog=ProgressDialog.show(OrderListActivity.this, null, "正在加载");
				new Thread(loadRun).start();
			}else{
				Toast.makeText(OrderListActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
			}
		}else{
			if(MyAppShared.getLoginFlag(this)==1){
				Toast.makeText(OrderListActivity.this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(OrderListActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
			}
		}
	}
	@SuppressLint("HandlerLeak")
	Runnable loadRun=new Runnable() {
		public void run() {
			String[]s=null;
			Message msg=new Message();
			// A first element of "1" means success, and the second element carries the right;
			// otherwise the third element holds the message toasted by mHandler.
			s=WebserviceImport.getRight_RepairMan(OrderListActivity.this);
			if(s[0].equals("1")){
				right=s[1] ;
				// loadData runs here on the worker thread, but the page it fetches is handled by
				// its own callback, not by mHandler.
				loadData();
				msg.what=1;
			}else{
				msg.what=-101;
			}
			msg.obj=s;
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the progress dialog. Only a failed right check (what -101)
			// also shows the server's message, and in that case no page is requested.
			dialog.dismiss();
			if(msg.what==-101){
				Toast.makeText(OrderListActivity.this, ((String[])msg.obj)[2], Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void loadData() {
		JSONObject postDatas = new JSONObject();
		try {
			// rows is sent as the text "20". 20 is also the divisor for Page and the footer
			// threshold in the callback, so all three must change together.
			postDatas.put("Ftype", "0");
			postDatas.put("rows", "20");
			postDatas.put("FStage", "待审核");
			// Page is zero-based and comes from the rows already loaded, e.g. 40 rows gives Page
			// 2. A short last page hides the load-more footer, so its page is not requested again.
			postDatas.put("Page", adapter.getData().size()/20);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The target is the URL from MyAppShared.getWebURL plus the audit service path; the form
		// sends op and Data, where Data is the JSON above as text.
		OkhttpManager.postAsyn(this, MyAppShared.getWebURL(this) + "/Views/Service/AuditService.ashx",
			new OkhttpManager.StringCallback() {
				
				@Override
				public void onResponse(String data) {
					// The loading footer is removed first, whether or not the response parses.
					list.removeFooterView(loading);
					List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Any status other than "1" shows the server's Message text. A JSON error
						// shows a short message, and the dialog is still dismissed below.
						String Status = jsonObject.getString("Status");
						if(Status.equals("1")) {
							temp = setJsonNew(jsonObject.getString("Data"));
							adapter.addListData(temp);
							// The footer depends only on this page being full: 20 rows shows the
							// button, and 13 rows leaves it off.
							if (temp.size() > 19) {
								list.addFooterView(loadmore);
							}
						} else {
							String errorMessage = jsonObject.getString("Message");
							Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
							// On a server error, the button returns if rows are already loaded, so
							// the user can retry; with an empty list no footer is added.
							if (!adapter.getData().isEmpty()) list.addFooterView(loadmore);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (!adapter.getData().isEmpty()) list.addFooterView(loadmore);
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					}
					
					dialog.dismiss();
				}
				
				@Override
				public void onFailure(Request request, IOException e) {
					list.removeFooterView(loading);
					if (!adapter.getData().isEmpty()) list.addFooterView(loadmore);
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				
			},
			new OkhttpManager.Param("op", "getRepairList"),
			new OkhttpManager.Param("Data", postDatas.toString())
		);
	}
	
	/**
	 * Replaces both the adapter field and the ListView's adapter; init calls this once with an
	 * empty list.
	 */
	private void setAdapter(List<Map<String, Object>> list) {
		adapter=new UnCheckRepairListAdapter(OrderListActivity.this, list);
		this.list.setAdapter(adapter);
	}
	
	private List<Map<String,Object>> setJson(String json){
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		try {
			JSONObject jsonObjectTotal = new JSONObject(json);
			String ok=jsonObjectTotal.getString("ok");
			if(ok.equals("true")){
				String ds=jsonObjectTotal.getString("ds");
				JSONArray jsonArray=new JSONArray(ds);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject=(JSONObject)jsonArray.opt(i);
					Map<String,Object> temp=new HashMap<String,Object>();
					for(int k=0;k<keys.length;k++){
						String content=jsonObject.getString(keys[k]);
						if(content.equals("null")){
							content="";
						}
						if(keys[k].equals("FindTime")){
							content=content.replace("T", " ");
						}
						temp.put(keys[k], content);
					}
					list.add(temp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Parses a bare JSON array of rows with no "ok" wrapper. Each row must hold every newKeys
	 * field, or a JSONException ends parsing and returns the rows built so far. The text "null"
	 * becomes empty, and each "T" in FindTime becomes a space.
	 */
	private List<Map<String,Object>> setJsonNew(String data){
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		try {
				JSONArray jsonArray=new JSONArray(data);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject=(JSONObject)jsonArray.opt(i);
					Map<String,Object> temp=new HashMap<String,Object>();
					for(int k=0;k<newKeys.length;k++){
						String content=jsonObject.getString(newKeys[k]);
						if(content.equals("null")){
							content="";
						}
						if(newKeys[k].equals("FindTime")){
							content=content.replace("T", " ");
						}
						temp.put(newKeys[k], content);
					}
					list.add(temp);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		List<Map<String,Object>> list=adapter.getData();
		// Positions at or past the data size belong to the footer and are ignored.
		if(arg2>=list.size()){
			return;
		}
		Intent intent=new Intent();
		// Status must be null, empty or numeric text. Status 4 or 5 goes through the repair-right
		// checks, and anything else, including null or empty, opens MyEqBug_Upload_Info.
		String status = (String) list.get(arg2).get("Stutas");
		if(status != null && !status.equals("") && (Integer.parseInt(status) == 4 || Integer.parseInt(status) == 5)) {
			if(right.equals("1")){
				if(isInsideRepairMan((String) list.get(arg2).get("RepairMan"),MyAppShared.getName(this))){
					intent.putExtra("id", (String) list.get(arg2).get("id"));
					intent.putExtra("status", (String) list.get(arg2).get("Stutas"));
					intent.setClass(OrderListActivity.this, RepairActivity.class);
					startActivityForResult(intent, 1);
				}else{
					intent.putExtra("id", (String) list.get(arg2).get("id"));
					intent.putExtra("status", (String) list.get(arg2).get("Stutas"));
					intent.putExtra("msg","你不是此维修单的维修人员,只有查看权限");
					intent.setClass(OrderListActivity.this, RepairShowActivity.class);
					startActivity(intent);
				}
			}else{
				intent.putExtra("id", (String) list.get(arg2).get("id"));
				intent.putExtra("status", (String) list.get(arg2).get("Stutas"));
				intent.putExtra("msg","非维修人员只有查看权限");
				intent.setClass(OrderListActivity.this, RepairShowActivity.class);
				startActivity(intent);
			}
		} else {
			// This branch passes the id as an int parsed from the row, unlike the String ids in
			// the other branches, together with isAppoint set to true.
			intent.putExtra("id", Integer.parseInt((String) list.get(arg2).get("id")));
			intent.putExtra("isAppoint", true);
			intent.setClass(OrderListActivity.this, MyEqBug_Upload_Info.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 判断当前用户是否在维修人名单中
	 */
	private boolean isInsideRepairMan(String repairMen,String loginMan){
		boolean inside=false;
		// A null, blank or lone-comma list counts as having no assignee and lets any user through.
		if(repairMen==null ||repairMen.trim().equals("") || repairMen.trim().equals(",")){
			return true;
		}
		// Names are compared exactly and without trimming, so "a, b" yields " b", which does not
		// match "b".
		String[] rmList=repairMen.split(",");
		// ",," passes the earlier check but splits into an empty array, so it returns false.
		if(rmList.length>0){
			for(int i=0;i<rmList.length;i++){
				String temp=rmList[i];
				if(temp.equals(loginMan)){
					inside=true;
					break;
				}
			}
		}else{
			return false;
		}
		return inside;
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent arg1) {
		switch (keyCode) {
		// Back finishes the activity and still passes the key on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		}
		return super.onKeyDown(keyCode, arg1);
	}
}
