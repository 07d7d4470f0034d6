/*
 * Builds an SQL filter for equipment from four text fields. Instead of returning an activity
 * result, it posts the fragment on the default EventBus in a SiftCheckPlanEqListObject and then
 * finishes. Clear empties all four fields, and back simply finishes.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.bean.SiftCheckPlanEqListObject;

import de.greenrobot.event.EventBus;

public class SiftCheckPlanEqListActivity extends Activity implements
		View.OnClickListener {

	private ImageButton bt_back;
	private Button bt_ok, bt_clear;
	private EditText ed_name, ed_bh, ed_gg, ed_azdd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_sift_checkplan_eqlist);
		initControl();
		init();
	}

	private void initControl() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_bh = (EditText) findViewById(R.id.ed_bh);
		ed_gg = (EditText) findViewById(R.id.ed_gg);
		ed_azdd = (EditText) findViewById(R.id.ed_azdd);
		bt_back = (ImageButton) findViewById(R.id.back);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_clear = (Button) findViewById(R.id.bt_clear);
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
	}

	private void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_clear:
			clearTextView();
			break;
		case R.id.bt_ok:
			// The post goes out before finish; only subscribers registered on the default bus for
			// SiftCheckPlanEqListObject receive it.
			EventBus.getDefault().post(new SiftCheckPlanEqListObject(getSQL()));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each non-blank field adds one like clause on its own column, with the untrimmed text and
	 * single quotes doubled. If all four fields are blank, the result is an empty string.
	 */
	private String getSQL() {
		String sql = "";
		if (!ed_name.getText().toString().trim().equals("")) {
			sql += " and EqName like '%" + ed_name.getText().toString().replace("'", "''") + "%'";
		}
		if (!ed_bh.getText().toString().trim().equals("")) {
			sql += " and Eqbh like '%" + ed_bh.getText().toString().replace("'", "''") + "%'";
		}
		if (!ed_gg.getText().toString().trim().equals("")) {
			sql += " and ggxh like '%" + ed_gg.getText().toString().replace("'", "''") + "%'";
		}
		if (!ed_azdd.getText().toString().trim().equals("")) {
			sql += " and azdd like '%" + ed_azdd.getText().toString().replace("'", "''") + "%'";
		}
		return sql;
	}

	private void clearTextView() {
		ed_name.setText("");
		ed_bh.setText("");
		ed_gg.setText("");
		ed_azdd.setText("");
	}
}
