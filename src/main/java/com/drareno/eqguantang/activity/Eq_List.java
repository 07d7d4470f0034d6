/*
 * Shows a list of equipment records and lets the user narrow it by search text, a filter screen,
 * an NFC tag or a UHF tag scan. When the network is open and the stored login flag is 1, queries
 * run on a worker thread through the web service helpers, which fetch pages of 10 rows keyed by
 * the last row's id and post a status code to a handler that redraws the list. Otherwise rows come
 * from the local tb_Eq table on the UI thread. The shared SQL field carries the current condition:
 * web queries get a fragment starting with " and ", local ones a fragment starting with " where ",
 * and paging reuses whatever SQL last held. Tapping a row either opens details or, when started
 * with from 1, stores the row locally and returns it to the caller.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.nfc.DevBeep;
import com.drareno.eqguantang.nfc.NfcHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;
import com.velderel.uhf.tech.ISO1800_6C;
import com.velderel.uhf.tech.IUhfCallback;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Eq_List extends Activity implements OnClickListener,
		OnItemClickListener {

	private EditText ed_search;
	private Button search, sift,readBtn;
	private RelativeLayout layout_search;
	private ImageButton back;
	private ListView list;
	private List<Map<String, Object>> ls;
	private SimpleAdapter listItemAdapter;
	private View loading;
	private ProgressDialog dialog;
	/**
	 * Map keys shown in each row, in the same order as the five view ids passed to SimpleAdapter
	 * in setAdapter.
	 */
	private String[] str1 = { "EqName", "ggxh", "Eqbh", "sydwName", "azdd" };
	/**
	 * Column names used to read the local table, to request fields from the web service, and as
	 * the order in which values are copied when a row is saved in onItemClick.
	 */
	private String[] str2 = { "id", "EqName", "Eqbh", "ggxh", "sblb",
			"sblbMs", "sydwName", "azdd", "Eqzt", "gly", "sccs", "gys", "bz",
			"resS1", "resS2", "resS3", "resS4", "resS5", "resS6", "resS7",
			"resS8", "resS9", "resF", "resDt" };
	/**
	 * Condition fragment shared between the UI thread and the worker runnables; loadmoreRun reads
	 * it again to fetch the next page of the same query.
	 */
	private String SQL = "";
	private DataBaseMethod dm = new DataBaseMethod(this);
	/**
	 * Written from the callback thread and the UI thread, so volatile lets the polling loop see a
	 * stop request.
	 */
	private volatile boolean isLoop = false;
	/**
	 * Raised each time LoopReadEPC starts; an older loop thread sees the mismatch and exits, so
	 * toggling off and on quickly leaves only the newest loop polling.
	 */
	private volatile int loopGeneration = 0;
	private int from;// 0：查看设备详情，1：选择设备并返回
	private boolean isAdd=false;
	private NfcAdapter nfcAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	
	
	
	private ISO1800_6C uhf_6c ;
	/**
	 * Receives tag ids posted by the UHF callback, so the tag read and the list refresh run on the
	 * main thread.
	 */
	private Handler mReadHandler = new MainHandler();
	private class MainHandler extends Handler {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				//读取超高频标签
			case 1:
				String tid = (String)msg.obj;
				// Readlable fills barStr as a side effect; a result of 0 means the read succeeded,
				// and barStr is then used as the equipment code.
				int flag=Readlable(tid);
				if (flag == 0) {
					if (WebserviceHelper.isOpenNetwork(Eq_List.this)
							&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
						if (dialog == null || !dialog.isShowing()) {
							dialog = ProgressDialog.show(Eq_List.this, null,
									"正在加载");
						}
						// Single quotes are doubled so the code stays inside the SQL literal; for
						// example AB'1 becomes 'AB''1'.
						SQL = " and Eqbh = '" + barStr.replace("'", "''") + "'";
						new Thread(loadRun).start();
					} else if (!WebserviceHelper.isOpenNetwork(Eq_List.this)
							&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
						Toast.makeText(Eq_List.this, "请检查网络连接",
								Toast.LENGTH_SHORT).show();
					} else {
						// The local query needs where because this fragment stands alone rather
						// than extending a web-side condition.
						SQL = " where Eqbh = '" + barStr.replace("'", "''") + "'";
						ls = dm.select_tb(str2, SQL, "tb_Eq");
						setAdapter();
					}
					DevBeep.PlayOK();
				} else {
					Toast.makeText(Eq_List.this, "读取失败",
							Toast.LENGTH_SHORT).show();
					DevBeep.PlayErr();
				}
				// The callback already cleared isLoop; clearing it here and restoring the label
				// ends the scan after one tag, whether or not the read succeeded.
				isLoop = false;
				readBtn.setText(R.string.Read_EPC);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_eq_list);
		initControl();
		init();
		
		/////////超高频uhf_6c
			try{
				// Any exception here, such as the service not being available, hides the read
				// button so the UHF path cannot be started.
				uhf_6c = MyApplication.mService.getISO1800_6C();
				DevBeep.init(this);
				readBtn.setVisibility(View.VISIBLE);
			}
			catch(Exception e){
				readBtn.setVisibility(View.GONE);
			}
			

			// nfc  create
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	        // Without an adapter, or with NFC off, the pending intent and filters stay null;
	        // onResume, onPause and onNewIntent check the same conditions before using the
	        // adapter.
	        if(nfcAdapter==null){
	        	return;
	        }
	        if (!nfcAdapter.isEnabled()) {
				return;
			}
			
	        // 创建一个PendingIntent对象，这样Android系统就能在一个tag被检测到时定位到这个对象
	        mPendingIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

	        // 声明一个intent filter，系统会根据这些filter来定位app处理它的拦截
	         
	        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
	        try {
	            ndef.addDataType("*/*");    /* Handles all MIME based dispatches. */
	        }
	        catch (MalformedMimeTypeException e) {
	            throw new RuntimeException("fail", e);
	        }
	        mFilters = new IntentFilter[] {ndef, };
	        // 设置用来拦截标签的技术，这里设置为拦截NfcA技术
	        
	        mTechLists = new String[][]{new String[]{NfcA.class.getName()}};
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				nfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
			}
		}
		//超高频uhf_6c
		try{
			// Restarts polling only if the button still shows the stop label, meaning a scan was
			// running when onPause cleared isLoop.
			if(readBtn.getText().toString().equals(getResources().getString(R.string.stopRead_EPC))){
				isLoop = true;
				LoopReadEPC();
			}
		}
		catch(Exception e){
			
		}
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// 当app置后台时，让nfcadapter关闭前端模式
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				nfcAdapter.disableForegroundDispatch(this);
			}
		}
		// Stops the polling thread in the background; the button label is kept so onResume can
		// tell that a scan should resume.
		isLoop=false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//超高频uhf_6c
		try{
			isLoop=false;
			// Errors from closing the service are swallowed.
			MyApplication.mService.close();
		}
		catch(Exception e){
			
		}
	}

	private void initControl() {
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		back = (ImageButton) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		search = (Button) findViewById(R.id.bt_search);
		sift = (Button) findViewById(R.id.bt_sift);
		readBtn = (Button)findViewById(R.id.readBtn);
		ed_search = (EditText) findViewById(R.id.ed_search);
		// Footer view shown while a further page loads; mHandler_more removes it.
		loading = getLayoutInflater().inflate(R.layout.gteq_loading, null);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		sift.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		readBtn.setOnClickListener(this);
		
		list.setOnItemClickListener(this);
		list.setOnScrollListener(new OnScrollListener() {
			private int lastItemIndex;// 当前ListView中最后一个Item的索引

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more fires only when scrolling stops with the last adapter row visible.
				// Example: first visible 5 and 6 visible gives lastItemIndex 10; with 11 rows,
				// getCount() - 1 is 10, so the next page is requested.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == listItemAdapter.getCount() - 1) {
					if (WebserviceHelper.isOpenNetwork(Eq_List.this)
							&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
						// Footer presence acts as a guard, so only one load-more thread runs at a
						// time.
						if (list.getFooterViewsCount() == 0) {
							list.addFooterView(loading);
							new Thread(loadmoreRun).start();
						}
					} else if (!WebserviceHelper
							.isOpenNetwork(Eq_List.this)
							&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
						Toast.makeText(Eq_List.this, "网络连接不可用,请检查网络连接",
								Toast.LENGTH_SHORT).show();
					}
					else{ 
						Toast.makeText(Eq_List.this, "请登录账号",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		// Condition from the caller, used by the first web query; the offline branch below passes
		// an empty condition and lists the whole local table.
		SQL = intent.getStringExtra("sql");
		from = intent.getIntExtra("from", 0);
		isAdd=intent.getBooleanExtra("isAddEq", false);
		ls = new ArrayList<Map<String, Object>>();
		if (WebserviceHelper
				.isOpenNetwork(Eq_List.this)
				&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
			dialog = ProgressDialog.show(this, null,
					"正在加载");
			new Thread(loadRun).start();
		} else {
			ls = dm.select_tb(str2, "", "tb_Eq");
			setAdapter();
			if (!WebserviceHelper
					.isOpenNetwork(Eq_List.this)
					&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
				Toast.makeText(Eq_List.this, "网络连接不可用,离线数据启用",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setAdapter() {
		// Rebuilt with the current ls every time, because most paths replace ls with a new list
		// rather than changing it in place.
		listItemAdapter = new SimpleAdapter(this, ls, R.layout.gteq_item_eqlist,
				str1, new int[] { R.id.itemname, R.id.itemgg, R.id.itembar,
						R.id.itemdep, R.id.itemaddr });
		list.setAdapter(listItemAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.back:
			initText();
			this.finish();
			break;
		case R.id.bt_search:
			initText();
			// Text is escaped once and then embedded in four LIKE patterns.
			String sech = ed_search.getText().toString().replace("'", "''");
			if ( WebserviceHelper
					.isOpenNetwork(Eq_List.this)
					&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
				dialog = ProgressDialog.show(this, null,
						"正在加载");
				// Matches the text anywhere in name, code, model or category.
				SQL = " and  (EqName like '%"
						+ sech
						+ "%' or  Eqbh like '%"
						+ sech + "%' or  ggxh like '%"
						+ sech
						+ "%' or  sblb like '%"
						+ sech + "%' ) ";
				new Thread(loadRun).start();
			} else if (!WebserviceHelper
					.isOpenNetwork(Eq_List.this)
					&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
				Toast.makeText(Eq_List.this, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			} else {
				SQL = " where  (EqName like '%"
						+ sech
						+ "%' or  Eqbh like '%"
						+ sech + "%' or  ggxh like '%"
						+ sech
						+ "%' or  sblb like '%"
						+ sech + "%' ) ";
				ls = dm.select_tb(str2, SQL, "tb_Eq");
				setAdapter();
			}
			break;
		case R.id.bt_sift:
			in.setClass(this, Sift_Eq.class);
			Sift_Eq.isopen = false;
			// Request code 1 is the filter screen and 2 the search screen; onActivityResult acts
			// on either only when resultCode is 1.
			startActivityForResult(in, 1);
			break;
		case R.id.layout_search:
			in.putExtra("hint", "输入编码、名称、规格型号、类别");
			in.putExtra("name", "搜索设备:");
			in.putExtra("sharedName", "search_eq");
			in.setClass(this, SearchEditActivity.class);
			startActivityForResult(in, 2);
			break;
		case R.id.readBtn:
			// Toggles continuous UHF polling; the label shows what the next tap will do.
			if (!isLoop) {
				//////////// 超高频
				isLoop = true;
				LoopReadEPC();
				readBtn.setText(R.string.stopRead_EPC);
			}
			else if(isLoop){
				isLoop = false;
				readBtn.setText(R.string.Read_EPC);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when more than 500 ms have passed since the previous call, then stores the
	 * current time in the static lastTime, so each result depends on the last call from any
	 * instance. Example: calls at 1000 and 1300 ms give false for the second.
	 */
	private boolean IsDoubClick() {
		boolean flag = false;
		if (System.currentTimeMillis() - lastTime > 500) {
			flag = true;
		}
		lastTime = System.currentTimeMillis();
		return flag;
	}

	/**
	 * Resets Sift_Eq's static filter fields, text fields to empty and choice fields to their
	 * default value, so the filter screen starts clear; called before leaving and before every
	 * text or tag search.
	 */
	private void initText() {
		Sift_Eq.sname = "";
		Sift_Eq.sbh ="";
		Sift_Eq.sgg ="";
		Sift_Eq.saddr="";
		Sift_Eq.speople = "";
		Sift_Eq.ssccs = "";
		Sift_Eq.sgys = "";
		Sift_Eq.slb = "不限";
		Sift_Eq.sdep = "不限";
		Sift_Eq.sstate = "不限";
		Sift_Eq.ssign = "不限";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the one matched in onOptionsItemSelected.
		menu.add(0, 2, 1, "添加设备").setIcon(android.R.drawable.ic_menu_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			Intent in = new Intent();
			EqBugImg.imgpath = "";
			in.putExtra("from", 0);
			in.setClass(this, Add_Eq.class);
			startActivity(in);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent in) {
		super.onActivityResult(requestCode, resultCode, in);
		switch (requestCode) {
		case 1: // 筛选页返回
			if (resultCode == 1) {
				// The filter screen returns a complete condition fragment in the sql extra.
				SQL = in.getStringExtra("sql");
				if (WebserviceHelper
						.isOpenNetwork(Eq_List.this)
						&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
					dialog = ProgressDialog.show(this, null,
							"正在加载");
					new Thread(loadRun).start();
				} else {
					// Offline, the filter condition is not applied and the whole local table is
					// listed.
					ls = dm.select_tb(str2, "", "tb_Eq");
					setAdapter();
					if (!WebserviceHelper
							.isOpenNetwork(Eq_List.this)
							&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
						Toast.makeText(Eq_List.this, "网络连接不可用,离线数据启用",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case 2: // 搜索页返回
			if (resultCode == 1) {
				String searh = in.getStringExtra("search");
				if (searh != null) {
					searh = searh.replace("'", "''");
				}
				initText();
				if ( WebserviceHelper
						.isOpenNetwork(Eq_List.this)
						&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
					dialog = ProgressDialog.show(this, null,
							"正在加载");
					SQL = " and  (EqName like '%"
							+ searh
							+ "%' or  Eqbh like '%"
							+ searh + "%' or  ggxh like '%"
							+ searh
							+ "%' or  sblb like '%"
							+ searh + "%' ) ";
					new Thread(loadRun).start();
				} else if (!WebserviceHelper
						.isOpenNetwork(Eq_List.this)
						&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
					Toast.makeText(Eq_List.this, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				} else {
					SQL = " where  (EqName like '%"
							+ searh
							+ "%' or  Eqbh like '%"
							+ searh + "%' or  ggxh like '%"
							+ searh
							+ "%' or  sblb like '%"
							+ searh + "%' ) ";
					ls = dm.select_tb(str2, SQL, "tb_Eq");
					setAdapter();
				}
			}
			break;
		}
	}

	/**
	 * Fetches the first page. A positive value from GtMaxId is the largest matching id; zero or
	 * negative values pass straight through as msg.what, and mHandler maps -1 to an empty list, -2
	 * to a login failure and -3 to a fetch failure, while 0 only closes the dialog. Status 1 means
	 * the last row's id equals maxId, so everything fit in one page; 2 means more rows remain.
	 * Both just redraw.
	 */
	Runnable loadRun = new Runnable() {

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message msg = new Message();
			int maxId = WebserviceImport.GtMaxId("GtMaxId_Eq", SQL, Eq_List.this);
			if (maxId > 0) {
				List<Map<String, Object>> result = WebserviceImport.GtEqList(10, SQL, "0", str2,
						Eq_List.this);
				if (result != null && result.size() != 0) {
					// ls is replaced on the worker thread before the handler runs; setAdapter then
					// binds the new list.
					ls = result;
					if (ls.get(ls.size() - 1).get("id")
							.equals(String.valueOf(maxId))) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} else {
					msg.what = -4;
				}
			} else {
				msg.what = maxId;
			}
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every status closes the progress dialog opened before the thread started.
			dialog.dismiss();
			switch (msg.what) {
			case -1:
				// Clearing before redrawing keeps rows from an earlier query from staying visible.
				ls.clear();
				setAdapter();
				Toast.makeText(Eq_List.this, "列表为空", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(Eq_List.this, "用户验证失败，请重试或重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(Eq_List.this, "获取列表失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case -4:
				Toast.makeText(Eq_List.this, "获取列表失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				setAdapter();
				break;
			case 2:
				setAdapter();
				break;
			}
		}
	};

	/**
	 * Fetches the page after the current last row, using its id as the start key. If the last row
	 * already carries maxId, status 2 reports the end without a request. New rows travel in
	 * msg.obj and are appended on the UI thread by mHandler_more instead of changing ls on this
	 * thread.
	 */
	Runnable loadmoreRun = new Runnable() {

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message msg = new Message();
			int maxId = WebserviceImport.GtMaxId("GtMaxId_Eq", SQL, Eq_List.this);
			if (maxId > 0) {
				if (ls.get(ls.size() - 1).get("id")
						.equals(String.valueOf(maxId))) {
					msg.what = 2;
				} else {
					List<Map<String, Object>> ls2 = new ArrayList<Map<String, Object>>();
					ls2 = WebserviceImport.GtEqList(10,
							SQL, (String) ls.get(ls.size() - 1).get("id"), str2,
							Eq_List.this);
					if (ls2 != null && ls2.size() != 0) {
						msg.obj = ls2;
						msg.what = 1;
					} else {
						msg.what = -4;
					}
				}
			} else {
				msg.what = maxId;
			}
			msg.setTarget(mHandler_more);
			mHandler_more.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler_more = new Handler() {
		public void handleMessage(Message msg) {
			// Removing the footer first also reopens the guard in the scroll listener for the next
			// load.
			list.removeFooterView(loading);
			switch (msg.what) {
			case -1:
				Toast.makeText(Eq_List.this, "列表为空", Toast.LENGTH_SHORT).show();
				break;
			case -2:
				Toast.makeText(Eq_List.this, "用户验证失败，请重试或重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			case -3:
				Toast.makeText(Eq_List.this, "加载列表失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case -4:
				Toast.makeText(Eq_List.this, "加载列表失败，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				List<Map<String, Object>> ls2 = (List<Map<String, Object>>) msg.obj;
				for (int i = 0; i < ls2.size(); i++) {
					ls.add(ls2.get(i));
				}
				listItemAdapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(Eq_List.this, "已到最后一项", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	/**
	 * Static, so IsDoubClick timing is shared by every instance of this screen.
	 */
	public static long lastTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the shared filter fields before finishing, as the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initText();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		// Positions past the data rows, such as the loading footer, are ignored.
		if (index >= ls.size())
			return;
		Intent in = new Intent();
		switch (from) {
		case 0:
			in.putExtra("code", (String) ls.get(index).get("Eqbh"));
			// Ids are kept as strings in the row map and parsed to int for the detail screen.
			in.putExtra("id", Integer.parseInt((String) ls.get(index).get("id")));
			in.putExtra("isAddEq", isAdd);
			in.setClass(this, EqInfoActivity.class);
			startActivity(in);
			
			break;
		case 1:// 获取设备信息
			if (ls != null && ls.size() > 0) {
				String[] values = new String[str2.length];
				for (int i = 0; i < str2.length; i++) {
					values[i] = (String) ls.get(index).get(str2[i]);
				}
				// Deletes any local row with the same id before inserting, so the selected row is
				// stored once with its current values.
				dm.del_tb("tb_Eq", " where id='" + ls.get(index).get("id") + "'");
				dm.Insert_into("tb_Eq", str2, values);
				in.putExtra("isinfo", true);
				in.putExtra("seqname", (String) ls.get(index).get("EqName"));
				in.putExtra("seqid", (String) ls.get(index).get("id"));
				in.putExtra("seqbar", (String) ls.get(index).get("Eqbh"));
				in.putExtra("seqgg", (String) ls.get(index).get("ggxh"));
				in.putExtra("seqdep", (String) ls.get(index).get("sydwName"));
				// sydwIndex is not among the str2 keys, so its value depends on what the list
				// source put into the map.
				in.putExtra("sdepindex", (String) ls.get(index).get("sydwIndex"));
				in.putExtra("azdd", (String) ls.get(index).get("azdd"));
				// Result code 1 is the same code this screen expects from its own child screens.
				setResult(1, in);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 超高频
	 */
	public void LoopReadEPC() {
		// The thread keeps its own generation, so a newer call to this method ends it even if
		// isLoop stays true.
		final int generation = ++loopGeneration;
		new Thread(new Runnable() {
			public void run() {
				while (isLoop && generation == loopGeneration) {
					// inventory reports tags through the callback; the loop waits 150 ms between
					// rounds and checks isLoop before and after each wait.
					uhf_6c.inventory(callback);
					
					if (isLoop) {
						try {
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					} else {
						break;
					}
				}
			}
		}).start();
	}
	IUhfCallback callback = new IUhfCallback.Stub() {
		@Override
		public void doInventory(List<String> epcList) throws RemoteException {
			Log.d("dqw", "count111="+epcList.size());
			for(int i=0;i<epcList.size();i++){
				// Clearing isLoop here stops polling after the first report, but every EPC in the
				// list still posts a message, so several tags in one round each trigger a read.
				isLoop=false;
				String epc=epcList.get(i);
				// The two pieces join to epc.substring(2), dropping the first two characters; for
				// "30001234" it yields "001234".
				String epcCode = epc.substring(2, 6) + epc.substring(6);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = epcCode;
					mReadHandler.sendMessage(msg);
			}
		}
		@Override
		public void doTIDAndEPC(List<String> epcList) throws RemoteException {
			for (String epc : epcList) {
				Integer.valueOf(epc.substring(0, 2), 16);
			}
		}

	};
	/**
	 * Written by Readlable and read by mReadHandler right after that call returns.
	 */
	private String barStr = "";
	/**
	 * Converts the access value and the EPC hex to bytes and reads 20 bytes from bank 3, which the
	 * 18000-6C standard assigns to user memory. The bytes are decoded as UTF-8 and trimmed, which
	 * also strips trailing NUL padding. It is called from mReadHandler, so the read runs on the
	 * main thread.
	 */
	private int Readlable(String uid) {
		byte[] access = NfcHelper.stringToBytes("00000000");
		byte[] epc = NfcHelper.stringToBytes(uid);
		byte[] data = new byte[20];
		int result = uhf_6c.read(access, epc.length, epc, (byte) 0x03, 0, 20, data, 0, data.length);
		barStr=new String(data,Charset.forName("UTF-8")).trim();
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only tag intents are handled, and only while NFC is on; the tag's tech list is scanned
		// in order and the first Mifare type found decides how it is read.
		if (nfcAdapter != null) {
			if (nfcAdapter.isEnabled()) {
				// 验证是否是需要的Action
				String action = intent.getAction();
				
				if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
						|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
						|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
						) {
					//获取标签信息
					Tag myTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
					// 判断标签所支持的连接技术
					for (String tech : myTag.getTechList()) {
						if (tech.indexOf("MifareUltralight") >= 0) {
							// 该标签支持MifareUltralight技术
							readTagMifareUltralight(myTag);
							break;
						} else if (tech.indexOf("MifareClassic") >= 0) {
							// 该标签支持MifareClassic技术
							readTagMifareClassic(myTag);
							break;
						}
					}
				}
			}
		}
	}

	private void readTagMifareUltralight(Tag tag) {
		
		MifareUltralight mifare = MifareUltralight.get(tag);
		try {
			// connect must come before the read; the close in finally releases the tag even when
			// the read fails.
			mifare.connect();
			String	uid= NfcHelper.read(mifare,tag).trim();
			searchEqByBar(uid);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "读取失败", Toast.LENGTH_LONG).show();
		} finally {
			try {
				mifare.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void readTagMifareClassic(Tag tag) {
		MifareClassic mfc = MifareClassic.get(tag);
		try {
			mfc.connect();
			boolean auth = false;
			// 先进行key验证，验证通过后再读取内容
			auth = NfcHelper.isKeyMifareClassicEnable(mfc, 1);
			if (auth) {
				String uid=NfcHelper.read(mfc,tag).trim();
				searchEqByBar(uid);
			} else {
				Toast.makeText(getBaseContext(), "-----auth验证失败", Toast.LENGTH_LONG).show();
			}
			mfc.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "读取失败", Toast.LENGTH_LONG).show();
		} finally {
			try {
				mfc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same three-way branch as the search button, but matches the exact equipment code; null or
	 * empty text shows a toast and leaves the list unchanged.
	 */
	private void searchEqByBar(String uid){
		if(uid==null||uid.equals("")){
			 Toast.makeText(getBaseContext(), "未读取到内容", Toast.LENGTH_LONG).show();
			 return;
		}
		uid = uid.replace("'", "''");
		initText();
		if ( WebserviceHelper
				.isOpenNetwork(Eq_List.this)
				&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
			dialog = ProgressDialog.show(this, null,
					"正在加载");
			SQL = " and  Eqbh = '"+uid+"'";
			new Thread(loadRun).start();
		} else if (!WebserviceHelper
				.isOpenNetwork(Eq_List.this)
				&& MyAppShared.getLoginFlag(Eq_List.this) == 1) {
			Toast.makeText(Eq_List.this, "请检查网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			SQL = " where  Eqbh = '"+uid+"'";
			ls = dm.select_tb(str2, SQL, "tb_Eq");
			setAdapter();
		}
 
	}
}
