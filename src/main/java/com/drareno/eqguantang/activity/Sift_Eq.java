/*
 * Lets the user build an equipment filter and returns it to the caller as a SQL condition
 * fragment. Text fields, a status dialog and three child pickers for category, department and sign
 * fill in the criteria. Public static fields hold every criterion between launches: init copies
 * them into the views, and SaveText copies the views back whenever the screen closes. On confirm,
 * onClick joins the non-empty criteria into a string of " and ..." clauses and sends it back with
 * result code 1.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备筛选类
 *
 */
public class Sift_Eq extends Activity implements View.OnClickListener {
	private ImageView img_diy, back;
	private LinearLayout layout_diy, layout_diy_all, layout_lb, layout_dep,
			layout_state, layout_sign, layout_scan;
	private EditText name, bh, gg, addr, people, sccs, gys;
	private Button ok;
	private TextView text_lb, text_dep, text_state, text_sign;
	private DataBaseMethod dm = new DataBaseMethod(this);
	/**
	 * Columns read from tb_Conf when the status choices are loaded; only "ItemV" is used
	 * afterwards.
	 */
	private String fields[] = new String[] { "id", "GID", "ItemID", "ItemV",
			"ord" };
	private List<Map<String, Object>> ls;
	/**
	 * These statics outlive the activity so a reopened filter screen shows the last criteria; they
	 * are process-wide, so every instance shares them.
	 */
	public static String sname = "", sbh = "", sgg = "", saddr = "",
			speople = "", ssccs = "", sgys = "";
	/**
	 * "不限" is the sentinel for "no restriction"; the confirm handler skips a selector clause when
	 * its label equals this text.
	 */
	public static String slb = "不限", sdep = "不限", sstate = "不限", ssign = "",
			ssign_ms = "不限";
	/**
	 * Category and department index values from the pickers, used as prefixes in LIKE clauses
	 * rather than the display names.
	 */
	public static String slbindex = "", sdepindex = "";
	/**
	 * Whether the extra criteria section is expanded; initControl applies it at creation and the
	 * layout_diy toggle flips it.
	 */
	public static boolean isopen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gteq_sift_eq);
		initControl();
		init();
	}

	private void initControl() {
		layout_diy = (LinearLayout) this.findViewById(R.id.layout_diy);
		layout_diy_all = (LinearLayout) this.findViewById(R.id.layout_diy_all);
		layout_lb = (LinearLayout) this.findViewById(R.id.layout_lb);
		layout_dep = (LinearLayout) this.findViewById(R.id.layout_dep);
		layout_state = (LinearLayout) this.findViewById(R.id.layout_state);
		layout_sign = (LinearLayout) this.findViewById(R.id.layout_sign);
		layout_scan = (LinearLayout) this.findViewById(R.id.layout_scan);
		img_diy = (ImageView) this.findViewById(R.id.search_diy_img);
		back = (ImageView) this.findViewById(R.id.back);
		ok = (Button) this.findViewById(R.id.ok);
		name = (EditText) this.findViewById(R.id.text_name);
		bh = (EditText) this.findViewById(R.id.text_bh);
		gg = (EditText) this.findViewById(R.id.text_gg);
		addr = (EditText) this.findViewById(R.id.text_addr);
		people = (EditText) this.findViewById(R.id.text_people);
		sccs = (EditText) this.findViewById(R.id.text_sccs);
		gys = (EditText) this.findViewById(R.id.text_gys);
		text_lb = (TextView) this.findViewById(R.id.text_lb);
		text_dep = (TextView) this.findViewById(R.id.text_dep);
		text_state = (TextView) this.findViewById(R.id.text_state);
		text_sign = (TextView) this.findViewById(R.id.text_sign);
		ok.setOnClickListener(this);
		layout_lb.setOnClickListener(this);
		layout_dep.setOnClickListener(this);
		layout_state.setOnClickListener(this);
		layout_sign.setOnClickListener(this);
		layout_diy.setOnClickListener(this);
		back.setOnClickListener(this);
		layout_scan.setOnClickListener(this);
		if (isopen)
			layout_diy_all.setVisibility(LinearLayout.VISIBLE);
		else
			layout_diy_all.setVisibility(LinearLayout.GONE);

	}

	/**
	 * Must run after initControl, because it writes the saved static values into views that
	 * initControl looked up.
	 */
	private void init() {
		/*全部清空后，重新赋值*/
		ls=new ArrayList<Map<String,Object>>();
		name.setText(sname);
		bh.setText(sbh);
		gg.setText(sgg);
		addr.setText(saddr);
		people.setText(speople);
		sccs.setText(ssccs);
		gys.setText(sgys);
		text_lb.setText(slb);
		text_dep.setText(sdep);
		text_state.setText(sstate);
		text_sign.setText(ssign_ms);
	}

	/**
	 * Copies the current view contents into the statics so the next launch restores them; it is
	 * called on confirm, on the back button and on the back key.
	 */
	private void SaveText() {
		sname = name.getText().toString();
		sbh = bh.getText().toString();
		sgg = gg.getText().toString();
		saddr = addr.getText().toString();
		speople = people.getText().toString();
		ssccs = sccs.getText().toString();
		sgys = gys.getText().toString();
		slb = text_lb.getText().toString();
		sdep = text_dep.getText().toString();
		sstate = text_state.getText().toString();
		ssign = text_sign.getText().toString();

	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so typed text stays inside its SQL literal, e.g. O'Neil
		// becomes O''Neil.
		return value.replace("'", "''");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Request codes tie each picker to its branch in onActivityResult: 4 category, 3
		// department, 2 sign.
		switch (v.getId()) {
		case R.id.layout_lb:

			intent.setClass(Sift_Eq.this, Lb_Choce.class);
			startActivityForResult(intent, 4);
			break;
		case R.id.layout_dep:
			intent.setClass(Sift_Eq.this, DepChoce.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.layout_sign:
			intent.putExtra("ms", ssign);
			intent.setClass(Sift_Eq.this, Eq_sign_Chose.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_state:
			// Status options come from tb_Conf rows whose GID is '使用状况'; "不限" is placed first so
			// choosing it clears the status filter.
			ls = dm.select_tb(fields, " where GID='使用状况'", "tb_Conf");// 下拉内容
			String item[] = null;
			if (ls != null) {
				item = new String[ls.size() + 1];
				item[0] = "不限";
				for (int i = 0; i < ls.size(); i++) {
					item[i + 1] = (String) ls.get(i).get("ItemV");
				}
			} else {
				// When the query returns null, the dialog still offers the "不限" entry, so the user
				// can always clear the status.
				item = new String[] { "不限" };
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Sift_Eq.this);
			// The listener needs a final copy of the array; `which` indexes the same array that
			// was shown, so box[which] is the chosen label.
			final String[] box = item;
			builder.setSingleChoiceItems(item, -1,
					new DialogInterface.OnClickListener() {// 第一个参数是选项值
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									text_state.setText(box[which]);// 取得选着的是那个选项
									dialog.dismiss();
								}
							});
			AlertDialog ll = builder.create();
			ll.show();
			break;
		case R.id.layout_diy:
			if (isopen) {
				isopen = false;
				img_diy.setImageResource(R.drawable.gteq_down);
				layout_diy_all.setVisibility(LinearLayout.GONE);
			} else {
				isopen = true;
				img_diy.setImageResource(R.drawable.gteq_up);
				layout_diy_all.setVisibility(LinearLayout.VISIBLE);
			}
			break;
		case R.id.ok:
			// Every clause begins with " and ", so the caller must append the result to a WHERE
			// clause that already has a condition. For example, name "pump" plus a chosen status
			// "在用" yields " and EqName like '%pump%' and Eqzt ='在用'".
			String sql = "";

			if (!name.getText().toString().equals("")) {
				sql = sql + " and EqName like '%" + escapeSql(name.getText().toString())
						+ "%'";
			}
			if (!bh.getText().toString().equals("")) {
				sql = sql + " and Eqbh like '%" + escapeSql(bh.getText().toString()) + "%'";
			}
			if (!gg.getText().toString().equals("")) {
				sql = sql + " and ggxh like '%" + escapeSql(gg.getText().toString())
						+ "%'";
			}
			if (!addr.getText().toString().equals("")) {
				sql = sql + " and azdd like '%" + escapeSql(addr.getText().toString())
						+ "%'";
			}
			if (!people.getText().toString().equals("")) {
				sql = sql + " and gly like '%" + escapeSql(people.getText().toString())
						+ "%'";
			}
			if (!sccs.getText().toString().equals("")) {
				sql = sql + " and sccs like '%" + escapeSql(sccs.getText().toString())
						+ "%'";
			}
			if (!gys.getText().toString().equals("")) {
				sql = sql + " and gys like '%" + escapeSql(gys.getText().toString()) + "%'";
			}
			if (!text_lb.getText().toString().equals("不限")) {
				// Prefix match: with slbindex "01", the clause is " and sblbIndex like  '01%'",
				// which matches every index starting with 01.
				sql = sql + " and sblbIndex like  '" + slbindex + "%'";
			}
			if (!text_dep.getText().toString().equals("不限")) {
				sql = sql + " and sydwIndex like '" + sdepindex + "%'";
			}
			if (!text_state.getText().toString().equals("不限")) {
				sql = sql + " and Eqzt ='" + escapeSql(text_state.getText().toString())
						+ "'";
			}
			if (!text_sign.getText().toString().equals("不限")) {
				sql = sql + " and sblbMs like '%"
						+ escapeSql(text_sign.getText().toString()) + "%'";
			}
			// An empty string means no criterion was set. The screen then stays open with a toast
			// instead of returning an empty filter.
			if (!sql.equals("")) {
				SaveText();
				intent.putExtra("sql", sql);
				intent.putExtra("init", true);
				// Result code 1 with extras "sql" and "init" is what the caller receives; the
				// state is saved first so the same criteria reappear later.
				this.setResult(1, intent);
				finish();
			} else {
				Toast.makeText(Sift_Eq.this, "请选择筛选条件", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.back:
			SaveText();
			this.finish();
			break;
		case R.id.layout_scan:
			// The extra "from" = 4 is passed to CaptureActivity. That activity is started without
			// a result, so nothing here reads its outcome.
			intent.putExtra("from", 4);
			intent.setClass(Sift_Eq.this, CaptureActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Each picker is accepted only when it answers with result code 1; any other code leaves
		// the previous choice unchanged.
		case 2:
			if (resultCode == 1) {
				ssign = data.getStringExtra("sign");
				ssign_ms = data.getStringExtra("sign_ms");
				text_sign.setText(ssign_ms);
			}
			break;
		case 4:// 类别
			if (resultCode == 1) {
				// The display name and its index are stored together, so the label shown and the
				// prefix used in the SQL stay paired.
				slb = data.getStringExtra("lb");
				slbindex = data.getStringExtra("lbindex");
				text_lb.setText(slb);
			}
			break;
		case 3:// 使用单位
			if (resultCode == 1) {
				sdep = data.getStringExtra("dep");
				sdepindex = data.getStringExtra("depindex");
				text_dep.setText(sdep);
			}
			break;
		}
	}

	/** 按键事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the criteria before closing so the back key keeps the entered filter, just like
		// the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SaveText();
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
