/*
 * Lets the user pick repair staff across two tabs: candidates fetched from a web service and the
 * people already chosen. The chosen list arrives in the "list" extra. Candidates are loaded on a
 * background thread and handed to a Handler on the main thread. A search screen can reload the
 * candidates with a name filter. Each person is a map with "xm", "id" and an "onePagerShow" flag,
 * which is false for anyone already chosen, matched by "xm". Saving returns the chosen list with
 * result code 1.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.MyPeopleListAdapter;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoceRepairPeopleActivity extends TabActivity implements View.OnClickListener {

	private ImageButton back;
	private Button ok;
	private RelativeLayout layout_search;

	private ListView list1, list2;
	/**
	 * ls1 holds the candidates and ls3 the chosen people; ls3 is the list returned on save.
	 */
	private List<Map<String, Object>> ls1, ls2, ls3;// 待选人员，已选人员
	private SimpleAdapter listItemAdapter;// 适配器

	/**
	 * TabHost选项卡
	 */
	private TabHost mTabHost;

	/**
	 * 查询条件SQL
	 */
	private String SQL = "";

	/**
	 * 进度条
	 */
	private ProgressDialog dialog;
	private MyPeopleListAdapter adapter1;
	private MyPeopleListAdapter adapter2;

	/**
	 * The lists start empty so none is null before init replaces ls3 from the intent.
	 */
	public ChoceRepairPeopleActivity() {
		ls1 = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		ls3 = new ArrayList<Map<String, Object>>();
		SQL = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_chocerepairpeoplelist);
		initControl();
		init();
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.bt_save);
		list1 = (ListView) findViewById(R.id.list1);
		list2 = (ListView) findViewById(R.id.list2);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		layout_search.setOnClickListener(this);

		adapter1 = new MyPeopleListAdapter(this, true);
		list1.setAdapter(adapter1);
		adapter2 = new MyPeopleListAdapter(this, false);
		list2.setAdapter(adapter2);

		// list_1的监听事件
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped candidate map itself is flagged and added, so the same object now
				// sits in both ls1 and ls3, and the flag change shows in both lists.
				Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
				item.put("onePagerShow", false);

				ls3.add(item);

				// 更新适配器
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}

		});

		// list_2的监听事件
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);

				// 将所有的圆点改过来
				ListIterator<Map<String, Object>> iterator1 = ls1.listIterator();
				while (iterator1.hasNext()) {
					Map<String, Object> item_ls1 = iterator1.next();
					if (item.get("xm").toString().equals(item_ls1.get("xm").toString())) {
						item.put("onePagerShow", true);
						iterator1.set(item);
						break;
					}
				}

				ls3.remove(item);

				// 更新适配器
				adapter1.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();

			}

		});

		// TabHost
		mTabHost = getTabHost();

		// The tab contents are the layout views tab1 and tab2; tab 0, the candidates, is shown
		// first.
		mTabHost.addTab(mTabHost.newTabSpec("待选人员").setIndicator("待选人员", null).setContent(R.id.tab1));
		mTabHost.addTab(mTabHost.newTabSpec("已选人员").setIndicator("已选人员", null).setContent(R.id.tab2));
		mTabHost.setCurrentTab(0);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
			}

		});
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		Intent intent = getIntent();
		ls3 = (List<Map<String, Object>>) intent.getSerializableExtra("list");
		// A missing "sql" extra becomes an empty filter, and a missing list becomes an empty one.
		SQL = intent.getStringExtra("sql") == null ? "" : intent.getStringExtra("sql");
		if (ls3 == null) {
			ls3 = new ArrayList<Map<String, Object>>();
		}
		// 已选人员统一标记onePagerShow为false
		ListIterator<Map<String, Object>> iterator1 = ls3.listIterator();
		while (iterator1.hasNext()) {
			Map<String, Object> item = iterator1.next();
			item.put("onePagerShow", false);
			iterator1.set(item);
		}

		// The progress dialog stays up until mHandler receives the load result.
		dialog = ProgressDialog.show(this, null, "正在加载");
		new Thread(loadRun).start();
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {

		@Override
		public void run() {
			Message message = new Message();
			String userName = MyAppShared.getUserName(ChoceRepairPeopleActivity.this);
			String passWord = MyAppShared.getPassWord(ChoceRepairPeopleActivity.this);

			// Credentials come from shared preferences, and SQL holds whatever filter is current;
			// datas[1] carries the JSON array of people.
			String[] datas = WebserviceImport.getRepairMan(userName, passWord, SQL, ChoceRepairPeopleActivity.this);
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// The result list is attached before parsing, so a null payload or a JSON error still
			// delivers a list, empty or partial, and dismisses the dialog.
			message.obj = result;
			try {
				if (datas[1] != null) {
					JSONArray array = new JSONArray(datas[1]);
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = (JSONObject) array.opt(i);
						String xm = json.getString("xm");
						String id = json.getString("id");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("xm", xm);
						map.put("id", id);
						map.put("onePagerShow", true);

						if (ls3 != null) {// 如果已选人为空，就不考虑
							// 已选中的人员在待选列表中标记为false
							ListIterator<Map<String, Object>> iterator1 = ls3.listIterator();
							while (iterator1.hasNext()) {
								Map<String, Object> item_ls1 = iterator1.next();
								// For example, a candidate whose "xm" equals a chosen person's
								// "xm" is shown with onePagerShow false; names are compared, not
								// ids.
								if (xm.equals(item_ls1.get("xm").toString())) {
									map.put("onePagerShow", false);
									break;
								}
							}
						}
						result.add(map);

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// Replaces the candidate list wholesale, so each search discards earlier candidates
			// while ls3 keeps its selections.
			ls1 = (List<Map<String, Object>>) msg.obj;
			adapter1.setData(ls1);
			adapter2.setData(ls3);
		}

	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_save:
			// The chosen maps are returned under "list", the same key init reads, so the caller
			// can pass them back next time.
			intent.putExtra("list", (Serializable) ls3);
			setResult(1, intent);
			finish();
			break;
		case R.id.layout_search:
			intent.putExtra("hint", "输入维修人姓名");
			intent.putExtra("name", "搜索维修人员:");
			intent.putExtra("sharedName", "search_repairman");
			intent.setClass(this, SearchEditActivity.class);
			// The search screen's result comes back through onActivityResult with request and
			// result code 1.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			String temp = data.getStringExtra("search");// 查询条件
			// 从网络获取维修人员信息
			if (MyAppShared.getLoginFlag(this) == 1) {
				if (!WebserviceHelper.isOpenNetwork(this)) {
					Toast.makeText(this, "网络连接不可用,请检查设置", Toast.LENGTH_SHORT).show();
				} else {
					dialog = ProgressDialog.show(this, null, "正在加载");
					// 转义单引号，防止SQL注入
					SQL = " and xm like '%" + String.valueOf(temp).replace("'", "''") + "%'";
					new Thread(loadRun).start();
				}
			} else {
				Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
