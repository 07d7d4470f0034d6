/*
 * Adds a new equipment record or edits an existing one, chosen by the "from" intent extra (0 add,
 * 1 edit). On creation initControl binds the views and loads custom field captions from the local
 * tb_Conf table; in edit mode init then fetches the record from the web service on a background
 * thread, and mHandler2 fills the form through setText. Picker screens return their choices
 * through onActivityResult by request code, while the state and date pickers are in-place dialogs.
 * Saving runs loadRun on a thread, which sends every field in eqColumns order to
 * WebserviceImport.AddEq and posts the result code to mHandler. The shared ismod flag, set by the
 * text watchers and pickers, decides whether leaving the screen asks for confirmation.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.ImageHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The activity is both the click listener for every clickable row and button and the text watcher
 * for every input, so one onClick switch and one afterTextChanged cover the whole form.
 */
public class Add_Eq extends Activity implements View.OnClickListener,TextWatcher
{
	private EditText info_name;// 名称
	private EditText info_bh;// 编号
	private EditText info_gg;// 规格
	private EditText info_addr;// 地址
	private EditText info_people;// 管理员
	private EditText info_sccs;// 生产厂商
	private EditText info_gys;// 供应商
	
	private EditText info_res1;// 文本型1
	private EditText info_res2;// 文本型2
	private EditText info_res3;// 文本型3
	private EditText info_res4;// 文本型4
	private EditText info_res5;// 文本型5
	private EditText info_res6;// 文本型6
	private EditText info_res7;// 文本型7
	private EditText info_resF1;// 数字型1
	/**
	 * Not editable by typing; its text is set only by the date dialog in onClick or by setText,
	 * but it still gets the text watcher, so a picked date marks the form as modified.
	 */
	private TextView info_resD1;// 时间型

	private TextView info_lb;// 类别
	private TextView info_sgin;// 标志
	private TextView info_state;// 状态
	private TextView info_dep;// 部门
	private TextView info_img;// 设备图片
	private TextView info_bz;// 备注

	private ImageButton back;// 返回

	private ImageButton bt_scan;// 扫描

	private Button save;// 保存
	
	private TextView text_res1;// 文本型1
	private TextView text_res2;// 文本型2
	private TextView text_res3;// 文本型3
	private TextView text_res4;// 文本型4
	private TextView text_res5;// 文本型5
	private TextView text_res6;// 文本型6
	private TextView text_res7;// 文本型7
	private TextView text_res8;// 文本型8
	private TextView text_res9;// 文本型9
	private TextView text_resF1;// 数字型1
	private TextView text_resD1;// 时间型

	private LinearLayout layout_lb;
	private LinearLayout layout_sign;
	private LinearLayout layout_state;
	private LinearLayout layout_dep;
	private LinearLayout layout_img;
	private LinearLayout layout_bz;
	
	private LinearLayout layout_resD1;

	/**
	 * Category values come from Lb_Choce (request code 4) or from a loaded record in setText, and
	 * are sent as they are on save, so they are still null if neither happened.
	 */
	private String slb, slbid, slbindex;// 类别名,类别id
	private String sbz;// 备注

	private String sdep, sdepid, sdepindex;// 部门名称,部门id

	/**
	 * ssgin is the sign value saved as sblbM and passed to the sign picker as "ms"; ssgin_ms is
	 * the shown description, saved as sblbMs.
	 */
	private String ssgin, ssgin_ms;// 标志

	/**
	 * Shared result list, reassigned by the caption lookups in initControl, by the state picker
	 * and by initloadRun; mHandler2 reads whatever initloadRun last stored here.
	 */
	private List<Map<String, Object>> ls;
	private String[] selectColumns = { "id", "GID", "ItemID", "ItemV", "ord" };

	/**
	 * Columns read for each caption lookup; only ItemV is used.
	 */
	private final String[] confColumns = { "GID", "ItemID", "ItemV" };
	
	/**
	 * Position matters: index i is written to the caption at case i of the switch in initControl,
	 * so 0-8 go to text_res1..text_res9, 9 to text_resF1 and 10 to text_resD1.
	 */
	private final String[] confItemNames = new String[] { "设备文本型1", "设备文本型2", "设备文本型3", "设备文本型4", "设备文本型5", "设备文本型6", "设备文本型7", "设备文本型8", "设备文本型9",   "设备数字型1", "设备时间型1"};

	private DataBaseMethod dm = new DataBaseMethod(Add_Eq.this);

	// 临时值
	private ProgressDialog dialog;
	/**
	 * 27 columns, used both to fetch a record and to name the values on save; loadRun builds its
	 * value array in exactly this order, for example position 8 "sblbMs" receives ssgin_ms and
	 * position 9 "sblbM" receives ssgin.
	 */
	private String[] eqColumns = { "id", "EqName", "Eqbh", "ggxh", "sblb", "sblbid", "sblbIndex", "sblbMs", "sblbM", "Eqzt", "sydwName",
			"sydwid", "sydwIndex", "azdd", "gly", "sccs", "gys", "bz", "resS1", "resS2", "resS3", "resS4", "resS5", "resS6", "resS7", "resF", "resDt" };

	/**
	 * 0 为添加 1 为 修改
	 */
	private int from = 0;
	/**
	 * 修改设备的id
	 */
	private int id = 0;
	/**
	 * 是否修改了设备的相关信息
	 */
	private boolean ismod = false;// 是否修改了设备相关信息

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_add_eq);
		// Views and listeners must be bound before init, because init may start the load whose
		// handler writes into these views.
		initControl();
		init();
	}

	private void initControl()
	{
		back = (ImageButton) findViewById(R.id.back);
		bt_scan = (ImageButton) findViewById(R.id.bt_scan);
		save = (Button) findViewById(R.id.bt_save);

		layout_lb = (LinearLayout) findViewById(R.id.layout_lb);
		layout_sign = (LinearLayout) findViewById(R.id.layout_sign);
		layout_state = (LinearLayout) findViewById(R.id.layout_state);
		layout_dep = (LinearLayout) findViewById(R.id.layout_dep);
		layout_img = (LinearLayout) findViewById(R.id.layout_img);
		layout_bz = (LinearLayout) findViewById(R.id.layout_bz);
		layout_resD1=(LinearLayout)findViewById(R.id.layout_resD1);

		info_name = (EditText) findViewById(R.id.info_name);
		info_bh = (EditText) findViewById(R.id.info_bh);
		info_gg = (EditText) findViewById(R.id.info_gg);
		info_addr = (EditText) findViewById(R.id.info_addr);
		info_people = (EditText) findViewById(R.id.info_people);
		info_sccs = (EditText) findViewById(R.id.info_sccs);
		info_gys = (EditText) findViewById(R.id.info_gys);
		
		info_res1=(EditText)findViewById(R.id.info_res1);
		info_res2=(EditText)findViewById(R.id.info_res2);
		info_res3=(EditText)findViewById(R.id.info_res3);
		info_res4=(EditText)findViewById(R.id.info_res4);
		info_res5=(EditText)findViewById(R.id.info_res5);
		info_res6=(EditText)findViewById(R.id.info_res6);
		info_res7=(EditText)findViewById(R.id.info_res7);
		info_resF1=(EditText)findViewById(R.id.info_resF1);
		info_resD1=(TextView)findViewById(R.id.info_resD1);

		info_lb = (TextView) findViewById(R.id.info_lb);
		info_sgin = (TextView) findViewById(R.id.info_sgin);
		info_state = (TextView) findViewById(R.id.info_state);
		info_dep = (TextView) findViewById(R.id.info_dep);

		info_img = (TextView) findViewById(R.id.info_img);
		info_bz = (TextView) findViewById(R.id.info_bz);
		
		text_res1=(TextView)findViewById(R.id.text_res1);
		text_res2=(TextView)findViewById(R.id.text_res2);
		text_res3=(TextView)findViewById(R.id.text_res3);
		text_res4=(TextView)findViewById(R.id.text_res4);
		text_res5=(TextView)findViewById(R.id.text_res5);
		text_res6=(TextView)findViewById(R.id.text_res6);
		text_res7=(TextView)findViewById(R.id.text_res7);
		text_res8=(TextView)findViewById(R.id.text_res8);
		text_res9=(TextView)findViewById(R.id.text_res9);
		text_resF1=(TextView)findViewById(R.id.text_resF1);
		text_resD1=(TextView)findViewById(R.id.text_resD1);
		
		layout_lb.setOnClickListener(this);
		layout_sign.setOnClickListener(this);
		layout_state.setOnClickListener(this);
		layout_dep.setOnClickListener(this);
		layout_img.setOnClickListener(this);
		layout_bz.setOnClickListener(this);
		layout_resD1.setOnClickListener(this);
		back.setOnClickListener(this);
		bt_scan.setOnClickListener(this);
		save.setOnClickListener(this);

		info_name.addTextChangedListener(this);
		info_bh.addTextChangedListener(this);
		info_gg.addTextChangedListener(this);
		info_addr.addTextChangedListener(this);
		info_people.addTextChangedListener(this);
		info_sccs.addTextChangedListener(this);
		info_gys.addTextChangedListener(this);
		info_res1.addTextChangedListener(this);
		info_res2.addTextChangedListener(this);
		info_res3.addTextChangedListener(this);
		info_res4.addTextChangedListener(this);
		info_res5.addTextChangedListener(this);
		info_res6.addTextChangedListener(this);
		info_res7.addTextChangedListener(this);
		info_resF1.addTextChangedListener(this);
		info_resD1.addTextChangedListener(this);

		// 设置临时图片的张数
		info_img.setText(ImageHelper.Img(EqBugImg.imgpath) + "张");
		// Placeholder so the first clear() in the loop below has a list to act on.
		ls = new ArrayList<Map<String, Object>>();
		
		// 读取自定义字段的显示名称
		for (int i = 0; i < confItemNames.length; i++)
		{
			// Empties the list left by the previous lookup before ls is replaced by the next query
			// result.
			ls.clear();
			// One query per caption; only the first returned row is read.
			ls = dm.select_tb(confColumns, " where GID='自定义' and ItemID='" + confItemNames[i] + "'", "tb_Conf");
			if (ls != null && ls.size() != 0){
					
				// A missing or blank ItemV leaves the caption from the layout in place; for i = 9,
				// a non-blank ItemV stored for item "设备数字型1" becomes the text of text_resF1.
				if (ls.get(0).get("ItemV") != null && !ls.get(0).get("ItemV").toString().trim().equals("")){
					
					switch (i)
					{
					case 0:
						text_res1.setText((String)ls.get(0).get("ItemV"));
						break;
					case 1:
						text_res2.setText((String)ls.get(0).get("ItemV"));
						break;
					case 2:
						text_res3.setText((String)ls.get(0).get("ItemV"));
						break;
					case 3:
						text_res4.setText((String)ls.get(0).get("ItemV"));
						break;
					case 4:
						text_res5.setText((String)ls.get(0).get("ItemV"));
						break;
					case 5:
						text_res6.setText((String)ls.get(0).get("ItemV"));
						break;
					case 6:
						text_res7.setText((String)ls.get(0).get("ItemV"));
						break;
					case 7:
						text_res8.setText((String)ls.get(0).get("ItemV"));
						break;
					case 8:
						text_res9.setText((String)ls.get(0).get("ItemV"));
						break;
					case 9:
						text_resF1.setText((String)ls.get(0).get("ItemV"));
						break;
					case 10:
						text_resD1.setText((String)ls.get(0).get("ItemV"));
						break;

					}
				}
				
			}
		}
		
		layout_img.setVisibility(View.GONE);
	}

	/**
	 * Reads the mode and, for edit mode, the record id (default 0); add mode loads nothing and
	 * starts with an empty form.
	 */
	private void init()
	{
		ls = new ArrayList<Map<String, Object>>();
		Intent intent = this.getIntent();
		from = intent.getIntExtra("from", 0);

		// Loading needs both an open network and login flag 1; offline but logged in only shows a
		// toast, and not logged in shows nothing, so in both cases the form stays empty.
		if (from == 1)
		{
			id = intent.getIntExtra("id", 0);
			// 从服务器中获取
			if (WebserviceHelper.isOpenNetwork(Add_Eq.this) && MyAppShared.getLoginFlag(Add_Eq.this) == 1)
			{
				// The progress dialog is stored in the field shared with saving, and mHandler2
				// dismisses it, so it has to be shown before the thread starts.
				dialog = ProgressDialog.show(Add_Eq.this, null, "正在加载");
				new Thread(initloadRun).start();

			} else if (!WebserviceHelper.isOpenNetwork(Add_Eq.this) && MyAppShared.getLoginFlag(Add_Eq.this) == 1)
			{

				Toast.makeText(Add_Eq.this, "网络连接不可用,离线数据启用", Toast.LENGTH_SHORT).show();

			}

		}

	}

	/**
	 * Runs off the UI thread: it only stores the fetched rows in ls and leaves all view updates to
	 * mHandler2 by sending it an empty message.
	 */
	@SuppressLint("HandlerLeak")
	Runnable initloadRun = new Runnable()
	{
		@Override
		public void run()
		{

			Message message = new Message();
			// 从服务器获取设备信息
			ls = WebserviceImport.GtEqInfo(id, eqColumns, Add_Eq.this);

			message.setTarget(mHandler2);
			mHandler2.sendMessage(message);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread where views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			dialog.dismiss();
			if (ls != null && ls.size() > 0)
			{
				setText(ls);
				// setText fires the text watchers, which set ismod for every non-blank field, so
				// the flag is reset here to treat the freshly loaded record as unmodified.
				ismod = false;
			} else
			{
				Toast.makeText(Add_Eq.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Dispatches on the clicked view's id; the picker screens report back through onActivityResult
	 * with request codes 1 remark, 2 sign, 3 department, 4 category and 5 scan.
	 */
	@Override
	public void onClick(View v)
	{

		String[] stateItems;
		Intent intent = new Intent();
		switch (v.getId())
		{

		case R.id.back:
			// Same confirmation flow as the hardware back key in onKeyDown; with no changes the
			// screen closes at once.
			if (ismod)
			{
				AlertDialog.Builder bulider = new AlertDialog.Builder(Add_Eq.this);
				switch (from)
				{
				case 0:
					bulider.setMessage("信息未保存，是否仍要退出？");
					break;
				case 1:
					bulider.setMessage("修改信息未保存，是否仍要退出？");
					break;
				}

				bulider.setNegativeButton("不保存退出", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Add_Eq.this.finish();
					}
				});
				bulider.setPositiveButton("关闭", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				bulider.create().show();
			} else
			{
				Add_Eq.this.finish();
			}

			break;
		case R.id.bt_scan:
			intent.putExtra("from", 1);
			intent.setClass(Add_Eq.this, CaptureActivity.class);
			startActivityForResult(intent, 5);
			break;
		case R.id.bt_save:
			// The name is the only required field, and the check compares the raw text, so a name
			// of only spaces passes it.
			if (!info_name.getText().toString().equals(""))
			{
				// There is no offline save path; without network and login flag 1 the user only
				// gets a toast and the data stays on screen.
				if (WebserviceHelper.isOpenNetwork(Add_Eq.this) && MyAppShared.getLoginFlag(Add_Eq.this) == 1)
				{
					dialog = ProgressDialog.show(Add_Eq.this, null, "正在提交数据");
					new Thread(loadRun).start();
				} else
					Toast.makeText(Add_Eq.this, "请检查网络和帐号登录情况", Toast.LENGTH_SHORT).show();
				
			} else
			{
				Toast.makeText(Add_Eq.this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.layout_lb:
			intent.setClass(Add_Eq.this, Lb_Choce.class);
			startActivityForResult(intent, 4);

			break;
		case R.id.layout_sign:
			intent.putExtra("ms", ssgin);
			intent.setClass(Add_Eq.this, Eq_sign_Chose.class);
			startActivityForResult(intent, 2);

			break;
		case R.id.layout_state:
			// Reassigns ls with the local state options; a null result still yields a list
			// containing only the "不填" entry.
			ls = dm.select_tb(selectColumns, " where GID='使用状况'", "tb_Conf");
			if (ls != null)
			{
				// Slot 0 is reserved for "不填" so a dialog index maps directly to items; with rows
				// A and B the list is ["不填", A, B] and picking index 2 sets B.
				stateItems = new String[ls.size() + 1];

				stateItems[0] = "不填";
				for (int i = 0; i < ls.size(); i++)
				{
					stateItems[i + 1] = (String) ls.get(i).get("ItemV");
				}
			} else
			{
				stateItems = new String[] { "不填" };
			}
			// Final copy of the option array so the anonymous listener below can read it.
			final String[] items = stateItems;
			AlertDialog.Builder builder = new AlertDialog.Builder(Add_Eq.this);
			builder.setSingleChoiceItems(stateItems, -1, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The first entry clears the state instead of storing its label.
					if (which == 0)
					{
						info_state.setText("");
					} else
					{
						info_state.setText(items[which]);
					}
					// Set explicitly because info_state has no text watcher, and clearing it would
					// not count as a change anyway.
					ismod = true;

					dialog.dismiss();
				}
			});
			builder.create().show();

			break;
		case R.id.layout_dep:
			intent.setClass(Add_Eq.this, DepChoce.class);
			startActivityForResult(intent, 3);

			break;
		// The picture screen gets from = 1 and the current id, which is 0 in add mode.
		case R.id.layout_img:
			intent.putExtra("from", 1);
			intent.putExtra("id", id);
			intent.setClass(Add_Eq.this, EqBugImg.class);
			startActivity(intent);
			break;
		case R.id.layout_bz:
			// The remark editor gets the current text and returns the edited one as "sdesc" with
			// result code 1.
			intent.putExtra("title", "设备备注");
			intent.setClass(Add_Eq.this, EqBugDesc.class);
			intent.putExtra("sdesc", info_bz.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_resD1:
			// This local dialog shadows the ProgressDialog field inside this case, so the field is
			// left untouched.
			DatePickDialog dialog = new DatePickDialog(Add_Eq.this);
			//设置上下年分限制
			dialog.setYearLimt(50);
			//设置标题
			dialog.setTitle("选择时间");
			//设置类型
			dialog.setType(DateType.TYPE_YMDHM);
			//设置消息体的显示格式，日期格式
			dialog.setMessageFormat("yyyy-MM-dd HH:mm");
			//设置选择回调
			dialog.setOnSureLisener(new OnSureLisener() {

				@Override
				public void onSure(Date date) {
					// Writes the chosen time in the same pattern the dialog shows; info_resD1's
					// text watcher then sets ismod.
					SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String dt=sd.format(date);
					info_resD1.setText(dt);
				}
			});
			dialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:
			if (resultCode == 1)
			{// 数据变换修改
				// sbz keeps a copy, but saving reads the remark from info_bz.
				sbz = data.getStringExtra("sdesc");
				info_bz.setText(sbz);
				ismod = true;
			}
			break;
		case 2:
			if (resultCode == 1)
			{// 数据变换修改
				// Both the sign value and its description are kept; only the description is shown,
				// and both are saved.
				ssgin = data.getStringExtra("sign");
				ssgin_ms = data.getStringExtra("sign_ms");
				info_sgin.setText(ssgin_ms);
				ismod = true;
			}
			break;
		case 3:
			if (resultCode == 1)
			{// 返回选择的部门
				// Department name, id and index are stored together so the save sends a matching
				// set.
				sdep = data.getStringExtra("dep");
				sdepid = data.getStringExtra("depid");
				sdepindex = data.getStringExtra("depindex");
				info_dep.setText(sdep);
				ismod = true;
			}
			break;
		case 4:
			if (resultCode == 1)
			{// 数据变换修改
				slb = data.getStringExtra("lb");
				slbindex = data.getStringExtra("lbindex");
				slbid = data.getStringExtra("lbid");
				info_lb.setText(slb);
				ismod = true;
			}
			break;
		case 5:
			// 扫描返回编号
			if (resultCode == 1)
			{
				// A null barcode becomes empty text; ismod is set here because the watcher ignores
				// empty text.
				info_bh.setText(data.getStringExtra("bar") == null ? "" : data.getStringExtra("bar"));
				ismod = true;
			}
			break;

		}
	}
	/**
	 * Runs off the UI thread and puts the value returned by AddEq into message.what for mHandler.
	 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable()
	{
		@Override
		public void run()
		{
			Message message = new Message();

			// Add and edit send the same 27 values and differ only in the operation name, "Add_Eq"
			// or "Update_Eq"; in add mode the leading id is "0". The number is also passed on its
			// own.
			if (from == 0)
			{
				message.what = WebserviceImport.AddEq(new String[] { String.valueOf(id), info_name.getText().toString(),
						info_bh.getText().toString(), info_gg.getText().toString(), slb, slbid, slbindex, ssgin_ms, ssgin,
						info_state.getText().toString(), sdep, sdepid, sdepindex, info_addr.getText().toString(), info_people.getText().toString(), info_sccs.getText().toString(),info_gys.getText().toString(), info_bz.getText().toString(),
						info_res1.getText().toString(),info_res2.getText().toString(),info_res3.getText().toString(),info_res4.getText().toString(),info_res5.getText().toString(),info_res6.getText().toString(),info_res7.getText().toString(),info_resF1.getText().toString(),info_resD1.getText().toString()},
						eqColumns, info_bh.getText().toString(), "Add_Eq", Add_Eq.this);

			} else
			{
				message.what = WebserviceImport.AddEq(new String[] { String.valueOf(id), info_name.getText().toString(),
						info_bh.getText().toString(), info_gg.getText().toString(), slb, slbid, slbindex, ssgin_ms, ssgin,
						info_state.getText().toString(), sdep, sdepid, sdepindex, info_addr.getText().toString(), info_people.getText().toString(), info_sccs.getText().toString(),info_gys.getText().toString(), info_bz.getText().toString(),
						info_res1.getText().toString(),info_res2.getText().toString(),info_res3.getText().toString(),info_res4.getText().toString(),info_res5.getText().toString(),info_res6.getText().toString(),info_res7.getText().toString(),info_resF1.getText().toString(),info_resD1.getText().toString()},
						eqColumns, info_bh.getText().toString(), "Update_Eq", Add_Eq.this);

			}
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Interprets the save result: positive means saved, -1 means no permission, and any other
	 * value is shown as an error code, so 0 shows "添加失败,错误代号:0".
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		
		public void handleMessage(final Message msg)
		{
			// Dismisses the "正在提交数据" dialog shown by the save click.
			dialog.dismiss();
			if (msg.what > 0)// 保存成功
			{
				// A new record just closes the screen; an edit also returns result code 1 to the
				// caller before closing.
				if (Add_Eq.this.from == 0)
				{
					Add_Eq.this.finish();
				} else
				{
					Intent data=new Intent();
					Add_Eq.this.setResult(1, data);
					Add_Eq.this.finish();
				}
			} else if (msg.what == -1)// 没有权限
			{
				Toast.makeText(Add_Eq.this, "对不起,你没有权限", Toast.LENGTH_SHORT).show();
			} else
			{
				Toast.makeText(Add_Eq.this, "添加失败,错误代号:" + msg.what, Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Copies the first row into the inputs and into the fields holding ids, indexes and codes, so
	 * saving without re-picking resends the loaded category, sign and department. Each value is
	 * cast to String, so it must be a String or null.
	 */
	private void setText(List<Map<String, Object>> ls)
	{
		info_name.setText((String) ls.get(0).get("EqName"));
		info_bh.setText((String) ls.get(0).get("Eqbh"));
		info_gg.setText((String) ls.get(0).get("ggxh"));
		info_addr.setText((String) ls.get(0).get("azdd"));
		info_people.setText((String) ls.get(0).get("gly"));
		info_sccs.setText((String) ls.get(0).get("sccs"));
		info_gys.setText((String) ls.get(0).get("gys"));
		info_lb.setText((String) ls.get(0).get("sblb"));
		slb = (String) ls.get(0).get("sblb");
		info_sgin.setText((String) ls.get(0).get("sblbMs"));
		// The stored sign code goes to ssgin while its description sblbMs is the text shown in
		// info_sgin.
		ssgin = (String) ls.get(0).get("sblbM");
		info_state.setText((String) ls.get(0).get("Eqzt"));
		info_dep.setText((String) ls.get(0).get("sydwName"));
		sdep = (String) ls.get(0).get("sydwName");
		info_bz.setText((String) ls.get(0).get("bz"));
		info_res1.setText((String) ls.get(0).get("resS1"));
		info_res2.setText((String) ls.get(0).get("resS2"));
		info_res3.setText((String) ls.get(0).get("resS3"));
		info_res4.setText((String) ls.get(0).get("resS4"));
		info_res5.setText((String) ls.get(0).get("resS5"));
		info_res6.setText((String) ls.get(0).get("resS6"));
		info_res7.setText((String) ls.get(0).get("resS7"));
		info_resF1.setText((String) ls.get(0).get("resF"));
		info_resD1.setText((String) ls.get(0).get("resDt"));

		ssgin_ms = (String) ls.get(0).get("sblbMs");
		sdepid = (String) ls.get(0).get("sydwid");
		sdepindex = (String) ls.get(0).get("sydwIndex");
		slbid = (String) ls.get(0).get("sblbid");
		slbindex = (String) ls.get(0).get("sblbIndex");
	}

	/**
	 * Handles the hardware back key the same way as the back button; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (ismod)
			{
				AlertDialog.Builder bulider = new AlertDialog.Builder(Add_Eq.this);
				switch (from)
				{
				case 0:
					bulider.setMessage("信息未保存，是否仍要退出？");
					break;
				case 1:
					bulider.setMessage("修改信息未保存，是否仍要退出？");
					break;
				}

				bulider.setNegativeButton("不保存退出", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Add_Eq.this.finish();
					}
				});
				bulider.setPositiveButton("关闭", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				bulider.create().show();
			} else
			{
				Add_Eq.this.finish();
			}
			// 返回键已处理，避免系统再次关闭页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{

	}

	/**
	 * Only non-blank text sets ismod: typing "a" marks the form as modified, while clearing a
	 * field to empty does not. Text set by code also passes through here.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		if (!s.toString().trim().equals(""))
		{
			ismod = true;
		}
	}


}
