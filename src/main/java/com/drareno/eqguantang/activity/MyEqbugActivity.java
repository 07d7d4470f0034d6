/*
 * Hosts two fault-list tabs, not uploaded and uploaded, in a FragmentTabHost. Their pages live in
 * a ViewPager run by RepairTabsAdapter, and radio buttons switch between them. The search button
 * opens MyEqBug_Search for the current tab. A result with code 1 passes its "sql" extra to the
 * fragment of that tab through the callback captured in onAttachFragment. Leaving the screen
 * resets the static search filters held in MyEqBug_Search.
 */
package com.drareno.eqguantang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.RepairTabsAdapter;
import com.drareno.eqguantang.callback.FragmentMyEqbug_UnUpload;
import com.drareno.eqguantang.callback.FragmentMyEqbug_Upload;
import com.drareno.eqguantang.fragment.Fragment_myeqbug_unupload;
import com.drareno.eqguantang.fragment.Fragment_myeqbug_upload;

/**
 * 设备故障
 */
public class MyEqbugActivity extends FragmentActivity implements View.OnClickListener {

	// 内容页面 嵌入FragmentTabHost标签中 由Adapter控制
	private ViewPager mViewPage;

	// 标签宿主
	private FragmentTabHost mTabHost;

	// 标签点击按钮
	private RadioGroup mTabRg;

	// 内容展开适配器
	RepairTabsAdapter mTabsAdapter;

	// 回退按钮
	private ImageButton back;

	// 查询按钮
	private ImageButton search;

	/**
	 * 内容页数组
	 */
	private final Class[] fragments = new Class[] { Fragment_myeqbug_unupload.class,
			Fragment_myeqbug_upload.class };

	/**
	 * The last attached fragment that implements FragmentMyEqbug_Upload; it receives search
	 * results for tab 1.
	 */
	private FragmentMyEqbug_Upload callback2;

	/**
	 * The last attached fragment that implements FragmentMyEqbug_UnUpload; it receives search
	 * results for tab 0.
	 */
	private FragmentMyEqbug_UnUpload callback1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_myeqbug);

		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		search = (ImageButton) findViewById(R.id.bt_search);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, which setFragment makes later.
		mTabHost.setup(MyEqbugActivity.this, getSupportFragmentManager());

		mViewPage = (ViewPager) findViewById(R.id.pager);

		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);

		// Keeps up to two pages on each side of the current one, so both tab fragments stay alive
		// while switching.
		mViewPage.setOffscreenPageLimit(2);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	private void init() {
		setFragment();
	}

	/**
	 * 设置内容展开适配器，配置碎片对象与直接按钮的联系
	 */
	private void setFragment() {
		// 内容适配器
		mTabsAdapter = new RepairTabsAdapter(this, mTabHost, mViewPage, mTabRg);

		// 添加不同碎片
		for (int i = 0, size = fragments.length; i < size; i++) {
			// The tag and indicator are the index as text, so tab i matches fragments[i] and the
			// setCurrentTab indexes used by the radio listener.
			TabHost.TabSpec spec = mTabHost.newTabSpec("" + i).setIndicator("" + i);
			mTabHost.addTab(spec, fragments[i], null);

			// The adapter gets its own TabSpec with the same tag, so it can link tab, pager page
			// and radio button for each index.
			mTabsAdapter.addTab(mTabHost.newTabSpec("" + i).setIndicator("" + i), fragments[i], null);
		}

		// 按钮 radioButton添加监听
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
				}
			}
		});
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		
		try {
			callback1 = (FragmentMyEqbug_UnUpload) fragment;
		} catch (Exception e) {

		}
		try {
			callback2 = (FragmentMyEqbug_Upload) fragment;
		} catch (Exception e) {

		}
	}
	
	/**
	 * Resets the filters to "不限" and clears the date range, so the next search screen starts
	 * unfiltered.
	 */
	private void initText() {
		MyEqBug_Search.swebstatus = "不限";
		MyEqBug_Search.sstatus = "不限";
		MyEqBug_Search.slb = "不限";
		MyEqBug_Search.sbegin_find = "";
		MyEqBug_Search.send_find = "";
		
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.back: // 跳转回退
			initText();
			finish();
			break;

		case R.id.bt_search: // 点击搜索
			
			intent.setClass(MyEqbugActivity.this, MyEqBug_Search.class);
			intent.putExtra("from", 1);
			
			// Tab 0 sends flag false with request 1; tab 1 sends flag true with request 2. The
			// request code later selects which callback gets the result.
			if(mTabHost.getCurrentTab() == 0){
				
				intent.putExtra("flag",false);
				startActivityForResult(intent,1);// 跳转故障单查询界面
				
			}else{
				
				intent.putExtra("flag",true);
				startActivityForResult(intent,2);// 跳转故障单查询界面
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1:
			// Only result code 1 carries a query; other codes, such as a cancelled search, leave
			// the list unchanged.
			if(resultCode == 1){
				
				callback1.setData(data.getStringExtra("sql"));
			}
			break;
		case 2:
			if(resultCode == 1){
				
				callback2.setData(data.getStringExtra("sql"));
			}
			break;
		default:
			break;
		}
		
	}
	
	// android系统返回按钮设置
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			initText();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
