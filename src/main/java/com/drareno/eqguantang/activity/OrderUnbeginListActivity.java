/*
 * Shows a paged list of repair orders of one fixed status and routes a tapped order to an editable
 * or view-only screen, depending on the user's right and the order's assignees. Loading runs
 * loadRun on a new thread, which fetches the repair-man right and then the next 20 rows after the
 * last loaded id. loadRun posts the outcome to mHandler, which updates the list on the main
 * thread. A first load starts only when the network is up and the login flag is 1.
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
import com.drareno.eqguantang.adapter.UnbeginRepairListAdapter;
import com.drareno.eqguantang.helper.DecimalsHelper;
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

public class OrderUnbeginListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView list;
	private ImageButton back;
	private TextView title;
	private ProgressDialog dialog;
	private View loadmore,loading;
	private UnbeginRepairListAdapter adapter;
	private String[] fields={"id","EqID","FindTime","LogTime","BugDesc","BugLev","LogMan","BugSN","DepIndex","Gzlb","DepName",
			"RepairGroup","FaultClassIndex","EqName","Eqbh","ggxh","Stutas","RepairMan","RepairMans"};
	/**
	 * Written by the loader thread from the rights call. It stays empty until a load succeeds, and
	 * until then every tap opens the view-only screen.
	 */
	private String right="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_oederlist);
		initControl();
		init();
	}
	private void initControl(){
		list=(ListView)findViewById(R.id.list);
		back=(ImageButton)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.title);
		loadmore=getLayoutInflater().inflate(R.layout.gteq_loadbut,null);
		loading=getLayoutInflater().inflate(R.layout.gteq_loading,null);
		back.setOnClickListener(this);
		list.setOnItemClickListener(this);
		// Each tap starts a new loader thread. The button is removed first, so the same page isn't
		// requested twice.
		loadmore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				list.removeFooterView(loadmore);
				list.addFooterView(loading);
				new Thread(loadRun).start();
			}
		});
	}
	private void init(){
		Intent intent=getIntent();
		title.setText(intent.getStringExtra("title"));
		setAdapter(new ArrayList<Map<String, Object>>());
		if (WebserviceHelper.isOpenNetwork(OrderUnbeginListActivity.this)&&MyAppShared.getLoginFlag(OrderUnbeginListActivity.this)==1) {
			// Must be set before loadRun starts, since mHandler dismisses it unconditionally.
			dialog=ProgressDialog.show(OrderUnbeginListActivity.this,null,"正在加载");
			new Thread(loadRun).start();
		}else if (!WebserviceHelper.isOpenNetwork(OrderUnbeginListActivity.this)&&MyAppShared.getLoginFlag(OrderUnbeginListActivity.this)==1) {
			Toast.makeText(OrderUnbeginListActivity.this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(OrderUnbeginListActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Runs off the main thread and reports only through a message. If the rights call returns
	 * status 1, the right is stored and the last loaded row's id becomes the point to continue
	 * from: an empty list, a missing id or a non-numeric id all give 0, and a last id of 57 gives
	 * 57. The message then carries the list call's results with what 1. Otherwise it carries the
	 * rights call's results with what -101.
	 */
	Runnable loadRun = new Runnable() {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message m=new Message();
			String[] results=WebserviceImport.getRight_RepairMan(OrderUnbeginListActivity.this);
			if (results[0].equals("1")) {
				OrderUnbeginListActivity.this.right=results[1];
				int id=0;
				List<Map<String,Object>> list=adapter.getData();
				if (list!=null&&list.size()>0) {
					String did="";
					if(list.get(list.size()-1).get("id")==null)did="";
					else did=list.get(list.size()-1).get("id").toString();				
					if(DecimalsHelper.isNumeric(did))id=Integer.parseInt(did);
				}
				results=WebserviceImport.getRepairListByStatus(20, "", id, 4, OrderUnbeginListActivity.this);
				m.what=1;
			}else {
				m.what=-101;
			}
			m.obj=results;
			m.setTarget(mHandler);
			mHandler.sendMessage(m);	
		}
	};
	/**
	 * Created on the main thread during construction, so its messages run there and may touch
	 * views. Every message dismisses the dialog and the spinner. Only what > 0 with status 1
	 * yields rows; other cases show results[2].
	 */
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
					Toast.makeText(OrderUnbeginListActivity.this, results[2], Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(OrderUnbeginListActivity.this, results[2], Toast.LENGTH_SHORT).show();
			}
			adapter.addListData(list);
			// Counts every row held, not just this batch. Once 20 or more are loaded, the
			// load-more footer returns after each load, even one that added nothing.
			if(adapter.getData().size()>19){
				OrderUnbeginListActivity.this.list.addFooterView(loadmore);
			}
		}	
	};
	private void setAdapter(List<Map<String,Object>> list){
		adapter=new UnbeginRepairListAdapter(OrderUnbeginListActivity.this, list);
		this.list.setAdapter(adapter);
	}
	/**
	 * Expects an object whose ok is the text true and whose ds holds the rows as array text; any
	 * other ok gives an empty list. Each row must carry all keys in fields. A null value becomes
	 * empty, and each T in FindTime becomes a space. A missing key ends parsing and keeps the rows
	 * read so far.
	 */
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		List<Map<String,Object>> list2=adapter.getData();
		// Rejects footer and negative positions before indexing.
		if(position<0||position>=list2.size())return;
		Intent ii=new Intent();
		// Only a right of 1, with the current user among the row's RepairMan names, opens the
		// editable screen. Every other case opens the view-only screen with a message explaining
		// why.
		if(right.equals("1")){
			if (isInsideRepairMan((String)list2.get(position).get("RepairMan"), MyAppShared.getName(OrderUnbeginListActivity.this))) {
				ii.putExtra("id", (String)list2.get(position).get("id"));
				ii.putExtra("status", (String)list2.get(position).get("Stutas"));
				ii.setClass(OrderUnbeginListActivity.this, RepairActivity.class);
				startActivityForResult(ii, 1);
			}else {
				ii.putExtra("id", (String)list2.get(position).get("id"));
				ii.putExtra("status", (String)list2.get(position).get("Stutas"));
				ii.putExtra("msg", "你不是此维修单的维修人员,只有查看权限");
				ii.setClass(OrderUnbeginListActivity.this,RepairShowActivity.class);
				startActivity(ii);
			}			
		}else {
			ii.putExtra("id", (String)list2.get(position).get("id"));
			ii.putExtra("status", (String)list2.get(position).get("Stutas"));
			ii.putExtra("msg", "非维修人员只有查看权限");
			ii.setClass(OrderUnbeginListActivity.this, RepairShowActivity.class);
			startActivity(ii);
		}
		
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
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
	/**
	 * An empty, blank or lone-comma assignee list counts as a match, so such orders open for
	 * editing for anyone whose right is 1. Otherwise names are split on commas and compared
	 * exactly, without trimming: "A,B" matches B, but "A, B" does not, because its second part is
	 * " B".
	 */
	private boolean isInsideRepairMan(String repairMans, String name) {
		boolean ret=false;
		if(repairMans==null||repairMans.trim().equals("")||repairMans.trim().equals(",")){
			ret=true;
		}else {
			String[] re=repairMans.split(",");
			if(re.length>0){
				for (int i = 0; i < re.length; i++) {
					if(re[i].equals(name))
						return true;
				}
			}
		}
		return ret;
	}
}
