/*
 * Hosts a four-page upkeep entry form in a view pager and submits it to the web service as one
 * JSON document. The activity keeps, through onAttachFragment, any attached fragment that
 * implements one of four callback interfaces. Pages push field values in through setMap and read
 * the plan rows and level back through getData and getWxjb. On save it checks network and login,
 * requires a level value, and builds JSON from the map and the work-time and parts lists. It posts
 * that JSON on a background thread, and mHandler finishes with result 1 on success; leaving with
 * entered data asks first.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.UpKeepTabsAdapter;
import com.drareno.eqguantang.callback.Fragment1UpKeepCallback;
import com.drareno.eqguantang.callback.Fragment2UpKeepCallback;
import com.drareno.eqguantang.callback.Fragment3Callback;
import com.drareno.eqguantang.callback.Fragment4Callback;
import com.drareno.eqguantang.callback.FragmentUpKeepCallback;
import com.drareno.eqguantang.fragment.Fragment1_UpKeep;
import com.drareno.eqguantang.fragment.Fragment2_UpKeep;
import com.drareno.eqguantang.fragment.Fragment3_UpKeep;
import com.drareno.eqguantang.fragment.Fragment4_UpKeep;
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

public class UpKeepActivity extends FragmentActivity implements View.OnClickListener,FragmentUpKeepCallback{
	/**
	 * Order sets page order: index 1 must stay Fragment2_UpKeep, because setWorkerName casts
	 * adapter item 1 to it.
	 */
	private final Class fragments[] = {Fragment1_UpKeep.class, Fragment2_UpKeep.class,Fragment3_UpKeep.class,Fragment4_UpKeep.class};
	private ImageButton back;
	private Button bt_save;
	private FragmentTabHost mTabHost;
	private ViewPager mViewPage;
	private RadioGroup mTabRg;
	UpKeepTabsAdapter mTabsAdapter;
	/**
	 * Filled by the pages through setMap; the save check reads "wxjb" here, and getJsonstr reads
	 * ten keys from it.
	 */
	private Map<String,Object> map;
	/**
	 * The four callbacks stay null until a fragment implementing them attaches; isMod, the save
	 * path and getJsonstr call them directly, so they rely on those pages having attached.
	 */
	private Fragment1UpKeepCallback callback1;
	private Fragment2UpKeepCallback callback2;
	private Fragment3Callback callback3;
	private Fragment4Callback callback4;
	/**
	 * Plan rows passed in the "ls" extra by the details screen and handed back to pages through
	 * getData.
	 */
	private List<Map<String,Object>> ls;
	private ProgressDialog dialog;
	private String jsonstr="";
	private int id=0;
	private String wxjb="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_upkeep);
		initControl();
		init();
	}

	private void initControl() {
		back= (ImageButton) findViewById(R.id.back);
		bt_save= (Button) findViewById(R.id.bt_save);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager());
		mViewPage= (ViewPager) findViewById(R.id.pager);
		mTabRg= (RadioGroup) findViewById(R.id.tab_rg_menu);
		// A limit of 4 covers all four pages, so no page is destroyed while the user moves between
		// them and its callback and entered data stay in place.
		mViewPage.setOffscreenPageLimit(4);
		back.setOnClickListener(this);
		bt_save.setOnClickListener(this);

	}

	private void init() {
		map=new HashMap<>();
		Intent intent=getIntent();
		id=intent.getIntExtra("id",0);
		wxjb=intent.getStringExtra("wxjb");
		ls=new ArrayList<>();
		// The new empty list is replaced by the extra; when no "ls" extra is present, getData
		// returns null.
		this.ls= (List<Map<String,Object>>) intent.getSerializableExtra("ls");
		 setFragment();
	}


	private void setFragment() {
		mTabsAdapter = new UpKeepTabsAdapter(this,mTabHost, mViewPage,mTabRg);
		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			// The pager shows the pages; the (hidden) tab host only keeps the tab index, so it gets
			// empty fragments rather than second copies of the pages that would also take the callbacks.
			mTabHost.addTab(tabSpec, Fragment.class, null);
			mTabsAdapter.addTab(mTabHost.newTabSpec(i + "").setIndicator(i + ""), fragments[i], null);
		}
		// Each radio id selects tab index 0 to 3; any other id is ignored.
		mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.tab_rb_1:
						mTabHost.setCurrentTab(0);
						break;
					case R.id.tab_rb_2:
						mTabHost.setCurrentTab(1);
						break;
					case R.id.tab_rb_3:
						mTabHost.setCurrentTab(2);
						break;
					case R.id.tab_rb_4:
						mTabHost.setCurrentTab(3);
						break;
					default:
						break;
				}
			}
		});
	}


	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Each cast is tried on its own; a failed cast throws ClassCastException, which is swallowed.
	 * A fragment therefore sets only the callbacks it implements, and a later fragment
	 * implementing the same interface replaces the earlier one. The plain Fragment tabs fail every
	 * cast.
	 */
	public void onAttachFragment(Fragment fragment){  
	        super.onAttachFragment(fragment);  
	        try {  
	        	callback1 = (Fragment1UpKeepCallback) fragment;  
	        } catch (Exception e) {  
	             
	        }
		try {
			callback2 = (Fragment2UpKeepCallback) fragment;
		} catch (Exception e) {

		}try {
			callback3 = (Fragment3Callback) fragment;
		} catch (Exception e) {

		}try {
			callback4 = (Fragment4Callback) fragment;
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				if (isMod()){
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
					builder.setPositiveButton("不提交退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					finish();
				}
				break;
			case R.id.bt_save:
				// Three outcomes: online with login flag 1 submits; offline with login flag 1
				// shows the network toast; any other login flag shows the login toast, whatever
				// the network state.
				if (WebserviceHelper.isOpenNetwork(UpKeepActivity.this)&&MyAppShared.getLoginFlag(UpKeepActivity.this)==1){
					// Level is required: a missing or empty "wxjb" stops here before any list is
					// read.
					if (map.get("wxjb")==null||map.get("wxjb").toString().equals("")){
						Toast.makeText(this,"请填写保养级别",Toast.LENGTH_SHORT).show();
						return;
					}
					// An empty or null work-time list needs an extra confirmation; both the
					// confirm button and the direct path show the progress dialog and start
					// loadRun.
					List<Map<String,Object>> ls=callback3.getData();
					if (ls==null||ls.size()==0){
						AlertDialog.Builder builder=new AlertDialog.Builder(this);
						builder.setTitle("提示");
						builder.setMessage("还未填写维修工作量,若不填写,会对工作量统计造成影响!");
						builder.setPositiveButton("继续提交", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Qualified because the click parameter named dialog shadows the
								// field, and mHandler dismisses the field.
								UpKeepActivity.this.dialog=ProgressDialog.show(UpKeepActivity.this,null,"正在提交");
								new Thread(loadRun).start();
							}
						});
						builder.setNegativeButton("返回填写", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}else{
						dialog = ProgressDialog.show(UpKeepActivity.this, null, "正在提交");
						new Thread(loadRun).start();
					}
				}else if (!WebserviceHelper.isOpenNetwork(UpKeepActivity.this)&&MyAppShared.getLoginFlag(UpKeepActivity.this)==1){
					Toast.makeText(UpKeepActivity.this,"网络连接不可用,请检查网络设置",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(UpKeepActivity.this,"请先登录账号",Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

	/**
	 * Returns true when any of six keys in page two's own map (not this.map) is non-null and not
	 * "", or when the work-time or parts list has rows. Only these six of the ten submitted keys
	 * count.
	 */
	private boolean isMod() {
		Map<String,Object> m=callback2.getData();
		List<Map<String,Object>> ls=callback3.getData();
		List<Map<String,Object>> ls2=callback4.getData();
		String[] key={"RepairMans","wxzt","wxjb","stopTime","wxfy","wtyy"};
		for (String s:key) {
			if (m.get(s)!=null&&!m.get(s).equals("")){
				return true;
			}
		}
		if (ls!=null&&ls.size()>0){
			return true;
		}
		if (ls2!=null&&ls2.size()>0){
			return true;
		}

		return false;
	}

	/**
	 * Runs getJsonstr and the upload off the main thread and posts the String[] reply to mHandler,
	 * so the dialog and toast are handled on the main thread.
	 */
	Runnable loadRun = new Runnable() {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = WebserviceImport.addUpkeep(getJsonstr(),id,UpKeepActivity.this);
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The reply is read as at least three strings: "1" in slot 0 means success, which sets
		// result 1 and finishes. Slot 2 is shown as a toast in every case.
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] strings= (String[]) msg.obj;
			if (strings[0].equals("1")){
				Intent intent=new Intent();
				UpKeepActivity.this.setResult(1,intent);
				UpKeepActivity.this.finish();


			}
			Toast.makeText(UpKeepActivity.this,strings[2],Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Builds {"tb_Upkeep":{ten keys},"tb_ManWork":[...],"tb_UpkeepParts":[...]}, with missing
	 * values written as "". Returns "" if a JSONException occurs.
	 */
	private String getJsonstr() {
		String json="";
		List<Map<String,Object>> list1=callback3.getData();
		List<Map<String,Object>> list2=callback4.getData();
		String[] upkeepkey={"RepairMans","wxzt","wxjb","isStop","stopTime","wxfy","wtyy","useTime","WxTimeBegin","WxTimeEnd"};
		String[] manworkkey={"manid","name","WorkHour","WorkBegin","WorkEnd"};
		String[] manworkkey2={"id","xm","WorkHour","WorkBegin","WorkEnd"};
		String[] listkey={"NewSn","OldSn","pjid","sl"};


		if(map!=null){
			JSONObject json1=new JSONObject();
			JSONObject js1=new JSONObject();
			JSONObject js2;
			JSONObject js3;
			JSONArray jsonArray1=new JSONArray();
			JSONArray jsonArray2=new JSONArray();
			try {
				for (int i = 0; i < upkeepkey.length; i++) {
					String a= (String) map.get(upkeepkey[i]);
					if(a==null){
						a="";
					}
					js1.put(upkeepkey[i],a);
				}
				json1.put("tb_Upkeep",js1);

				if(list1!=null&&list1.size()>0){
					for (int i = 0; i <list1.size() ; i++) {
						js3=new JSONObject();
						// read with the list's keys, write with the server's keys
						for (int j = 0; j <manworkkey2.length ; j++) {
							// Reads with the list's keys and writes with the server's keys: a row
							// {"id":"7","xm":"A"} becomes
							// {"manid":"7","name":"A","WorkHour":"","WorkBegin":"","WorkEnd":""}.
							String a= (String) list1.get(i).get(manworkkey2[j]);
							if(a==null){
								a="";
							}
							js3.put(manworkkey[j],a);
						}
						jsonArray1.put(js3);
					}
					json1.put("tb_ManWork",jsonArray1);
				}else{
					// Putting null into an org.json JSONObject removes the key, so with no rows
					// "tb_ManWork" is left out of the output rather than sent as null.
					json1.put("tb_ManWork",null);
				}

				if(list2!=null&&list2.size()>0){

					for (int i = 0; i <list2.size() ; i++) {
						js2=new JSONObject();
						for (int j = 0; j <listkey.length ; j++) {
							String a;
							// Only "pjid" is renamed: it takes the row's "id". The other three
							// keys keep the same name on both sides.
							if(listkey[j].equals("pjid")){
								a = (String) list2.get(i).get("id");
							}else {
								a = (String) list2.get(i).get(listkey[j]);
							}
							if(a==null){
								a="";
							}
							js2.put(listkey[j],a);
						}
						jsonArray2.put(js2);
					}
					json1.put("tb_UpkeepParts",jsonArray2);
				}else{
					// As with tb_ManWork, null removes the key, so an empty parts list leaves
					// "tb_UpkeepParts" out.
					json1.put("tb_UpkeepParts",null);
				}
				json=json1.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so super does not also handle it.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (isMod()){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
				builder.setPositiveButton("不提交退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				finish();
			}
			return true;
		}
		// Every key other than back gets the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public List<Map<String, Object>> getData() {
		return ls;
	}

	@Override
	public void setMap(String key, String vlaue) {
		// A repeated key overwrites the earlier value.
		map.put(key,vlaue);
	}

	@Override
	public void setWorkTime(List<Map<String,Object>> list) {
			// Work-time rows pass through to whichever page implements Fragment3Callback;
			// getWorkTimeList reads them back from the same page.
			callback3.setList(list);
	}

	@Override
	public List<Map<String,Object>> getWorkTimeList() {
		return callback3.getData();
	}

	@Override
	public void setWorkerName(List<Map<String,Object>> ls1) {
		// The worker list goes both to the Fragment2UpKeepCallback holder and to the pager's item
		// 1 through setWorkerff.
		callback2.setWorker(ls1);
		Fragment2_UpKeep fragment2_upKeep=(Fragment2_UpKeep) mTabsAdapter.getItem(1);
		fragment2_upKeep.setWorkerff(ls1);
	}

	@Override
	public String getWxjb() {
		return wxjb;
	}
}
