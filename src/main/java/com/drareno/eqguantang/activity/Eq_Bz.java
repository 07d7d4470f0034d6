/*
 * Shows a read-only note passed in the bz extra, under the text passed in the title extra, and
 * closes on the back button or the back key.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.eqguantang.R;

//设备备注
public class Eq_Bz extends Activity implements OnClickListener {
	private ImageButton back;
	private TextView text, title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_eq_bz);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) this.findViewById(R.id.back);
		text = (TextView) this.findViewById(R.id.text);
		title = (TextView) this.findViewById(R.id.title);

		back.setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		String bz = intent.getStringExtra("bz");
		String tt=intent.getStringExtra("title");
		title.setText(tt);
		// A null or empty note shows fixed placeholder text instead of a blank view.
		if (bz != null && !bz.equals(""))
			text.setText(bz);
		else
			text.setText("无信息");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
	}


	/**
	 * The back key finishes the screen and then still passes the event on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

}
