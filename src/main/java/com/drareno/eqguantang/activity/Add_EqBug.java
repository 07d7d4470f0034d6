/*
 * Lets a user fill in a repair request for a piece of equipment, store it in local tables and,
 * when online and logged in, submit it to a web service. onCreate binds the views, loads starting
 * values from the Intent and hides fields listed in tb_Conf; other values come from dialogs or
 * child screens that answer through onActivityResult by request code. Saving validates the form
 * and writes tb_EqBug and tb_RepairImage rows. loadRun then uploads the record, voice note and
 * images on a worker thread and posts the result to mHandler. Form values live in instance fields;
 * picked image names live in the static EqBugImg.imgpath, tab-separated.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drareno.audiohelper.AudioRecorderButton;
import com.drareno.audiohelper.MyMediaManager;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.helper.ImageHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.OkhttpManager;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

// 报修单

public class Add_EqBug extends Activity implements View.OnClickListener{
	private LinearLayout layout_voice_play;
	private FrameLayout layout_voice_record;
	private ImageButton back,bt_del,scan;
	private Button save;
	private ProgressDialog dialog;
	private TextView eqname,eqbar,eqgg,eqdep,text_img;
	private TextView text_gzlb,text_buglev,text_desc,text_dt,text_repairgp;
	private TextView text_status;
	private EditText text_logman,text_operator,text_operatortel,text_place;//报修人
	private LinearLayout layout_gzlb,layout_buglev,layout_dt,layout_desc,layout_img,
			layout_repairgp,layout_choce,layout_info,layout_status,layout_operator,layout_operatortel,layout_place,layout_logman;
	/**
	 * Form state read by the save and upload paths. init and onActivityResult overwrite these from
	 * Intent extras, so any of them can become null when an extra is absent, and initText resets
	 * them all to empty strings.
	 */
	private String seqid="", seqname="", seqbar="", seqgg="", seqdep="", sdt="",sbuglev="", sgzlb="", srepairgp="", sdesc="";
	/**
	 * Index values sent alongside the department name and fault category: sdepindex comes from the
	 * equipment pick and sgzlbindex from the fault-category screen under request code 4.
	 */
	private String sdepindex = "", sgzlbindex = "";

	/**
	 * sstatus is set only by the equipment-status dialog. splace and the operator fields only
	 * prefill the edit boxes, and it is the boxes' text that gets saved and uploaded.
	 */
	private String sstatus = "",  splace = "",soperator = "",soperatortel = "";
	/**
	 * True when the picked equipment has details to show. It decides whether layout_info is
	 * visible, and save requires that layout to be shown.
	 */
	private boolean isinfo=false;
	private List<Map<String, Object>> ls,ls2,ls_audio;
	/**
	 * Local database helper bound to this activity; every table read, insert, update and delete
	 * below goes through it.
	 */
	private DataBaseMethod dm=new DataBaseMethod(this);
	/**
	 * Columns read from tb_Conf for the choice dialogs; only ItemV is used, as the text of each
	 * choice.
	 */
	private String[] confColumns={"id","GID","ItemID","ItemV","ord"};
	/**
	 * Folder holding the bug photos. Image rows store this prefix plus the bare file name, and
	 * leaving without saving deletes the picked files from here.
	 */
	private String spath=Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/示例设备/img/";
	/**
	 * Column order for the tb_EqBug insert on save; the value array there must keep exactly the
	 * same 20 positions.
	 */
	private String[] eqBugColumns={"EqID","FindTime","LogTime","BugDesc","BugLev","LogMan"
			,"BugSN","DepIndex","Gzlb","DepName","RepairGroup","FaultClassIndex","TJStatus","EqNameX","EqbhX","ggxhX","Operator","OperatorTel","EqStatus","EqPlace"};
	/**
	 * Columns for each tb_RepairImage row: repairName gets the full path that loadRun later
	 * decodes, FilePath gets the bare name sent to the server, and status starts at -1.
	 */
	private String[] repairImageColumns={"Eqid","eqBugId","RepairId","repairName","imagePath","FilePath","webId","status"};
	/**
	 * Field names for the web upload. They are the eqBugColumns list without BugSN and TJStatus,
	 * and the value array built in loadRun must follow this order.
	 */
	private String[] webEqBugFields={"EqID","FindTime", "LogTime", "BugDesc","BugLev","LogMan","DepIndex","Gzlb"
			,"DepName","RepairGroup","FaultClassIndex","EqNameX","EqbhX","ggxhX","Operator","OperatorTel","EqStatus","EqPlace"};
	/**
	 * Same image columns plus the row id, which loadRun needs to update each image row after its
	 * upload.
	 */
	private String[] repairImageSelectColumns={"id","Eqid","eqBugId","RepairId","repairName","imagePath","FilePath","webId","status"};
	private String[] repairAudioColumns={"id","Eqid","eqBugId","RepairId","AudioName","AudioPath","FilePath","webId","status"};
	/**
	 * formatter stamps LogTime to the second; formatter2 produces the yyMM prefix of the bill
	 * number built on save.
	 */
	private SimpleDateFormat formatter;
	private SimpleDateFormat formatter2;
	/**
	 * Mode passed in by the caller. With 0 or 2, exiting shows the unsaved-data warning, and any
	 * other value shows the unsaved-changes one. With 1 and a non-empty id, save replaces the
	 * record with that id.
	 */
	private int from=0;
	private String id="";
	/**
	 * Choices for the equipment-status dialog; save refuses to continue until one of them is shown
	 * in text_status.
	 */
	private String[] ss_eqstatus = {"停机待修", "带病运行", "其他"};

	/**
	 * Path of the recorded voice note, or empty when there is none. The recorder callback fills it
	 * and the delete button clears it.
	 */
	private String audioFile="";
	/** 音频录制按钮 */
	private AudioRecorderButton mAudioRecorderButton;
	/**
	 * animView is the animated icon of the note being played, kept so it can be reset to the idle
	 * icon when playback ends or stops.
	 */
	private View animView,audioView;/** 播放音频的动画 */
	private TextView tv_seconds;/** 播放音频的时间 */
	/**************** 语音焦点设置 ******************/

	/**
	 * 音频焦点管理
	 */
	private AudioManager audioManager;
	/**
	 * True while the voice note is playing; tapping the note starts or stops playback depending on
	 * it.
	 */
	private boolean isMedia = false;
	private MyOnAudioFocusChangeListener mListener;

	/**
	 * Order matters: initControl must bind the views before init fills them from the Intent and
	 * setVisibleView hides the configured rows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_add_eqbug);
		initControl();
		init();
		setVisibleView();
		//语音焦点设置
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mListener = new MyOnAudioFocusChangeListener();

	}
	/**
	 * Pause and resume are handed to MyMediaManager, which plays the voice notes on this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MyMediaManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyMediaManager.resume();
	}

	/**
	 * Releases the player and gives up any audio focus that playback requested.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyMediaManager.release();
		audioManager.abandonAudioFocus(mListener);
	}
	/**
	 * Binds every view and click listener. onClick dispatches on the view id, so a newly clickable
	 * row needs both a listener here and a case there.
	 */
	private void initControl(){
		layout_voice_play = (LinearLayout) findViewById(R.id.layout_voice_play);
		layout_voice_record = (FrameLayout) findViewById(R.id.layout_voice_record);

		back = (ImageButton) findViewById(R.id.back);
		bt_del = (ImageButton) findViewById(R.id.bt_del);
		save = (Button) findViewById(R.id.bt_save);
		scan=(ImageButton)findViewById(R.id.scan);
		layout_choce=(LinearLayout)findViewById(R.id.layout_choce);
		layout_info=(LinearLayout)findViewById(R.id.eqbug_info_layout);

		layout_dt=(LinearLayout)findViewById(R.id.layout_eqbug_findtime);
		layout_buglev=(LinearLayout)findViewById(R.id.layout_eqbug_buglev);
		layout_gzlb=(LinearLayout)findViewById(R.id.layout_eqbug_gzlb);
		layout_repairgp=(LinearLayout)findViewById(R.id.layout_eqbug_repairgroup);
		layout_desc=(LinearLayout)findViewById(R.id.layout_eqbug_desc);
		layout_img=(LinearLayout)findViewById(R.id.layout_eqbug_img);
		layout_status = (LinearLayout) findViewById(R.id.layout_eqbug_eqstatus);
		layout_operator = (LinearLayout) findViewById(R.id.layout_eqbug_operator);
		layout_operatortel = (LinearLayout) findViewById(R.id.layout_eqbug_operatortel);
		layout_place = (LinearLayout) findViewById(R.id.layout_eqbug_place);
		layout_logman = (LinearLayout) findViewById(R.id.layout_eqbug_logman);

		text_img=(TextView)findViewById(R.id.text_eqbug_img);

		text_desc=(TextView)findViewById(R.id.text_eqbug_desc);
		text_repairgp=(TextView)findViewById(R.id.text_eqbug_repairgroup);
		text_gzlb=(TextView)findViewById(R.id.text_eqbug_gzlb);
		text_buglev=(TextView)findViewById(R.id.text_eqbug_buglev);
		text_dt=(TextView)findViewById(R.id.text_eqbug_findtime);

		eqname=(TextView)findViewById(R.id.eqbug_name);
		eqbar=(TextView)findViewById(R.id.eqbug_bar);
		eqgg=(TextView)findViewById(R.id.eqbug_gg);
		eqdep=(TextView)findViewById(R.id.eqbug_dep);
		text_status = (TextView) findViewById(R.id.text_eqbug_eqstatus);
		text_logman = (EditText) findViewById(R.id.text_logman);
		text_place = (EditText) findViewById(R.id.text_place);
		text_operator = (EditText) findViewById(R.id.text_operator);
		text_operatortel = (EditText) findViewById(R.id.text_operatortel);

		mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);
		audioView = findViewById(R.id.id_recoder_lenght);
		tv_seconds = (TextView)findViewById(R.id.id_recoder_time);

		save.setOnClickListener(this);
		back.setOnClickListener(this);
		layout_choce.setOnClickListener(this);
		layout_buglev.setOnClickListener(this);
		layout_gzlb.setOnClickListener(this);
		layout_repairgp.setOnClickListener(this);
		layout_desc.setOnClickListener(this);
		layout_img.setOnClickListener(this);
		bt_del.setOnClickListener(this);
		scan.setOnClickListener(this);
		layout_status.setOnClickListener(this);
		layout_dt.setOnClickListener(this);

		// The playback bar, its length label and the delete button stay hidden until a recording
		// finishes.
		audioView.setVisibility(View.INVISIBLE);
		tv_seconds.setVisibility(View.INVISIBLE);
		bt_del.setVisibility(View.INVISIBLE);
		//audio
		// 设置录音完成的回调
		mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
			// Runs when a recording ends: it stores the path, shows the bar and label, and rounds
			// the length to whole seconds, so 4.6 s shows as 5". The bar width grows linearly with
			// length, so a 30-second note gets the minimum width plus half the maximum width.
			@Override
			public void onFinish(float seconds, String filePath) {
				audioFile=filePath;
				audioView.setVisibility(View.VISIBLE);
				tv_seconds.setVisibility(View.VISIBLE);
				bt_del.setVisibility(View.VISIBLE);
				tv_seconds.setText(Math.round(seconds) + "\"");
				audioView.getLayoutParams().width = (int) (MyApplication.mMinItemWidth + (MyApplication.mMaxItemWidth / 60f * seconds));
			}
		});
		//播放事件
		audioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap requests focus, resets any previous animation view, starts the
				// frame animation and plays audioFile. The completion callback clears isMedia,
				// restores the idle icon and releases focus again.
				if(!isMedia){
					isMedia = true;
					// 获取音频播放焦点
					audioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					// 播放录音
					if (animView != null) {
						animView.setBackgroundResource(R.drawable.adj);
						animView = null;
					}
					// 播放动画
					animView = v.findViewById(R.id.id_recoder_anim);
					animView.setBackgroundResource(R.drawable.play_anim);
					AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
					anim.start();
					// 播放音频
					MyMediaManager.playSound(audioFile, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							isMedia = false;
							animView.setBackgroundResource(R.drawable.adj);
							// 释放音频焦点
							audioManager.abandonAudioFocus(mListener);
						}
					});
				}else{
					// A tap during playback stops it early: it clears the flag, releases focus,
					// restores the idle icon and releases the player.
					isMedia = false;
					// 释放音频焦点
					audioManager.abandonAudioFocus(mListener);
					animView.setBackgroundResource(R.drawable.adj);
					MyMediaManager.release();
				}

			}
		});

	}
	/**
	 * Creates the lists and formatters, then copies the caller's extras into the form fields and
	 * onto the screen.
	 */
	@SuppressLint("SimpleDateFormat")
	private void init(){
		ls=new ArrayList<Map<String,Object>>();
		ls2=new ArrayList<>();
		ls_audio=new ArrayList<>();
		formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		formatter2 = new SimpleDateFormat ("yyMM");
		Intent it=getIntent();
		id=it.getStringExtra("id");
		from=it.getIntExtra("from", 0);
		isinfo=it.getBooleanExtra("isinfo", false);
		seqname=it.getStringExtra("seqname");
		seqid=it.getStringExtra("seqid");
		seqbar=it.getStringExtra("seqbar");
		seqgg=it.getStringExtra("seqgg");
		seqdep=it.getStringExtra("seqdep");
		sdt=it.getStringExtra("sdt");
		sbuglev=it.getStringExtra("sbuglev");
		sgzlb=it.getStringExtra("sgzlb");
		srepairgp=it.getStringExtra("srepairgp");
		sdesc=it.getStringExtra("sdesc");
		sdepindex=it.getStringExtra("sdepindex");
		sgzlbindex=it.getStringExtra("sgzlbindex");
		soperator=it.getStringExtra("soperator");
		soperatortel=it.getStringExtra("soperatortel");
		splace=it.getStringExtra("splace");

		// Missing equipment values are replaced with empty strings before display, so the later
		// emptiness checks compare strings rather than null.
		if(isinfo){
			layout_info.setVisibility(View.VISIBLE);
			if(seqname==null){
				seqname="";
			}
			if(seqbar==null){
				seqbar="";
			}
			if(seqgg==null){
				seqgg="";
			}
			if(seqdep==null){
				seqdep="";
			}
			eqname.setText(seqname);
			eqbar.setText(seqbar);
			eqgg.setText(seqgg);
			eqdep.setText(seqdep);
		}else{
			layout_info.setVisibility(View.GONE);
		}
		// With no incoming find time, both the label and sdt default to the current minute in
		// yyyy-MM-dd HH:mm form, the same format the time picker writes.
		if(sdt==null||sdt.equals("")){
			text_dt.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis())));
			sdt=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis()));
		}else{
			text_dt.setText(sdt);
		}
		text_buglev.setText(sbuglev);
		text_gzlb.setText(sgzlb);
		text_desc.setText(sdesc);
		// Shows how many images the shared list holds, using ImageHelper.Img on the tab-separated
		// names, followed by 张.
		text_img.setText(ImageHelper.Img(EqBugImg.imgpath)+"张");
		text_repairgp.setText(srepairgp);
		text_operator.setText(soperator);
		text_operatortel.setText(soperatortel);

		// sstatus is never read from the Intent, so the status always starts empty and must be
		// chosen before saving.
		text_status.setText(sstatus);
		text_place.setText(splace);
		text_logman.setText(getLogman());
	}

	/**
	 * Reads the tb_Conf rows grouped under 报修单隐藏项 and hides each form row whose label matches an
	 * ItemID; the voice label hides both the recorder and the player. Unknown labels are ignored,
	 * and nothing is hidden when the query returns null or no rows.
	 */
	private void setVisibleView() {
		List<Map<String, Object>> hiddenItems = dm.select_tb(new String[]{"GID", "ItemID"}, " where GID='报修单隐藏项'", "tb_Conf");
		if (hiddenItems != null && hiddenItems.size() > 0) {
			for (int i = 0; i < hiddenItems.size(); i++) {
				String itemID = hiddenItems.get(i).get("ItemID").toString();
				if (itemID != null && itemID.equals("故障类别")) {
					layout_gzlb.setVisibility(View.GONE);
				}
				if (itemID != null && itemID.equals("故障等级")) {
					layout_buglev.setVisibility(View.GONE);
				}
				if (itemID != null && itemID.equals("维修班组")) {
					layout_repairgp.setVisibility(View.GONE);
				}
				if (itemID != null && itemID.equals("操作人"))
					layout_operator.setVisibility(View.GONE);
				if (itemID != null && itemID.equals("操作人电话")) {
					layout_operatortel.setVisibility(View.GONE);
				}
				if (itemID != null && itemID.equals("设备位置")) {
					layout_place.setVisibility(View.GONE);
				}
				if (itemID != null && itemID.equals("报修人")){
					layout_logman.setVisibility(View.GONE);
				}
				if(itemID != null && itemID.equals("故障语音")){
					layout_voice_play.setVisibility(View.GONE);
					layout_voice_record.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Returns the last saved reporter name, falling back to the user's name when none is stored;
	 * save writes the value back with setLogMan.
	 */
	private String getLogman() {
		String logMan = MyAppShared.getLogMan(this);
		if (logMan == null || logMan.equals("")) {
			logMan = MyAppShared.getName(this);
		}
		return logMan;
	}

	/**
	 * Single dispatcher for all clicks. The shared Intent is only filled by the cases that open
	 * another screen, each with its own request code handled in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		Intent it=new Intent();
		switch (v.getId()) {
		// Discards the recording by clearing the path and hiding its views; this code does not
		// touch the recorded file itself.
		case R.id.bt_del:
			audioFile="";
			audioView.setVisibility(View.INVISIBLE);
			tv_seconds.setVisibility(View.INVISIBLE);
			bt_del.setVisibility(View.INVISIBLE);
			break;
		case R.id.back:
			// The form counts as edited when equipment is picked, or any of these labels or the
			// image list is non-empty. Only then is a confirmation shown; otherwise the fields are
			// reset and the screen closes at once. onKeyDown runs the same check for the hardware
			// back key.
			if((seqid!=null&&!seqid.equals(""))||
					!eqdep.getText().toString().trim().equals("")||
					!text_buglev.getText().toString().trim().equals("")||
					!text_gzlb.getText().toString().trim().equals("")||
					!text_repairgp.getText().toString().trim().equals("")||
					!text_desc.getText().toString().trim().equals("")||
					(EqBugImg.imgpath!=null&&!EqBugImg.imgpath.equals(""))){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("提示");
				if(from==0||from==2){
					builder.setMessage("单据未保存，请确认后再退出，以免造成数据丢失!!!");
				}else{
					builder.setMessage("单据修改未保存，请确认后再退出，以免造成修改无效!!!");
				}
				builder.setPositiveButton("不保存退出", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leaving without saving deletes each picked image file under spath before
						// the fields are reset.
						String[] imgS= EqBugImg.imgpath.split("\t");
						for (int i = 0; i < imgS.length; i++) {
							FileHelper.delFile(spath+imgS[i]);
						}
						initText();
						finish();
					}
				});
				builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				initText();
				finish();
			}
			break;
		// The barcode scan (request code 2) and the list pick (request code 1) both return the
		// chosen equipment through onActivityResult with result code 1.
		case R.id.scan:
			it.putExtra("from", 2);
			it.setClass(Add_EqBug.this, CaptureActivity.class);
			startActivityForResult(it, 2);
			break;
		case R.id.layout_choce:
			it.putExtra("from", 1);
			it.putExtra("sql", "");
			it.setClass(Add_EqBug.this, Eq_List.class);
			startActivityForResult(it, 1);
			break;
		// The chosen status is kept in the label, which save checks, and in sstatus, which is what
		// gets stored.
		case R.id.layout_eqbug_eqstatus: {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setSingleChoiceItems(ss_eqstatus, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					text_status.setText(ss_eqstatus[i]);
					sstatus = ss_eqstatus[i];
					dialogInterface.dismiss();
				}
			});
			build.create().show();
			break;
		}
		case R.id.layout_eqbug_gzlb:
			it.putExtra("from", 0);
			it.setClass(Add_EqBug.this, Gzlb_Choce.class);
			startActivityForResult(it, 4);
			break;
		case R.id.layout_eqbug_buglev:
			// Fault levels come from tb_Conf group 缺陷等级. A null or empty result shows a toast
			// asking for a parameter sync instead of opening an empty dialog.
			ls=dm.select_tb(confColumns, " where GID='缺陷等级'", "tb_Conf");
			if(ls!=null&&ls.size()!=0){
				final String[] ss=new String[ls.size()];
				for (int i = 0; i < ls.size(); i++) {
					ss[i]=(String) ls.get(i).get("ItemV");
				}
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setSingleChoiceItems(ss, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						text_buglev.setText(ss[which]);
						sbuglev=ss[which];
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				Toast.makeText(this, "请先从服务器同步参数信息", Toast.LENGTH_SHORT).show();
			}
			break;
		// The description editor receives the current text and sends the edited text back under
		// request code 3.
		case R.id.layout_eqbug_desc:
			it.putExtra("title", "故障描述");
			it.putExtra("sdesc", text_desc.getText().toString());
			it.setClass(Add_EqBug.this, EqBugDesc.class);
			startActivityForResult(it, 3);
			break;
		// Picks date and time to the minute, with 50 passed to setYearLimt. The chosen value
		// replaces sdt in the same format init uses.
		case R.id.layout_eqbug_findtime:
			DatePickDialog dateDialog1 = new DatePickDialog(this);
			dateDialog1.setYearLimt(50);
			dateDialog1.setTitle("选择时间");
			dateDialog1.setType(DateType.TYPE_YMDHM);
			dateDialog1.setMessageFormat("yyyy-MM-dd HH:mm");
			dateDialog1.setOnSureLisener(new OnSureLisener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onSure(Date date) {
					sdt=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
					text_dt.setText(sdt);
				}
			});
			dateDialog1.show();
			break;
			// The image screen works on the static EqBugImg.imgpath, so its return under request
			// code 5 only refreshes the count.
			case R.id.layout_eqbug_img:
				it.putExtra("from", 0);
				it.setClass(Add_EqBug.this, EqBugImg.class);
				startActivityForResult(it, 5);
				break;
			// The repair-group list gets a leading 不限 entry, so dialog position i maps to ls row
			// i-1. When the query returns null, only that entry is offered.
			case R.id.layout_eqbug_repairgroup:
				ls = dm.select_tb(confColumns, " where GID='维修工段'", "tb_Conf");
				String[] ss2;
				if (ls != null) {
					ss2 = new String[ls.size() + 1];
					ss2[0] = "不限";
					for (int i = 0; i < ls.size(); i++) {
						ss2[i + 1] = (String) ls.get(i).get("ItemV");
					}
				} else {
					ss2 = new String[]{"不限"};
				}

				AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setSingleChoiceItems(ss2, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing 不限 clears the group. srepairgp is then read back from the
						// label, so the stored value always matches what is shown.
						if (which == 0) {
							text_repairgp.setText("");
						} else {
							text_repairgp.setText(ss2[which]);
						}
						srepairgp = text_repairgp.getText().toString();
						dialog.dismiss();
					}
				});
				builder2.create().show();
				break;
			// Save checks in order: equipment picked and shown, then a description or a voice
			// note, then equipment status. Each failure shows a toast and keeps the form open.
			case R.id.bt_save:
				if ((seqid != null && !seqid.equals("")) && layout_info.isShown()
						&& !eqname.getText().toString().trim().equals("")) {
					if ((sdesc != null && !sdesc.equals("")) ||(!audioFile.equals("")&& audioFile!=null)){
						if(text_status.getText().toString().equals("")){
							Toast.makeText(this,"请填写设备状态",Toast.LENGTH_SHORT).show();
							break;
						}
						// A blank reporter is filled with the user's name before it is stored.
						if(text_logman.getText().toString().trim().equals("")){
							text_logman.setText(MyAppShared.getName(Add_EqBug.this));
						}
						// Builds the bill number as yyMM plus a four-digit sequence. If the
						// current highest number has this month's prefix, its remaining digits are
						// incremented, so the prefix plus 0012 becomes the prefix plus 0013. A
						// different month, or no number yet, starts at 0001.
						String bh = "";
						String maxBh = dm.GtMaxEqBugBh();
						if (maxBh != null && !maxBh.equals("")) {
							if (maxBh.substring(0, 4).equals(formatter2.format(new Date(System.currentTimeMillis())))) {
								String maxBh2 = maxBh.substring(4, maxBh.length());
								DecimalFormat f4 = new DecimalFormat("0000");
								bh = formatter2.format(new Date(System.currentTimeMillis()))
										+ f4.format(Integer.parseInt(maxBh2) + 1);
							} else {
								bh = formatter2.format(new Date(System.currentTimeMillis())) + "0001";
							}
						} else {
							bh = formatter2.format(new Date(System.currentTimeMillis())) + "0001";
						}
						// Remembers the reporter so getLogman prefills it next time.
						MyAppShared.setLogMan(this, text_logman.getText().toString());
						// The -1 fills TJStatus for a record not yet submitted. After a successful
						// upload, loadRun calls update_eqbug_status with 1, or with -2 when an
						// image fails.
						dm.Insert_into("tb_EqBug", eqBugColumns,
								new String[]{seqid, sdt, formatter.format(new Date(System.currentTimeMillis())),
										sdesc, sbuglev, text_logman.getText().toString(), bh, sdepindex, sgzlb, seqdep,
										srepairgp, sgzlbindex, "-1", eqname.getText().toString(),
										eqbar.getText().toString(), eqgg.getText().toString(),
										text_operator.getText().toString(), text_operatortel.getText().toString(),
										sstatus, text_place.getText().toString()});
						// Editing inserts the new row first, then deletes the old record and its
						// image rows. After that, id is set to GtMaxEqBugId's result.
						if (from == 1 && !id.equals("")) {
							dm.del_tb("tb_EqBug", " where id='" + id + "'");
							dm.del_tb("tb_RepairImage", " where eqBugId='" + id + "'");
							id = dm.GtMaxEqBugId();
						}
						// Each tab-separated image name becomes a tb_RepairImage row linked to the
						// new bug id, with 1 used when GtMaxEqBugId returns null.
						if (!EqBugImg.imgpath.equals("")) {
							String eqBugId = dm.GtMaxEqBugId();
							if (eqBugId == null) {
								eqBugId = "1";
							}
							String[] imgs = EqBugImg.imgpath.split("\t");
							for (int i = 0; i < imgs.length; i++) {
								dm.Insert_into("tb_RepairImage", repairImageColumns, new String[]{seqid, eqBugId,
										"", spath + imgs[i], "", imgs[i], "", "-1"});
							}
						}
						// Upload runs only with a network and a login flag of 1; otherwise the
						// record stays local and the screen closes. mHandler dismisses the
						// progress dialog opened here.
						if (WebserviceHelper.isOpenNetwork(this) && MyAppShared.getLoginFlag(this) == 1) {
							dialog = ProgressDialog.show(Add_EqBug.this, null, "正在提交数据");
							new Thread(loadRun).start();
						} else {
							initText();
							finish();
						}
					}else{
						Toast.makeText(this, "请填写故障描述", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "请选择设备", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	/**
	 * Resets all form state, including the static image list shared with EqBugImg, so that list
	 * does not carry over to the next form; every finish call in this class is preceded by it.
	 */
	private void initText(){
		seqid="";
		seqname="";
		seqbar="";
		seqgg="";
		seqdep="";
		sdt="";
		sbuglev="";
		sgzlb="";
		srepairgp="";
		sdesc="";
		EqBugImg.imgpath="";

		soperator = "";
		soperatortel = "";

		sstatus = "";
		splace = "";
	}

	/**
	 * Request codes are 1 list pick, 2 scan, 3 description, 4 fault category and 5 images. Codes 1
	 * to 4 apply their data only when the result code is 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				isinfo = data.getBooleanExtra("isinfo", false);
				seqname = data.getStringExtra("seqname");
				seqbar = data.getStringExtra("seqbar");
				seqgg = data.getStringExtra("seqgg");
				seqdep = data.getStringExtra("seqdep");
				seqid = data.getStringExtra("seqid");
				sdepindex = data.getStringExtra("sdepindex");
				// Only the list pick supplies an installation place, which overwrites the place
				// box; the scan path leaves that box unchanged.
				String azdd = data.getStringExtra("azdd");
				text_place.setText(azdd);
				if (isinfo) {
					layout_info.setVisibility(View.VISIBLE);
					if (seqname == null) {
						seqname = "";
					}
					if (seqbar == null) {
						seqbar = "";
					}
					if (seqgg == null) {
						seqgg = "";
					}
					if (seqdep == null) {
						seqdep = "";
					}
					eqname.setText(seqname);
					eqbar.setText(seqbar);
					eqgg.setText(seqgg);
					eqdep.setText(seqdep);
				} else {
					layout_info.setVisibility(View.GONE);
				}
			}
			break;
		case 2:
			if (resultCode == 1) {
				isinfo = data.getBooleanExtra("isinfo", false);
				seqname = data.getStringExtra("seqname");
				seqbar = data.getStringExtra("seqbar");
				seqgg = data.getStringExtra("seqgg");
				seqdep = data.getStringExtra("seqdep");
				seqid = data.getStringExtra("seqid");
				sdepindex = data.getStringExtra("sdepindex");
				if (isinfo) {
					layout_info.setVisibility(View.VISIBLE);
					if (seqname == null) {
						seqname = "";
					}
					if (seqbar == null) {
						seqbar = "";
					}
					if (seqgg == null) {
						seqgg = "";
					}
					if (seqdep == null) {
						seqdep = "";
					}
					eqname.setText(seqname);
					eqbar.setText(seqbar);
					eqgg.setText(seqgg);
					eqdep.setText(seqdep);
				} else {
					layout_info.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			if (resultCode == 1) {
				sdesc = data.getStringExtra("sdesc");
				text_desc.setText(sdesc);
			}
			break;
		case 4:
			if (resultCode == 1) {
				sgzlbindex = data.getStringExtra("sgzlbindex");
				sgzlb = data.getStringExtra("sgzlb");
				text_gzlb.setText(sgzlb);
			}
			break;
		// Refreshed regardless of result code, because the image screen changes the static list
		// itself.
		case 5:
			text_img.setText(ImageHelper.Img(EqBugImg.imgpath) + "张");
			break;
		default:
			break;
		}
	}
	/**
	 * The hardware back key repeats the back button's check and dialog, and returns true so the
	 * default handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if((seqid!=null&&!seqid.equals(""))||
					!eqdep.getText().toString().trim().equals("")||
					!text_buglev.getText().toString().trim().equals("")||
					!text_gzlb.getText().toString().trim().equals("")||
					!text_repairgp.getText().toString().trim().equals("")||
					!text_desc.getText().toString().trim().equals("")||
					(EqBugImg.imgpath!=null&&!EqBugImg.imgpath.equals(""))){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("提示");
				if(from==0||from==2){
					builder.setMessage("单据未保存，请确认后再退出，以免造成数据丢失!!!");
				}else{
					builder.setMessage("单据修改未保存，请确认后再退出，以免造成修改无效!!!");
				}
				builder.setPositiveButton("不保存退出", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] imgS= EqBugImg.imgpath.split("\t");
						for (int i = 0; i < imgS.length; i++) {
							FileHelper.delFile(spath+imgS[i]);
						}
						initText();
						finish();
					}
				});
				builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{
				initText();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Background upload started by save. It sends the form to WebserviceImport.AddEqBug, whose
	 * result array is read as [0] success flag "1", [1] server bug id and [2] message. On success
	 * it queues the voice note upload, sets the bug status to 1 and uploads each image row of the
	 * bug. In every case it posts the result array to mHandler.
	 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			String[] ss = WebserviceImport.AddEqBug(
					new String[]{seqid, sdt, formatter.format(new Date(System.currentTimeMillis())),
							sdesc, sbuglev, text_logman.getText().toString(), sdepindex, sgzlb,
							seqdep, srepairgp, sgzlbindex, eqname.getText().toString(),
							eqbar.getText().toString(), eqgg.getText().toString(),
							text_operator.getText().toString(),
							text_operatortel.getText().toString(), sstatus,
							text_place.getText().toString()},
					webEqBugFields, Add_EqBug.this);
			if (ss[0].equals("1")) {
				// The local id of the record just saved is taken from GtMaxEqBugId, as save did;
				// all local updates below use it.
				final String bugid = dm.GtMaxEqBugId();
				// The audio upload is asynchronous. Its callbacks add a tb_RepairAudio row with
				// the server bug id, with status 1 on a response or -1 on failure.
				if (!audioFile.equals("")) {
					List<File> audios = new ArrayList<File>();
					audios.add(new File(audioFile));
					//上传音频文件
					OkhttpManager.postAsyn(Add_EqBug.this, MyAppShared.getWebURL(Add_EqBug.this) + "/AudioImport.ashx", new OkhttpManager.StringCallback() {
						@Override
						public void onFailure(Request request, IOException e) {
							dm.Insert_into("tb_RepairAudio",
									new String[]{"EqId", "eqBugId", "webId", "status", "AudioName"},
									new String[]{seqid, bugid, ss[1], "-1", audioFile});
						}

						@Override
						public void onResponse(String s) {
							dm.Insert_into("tb_RepairAudio",
									new String[]{"EqId", "eqBugId", "webId", "status", "AudioName"},
									new String[]{seqid, bugid, ss[1], "1", audioFile});
						}
					}, "audio", audios, new OkhttpManager.Param("eqbugid", ss[1]), new OkhttpManager.Param("eqid", Add_EqBug.this.seqid));
				}

				dm.update_eqbug_status(1, bugid);
				ls2 = dm.select_tb(repairImageSelectColumns, " where eqBugId='" + bugid + "'",
						"tb_RepairImage");
				for (int i = 0; i < ls2.size(); i++) {
					// repairName holds the full local path that save wrote.
					File f3 = new File((String) ls2.get(i).get("repairName"));
					long fileSize = f3.length();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// 16位
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// Images above 100 KB are downsampled by the truncated square root of size
					// over 50 KB. For example, 800 KB gives 16 and then 4, while 120 KB gives 2
					// and then 1, so no reduction.
					if (fileSize > 100 * 1024) {// 如果图片大于100K，进行缩放
						int size = (int) Math.sqrt(fileSize / (50 * 1024));
						options.inSampleSize = size;
					} else {
						options.inSampleSize = 1;
					}
					options.inPurgeable = true;
					options.inInputShareable = true;
					Bitmap bit = BitmapFactory.decodeFile((String) ls2.get(i).get("repairName"), options);
					if (bit != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Re-encodes the decoded bitmap as JPEG at quality 100 and sends it as
						// Base64 text with the bare file name, the equipment id and the server bug
						// id, both ids parsed as integers.
						bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] bytes = baos.toByteArray();

						String base64pic = Base64.encodeToString(bytes, Base64.DEFAULT);

						int imgID = WebserviceImport.AddImage(base64pic,
								(String) ls2.get(i).get("FilePath"), Integer.parseInt(seqid),
								Integer.parseInt(ss[1]), Add_EqBug.this);

						// A positive image id marks the row uploaded. Otherwise the row gets -1
						// and the whole bug gets -2, and mHandler later reports those rows to the
						// user.
						if (imgID > 0) {
							dm.update_eqbugimg(Integer.parseInt(ss[1]), 1, (String) ls2.get(i).get("id"));
						} else {
							dm.update_eqbugimg(Integer.parseInt(ss[1]), -1, (String) ls2.get(i).get("id"));
							dm.update_eqbug_status(-2, bugid);
						}
					} else {
						// A file that cannot be decoded is treated the same as a failed upload.
						dm.update_eqbugimg(Integer.parseInt(ss[1]), -1, (String) ls2.get(i).get("id"));
						dm.update_eqbug_status(-2, bugid);
					}
				}
			}
			// The result array is posted even on failure, so mHandler can dismiss the progress
			// dialog and show the server message.
			message.obj = ss;
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};
	/**
	 * Runs on the main thread with the result array sent by loadRun.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// Again takes GtMaxEqBugId as the id of the record just saved.
			String eqBugId = dm.GtMaxEqBugId();
			String[] s = (String[]) msg.obj;
			// On success, an image or audio row still at status -1 means part of the upload
			// failed. With none, a toast shows the message and the form closes. Otherwise a dialog
			// lists the failed image names joined by commas, mentions the voice note if one
			// failed, and closes the form when confirmed.
			if (s[0].equals("1")) {
				ls2 = dm.select_tb(repairImageSelectColumns,
						" where eqBugId='" + eqBugId + "' and status=-1", "tb_RepairImage");
				ls_audio = dm.select_tb(repairAudioColumns,
						" where eqBugId='" + eqBugId + "' and status=-1", "tb_RepairAudio");
				if ((ls2 == null || ls2.size() == 0) && (ls_audio == null || ls_audio.size()==0)) {
					Toast.makeText(Add_EqBug.this,s[2],Toast.LENGTH_SHORT).show();
					initText();
					finish();
				} else {
					String sImgPath = "";
					for (int i = 0; i < ls2.size(); i++) {
						if (sImgPath.equals("")) {
							sImgPath += (String) ls2.get(i).get("FilePath");
						} else {
							sImgPath += "," + (String) ls2.get(i).get("FilePath");
						}
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(Add_EqBug.this);
					builder.setTitle("提示");
					builder.setMessage((sImgPath.equals("") ? "" : "图片:" + sImgPath) + "\n"
							+((ls_audio != null && !ls_audio.isEmpty())?"语音 ": "") +
							"未提交成功，请在我的申请中再次提交.");
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							initText();
							finish();
						}
					});
					builder.create().show();
				}
			} else {
				// When the server rejects the record, the local bug and its image and audio rows
				// are deleted, and the form stays open with its values so the user can try again.
				dm.del_tb("tb_EqBug", " where id='" + eqBugId + "'");
				dm.del_tb("tb_RepairImage", " where eqBugId='" + eqBugId + "'");
				dm.del_tb("tb_RepairAudio", " where eqBugId='" + eqBugId + "'");
				Toast.makeText(Add_EqBug.this,s[2],Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 选择时间
	 */
	DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
		// Formats a picked date as yyyy-MM-dd with two-digit month and day. DatePicker months are
		// zero-based, so month 0, day 5 gives -01-05.
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			DecimalFormat f4 = new DecimalFormat("00");
			text_dt.setText(year + "-" + f4.format((month + 1)) + "-" + f4.format(dayOfMonth));
			sdt = text_dt.getText().toString();
		}
	};

	/**
	 * 音频焦点事件
	 */
	private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
		/**
		 * Permanent or temporary focus loss, including the kind that allows ducking, stops
		 * playback; gaining focus does nothing.
		 */
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					// 获取焦点
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					// 失去焦点
					stopPlay();
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					stopPlay();
					break;
			}
		}

		/**
		 * Stopping resets the toggle, restores the idle icon when an animation view exists and
		 * releases the player.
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
