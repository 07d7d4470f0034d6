/*
 * Shows a paged list of check plans fetched from a web service and lets the user open a plan once
 * its planned date has arrived. Loading runs in an AsyncTask that appends each returned page to
 * the adapter. The page number comes from how many rows the adapter already holds, so a refresh
 * first empties the adapter. The isLoading flag keeps one request in flight at a time, and
 * refreshPending replays a refresh that arrived mid-load once the task finishes. A filter string
 * from the sift screen and ModCheckObject events posted on EventBus both trigger a full refresh.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.XListView.XListView;
import com.drareno.eqguantang.adapter.CheckListAdapter;
import com.drareno.eqguantang.bean.ModCheckObject;
import com.drareno.eqguantang.bean.WebResultBean;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盘点计划列表
 *
 */
public class CheckListActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton backImgBtn;

	private XListView mXListView;

	private CheckListAdapter adapter;

	/**
	 * 查询条件SQL
	 */
	private String SQL = "";

	private Button bt_sift;

	/**
	 * Set when a request starts and cleared only in onPostExecute; onRefresh and onLoadMore do
	 * nothing while it is true.
	 */
	private boolean isLoading = false;
	/**
	 * Records a refresh asked for while a load was running, so it runs after that load ends
	 * instead of being dropped.
	 */
	private boolean refreshPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_checkplanlist);
		initControl();
		init();
		// Pairs with the unregister in onDestroy; onEventMainThread receives events only between
		// the two.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {

		backImgBtn = (ImageButton) findViewById(R.id.back);
		mXListView = (XListView) findViewById(R.id.list);
		bt_sift = (Button) findViewById(R.id.bt_sift);

		backImgBtn.setOnClickListener(this);
		bt_sift.setOnClickListener(this);

		mXListView.setXListViewListener(this);
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(true);

		mXListView.setOnItemClickListener(this);
	}

	/**
	 * 接收到数据修改信息，刷新数据
	 * 
	 * @param obj
	 */
	public void onEventMainThread(ModCheckObject obj) {
		// Runs on the main thread; if a load is already in progress, this refresh is ignored
		// rather than queued.
		onRefresh();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		adapter = new CheckListAdapter(this);
		mXListView.setAdapter(adapter);
		laodData();
	}

	/**
	 * 加载数据
	 */
	private void laodData() {
		isLoading = true;
		List<JSONObject> list = adapter.getData();
		// The page index is the number of rows already held divided by 10, rounded up: empty gives
		// 0, 10 rows give 1, 15 rows give 2.
		int page = 0;
		if (list != null && !list.isEmpty()) {
			if (list.size() % 10 > 0) {
				page = list.size() / 10 + 1;
			} else {
				page = list.size() / 10;
			}
		}
		new LoadDataAsyncTask().execute(String.valueOf(page), "10", SQL);
	}

	@Override
	public void onRefresh() {
		if (!isLoading) {
			// Emptying the adapter before laodData makes the page index 0, so the first page is
			// fetched again; onLoad then stamps the refresh time.
			adapter.setData(new ArrayList<>());
			laodData();
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			laodData();
		}
	}

	private void onLoad() {
		Calendar calendar = Calendar.getInstance();
		// Each field is zero-padded to two digits, and the month is shifted by one because
		// Calendar months start at 0.
		String time = calendar.get(Calendar.YEAR) + "-" + new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1) + "-"
				+ new DecimalFormat("00").format(calendar.get(Calendar.DAY_OF_MONTH)) + " "
				+ new DecimalFormat("00").format(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ new DecimalFormat("00").format(calendar.get(Calendar.MINUTE));
		mXListView.setRefreshTime(time);
	}

	/**
	 * 停止刷新
	 */
	private void stopLoad() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();

			break;
		case R.id.bt_sift:
			Intent intent = new Intent();
			intent.setClass(this, SiftCheckPlanActivity.class);
			// Request code 1 is matched together with result code 1 in onActivityResult.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			SQL = data.getStringExtra("sql");
			// While a load runs, the onRefresh call below returns without effect, so this flag
			// makes onPostExecute repeat it with the new filter.
			if (isLoading) {
				refreshPending = true;
			}
			onRefresh();
		}
	}

	class LoadDataAsyncTask extends AsyncTask<String, Void, WebResultBean> {
		@Override
		protected WebResultBean doInBackground(String... params) {
			// The arguments are page index, page size and filter, parsed back from the strings
			// passed to execute.
			return WebserviceImport.getCheckList(Integer.parseInt(params[0]), Integer.parseInt(params[1]), params[2], CheckListActivity.this);
		}

		@Override
		protected void onPostExecute(WebResultBean result) {
			super.onPostExecute(result);
			// Only a numeric status above zero counts as success; any other status shows the
			// returned message as a toast and adds nothing.
			if (DecimalsHelper.isNumeric(result.getStatus()) && Integer.parseInt(result.getStatus()) > 0) {
				String res = result.getData();

				// An empty data string or malformed JSON leaves the list unchanged; parsed rows
				// are appended after the existing ones.
				if (!res.equals("")) {
					try {
						JSONArray jsonArray = new JSONArray(res);
						List<JSONObject> list = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getJSONObject(i));
						}
						adapter.addListData(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(CheckListActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
			
			// These steps run on success and failure alike, so the refresh and load-more
			// indicators always stop and a new load can start.
			stopLoad();
			isLoading = false;
			if (refreshPending) {
				refreshPending = false;
				onRefresh();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			//未到时间不能盘点
			List<JSONObject> list = adapter.getData();
			// The row index is position minus one here and when building the intent. Only the
			// first 10 characters, the yyyy-MM-dd part, are kept when the value is longer than 9.
			String planTime = list.get(position - 1).getString("PlanTime");
			if (planTime.length() > 9) {
				planTime = planTime.subSequence(0, 10).toString();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(planTime);
			long pt = date.getTime();
			Date currentdate = new Date(System.currentTimeMillis());
			long ct = currentdate.getTime();
			// The parsed date is midnight of the plan day, so a plan dated today passes and only a
			// later day shows the dialog.
			if (pt > ct) {
				new QMUIDialog.MessageDialogBuilder(this)
				.setTitle("提示")
				.setMessage("未到计划开始时间，还不能盘点!")
				.addAction("确定", new QMUIDialogAction.ActionListener() {
					@Override
					public void onClick(QMUIDialog dialog, int index) {
						dialog.dismiss();
					}
				})
				.create(R.style.QMUI_Dialog)
				.show();
				return;
			}
			
			Intent intent = new Intent();
			String fieldInfo = adapter.getData().get(position - 1).toString();
			intent.putExtra("fieldInfo", fieldInfo);
			intent.putExtra("planId", adapter.getData().get(position - 1).getInt("id"));
			intent.setClass(this, CheckEqListActivity.class);
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
