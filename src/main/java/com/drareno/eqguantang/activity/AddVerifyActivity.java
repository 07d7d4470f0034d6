/*
 * Lets the user evaluate the repair of one fault record, whose id arrives as the "id" intent
 * extra. The form has a fixed/not-fixed radio choice, a checkbox, a star rating and an opinion
 * text edited in the EqBugDesc screen. A rating below 3 also needs a reason, which can be typed or
 * picked from a list loaded from the server. Each server call runs on its own thread behind a
 * progress dialog and posts its result to a Handler. That Handler dismisses the dialog and updates
 * the UI on the main thread.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.dialog.ReasonPopuwindow;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.List;

public class AddVerifyActivity extends Activity implements View.OnClickListener {
	private ImageButton back, bt_down;
	private EditText ed_reason;
	private LinearLayout layout_isback, layout_reason, layout_opinion;
	private ReasonPopuwindow popu;
	private Button bt_ok;
	private RadioGroup gp;
	private CheckBox ck;
	private RadioButton noBackRadio, backRadio;
	private RatingBar ratingbar;
	private ProgressDialog dialog;
	private String[] reasons = { "业务不熟，时间太长", "故意拖延", "态度恶劣" };
	/**
	 * Columns requested from the Gt_Conf table when loading the reason list.
	 */
	private String[] queryFields = { "id", "GID", "ItemID", "ItemV", "ord" };
	/**
	 * Record to evaluate, from the "id" extra in init(). It stays 0 when the extra is absent.
	 */
	private int eqbugId = 0;
	private TextView tv_opinion, tv_rating;
	/**
	 * Rounded star rating that is validated and submitted. It starts at 5, so a user who never
	 * moves the bar is not asked for a reason.
	 */
	private int rankmark = 5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_addverify);

		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		bt_down = (ImageButton) findViewById(R.id.bt_down);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		gp = (RadioGroup) findViewById(R.id.gp);
		noBackRadio = (RadioButton) findViewById(R.id.gp_bt1);
		backRadio = (RadioButton) findViewById(R.id.gp_bt2);
		ck = (CheckBox) findViewById(R.id.ck);

		tv_opinion = (TextView) findViewById(R.id.tv_opinion);
		tv_rating = (TextView) findViewById(R.id.tv_rating);
		ed_reason = (EditText) findViewById(R.id.ed_reason);
		ratingbar = (RatingBar) findViewById(R.id.ratingBar);
		layout_isback = (LinearLayout) findViewById(R.id.layout_isback);
		layout_reason = (LinearLayout) findViewById(R.id.layout_reason);
		layout_opinion = (LinearLayout) findViewById(R.id.layout_opinion);

		back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_down.setOnClickListener(this);
		layout_opinion.setOnClickListener(this);
		// The second radio button reveals layout_isback and the first hides it again.
		gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.gp_bt1:
					layout_isback.setVisibility(View.GONE);
					break;

				case R.id.gp_bt2:
					layout_isback.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Both the label and rankmark use the rounded rating, so 4.5 stars shows and
				// submits as 5.
				tv_rating.setText(Math.round(rating) + "分");
				rankmark = Math.round(rating);
				// Low ratings reveal the reason input. INVISIBLE rather than GONE keeps the layout
				// from shifting when it hides.
				if (rating < 3) {
					tv_rating.setTextColor(getResources().getColor(R.color.red));
					layout_reason.setVisibility(View.VISIBLE);
				} else {
					tv_rating.setTextColor(getResources().getColor(
							R.color.text_back));
					layout_reason.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void init() {
		Intent i = getIntent();
		eqbugId = i.getIntExtra("id", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_down:

			// Logged in plus network starts the load; logged in without network shows a network
			// toast; not logged in shows a login toast.
			if (WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(this) == 1) {
				dialog = ProgressDialog.show(this, null, "正在加载");
				Thread circleThread = new Thread(reasonloadRun);
				circleThread.start();
				// The popup is built now with the screen width in pixels, but stustamHandler only
				// shows it once the list arrives.
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				popu = new ReasonPopuwindow(v, this, width);
			} else if (!WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(this) == 1) {
				Toast.makeText(this, "网络连接不可用, 请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请登录账号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_ok:
			// Submission needs one radio button checked, plus either a rating of 3 or more or a
			// non-empty reason. For example, rating 2 with an empty reason and a radio checked
			// gets the "fill in reason" toast.
			if ((noBackRadio.isChecked() || backRadio.isChecked())
					&& (rankmark > 2 || (rankmark < 3 && !ed_reason.getText()
							.toString().equals("")))) {
				if (WebserviceHelper.isOpenNetwork(this)
						&& MyAppShared.getLoginFlag(this) == 1) {
					dialog = ProgressDialog.show(this, null, "正在提交");
					Thread circleThread = new Thread(saveloadRun);
					circleThread.start();
				} else if (!WebserviceHelper.isOpenNetwork(this)
						&& MyAppShared.getLoginFlag(this) == 1) {
					Toast.makeText(this, "网络连接不可用, 请检查网络设置",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "请登录账号",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A radio checked here means the reason check failed; otherwise the missing fix
				// choice is reported.
				if (noBackRadio.isChecked() || backRadio.isChecked()) {
					Toast.makeText(this, "请填写差评理由", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "请选择故障是否修复", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.layout_opinion:
			Intent intent = new Intent();
			intent.putExtra("title", "评价与意见");
			// The current opinion text is passed along so the editor opens with it.
			intent.putExtra("sdesc", tv_opinion.getText().toString());
			intent.setClass(this, EqBugDesc.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Request code 1 comes from the opinion row. Only result code 1 carries a new "sdesc" text, so
	 * any other result leaves the opinion unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 评价意见
			if (resultCode == 1) {
				tv_opinion.setText(data.getStringExtra("sdesc"));
			}
			break;
		}
	}

	/**
	 * 提交评价
	 */
	@SuppressLint("HandlerLeak")
	Runnable saveloadRun = new Runnable() {
		public void run() {
			Message message = new Message();
			boolean bl = noBackRadio.isChecked();
			bl = !backRadio.isChecked();
			// A reason is sent only for ratings below 3, so text left in the field at a higher
			// rating is dropped.
			String reason = "";
			if (rankmark < 3) {
				reason = ed_reason.getText().toString();
			}
			// Runs off the main thread. The result array goes to mHandler, which does the UI work.
			message.obj = WebserviceImport.addVerify(eqbugId, bl,
					ck.isChecked(), rankmark, tv_opinion.getText().toString(),
					reason, AddVerifyActivity.this);
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message mesg) {
			dialog.dismiss();
			String datas[] = (String[]) mesg.obj;
			// On success it returns result code 1 to the caller and closes. The toast at the end
			// is shown whether or not the call succeeded.
			if (datas[0].equals("1")) {
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
			Toast.makeText(AddVerifyActivity.this, datas[2], Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * 加载差评理由列表
	 */
	@SuppressLint("HandlerLeak")
	Runnable reasonloadRun = new Runnable() {
		public void run() {
			Message message = new Message();
			// Fetches the Gt_Conf rows whose GID is the fixed group name of the reason list.
			message.obj = WebserviceImport.Gt_bystr(" GID='差评列表'", "Gt_Conf",
					queryFields, AddVerifyActivity.this);
			message.setTarget(stustamHandler);
			stustamHandler.sendMessage(message);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler stustamHandler = new Handler() {
		@Override
		public void handleMessage(Message mesg) {
			dialog.dismiss();
			List list = (List) mesg.obj;
			// A null or empty list shows nothing and dismisses the popup instead.
			if (list != null && list.size() > 0) {
				// 显示popuwindow
				popu.ShowWin();
				// The arrow flips to "up" while the popup is open, and the dismiss listener flips
				// it back.
				bt_down.setImageResource(R.drawable.gteq_icon_up);
				popu.setOnDisListener(new ReasonPopuwindow.OnDisListener() {

					@Override
					public void onDis() {
						bt_down.setImageResource(R.drawable.gteq_icon_down);
					}
				});
				popu.setOnItemOnclickListener(new ReasonPopuwindow.OnItemOnclickListener() {

					@Override
					public void onItem(String reason) {
						// Choosing an item copies its text into the reason field, where the user
						// can still edit it.
						ed_reason.setText(reason);
					}
				});
				popu.setAdapter(list);
			} else {
				if (popu != null) {
					popu.dissim();
				}
			}
		}
	};


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without setting a result, and the event still goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}
}
