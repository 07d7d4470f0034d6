/*
 * Lists a plan's equipment in two swipeable tabs, "未盘点" and "已盘点", each a CheckEqFragment built
 * with tab index 0 or 1 plus the planId and fieldInfo taken from the intent. The scan area starts
 * CaptureActivity with request code 1. A result with code 1 carries a barcode under "bar", which
 * LoadDataAsyncTask sends to WebserviceImport.getEqCheckDetails off the main thread while a
 * progress dialog is shown. When the web service returns a positive status and a non-empty JSON
 * array, the first device object is passed to EqCheckActivity with the plan id and fieldInfo.
 */
package com.drareno.eqguantang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.bean.WebResultBean;
import com.drareno.eqguantang.fragment.CheckEqFragment;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.view.ControlScrollViewPager;
import com.drareno.eqguantang.view.PagerSlidingTabStrip;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckEqListActivity extends FragmentActivity implements View.OnClickListener{
	
	private MyPagerAdapter mMyPagerAdapter;
	private List<String> titleList = new ArrayList<String>();
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	
	private RelativeLayout layout_scan;
	private ImageButton backBtn;
	private Button bt_sift;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private ControlScrollViewPager mControlScrollViewPager;
	/**
	 * Stays -1 when the intent has no planId extra; the value is sent as text to the task and
	 * parsed back to int there.
	 */
	private int planId = -1;
	private String fieldInfo = "";
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_checkeqlist);
		initControl();
		init();
	}
	
	private void initControl() {
		backBtn = (ImageButton) findViewById(R.id.back);
		bt_sift = (Button) findViewById(R.id.bt_sift);
		layout_scan = (RelativeLayout) findViewById(R.id.layout_scan);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerTabStrip1);
		mControlScrollViewPager = (ControlScrollViewPager) findViewById(R.id.viewpagercontent1);
		//设置ViewPager是否滑动
		mControlScrollViewPager.setScrollable(true);
		
		backBtn.setOnClickListener(this);
		layout_scan.setOnClickListener(this);
		bt_sift.setOnClickListener(this);
	}
	
	private void init() {
		Intent intent = getIntent();
		planId = intent.getIntExtra("planId", -1);
		fieldInfo = intent.getStringExtra("fieldInfo");
		titleList.add("未盘点");
		titleList.add("已盘点");
		// The first argument is the tab position, matching the title order in titleList.
		fragmentList.add(CheckEqFragment.getInstance(0,planId,fieldInfo));
		fragmentList.add(CheckEqFragment.getInstance(1,planId,fieldInfo));
		
		mMyPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mControlScrollViewPager.setAdapter(mMyPagerAdapter);
		mPagerSlidingTabStrip.setViewPager(mControlScrollViewPager);
		mMyPagerAdapter.setData(fragmentList);
		
		// With only two pages, a limit of 2 keeps both fragments alive when switching tabs.
		mControlScrollViewPager.setOffscreenPageLimit(2);
		
		setPageTitlesValue();
	}
	
	private void setPageTitlesValue(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mPagerSlidingTabStrip.setShouldExpand(true);
		mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
		// Converts dp and sp to pixels for the screen's density; at density 2.0 the 1dp underline
		// becomes 2px and the 2dp indicator 4px.
		mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		mPagerSlidingTabStrip.setIndicatorColor(Color.parseColor("#38adff"));//选中 tab的下划线颜色
		mPagerSlidingTabStrip.setSelectedTextColor(Color.parseColor("#38adff"));
		//选中tab背景色
		mPagerSlidingTabStrip.setTabBackground(0);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			CheckEqListActivity.this.finish();
			break;
		case R.id.bt_sift:
			intent.setClass(this, SiftCheckPlanEqListActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_scan:
			// Scan results return through onActivityResult, which only handles request code 1.
			intent.putExtra("from", 1);
			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the scanner's result code must be 1; data is then read without
		// a null check.
		if (resultCode==1 && requestCode==1){
			final String sid = data.getStringExtra("bar");
			mProgressDialog = ProgressDialog.show(this, null, "正在查询");
			// Parameters are positional: planId, "10" and the scanned barcode, with the first two
			// parsed back to int in doInBackground.
			new LoadDataAsyncTask().execute(String.valueOf(planId),"10",sid);
		}
	}
	
	class LoadDataAsyncTask extends AsyncTask<String, Void, WebResultBean>{

		@Override
		protected WebResultBean doInBackground(String... params) {
			WebResultBean mWebResultBean = WebserviceImport.getEqCheckDetails(Integer.parseInt(params[0]), Integer.parseInt(params[1]), 0, 0, -1,params[2], "",
					CheckEqListActivity.this);
			return mWebResultBean;
		}
		
		@Override
		protected void onPostExecute(WebResultBean result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so every outcome closes the progress dialog.
			mProgressDialog.dismiss();
			// Status must be numeric and greater than zero; a positive status with empty data
			// shows nothing at all.
			if (DecimalsHelper.isNumeric(result.getStatus())
					&& Integer.parseInt(result.getStatus()) > 0) {
				String mdata = result.getData();
				if (!mdata.equals("")) {
					try {
						JSONArray data = new JSONArray(mdata);
						// An empty array means the barcode matched no device in this plan's query.
						if (data.length() == 0) {
							Toast.makeText(CheckEqListActivity.this, "未查询到设备",
									Toast.LENGTH_SHORT).show();
							return;
						}
						List<JSONObject> datalist = new ArrayList<JSONObject>();
						for (int i = 0; i < data.length(); i++) {
							datalist.add(data.getJSONObject(i));
						}
						Intent intent = new Intent();
						intent.putExtra("fieldInfo", fieldInfo);
						// Only the first matched device is forwarded, serialized back to JSON text
						// under "info".
						intent.putExtra("info", data.getJSONObject(0).toString());
						intent.putExtra("planId", planId);
						intent.setClass(CheckEqListActivity.this,
								EqCheckActivity.class);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(CheckEqListActivity.this, result.getMsg(),
						Toast.LENGTH_SHORT).show();
			}		
		}
	}
	
	/**
	 * Pages come from mList, but titles come from the outer titleList by the same position, so
	 * both lists must keep the same length and order.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter{
		
		private List<Fragment> mList = new ArrayList<Fragment>();
		
		public void setData(List<Fragment> mlist){
			mList = mlist;
			// notifyDataSetChanged makes the pager re-read getCount after the list is swapped in.
			notifyDataSetChanged();
		}
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}
}
