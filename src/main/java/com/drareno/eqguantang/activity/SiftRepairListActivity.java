/*
 * Collects filters for a repair list and returns them to the caller as a SQL fragment. Four text
 * fields, a single-choice ownership option and a repair-group label feed getSQL. The group choices
 * are fetched on a worker thread and passed to a Handler, which shows them in a dialog on the UI
 * thread. Fetching starts only when the network is available and the login flag is 1. On confirm
 * the activity returns result code 1 with a "sql" extra and an "ismyself" boolean.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.List;
import java.util.Map;

public class SiftRepairListActivity extends Activity implements View.OnClickListener {
	private ImageButton bt_back;
	private Button bt_ok;
	private Button bt_clear;
	private EditText ed_name;
	private EditText ed_bh;
	private EditText ed_gg;
	private EditText ed_dh;
	private TextView text_repairgroup;
	private TextView tv_ismyself;

	private LinearLayout layout_ismyself;
	private LinearLayout layout_repairgroup;

	private ProgressDialog dialog;
	/**
	 * Choices for the ownership dialog. The chosen index is kept in position_ismyself: index 1
	 * adds a LogMan clause in getSQL, and index 3 sets the ismyself extra.
	 */
	private String[] ss = { "全部", "我作为申请人", "我所在维修班组", "我作为维修人" };
	/**
	 * Stays 0 until the user picks from the dialog, so by default no ownership filter is applied.
	 */
	private int position_ismyself = 0;
	/**
	 * Columns requested from Gt_Conf when loading repair groups; only ItemV is read from the
	 * returned rows.
	 */
	private String[] columns = { "id", "GID", "ItemID", "ItemV", "ord" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_sift_repairlist);
		initControl();
		init();
	}

	private void initControl() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_bh = (EditText) findViewById(R.id.ed_bh);
		ed_gg = (EditText) findViewById(R.id.ed_gg);
		ed_dh = (EditText) findViewById(R.id.ed_dh);

		text_repairgroup = (TextView) findViewById(R.id.text_repairgroup);

		tv_ismyself = (TextView) findViewById(R.id.text_ismyself);

		layout_ismyself = (LinearLayout) findViewById(R.id.layout_ismyself);
		layout_repairgroup = (LinearLayout) findViewById(R.id.layout_repairgroup);
		bt_back = (ImageButton) findViewById(R.id.back);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_clear = (Button) findViewById(R.id.bt_clear);

		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
		layout_ismyself.setOnClickListener(this);
		layout_repairgroup.setOnClickListener(this);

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
			// Only index 3 travels as a flag; index 1 acts through getSQL instead, and the other
			// indexes add nothing.
			if (position_ismyself == 3) {
				intent.putExtra("ismyself", true);
			} else {
				intent.putExtra("ismyself", false);
			}

			intent.putExtra("sql", getSQL());
			setResult(1, intent);
			finish();
			break;
		case R.id.bt_clear:
			clearTextView();
			break;
		case R.id.layout_ismyself:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener listenter = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tv_ismyself.setText(ss[which]);
					position_ismyself = which;
				}
			};
			// -1 opens the dialog with no item checked, and tapping an item dismisses it at once.
			builder.setSingleChoiceItems(ss, -1, listenter);
			AlertDialog choiceDialog = builder.create();
			choiceDialog.show();
			break;
		case R.id.layout_repairgroup:
			// Both branches test the login flag, so a user who is not logged in gets the login
			// toast whether or not the network is up.
			if (WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(SiftRepairListActivity.this) == 1) {
				// Kept in a field so that repairgroupmHandler can dismiss it when the result
				// arrives.
				dialog = ProgressDialog
						.show(SiftRepairListActivity.this, null, "正在加载");
				new Thread(repairgrouploadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(SiftRepairListActivity.this) == 1) {
				Toast.makeText(SiftRepairListActivity.this, "网络连接不可用, 请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SiftRepairListActivity.this, "请登录账号",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}

	/**
	 * Every clause starts with " and ", so the fragment can only follow an existing condition, and
	 * it is empty when no filter is set. Example: ed_bh "A1" with ownership index 1 gives " and
	 * b.Eqbh like '%A1%' and LogMan = '" followed by the name stored in MyAppShared and a closing
	 * quote.
	 */
	private String getSQL() {
		String sql = "";
		if (!ed_name.getText().toString().trim().equals("")) {
			sql += " and b.EqName" + " like '%" + escapeSql(ed_name.getText().toString())
					+ "%'";
		}
		if (!ed_bh.getText().toString().trim().equals("")) {
			sql += " and b.Eqbh" + " like '%" + escapeSql(ed_bh.getText().toString())
					+ "%'";
		}

		if (!ed_gg.getText().toString().trim().equals("")) {
			sql += " and b.ggxh" + " like '%" + escapeSql(ed_gg.getText().toString())
					+ "%'";
		}
		if (!ed_dh.getText().toString().trim().equals("")) {
			sql += " and BugSN" + " like '%" + escapeSql(ed_dh.getText().toString()) + "%'";
		}
		// An empty label, which the dialog's first entry sets, adds no group clause.
		if (!text_repairgroup.getText().toString().trim().equals("")) {
			sql += " and RepairGroup" + " like '%"
					+ escapeSql(text_repairgroup.getText().toString()) + "%'";
		}
		// Only index 1 filters here; it matches LogMan exactly rather than with LIKE.
		if (position_ismyself == 1) {
			sql += " and LogMan" + " = '" + escapeSql(MyAppShared.getName(this)) + "'";
		}

		return sql;
	}

	// Doubles single quotes so the value stays inside the SQL string literal
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void clearTextView() {
		ed_name.setText("");
		ed_bh.setText("");
		ed_gg.setText("");
		ed_dh.setText("");
		tv_ismyself.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	Runnable repairgrouploadRun = new Runnable() {
		@Override
		public void run() {

			Message msg = new Message();
			List<Map<String, Object>> typelist = null;
			typelist = WebserviceImport.Gt_bystr(
					" GID='维修工段'",
					"Gt_Conf", columns,
					SiftRepairListActivity.this);
			msg.obj = typelist;
			msg.setTarget(repairgroupmHandler);
			repairgroupmHandler.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler repairgroupmHandler = new Handler() {
		public void handleMessage(final Message msg) {

			// Dismissed first, so the progress dialog closes on both the error path and the
			// success path.
			dialog.dismiss();
			final List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
			if (list == null || list.size() == 0) {

				Toast.makeText(SiftRepairListActivity.this, "获取数据错误",
						Toast.LENGTH_SHORT).show();
			} else {
				// Holds one extra slot for the leading no-limit entry. Example: two returned rows
				// give a three-item array, with the rows' ItemV values at indexes 1 and 2.
				final String[] typeslist = new String[list.size() + 1];
				typeslist[0] = "不限";
				for (int i = 0; i < list.size(); i++) {
					typeslist[i + 1] = list.get(i).get("ItemV");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SiftRepairListActivity.this);

				DialogInterface.OnClickListener listenter = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 clears the label, which getSQL treats as no group filter.
						if (which == 0) {

							text_repairgroup.setText("");

						} else {
							text_repairgroup.setText(typeslist[which]);
						}

						dialog.dismiss();
					}

				};
				builder.setSingleChoiceItems(typeslist, -1, listenter);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	};

}
