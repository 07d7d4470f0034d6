/*
 * Shows the repair history of one piece of equipment, whose id comes in the "eqid" intent extra,
 * as a paged list. init starts loadRun on a worker thread only when the network is open and the
 * login flag is 1. loadRun fetches the first page, turns each JSON object into a map keyed by
 * str_repair, and posts a result code to mHandler, which attaches the adapter on the UI thread.
 * The load-more footer repeats this through moreloadRun and moermHandler, asking from the id of
 * the last row and appending to the same ls. Tapping a row hands all its fields to
 * HistoryRepairDetailsActivity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqHistoryRepairListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button back;
	private String eqid="";
	private SimpleAdapter listItemAdapter;
	private List<Map<String, Object>> ls;
	private ListView list;
	private View loading;
	private View loadmore;
	private ProgressDialog dialog;
	/**
	 * JSON keys read from every record, in this order; the same array fills each row map, picks
	 * the list columns and fills the detail Bundle, so a key added here flows through all three.
	 */
	private String []str_repair={"wxdh","sqr","sxsj","wxtimeEnd","wxjb","RepairGroup","RepairMans",
			"wxyy","wtyy","wxfy","id"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_eqhistory_repair_list);
		initControl();
		init();
	}
	private void initControl()
	{
		back=(Button)findViewById(R.id.back);
		list=(ListView)findViewById(R.id.list);
		loadmore=getLayoutInflater().inflate(R.layout.gteq_loadbut,null);
		loading=getLayoutInflater().inflate(R.layout.gteq_loading,null);
		
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		loadmore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The footer is swapped for the loading view before the request starts;
				// moermHandler swaps it back whatever the outcome.
				list.removeFooterView(loadmore);
				list.addFooterView(loading);
				new Thread(moreloadRun).start();
			}
		});
	}
	private void init()
	{
		eqid=getIntent().getStringExtra("eqid");
		ls=new ArrayList<Map<String,Object>>();
		// Loading starts only when both checks pass; otherwise a toast says which check failed and
		// the list stays empty.
		if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1)
		{
			dialog=ProgressDialog.show(this,null,"正在加载");
			new Thread(loadRun).start();
		}
		else if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1)
		{
			Toast.makeText(this,"网络连接不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this,"请先登录账号", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Only wxdh, sxsj and wxtimeEnd (indexes 0, 2 and 3) are shown; the other fields stay in the
	 * maps for the detail screen.
	 */
	private void setAdapter()
	{
		listItemAdapter=new SimpleAdapter(this, ls, R.layout.gteq_item_history_repair_list,
				new String[]{str_repair[0],str_repair[2],str_repair[3]}, new int[]{R.id.item_dh,R.id.item_sxsj,R.id.item_endtime});
		list.setAdapter(listItemAdapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back:
				finish();
				break;
		}
	}
	Runnable loadRun=new Runnable()
	{

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			String[]back;
			Message msg=new Message();
			// "0" asks for the first page; 100 is passed as the page size. back[0] carries the
			// status and back[1] the JSON array text.
			back=WebserviceImport.getEqHistoryRepairList("0", 100, eqid,EqHistoryRepairListActivity.this);
			if(back[0].equals("1"))
			{
				
				// An empty body gives code 2, so the no-records toast appears and no footer or
				// adapter is set.
				if(back[1].equals(""))
					msg.what=2;
				else
				{
					try {
						JSONArray js=new JSONArray(back[1]);
						for(int i=0;i<js.length();i++)
						{
							JSONObject j=(JSONObject)js.opt(i);
							Map<String,Object> map=new HashMap<String,Object>();
							for(int k=0;k<str_repair.length;k++)
							{
								// getString throws if any key in str_repair is missing, so one
								// incomplete record turns the whole page into code -1.
								String str=j.getString(str_repair[k]);
								// Only the two time fields are changed: a timestamp joined by "T"
								// comes back with a space in its place.
								if(str_repair[k].equals("wxtimeEnd")||str_repair[k].equals("sxsj"))
									str=str.replace("T", " ");
								map.put(str_repair[k], str);
							}
							ls.add(map);
						}
						msg.what=1;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what=-1;
					}
				}
			}
			else if(back[0].equals("-2"))
				msg.what=-2;
			else
				msg.what=-1;
			// Handlers built with the no-argument constructor are bound to the UI thread's looper,
			// so handleMessage may touch the views.
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
		
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past ls.size() belong to the footer view (load more or loading), which
		// has no data row.
		if (position >= ls.size())
			return;
		Intent intent=new Intent();
		intent.setClass(this, HistoryRepairDetailsActivity.class);
		intent.putExtra("info", getBundel(position, ls));
		startActivity(intent);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    			case 1:
    				// After the first page loads, the load-more footer becomes the only way to
    				// fetch further pages.
    				list.removeFooterView(loading);
					list.addFooterView(loadmore);
    				setAdapter();
    				Toast.makeText(EqHistoryRepairListActivity.this,"刷新成功",Toast.LENGTH_SHORT).show();
    				break;
    			case -1:
    				Toast.makeText(EqHistoryRepairListActivity.this,"获取列表失败，请重试",Toast.LENGTH_SHORT).show();
    				break;
    			case 2:
    				Toast.makeText(EqHistoryRepairListActivity.this,"该设备还没有维修记录",Toast.LENGTH_SHORT).show();
    				break;
    		}
    		// Runs for every code, so the progress dialog closes even when no case matches.
    		dialog.dismiss();
    	}
        	
    };
	/**
	 * Copies every str_repair field of the row at position into a Bundle; each value is cast to
	 * String, as loadRun stores only strings.
	 */
	private Bundle getBundel(int position,List<Map<String,Object>> map)
	{
		Bundle bunble=new Bundle();
		for(int i=0;i<str_repair.length;i++)
		{
			bunble.putString(str_repair[i],(String) map.get(position).get(str_repair[i]));
		}
		return bunble;
	}
	Runnable moreloadRun=new Runnable()
	{

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			String[]back;
			Message msg=new Message();
			// The next page is keyed by the "id" of the last row.
			back=WebserviceImport.getEqHistoryRepairList((String) ls.get(ls.size()-1).get("id"), 
					100, eqid,EqHistoryRepairListActivity.this);
			if(back[0].equals("1"))
			{
					List<Map<String,Object>> more=new ArrayList<Map<String,Object>>();
					try {
						JSONArray js=new JSONArray(back[1]);
						for(int i=0;i<js.length();i++)
						{
							JSONObject j=(JSONObject)js.opt(i);
							Map<String,Object> map=new HashMap<String,Object>();
							for(int k=0;k<str_repair.length;k++)
							{
								String str=j.getString(str_repair[k]);
								if(str_repair[k].equals("wxtimeEnd")||str_repair[k].equals("sxsj"))
									str=str.replace("T", " ");
								map.put(str_repair[k], str);
							}
							// New rows are collected here and appended to the same ls in the
							// handler. setAdapter then rebuilds the adapter over the whole list.
							more.add(map);
						}
						msg.obj=more;
						msg.what=1;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what=-1;
					}
			}
			else if(back[0].equals("-2"))
				msg.what=-2;
			else
				msg.what=-1;
			// Uses the separate moermHandler so load-more results get their own handling,
			// including the last-row toast for -2.
			msg.setTarget(moermHandler);
			moermHandler.sendMessage(msg);
		}
		
	};
	@SuppressLint("HandlerLeak")
	private Handler moermHandler=new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// The footer is restored before the switch, so the user can try again after a failure
    		// or an empty result.
    		list.removeFooterView(loading);
			list.addFooterView(loadmore);
    		switch(msg.what)
    		{
    			case 1:
    				// The new rows are appended on the UI thread; setAdapter then builds a new
    				// adapter over the longer list.
    				ls.addAll((List<Map<String,Object>>) msg.obj);
    				setAdapter();
    				Toast.makeText(EqHistoryRepairListActivity.this,"刷新成功",Toast.LENGTH_SHORT).show();
    				break;
    			case -1:
    				Toast.makeText(EqHistoryRepairListActivity.this,"获取列表失败，请重试",Toast.LENGTH_SHORT).show();
    				break;
    			case -2:
    				Toast.makeText(EqHistoryRepairListActivity.this,"已经是最后一行",Toast.LENGTH_SHORT).show();
    				break;
    		}
    		dialog.dismiss();
    	}
        	
    };
    /**
     * Back key ends the activity; the event is still passed on to the superclass.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
			this.finish();
		return super.onKeyDown(keyCode, event);
	}
}
