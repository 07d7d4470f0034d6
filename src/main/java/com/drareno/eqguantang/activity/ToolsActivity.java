/*
 * Offers maintenance tools for the local equipment data: clearing submitted cache, wiping the
 * database, opening backup and restore screens, and uploading cached pictures. Two switches
 * persist the notification and alarm preferences, and the notification switch also starts or stops
 * JPush. The picture upload runs loadRun on a new thread, which encodes each picture and sends it
 * to the web service. It then posts one message to mHandler, which shows a summary built from the
 * num_* counters on the main thread.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.AlarmHelper;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 *
 */
public class ToolsActivity extends Activity implements View.OnClickListener {
	private LinearLayout layout_deldata, layout_backup, layout_recover,
			layout_clear, layout_upload_pic;
	private ImageButton back;
	private AlertDialog.Builder builder;
	private DataBaseMethod dm;
	private Switch sw_notification, sw_alarm;
	private List<Map<String, Object>> ls;
	/**
	 * Columns read from tb_RepairImage; only "repairName" is used, as the path of the file to
	 * delete.
	 */
	private String tbFields[] = new String[] { "id", "Eqid", "eqBugId",
			"RepairId", "repairName", "imagePath", "FilePath", "webId",
			"status" };
	private String picFields[] = new String[] { "id", "EqID", "LinkFile" };
	/**
	 * Folder on external storage where cached equipment pictures live; the LinkFile names from
	 * tb_EqPic are resolved against it.
	 */
	private String spath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/冠唐设备/EqPic/";
	/**
	 * Shared between the click handler that creates it, the upload thread that advances it and the
	 * handler that dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Written by the upload thread and read by mHandler once the thread's final message arrives.
	 */
	private int num_fault = 0, num_pic = 0, num_right = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gteq_activity_tools);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) this.findViewById(R.id.back);
		layout_deldata = (LinearLayout) this
				.findViewById(R.id.layout_delete_data);
		layout_backup = (LinearLayout) this.findViewById(R.id.layout_backup);
		layout_recover = (LinearLayout) this.findViewById(R.id.layout_recover);
		layout_clear = (LinearLayout) this.findViewById(R.id.layout_clear);
		layout_upload_pic = (LinearLayout) this
				.findViewById(R.id.layout_upload_pic);
		sw_notification = (Switch) this.findViewById(R.id.switch_notification);
		sw_alarm = (Switch) this.findViewById(R.id.switch_alarm);
		layout_deldata.setOnClickListener(this);
		layout_backup.setOnClickListener(this);
		layout_recover.setOnClickListener(this);
		layout_clear.setOnClickListener(this);
		layout_upload_pic.setOnClickListener(this);
		back.setOnClickListener(this);
		
		sw_notification.setChecked(MyAppShared.getIsNotification(ToolsActivity.this));
		sw_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				MyAppShared.setIsNotification(ToolsActivity.this, isChecked);
				// The preference is stored before JPush is resumed or stopped, so the switch state
				// survives restarts whatever the push call does.
				if (isChecked) {
					JPushInterface.resumePush(ToolsActivity.this);
				} else {
					JPushInterface.stopPush(ToolsActivity.this);
				}
			}
		});
		
		
		sw_alarm.setChecked(MyAppShared.getIsAlarm(ToolsActivity.this));
		sw_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				MyAppShared.setIsAlarm(ToolsActivity.this, isChecked);
			}
		});
	}

	private void init() {
		ls = new ArrayList<Map<String, Object>>();
		// The DataBaseMethod is created here rather than at field declaration; every database
		// action below depends on init having run.
		dm = new DataBaseMethod(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_backup:
			intent.setClass(this, Backup.class);
			startActivity(intent);
			break;
		case R.id.layout_clear:
			builder = new AlertDialog.Builder(this);
			builder.setMessage("清除的是缓存的已提交的申请和图片。");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dm.del_tb("tb_EqBug", " where TJStatus=1");
							// 先取出要删除的图片文件，再删除记录
							ls = dm.select_tb(tbFields, " where  status=1",
									"tb_RepairImage");
							dm.del_tb("tb_RepairImage", " where status=1");
							for (int i = 0; i < ls.size(); i++) {
								FileHelper.delFile((String) ls.get(i).get("repairName"));
							}
							Toast.makeText(ToolsActivity.this, "清除成功",
									Toast.LENGTH_SHORT).show();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.layout_delete_data:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("警告").setMessage(
					"确认清空数据库？数据一旦删除，不可恢复，请谨慎操作。");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// This removes the whole database file. Scheduled alarms are cancelled
							// next because the records they belong to are gone.
							deleteDatabase("eqguantang.db");
							AlarmHelper.cancelAllAlarm(ToolsActivity.this);
							Toast.makeText(ToolsActivity.this, "清空成功",
									Toast.LENGTH_SHORT).show();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			break;
		case R.id.layout_recover:
			intent.setClass(this, Recover.class);
			startActivity(intent);
			break;
		case R.id.layout_upload_pic:
			// Three guards must pass before the upload starts: some pictures are cached, the
			// network is open and the login flag is 1.
			int picNumber = dm.getEqPic_Num();
			if (picNumber > 0) {
				if (WebserviceHelper.isOpenNetwork(ToolsActivity.this)
						&& (MyAppShared.getLoginFlag(ToolsActivity.this) == 1)) {
					dialog = new ProgressDialog(this);
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setTitle("正在上传图片");
					// The maximum is 100, because loadRun reports progress through GtProgress as
					// a 0–100 value.
					dialog.setMax(100);
					dialog.setProgress(0);
					dialog.setIndeterminate(false);// 设置是否为不明确的
					dialog.show();
					new Thread(loadRun).start();// 开始线程
				} else {
					Toast.makeText(ToolsActivity.this, "请先联网登陆账号",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ToolsActivity.this, "无缓存图片", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

	}

	// 上传图片线程
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			Message m = new Message();
			m.setTarget(mHandler);
			// 数据库操作，获得所有缓存图片
			ls = dm.select_tb(picFields, " where  id<" + "0", "tb_EqPic");
			// Counters are reset on every run so the summary reflects only this upload.
			num_fault = 0;
			num_pic = 0;
			num_right = 0;
			for (int i = 0; i < ls.size(); i++) {
				String fileName = (String) ls.get(i).get("LinkFile");
				String picID = (String) ls.get(i).get("id");
				String eqID = (String) ls.get(i).get("EqID");
				File file = new File(spath + fileName);
				// A missing file has size 0, so the sample size becomes 1; decodeFile then
				// returns null and the picture counts as a failure.
				long filesize = file.length();
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				// 按文件大小确定采样率
				if (filesize > (100 * 1024)) {
					// The division is done on integers before the square root. For 400 KB (409600
					// bytes), 409600/51200 = 8, sqrt gives 2.83 and the cast gives 2, so the image
					// is decoded at half width and height. Files of 100 KB or less are decoded at
					// full size.
					option.inSampleSize = (int) Math.sqrt(filesize
							/ (50 * 1024));
				} else {
					option.inSampleSize = 1;
				}

				option.inPurgeable = true;
				option.inInputShareable = true;

				Bitmap bMap = BitmapFactory.decodeFile(spath + fileName, option);
				if (bMap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] buffer = baos.toByteArray();
					// Flag 0 is Base64.DEFAULT; the encoded JPEG is sent to the web service as
					// text together with the file name and the numeric equipment id.
					String img_base64 = Base64.encodeToString(buffer, 0);
					int flag = WebserviceImport.AddEqPic(img_base64, fileName,
							Integer.parseInt(eqID), ToolsActivity.this);
					// A negative return from AddEqPic counts as a failure, and the row and file
					// are kept so a later run can retry them.
					if (flag < 0) {
						num_fault++;
					} else {
						num_right++;
						// Only after a successful upload are the database row and the local file
						// removed.
						dm.del_tb("tb_EqPic", " where id='" + picID + "'");
						FileHelper.delFile(spath+fileName);
					}
				} else {
					num_fault++;
				}

				num_pic++;
				dialog.setProgress(GtProgress(num_pic, ls.size()));
			}
			// The message's target was set to mHandler at the start, so this delivers it to the
			// main thread, which shows the result dialog.
			mHandler.sendMessage(m);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					ToolsActivity.this);
			alertDialog.setMessage("上传失败:" + num_fault + "张" + "\n上传成功:"
					+ num_right + "张");
			alertDialog.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.create().show();
		}
	};

	// 转换进度条
	private int GtProgress(int i, int max) {
		// Converts a count into a percentage with integer division, e.g. i = 3 and max = 7 gives
		// 300/7 = 42. When i equals max it returns exactly 100.
		int out = 0;
		if (i == max)
			out = 100;
		else
			out = i * 100 / max;
		return out;
	}

	/** 按键事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly; no state needs saving because the switches
		// persist their values as soon as they change.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
