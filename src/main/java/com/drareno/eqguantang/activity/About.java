/*
 * Shows an about screen with two clickable links in the text field, a dialable phone number and
 * the app's version name. The first link opens WebHelperActivity with "title" and "url" extras,
 * and the second opens PrivacyContentActivity. onCreate inflates the layout before initControl
 * looks up views, and init then fills the views that initControl found.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.drareno.eqguantang.R;

public class About extends Activity implements View.OnClickListener{
	private ImageButton back;
	private TextView phone,ver,text;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_about);
		initControl();
		init();
	}
	private void initControl() {
		back=(ImageButton)findViewById(R.id.back);
		phone=(TextView)findViewById(R.id.phone);
		ver=(TextView)findViewById(R.id.ver);
		text=(TextView)findViewById(R.id.text);
		back.setOnClickListener(this);
		// Each setClickSpan applies to the text appended just before it, so only the two bracketed
		// titles are clickable and "和" between them stays plain; create() writes the built text
		// into the text view.
		SpanUtils.with(text).append("《隐私权政策》").setClickSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(About.this, WebHelperActivity.class);
				intent.putExtra("title", "隐私权政策");
				intent.putExtra("url", "http://docs.example/page1000162");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Overriding updateDrawState replaces the default link look, so both links draw in
				// the blue colour resource with an underline.
				ds.setColor(getResources().getColor(R.color.blue));
				ds.setUnderlineText(true);
			}
		}).append("和").append("《权限使用说明》").setClickSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(About.this,PrivacyContentActivity.class);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.blue));
				ds.setUnderlineText(true);
			}
		}).create();
	}
	private void init() {
		SpannableString spannableString = new  SpannableString("010-55501234");
		// The URLSpan covers the whole string with a tel: target, so a tap anywhere on the number
		// starts a dial action.
		URLSpan span = new URLSpan("tel:010-55501234");
		spannableString.setSpan(span, 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phone.setText(spannableString);
		// Without LinkMovementMethod the TextView does not pass taps to the span, and the number
		// would not react.
		phone.setMovementMethod(LinkMovementMethod.getInstance());
		// wrieteVision reads this package's versionName through PackageManager with flags 0, and
		// the result is shown in parentheses.
		ver.setText("("+wrieteVision()+")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 获取软件版本号
	 */
	private String wrieteVision() {
	    
	    //包管理器
	    PackageManager pm = this.getPackageManager();
	    PackageInfo packinfo = null;
	    try {
	        //把当前应用的信息赋值给packInfo对象
	        packinfo = pm.getPackageInfo(this.getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return packinfo.versionName;
	}
	/**
	 * The back key finishes the activity and still passes the event on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
