/*
 * Shows one repair record in four tab fragments, with data loaded from a web service. onCreate
 * binds the views and then calls init. init reads the repair id and status from the launching
 * intent. When the network is open and the login flag is 1, it shows a progress dialog and starts
 * a worker thread that runs initloadRun. That runnable fetches the record and posts the result
 * array to initHandler on the main thread. The handler stores the record text in jsonstr and
 * pushes it to the four callbacks captured in onAttachFragment. The fragments read id, status and
 * jsonstr back through the FragmentCallback getters.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.drareno.eqguantang.adapter.RepairTabsAdapter;
import com.drareno.eqguantang.callback.Fragment1Callback;
import com.drareno.eqguantang.callback.Fragment2Callback;
import com.drareno.eqguantang.callback.Fragment3Callback;
import com.drareno.eqguantang.callback.Fragment4Callback;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.fragment.Fragment1_show;
import com.drareno.eqguantang.fragment.Fragment2_show;
import com.drareno.eqguantang.fragment.Fragment3_show;
import com.drareno.eqguantang.fragment.Fragment4_show;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairShowActivity extends FragmentActivity implements
		FragmentCallback, View.OnClickListener {

	private FragmentTabHost mTabHost;
	private ViewPager mViewPage;
	private RadioGroup mTabRg;
	private ImageButton back;
	private Button bt_save;
	/**
	 * Array order fixes each tab index: the class at position i gets tag and indicator "i" in
	 * setFragment and is the page selected for radio index i.
	 */
	private final Class[] fragments = new Class[] { Fragment1_show.class,
			Fragment2_show.class, Fragment3_show.class, Fragment4_show.class };
	RepairTabsAdapter mTabsAdapter;
	private Fragment1Callback callback1;
	private Fragment2Callback callback2;
	private Fragment3Callback callback3;
	private Fragment4Callback callback4;
	public String id = "";// 报修id号
	public String status = "";// 报修单状态
	private ProgressDialog dialog;// 提示信息
	private Map<String, Object> map;// 中间信息
	public String jsonstr = "";// 完整信息

	/**
	 * Runs on the worker thread started by init; id must hold a decimal integer, since parseInt
	 * throws otherwise. The result array is handed to initHandler so that the UI work happens on
	 * the main thread.
	 */
	Runnable initloadRun = new Runnable() {

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			Message msg = new Message();
			msg.obj = WebserviceImport.getRepair(Integer.parseInt(id),
					RepairShowActivity.this);
			msg.setTarget(initHandler);
			initHandler.sendMessage(msg);
		}
	};
	/**
	 * Created on the main thread during field initialisation, so handleMessage runs there. It
	 * expects a String array: element 0 equal to "1" means success with the record text at index
	 * 1, otherwise index 2 holds the toast text. All four callbacks must already be set by
	 * onAttachFragment when this runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler initHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String[] str = (String[]) msg.obj;
			if (str[0].equals("1")) {
				jsonstr = str[1];
				callback1.setData(jsonstr);
				callback2.setData(jsonstr);
				callback3.setData(jsonstr);
				callback4.setData(jsonstr);
			} else {
				Toast.makeText(RepairShowActivity.this, str[2],
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_repair);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		bt_save = (Button) findViewById(R.id.bt_save);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager());
		mViewPage = (ViewPager) findViewById(R.id.pager);
		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		// With four pages, a limit of 4 keeps every page besides the current one retained, so all
		// four fragments stay created and attached.
		mViewPage.setOffscreenPageLimit(4);
		back.setOnClickListener(this);
		// Save stays hidden here and gets no click handler.
		bt_save.setVisibility(View.INVISIBLE);
	}

	/**
	 * id and status are read before loading starts, because the load thread and the callback
	 * getters read them. Only the first branch loads; the other two only show a toast. setFragment
	 * runs in every branch, so the tabs appear even when no data is loaded.
	 */
	private void init() {
		map = new HashMap<String, Object>();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		status = intent.getStringExtra("status");
		String message = intent.getStringExtra("msg");
		if (WebserviceHelper.isOpenNetwork(this)
				&& MyAppShared.getLoginFlag(this) == 1) {
			dialog = ProgressDialog.show(this, null, "正在加载");
			new Thread(initloadRun).start();
		} else if (!WebserviceHelper.isOpenNetwork(this)
				&& MyAppShared.getLoginFlag(this) == 1) {
			Toast.makeText(this, "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, "请登录账号", Toast.LENGTH_SHORT).show();
		}
		setFragment();
		if (message != null && !message.equals("")) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void setFragment() {
		mTabsAdapter = new RepairTabsAdapter(this, mTabHost, mViewPage, mTabRg);
		int len = fragments.length;

		for (int i = 0; i < len; i++) {
			TabHost.TabSpec spec = mTabHost.newTabSpec("" + i).setIndicator("" + i);
			mTabHost.addTab(spec,
					fragments[i], null);
			// Each class is added twice under the same tag: once to the FragmentTabHost and once
			// to the adapter, which also holds the pager and the radio group.
			mTabsAdapter.addTab(
					mTabHost.newTabSpec("" + i).setIndicator("" + i),
					fragments[i], null);
		}
		// Maps the four radio ids to tab indices 0 to 3; any other id leaves the current tab as it
		// is.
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

	/**
	 * Each cast is tried on its own, so a fragment implementing several callback interfaces fills
	 * every matching field. A failed cast throws ClassCastException, which is swallowed and leaves
	 * that field unchanged.
	 */
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		try {
			callback1 = (Fragment1Callback) fragment;
		} catch (Exception e) {
		}

		try {
			callback2 = (Fragment2Callback) fragment;
		} catch (Exception e) {
		}

		try {
			callback3 = (Fragment3Callback) fragment;
		} catch (Exception e) {
		}

		try {
			callback4 = (Fragment4Callback) fragment;
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void setMap(String key, String value) {
		// Writes into the map created in init; a repeated key overwrites the earlier value.
		map.put(key, value);
	}

	@Override
	public void setMapBug(String key, String value) {

	}

	@Override
	public void setLayoutStop(boolean stop) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity, and the event is still passed on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String callback_getID() {
		return id;
	}

	@Override
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String getData() {
		// Stays empty until a successful load, so fragments that call this earlier get an empty
		// string.
		return jsonstr;
	}

	@Override
	public String getWorkerName() {
		// Delegates to the second fragment, so callback2 must already be set by onAttachFragment.
		return callback2.getWorker();
	}

	@Override
	public void setWorkerName(List<Map<String, Object>> mapList) {

	}

	@Override
	public String getEqbh() {
		return null;
	}

	@Override
	public void setWorkTime(List<Map<String, Object>> mapList) {

	}

	@Override
	public List<Map<String, Object>> getWorkTimeList() {
		return null;
	}

}
