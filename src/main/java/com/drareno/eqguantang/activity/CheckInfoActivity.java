/*
 * Edits a single value: shows the old value, pre-fills the new one and picks the keyboard from the
 * "type" extra (Num gives decimal number input, anything else plain text). Saving returns the
 * entered text under "data" with result code 1; back closes with no result set.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drareno.eqguantang.R;

public class CheckInfoActivity extends Activity implements View.OnClickListener{

	/**
	 * Codes expected in the "type" extra; a missing extra falls back to Text.
	 */
	public static final int Text = 1;
	public static final int Num = 2;
	
	private TextView tv_old;
	private EditText edit;
	private Button back , save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_checkinfo);
		initControl();
		init();
	}

	private void initControl() {
		tv_old = (TextView) findViewById(R.id.text_value);
		edit = (EditText) findViewById(R.id.edit);
		back = (Button) findViewById(R.id.back);
		save = (Button) findViewById(R.id.bt_save);
		
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		tv_old.setText(intent.getStringExtra("oldValue"));
		// A null newValue becomes an empty field rather than the text "null".
		edit.setText(intent.getStringExtra("newValue") == null ? "" : intent.getStringExtra("newValue"));
		int type = intent.getIntExtra("type", Text);
		if(type == Num){
			// The number class with the decimal flag allows input such as 12.5; no signed flag is
			// set.
			edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}else{
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.bt_save:
			Intent intent = new Intent();
			// The text is returned as typed, with no validation or trimming.
			intent.putExtra("data",edit.getText().toString());
			this.setResult(1, intent);
			this.finish();
			break;
		default:
			break;
		}
	}
}
