/*
 * Displays the read-only label/value rows that RepairPlanActivity built for one repair plan. init
 * shows any "msg" extra as a toast, then binds the "ls" extra to a SimpleAdapter that maps each
 * row's "name" and "value" to its two text views.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drareno.eqguantang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RepairPlanDetailsActivity extends Activity implements
		View.OnClickListener {
	private ImageButton back;
	private ListView list;
	private Button bt_add;
	private List<Map<String, Object>> ls;
	private String msg="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_repairplan_details);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		bt_add = (Button) findViewById(R.id.bt_add);

		back.setOnClickListener(this);
		bt_add.setOnClickListener(this);
	}

	private void init() {
		ls = new ArrayList<Map<String, Object>>();
		Intent intent = getIntent();
		msg = intent.getStringExtra("msg");
		if(msg!=null&&!msg.equals("")){
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		// Unchecked cast: the caller must put a serializable List of maps under "ls".
		ls = (List<Map<String, Object>>) intent.getSerializableExtra("ls");
		setAdapter(ls);
	}

	private void setAdapter(List<Map<String, Object>> ls) {
		SimpleAdapter adapter = new SimpleAdapter(this, ls,
				R.layout.gteq_item_eqinfo, new String[] { "name","value"},
				new int[] { R.id.text_name,R.id.text_value });
		list.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
