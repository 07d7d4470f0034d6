/*
 * Shows one equipment repair order and lets the logged-in user claim or drop it as repairer, and
 * plays the order's first voice clip. setData parses the host's JSON into ls (order fields) and
 * ls2 (image rows), fills the views through setText, and may start an AudioLoadAPK download. The
 * claim and cancel buttons call the web service on a background thread; the handlers then update
 * the repairer label and button visibility on the handler's looper. The downloaded clip's path is
 * kept in audioFile, and bubble clicks toggle playback through MyMediaManager while holding audio
 * focus. onAttach must set callback before onCreate reads the id, and setData must run after
 * onCreateView has bound the views.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.audiohelper.MyMediaManager;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.Eq_Bz;
import com.drareno.eqguantang.activity.ImgListActivity;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.callback.Fragment1Callback;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.DownLoadHelper;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Fragment1Callback so the host can push data (setData) and read the barcode (getEqbh),
 * and handles clicks on the two buttons and two layouts itself.
 */
public class Fragment1 extends Fragment implements Fragment1Callback, View.OnClickListener {

	private View audioView ;
	private TextView tv_seconds;
	private LinearLayout layout_voice;
	/**
	 * Keys copied from the tb_EqBug JSON object into the single map that setData adds to ls.
	 */
	private String[] eqBugFields;
	/**
	 * setText reads only element 0, so the first order added is the one the views show.
	 */
	private List<Map<String, Object>> ls;
	private TextView eqname, eqbar, eqgg, eqdep, text_img, text_desc,
			text_logman, text_dt, text_bh, text_repairman;
	private LinearLayout layout_img, layout_desc;
	/**
	 * Order id taken from the host; both runnables pass it to Integer.parseInt, so a non-numeric
	 * value throws on the worker thread.
	 */
	private String id = "";
	private Button bt_rob, bt_rob_cancel;
	/**
	 * Shared by the claim and cancel flows: it is shown before the thread starts and dismissed by
	 * whichever handler receives the result.
	 */
	private ProgressDialog dialog;
	private TextView text_operator, text_operatortel, text_status, text_place;
	private String[] imageFields;
	private List<Map<String, Object>> ls2;
	private String jsondata = "";
	private FragmentCallback callback = null;

	/**
	 * 播放语音--变量
	 * **/
	private String audioFile = "";// 语音变量
	private boolean isMedia = false;// 正在播放变量
	/**
	 * Holds the view whose background runs the play animation, so completion, a stop click or a
	 * focus loss can reset it to the static drawable.
	 */
	private View animView;// 动画View变量
	private AudioManager audioManager;// 声明一个音频管理器类变量
	private MyOnAudioFocusChangeListener mListener;// 声明焦点改变监听类变量

	/**
	 * 
	 * 数据初始化
	 * 
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ls2 = new ArrayList<Map<String, Object>>();// 图片list
		ls = new ArrayList<Map<String, Object>>();// 报修单数据

		// Safe to call here because onAttach, which assigns callback, runs before onCreate.
		id = callback.callback_getID();
		eqBugFields = new String[] { "id", "EqID", "FindTime", "LogTime",
				"BugDesc", "BugLev", "LogMan", "BugSN", "DepIndex", "Gzlb",
				"DepName", "RepairGroup", "FaultClassIndex", "EqNameX",
				"EqbhX", "ggxhX", "Stutas", "ActDesc", "ConfirmTime",
				"ConfirmMan", "Operator", "OperatorTel", "EqStatus",
				"EqPlace", "RepairMan", };

		imageFields = new String[] { "id", "EqId", "eqBugId", "RepairId",
				"repairName", "imagePath", "FilePath" };

		FileHelper.clearAche();

		/**----------------语音初始化-----------------*/
		audioManager = (AudioManager) getActivity().getSystemService(
				getActivity().AUDIO_SERVICE);// 实例化音频管理器类变量
		mListener = new MyOnAudioFocusChangeListener();// 实例化焦点改变监听类变量
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gteq_fragment1, container, false);
		eqname = (TextView) v.findViewById(R.id.eqbug_name);
		eqbar = (TextView) v.findViewById(R.id.eqbug_bar);
		eqgg = (TextView) v.findViewById(R.id.eqbug_gg);
		eqdep = (TextView) v.findViewById(R.id.eqbug_dep);
		text_img = (TextView) v.findViewById(R.id.text_eqbug_img);
		text_desc = (TextView) v.findViewById(R.id.text_eqbug_desc);
		text_logman = (TextView) v.findViewById(R.id.text_eqbug_logman);
		text_dt = (TextView) v.findViewById(R.id.text_eqbug_findtime);
		text_logman = (TextView) v.findViewById(R.id.text_eqbug_logman);
		text_bh = (TextView) v.findViewById(R.id.text_eqbug_dh);
		text_repairman = (TextView) v.findViewById(R.id.text_eqbug_repairman);
		text_operator = (TextView) v.findViewById(R.id.text_eqbug_operator);
		text_operatortel = (TextView) v
				.findViewById(R.id.text_eqbug_operatortel);
		text_status = (TextView) v.findViewById(R.id.text_eqbug_status);
		text_place = (TextView) v.findViewById(R.id.text_eqbug_eqplace);
		layout_desc = (LinearLayout) v.findViewById(R.id.layout_eqbug_desc);
		layout_img = (LinearLayout) v.findViewById(R.id.layout_eqbug_img);
		bt_rob = (Button) v.findViewById(R.id.bt_rob);
		bt_rob_cancel = (Button) v.findViewById(R.id.bt_rob_cancel);

		/**------------语音初始化---------------*/
		audioView = v.findViewById(R.id.id_recoder_lenght);
		tv_seconds = (TextView)v.findViewById(R.id.id_recoder_time);
		layout_voice = (LinearLayout) v.findViewById(R.id.layout_voice);

		bt_rob.setOnClickListener(this);
		layout_img.setOnClickListener(this);
		bt_rob_cancel.setOnClickListener(this);
		layout_desc.setOnClickListener(this);
		// The bubble and its seconds label stay hidden until AudioLoadAPK.onPostExecute has
		// prepared the downloaded file.
		audioView.setVisibility(View.INVISIBLE);
		tv_seconds.setVisibility(View.INVISIBLE);
		// setBt_rob runs here with the layout's initial repairer text, and runs again once setText
		// fills in the real name.
		setVisibleView();
		setBt_rob();

		/**-------------播放语音---------------**/
		audioView.setOnClickListener(new View.OnClickListener() {// 语音播放监听
					@Override
					public void onClick(final View v) {// 播放语音
						// isMedia toggles on every click and is reset by the completion listener,
						// so after a clip finishes the next click replays it.
						if (!isMedia) {// 判断是否处于播放状态
							isMedia = true;// 开启播放状态
							if (animView != null) {// 播放上一语音取消动画
								animView.setBackgroundResource(R.drawable.adj);
								animView = null;
							}
							audioManager.requestAudioFocus(mListener,
									AudioManager.STREAM_MUSIC,
									AudioManager.AUDIOFOCUS_GAIN);// 为播放语音获取焦点
							// v is the clicked bubble, so the animation view is looked up inside
							// it.
							animView = v.findViewById(R.id.id_recoder_anim);// 获得播放动画背景
							animView.setBackgroundResource(R.drawable.play_anim);// 设置播放动画
							AnimationDrawable animation = (AnimationDrawable) animView.getBackground();// 获得播放动画
							animation.start();// 开始播放动画

							MyMediaManager.playSound(audioFile,
									new MediaPlayer.OnCompletionListener() {
										// 语音播放完毕监听
										@Override
										public void onCompletion(MediaPlayer mp) {
											isMedia = false;// 释放播放状态
											animView.setBackgroundResource(R.drawable.adj);
											audioManager.abandonAudioFocus(mListener);// 释放焦点
										}
									});

						} else {// 停止播放，取消播放语音动画并释放资源
							// A click during playback stops it instead of restarting, releasing
							// the player and audio focus in the same step as the completion path.
							isMedia = false;// 释放播放状态
							animView.setBackgroundResource(R.drawable.adj);// 取消动画
							MyMediaManager.release();// 释放资源
							audioManager.abandonAudioFocus(mListener);// 释放焦点
						}
						}
				});
		return v;
	}
	/**
	 * 数据绑定
	 * */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement FragmentCallback.
		callback = (FragmentCallback) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void setVisibleView(){

		// dm is assigned here and declared further down; it is the only place this field is set.
		dm = new DataBaseMethod(getActivity());
		// Rows whose GID is the hidden-items group name list fields to hide; of these, only the
		// voice item is acted on, by removing the whole voice layout.
		List<Map<String,Object>> mapList = dm.select_tb(new String[]{"GID","ItemID"}, " where GID='报修单隐藏项'", "tb_Conf");
		if(mapList!=null && mapList.size()>0){
			for(int i = 0;i <mapList.size();i++){
				String itemid = mapList.get(i).get("ItemID").toString();
				if(itemid!=null && itemid.equals("故障语音")){//故障语音
					layout_voice.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback pauses when the fragment leaves the foreground and resumes in onResume, so the
		// clip continues where it stopped.
		MyMediaManager.pause();// 暂停播放语音
	}

	@Override
	public void onResume() {
		super.onResume();
		MyMediaManager.resume();// 恢复播放语音
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released and focus returned here, so the player is not left running after
		// the fragment is destroyed.
		MyMediaManager.release();// 释放语音资源
		audioManager.abandonAudioFocus(mListener);
	}

	private void setText() {
		// The image count label shows the size of ls2 followed by the unit character, for example
		// three image rows give "3张".
		if (ls2 == null || ls2.size() == 0) {
			text_img.setText("0张");
		} else {
			text_img.setText(ls2.size() + "张");
		}
		
		eqname.setText((String) ls.get(0).get("EqNameX"));
		eqbar.setText((String) ls.get(0).get("EqbhX"));
		eqgg.setText((String) ls.get(0).get("ggxhX"));
		eqdep.setText((String) ls.get(0).get("DepName"));
		text_desc.setText((String) ls.get(0).get("BugDesc"));
		String time = (String) ls.get(0).get("FindTime");
		// Replaces every "T" with a space, so an ISO-style value with T between the date and the
		// time shows as date, space, time.
		time = time.replaceAll("T", " ");
		text_dt.setText(time);
		text_logman.setText((String) ls.get(0).get("LogMan"));
		text_desc.setText((String) ls.get(0).get("BugDesc"));
		text_bh.setText((String) ls.get(0).get("BugSN"));
		text_repairman.setText((String) ls.get(0).get("RepairMan"));
		text_operator.setText((String) ls.get(0).get("Operator"));
		text_operatortel.setText((String) ls.get(0).get("OperatorTel"));
		text_status.setText((String) ls.get(0).get("EqStatus"));
		text_place.setText((String) ls.get(0).get("EqPlace"));
		// An exact match with the stopped-awaiting-repair status passes false to the host's
		// setLayoutStop, and any other status passes true.
		if(text_status.getText().toString().equals("停机待修")){
			callback.setLayoutStop(false);
		}else{
			callback.setLayoutStop(true);
		}
	   
		setBt_rob();
	}

	@Override
	public void setData(String jsondata) {
		JSONObject data2;
		try {
			// Parses the string returned by callback.getData(), which holds the tb_EqBug object
			// and the image and audio entries as strings.
			data2 = new JSONObject(callback.getData());
			JSONObject js = new JSONObject(data2.getString("tb_EqBug"));
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < eqBugFields.length; i++) {
				try {
					// A key missing from the order object is stored as an empty string, so setText
					// still finds every field.
					map.put(eqBugFields[i], js.get(eqBugFields[i]));
				} catch (JSONException e) {
					e.printStackTrace();
					map.put(eqBugFields[i], "");
				}
			}
			ls.add(map);

			String temp = data2.getString("tb_RepairImage");
			// Requires more than 3 characters, so an empty array "[]" is skipped. A missing image
			// key is not caught per field: it reaches the outer catch and skips the rest of
			// setData, including the audio and setText.
			if (temp != null && !temp.equals("") && temp.length() > 3) {
				JSONArray json = new JSONArray(temp);
				for (int j = 0; j < json.length(); j++) {
					JSONObject js1 = (JSONObject) json.opt(j);
					Map<String, Object> map1 = new HashMap<String, Object>();
					for (int k = 0; k < imageFields.length; k++) {
						// Image values are stored as strings so the list can be passed to
						// ImgListActivity as a Serializable extra.
						map1.put(imageFields[k], js1.get(imageFields[k])
								.toString());
					}
					ls2.add(map1);
				}
			}
			
			/**
			 * ---------------加载报修单语音---------------
			 * */
			if(!data2.isNull("tb_RepairAudio")){
				String strJs = data2.getString("tb_RepairAudio");
				if (strJs!=null && !strJs.equals("") && strJs.length()>4) {
					JSONArray array = new JSONArray(strJs);
					if(array.length()>0){
						JSONObject jsobj= (JSONObject) array.opt(0);//只加载第一条语音
						String audioName =jsobj.getString("AudioName");
						if(audioName!=null && !audioName.equals("")){
							// The download runs asynchronously, so setText below fills the views
							// before the clip arrives.
							String url =MyAppShared.getWebURL(getActivity())+"/AudioEqBug/"+audioName;
							new AudioLoadAPK().execute(url);
						}			
					}
				}
			
			}
			/***---------------------------------------------------------***/
			if (ls == null || ls.size() == 0) {
				return;
			} else {

				setText();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		AlertDialog.Builder b;
		switch (v.getId()) {
		case R.id.bt_rob:
			// Claiming needs both an open network and a login flag of 1; an open network with any
			// other flag falls through to the log-in toast.
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {// 联网状态
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				// The web-service call is blocking, so it runs on a plain thread and hands its
				// result to robmHandler.
				new Thread(robloadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {// 脱机状态
				Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {// 未登录
				Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.bt_rob_cancel:
			b = new AlertDialog.Builder(getActivity());
			// The confirmation dialog is shown first, and the network and login checks run only
			// when the user presses the confirm button.
			b.setMessage("撤单后,其他维修人员可以填写或抢单该笔维修单，确认撤单?");
			b.setPositiveButton("撤单", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (WebserviceHelper.isOpenNetwork(getActivity())
							&& MyAppShared.getLoginFlag(getActivity()) == 1) {// 联网状态
						// Qualified with Fragment1.this because the listener's dialog parameter
						// hides the field.
						Fragment1.this.dialog = ProgressDialog.show(getActivity(),
								null, "正在加载");
						new Thread(cancelloadRun).start();
					} else if (!WebserviceHelper.isOpenNetwork(getActivity())
							&& MyAppShared.getLoginFlag(getActivity()) == 1) {// 脱机状态
						Toast.makeText(getActivity(),
								"网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
					} else {// 未登录
						Toast.makeText(getActivity(), "请登录账号",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alb = b.create();
			alb.show();
			break;
		case R.id.layout_eqbug_desc:
			i = new Intent();
			i.putExtra("title", "故障描述");
			i.putExtra("bz", text_desc.getText().toString());
			i.setClass(getActivity(), Eq_Bz.class);
			startActivity(i);
			break;
		case R.id.layout_eqbug_img:
			// The image list opens only when at least one image row was parsed, so a tap on an
			// empty order does nothing.
			if (ls2 != null && ls2.size() > 0) {
				i = new Intent();
				i.putExtra("list", (Serializable) ls2);
				i.setClass(getActivity(), ImgListActivity.class);
				startActivity(i);
			}
			break;
		}
	}

	private DataBaseMethod dm;
	@SuppressLint("HandlerLeak")
	Runnable robloadRun = new Runnable() {

		@Override
		public void run() {
			Message m = new Message();
			// The result is a String array that the handler reads as status ("1" means success),
			// the repairer name and the message to toast.
			m.obj = WebserviceImport.addEqBug_RepairMan(Integer.parseInt(id),
					getActivity());
			// Routing through the handler moves the view updates back onto the handler's looper,
			// since views must not be touched from this thread.
			m.setTarget(robmHandler);
			robmHandler.sendMessage(m);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler robmHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String s[] = (String[]) msg.obj;
			if (s[0].equals("1")) {
				text_repairman.setText(s[1]);
				// After a successful claim, the host's worker data is filled from the current user
				// only if it has no worker name yet, so an existing name is kept.
				if(callback.getWorkerName().equals("")){
					callback.setWorkerName(getUserInfo());
					callback.setMap("RepairMans",MyAppShared.getName(getActivity()));
					callback.setWorkTime(getUserInfo());
				}
			}
			// Runs even on failure so the buttons reflect the label as it now stands.
			setBt_rob();
			Toast.makeText(getActivity(), s[2], Toast.LENGTH_SHORT).show();
		}
	};

	@SuppressLint("HandlerLeak")
	Runnable cancelloadRun = new Runnable() {

		@Override
		public void run() {
			Message m = new Message();
			m.obj = WebserviceImport.delEqBug_RepairMan(Integer.parseInt(id),
					getActivity());
			m.setTarget(cancelmHandler);
			cancelmHandler.sendMessage(m);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler cancelmHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			String s[] = (String[]) msg.obj;
			// As with claiming, the label changes only when the status is "1"; otherwise only the
			// toast shows the server message.
			if (s[0].equals("1")) {
				text_repairman.setText(s[1]);
			}
			setBt_rob();
			Toast.makeText(getActivity(), s[2], Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Builds a one-row list holding the stored user name under "xm" and the user id under "id",
	 * the form the host's worker setters receive.
	 */
	private List<Map<String, Object>> getUserInfo() {
		List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
		Map<String, Object> m = new HashMap<String, Object>();

		m.put("xm", MyAppShared.getName(getActivity()));
		m.put("id", MyAppShared.getUserId(getActivity()));
		list1.add(m);
		return list1;
	}

	private void setBt_rob() {
		// The claim button shows only while the repairer label is blank, and cancel shows only
		// when the label equals the stored user name; for example, a label holding the user's own
		// name hides claim and shows cancel.
		if (text_repairman.getText().toString().trim().equals("")) {// 不显示维修人员，显示抢单按钮
			bt_rob.setVisibility(View.VISIBLE);
			if (text_repairman.getText().toString().trim()
					.equals(MyAppShared.getName(getActivity()))) {// 撤单按钮
				bt_rob_cancel.setVisibility(View.VISIBLE);
			} else {
				bt_rob_cancel.setVisibility(View.GONE);
			}
		} else {// 显示维修人员
			bt_rob.setVisibility(View.GONE);
			if (text_repairman.getText().toString().trim()
					.equals(MyAppShared.getName(getActivity()))) {// 撤单按钮
				bt_rob_cancel.setVisibility(View.VISIBLE);
			} else {
				bt_rob_cancel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String getEqbh() {
		// Returns the text of the barcode label, so it is empty until setText has run.
		return eqbar.getText().toString();
	}

	/**
	 * 语音异步下载
	 */
	class AudioLoadAPK extends AsyncTask<String, Integer, Integer> {
		/**
		 * Set from the Content-Length header, which is -1 when the server does not send it.
		 */
		int apklength = 0;

		@Override
		protected Integer doInBackground(String... params) {
			// 判断是否有SD卡:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				URL url = null;
				HttpURLConnection request = null;
				InputStream in = null;
				FileOutputStream output = null;
				try {
					url = new URL(DownLoadHelper.getURL(params[0]));// 指定要下载的语音地址
					request = (HttpURLConnection) url.openConnection();
					request.setReadTimeout(10000);// 设定读取超时为10s
					request.connect();// 建立一个连接
					apklength = request.getContentLength();// 根据Http协议头得到文件长度
					in = request.getInputStream();// 获得下载的数据（输入流）

					// 存放语音文件
					File destdir = new File(MyApplication.PATH + "media/");// 【需要在SD卡中添加相应权限】
					if (!destdir.exists()) {
						destdir.mkdirs();
					}

					// Each download gets a new random file name, and audioFile is set before the
					// file is written, on the background thread.
					Fragment1.this.audioFile = MyApplication.PATH + "media/"
							+ UUID.randomUUID().toString() + ".amr";

					File apkFile = new File(audioFile);
					if (!apkFile.exists())
						apkFile.createNewFile();
					output = new FileOutputStream(apkFile);
					int length = 0;
					byte[] buffer = new byte[1024];// 定义缓冲区
					int total = 0;
					// Copies in 1024-byte chunks and reports the running total; a 2500-byte clip
					// reports 1024, 2048 and then 2500.
					while ((length = in.read(buffer)) > 0) {
						total += length;
						output.write(buffer, 0, length);
						publishProgress(total);// 不断地调用这个方法就能更新主线程中的UI
					}
					output.flush();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return -1;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				} finally {
					// The finally block runs on the -1 returns too, so the stream, file and
					// connection are closed on every path.
					try {
						if (in != null) {
							in.close();
						}
						if (output != null) {
							output.close();
						}
						if (request != null) {
							request.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				return -1;
			}
			return 1;
		}

		/**
		 * 等待下载完成
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any result other than 1 leaves the bubble hidden and playback unavailable.
			if (result != 1) {
				return;
			}

			// This player is used only to read the clip's duration and is released at the end;
			// playback itself goes through MyMediaManager.
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// If the file cannot be loaded, the bubble and label stay hidden.
				mediaPlayer.setDataSource(audioFile);
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer.release();
				return;
			}catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
				return;
			}		
			audioView.setVisibility(View.VISIBLE);
			tv_seconds.setVisibility(View.VISIBLE);
			// The duration is converted to seconds as a double; 2900 ms becomes 2.9 and shows as
			// 3".
			double time = mediaPlayer.getDuration()/1000.0;
			tv_seconds.setText(Math.round(time) + "\"");// 设置秒数显示
			// 通过比例设置，语音长度maxlenth == 60  设置长度
			ViewGroup.LayoutParams lParams = audioView.getLayoutParams();
			// The width grows linearly from mMinItemWidth and adds the full mMaxItemWidth at 60
			// seconds; for example, a 30-second clip adds half of mMaxItemWidth.
			lParams.width = (int) (MyApplication.mMinItemWidth + MyApplication.mMaxItemWidth / 60f * time);

			mediaPlayer.release();
		}
	}
	
	
	/**
	 *--------------- 播放语音--------------------
	 * */
	private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {  
	    @Override
	    public void onAudioFocusChange(int focusChange) {  
	        // All three loss cases stop playback the same way, including the duck case, and a
	        // regained focus does not restart playback.
	        switch (focusChange) {  
	        case AudioManager.AUDIOFOCUS_GAIN:  
	            // 当其他应用申请焦点之后又释放焦点会触发此回调  
	            break;  
	        case AudioManager.AUDIOFOCUS_LOSS:  
	            // 长时间丢失焦点,当其他应用申请的焦点为AUDIOFOCUS_GAIN时，  
	            // 会触发此回调事件，例如播放QQ音乐，网易云音乐等  
	            // 通常需要暂停音乐播放，若没有暂停播放就会出现和其他音乐同时输出声音  
	            stopPlay();
	            break;  
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:  
	            // 短暂性丢失焦点，当其他应用申请AUDIOFOCUS_GAIN_TRANSIENT或AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK时  
	            // 会触发此事件事件，例如播放短视频，拨打电话等。  
	            // 通常需要暂停音乐播放  
	            stopPlay();
	            break;  
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:  
	            // 短暂性丢失焦点，同样释放语音资源
	            stopPlay();
	            break;  
	        }  
	          
	    }  

	    /**
	     * Resets isMedia and the animation and releases the player, so the next click starts the
	     * clip again from the beginning.
	     */
	    private void stopPlay() {
	        isMedia = false;
	        if (animView != null) {
	            animView.setBackgroundResource(R.drawable.adj);
	        }
	        MyMediaManager.release();
	    }
	}
}
