package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.eqguantang.R;

/**
 * Shows the web page of the "url" extra under the title of the "title" extra (privacy policy
 * from FirstPage and About). Links open inside the page; the back key goes back in the page's
 * history first.
 */
public class WebHelperActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_webhelper);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webview);
		back.setOnClickListener(this);

		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		webView.setWebViewClient(new WebViewClient());
		String url = intent.getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
