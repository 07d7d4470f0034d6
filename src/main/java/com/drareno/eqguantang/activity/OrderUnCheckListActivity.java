/*
 * Shows a paged list of repair orders fetched from the audit service and opens a tapped order in a
 * detail screen. On creation the title comes from the launching intent and an empty adapter is
 * installed. A first page is requested only when the network is up and the stored login flag is 1.
 * Each request posts JSON to AuditService.ashx asynchronously, and the response is parsed into
 * string maps and appended to the adapter. A load-more footer is offered while full pages keep
 * arriving, and a result code of 1 from the detail screen clears the list and reloads from the
 * first page.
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
import com.drareno.eqguantang.helper.DecimalsHelper;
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

public class OrderUnCheckListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView list;
	private ImageButton back;
	private TextView title;
	private ProgressDialog dialog;
	/**
	 * Footer views swapped at the end of the list: loadmore is a tappable button that asks for the
	 * next page, and loading is shown while that request runs.
	 */
	private View loadmore,loading;
	private UnCheckRepairListAdapter adapter;
	private String[] fields={"id","EqID","FindTime","LogTime","BugDesc","BugLev","LogMan","BugSN","DepIndex","Gzlb","DepName",
			"RepairGroup","FaultClassIndex","EqName","Eqbh","ggxh","Stutas","RepairMan","RepairMans"};
	/**
	 * Keys read from each row of the service's Data array by setJsonNew. Every key must be present
	 * in every row, or parsing stops at that row.
	 */
	private String[] fieldsNew={"id","EqID","FindTime","LogTime","BugDesc","BugLev","LogMan","BugSN","DepIndex","Gzlb",
			"DepName","RepairGroup","FaultClassIndex","EqNameX","EqbhX","ggxhX","Stutas","RepairMan"};
	private String right="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_oederlist);
		initControl();
		init();
	}
	/**
	 * Must run before init, which needs title and list already bound.
	 */
	private void initControl(){
		list=(ListView)findViewById(R.id.list);
		back=(ImageButton)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.title);
		loadmore=getLayoutInflater().inflate(R.layout.gteq_loadbut,null);
		loading=getLayoutInflater().inflate(R.layout.gteq_loading,null);
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		// Swaps the button for the spinner before requesting, so the same page can't be requested
		// twice by repeated taps.
		loadmore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				list.removeFooterView(loadmore);
				list.addFooterView(loading);
				loadData();
			}
		});
	}
	/**
	 * Network and login are checked together. Only both passing starts a load; network down while
	 * logged in shows a network toast, and every other case shows a login toast.
	 */
	private void init(){
		Intent intent=getIntent();
		title.setText(intent.getStringExtra("title"));
		setAdapter(new ArrayList<Map<String, Object>>());
		if (WebserviceHelper.isOpenNetwork(OrderUnCheckListActivity.this)&&MyAppShared.getLoginFlag(OrderUnCheckListActivity.this)==1) {
			// loadData's callbacks always dismiss this dialog, so it must exist before the first
			// loadData call.
			dialog=ProgressDialog.show(OrderUnCheckListActivity.this,null,"正在加载");
			loadData();
		}else if (!WebserviceHelper.isOpenNetwork(OrderUnCheckListActivity.this)&&MyAppShared.getLoginFlag(OrderUnCheckListActivity.this)==1) {
			Toast.makeText(OrderUnCheckListActivity.this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(OrderUnCheckListActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The page number comes from the adapter's current row count, so it advances as rows are
	 * appended: 0 rows gives Page 0, 20 gives Page 1, 40 gives Page 2. Integer division only lines
	 * up with page boundaries when every earlier response was a full 20 rows, which is the only
	 * case in which the load-more footer is offered.
	 */
	private void loadData(){
		JSONObject ob = new JSONObject();
		try {
			ob.put("Ftype","0");
			ob.put("rows",20+"");
			ob.put("FStage","待审核");
			ob.put("Page",adapter.getData().size()/20);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkhttpManager.postAsyn(OrderUnCheckListActivity.this, MyAppShared.getWebURL(
				OrderUnCheckListActivity.this) +"/Views/Service/AuditService.ashx",new OkhttpManager.StringCallback() {
			@Override
			public void onResponse(String response) {				
				// The local list declared below shadows the ListView field, hence the qualified
				// OrderUnCheckListActivity.this.list for the view.
				OrderUnCheckListActivity.this.list.removeFooterView(loading);
				List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
				try {
					JSONObject ob = new JSONObject(response);
					// Only Status "1" adds rows. Any other value shows the server's Message and
					// leaves no load-more footer.
					if(ob.getString("Status").equals("1")){
						list=setJsonNew(ob.getString("Data"));
						adapter.addListData(list);
						// More than 19 rows in this response means a full page of 20 came back, so
						// another page may exist. The check is on this response, not on the total.
						if(list.size()>19){
							OrderUnCheckListActivity.this.list.addFooterView(loadmore);
						}
					}else{
						Toast.makeText(getApplicationContext(), ob.getString("Message"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				OrderUnCheckListActivity.this.list.removeFooterView(loading);
				dialog.dismiss();
			}
		},new OkhttpManager.Param("op","GetAuditList"),new OkhttpManager.Param("Data",ob.toString()));
	}
	Runnable loadRun = new Runnable() {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message m=new Message();
			String[] results=WebserviceImport.getRight_RepairMan(OrderUnCheckListActivity.this);
			if (results[0].equals("1")) {
				OrderUnCheckListActivity.this.right=results[1];
				int id=0;
				List<Map<String,Object>> list=adapter.getData();
				if (list!=null&&list.size()>0) {
					String did="";
					if(list.get(list.size()-1).get("id")==null)did="";
					else did=list.get(list.size()-1).get("id").toString();				
					if(DecimalsHelper.isNumeric(did))id=Integer.parseInt(did);
				}
				results=WebserviceImport.getRepairListByStatus(20, "", id, 1, OrderUnCheckListActivity.this);
				m.what=1;
			}else {
				m.what=-101;
			}
			m.obj=results;
			m.setTarget(mHandler);
			mHandler.sendMessage(m);	
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			list.removeFooterView(loading);
			List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
			String[] results=(String[])msg.obj;				
			if (msg.what>0) {
				if (results[0].equals("1")) {
					list=setJson(results[1]);
				}else {
					Toast.makeText(OrderUnCheckListActivity.this, results[2], Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(OrderUnCheckListActivity.this, results[2], Toast.LENGTH_SHORT).show();
			}
			adapter.addListData(list);
			if(adapter.getData().size()>19){
				OrderUnCheckListActivity.this.list.addFooterView(loadmore);
			}
		}	
	};
	/**
	 * Replaces the adapter rather than clearing it. Because loadData derives Page from this
	 * adapter's size, a fresh empty adapter restarts paging at Page 0.
	 */
	private void setAdapter(List<Map<String,Object>> list){
		adapter=new UnCheckRepairListAdapter(OrderUnCheckListActivity.this, list);
		this.list.setAdapter(adapter);
	}
	private List<Map<String,Object>> setJson(String value){
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		try {
			JSONObject json=new JSONObject(value);
			String ok=json.getString("ok");
			if(ok.equals("true")){
				String ds=json.getString("ds");

				JSONArray array=new JSONArray(ds);
				for(int i=0;i<array.length();i++){
					JSONObject obj=(JSONObject) array.opt(i);
					Map<String,Object> item=new HashMap<String, Object>();
					for(int j=0;j<fields.length;j++){
						String value1=obj.getString(fields[j]);
						if (value1.equals("null")) {
							value1="";
						}
						if (fields[j].equals("FindTime")) {
							value1=value1.replace("T", " ");
						}
						item.put(fields[j], value1);
					}
					data.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Turns the Data array text into one string map per row, keyed by fieldsNew. org.json returns
	 * a JSON null from getString as the text null, which is stored as an empty string. In FindTime
	 * every T becomes a space, so a value shaped like dateTtime reads as date time. A missing key
	 * throws JSONException and ends the loop: rows already added are kept and the current one is
	 * dropped.
	 */
	private List<Map<String,Object>> setJsonNew(String value){
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		try {
				JSONArray array=new JSONArray(value);
				for(int i=0;i<array.length();i++){
					JSONObject obj=(JSONObject) array.opt(i);
					Map<String,Object> item=new HashMap<String, Object>();
					for(int j=0;j<fieldsNew.length;j++){
						String value1=obj.getString(fieldsNew[j]);
						if (value1.equals("null")) {
							value1="";
						}
						if (fieldsNew[j].equals("FindTime")) {
							value1=value1.replace("T", " ");
						}
						item.put(fieldsNew[j], value1);
					}
					data.add(item);
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Positions at or past the data size belong to the footer and are ignored. The row's id text
	 * is parsed to an int before it is passed on, so it must be numeric. Request code 1 is matched
	 * in onActivityResult.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		List<Map<String,Object>> datas=adapter.getData();
		if (position >= datas.size())
			return;
		Intent intent=new Intent();
		intent.putExtra("id", Integer.parseInt(datas.get(position).get("id").toString()));
		intent.putExtra("isAppoint", true);
		intent.setClass(OrderUnCheckListActivity.this, MyEqBug_Upload_Info.class);
        startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 returning result 1 refreshes. The load-more footer is removed first
		// because the fresh load decides again whether to show it.
		if (requestCode==1&&resultCode==1) {
			list.removeFooterView(loadmore);
			setAdapter(new ArrayList<Map<String, Object>>());
			if (WebserviceHelper.isOpenNetwork(OrderUnCheckListActivity.this)&&MyAppShared.getLoginFlag(OrderUnCheckListActivity.this)==1) {
				dialog=ProgressDialog.show(OrderUnCheckListActivity.this,null,"正在加载");
				loadData();
			}else if (!WebserviceHelper.isOpenNetwork(OrderUnCheckListActivity.this)&&MyAppShared.getLoginFlag(OrderUnCheckListActivity.this)==1) {
				Toast.makeText(OrderUnCheckListActivity.this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(OrderUnCheckListActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
			}
		}		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity and still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();  
        }
    	return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		}
		
	}
}
