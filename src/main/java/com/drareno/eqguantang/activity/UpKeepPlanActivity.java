/*
 * Shows a paged list of maintenance plans fetched from a web service, ten rows per request, and
 * routes taps to either an execution screen or a read-only details screen. init() and
 * onActivityResult() replace the adapter and start loadRun on a background thread, which asks
 * WebserviceImport for the next page. It posts the adapter it read from plus the raw result to
 * mHandler, which parses the JSON with setJson() and getIsExecute() on the UI thread and appends
 * the rows. The fields status, SQL and isExecute are shared by these paths and select which plans
 * are requested and whether a row can be executed.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.UpKeepPlanAdapter;
import com.drareno.eqguantang.dialog.UpKeepPlanPopuWindow;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**      
 * 类说明：保养计划
 */
public class UpKeepPlanActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	
	private ImageButton back;
	private ListView list;
	private Button bt_sift;
	private LinearLayout layout_title;
	/**
	 * Footer row shown while a page is loading; its presence in the list also stops the scroll
	 * listener from starting a second load.
	 */
	private View loading;
	
	/**
	 * Current adapter. It is replaced whenever the filter, status or data changes, and mHandler
	 * compares against it to drop late pages.
	 */
	private UpKeepPlanAdapter adapter;
	
	private TextView title;

	/**
	 * Keys copied from each JSON row into the row map, each value as a string. "id" doubles as the
	 * paging cursor and "nextT" is rewritten by setJson().
	 */
	private String[] jsonKeys = { "id", "EqID", "EqName","Eqbh" , "ggxh",
			"sblb", "sydwName" , "wxjb", "RepairGroup", "jhType", "intervals",
			"prevT" , "nextT", "ResJh1" , "ResJh2", "wxry", "jhdesc" };
	/**
	 * Parallel to labelKeys by index (15 entries each); onItemClick pairs labels[i] with the row
	 * value at labelKeys[i].
	 */
	private String[] labels={
			"设备名称",  "设备编号" , "规格型号" , "设备分类", "所在部门" ,
			"保养级别", "维保班组"	, "循环方式", "循环周期", "上次保养" ,
			"下次保养时间" , "保养部位" , "保养标准" , "保养人员" , "计划描述"
			};
	private String[] labelKeys={
			"EqName", "Eqbh", "ggxh", "sblb", "sydwName",
			"wxjb", "RepairGroup", "jhType", "intervals", "prevT",
			"nextT", "ResJh1", "ResJh2", "wxry", "jhdesc"
			};
	/**
	 * Filter text returned by SiftUpkeepActivity under "sql" and sent with every page request;
	 * empty until a filter is chosen.
	 */
	private String SQL="";
	/**
	 * Plan counts handed in by the launching screen; they are only shown in the title popup and
	 * never refreshed here.
	 */
	private String upkeepCount="";
	private String upkeepNewCount="";
	private String upkeepLastCount="";
	private String upkeepTomorrowCount="";
	private String upkeepTomorrowNewCount="";
	private String upkeepTomorrowLastCount="";
	private String upkeepOverdueCount="";
	/**
	 * Taken from the most recent successful page; false until one arrives or if the flag cannot be
	 * read.
	 */
	private boolean isExecute =false;
	
	/**
	 * The popup options set 1 to 7 in the listed order, and 7 (expired) makes onItemClick open
	 * details only.
	 */
	private int status=1;// 查询条件，可执行，今日新增，今日所到期，明日可执行，明日新增，明日到期，过期

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_upkeep_plan);
		
		initControl();
		init();
		
		// These extras are read after init() has already started the first load, which does not
		// use them.
		Intent intent =this.getIntent();
		upkeepCount=intent.getStringExtra("upkeepCount");
		upkeepNewCount=intent.getStringExtra("upkeepNewCount");
		upkeepLastCount=intent.getStringExtra("upkeepLastCount");
		upkeepTomorrowCount=intent.getStringExtra("upkeepTomorrowCount");
		upkeepTomorrowNewCount=intent.getStringExtra("upkeepTomorrowNewCount");
		upkeepTomorrowLastCount=intent.getStringExtra("upkeepTomorrowLastCount");
		upkeepOverdueCount=intent.getStringExtra("upkeepOverdueCount");


	}
	
	/**
	 * 初始化控件
	 */
	private void initControl(){
		back=(ImageButton) this.findViewById(R.id.back);
		list=(ListView) this.findViewById(R.id.list);
		bt_sift=(Button) this.findViewById(R.id.bt_sift);
		title=(TextView) this.findViewById(R.id.title);
		layout_title=(LinearLayout) this.findViewById(R.id.layout_title);
		loading=getLayoutInflater().inflate(R.layout.gteq_loading, null);
		
		back.setOnClickListener(this);
		bt_sift.setOnClickListener(this);
		layout_title.setOnClickListener(this);
		list.setOnItemClickListener(this);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener(){

			private int lastItemIndex;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, e.g. first 5 and 6 visible gives 10, which
				// matches an adapter of 11 rows.
				lastItemIndex=firstVisibleItem+visibleItemCount-1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops on the last data row and no footer is
				// present, i.e. no load is already running.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&&lastItemIndex==adapter.getCount()-1
						&&list.getFooterViewsCount()==0){
					if(WebserviceHelper.isOpenNetwork(UpKeepPlanActivity.this)&&MyAppShared.getLoginFlag(UpKeepPlanActivity.this)==1)
					{
						list.addFooterView(loading);

					new Thread(loadRun).start();}
					else if(!WebserviceHelper.isOpenNetwork(UpKeepPlanActivity.this)&&MyAppShared.getLoginFlag(UpKeepPlanActivity.this)==1){
						Toast.makeText(UpKeepPlanActivity.this, "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UpKeepPlanActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
					}

				}
			}
			
		});
		
	
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		// Every call starts from an empty adapter, so switching status discards the rows already
		// shown.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	
		adapter = new UpKeepPlanAdapter(this, list);
		this.list.addFooterView(loading);
		this.list.setAdapter(adapter);	
		if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1)
		{
			
			new Thread(loadRun).start();
		}
		else {
			// No request will remove the footer in this branch, so it is removed here.
			this.list.removeFooterView(loading);
			
			  if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
				Toast.makeText(this, "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
			}
		}
	
		
	}
	/**
	 * 读取线程
	 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// Captures the adapter this page belongs to, so mHandler can tell whether it has since
			// been replaced.
			final UpKeepPlanAdapter target = adapter;
	
			List<Map<String, Object>> list = target.getData();
		
			int i = 0;
			if(list!=null&&list.size()>0){
				// Cursor is the last row's id; an empty list, a missing id or a non-numeric id
				// sends 0. For example, a last id of "42" sends 42.
				String id=((list.get(list.size()-1).get("id")==null)?"":list.get(list.size()-1).get("id").toString());
			
				if(DecimalsHelper.isNumeric(id)){
					 i=Integer.parseInt(id);
			
				}
				
			}
				
				// Network call runs on this worker thread; the result reaches the UI thread only
				// through mHandler.
				msg.obj = new Object[]{ target, WebserviceImport.getUpKeepPlanList(10,
					SQL, i, status,UpKeepPlanActivity.this) };
				msg.setTarget(mHandler);
				mHandler.sendMessage(msg);
			
	

		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The footer is removed for every reply, including failed and stale ones, which
			// re-enables the scroll trigger.
			list.removeFooterView(loading);
			Object[] payload = (Object[])msg.obj;
			// A page requested for an adapter that has since been replaced is dropped.
			if(payload[0]!=adapter){
				return;
			}
			List<Map<String, Object>> maps=new ArrayList<Map<String, Object>>();
			String[] info = (String[])payload[1];
			// info[0] "1" means success with the JSON in info[1]; otherwise info[2] holds a
			// message to show.
			if(info[0].equals("1")){
				maps = setJson(info[1],jsonKeys);
				isExecute=getIsExecute(info[1]);
			}else{
				Toast.makeText(UpKeepPlanActivity.this, info[2], Toast.LENGTH_SHORT).show();
			}
			
			// On failure an empty list is appended, so the list keeps its existing rows.
			adapter.addListData(maps);
		
				
			}

	};
	/**
	 * 封装Json的List数据
	 * @param json
	 * @param KeyArr
	 * @return
	 */
	private List<Map<String, Object>> setJson(String json,String[] KeyArr) {
		// Expects an object whose "tb_UpKeepPlan" member is a string that itself holds a JSON
		// array, so it is parsed a second time.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject object = new JSONObject(json);
			String table=object.getString("tb_UpKeepPlan");
			JSONArray array =new JSONArray(table);
			JSONObject data = null;
			for (int i = 0; i < array.length(); i++) {
				data = (JSONObject) array.opt(i);
				Map<String, Object> map = new HashMap<String, Object>();
				
					for (int j = 0; j < KeyArr.length; j++) {
						// A missing key throws and ends parsing. Rows finished before it are still
						// returned, and the row being built is not.
						String item = data.getString(KeyArr[j]);
						if(KeyArr[j].equals("nextT")){
							item=item.replaceAll("T", " ").replaceAll("T", " ");
							String nextEndT =data.getString("nextEndT").replaceAll("T", " ");
							if(item.length()>10){
								item=item.substring(0, 10);
							}
							if(nextEndT.length()>10){
								nextEndT=nextEndT.substring(0, 10);
							}
							// For a start "yyyy-MM-ddThh:mm:ss" and a different end day, the value
							// becomes "yyyy-MM-dd至yyyy-MM-dd"; the end is skipped when equal,
							// empty or the text "null".
							if(!item.equals(nextEndT)&&nextEndT!=null&&!nextEndT.equals("")&&!nextEndT.equals("null"))
							{
								item+="至"+nextEndT;
							}
						}
						if(jsonKeys[j].equals("prevT")){
							item=item.replaceAll("T", " ");
						}
					
						map.put(KeyArr[j],item);
					}
				list.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 读取是否可执行计划的标志
	 * @param json
	 * @return
	 */
	private boolean getIsExecute(String json){
		// Reads the top-level "isExecute"; any parse error or missing key yields false.
		boolean isExecute=false;
		try {
			JSONObject object = new JSONObject(json);
			isExecute=object.getBoolean("isExecute");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isExecute;
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_sift:
			Intent intent=new Intent();
			intent.setClass(UpKeepPlanActivity.this, SiftUpkeepActivity.class);
			// Request code 2 marks the filter screen; its result is handled in onActivityResult.
			startActivityForResult(intent, 2);
			break;
		case  R.id.layout_title:

			// The screen width in pixels is passed so the popup can size itself.
			DisplayMetrics dm = new DisplayMetrics();  
		    this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		    int widthPixels= dm.widthPixels;  

			UpKeepPlanPopuWindow upKeepPlanWindow = new UpKeepPlanPopuWindow(v, UpKeepPlanActivity.this,widthPixels);
			upKeepPlanWindow.ShowWin(upkeepCount, upkeepNewCount, upkeepLastCount, upkeepTomorrowCount, upkeepTomorrowNewCount, upkeepTomorrowLastCount, upkeepOverdueCount);
			upKeepPlanWindow.setOnClickListenerToday(new UpKeepPlanPopuWindow.OnLayoutClickListener(){
				public void onClick() {
					title.setText("今日可执行计划");
					// Each option sets status before init(), because loadRun reads status when it
					// sends the request.
					UpKeepPlanActivity.this.status=1;
					UpKeepPlanActivity.this.init();

				}
			});
			upKeepPlanWindow.setOnClickListenerToday_new(new UpKeepPlanPopuWindow.OnLayoutClickListener(){
				public void onClick() {
					title.setText("今日新增计划");
					UpKeepPlanActivity.this.status=2;
					UpKeepPlanActivity.this.init();
				}
			});
			upKeepPlanWindow.setOnClickListenerToday_last(new UpKeepPlanPopuWindow.OnLayoutClickListener(){
				public void onClick() {
					title.setText("今日到期计划");
					UpKeepPlanActivity.this.status=3;
					UpKeepPlanActivity.this.init();
				}
			});
			upKeepPlanWindow.setOnClickListenerTomorrow(new UpKeepPlanPopuWindow.OnLayoutClickListener(){
				public void onClick() {
					title.setText("明日可执行计划");
					UpKeepPlanActivity.this.status=4;
				
					UpKeepPlanActivity.this.init();
				}
			});
			upKeepPlanWindow.setOnClickListenerTomorrow_new(new UpKeepPlanPopuWindow.OnLayoutClickListener(){
				public void onClick() {
					title.setText("明日新增计划");
					UpKeepPlanActivity.this.status=5;
					UpKeepPlanActivity.this.init();
				}
			});
			upKeepPlanWindow.setOnClickListenerTomorrow_last(new UpKeepPlanPopuWindow.OnLayoutClickListener(){
				public void onClick() {
					title.setText("明日到期计划");
					UpKeepPlanActivity.this.status=6;
					UpKeepPlanActivity.this.init();
				}
			});
			upKeepPlanWindow.setOnClickListenerOverdue(new UpKeepPlanPopuWindow.OnLayoutClickListener(){
				public void onClick() {
					title.setText("已过期计划");
					UpKeepPlanActivity.this.status=7;
					UpKeepPlanActivity.this.init();
				}
			});
			

			break;

		default:
			break;
		}
		
	}
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 1 comes back from UpKeepActivity or UpKeepDetailsActivity; result 1 reloads from
		// the first page with the current filter and status.
		switch (requestCode) {
		case 1:
			if(resultCode==1){

				List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
				adapter = new UpKeepPlanAdapter(this, list);
				
				this.list.setAdapter(adapter);
				if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(UpKeepPlanActivity.this)==1)
				{
					this.list.addFooterView(loading);
					
					new Thread(loadRun).start();}
				else if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(UpKeepPlanActivity.this)==1){
					Toast.makeText(this, "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
				}
			}
			
			
			break;
		case 2:
			if(resultCode==1){
				// Stores the new filter before reloading, so this and later pages use it.
				SQL=intent.getStringExtra("sql");

				List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
				adapter = new UpKeepPlanAdapter(this, list);
				this.list.setAdapter(adapter);
				if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(UpKeepPlanActivity.this)==1)
				{
					this.list.addFooterView(loading);

					new Thread(loadRun).start();}
				else if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(UpKeepPlanActivity.this)==1){
					Toast.makeText(this, "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
				}
			}
			
			
			break;

		default:
			break;
		}

	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		Intent intent=new Intent();
		List<Map<String,Object>> data=adapter.getData();
		// Positions at or past the data size are the loading footer, so taps there are ignored.
		if(position>=data.size()){
			return;
		}
		// Execution is offered only when the last page allowed it, the row's date has been
		// reached, and the list is not the expired view.
		if(isExecute&& isRightTime(data.get(position).get("nextT").toString())&&status!=7)
		{
				List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
				for(int i=0;i<labels.length;i++){
					Map<String,Object> map = new HashMap<String, Object>();
					String item="";
					item=data.get(position).get(labelKeys[i]).toString();
					
					// Values stored as the text "null" become blank on the detail form.
					if(item==null||item.equals("null")){
						item="";
					}
					if(labelKeys[i].equals("nextT")||labelKeys[i].equals("prevT")){
						item=item.replaceAll("T", " ");
					}
					// "0" is shown as repeating (多次); any other value is shown as single (单次).
					if(labelKeys[i].equals("jhType")){
						if(item.equals("0")){
							item="多次";
						}else{
							item="单次";
						}
					}
					map.put("name", labels[i]);
					map.put("value", item);
					list.add(map);
				}
				intent.putExtra("wxjb", data.get(position).get("wxjb").toString());
				// The id must be numeric here; a non-numeric id throws NumberFormatException.
				intent.putExtra("id", Integer.parseInt(data.get(position).get("id").toString()));
				
				intent.putExtra("ls", (Serializable)list);
				intent.setClass(UpKeepPlanActivity.this, UpKeepActivity.class);
				startActivityForResult(intent, 1);
		}else{
			
			// With no message set (isExecute false, not expired), details open without an
			// explanatory note.
			if(status==7){
				intent.putExtra("msg", "已过期计划只能查看");
			}else if(isExecute && !isRightTime(data.get(position).get("nextT").toString())){
				intent.putExtra("msg", "未到计划执行时间，只能查看计划");
			}
		
			intent.putExtra("id", Integer.parseInt(data.get(position).get("id").toString()));
			intent.setClass(UpKeepPlanActivity.this, UpKeepDetailsActivity.class);
			startActivityForResult(intent, 1);
		}
		
			
		
		
	}
	/**
	 * 判断计划时间
	 * @param nextTime
	 * @return
	 */
	private boolean isRightTime(String nextTime){
		boolean isRight=false;
		
		
		// Values shorter than 10 characters always return false. For a range "A至B" only the first
		// 10 characters, the start date, are compared.
		if(nextTime.length()>9){
			nextTime=nextTime.substring(0, 10).trim();
			
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date date_next=null;
			Calendar ca_now= Calendar.getInstance();

			Calendar ca_next=Calendar.getInstance();


			try {
				date_next = sdf.parse(nextTime);
				// Formats and reparses today's date to drop the time of day, so the comparison is
				// by calendar day only.
				String sysDate =sdf.format(new Date(System.currentTimeMillis()));
				Date date_sysDate = sdf.parse(sysDate);
				ca_next.setTime(date_next);
				ca_now.setTime(date_sysDate);
				// True when today is on or after the plan date, e.g. the same day counts as due; a
				// parse failure leaves false.
				if(ca_now.compareTo(ca_next)>=0){
					isRight=true;
				}else{
					isRight=false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isRight;
		
	}
	
	/**
	 * 返回键关闭页面
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
			
		// finish() is followed by the default handling, which would also finish the activity for
		// the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			    this.finish();
					}
		return super.onKeyDown(keyCode, event);
	}
	
}
