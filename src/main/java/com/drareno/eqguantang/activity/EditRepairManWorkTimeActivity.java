/*
 * Edits the start time, end time and work hours of one repairman entry passed in through the
 * launching Intent, then hands the values back to the caller. The extras read in init fill the
 * fields, and the date-picker callbacks in onClick replace the start or end time only when
 * DateHelper.isRightTime accepts the new pair. getRepairTimes turns the two times into hours and
 * is used by the picker callbacks and the calculate button. On save, the times, hours and the
 * original position go back with result code 1, so the caller can tell which row to update.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.dialog.AlertDialogHelper;
import com.drareno.eqguantang.helper.DateHelper;
import com.drareno.eqguantang.helper.DecimalsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditRepairManWorkTimeActivity extends Activity implements
		View.OnClickListener {

	private ImageButton back;
	private Button bt_save, bt_calculate;
	private EditText ed_times;
	private TextView tv_begin, tv_end, tv_name;
	private LinearLayout layout_begin, layout_end;
	/**
	 * Row index received from the caller, kept only so it can be echoed back on save; defaults to
	 * 0 when the extra is absent.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_edit_repairman_worktime);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) this.findViewById(R.id.back);
		this.bt_save = (Button) this.findViewById(R.id.bt_save);
		this.bt_calculate = (Button) this.findViewById(R.id.bt_calculate);
		this.ed_times = (EditText) this.findViewById(R.id.ed_times);
		this.tv_begin = (TextView) this.findViewById(R.id.tv_begin);
		this.tv_name = (TextView) this.findViewById(R.id.tv_name);
		this.tv_end = (TextView) this.findViewById(R.id.tv_end);
		this.layout_begin = (LinearLayout) this.findViewById(R.id.layout_begin);
		this.layout_end = (LinearLayout) this.findViewById(R.id.layout_end);
		back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		bt_calculate.setOnClickListener(this);
		layout_begin.setOnClickListener(this);
		layout_end.setOnClickListener(this);
		this.bt_calculate.setOnClickListener(this);
	}

	/**
	 * Fills the screen from the extras "xm", "WorkBegin", "WorkEnd", "WorkHour" and "position", so
	 * the times arrive already in the "yyyy-MM-dd HH:mm" text form that getRepairTimes and the
	 * pickers use.
	 */
	private void init() {
		Intent intent = this.getIntent();
		String name = intent.getStringExtra("xm");
		String WorkBegin = intent.getStringExtra("WorkBegin");
		String WorkEnd = intent.getStringExtra("WorkEnd");
		String WorkHour = intent.getStringExtra("WorkHour");
		position = intent.getIntExtra("position", 0);
		this.ed_times.setText(WorkHour);
		this.tv_begin.setText(WorkBegin);
		this.tv_name.setText(name);
		this.tv_end.setText(WorkEnd);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_save:
			// The check runs again on save because the initial times come from the caller and were
			// never checked by a picker.
			if (!DateHelper.isRightTime(this.tv_begin.getText().toString(),
					this.tv_end.getText().toString())) {
				String mess = "开始时间不能晚于完成时间";
				AlertDialogHelper.showAlertDialog(EditRepairManWorkTimeActivity.this,
						"", mess);
			} else {
				intent.putExtra("WorkBegin", this.tv_begin.getText().toString());
				intent.putExtra("WorkEnd", this.tv_end.getText().toString());
				intent.putExtra("WorkHour", this.ed_times.getText().toString());
				intent.putExtra("position", position);
				// Result code 1 is what the caller must test for; finishing by the back button or
				// key sets no result, so nothing edited is returned then.
				setResult(1, intent);
				finish();
			}
			break;
		case R.id.layout_begin:
			final DatePickDialog diaBegin = new DatePickDialog(this);
			diaBegin.setYearLimt(50);
			diaBegin.setTitle("选择时间");
			diaBegin.setType(DateType.TYPE_YMDHM);
			diaBegin.setMessageFormat("yyyy-MM-dd HH:mm");
			diaBegin.setOnSureLisener(new OnSureLisener() {
				@Override
				public void onSure(Date date) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String StartTime = fmt.format(date);
					// The picked start is checked against the end time currently shown, and the
					// label is left unchanged when it is rejected.
					if (!DateHelper.isRightTime(StartTime,
							tv_end.getText().toString())) {
						String mess = "开始时间不能晚于完成时间";
						AlertDialogHelper.showAlertDialog(EditRepairManWorkTimeActivity.this,
								"", mess);
					} else {
						tv_begin.setText(StartTime);
						// Hours are filled in automatically only when the field is blank, so a
						// value the user typed is never overwritten by picking a time; the
						// calculate button is the way to force a recount.
						if (ed_times.getText().toString().trim().equals("")) {
							ed_times.setText(getRepairTimes(tv_begin.getText()
									.toString(), tv_end.getText().toString()));
						}
					}
				}
			});
			diaBegin.show();
			break;
		case R.id.layout_end:
			final DatePickDialog diaEnd = new DatePickDialog(this);
			diaEnd.setYearLimt(50);
			diaEnd.setTitle("选择时间");
			diaEnd.setType(DateType.TYPE_YMDHM);
			diaEnd.setMessageFormat("yyyy-MM-dd HH:mm");
			diaEnd.setOnSureLisener(new OnSureLisener() {
				@Override
				public void onSure(Date date) {
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String EndTime = fmt.format(date);
					// Same rule as the start picker, but the new end is checked against the start
					// time currently shown.
					if (!DateHelper.isRightTime(
							tv_begin.getText().toString(), EndTime)) {
						String mess = "完成时间不能早于开始时间";
						AlertDialogHelper.showAlertDialog(EditRepairManWorkTimeActivity.this,
								"", mess);
					} else {
						tv_end.setText(EndTime);
						if (ed_times.getText().toString().trim().equals("")) {
							ed_times.setText(getRepairTimes(tv_begin.getText()
									.toString(), tv_end.getText().toString()));
						}
					}
				}
			});
			diaEnd.show();
			break;
		case R.id.bt_calculate:
			// Always overwrites the hours field, and clears it when either time is blank or cannot
			// be parsed.
			this.ed_times.setText(this.getRepairTimes(tv_begin.getText()
					.toString(), tv_end.getText().toString()));
			break;
		default:
			break;
		}
	}

	/**
	 * Converts the gap between two "yyyy-MM-dd HH:mm" strings into hours, formatted by
	 * DecimalsHelper.Transfloat_Two; for example 08:00 to 10:30 on the same day is 9,000,000 ms,
	 * divided by 3,600,000 ms per hour gives 2.5.
	 */
	private String getRepairTimes(String begin, String end) {
		// An empty begin or end returns "" without parsing, which is the case on a fresh entry
		// with no times.
		if (!begin.equals("") && !end.equals("")) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date beginDate = formatter.parse(begin);
				Date endDate = formatter.parse(end);
				long lBegin = beginDate.getTime();
				long lEnd = endDate.getTime();
				double l = lEnd - lBegin;
				return DecimalsHelper.Transfloat_Two(l / (60 * 1000 * 60));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * The back key closes the screen without setting a result, the same as the back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
