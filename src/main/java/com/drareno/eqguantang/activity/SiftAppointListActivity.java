/*
 * Collects up to three filter texts and turns them into an SQL condition fragment. On OK the
 * fragment is returned in the extra "sql" with result code 1 and the screen finishes. Back only
 * finishes the screen.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drareno.eqguantang.R;

public class SiftAppointListActivity extends Activity  implements View.OnClickListener{

	private ImageButton bt_back;
	private Button bt_ok;
	private EditText ed_name,ed_bh,ed_gg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_sift_appointlist);
		initControl();
		init();
	}

	private void initControl() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_bh = (EditText) findViewById(R.id.ed_bh);
		ed_gg = (EditText) findViewById(R.id.ed_gg);
		bt_back = (ImageButton) findViewById(R.id.back);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
	}

	private void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_ok:
			Intent intent = new Intent();
			String sql = getSQL();
			intent.putExtra("sql", sql);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns an empty string when all three fields are blank. Blankness is judged after trimming,
	 * but the untrimmed text is inserted with single quotes doubled. For example, a name of a'b
	 * gives " and EqNameX like '%a''b%'".
	 */
	private String getSQL() {
		String sql = "";
		if (!ed_name.getText().toString().trim().equals("")) {
			sql += " and EqNameX like '%" + ed_name.getText().toString().replace("'", "''")
					+ "%'";
		}
		if (!ed_bh.getText().toString().trim().equals("")) {
			sql += " and EqbhX like '%" + ed_bh.getText().toString().replace("'", "''")
					+ "%'";
		}
		if (!ed_gg.getText().toString().trim().equals("")) {
			sql += " and ggxhX like '%" + ed_gg.getText().toString().replace("'", "''")
					+ "%'";
		}
		
		return sql;
	}
	
	private void clearTextView(){
		ed_name.setText("");
		ed_bh.setText("");
		ed_gg.setText("");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
