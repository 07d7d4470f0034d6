/*
 * Browses the department tree stored in the local table tb_DepTree one level at a time and returns
 * the chosen department. Browsing starts at the rows whose PID is '0'. Tapping a row selects it
 * and moves down into its children when it has any. Up climbs one level through two parent
 * lookups. The label text doubles as the selection marker, and sdepid and sdepindex hold the
 * selected row's ID and dwIndex. OK returns these three values with result code 1, and "unlimit"
 * returns "不限" with an empty id and index.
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

public class DepChoce extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView list;
	private ImageButton back;
	private Button ok, up, unlimit;
	private TextView text;
	/**
	 * ls holds the level being shown, ls2 the children found by a tap, and ls3 the parent rows
	 * looked up by Up.
	 */
	private List<Map<String, Object>> ls, ls2, ls3;
	private SimpleAdapter listItemAdapter;
	/**
	 * Columns read from tb_DepTree. Each row map is keyed by these names.
	 */
	private String[] fields = {"ID", "name", "dwlevel", "PID", "dwOrder", "py", "dwIndex", "fullName", "code"};
	private DataBaseMethod dm = new DataBaseMethod(this);
	private String sdepid, sdepindex;

	@Override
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
		list = (ListView) findViewById(R.id.chocelist);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		up.setOnClickListener(this);
		unlimit.setOnClickListener(this);
		list.setOnItemClickListener(this);
	}

	private void init() {
		ls = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		ls3 = new ArrayList<Map<String, Object>>();
		//得到部门树数据
		ls = dm.select_tb(fields, " where PID='0'", "tb_DepTree");
		setAdapter(ls);
	}

	private void setAdapter(List<Map<String, Object>> ls) {
		listItemAdapter = new SimpleAdapter(this, ls,
				R.layout.gteq_lbchoseitem, new String[]{"name"},
				new int[]{R.id.lbitem});
		list.setAdapter(listItemAdapter);
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();// 不带参数
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			//确定
			case R.id.ok:
				// While the label still shows the placeholder, nothing is selected and OK does
				// nothing.
				if (!text.getText().toString().equals("请选择部门")) {
					intent.putExtra("dep", text.getText().toString());
					intent.putExtra("depid", sdepid);
					intent.putExtra("depindex", sdepindex);
					setResult(1, intent);
					finish();
				}
				break;
			//不限定制
			case R.id.unlimit:
				intent.putExtra("dep", "不限");
				intent.putExtra("depid", "");
				intent.putExtra("depindex", "");
				setResult(1, intent);
				finish();
				break;
			//返回上一级部门
			case R.id.up:
				if (ls == null || ls.size() == 0) {
					return;
				} else {
					// All rows at one level share a PID, so the first row's PID identifies the
					// parent. For example, if the shown rows have PID P2 and row P2 has PID P1,
					// P1's children are loaded and P1 becomes the selection.
					String uppid = (String) ls.get(0).get("PID");
					// A PID of "0" means the root level is already shown, so Up does nothing.
					if (!uppid.equals("0")) {
						ls3 = dm.select_tb(fields, " where ID='" + uppid + "'", "tb_DepTree");
						if (ls3 == null || ls3.size() == 0) {
							return;
						} else {
							String upid2 = (String) ls3.get(0).get("PID");
							ls = dm.select_tb(fields, " where PID='" + upid2 + "'", "tb_DepTree");
							// Back at the roots, the selection is cleared and the placeholder
							// restored, so OK refuses until a new tap.
							if (upid2.equals("0")) {
								sdepid = null;
								sdepindex = "";
								text.setText("请选择部门");
							} else {
								ls3 = dm.select_tb(fields, " where ID='" + upid2 + "'", "tb_DepTree");
								text.setText((String) ls3.get(0).get("name"));
								sdepid = (String) ls3.get(0).get("ID");
								sdepindex = (String) ls3.get(0).get("dwIndex");
							}
							setAdapter(ls);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The tapped row becomes the selection even if it has no children, so a leaf can still be
		// confirmed with OK.
		String depname = (String) ls.get(position).get("name");
		if (depname != null) {
			sdepid = (String) ls.get(position).get("ID");
			sdepindex = (String) ls.get(position).get("dwIndex");
			text.setText(depname);
		}
		//查找选择部门的下级部门
		ls2 = dm.select_tb(fields, " where PID='" + (String) ls.get(position).get("ID") + "'", "tb_DepTree");
		// For a leaf the list stays on the current level and only a toast ("no lower level") is
		// shown.
		if (ls2 == null || ls2.size() == 0) {
			Toast.makeText(this, "没有下级了", Toast.LENGTH_SHORT).show();
		} else {
			ls = ls2;
			setAdapter(ls);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
