/*
 * Builds an SQL filter for check plans from a name, a plan number and an optional date range. The
 * dates are chosen in date pickers and written into two text views. Clear empties all four inputs.
 * OK returns the fragment from getSQL in the extra "sql" with result code 1 and finishes.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SiftCheckPlanActivity extends Activity  implements View.OnClickListener{

	private ImageButton bt_back;
	private Button bt_ok,bt_clear;
	private LinearLayout layout_begintime,layout_endtime;
	private TextView tv_begintime,tv_endtime;
	private EditText ed_name,ed_bh;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_sift_checkplan);
		initControl();
		init();
	}

	private void initControl() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_bh = (EditText) findViewById(R.id.ed_bh);
		bt_back = (ImageButton) findViewById(R.id.back);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_clear = (Button) findViewById(R.id.bt_clear);
		layout_begintime = (LinearLayout) findViewById(R.id.layout_begintime);
		layout_endtime = (LinearLayout) findViewById(R.id.layout_endtime);
		tv_begintime = (TextView) findViewById(R.id.text_begintime);
		tv_endtime = (TextView) findViewById(R.id.text_endtime);
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
		layout_begintime.setOnClickListener(this);
		layout_endtime.setOnClickListener(this);
	}

	private void init() {

	}

	@Override
	public void onClick(View v) {
		// The current date is the starting value for both pickers.
		Calendar calendar = Calendar.getInstance();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_clear:
			// Emptying the date text views also removes the date bounds, so getSQL then leaves
			// them out.
			ed_name.setText("");
			ed_bh.setText("");
			tv_begintime.setText("");
			tv_endtime.setText("");
			break;
		case R.id.bt_ok:
			Intent intent = new Intent();
			String sql = getSQL();
			intent.putExtra("sql", sql);
			setResult(1, intent);
			finish();
			break;
		case R.id.layout_begintime:
			DatePickerDialog datePickerDialog_begintime = new DatePickerDialog(
					this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1. The "00" pattern pads to
							// two digits, so month index 2 and day 5 become -03-05, giving
							// yyyy-MM-dd text.
							DecimalFormat formater = new DecimalFormat("00");
							tv_begintime.setText(year + "-"
									+ formater.format(monthOfYear + 1) + "-"
									+ formater.format(dayOfMonth));
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog_begintime.show();
			break;
		case R.id.layout_endtime:
			DatePickerDialog datePickerDialog_endtime = new DatePickerDialog(
					this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							DecimalFormat formater = new DecimalFormat("00");
							tv_endtime.setText(year + "-"
									+ formater.format(monthOfYear + 1) + "-"
									+ formater.format(dayOfMonth));
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog_endtime.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Name and plan number are trimmed before their single quotes are doubled. The dates come only
	 * from the pickers or from clearing, go in as they are, and are compared as text with >= and
	 * <=. That comparison orders correctly for the zero-padded yyyy-MM-dd form. An empty string is
	 * returned when nothing is set.
	 */
	private String getSQL() {
		String sql = "";
		if (!ed_name.getText().toString().trim().equals("")) {
			sql += " and CheckName like '%"
					+ ed_name.getText().toString().trim().replace("'", "''") + "%'";
		}
		if (!ed_bh.getText().toString().trim().equals("")) {
			sql += " and PlanSN like '%"
					+ ed_bh.getText().toString().trim().replace("'", "''") + "%'";
		}
		if (!tv_begintime.getText().toString().trim().equals("")) {
			sql += " and PlanTime >= '" + tv_begintime.getText().toString()
					+ "'";
		}
		if (!tv_endtime.getText().toString().trim().equals("")) {
			sql += " and PlanTime <= '" + tv_endtime.getText().toString() + "'";
		}
		return sql;
	}
}
