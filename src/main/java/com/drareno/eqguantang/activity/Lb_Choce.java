/*
 * Lets the user pick an equipment category by stepping through a category tree stored in
 * tb_EqTypeTree, starting from the root rows whose PID is '0'. Tapping a row makes it the current
 * choice and, if it has children, replaces the list with them. The up button climbs back one
 * level, and ok or unlimit return a choice to the caller with result code 1. listData holds the
 * rows on screen, and the up logic relies on all of them sharing one PID.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Lb_Choce extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton back;
	private Button ok, up, unlimit;
	private ListView list;
	private TextView text, title;

	/**
	 * sblbid and sindex hold the ID and sindex of the currently chosen category; ok sends them
	 * back.
	 */
	private String sblbid, sindex;
	/**
	 * Columns read from each tree row; PID links a row to its parent's ID, and root rows have PID
	 * '0'.
	 */
	private String[] columns = { "ID", "name", "lev", "PID", "ord", "sindex",
			"fullName" };

	private DataBaseMethod dm = new DataBaseMethod(this);

	private List<Map<String, Object>> listData, listData2, listData3;
	private SimpleAdapter listItemAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_lb_choce);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		up = (Button) findViewById(R.id.up);
		unlimit = (Button) findViewById(R.id.unlimit);
		text = (TextView) findViewById(R.id.chocetext);
		title = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.chocelist);

		title.setText("设备类别选择");
		text.setText("请选择类别");
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		up.setOnClickListener(this);
		unlimit.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}

	private void init() {
		listData = new ArrayList<Map<String, Object>>();
		listData2 = new ArrayList<Map<String, Object>>();
		listData3 = new ArrayList<Map<String, Object>>();

		listData = dm.select_tb(columns, " where PID='0'", "tb_EqTypeTree");
		setAdapter(listData);
	}

	// 数据表到简单适配器
	private void setAdapter(List<Map<String, Object>> List) {
		// 创建一个SimpleAdapter
		listItemAdapter = new SimpleAdapter(this, List,
				R.layout.gteq_lbchoseitem, new String[] { "name" },
				new int[] { R.id.lbitem });
		// 为ListView绑定适配器
		list.setAdapter(listItemAdapter);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			// The prompt text also marks "nothing chosen", so ok does nothing until a row has been
			// picked.
			if (!text.getText().toString().equals("请选择类别")) {
				intent.putExtra("lb", text.getText().toString());
				intent.putExtra("lbid", sblbid);
				intent.putExtra("lbindex", sindex);

				setResult(1, intent);
				finish();
			}
			break;
		case R.id.unlimit:
			intent.putExtra("lb", "不限");
			intent.putExtra("lbid", "");
			intent.putExtra("lbindex", "");
			setResult(1, intent);
			finish();
			break;
		case R.id.up:
			// The first shown row's PID is the parent of this level. Looking up that parent gives
			// its own PID (tpid), whose children form the level above. Example: while viewing the
			// children of ID 5, whose PID is 2, up reloads the rows with PID 2 and selects
			// category 2.
			if (listData == null || listData.size() == 0) {
				break;
			}
			String pid;
			pid = (String) listData.get(0).get("PID");
			// A PID of '0' means the list is already at the root, so there is nothing to climb to.
			if (pid.equals("0")) {
				break;
			}
			listData3 = dm.select_tb(columns, " where ID='" + pid + "'",
					"tb_EqTypeTree");
			if (listData3 == null || listData3.size() == 0) {
				break;
			}
			String tpid = (String) listData3.get(0).get("PID");
			listData = dm.select_tb(columns, " where PID='" + tpid + "'",
					"tb_EqTypeTree");
			// Back at the root there is no enclosing category, so the selection resets to the
			// prompt.
			if (tpid.equals("0")) {
				sblbid = null;
				sindex = "";
				text.setText("请选择类别");
			} else {
				listData3 = dm.select_tb(columns, " where ID='" + tpid + "'",
						"tb_EqTypeTree");
				text.setText((String) listData3.get(0).get("name"));
				sblbid = (String) listData3.get(0).get("ID");
				sindex = (String) listData3.get(0).get("sindex");
			}
			setAdapter(listData);
			break;
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped position, and it indexes listData because the adapter was built from
		// that list.
		String res = (String) listData.get(arg2).get("name");
		if (res != null) {
			sblbid = (String) listData.get(arg2).get("ID");
			sindex = (String) listData.get(arg2).get("sindex");
			text.setText(res);
		}
		listData2 = dm.select_tb(columns, " where PID='"
				+ (String) listData.get(arg2).get("ID") + "'", "tb_EqTypeTree");
		if (listData2 != null && listData2.size() != 0) {
			listData = listData2;
			setAdapter(listData);
		} else {
			Toast.makeText(this, "没有下级了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
