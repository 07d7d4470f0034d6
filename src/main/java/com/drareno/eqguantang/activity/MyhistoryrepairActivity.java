/*
 * Shows a paged list of the user's past repair records for one chosen period, fetched from a web
 * service off the main thread. init clears the shared list ls, rebuilds the adapter and, when the
 * network is open and the login flag is 1, starts loadRun. loadRun requests the next 10 records
 * from the adapter's current count and posts the result to mHandler, which parses it into ls
 * through setJson and removes the loading footer. Scrolling to the last row loads another page,
 * the title popup changes status and restarts from init, and tapping a row sends its fields to the
 * details screen.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.dialog.MyHistoryRepairPopuWindow;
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

/**
 * 我的历史维修类
 */
public class MyhistoryrepairActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	//加载更多时的底部视图
	private View loading;
	//标题布局
	private LinearLayout layout_title;
	//返回按纽 耗时，设备数量,标题
	private ImageButton back;
	private TextView tv_hours,tv_num,title;
	//全局对话框 listview
	private ProgressDialog dialog;
	private ListView list;
	//全局 适配器 状态
	private SimpleAdapter listItemAdapter;
	/**
	 * Period code sent with every request; the six popup choices set it to 1 through 6, and 1 is
	 * the value used before any choice.
	 */
	private int status=1;
	//装json 生产数据
	private List<Map<String, Object>> ls;
	//提取json数据对应的字段
	private String[]str=new String[]{"RepairID","EqNameX","EqbhX","ggxhX","wxdh","wxbeginTime","wxtimeEnd","WorkHour",
			"RepairMans","sxsj","wxyy","wtyy","WorkBegin","WorkEnd"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_myhistoryrepair);
		initControl();
		init();
	}
	
	/**初始化控件*/
	private void initControl() {
		back=(ImageButton) findViewById(R.id.back);
		tv_hours=(TextView) findViewById(R.id.tv_hours);
		tv_num=(TextView) findViewById(R.id.tv_num);
		title=(TextView) findViewById(R.id.title);
		list=(ListView) findViewById(R.id.list);
		loading=getLayoutInflater().inflate(R.layout.gteq_loading, null);
		layout_title=(LinearLayout) findViewById(R.id.layout_title);
		back.setOnClickListener(this);
		layout_title.setOnClickListener(this);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			//最后显示
			private int lastItemIndex;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Loads only when scrolling stops on the adapter's last row and no footer is
				// showing; the footer stays attached while a load runs, so repeated scrolls cannot
				// start a second load at the same time.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastItemIndex == listItemAdapter.getCount() - 1&&list.getFooterViewsCount()==0){
					if(WebserviceHelper.isOpenNetwork(MyhistoryrepairActivity.this)&&MyAppShared.getLoginFlag(MyhistoryrepairActivity.this)==1){
						list.addFooterView(loading);
						new Thread(loadRun).start();
				    }else if(!WebserviceHelper.isOpenNetwork(MyhistoryrepairActivity.this)&&MyAppShared.getLoginFlag(MyhistoryrepairActivity.this)==1){
				    	Toast.makeText(MyhistoryrepairActivity.this, "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
				    }else{
				    	Toast.makeText(MyhistoryrepairActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
				    }
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, e.g. first 3 with 7 visible gives 9, which
				// matches a 10-row adapter's last index.
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init(){
		// A fresh list and adapter make the adapter count 0, so the next request starts again from
		// offset 0 instead of appending to the old period.
		ls=new ArrayList<Map<String,Object>>();
		//清空list
		tv_hours.setText("0");
		tv_num.setText("0");
		//添加适配器
		setAdapter(ls);
		if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
			// Kept in the field so mHandler can dismiss it; loads started by scrolling show only
			// the footer.
			dialog=ProgressDialog.show(this, null, "正在加载");
			new Thread(loadRun).start();
	    }else if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
	    	Toast.makeText(this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
	    }else{
	    	Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**传递状态加载数据*/
	@SuppressLint("HandlerLeak")
	Runnable loadRun=new Runnable() {
		
		@Override
		public void run() {
			Message message=new Message();
			// Offset is the rows already loaded and the page size is 10, so after two pages the
			// request starts at 20. The result must be a String array: element 0 is "1" on
			// success, element 1 the JSON and element 2 an error message.
			message.obj=WebserviceImport.getMyHistoryRepair(listItemAdapter.getCount(), 10, status, MyhistoryrepairActivity.this);
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};
	/**加载并解析json数据*/
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(dialog!=null){
				dialog.dismiss();
			}
			String []str=(String[]) msg.obj;
			if(str[0].equals("1")){
				setJson(str[1],ls);
			}else{
				Toast.makeText(MyhistoryrepairActivity.this, str[2], Toast.LENGTH_SHORT).show();
			}
			// The footer is removed in both branches so that the next scroll to the end can
			// trigger a load again.
			list.removeFooterView(loading);
			
		};
	};
	/**
	 * 设置adapter
	 */
	private void setAdapter(List<Map<String, Object>> ls) {
		//生成适配器的Item和动态的对应关系
		listItemAdapter=new SimpleAdapter(this, ls, R.layout.gteq_item_myhistoryrepair, 
				new String[]{"wxdh","WorkBegin","WorkEnd","RepairMans","EqNameX","WorkHour"}, 
				new int[]{R.id.item_dh,R.id.item_begintime,R.id.item_endtime,R.id.item_repairman,R.id.item_name,R.id.tv_hours});
		list.setAdapter(listItemAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.back:
			finish();
			break;
		//标题布局
		case R.id.layout_title:
			// The screen width is read here and passed to the popup.
			DisplayMetrics dm = new DisplayMetrics();
			//取得窗口属性
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			//窗口的宽度
			int width=dm.widthPixels;
			MyHistoryRepairPopuWindow window=new MyHistoryRepairPopuWindow(v, MyhistoryrepairActivity.this, width);
			window.ShowWin();
			//设置点击事件
			window.setOnClickListenerToday(new MyHistoryRepairPopuWindow.OnLayoutClickListener() {
				
				@Override
				public void onClick() {
					title.setText("今日维修");
					// Each period choice sets its title and status, then calls init, which
					// discards the current rows and reloads from offset 0.
					status=1;
					init();
				}
			});
			window.setOnClickListener_yestoday(new MyHistoryRepairPopuWindow.OnLayoutClickListener() {
				
				@Override
				public void onClick() {
					title.setText("昨日维修");
					status=2;
					init();
				}
			});
			window.setOnClickListener_theweek(new MyHistoryRepairPopuWindow.OnLayoutClickListener() {
				
				@Override
				public void onClick() {
					title.setText("本周维修");
					status=3;
					init();
				}
			});
			window.setOnClickListener_lastweek(new MyHistoryRepairPopuWindow.OnLayoutClickListener() {
				
				@Override
				public void onClick() {
					title.setText("上周维修");
					status=4;
					init();
				}
			});
			window.setOnClickListener_themonth(new MyHistoryRepairPopuWindow.OnLayoutClickListener() {
				
				@Override
				public void onClick() {
					title.setText("本月维修");
					status=5;
					init();
					
				}
			});
			window.setOnClickListener_lastmonth(new MyHistoryRepairPopuWindow.OnLayoutClickListener() {
				
				@Override
				public void onClick() {
					title.setText("上月维修");
					status=6;
					init();
				}
			});
			break;
		}
	}
	/**
	 * 解析json
	 */
	private void  setJson(String json,List<Map<String, Object>> ls){
			try {
				JSONObject object=new JSONObject(json);
				// The totals are overwritten by each page's values, and a missing or JSON-null
				// field shows 0.
				float hours=object.isNull("hours")?0:Float.parseFloat(object.get("hours").toString());
				tv_hours.setText(String.valueOf(hours));
				int num=object.isNull("num")?0:Integer.parseInt(object.get("num").toString());
				tv_num.setText(String.valueOf(num));
				JSONObject obj;
					// "data" holds a nested JSON text that is parsed again; rows are appended only
					// when its "ok" equals "true", and "ds" is itself a JSON array held as a
					// string.
					obj = new JSONObject(object.get("data").toString());
					if(obj.getString("ok").equals("true")){
						String str=obj.getString("ds");
						JSONArray jsons=new JSONArray(str);
						for (int i = 0; i < jsons.length(); i++) {
							JSONObject json_new=(JSONObject) jsons.opt(i);
							HashMap<String, Object> map=new HashMap<String, Object>();
							for (int j = 0; j < this.str.length; j++) {
								// getString throws JSONException when a key is absent; the catch
								// below then stops the rest of the page.
								String data=json_new.getString(this.str[j]);
								// The text "null" becomes an empty string so the list shows
								// nothing instead of the word.
								if(data.equals("null")){
									data="";
								}
								if(this.str[j].equals("wxtimeEnd")||this.str[j].equals("wxbeginTime")||this.str[j].equals("sxsj")||this.str[j].equals("WorkBegin")||this.str[j].equals("WorkEnd")){
									// For the five time fields, the "T" between the date and the
									// time becomes a space.
									data=data.replace("T", " ");
								}
								// An empty work-hour value is shown as "0".
								if(this.str[j].equals("WorkHour")&&(data==null||data.equals(""))){
									data="0";
								}
								map.put(this.str[j], data);
							}
							ls.add(map);
						}
						// The adapter holds the same list object, so rows added to ls appear once
						// it is notified.
						listItemAdapter.notifyDataSetChanged();
								}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	//点击进入详情
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Ignores positions with no record behind them, such as the footer row at index ls.size().
		if(position>=ls.size()){
			return;
		}
		Intent intent=new Intent();
		intent.setClass(this, MyRepairDetailsActivity.class);
		intent.putExtra("info", getBundel(position,ls));
		startActivity(intent);
	}
	//封装bundle
	private Bundle getBundel(int position ,List<Map<String, Object>> ls ) {
		Bundle bundle=new Bundle();
		for (int i = 0; i < str.length; i++) {
			// Copies all 14 fields in str as strings, including those the list row does not
			// display.
			bundle.putString(str[i], (String) ls.get(position).get(str[i]));
		}
		return bundle;
	}
	//重写返回按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
