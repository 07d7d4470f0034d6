/*
 * Copies the app's database file to a backup folder on external storage under a name the user can
 * edit, prefilled with the current time. onCreate resolves the source path from the database
 * helper's name, and the copy runs on the main thread when ok is clicked.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseHelper;
import com.drareno.eqguantang.helper.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 备份文件
 */
public class Backup extends Activity implements View.OnClickListener {

	/**
	 * Destination folder; the backup file is this path plus the entered name plus ".db".
	 */
	private String PATH_TO = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/示例设备/备份/";
	// 源
	private String PATH_FROM;
	private ImageButton back;
	private EditText edit;
	private SimpleDateFormat formatter;
	private Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_backup);
		PATH_FROM = getDatabasePath(DataBaseHelper.DB).getPath();
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		ok = (Button) findViewById(R.id.ok);
		edit = (EditText) findViewById(R.id.ed);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {
		// Prefills a name made of 8 date digits, an underscore and 6 time digits.
		formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		edit.setText(formatter.format(new Date(System.currentTimeMillis())));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			// The folder is created before the name is checked, so it exists even when the name is
			// empty.
			File file = new File(PATH_TO);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (edit.getText().toString().equals("")) {
				Toast.makeText(Backup.this, "请输入文件名", Toast.LENGTH_SHORT).show();
			} else {
				// A return of -1 from CopyFile counts as failure; any other value counts as
				// success.
				if (FileHelper.CopyFile(PATH_FROM, PATH_TO
						+ edit.getText().toString() + ".db") != -1) {
					Toast.makeText(Backup.this, "备份成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Backup.this, "备份失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
