/*
 * Shows one locally stored repair report that is not yet fully sent, lets the user open its
 * description and two image lists, edit or delete it, and uploads it with its images. onCreate
 * binds the views, then init reads the report joined with its equipment row, and the two image
 * sets, from the local database into ls, ls2 and ls3. Every click handler and the upload reuse
 * those lists. Upload runs loadRun on a new thread, which sends the report if needed, then each
 * image in ls3, and posts an outcome code to mHandler. The handler closes the progress dialog,
 * reloads, and shows a message or returns result 1.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.helper.PopuWindows;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的报修未提交信息界面
 */
public class MyEqBug_unupload_Info extends Activity implements View.OnClickListener {
	private TextView eqname, eqbar, eqgg, eqdep, text_img, text_img_fault,
			text_desc, text_repairgp, text_gzlb, text_buglev, text_dt,
			text_status, text_operator, text_operatortel, text_place,
			text_logman;
	private ImageButton back;
	private Button mod, upload;
	/**
	 * Local id of the report, taken from the launching intent's "id" extra; it selects the report
	 * row and its images in every query and is passed on to the image and edit screens.
	 */
	private String id;
	private LinearLayout layout_desc, layout_img, layout_img_fault;
	/**
	 * ls holds the report joined with its equipment, read at index 0; ls2 holds the images with
	 * status 1 and ls3 those with status -1; ls4 holds the report's own columns, read again just
	 * before sending.
	 */
	private List<Map<String, Object>> ls, ls2, ls3, ls4;
	private DataBaseMethod dm = new DataBaseMethod(this);
	private ProgressDialog dialog;
	/**
	 * Columns of the joined report query; values are read back under these exact strings, prefixes
	 * included, such as "b.EqName" and "a.Gzlb".
	 */
	private String[] eqBugQueryColumns = new String[] { "a.id", "EqID",
			"FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN",
			"a.DepIndex", "a.Gzlb", "a.DepName", "RepairGroup",
			"FaultClassIndex", "TJStatus", "b.EqName", "b.Eqbh", "b.ggxh",
			"b.sydwName", "DepIndex", "FaultClassIndex", "Operator",
			"OperatorTel", "EqStatus", "EqPlace" };
	private String[] repairImageColumns = new String[] { "id", "Eqid",
			"eqBugId", "RepairId", "repairName", "imagePath", "FilePath",
			"webId", "status" };
	/**
	 * Report columns sent to the server; loadRun builds a value array in this same order, so a
	 * name and its value share an index.
	 */
	private String[] eqBugColumns = new String[] { "EqID", "FindTime",
			"LogTime", "BugDesc", "BugLev", "LogMan", "DepIndex", "Gzlb",
			"DepName", "RePairGroup", "FaultClassIndex", "Operator",
			"OperatorTel", "EqStatus", "EqPlace" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_myeqbug_unupload_info);
		initControl();
		init();
	}

	/**
	 * Binds the layout's views and routes each clickable one to onClick.
	 */
	private void initControl() {
		upload = (Button) findViewById(R.id.upload);
		back = (ImageButton) findViewById(R.id.back);
		mod = (Button) findViewById(R.id.bt_mod);
		layout_desc = (LinearLayout) findViewById(R.id.layout_eqbug_desc);
		layout_img = (LinearLayout) findViewById(R.id.layout_eqbug_img);
		layout_img_fault = (LinearLayout) findViewById(R.id.layout_eqbug_img_fault);
		text_img = (TextView) findViewById(R.id.text_eqbug_img);
		text_img_fault = (TextView) findViewById(R.id.text_eqbug_img_fault);
		text_desc = (TextView) findViewById(R.id.text_eqbug_desc);
		text_repairgp = (TextView) findViewById(R.id.text_eqbug_repairgroup);
		text_gzlb = (TextView) findViewById(R.id.text_eqbug_gzlb);
		text_buglev = (TextView) findViewById(R.id.text_eqbug_buglev);
		text_dt = (TextView) findViewById(R.id.text_eqbug_findtime);
		text_status = (TextView) findViewById(R.id.text_eqbug_status);
		text_operator = (TextView) findViewById(R.id.text_eqbug_operator);
		text_operatortel = (TextView) findViewById(R.id.text_eqbug_operatortel);
		text_place = (TextView) findViewById(R.id.text_eqbug_place);
		text_logman = (TextView) findViewById(R.id.text_eqbug_logman);
		eqname = (TextView) findViewById(R.id.eqbug_name);
		eqbar = (TextView) findViewById(R.id.eqbug_bar);
		eqgg = (TextView) findViewById(R.id.eqbug_gg);
		eqdep = (TextView) findViewById(R.id.eqbug_dep);

		mod.setOnClickListener(this);
		back.setOnClickListener(this);
		layout_desc.setOnClickListener(this);
		layout_img.setOnClickListener(this);
		upload.setOnClickListener(this);
		mod.setOnClickListener(this);
		layout_img_fault.setOnClickListener(this);

	}

	/**
	 * Rereads everything from the database, so it runs on creation and again after each upload
	 * attempt; it expects the report query to return a row, as index 0 is read directly.
	 */
	private void init() {
		id = getIntent().getStringExtra("id");
		ls = new ArrayList<Map<String, Object>>();
		ls2 = new ArrayList<Map<String, Object>>();
		ls3 = new ArrayList<Map<String, Object>>();
		ls4 = new ArrayList<Map<String, Object>>();
		ls = dm.select_tb(eqBugQueryColumns, " where a.EqID=b.id and a.id='"
				+ id + "'", "tb_EqBug as a ,tb_Eq as b");
		ls2 = dm.select_tb(repairImageColumns, " where eqBugId='" + id
				+ "' and status=1", "tb_RepairImage");
		ls3 = dm.select_tb(repairImageColumns, " where eqBugId='" + id
				+ "' and status=-1", "tb_RepairImage");
		text_desc.setText((String) ls.get(0).get("BugDesc"));
		text_repairgp.setText((String) ls.get(0).get("RepairGroup"));
		text_gzlb.setText((String) ls.get(0).get("a.Gzlb"));
		text_buglev.setText((String) ls.get(0).get("BugLev"));
		text_dt.setText((String) ls.get(0).get("FindTime"));
		eqname.setText((String) ls.get(0).get("b.EqName"));
		eqbar.setText((String) ls.get(0).get("b.Eqbh"));
		eqgg.setText((String) ls.get(0).get("b.ggxh"));
		eqdep.setText((String) ls.get(0).get("b.sydwName"));
		text_status.setText((String) ls.get(0).get("EqStatus"));
		text_operator.setText((String) ls.get(0).get("Operator"));
		text_operatortel.setText((String) ls.get(0).get("OperatorTel"));
		text_place.setText((String) ls.get(0).get("EqPlace"));
		text_logman.setText((String) ls.get(0).get("LogMan"));
		// TJStatus "-1" is the only value that shows the edit button; any other status hides it
		// while keeping its space in the layout.
		if (!ls.get(0).get("TJStatus").equals("-1")) {
			mod.setVisibility(View.INVISIBLE);
		} else {
			mod.setVisibility(View.VISIBLE);
		}
		// Counts show as a number followed by 张, e.g. three status 1 images give "3张".
		if (null == ls2 || ls2.size() == 0) {
			text_img.setText("0张");
		} else {
			text_img.setText(ls2.size() + "张");
		}
		if (null == ls3 || ls3.size() == 0) {
			text_img_fault.setText("0张");
		} else {
			text_img_fault.setText(ls3.size() + "张");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_eqbug_desc:
			if (ls == null || ls.size() == 0) {
				return;
			}
			intent.putExtra("title", "故障描述");
			intent.putExtra("bz", (String) ls.get(0).get("BugDesc"));
			intent.setClass(this, Eq_Bz.class);
			startActivity(intent);
			break;
		case R.id.layout_eqbug_img:
			// The "from" extra tells the image screen which set to show: 0 here, beside the status
			// 1 count, and 1 below, beside the status -1 count.
			intent.putExtra("from", 0);
			intent.putExtra("id", id);
			intent.setClass(this, MyEqBug_unupload_Img.class);
			startActivity(intent);
			break;
		case R.id.layout_eqbug_img_fault:
			intent.putExtra("from", 1);
			intent.putExtra("id", id);
			intent.setClass(this, MyEqBug_unupload_Img.class);
			startActivity(intent);
			break;
		case R.id.upload:
			if (ls == null || ls.size() == 0) {
				return;
			}
			// Upload starts only with a network and a login flag of 1; otherwise the first unmet
			// condition is reported, network before login.
			if (WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(this) == 1) {
				// The dialog is kept in a field so mHandler can dismiss it when the thread reports
				// back.
				dialog = ProgressDialog.show(MyEqBug_unupload_Info.this, null,
						"正在提交数据");
				new Thread(loadRun).start();
			} else if (WebserviceHelper.isOpenNetwork(this) == false) {
				Toast.makeText(MyEqBug_unupload_Info.this, "请先连接网络",
						Toast.LENGTH_SHORT).show();
			} else if (MyAppShared.getLoginFlag(this) != 1) {
				Toast.makeText(MyEqBug_unupload_Info.this, "请先登录账号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_mod:
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			PopuWindows pw = new PopuWindows(v, screenWidth, this);
			pw.ShowWin();
			pw.setb1(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ls == null || ls.size() == 0) {
						return;
					}
					// Joins the FilePath of each status -1 image with tabs, e.g. two images give
					// "p1\tp2", and hands the result to the edit screen through the static
					// EqBugImg.imgpath rather than the intent.
					String ss = "";
					for (int i = 0; i < ls3.size(); i++) {
						if (ss.equals(""))
							ss = (String) ls3.get(i).get("FilePath");
						else
							ss = ss + "\t"
									+ (String) ls3.get(i).get("FilePath");
					}
					EqBugImg.imgpath = ss;
					Intent intent = new Intent();
					intent.setClass(MyEqBug_unupload_Info.this,
							Add_EqBug.class);
					// The extras carry the current field values so Add_EqBug opens filled in with
					// this report, along with "isinfo" true and the same id.
					intent.putExtra("from", 1);
					intent.putExtra("id", id);
					intent.putExtra("isinfo", true);
					intent.putExtra("seqname",
							(String) ls.get(0).get("b.EqName"));
					intent.putExtra("seqid", (String) ls.get(0).get("EqID"));
					intent.putExtra("seqbar", (String) ls.get(0).get("b.Eqbh"));
					intent.putExtra("seqgg", (String) ls.get(0).get("b.ggxh"));
					intent.putExtra("seqdep",
							(String) ls.get(0).get("b.sydwName"));
					intent.putExtra("sdt", (String) ls.get(0).get("FindTime"));
					intent.putExtra("sbuglev",
							(String) ls.get(0).get("BugLev"));
					intent.putExtra("sgzlb", (String) ls.get(0).get("a.Gzlb"));
					intent.putExtra("srepairgp",
							(String) ls.get(0).get("RepairGroup"));
					intent.putExtra("sdesc", (String) ls.get(0).get("BugDesc"));
					intent.putExtra("sdepindex",
							(String) ls.get(0).get("DepIndex"));
					intent.putExtra("sgzlbindex",
							(String) ls.get(0).get("FaultClassIndex"));
					intent.putExtra("soperator",
							(String) ls.get(0).get("Operator"));
					intent.putExtra("soperatortel",
							(String) ls.get(0).get("OperatorTel"));
					intent.putExtra("splace",
							(String) ls.get(0).get("EqPlace"));
					startActivity(intent);
				}
			});
			pw.setb2(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes the report, all its image rows and the files of the status -1
					// images, then returns result 1 so the caller can refresh.
					dm.del_tb("tb_EqBug", " where id='" + id + "'");
					dm.del_tb("tb_RepairImage", " where eqBugId='" + id + "'");
					for (int i = 0; i < ls3.size(); i++) {
						FileHelper.delFile((String) ls3.get(i)
								.get("repairName"));
					}
					Intent i = new Intent();
					setResult(1, i);
					finish();
				}
			});
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; the event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			// flag ends as the outcome code, above 0 for success and 0 or negative for failure;
			// bugid is the server's report id given to each image.
			Message msg = new Message();
			int flag = 0;
			int bugid = 0;
			// TJStatus "-1" sends the report itself; "-2" is the status this method sets when an
			// image fails, so that branch skips the report and only sends images.
			if (ls.get(0).get("TJStatus").equals("-1")) {

				ls4 = dm.select_tb(eqBugColumns, " where id='" + id + "'",
						"tb_EqBug");
				// Each value is taken from the fresh row under the matching column name, keeping
				// the two arrays aligned.
				String[] values = new String[eqBugColumns.length];
				for (int i = 0; i < eqBugColumns.length; i++) {
					values[i] = (String) ls4.get(0).get(eqBugColumns[i]);
				}
				String[] ss = WebserviceImport.AddEqBug(values, eqBugColumns,
						MyEqBug_unupload_Info.this);
				// A first element of "1" makes flag the parsed second element, the server's id of
				// the report, which the images below are linked to; if that doesn't parse, flag
				// stays 0 and the failure toast shows.
				if (ss[0].equals("1")) {
					try {
						int count = Integer.parseInt(ss[1]);
						flag = count;
						bugid = count;
						dm.update_eqbug_status(1, id);
					} catch (Exception e) {
					}
				} else {
					flag = 0;
				}
			} else if (ls.get(0).get("TJStatus").equals("-2")) {
				// On a retry, bugid comes back from the webId of the first status -1 image, stored
				// there by the failure step below; an empty or missing webId leaves it 0.
				flag = 1;
				String ss = (String) ls3.get(0).get("webId");
				if (ss != null && !ss.equals(""))
					bugid = Integer.parseInt(ss);
				dm.update_eqbug_status(1, id);
			} else {
				// Any other status treats the report as sent and goes straight to the images, with
				// bugid left at 0.
				flag = 1;
			}
			if (flag > 0) {
				// Images go one at a time in ls3 order, and the first failure stops the loop, so
				// the failed image and those after it stay at status -1 for the next try.
				for (int i = 0; i < ls3.size(); i++) {
					File ff = new File((String) ls3.get(i).get("repairName"));
					long old = ff.length();
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 uses two bytes per pixel, half the memory of the default format.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					// Files over 100 KB are decoded at reduced size: inSampleSize is the truncated
					// square root of the size in 50 KB units. For example, 409600 bytes gives
					// 409600/51200 = 8, and sqrt(8) = 2.83 casts to 2, halving each side; 153600
					// bytes gives 3, and sqrt(3) = 1.73 casts to 1, so full size.
					if (old > 100 * 1024) {
						opt.inSampleSize = (int) Math.sqrt((old / (50 * 1024)));
					} else {
						opt.inSampleSize = 1;
					}
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					Bitmap b = BitmapFactory.decodeFile(
							(String) ls3.get(i).get("repairName"), opt);
					int f;
					if (b != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The decoded bitmap is re-encoded as JPEG at quality 100 and sent as
						// Base64 text, together with the image's FilePath, its Eqid as a number,
						// and bugid.
						b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] bs = baos.toByteArray();
						String picture = Base64.encodeToString(bs, 0);
						f = WebserviceImport.AddImage(picture,
								(String) ls3.get(i).get("FilePath"),
								Integer.parseInt((String) ls3.get(i).get(
										"Eqid")), bugid, MyEqBug_unupload_Info.this);
						// A positive reply marks the image sent and stores bugid on it; otherwise
						// the report goes to status -2, so the next upload takes the retry branch.
						if (f > 0) {
							dm.update_eqbugimg(bugid, 1,
									(String) ls3.get(i).get("id"));
						} else {
							dm.update_eqbug_status(-2, id);
						}
					} else {
						// -105 marks an image that could not be decoded, such as a missing file;
						// the handler shows it as a missing picture.
						f = -105;
						dm.update_eqbug_status(-2, id);
					}
					if (f <= 0) {
						// A failed image keeps status -1 and gets the bug id, which the retry
						// (TJStatus -2) reads back.
						dm.update_eqbugimg(bugid, -1, (String) ls3.get(i).get("id"));
						flag = f;
						break;
					}
				}
			}

			// The code is posted to mHandler, created on the main thread, where the dialog and
			// views may be touched.
			msg.what = flag;
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);

		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first for every outcome, success or failure, and the report is
			// read again, as the upload may have changed its status and images.
			dialog.dismiss();
			init();
			// Only a positive code closes the screen with result 1; -101, -102, -103 and -105 each
			// get their own message, and every other value, including 0, gets the general failure
			// one.
			if (msg.what > 0) {
				Toast.makeText(MyEqBug_unupload_Info.this, "提交申请成功",
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				setResult(1, i);
				finish();
			} else if (msg.what == -101) {
				Toast.makeText(MyEqBug_unupload_Info.this, "申请已被审核",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == -102) {
				Toast.makeText(MyEqBug_unupload_Info.this, "申请已被删除",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == -103) {
				Toast.makeText(MyEqBug_unupload_Info.this, "申请状态异常",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == -105) {
				Toast.makeText(MyEqBug_unupload_Info.this, "图片不存在",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyEqBug_unupload_Info.this, "提交申请失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
