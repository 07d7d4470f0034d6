/*
 * Restores the app database by copying a chosen backup file over the database path. The look
 * button lists the files in the backup folder in a single-choice dialog that fills the EditText.
 * The ok button copies PATH_FROM plus that name to PATH_TO with FileHelper.CopyFile and cancels
 * alarms through AlarmHelper when the copy succeeds.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseHelper;
import com.drareno.eqguantang.helper.AlarmHelper;
import com.drareno.eqguantang.helper.FileHelper;

import java.io.File;

/*
 * 还原数据，图片需要自行还原
 */
public class Recover extends Activity implements View.OnClickListener {
	private ImageButton back, look;
	private Button ok;
	private EditText ed;
	private TextView text;
	/**
	 * The typed or picked file name is appended directly to this folder path.
	 */
	private String PATH_FROM = MyApplication.PATH + "备份/";
	private String PATH_TO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_recover);
		// getDatabasePath needs the activity context, so the target path is set here rather than
		// in the field declaration.
		PATH_TO = getDatabasePath(DataBaseHelper.DB).getPath();
		initControl();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		look = (ImageButton) findViewById(R.id.look);
		ok = (Button) findViewById(R.id.ok);
		ed = (EditText) findViewById(R.id.ed);
		text = (TextView) findViewById(R.id.text);
		text.setText("注：图片请自行恢复,还原文件存放目录（" + PATH_FROM + "）");
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		look.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.look:

			File outDir = new File(PATH_FROM);
			// The backup folder is created if absent. A null listing becomes an empty array, which
			// opens an empty dialog instead of failing.
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			File[] files = outDir.listFiles();
			if (files == null) {
				files = new File[0];
			}
			// The array is sized and filled from the same listFiles() result.
			final String values[] = new String[files.length];
			int k = 0;
			for (File file : files) {
				values[k] = file.getName().toString();
				k++;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择恢复数据的文件:");
			builder.setSingleChoiceItems(values, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes values, which holds the names in the same order as the
							// listing.
							ed.setText(values[which]);
							dialog.dismiss();
						}
					});
			AlertDialog ad = builder.create();
			ad.show();

			break;
		case R.id.ok:
			File fl = new File(PATH_TO);
			// mkdirs here creates only the parent directory of PATH_TO when the database file
			// is absent.
			if (!fl.exists()) {
				fl.getParentFile().mkdirs();
			}
			String path_name = ed.getText().toString();
			// An empty name shows a toast and copies nothing. A non-empty name is not checked for
			// existence, so the copy result decides the outcome.
			if (path_name.equals("")) {
				Toast.makeText(Recover.this, "请输入文件名", Toast.LENGTH_SHORT)
						.show();
			} else {
				int r = FileHelper.CopyFile(PATH_FROM + path_name, PATH_TO);
				// Only -1 is treated as failure; any other return value counts as success.
				if (r == -1) {
					Toast.makeText(Recover.this, "还原失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Alarms are cancelled only after a successful copy.
					AlarmHelper.cancelAllAlarm(Recover.this);
					Toast.makeText(Recover.this, "还原成功", Toast.LENGTH_SHORT)
							.show();
				}
				 
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(
			int keyCode,
			KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 如果是按返回键
			// Finishes directly, then still passes the key to super and returns its result.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
