/*
 * Runs the login screen for the equipment service. It fills the form from saved preferences and
 * stores the chosen server, user and hashed password in MyAppShared. It sends the authorization
 * call from a worker thread and handles the reply on the main thread through a Handler. A
 * successful reply saves the login history, parses the user JSON and registers JPush alias and
 * tags. Offline entry, a fixed trial login and popups for cached users and recent server addresses
 * are also handled here.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.dialog.DelIdPopuWindow;
import com.drareno.eqguantang.dialog.LoginUrlPopuwindows;
import com.drareno.eqguantang.helper.AESUtils;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.helper.EditHelper;
import com.drareno.eqguantang.helper.PwdHelper;
import com.drareno.eqguantang.helper.TextHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewActivity extends Activity implements OnClickListener,
        OnCheckedChangeListener {

	private static final String TAG = "tag";
	/**
	 * Message code handled by mHandler2; it is sent once after a successful parse and again by
	 * mAliasCallback when registration times out.
	 */
	private static final int MSG_SET_ALIAS = 1001;

	private SimpleDateFormat sdf;
	private Button login,login_off;
	private ImageButton bt_appointment, bt_try,bt_down,bt_net_down;
	private EditText net, user, pwd;
	private String[] str = new String[] { "id", "rights", "xm", "RepairGroup",
			"depid" };
	private ProgressDialog dialog;
	private PwdHelper pwdhelper = new PwdHelper();
	/**
	 * Key passed to AESUtils for the passwords kept in preferences and tb_Login; decrypting a
	 * saved value needs the same key that encrypted it.
	 */
	private String masterPassword = "#eqguantang@changlee";
	private SharedPreferences sp;
	/**
	 * Set by the progress dialog's cancel listener; both result handlers check it, so a reply that
	 * arrives after a cancel only dismisses the dialog.
	 */
	private boolean isCancel = false;
	/**
	 * Written on the main thread in onClick and read by the worker runnables and the handlers;
	 * password holds the salted, hashed form, never the typed text.
	 */
	private String username = "", password = "", url = "";
	private DataBaseMethod dm = new DataBaseMethod(this);
	private List<Map<String, Object>> ls;
	
	/**
	 * Fixed server and credentials used only by the trial button.
	 */
	private static final String TRY_URL = "demo.example";
	private static final String TRY_NAME = "admin";
	private static final String TRY_PWD ="admin";
	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before setContentView or Android throws. On API 21+ the
		// translucent flags from the first block are cleared and replaced by transparent bars
		// drawn over a full-screen layout.
		super.onCreate(savedInstanceState);	
		//Android4.4及以上，沉浸式状态栏
	    if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
	    //隐藏顶部标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//Android5.0及以上，透明状态栏和底部导航栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.gteq_login2);

		// Views must be bound before init writes saved values into the EditTexts.
		initControl();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initControl() {
		// All six buttons share this activity's onClick, which dispatches on the view id.
		login = (Button) findViewById(R.id.bt_login);
		login_off = (Button) findViewById(R.id.bt_login_off);
		bt_appointment = (ImageButton) findViewById(R.id.bt_appointment);
		bt_try = (ImageButton) findViewById(R.id.bt_try);
		bt_down= (ImageButton) findViewById(R.id.bt_down);
		bt_net_down=(ImageButton) findViewById(R.id.bt_net_down);
		
		net = (EditText) findViewById(R.id.ed_net);
		user = (EditText) findViewById(R.id.ed_user);
		pwd = (EditText) findViewById(R.id.ed_pwd);
		
		login.setOnClickListener(this);
		login_off.setOnClickListener(this);
		bt_appointment.setOnClickListener(this);
		bt_try.setOnClickListener(this);
		bt_down.setOnClickListener(this);
		bt_net_down.setOnClickListener(this);

	}

	private void init() {
		ls=new ArrayList<Map<String,Object>>();
		// An empty saved value means nothing was stored, and the field keeps its layout text; the
		// password is saved encrypted and decrypted here before display.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Formats the LastTime column written to tb_Login, which the cached-user list sorts on.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// 初始化填写以前登陆的信息
		String gtnet = sp.getString("url", "");
		String gtuser = sp.getString("name", "");
		String gtpwd = sp.getString("pwd", "");

		if (!gtnet.equals(""))
			net.setText(gtnet);
		if (!gtuser.equals(""))
			user.setText(gtuser);
		if (!gtpwd.equals(""))
			pwd.setText(AESUtils.decrypt(masterPassword, gtpwd));
	}

	// 转义SQL字符串中的单引号
	private static String sqlEscape(String s) {
		// Doubles single quotes so a value stays inside the quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is returned as null, and string concatenation then renders it as
		// the text null.
		return s == null ? null : s.replace("'", "''");
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_appointment:
			intent.setClass(LoginNewActivity.this, About.class);
			startActivity(intent);
			break;
		case R.id.bt_login:
			// The user name is trimmed but the password is not, so spaces in the password count.
			username = user.getText().toString().trim();
			String pwd1 = pwd.getText().toString();
			// The typed password is salted, hashed with createMD5 and passed through SwitchLow;
			// only this derived value goes into PassWord and the request.
			String tmppwd = pwd1 + "#cd@drareno";
			tmppwd = pwdhelper.createMD5(tmppwd);
			password = EditHelper.SwitchLow(tmppwd);
			url = net.getText().toString().trim();

			// The empty check uses the raw password, so a password of only spaces passes.
			if (url.equals("") || username.equals("") || pwd1.equals("")) {
				Toast.makeText(LoginNewActivity.this, "服务器地址,用户名,密码不能为空,请确认。",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (WebserviceHelper.isOpenNetwork(LoginNewActivity.this)) {
				dialog = ProgressDialog.show(this, null, "登录中...");
				// Both URLs are built from whatever prefix CheckHttp gives for the address
				// followed by the address itself; the service URL also appends the asmx path.
				MyAppShared.setWebURL(this,
						TextHelper.CheckHttp(url.trim()) + url.trim());
				MyAppShared.setURL(
						this,
						TextHelper.CheckHttp(net.getText().toString().trim())
								+ net.getText().toString().trim()
								+ "/MyEqService.asmx");
				MyAppShared.setUserName(this, username);
				MyAppShared.setPassWord(this, password);
				// Must run before setName, because it compares against the previously stored name;
				// switching users clears LogMan.
				if (!MyAppShared.getName(LoginNewActivity.this).equals(username))
					MyAppShared.setLogMan(LoginNewActivity.this, "");
				MyAppShared.setName(LoginNewActivity.this, username);
				// The result reaches mHandler on the main looper only after onClick returns, so
				// the cancel listener below is always installed before any reply is handled.
				isCancel = false;
				new Thread(loadRun).start();
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isCancel = true;
						dialog.dismiss();
					}
				});

			} else {
				Toast.makeText(LoginNewActivity.this, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.bt_login_off:  //离线进入
			// Offline entry sets the flag to -1 and opens the main screen without contacting a
			// server.
			MyAppShared.setLoginFlag(this, -1);
			intent.setClass(LoginNewActivity.this, NewMainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_try:  //试用登录
			// Same flow as login, but with the fixed trial values, no empty-field check and no
			// LogMan reset, and with tryloadRun as the worker.
			username = TRY_NAME;
			pwd1 = TRY_PWD;
			tmppwd = pwd1 + "#cd@drareno";
			tmppwd = pwdhelper.createMD5(tmppwd);
			password = EditHelper.SwitchLow(tmppwd);
			url = TRY_URL;
			if (WebserviceHelper.isOpenNetwork(LoginNewActivity.this)) {
				dialog = ProgressDialog.show(this, null, "登录中...");
				MyAppShared.setWebURL(this,
						TextHelper.CheckHttp(url.trim()) + url.trim());
				MyAppShared.setURL(
						this,
						TextHelper.CheckHttp(url.trim())
								+ url.trim()
								+ "/MyEqService.asmx");
				MyAppShared.setUserName(this, username);
				MyAppShared.setPassWord(this, password);
				MyAppShared.setName(LoginNewActivity.this, username);
				isCancel = false;
				new Thread(tryloadRun).start();
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isCancel = true;
						dialog.dismiss();
					}
				});

			} else {
				Toast.makeText(LoginNewActivity.this, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_down:  //缓存用户
			// Cached logins are filtered by server address, so one must be entered first.
			if(net.getText().toString().trim().equals("")){
				Toast.makeText(LoginNewActivity.this, "请先填写服务器地址",
						Toast.LENGTH_SHORT).show();
				break;
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int pwidth=metrics.widthPixels;
			
			List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
			// Rows for this address, newest LastTime first; if there are none, no popup is shown
			// and the arrow icon stays unchanged.
			lists=dm.select_tb(new String[]{"name","password"}, " where URL='"+sqlEscape(net.getText().toString().trim())+"' order by LastTime desc", "tb_Login");
			if(lists==null||lists.size()==0)
				break;
			bt_down.setImageResource(R.drawable.gteq_login_up);
			for(int i=0;i<lists.size();i++){
				// Each row gets an xm key copied from name for the popup list.
				lists.get(i).put("xm", lists.get(i).get("name"));
			}
			DelIdPopuWindow mw=new DelIdPopuWindow(v, this, pwidth, lists);
			mw.ShowWin();
			mw.setOnDisListener(new DelIdPopuWindow.OnDisListener() {
				
				@Override
				public void onDis() {
					bt_down.setImageResource(R.drawable.gteq_login_down);
				}
			});	
			mw.setOnDelListener(new DelIdPopuWindow.OnDelListener() {
				
				@Override
				public void onDel(String id) {
					// Deletes every tb_Login row with this name, whatever its URL, and clears the
					// form if it was showing that user.
					dm.del_tb("tb_Login", " where name='"+sqlEscape(id)+"'");
					if(user.getText().toString().trim().equals(id)){
						user.setText("");
						pwd.setText("");						
					}
				}
			});
			mw.setOnDetailsListener(new DelIdPopuWindow.OnDetailsListener() {
				
				@Override
				public void onDetails(String id, String passwd) {
					user.setText(id);
					pwd.setText(AESUtils.decrypt(masterPassword, passwd));
				}
			});
			break;
		case R.id.bt_net_down:       
			// Lists up to two recent addresses, URL1 first, skipping empty ones; the list handed
			// to the popup may be empty.
			DisplayMetrics dm2 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm2);
			int pwidth2=dm2.widthPixels;
			
			List<Map<String, Object>> lists2 = new ArrayList<Map<String, Object>>();
			Map<String,Object> map=new HashMap<String, Object>();
			if(!MyAppShared.getURL1(LoginNewActivity.this).equals("")){
				map.put("url", MyAppShared.getURL1(LoginNewActivity.this));
				lists2.add(map);
			}
			if(!MyAppShared.getURL2(LoginNewActivity.this).equals("")){
				Map<String,Object> map2=new HashMap<String, Object>();
				map2.put("url", MyAppShared.getURL2(LoginNewActivity.this));
				lists2.add(map2);
			}
			LoginUrlPopuwindows mw2=new LoginUrlPopuwindows(v, this, pwidth2, lists2);
			mw2.ShowWin();
			mw2.setOnUrlDisListener(new LoginUrlPopuwindows.OnUrlDisListener() {
				
				@Override
				public void onDis() {
					bt_down.setImageResource(R.drawable.gteq_login_down);
				}
			});
			mw2.setOnUrlDetailsListener(new LoginUrlPopuwindows.OnUrlDetailsListener() {
				
				@Override
				public void onDetails(String url) {
					net.setText(url);
				}
			});
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		// Runs on a worker thread. It reads the user's Time1 from tb_Time (empty when no row
		// exists), calls CheckAuthorize_new and posts the String[] result to mHandler.
		public void run() {
			Message m = new Message();
			String times1="";
			List<Map<String,Object>> lm=dm.select_tb(new String[]{"Time1"}, " where name='"+sqlEscape(username)+"'", "tb_Time");

			times1=(lm!=null&&lm.size()>0)?(String) lm.get(0).get("Time1"):"";
				
			m.obj = WebserviceImport.CheckAuthorize_new(username, password,times1,LoginNewActivity.this);
			m.setTarget(mHandler);
			mHandler.sendMessage(m);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread. It expects obj as a String[] where [0] equal to "1" means
		// success, [1] holds the JSON and [2] holds the failure message.
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (!isCancel) {
				String[] str = (String[]) msg.obj;
				if (str[0].equals("1")) {// 验证成功
					// Stores the address field exactly as typed, while tb_Login and URL1 use the
					// trimmed url.
					sp.edit().putString("url", net.getText().toString())
							.commit();
					sp.edit().putString("name", username).commit();
					sp.edit()
							.putString(
									"pwd",
									AESUtils.encrypt(masterPassword,
											pwd.getText().toString())).commit();
					// Delete-then-insert keeps one tb_Login row per name and URL, carrying the
					// latest LastTime.
					dm.del_tb(
							"tb_Login",
							" where name='" + sqlEscape(username) + "' and URL='" + sqlEscape(url)
									+ "'");
					dm.Insert_into(
							"tb_Login",
							new String[] { "name", "password", "URL",
									"LastTime" },
							new String[] {
									username,
									AESUtils.encrypt(masterPassword, pwd
											.getText().toString()), url,
									sdf.format(new Date(System
											.currentTimeMillis())) });

					MyAppShared.setLoginFlag(LoginNewActivity.this, 1); // 登陆成功
				
					String str7=MyAppShared.getURL1(LoginNewActivity.this);
					// Rotates the two recent addresses: with URL1=a and URL2=b, logging in to c
					// gives URL1=c and URL2=a, and b is dropped; logging in to a again changes
					// nothing.
					if (!url.trim().equals(str7)) {
						MyAppShared.setURL2(LoginNewActivity.this,
								MyAppShared.getURL1(LoginNewActivity.this));
						MyAppShared.setURL1(LoginNewActivity.this, url.trim());
					}

					int count = reJson(str[1]);
					// On -1 the user stays on this screen, although preferences, tb_Login and the
					// login flag are already written.
					if (count < 0)
						Toast.makeText(LoginNewActivity.this, "解析异常",
								Toast.LENGTH_SHORT).show();
					else {
				        // Queued after reJson has filled the WebserviceHelper fields that
				        // mHandler2 reads to build the tags.
				        mHandler2.sendMessage(mHandler2.obtainMessage(MSG_SET_ALIAS, username));
						Intent intent = new Intent();
						intent.putExtra("count", count);
						intent.setClass(LoginNewActivity.this,
								NewMainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					// 验证失败
					Toast.makeText(LoginNewActivity.this, str[2],
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	
	@SuppressLint("HandlerLeak")
	Runnable tryloadRun = new Runnable() {
		// Same as loadRun, but the reply goes to mtryHandler.
		public void run() {
			Message m = new Message();
			String times1="";
			List<Map<String,Object>> lm=dm.select_tb(new String[]{"Time1"}, " where name='"+sqlEscape(username)+"'", "tb_Time");
			
			times1=(lm!=null&&lm.size()>0)?(String) lm.get(0).get("Time1"):"";
			
			m.obj = WebserviceImport.CheckAuthorize_new(username, password,times1,LoginNewActivity.this);
			m.setTarget(mtryHandler);
			mtryHandler.sendMessage(m);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mtryHandler = new Handler() {
		// Unlike mHandler, saves nothing to preferences or tb_Login; it passes count 0 and istry
		// true whatever count was parsed.
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (!isCancel) {
				String[] str = (String[]) msg.obj;
				if (str[0].equals("1")) {// 验证成功
					MyAppShared.setLoginFlag(LoginNewActivity.this, 1); // 登陆成功
					int count = reJson(str[1]);
					if (count < 0)
						Toast.makeText(LoginNewActivity.this, "解析异常",
								Toast.LENGTH_SHORT).show();
					else {
						 mHandler2.sendMessage(mHandler2.obtainMessage(MSG_SET_ALIAS, username));
						Intent intent = new Intent();
						intent.putExtra("count", 0);
						intent.putExtra("istry", true);
						intent.setClass(LoginNewActivity.this,
								NewMainActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					// 验证失败
					Toast.makeText(LoginNewActivity.this, str[2],
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	

	/**
	 * Returns the parsed count, 0 when it isn't numeric, or -1 on JSONException. Values saved
	 * before the failing key stay written. Only the first element of the user array is read. With
	 * user empty, e.g. {"count":"3","user":"","RegName":"X"}, the display name falls back to
	 * username and 3 is returned.
	 */
	private int reJson(String json) {
		try {
			JSONObject object = new JSONObject(json);

			int count = 0;
			String sCount = object.getString("count");
			if (DecimalsHelper.isNumeric(sCount))
				count = Integer.parseInt(sCount);

			// 获取用户信息
			String users = object.getString("user");
			if (users != null && !users.equals("")) {
				JSONArray arrayObject = new JSONArray(users);
				JSONObject arrayJson = (JSONObject) arrayObject.opt(0);
				String name = arrayJson.getString("xm");
				if (name.equals(""))
					MyAppShared.setName(LoginNewActivity.this, username);
				else
					MyAppShared.setName(LoginNewActivity.this, name);

				String uid = arrayJson.getString("id");
				if (uid.equals(""))
					MyAppShared.setUserId(this, "0");
				else
					MyAppShared.setUserId(this, uid);
				String rights = arrayJson.getString("rights");
				MyAppShared.setRights(this, rights);
				String repairgroup=arrayJson.getString("RepairGroup");
				MyAppShared.setRepairGroup(this, repairgroup);
				// These static fields are read later by mHandler2 when it builds the push tags.
				WebserviceHelper.RepairGroup=repairgroup;
				String depid=arrayJson.getString("depid");
				WebserviceHelper.depid=depid;
				boolean isRepairMan=arrayJson.getBoolean("IsRepairMan");
				WebserviceHelper.isRepairMan=isRepairMan;

			} else
				MyAppShared.setName(LoginNewActivity.this, username);

			String RegName = object.getString("RegName");
			MyAppShared.setRegName(LoginNewActivity.this, RegName);
			WebserviceHelper.RegName=RegName;

			return count;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switches the password field between visible and masked text.
		if (isChecked) {
			pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		// Code 0 means success; push is then stopped again if the user turned notifications off,
		// since mHandler2 resumed it before registering. Code 6002 re-queues MSG_SET_ALIAS after
		// 1000 ms with the same alias, which becomes the next regName. Other codes are only
		// logged.
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				Log.i(TAG, "Set tag and alias success");
				if(!MyAppShared.getIsNotification(LoginNewActivity.this))
					JPushInterface.stopPush(LoginNewActivity.this);
			break;

			case 6002:
				Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
				mHandler2.sendMessageDelayed(mHandler2.obtainMessage(MSG_SET_ALIAS, alias), 1000L);
				break;

			default:
				Log.e(TAG, "Failed with errorCode = " + code);
			}
        }
    };

    private final Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
	            case MSG_SET_ALIAS:
	                Log.d(TAG, "Set alias in handler.");
					// 设置推送别名和标签
					String regName = (String) msg.obj;
					Set<String> tags = new HashSet<String>();
					tags.add(TextHelper.getRegNameByPattern(regName));
					tags.add(TextHelper.getRegNameByPattern(MyAppShared.getName(LoginNewActivity.this)));
					if(WebserviceHelper.RepairGroup!=null&&!WebserviceHelper.RepairGroup.equals(""))
						tags.add(WebserviceHelper.RepairGroup);
					String regNameNew=TextHelper.getRegNameByPattern(WebserviceHelper.RegName);
					tags.add(regNameNew);
					if(WebserviceHelper.depid!=null&&!WebserviceHelper.depid.equals("")){
						String[] dp=WebserviceHelper.depid.split(",");
						for(int i=0;i<dp.length;i++){
							if(dp[i] != null && !dp[i].equals(""))
								tags.add(dp[i]);
						}
					}
					if(WebserviceHelper.isRepairMan)
						tags.add("维修人员");
					else
						tags.add("非维修人员");
					JPushInterface.resumePush(LoginNewActivity.this);
					JPushInterface.setAliasAndTags(getApplicationContext(), regNameNew, tags, mAliasCallback);
	                break;
	
	            default:
	                Log.i("TAG", "Unhandled msg - " + msg.what);
            }
        }
    };
}
