/*
 * Shows one equipment item from a check plan, lets the user record checked values for the fields
 * the plan enables, and submits them to a web service. The intent supplies a JSON flag set
 * ("fieldInfo") and the item's JSON ("info"). setShowLayout shows the enabled rows and fills them
 * through setValue, which stores each original value in the TextView's tag. Edits come back
 * through dialogs and onActivityResult into setCheckValue, which turns the text red when it
 * differs from that tag. Submitting runs getResultStr over the visible rows and sends the result
 * through UploadDataAsyncTask. The isMod flag decides whether leaving asks for confirmation.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.bean.ModCheckObject;
import com.drareno.eqguantang.bean.WebResultBean;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row is handled by this one listener; onClick switches on the view id, and edits made in
 * other activities come back through onActivityResult under the request codes below.
 */
public class EqCheckActivity extends Activity implements View.OnClickListener {
	/**
	 * Row containers, hidden until setShowLayout makes them visible. Their isShown() state is what
	 * getResultStr uses to decide which fields are submitted.
	 */
	private LinearLayout layout_dep, layout_eqstatus, layout_azdd, layout_gly,
			layout_gys, layout_sccs, layout_zcyz, layout_zcjz, layout_res1,
			layout_res2, layout_res3, layout_res4, layout_res5, layout_res6,
			layout_res7, layout_res8, layout_res9, layout_res10, layout_resF1,
			layout_resD1, layout_remark, layout_checked;
	/**
	 * Value views for the rows plus fixed header views. Each row value view holds the original
	 * value in its tag, so the text can be compared with it for coloring and change detection.
	 */
	private TextView tv_remark, tv_eqstatus, tv_dep, tv_azdd, tv_gly, tv_gys,
			tv_sccs, tv_zcyz, tv_zcjz, tv_res1, tv_res2, tv_res3, tv_res4,
			tv_res5, tv_res6, tv_res7, tv_res8, tv_res9, tv_res10, tv_resF1,
			tv_resD1, tv_name_res1, tv_name_res2, tv_name_res3,
			tv_name_res4, tv_name_res5, tv_name_res6, tv_name_res7,
			tv_name_res8, tv_name_res9, tv_name_res10, tv_name_resF,
			tv_name_resD, tv_checktime, tv_checker, tv_gg, tv_bh, tv_pretime,
			tv_name;
	private Button bt_save;
	private ImageButton backBtn;
	/**
	 * planId comes from the intent extra and defaults to -1 when absent; itemId comes from the
	 * "ID" field of the info JSON. Both are sent as the first two upload parameters.
	 */
	private int planId, itemId;
	/**
	 * Reloaded from tb_Conf each time the status picker opens; its "ItemV" values become the
	 * choices.
	 */
	private List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
	/**
	 * columnsWithOrder is used for the status choice query and columns for the custom name lookup
	 * in setResName.
	 */
	private String[] columnsWithOrder = { "id", "GID", "ItemID", "ItemV",
			"ord" }, columns = { "GID", "ItemID", "ItemV" };
	private DataBaseMethod dm = new DataBaseMethod(EqCheckActivity.this);
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. DEP through
	 * RESF1 take 1 to 18 and REMARK takes 19, so every code is distinct even though ZCJZ and RESF1
	 * are listed out of order.
	 */
	public static final int DEP = 1, AZDD = 2, GLY = 3, GYS = 4, SCCS = 5,
			ZCYZ = 6, RES1 = 8, RES2 = 9, RES3 = 10, RES4 = 11, RES5 = 12,
			RES6 = 13, RES7 = 14, RES8 = 15, RES9 = 16, RES10 = 17, ZCJZ = 7,
			REMARK = 19, RESF1 = 18;
	/**
	 * Filled from the department picker result; only sdep is written to tv_dep.
	 */
	private String sdep, sdepid, sdepindex;
	/**
	 * Set to true by every accepted edit. The back button and the back key only ask before closing
	 * when it is true.
	 */
	private boolean isMod = false;
	/**
	 * Shown when a submission starts and dismissed in UploadDataAsyncTask.onPostExecute.
	 */
	private ProgressDialog mProgressDialog;

	
	/**
	 * initControl must run before init, because init writes into the views that initControl looks
	 * up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gteq_activity_checking);
		initControl();
		init();
	}

	// 初始化控件
	private void initControl() {
		backBtn = (ImageButton) findViewById(R.id.back);
		layout_dep = (LinearLayout) findViewById(R.id.layout_dep);
		layout_eqstatus = (LinearLayout) findViewById(R.id.layout_eqstatus);
		layout_azdd = (LinearLayout) findViewById(R.id.layout_azdd);
		layout_gly = (LinearLayout) findViewById(R.id.layout_gly);
		layout_gys = (LinearLayout) findViewById(R.id.layout_gys);
		layout_sccs = (LinearLayout) findViewById(R.id.layout_sccs);
		layout_zcyz = (LinearLayout) findViewById(R.id.layout_zcyz);
		layout_zcjz = (LinearLayout) findViewById(R.id.layout_zcjz);
		layout_res1 = (LinearLayout) findViewById(R.id.layout_res1);
		layout_res2 = (LinearLayout) findViewById(R.id.layout_res2);
		layout_res3 = (LinearLayout) findViewById(R.id.layout_res3);
		layout_res4 = (LinearLayout) findViewById(R.id.layout_res4);
		layout_res5 = (LinearLayout) findViewById(R.id.layout_res5);
		layout_res6 = (LinearLayout) findViewById(R.id.layout_res6);
		layout_res7 = (LinearLayout) findViewById(R.id.layout_res7);
		layout_res8 = (LinearLayout) findViewById(R.id.layout_res8);
		layout_res9 = (LinearLayout) findViewById(R.id.layout_res9);
		layout_res10 = (LinearLayout) findViewById(R.id.layout_res10);
		layout_resF1 = (LinearLayout) findViewById(R.id.layout_resF1);
		layout_resD1 = (LinearLayout) findViewById(R.id.layout_resD1);
		layout_remark = (LinearLayout) findViewById(R.id.layout_remark);
		layout_checked = (LinearLayout) findViewById(R.id.layout_checked);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_checktime = (TextView) findViewById(R.id.tv_time);
		tv_checker = (TextView) findViewById(R.id.tv_checker);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_bh = (TextView) findViewById(R.id.tv_bh);
		tv_gg = (TextView) findViewById(R.id.tv_gg);
		tv_pretime = (TextView) findViewById(R.id.tv_pretime);
		tv_dep = (TextView) findViewById(R.id.tv_dep);
		tv_eqstatus = (TextView) findViewById(R.id.tv_status);
		tv_azdd = (TextView) findViewById(R.id.tv_azdd);
		tv_gly = (TextView) findViewById(R.id.tv_gly);
		tv_gys = (TextView) findViewById(R.id.tv_gys);
		tv_sccs = (TextView) findViewById(R.id.tv_sccs);
		tv_zcyz = (TextView) findViewById(R.id.tv_zcyz);
		tv_zcjz = (TextView) findViewById(R.id.tv_zcjz);
		tv_res1 = (TextView) findViewById(R.id.tv_res1);
		tv_res2 = (TextView) findViewById(R.id.tv_res2);
		tv_res3 = (TextView) findViewById(R.id.tv_res3);
		tv_res4 = (TextView) findViewById(R.id.tv_res4);
		tv_res5 = (TextView) findViewById(R.id.tv_res5);
		tv_res6 = (TextView) findViewById(R.id.tv_res6);
		tv_res7 = (TextView) findViewById(R.id.tv_res7);
		tv_res8 = (TextView) findViewById(R.id.tv_res8);
		tv_res9 = (TextView) findViewById(R.id.tv_res9);
		tv_res10 = (TextView) findViewById(R.id.tv_res10);
		tv_resF1 = (TextView) findViewById(R.id.tv_resF1);
		tv_resD1 = (TextView) findViewById(R.id.tv_resD1);
		tv_name_res1 = (TextView) findViewById(R.id.tv_name_res1);
		tv_name_res2 = (TextView) findViewById(R.id.tv_name_res2);
		tv_name_res3 = (TextView) findViewById(R.id.tv_name_res3);
		tv_name_res4 = (TextView) findViewById(R.id.tv_name_res4);
		tv_name_res5 = (TextView) findViewById(R.id.tv_name_res5);
		tv_name_res6 = (TextView) findViewById(R.id.tv_name_res6);
		tv_name_res7 = (TextView) findViewById(R.id.tv_name_res7);
		tv_name_res8 = (TextView) findViewById(R.id.tv_name_res8);
		tv_name_res9 = (TextView) findViewById(R.id.tv_name_res9);
		tv_name_res10 = (TextView) findViewById(R.id.tv_name_res10);
		tv_name_resF = (TextView) findViewById(R.id.tv_name_resF);
		tv_name_resD = (TextView) findViewById(R.id.tv_name_resD);
		bt_save = (Button) findViewById(R.id.bt_save);

		layout_remark.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		layout_dep.setOnClickListener(this);
		layout_eqstatus.setOnClickListener(this);
		layout_azdd.setOnClickListener(this);
		layout_gly.setOnClickListener(this);
		layout_gys.setOnClickListener(this);
		layout_sccs.setOnClickListener(this);
		layout_zcyz.setOnClickListener(this);
		layout_zcjz.setOnClickListener(this);
		layout_res1.setOnClickListener(this);
		layout_res2.setOnClickListener(this);
		layout_res3.setOnClickListener(this);
		layout_res4.setOnClickListener(this);
		layout_res5.setOnClickListener(this);
		layout_res6.setOnClickListener(this);
		layout_res7.setOnClickListener(this);
		layout_res8.setOnClickListener(this);
		layout_res9.setOnClickListener(this);
		layout_res10.setOnClickListener(this);
		layout_resF1.setOnClickListener(this);
		layout_resD1.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	// 固定控件赋值
	private void init() {
		// Reads the launch extras. fieldInfo chooses the visible rows, and info carries both the
		// original and the checked values of the item.
		planId = getIntent().getIntExtra("planId", -1);
		String info = getIntent().getStringExtra("info");
		setShowLayout(getIntent().getStringExtra("fieldInfo"), info);
		setTextView(info);

	}

	// 自定义设备名称设定
	private String setResName(String ordId) {
		List<Map<String, Object>> lsres;

		// Looks up a custom label in tb_Conf for group "自定义" and the given ItemID; ordId is placed
		// straight into the where clause.
		lsres = dm.select_tb(columns, " where GID='自定义' and ItemID='" + ordId
				+ "'", "tb_Conf");
		if (lsres != null && !lsres.isEmpty()) {
			String resName = lsres.get(0).get("ItemV").toString();
			// An empty custom value and a missing row behave the same. For example, "设备文本型1" with
			// no row gives the label "文本型1", because every "设备" substring is removed.
			return resName.equals("") ? ordId.replaceAll("设备", "") : resName;
		} else
			return ordId.replaceAll("设备", "");
	}

	// 设置布局可用
	private void setShowLayout(String fieldInfo, String info) {
		try {
			// js holds one boolean per field that turns a row on; jsCheck holds each plain key
			// (e.g. "azdd") with the original value and each "Eq_" key with the checked value.
			JSONObject js = new JSONObject(fieldInfo);
			JSONObject jsCheck = new JSONObject(info);

			// getBoolean throws when a flag is missing or not a boolean. The catch at the end then
			// skips every later field, so the rows stay hidden from that point on.
			if (js.getBoolean("Eq_sydwName")) {
				layout_dep.setVisibility(View.VISIBLE);
				setValue(jsCheck, "sydwName", "Eq_sydwName", tv_dep);
			}

			if (js.getBoolean("Eq_Eqzt")) {
				layout_eqstatus.setVisibility(View.VISIBLE);
				setValue(jsCheck, "Eqzt", "Eq_Eqzt", tv_eqstatus);
			}

			if (js.getBoolean("Eq_azdd")) {
				layout_azdd.setVisibility(View.VISIBLE);
				setValue(jsCheck, "azdd", "Eq_azdd", tv_azdd);
			}

			if (js.getBoolean("Eq_gly")) {
				layout_gly.setVisibility(View.VISIBLE);
				setValue(jsCheck, "gly", "Eq_gly", tv_gly);
			}

			if (js.getBoolean("Eq_gys")) {
				layout_gys.setVisibility(View.VISIBLE);
				setValue(jsCheck, "gys", "Eq_gys", tv_gys);
			}

			if (js.getBoolean("Eq_sccs")) {
				layout_sccs.setVisibility(View.VISIBLE);
				setValue(jsCheck, "sccs", "Eq_sccs", tv_sccs);
			}

			if (js.getBoolean("Eq_zcyz")) {
				layout_zcyz.setVisibility(View.VISIBLE);
				setValue(jsCheck, "zcyz", "Eq_zcyz", tv_zcyz);
			}

			if (js.getBoolean("Eq_zj_jz")) {
				layout_zcjz.setVisibility(View.VISIBLE);
				setValue(jsCheck, "zj_jz", "Eq_zj_jz", tv_zcjz);
			}

			// The ten text rows, the number row and the date row also get their label from
			// setResName, so tb_Conf can rename them.
			if (js.getBoolean("Eq_resS1")) {
				layout_res1.setVisibility(View.VISIBLE);
				tv_name_res1.setText(setResName("设备文本型1"));
				setValue(jsCheck, "resS1", "Eq_resS1", tv_res1);
			}

			if (js.getBoolean("Eq_resS2")) {
				layout_res2.setVisibility(View.VISIBLE);
				tv_name_res2.setText(setResName("设备文本型2"));
				setValue(jsCheck, "resS2", "Eq_resS2", tv_res2);
			}

			if (js.getBoolean("Eq_resS3")) {
				layout_res3.setVisibility(View.VISIBLE);
				tv_name_res3.setText(setResName("设备文本型3"));
				setValue(jsCheck, "resS3", "Eq_resS3", tv_res3);
			}

			if (js.getBoolean("Eq_resS4")) {
				layout_res4.setVisibility(View.VISIBLE);
				tv_name_res4.setText(setResName("设备文本型4"));
				setValue(jsCheck, "resS4", "Eq_resS4", tv_res4);
			}

			if (js.getBoolean("Eq_resS5")) {
				layout_res5.setVisibility(View.VISIBLE);
				tv_name_res5.setText(setResName("设备文本型5"));
				setValue(jsCheck, "resS5", "Eq_resS5", tv_res5);
			}

			if (js.getBoolean("Eq_resS6")) {
				layout_res6.setVisibility(View.VISIBLE);
				tv_name_res6.setText(setResName("设备文本型6"));
				setValue(jsCheck, "resS6", "Eq_resS6", tv_res6);
			}

			if (js.getBoolean("Eq_resS7")) {
				layout_res7.setVisibility(View.VISIBLE);
				tv_name_res7.setText(setResName("设备文本型7"));
				setValue(jsCheck, "resS7", "Eq_resS7", tv_res7);
			}

			if (js.getBoolean("Eq_resS8")) {
				layout_res8.setVisibility(View.VISIBLE);
				tv_name_res8.setText(setResName("设备文本型8"));
				setValue(jsCheck, "resS8", "Eq_resS8", tv_res8);
			}

			if (js.getBoolean("Eq_resS9")) {
				layout_res9.setVisibility(View.VISIBLE);
				tv_name_res9.setText(setResName("设备文本型9"));
				setValue(jsCheck, "resS9", "Eq_resS9", tv_res9);
			}

			if (js.getBoolean("Eq_resS10")) {
				layout_res10.setVisibility(View.VISIBLE);
				tv_name_res10.setText(setResName("设备文本型10"));
				setValue(jsCheck, "resS10", "Eq_resS10", tv_res10);
			}

			if (js.getBoolean("Eq_resF")) {
				layout_resF1.setVisibility(View.VISIBLE);
				tv_name_resF.setText(setResName("设备数字型1"));
				setValue(jsCheck, "resF", "Eq_resF", tv_resF1);
			}

			if (js.getBoolean("Eq_resDt")) {
				layout_resD1.setVisibility(View.VISIBLE);
				tv_name_resD.setText(setResName("设备日期型1"));
				setValue(jsCheck, "resDt", "Eq_resDt", tv_resD1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 设置固定TextView值
	private void setTextView(String info) {
		try {
			JSONObject jo = new JSONObject(info);
			tv_name.setText(jo.getString("EqName"));
			tv_bh.setText(jo.getString("Eqbh"));
			tv_gg.setText(jo.getString("ggxh"));
			// The literal string "null" is shown as empty. The "T" between date and time is
			// replaced with a space; the check time gets the same change.
			tv_pretime.setText(jo.getString("LastTime").equals("null") ? ""
					: jo.getString("LastTime").replaceAll("T", " "));
			tv_checktime.setText(jo.getString("CheckTime").replaceAll("T", " "));
			tv_checker.setText(jo.getString("CheckUser"));
			// Status 0 hides the checked section. Any other status shows it, relabels the save
			// button and shows a notice that the item is already checked.
			itemId = jo.getInt("ID");
			if (jo.getInt("Status") == 0)
				layout_checked.setVisibility(View.GONE);
			else
				{
				layout_checked.setVisibility(View.VISIBLE);
				bt_save.setText("确认修改盘点");
				showMsgDialog();
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 设置提示信息
	private void showMsgDialog() {
				// A plain notice with one button that only closes the dialog; the activity stays
				// open for editing.
				new QMUIDialog.MessageDialogBuilder(EqCheckActivity.this)
				.setTitle("提示")
				.setMessage("设备已盘点")
				.addAction("确定", new QMUIDialogAction.ActionListener() {
					@Override
					public void onClick(QMUIDialog dialog, int index) {
						dialog.dismiss();
					}
				}).create(R.style.QMUI_Dialog).show();

	}
	// 原值设置
	private void setValue(JSONObject jsCheck, String key, String checkKey,
			TextView tv) {
		// Fills one row from jsCheck. checkKey holds the checked value and key holds the original.
		// getString throws when either key is missing; the catch leaves the row unfilled and its
		// tag null.
		if (jsCheck != null) {
			try {
				String resCheck = jsCheck.getString(checkKey);
				// The original value, with the string "null" mapped to "". This normalized form is
				// what goes into the tag, so later comparisons use "" for missing values.
				String resS1 = jsCheck.getString(key) == null ? "" : (jsCheck
						.getString(key).toString().equals("null") ? ""
						: jsCheck.getString(key));
				// With no checked value, the row shows the original in the normal color. Otherwise
				// it shows the checked value, in red when it differs. For example, original "A"
				// and checked "B" show "B" in red with tag "A".
				if (resCheck == null || resCheck.equals("")
						|| resCheck.equals("null")) {
					tv.setText(resS1);
					tv.setTextColor(getResources().getColor(R.color.text_back));
				} else {
					if (!resCheck.equals(resS1))
						tv.setTextColor(getResources().getColor(R.color.red));
					else
						tv.setTextColor(getResources()
								.getColor(R.color.text_back));
					tv.setText(resCheck);
				}
				// The tag is always the original value, not the displayed one. setCheckValue,
				// isChange and the oldValue extras all depend on this.
				tv.setTag(resS1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a new value and colors it against the original in the tag; a null tag counts as "".
	 * For example, tag "A" with value "A" is normal color, and value "" is red. value must not be
	 * null, or equals is called on null.
	 */
	private void setCheckValue(TextView tv, String value) {
		String tag = tv.getTag() == null ? "" : tv.getTag().toString();
		if (value.equals(tag))
			tv.setTextColor(getResources().getColor(R.color.text_back));
		else
			tv.setTextColor(getResources().getColor(R.color.red));
		tv.setText(value);
	}

	// 是否有变化
	private boolean isChange(TextView tv, boolean isChang) {
		// A sticky OR. It returns true when the text differs from the tag, and otherwise passes
		// the incoming flag through. Once one row differs, every later call keeps true.
		String tag = tv.getTag() == null ? "" : tv.getTag().toString();
		return tv.getText().toString().equals(tag) ? isChang : true;
	}

	/**
	 * Builds the upload JSON. It has an "Eq_"-keyed entry for each visible row with its displayed
	 * text, plus Remarks and a Change flag that is true if any visible row differs from its
	 * original.
	 */
	private String getResultStr() {
		boolean change = false;
		JSONObject json = new JSONObject();
		try {
			// Remarks is always included but never counted toward Change.
			json.put("Remarks", tv_remark.getText().toString());

			// isShown() also needs the activity window to be attached and every ancestor visible.
			// Rows hidden by setShowLayout are left out of both the JSON and the Change check.
			if (layout_eqstatus.isShown()) {
				json.put("Eq_Eqzt", tv_eqstatus.getText().toString());
				change = isChange(tv_eqstatus, change);
			}

			if (layout_azdd.isShown()) {
				json.put("Eq_azdd", tv_azdd.getText().toString());
				change = isChange(tv_azdd, change);
			}
			if (layout_dep.isShown()) {
				json.put("Eq_sydwName", tv_dep.getText().toString());
				change = isChange(tv_dep, change);
			}
			if (layout_gly.isShown()) {
				json.put("Eq_gly", tv_gly.getText().toString());
				change = isChange(tv_gly, change);
			}
			if (layout_gys.isShown()) {
				json.put("Eq_gys", tv_gys.getText().toString());
				change = isChange(tv_gys, change);
			}
			if (layout_sccs.isShown()) {
				json.put("Eq_sccs", tv_sccs.getText().toString());
				change = isChange(tv_sccs, change);
			}
			if (layout_zcyz.isShown()) {
				json.put("Eq_zcyz", tv_zcyz.getText().toString());
				change = isChange(tv_zcyz, change);
			}
			if (layout_zcjz.isShown()) {
				json.put("Eq_zj_jz", tv_zcjz.getText().toString());
				change = isChange(tv_zcjz, change);
			}
			if (layout_res1.isShown()) {
				json.put("Eq_resS1", tv_res1.getText().toString());
				change = isChange(tv_res1, change);
			}
			if (layout_res2.isShown()) {
				json.put("Eq_resS2", tv_res2.getText().toString());
				change = isChange(tv_res2, change);
			}
			if (layout_res3.isShown()) {
				json.put("Eq_resS3", tv_res3.getText().toString());
				change = isChange(tv_res3, change);
			}
			if (layout_res4.isShown()) {
				json.put("Eq_resS4", tv_res4.getText().toString());
				change = isChange(tv_res4, change);
			}
			if (layout_res5.isShown()) {
				json.put("Eq_resS5", tv_res5.getText().toString());
				change = isChange(tv_res5, change);
			}
			if (layout_res6.isShown()) {
				json.put("Eq_resS6", tv_res6.getText().toString());
				change = isChange(tv_res6, change);
			}
			if (layout_res7.isShown()) {
				json.put("Eq_resS7", tv_res7.getText().toString());
				change = isChange(tv_res7, change);
			}
			if (layout_res8.isShown()) {
				json.put("Eq_resS8", tv_res8.getText().toString());
				change = isChange(tv_res8, change);
			}
			if (layout_res9.isShown()) {
				json.put("Eq_resS9", tv_res9.getText().toString());
				change = isChange(tv_res9, change);
			}
			if (layout_res10.isShown()) {
				json.put("Eq_resS10", tv_res10.getText().toString());
				change = isChange(tv_res10, change);
			}
			if (layout_resF1.isShown()) {
				json.put("Eq_resF", tv_resF1.getText().toString());
				change = isChange(tv_resF1, change);
			}
			if (layout_resD1.isShown()) {
				json.put("Eq_resDt", tv_resD1.getText().toString());
				change = isChange(tv_resD1, change);
			}
			// Change stays false when no row is visible or when every visible text matches its
			// tag.
			json.put("Change", change);// 是否有变化
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public void onClick(View v) {
		// One intent is built per click and only used by the cases that start another activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_remark:
			intent.putExtra("title", "备注");
			intent.putExtra("sdesc", tv_remark.getText().toString());
			intent.setClass(EqCheckActivity.this, EqBugDesc.class);
			// The remark editor gets the current text; its reply arrives under REMARK with the
			// text in "sdesc".
			startActivityForResult(intent, REMARK);
			break;
		case R.id.bt_save:// 提交
			// Without a network no task is started and nothing is sent.
			if (WebserviceHelper.isOpenNetwork(this)) {
				mProgressDialog = mProgressDialog.show(this, null, "正在查询");
				// AsyncTask parameters are strings, so the ids are converted here and parsed back
				// in doInBackground; the JSON is built now, on the UI thread.
				new UploadDataAsyncTask().execute(String.valueOf(planId),
						String.valueOf(itemId), getResultStr());
			} else {
				Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_dep:
			intent.setClass(EqCheckActivity.this, DepChoce.class);
			startActivityForResult(intent, DEP);
			break;
		case R.id.layout_eqstatus:
			// Status choices come from tb_Conf group "使用状况". Index 0 is a fixed entry that clears
			// the value, so with two rows the array is {clear entry, row 0, row 1} and which maps
			// to ls index which-1.
			ls = dm.select_tb(columnsWithOrder, " where GID='使用状况'", "tb_Conf");
			final String[] choicesFinal;
			if (ls != null) {
				choicesFinal = new String[ls.size() + 1];
				choicesFinal[0] = "不填";
				for (int i = 0; i < ls.size(); i++) {
					choicesFinal[i + 1] = (String) ls.get(i).get("ItemV");
				}
			} else {
				choicesFinal = new String[] { "不填" };
			}
			AlertDialog.Builder dia3 = new AlertDialog.Builder(EqCheckActivity.this);
			// -1 starts the list with nothing selected; any tap applies the choice, marks the
			// screen modified and closes the list.
			dia3.setSingleChoiceItems(choicesFinal, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0)
								setCheckValue(tv_eqstatus, "");
							else
								setCheckValue(tv_eqstatus,
										(String) choicesFinal[which]);
							isMod = true;
							dialog.dismiss();
						}
					});
			dia3.create().show();
			break;
		case R.id.layout_azdd:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			// The same pattern repeats for the text, number and value rows. The editor gets the
			// original (tag) and the current text and replies with "data". These rows pass type 1,
			// while zcyz, zcjz and resF1 pass type 2. getTag() is null when setValue did not fill
			// the row.
			intent.putExtra("oldValue", tv_azdd.getTag().toString());
			intent.putExtra("newValue", tv_azdd.getText().toString());
			startActivityForResult(intent, AZDD);
			break;

		case R.id.layout_gly:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_gly.getTag().toString());
			intent.putExtra("newValue", tv_gly.getText().toString());
			startActivityForResult(intent, GLY);
			break;
		case R.id.layout_gys:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_gys.getTag().toString());
			intent.putExtra("newValue", tv_gys.getText().toString());
			startActivityForResult(intent, GYS);
			break;
		case R.id.layout_sccs:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_sccs.getTag().toString());
			intent.putExtra("newValue", tv_sccs.getText().toString());
			startActivityForResult(intent, SCCS);

			break;
		case R.id.layout_zcyz:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("oldValue", tv_zcyz.getTag().toString());
			intent.putExtra("newValue", tv_zcyz.getText().toString());
			startActivityForResult(intent, ZCYZ);
			break;
		case R.id.layout_zcjz:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("oldValue", tv_zcjz.getTag().toString());
			intent.putExtra("newValue", tv_zcjz.getText().toString());
			startActivityForResult(intent, ZCJZ);
			break;
		case R.id.layout_res1:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res1.getTag().toString());
			intent.putExtra("newValue", tv_res1.getText().toString());
			startActivityForResult(intent, RES1);
			break;
		case R.id.layout_res2:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res2.getTag().toString());
			intent.putExtra("newValue", tv_res2.getText().toString());
			startActivityForResult(intent, RES2);
			break;
		case R.id.layout_res3:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res3.getTag().toString());
			intent.putExtra("newValue", tv_res3.getText().toString());
			startActivityForResult(intent, RES3);
			break;
		case R.id.layout_res4:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res4.getTag().toString());
			intent.putExtra("newValue", tv_res4.getText().toString());
			startActivityForResult(intent, RES4);
			break;
		case R.id.layout_res5:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res5.getTag().toString());
			intent.putExtra("newValue", tv_res5.getText().toString());
			startActivityForResult(intent, RES5);
			break;
		case R.id.layout_res6:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res6.getTag().toString());
			intent.putExtra("newValue", tv_res6.getText().toString());
			startActivityForResult(intent, RES6);
			break;
		case R.id.layout_res7:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res7.getTag().toString());
			intent.putExtra("newValue", tv_res7.getText().toString());
			startActivityForResult(intent, RES7);
			break;
		case R.id.layout_res8:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res8.getTag().toString());
			intent.putExtra("newValue", tv_res8.getText().toString());
			startActivityForResult(intent, RES8);
			break;
		case R.id.layout_res9:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res9.getTag().toString());
			intent.putExtra("newValue", tv_res9.getText().toString());
			startActivityForResult(intent, RES9);
			break;
		case R.id.layout_res10:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("oldValue", tv_res10.getTag().toString());
			intent.putExtra("newValue", tv_res10.getText().toString());
			startActivityForResult(intent, RES10);
			break;
		case R.id.layout_resF1:
			intent.setClass(EqCheckActivity.this, CheckInfoActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("oldValue", tv_resF1.getTag().toString());
			intent.putExtra("newValue", tv_resF1.getText().toString());
			startActivityForResult(intent, RESF1);
			break;
		case R.id.layout_resD1:
			// The picker opens on the current date. The chosen date is written straight to the
			// text without going through setCheckValue, so the row is not recolored.
			Calendar c2 = Calendar.getInstance();
			DatePickerDialog d2 = new DatePickerDialog(EqCheckActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							isMod = true;
							// Calendar months are zero-based, so 1 is added, and
							// DecimalFormat("00") pads to two digits. For example, monthOfYear 2
							// and dayOfMonth 5 give "-03-05" after the year.
							tv_resD1.setText(year
									+ "-"
									+ (new DecimalFormat("00")
											.format(monthOfYear + 1)
											+ "-" + new DecimalFormat("00")
											.format(dayOfMonth)));
						}
					}, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2
							.get(Calendar.DAY_OF_MONTH));
			d2.show();
			break;
		case R.id.back:
			// With unsaved edits, a confirmation is shown and only the negative button finishes
			// the activity. Without edits, the activity closes at once.
			if (isMod) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EqCheckActivity.this);
				builder.setMessage("是否放弃当前编辑内容?");
				builder.setNegativeButton("确认放弃",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each editor signals an accepted edit with result code 1. Any other code, including a cancel,
	 * leaves the row and isMod untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String data;
		switch (requestCode) {
		case REMARK:
			if (resultCode == 1) {
				isMod = true;
				String info = intent.getStringExtra("sdesc");
				tv_remark.setText(info);
			}
			break;
		case DEP:
			if (resultCode == 1) {
				isMod = true;
				// Department id and index are kept alongside the name but are not included in
				// getResultStr.
				sdep = intent.getStringExtra("dep");
				sdepid = intent.getStringExtra("depid");
				sdepindex = intent.getStringExtra("depindex");
				setCheckValue(tv_dep, sdep);
			}
			break;
		case AZDD:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_azdd, data);
			}
			break;
		case GLY:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_gly, data);
			}
			break;
		case GYS:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_gys, data);
			}
			break;
		case SCCS:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_sccs, data);
			}
			break;
		case ZCYZ:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_zcyz, data);
			}
			break;
		case ZCJZ:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_zcjz, data);
			}
			break;
		case RES1:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res1, data);
			}
			break;
		case RES2:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res2, data);
			}
			break;
		case RES3:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res3, data);
			}
			break;
		case RES4:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res4, data);
			}
			break;
		case RES5:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res5, data);
			}
			break;
		case RES6:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res6, data);
			}
			break;
		case RES7:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res7, data);
			}
			break;
		case RES8:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res8, data);
			}
			break;

		case RES9:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res9, data);
			}
			break;
		case RES10:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_res10, data);
			}
			break;
		case RESF1:
			if (resultCode == 1) {
				isMod = true;
				data = intent.getStringExtra("data");
				setCheckValue(tv_resF1, data);
			}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats the back-button logic of onClick so the hardware key gets the same discard
		// confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMod) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EqCheckActivity.this);
				builder.setMessage("是否放弃当前编辑内容?");
				builder.setNegativeButton("确认放弃",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			} else {
				finish();
			}
			// consumed here so the default back handling does not close the confirmation
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends one item's result off the UI thread; the upload call runs in doInBackground and the UI
	 * is updated in onPostExecute.
	 */
	class UploadDataAsyncTask extends AsyncTask<String, Void, WebResultBean> {
		@Override
		protected WebResultBean doInBackground(String... params) {
			// params are planId, itemId and the result JSON, in the order given to execute in
			// onClick.
			return WebserviceImport.addCheckPlanItem(Integer.parseInt(params[0]),
					Integer.parseInt(params[1]), params[2],
					EqCheckActivity.this);
		}

		@Override
		protected void onPostExecute(WebResultBean result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before the result is checked, so it closes on both
			// success and failure.
			mProgressDialog.dismiss();
			// Success means the status string is numeric and greater than zero. Any other status
			// shows the server message and keeps the screen open for another attempt.
			if (DecimalsHelper.isNumeric(result.getStatus())
					&& Integer.parseInt(result.getStatus()) > 0) {
				// Other screens are told through EventBus that an item was modified; result code 1
				// is also set for the caller before finishing.
				EventBus.getDefault()
						.post(new ModCheckObject(true));
				EqCheckActivity.this.setResult(1);
				EqCheckActivity.this.finish();
				Toast.makeText(EqCheckActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(EqCheckActivity.this, result.getMsg(),
						Toast.LENGTH_SHORT).show();
		}
	}

}
