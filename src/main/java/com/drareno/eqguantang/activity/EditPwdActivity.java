/*
 * Changes the logged-in user's password. init shows the user name and attaches watchers to the new
 * and confirm fields; they show a right or wrong icon comparing the two, hidden while the confirm
 * field is empty. OK checks in order that all three fields are filled, that the trimmed new and
 * confirm values match, and that network and login are available. It then runs loadRun on a worker
 * thread, which hashes both passwords and calls WebserviceImport.editPassword. mHandler receives
 * the result array on the UI thread, shows its message and closes the screen when the first
 * element is "1".
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.EditHelper;
import com.drareno.eqguantang.helper.PwdHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

public class EditPwdActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private TextView tv_name;
	private EditText ed_oldpwd, ed_newpwd, ed_comfirepwd;
	private Button bt_ok;
	private ImageView img_pwd;
	private ProgressDialog dialog;
	private PwdHelper pwdhelper = new PwdHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_editpwd);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		tv_name = (TextView) findViewById(R.id.text_username);
		ed_oldpwd = (EditText) findViewById(R.id.text_oldpwd);
		ed_newpwd = (EditText) findViewById(R.id.text_newpwd);
		ed_comfirepwd = (EditText) findViewById(R.id.text_comfirepwd);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		img_pwd = (ImageView) findViewById(R.id.img_pwd);
		back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		img_pwd.setVisibility(View.INVISIBLE);
	}

	private void init() {
		tv_name.setText(MyAppShared.getUserName(this));
		// Compares the untrimmed confirm text with the new password. The OK check trims both, so
		// "abc" and "abc " show the wrong icon yet pass on OK.
		ed_comfirepwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (str == null || str.equals("")) {
					img_pwd.setVisibility(View.INVISIBLE);
				} else {
					img_pwd.setVisibility(View.VISIBLE);
					if (ed_newpwd.getText().toString().equals(str)) {
						img_pwd.setImageResource(R.drawable.gteq_icon_right);
					} else {
						img_pwd.setImageResource(R.drawable.gteq_icon_wrong);
					}
				}
			}
		});
		// Repeats the comparison from the new-password side, so the icon follows edits to either
		// field.
		ed_newpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!ed_comfirepwd.getText().toString().equals("")) {
					img_pwd.setVisibility(View.VISIBLE);
					if (ed_comfirepwd.getText().toString().equals(str)) {
						img_pwd.setImageResource(R.drawable.gteq_icon_right);
					} else {
						img_pwd.setImageResource(R.drawable.gteq_icon_wrong);
					}
				} else {
					img_pwd.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.bt_ok:
				if (ed_oldpwd.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
				} else if (ed_newpwd.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (ed_comfirepwd.getText().toString().trim().equals("")) {
					Toast.makeText(this, "请确认新密码", Toast.LENGTH_SHORT).show();
				} else if (!ed_newpwd.getText().toString().trim().equals(ed_comfirepwd.getText().toString().trim())) {
					Toast.makeText(this, "新密码两次输入不一致", Toast.LENGTH_SHORT).show();
				} else if (!WebserviceHelper.isOpenNetwork(this) || MyAppShared.getLoginFlag(this) != 1) {
					if (!WebserviceHelper.isOpenNetwork(this)) {
						Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					} else if (MyAppShared.getLoginFlag(this) == -1) {
						Toast.makeText(this, "请先登录帐号", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The dialog stays up until mHandler dismisses it.
					dialog = ProgressDialog.show(this, null, "正在提交");
					new Thread(loadRun).start();
				}
			default:
				break;
		}
	}

    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            // Both passwords are trimmed and the same fixed suffix is appended before hashing.
            // Each hash then goes through EditHelper.SwitchLow, and the new one is passed first.
            String password = pwdhelper.createMD5(ed_newpwd.getText().toString().trim() + "#cd@drareno");
            String old = pwdhelper.createMD5(ed_oldpwd.getText().toString().trim() + "#cd@drareno");
            Message msg = new Message();
            String[] resultArr = WebserviceImport.editPassword(EditHelper.SwitchLow(password), EditHelper.SwitchLow(old), EditPwdActivity.this);
            msg.obj = resultArr;
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            String[] tempArr = (String[])msg.obj;
            // The text in tempArr[2] is always shown. Only "1" in tempArr[0] closes the screen;
            // otherwise the user stays to retry.
            Toast.makeText(EditPwdActivity.this,tempArr[2],Toast.LENGTH_SHORT).show();
            if(tempArr[0].equals("1")){
                finish();
            }
        }
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves without submitting anything.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
