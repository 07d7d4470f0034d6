/*
 * Lets the user edit one free-text description whose heading and starting text come from the
 * "title" and "sdesc" extras of the launching Intent. Saving returns the edited text under "sdesc"
 * with result code 1; leaving through the back button or key returns no result.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.eqguantang.R;

public class EqBugDesc extends Activity implements View.OnClickListener {

	private TextView title;
	private EditText edit;
	private ImageButton back;
	private Button save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_edit_eqbugdesc);
		initControl();
		init();
	}

	private void initControl() {
		title = (TextView) findViewById(R.id.title);
		edit = (EditText) findViewById(R.id.edit);
		back = (ImageButton) findViewById(R.id.back);
		save = (Button) findViewById(R.id.bt_save);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		String strtitle = intent.getStringExtra("title");
		title.setText(strtitle);
		String strdesc = intent.getStringExtra("sdesc");
		edit.setText(strdesc);
		// The hint reads "请填写" ("please fill in") followed by the title, so it fits whatever field
		// the caller asked for.
		edit.setHint(new StringBuilder().append("请填写").append(strtitle)
				.toString());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_save:
			intent.putExtra("sdesc", edit.getText().toString());
			// Callers must check for result code 1 to pick up the edited text.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
