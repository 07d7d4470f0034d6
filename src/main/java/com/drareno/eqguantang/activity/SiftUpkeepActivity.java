/*
 * Collects equipment filters for an upkeep plan list and returns them to the caller as a SQL
 * fragment under "sql" with result code 1. Three text fields and a repair-group label feed getSQL.
 * The groups are fetched through WebserviceImport on a worker thread and posted to a Handler,
 * which offers them in a single-choice dialog. Fetching starts only when the network is available
 * and the login flag is 1; otherwise a toast explains why.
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

public class SiftUpkeepActivity extends Activity implements View.OnClickListener {
	private ImageButton bt_back;
	private Button bt_ok;
	private Button bt_clear;
	private EditText ed_name;
	private EditText ed_bh;
	private EditText ed_gg;

	private TextView text_repairgroup;
	private ProgressDialog dialog;

	private LinearLayout layout_repairgroup;

	/**
	 * Columns requested from Gt_Conf; only ItemV is used to build the choices.
	 */
	private String[] columns = { "id", "GID", "ItemID", "ItemV", "ord" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_sift_upkeepplan);
		initControl();
		init();
	}

	private void initControl() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_bh = (EditText) findViewById(R.id.ed_bh);
		ed_gg = (EditText) findViewById(R.id.ed_gg);

		text_repairgroup = (TextView) findViewById(R.id.text_repairgroup);

		layout_repairgroup = (LinearLayout) findViewById(R.id.layout_repairgroup);
		bt_back = (ImageButton) findViewById(R.id.back);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_clear = (Button) findViewById(R.id.bt_clear);

		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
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
			intent.putExtra("sql", getSQL());
			setResult(1, intent);
			finish();
			break;
		case R.id.bt_clear:
			clearTextView();
			break;

		case R.id.layout_repairgroup:
			// A user who is not logged in gets the login toast whatever the network state, because
			// both branches check the flag.
			if (WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(SiftUpkeepActivity.this) == 1) {
				// Stored so the Handler can dismiss it once the worker thread reports back.
				dialog = ProgressDialog
						.show(SiftUpkeepActivity.this, null, "正在加载");
				new Thread(repairgrouploadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(SiftUpkeepActivity.this) == 1) {
				Toast.makeText(SiftUpkeepActivity.this, "网络连接不可用, 请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SiftUpkeepActivity.this, "请登录账号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Each non-blank field adds a clause that starts with " and ", so an all-blank form yields an
	 * empty string, and any result must be appended after an existing condition. Example: name
	 * "pump" and group "G" give " and EqName like '%pump%' and RepairGroup like '%G%'".
	 */
	private String getSQL() {
		String sql = "";
		if (!ed_name.getText().toString().trim().equals("")) {
			sql += " and EqName" + " like '%" + escapeSql(ed_name.getText().toString())
					+ "%'";
		}
		if (!ed_bh.getText().toString().trim().equals("")) {
			sql += " and Eqbh" + " like '%" + escapeSql(ed_bh.getText().toString())
					+ "%'";
		}

		if (!ed_gg.getText().toString().trim().equals("")) {
			sql += " and ggxh" + " like '%" + escapeSql(ed_gg.getText().toString())
					+ "%'";
		}

		// The label is set only through the group dialog and is empty until a group is chosen or
		// after the first entry is picked.
		if (!text_repairgroup.getText().toString().trim().equals("")) {
			sql += " and RepairGroup" + " like '%"
					+ escapeSql(text_repairgroup.getText().toString()) + "%'";
		}

		return sql;
	}

	// Doubles single quotes so the input stays inside the SQL string literal
	private String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void clearTextView() {
		ed_name.setText("");
		ed_bh.setText("");
		ed_gg.setText("");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the back key, and the super call still runs afterwards.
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
					SiftUpkeepActivity.this);
			msg.obj = typelist;
			msg.setTarget(repairgroupmHandler);
			repairgroupmHandler.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler repairgroupmHandler = new Handler() {
		public void handleMessage(final Message msg) {

			// Closes the progress dialog before branching, so it goes away on both the error path
			// and the success path.
			dialog.dismiss();
			final List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
			if (list == null || list.size() == 0) {

				Toast.makeText(SiftUpkeepActivity.this, "获取数据错误",
						Toast.LENGTH_SHORT).show();
			} else {
				// Index 0 is reserved for the no-limit entry. Example: three rows fill indexes 1
				// to 3 of a four-item array.
				final String[] typeslist = new String[list.size() + 1];
				typeslist[0] = "不限";
				for (int i = 0; i < list.size(); i++) {
					typeslist[i + 1] = list.get(i).get("ItemV");
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(SiftUpkeepActivity.this);

				DialogInterface.OnClickListener listenter = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking the first entry empties the label, so getSQL adds no group
						// clause.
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
