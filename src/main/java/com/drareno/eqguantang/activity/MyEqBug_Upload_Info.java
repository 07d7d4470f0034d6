/*
 * Shows one equipment fault record and, when opened for approval, lets the user submit an audit
 * decision. onCreate binds the views, then init reads the fault id and the isAppoint flag from the
 * intent, empties the photo cache folder and starts two background loads. A worker thread fetches
 * the fault details and photo list and posts them to mHandler, which parses them with setJson and
 * fills the labels through setText. GetAudioAsynctask looks up a voice note and hands its URL to
 * AudioLoadAPK, whose saved clip becomes a tappable bubble whose playback is tied to audio focus.
 * Choices from the group dialog, the worker picker and the remark editor return through
 * onActivityResult, and the save button posts them together.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.audiohelper.MyMediaManager;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.DownLoadHelper;
import com.drareno.eqguantang.webservice.OkhttpManager;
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

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//设备故障记录查看页面，进入页面有两个状态，1：审核页面 2：查看页面。查看页面，只能显示故障信息及流程
public class MyEqBug_Upload_Info extends Activity implements View.OnClickListener {

    /**
     * Rows that open the full description, the photo screen and the handling remark when tapped;
     * onClick handles all three.
     */
    private LinearLayout layout_desc // 故障描述
            , layout_img // 现场照片
            , layout_actdesc;// 处理意见
    private ImageButton back;// 返回
    /**
     * Photo records for the current fault, one map per row keyed by imageFields, filled by
     * loadRun. Being public static, it outlives this activity instance, so init clears it before
     * each load.
     */
    public static List<Map<String, Object>> ls2 = new ArrayList<Map<String, Object>>();
    /**
     * Parsed fault rows, of which only the first is used. It is static, so init clears it before
     * each load, and mHandler replaces it with the result of setJson.
     */
    private static List<Map<String, Object>> bugInfoList = new ArrayList<Map<String, Object>>();

    /**
     * Keys read from each JSON row by setJson, in this order. Each key must be present in a row,
     * or getString throws and parsing stops with only the rows finished so far kept.
     */
    private String[] bugFields = new String[]{"id", // 0
            "EqID", // 1
            "FindTime",// 2
            "LogTime",// 3
            "BugDesc",// 4
            "BugLev",// 5
            "LogMan",// 6
            "BugSN",// 7
            "DepIndex",// 8
            "Gzlb",// 9
            "sydwName",// 10
            "DepName",// 11
            "RepairGroup",// 12
            "FaultClassIndex",// 13
            "EqName",// 14
            "Eqbh",// 15
            "ggxh",// 16
            "Stutas",// 17
            "ActDesc",// 18
            "ConfirmTime",// 19
            "ConfirmMan",// 20
            "Operator",// 21
            "OperatorTel",// 22
            "EqStatus",// 23
            "EqPlace"// 24
    };

    /**
     * Column names passed to Gt_bystr when the fault's photos are loaded; the index comments give
     * each column's position.
     */
    private String[] imageFields = new String[]{"id", // 0图片ID
            "Eqid",// 1设备ID
            "eqBugId",// 2设备故障ID
            "RepairId",// 3维修记录ID
            "repairName",// 4执行人
            "imagePath",// 5图片名称
            "FilePath"// 6图片路径
    };

    /**
     * Labels filled by setText from the first fault row. The tv_shenhe_* labels hold the audit
     * choices that bt_save sends.
     */
    private TextView text_img, // 现场照片
            text_desc,// 故障描述
            text_repairgp, // 申请工段
            text_gzlb, // 故障类别
            text_buglev,// 故障级别
            text_dt, // 故障时间
            eqname, eqbar, eqgg, eqdep, // 设备信息
            text_actdesc, // 行动意见
            text_status, // 故障状态
            text_confirmtime, // 确认时间
            text_confirmman, // 确认人员
            text_eqstatus, // 设备状态
            text_operator, // 设备操作人员
            text_operatortel, // 操作人员电话
            text_place, // 设备位置
            text_logman, // 报障人员
            tv_shenhe_group, tv_shenhe_worker, tv_shenhe_desc // 审核信息

    ;
    /**
     * layout_shenhe holds the audit form and stays hidden until bt_shenhe is tapped;
     * layout_about_shenhe is shown only in view mode.
     */
    private LinearLayout layout_shenhe, // 审核部分LinearLayout
            layout_shenhe_group, // 审核时的维修工段LinearLayout
            layout_shenhe_worker, // 审核时的维修人员LinearLayout
            layout_shenhe_desc,// 审核时的处理意见LinearLayout
            layout_about_shenhe;// 审核信息
    private Button bt_shenhe, bt_cancel, bt_save;// 审核，取消，保存

    /**
     * Shared by the initial load and the save submission. Each show replaces the reference, and
     * the handler or callback that finishes that piece of work dismisses it.
     */
    private ProgressDialog dialog;
    private EditText ed_shenhe_people;// 审核人员
    /**
     * Read from the intent extra id. It is 0 when the extra is absent, and init then starts no
     * load.
     */
    private int eqbugid;// 故障ID

    /**
     * Cache folder whose files init deletes whenever it starts a load for a valid id.
     */
    private String spath = MyApplication.PATH + "ache/";// 照片下载路径
    private AudioManager audioManager;
    private MyOnAudioFocusChangeListener mListener;
    /** 正在播放音频 */
    private boolean isMedia = false;
    // 动画
    private View animView;
    private View audioView;
    /**
     * Path of the downloaded clip. It stays empty until AudioLoadAPK has written a file, and the
     * bubble's tap handler plays whatever path it holds.
     */
    private String audioFile = "";
    private TextView tv_seconds;

    /** 数据库 */
    private DataBaseMethod dm = new DataBaseMethod(this);
    /**
     * Columns read from tb_Conf for the repair-group dialog; only ItemV is used, as the text of
     * each choice.
     */
    private String[] confFields = {"id", // 0
            "GID", // 1
            "ItemID", // 2
            "ItemV", // 3
            "ord" // 4
    };
    /**
     * Workers chosen in ChoceRepairPeopleActivity. The list goes back to that picker as its list
     * extra, getRepairId turns it into the RepairManID string, and it is cleared when the repair
     * group changes.
     */
    private List<Map<String, Object>> ls_worker = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_myeqbug_upload_info);
        // initControl must run before init, because init sets the visibility of views that
        // initControl looks up.
        initControl();// 初始化控件
        init();// 初始化数据
        audioManager = (AudioManager) getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        mListener = new MyOnAudioFocusChangeListener();
        // 默认审核人员，当前登录人员
        ed_shenhe_people.setText(MyAppShared.getName(this));
    }

    /** 初始化控件 */
    private void initControl() {
        back = (ImageButton) this.findViewById(R.id.back);
        layout_desc = (LinearLayout) findViewById(R.id.layout_eqbug_desc);
        layout_img = (LinearLayout) findViewById(R.id.layout_eqbug_img);
        layout_actdesc = (LinearLayout) findViewById(R.id.layout_eqbug_ActDesc);
        layout_shenhe = (LinearLayout) findViewById(R.id.layout_shenhe);
        layout_shenhe_group = (LinearLayout) findViewById(R.id.layout_shenhe_group);
        layout_shenhe_worker = (LinearLayout) findViewById(R.id.layout_shenhe_worker);
        layout_shenhe_desc = (LinearLayout) findViewById(R.id.layout_shenhe_desc);
        layout_about_shenhe = (LinearLayout) findViewById(R.id.layout_about_shenhe);
        bt_shenhe = (Button) findViewById(R.id.bt_shenhe);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_save = (Button) findViewById(R.id.bt_save);
        ed_shenhe_people = (EditText) findViewById(R.id.ed_shenhe_people);
        tv_shenhe_group = (TextView) findViewById(R.id.text_shenhe_group);
        tv_shenhe_worker = (TextView) findViewById(R.id.text_shenhe_worker);
        tv_shenhe_desc = (TextView) findViewById(R.id.text_shenhe_desc);
        text_img = (TextView) findViewById(R.id.text_eqbug_img);
        text_desc = (TextView) findViewById(R.id.text_eqbug_desc);
        text_repairgp = (TextView) findViewById(R.id.text_eqbug_repairgroup);
        text_gzlb = (TextView) findViewById(R.id.text_eqbug_gzlb);
        text_buglev = (TextView) findViewById(R.id.text_eqbug_buglev);
        text_dt = (TextView) findViewById(R.id.text_eqbug_findtime);
        eqname = (TextView) findViewById(R.id.eqbug_name);
        eqbar = (TextView) findViewById(R.id.eqbug_bar);
        eqgg = (TextView) findViewById(R.id.eqbug_gg);
        eqdep = (TextView) findViewById(R.id.eqbug_dep);
        text_actdesc = (TextView) findViewById(R.id.text_eqbug_ActDesc);
        text_status = (TextView) findViewById(R.id.text_eqbug_status);
        text_confirmtime = (TextView) findViewById(R.id.text_eqbug_confirmtime);
        text_confirmman = (TextView) findViewById(R.id.text_eqbug_confirmman);
        text_eqstatus = (TextView) findViewById(R.id.text_eqbug_eqstatus);
        text_operator = (TextView) findViewById(R.id.text_eqbug_operator);
        text_operatortel = (TextView) findViewById(R.id.text_eqbug_operatortel);
        text_place = (TextView) findViewById(R.id.text_eqbug_place);
        text_logman = (TextView) findViewById(R.id.text_eqbug_logman);
        audioView = findViewById(R.id.id_recoder_lenght);
        tv_seconds = (TextView) findViewById(R.id.id_recoder_time);

        // All of these clicks land in this activity's onClick, which switches on the view id.
        back.setOnClickListener(this);
        layout_desc.setOnClickListener(this);
        layout_img.setOnClickListener(this);
        layout_actdesc.setOnClickListener(this);
        layout_shenhe_group.setOnClickListener(this);
        layout_shenhe_worker.setOnClickListener(this);
        layout_shenhe_desc.setOnClickListener(this);
        bt_shenhe.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        bt_save.setOnClickListener(this);

        // The voice bubble and its seconds label stay hidden until AudioLoadAPK has saved a clip
        // and measured its length.
        audioView.setVisibility(View.INVISIBLE);
        tv_seconds.setVisibility(View.INVISIBLE);
        audioView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isMedia toggles between play and stop on each tap. The completion listener
                // resets the icon, the audio focus and isMedia, so after a clip ends by itself
                // the next tap plays it again.
                if (!isMedia) {
                    isMedia = true;

                    // A previously animated view is reset to the still icon before a new animation
                    // starts.
                    if (animView != null) {
                        animView.setBackgroundResource(R.drawable.adj);
                        animView = null;
                    }

                    audioManager.requestAudioFocus(mListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

                    // The animation view is looked up inside the tapped bubble. play_anim must be
                    // an animation-list drawable, since the background is cast to
                    // AnimationDrawable before start is called.
                    animView = v.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.play_anim);
                    AnimationDrawable animation = (AnimationDrawable) animView
                            .getBackground();
                    animation.start();
                    // 播放音频
                    MyMediaManager.playSound(audioFile,
                            new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    isMedia = false;
                                    animView
                                            .setBackgroundResource(R.drawable.adj);
                                    audioManager.abandonAudioFocus(mListener);
                                }
                            });
                } else {
                    // The stop branch releases the shared player and gives up focus, matching what
                    // the completion listener does when a clip ends on its own.
                    isMedia = false;
                    animView.setBackgroundResource(R.drawable.adj);
                    MyMediaManager.release();
                    audioManager.abandonAudioFocus(mListener);
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared player is paused when the screen leaves the foreground and resumed when it
        // returns. isMedia and the animation are left as they are across the pause.
        MyMediaManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyMediaManager.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released and focus is given up, so neither the clip nor the focus listener
        // outlives the activity.
        MyMediaManager.release();
        audioManager.abandonAudioFocus(mListener);
    }

    /**
     * Runs on a worker thread started by init. It makes two blocking web service calls and then
     * posts only the details result to mHandler.
     */
    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {

        @Override
        public void run() {

            // 故障信息
            Message msg = new Message();
            String[] str = WebserviceImport.Gt_MyEqBug_Details(eqbugid, MyEqBug_Upload_Info.this);
            // 故障对应图片
            ls2 = WebserviceImport.Gt_bystr(
                    " eqBugId='" + eqbugid + "'", "Gt_EqBugImg", imageFields,
                    MyEqBug_Upload_Info.this);
            // ls2 is assigned before the message is sent, so setText, which runs when the message
            // arrives on the main thread, already sees the photo list. The filter above matches
            // photo rows whose eqBugId is the current id, and because eqbugid is an int, only
            // digits go into the quoted value.
            msg.obj = str;
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };

    private void init() {
        Intent intent = this.getIntent();
        eqbugid = intent.getIntExtra("id", 0);
        if (intent.getBooleanExtra("isAppoint", false)) {// 如果是需要审核，则显示审核按钮，不显示审核信息
            bt_shenhe.setVisibility(View.VISIBLE);
            layout_about_shenhe.setVisibility(View.GONE);
        } else {// 如果是只查看，则不显示审核按钮，只显示审核信息
            layout_about_shenhe.setVisibility(View.VISIBLE);
            bt_shenhe.setVisibility(View.GONE);
        }
        // The audit form starts hidden in both modes; bt_shenhe reveals it.
        layout_shenhe.setVisibility(View.GONE);
        // With id 0, as when the extra is missing, nothing is fetched and the labels keep their
        // layout defaults.
        if (eqbugid > 0) {
            File tmpF = new File(spath);
            if (!tmpF.exists()) {
                tmpF.mkdirs();
            }
            // Only the files listed directly in the folder are deleted before the new load.
            File[] files = tmpF.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            // Both static lists are cleared before the loads, so nothing from an earlier fault
            // remains if this fetch fails.
            bugInfoList.clear();
            ls2.clear();
            // mHandler dismisses this dialog when the details arrive. The audio task runs
            // alongside and does not touch the dialog.
            dialog = ProgressDialog.show(MyEqBug_Upload_Info.this, null, "正在加载");
            new Thread(loadRun).start();
            new GetAudioAsynctask().execute();
        }
    }

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A str[0] of 1 marks success, with the JSON text in str[1]. Any other value shows
            // str[2] and leaves bugInfoList empty as init left it, so the generic error toast
            // below follows too.
            String[] str = (String[]) msg.obj;
            if (str[0].equals("1")) {
                bugInfoList = setJson(str[1]);
            } else {
                Toast.makeText(MyEqBug_Upload_Info.this, str[2], Toast.LENGTH_SHORT).show();
            }

            // setText reads bugInfoList.get(0), so it is called only when at least one row was
            // parsed.
            if (bugInfoList == null || bugInfoList.size() == 0) {
                Toast.makeText(MyEqBug_Upload_Info.this, "获取数据错误",
                        Toast.LENGTH_SHORT).show();
            } else {
                setText();
            }

            // The loading dialog is dismissed on every path, errors included.
            dialog.dismiss();
        }
    };

    /** 解析故障信息 */
    private List<Map<String, Object>> setJson(String msg) {
        // Expects an object with ok and ds, where ds holds the rows. The result is an empty list
        // when ok is not the text true or the text fails to parse.
        List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
        JSONObject objJson = null;
        try {
            objJson = new JSONObject(msg);
            String boo = objJson.getString("ok");
            if (boo.equals("true")) {
                // ds is read with getString and parsed again as an array, which works whether ds
                // holds an array or the text of one.
                String ds = objJson.getString("ds");
                JSONArray jsonArr = new JSONArray(ds);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = (JSONObject) jsonArr.opt(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    for (int j = 0; j < bugFields.length; j++) {
                        String str = json.getString(bugFields[j]);
                        // A JSON null comes back from getString as the text null and is stored as
                        // an empty string. Every stored value is a String, which the casts in
                        // setText and onClick rely on.
                        if (str.equals("null"))
                            str = "";
                        // Only FindTime has each T replaced with a space, which turns the date and
                        // time separator of an ISO timestamp into a plain space.
                        if (bugFields[j].equals("FindTime")) {
                            str = str.replace("T", " ");
                        }
                        map.put(bugFields[j], str);
                    }
                    mlist.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mlist;

    }

    /** 设置控件数据 */
    private void setText() {
        // The photo count is the size of ls2 followed by the unit character, and 0 when the list
        // is null or empty.
        if (ls2 == null || ls2.size() == 0) {
            text_img.setText("0张");
        } else {
            text_img.setText(ls2.size() + "张");
        }
        // Every label reads the first row only; any further rows from the service are ignored.
        text_desc.setText((String) bugInfoList.get(0).get("BugDesc"));
        text_repairgp.setText((String) bugInfoList.get(0).get("RepairGroup"));
        text_gzlb.setText((String) bugInfoList.get(0).get("Gzlb"));
        text_buglev.setText((String) bugInfoList.get(0).get("BugLev"));
        text_dt.setText((String) bugInfoList.get(0).get("FindTime"));

        eqname.setText((String) bugInfoList.get(0).get("EqName"));
        eqbar.setText((String) bugInfoList.get(0).get("Eqbh"));
        eqgg.setText((String) bugInfoList.get(0).get("ggxh"));
        eqdep.setText((String) bugInfoList.get(0).get("sydwName"));

        text_actdesc.setText((String) bugInfoList.get(0).get("ActDesc"));
        text_confirmtime.setText((String) bugInfoList.get(0).get(
                "ConfirmTime"));
        text_confirmman
                .setText((String) bugInfoList.get(0).get("ConfirmMan"));
        text_eqstatus.setText((String) bugInfoList.get(0).get("EqStatus"));
        text_operator.setText((String) bugInfoList.get(0).get("Operator"));
        text_operatortel.setText((String) bugInfoList.get(0).get(
                "OperatorTel"));
        text_place.setText((String) bugInfoList.get(0).get("EqPlace"));
        text_logman.setText((String) bugInfoList.get(0).get("LogMan"));
        // 0:新故障 1:审核中 2：暂不处理 3：列入计划 4：需要立刻维修 5:维修中 6:结束待验证 7:验证结束 8:否决
        String i = (String) bugInfoList.get(0).get("Stutas");
        // An empty or missing status leaves the status label as it is. Numbers outside 0 to 8 fall
        // through to default and do the same.
        if (!(i == null || i.equals(""))) {
            switch (Integer.parseInt(i)) {
                case 0:
                    text_status.setText("新故障");
                    text_status.setTextColor(0xff6666ff);
                    break;
                case 1:
                    text_status.setText("审核中");
                    text_status.setTextColor(0xff336600);
                    break;
                case 2:
                    text_status.setText("暂不处理");
                    text_status.setTextColor(0xffccccff);
                    break;
                case 3:
                    text_status.setText("列入计划");
                    text_status.setTextColor(0xff6666ff);
                    break;
                case 4:
                    text_status.setText("需要立刻维修");
                    // Statuses 4 to 6 take their colours from resources, while the others use
                    // literal ARGB values.
                    text_status.setTextColor(this.getResources().getColor(R.color.red));
                    break;
                case 5:
                    text_status.setText("维修中");
                    text_status.setTextColor(this.getResources().getColor(R.color.blue));
                    break;
                case 6:
                    text_status.setText("结束待验证");
                    text_status.setTextColor(this.getResources().getColor(R.color.greed));
                    break;
                case 7:
                    text_status.setText("验证结束");
                    text_status.setTextColor(0xff6666ff);
                    break;
                case 8:
                    text_status.setText("否决");
                    text_status.setTextColor(0xff666666);
                    break;


                default:
                    break;
            }
        }

    }

    // --------------------------------------------------------------控件点击事件----------------------------------------------------------------
    @Override
    public void onClick(View v) {
        // One intent is built up front and filled in by each case; cases that return early simply
        // drop it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_eqbug_desc:// 故障描述
                // The detail screens need a loaded row, so the tap does nothing before the load
                // finishes or after it fails.
                if (bugInfoList == null || bugInfoList.size() == 0) {
                    return;
                }
                intent.putExtra("title", "故障描述");
                intent.putExtra("bz", (String) bugInfoList.get(0)
                        .get("BugDesc"));
                intent.setClass(MyEqBug_Upload_Info.this, Eq_Bz.class);
                startActivity(intent);
                break;
            case R.id.layout_eqbug_img:// 现场照片
                // The photo screen is opened with no extras, even when no details have loaded.
                intent.setClass(MyEqBug_Upload_Info.this,
                        MyEqBug_upload_Img.class);
                startActivity(intent);
                break;
            case R.id.layout_eqbug_ActDesc:// 处理意见
                if (bugInfoList == null || bugInfoList.size() == 0) {
                    return;
                }
                intent.putExtra("title", "处理意见");
                intent.putExtra("bz", (String) bugInfoList.get(0).get("ActDesc"));
                intent.setClass(MyEqBug_Upload_Info.this, Eq_Bz.class);
                startActivity(intent);
                break;
            case R.id.bt_shenhe:// 审核
                // Opening the form hides the audit button, and bt_cancel reverses this. The field
                // contents are kept, so reopening the form shows the earlier choices.
                layout_shenhe.setVisibility(View.VISIBLE);
                bt_shenhe.setVisibility(View.GONE);
                break;
            case R.id.bt_cancel:// 取消审核
                layout_shenhe.setVisibility(View.GONE);
                bt_shenhe.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_shenhe_desc:// 处理意见
                intent.putExtra("title", "处理意见");
                intent.putExtra("sdesc", tv_shenhe_desc.getText()
                        .toString());
                intent.setClass(MyEqBug_Upload_Info.this, EqBugDesc.class);
                // Request code 1 routes the edited remark back through onActivityResult into
                // tv_shenhe_desc.
                startActivityForResult(intent,
                        1);
                break;
            case R.id.bt_save:// 提交审核结果
                // A worker is required, while the group and the remark may be left empty.
                if (tv_shenhe_worker.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请填写维修人员", Toast.LENGTH_LONG).show();
                    return;
                }
                if (bugInfoList == null || bugInfoList.size() == 0) {
                    Toast.makeText(this, "获取数据错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The inner object carries the audit choices. RepairManID is the comma-joined id
                // list that getRepairId builds from ls_worker.
                JSONObject json = new JSONObject();
                try {
                    json.put("RepairGroup", tv_shenhe_group.getText()
                            .toString().trim());// 维修工段
                    json.put("ActDesc", tv_shenhe_desc.getText().toString()
                            .trim());// 处理意见
                    json.put("RepairMan", tv_shenhe_worker.getText()
                            .toString().trim());// 维修人员
                    json.put("RepairManID", getRepairId(ls_worker));// 维修人员ID
                    json.put("ConfirmMan", ed_shenhe_people.getText()
                            .toString().trim());// 审核人员
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The outer object names the equipment and the fault from the loaded row, sets
                // Ftype to 0 and nests the inner object under eqbugmodel. It is posted as the Data
                // form field together with op set to AuditSubmit.
                JSONObject jsonA = new JSONObject();// 外层JSON
                try {
                    // bugInfoList.get(0) is reached only when the details loaded; the save
                    // returns above otherwise.
                    jsonA.put("EqID", bugInfoList.get(0).get("EqID"));
                    jsonA.put("BugID", bugInfoList.get(0).get("id"));
                    jsonA.put("Ftype", "0");
                    jsonA.put("eqbugmodel", json);// 内层JSON
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The dialog field is reassigned here, so the callbacks below dismiss this submit
                // dialog rather than the loading one.
                dialog = ProgressDialog.show(MyEqBug_Upload_Info.this, null,
                        "提交中");
                OkhttpManager
                        .postAsyn(
                                MyEqBug_Upload_Info.this,
                                MyAppShared
                                        .getWebURL(MyEqBug_Upload_Info.this)
                                        + "/Views/Service/AuditService.ashx",
                                new OkhttpManager.StringCallback() {
                                    @Override
                                    public void onFailure(Request request,
                                                          IOException e) {
                                        // On a transport failure the toast shows the request's
                                        // text, and the screen stays open so the user can submit
                                        // again.
                                        dialog.dismiss();
                                        Toast.makeText(
                                                        getApplicationContext(),
                                                        request.toString(),
                                                        Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject js = new JSONObject(
                                                    response);
                                            // A Status of 1 means success: result code 1 tells the
                                            // caller the audit was saved, and the screen closes.
                                            // Otherwise the server's Message is shown and the form
                                            // stays open.
                                            if (js.getString("Status").equals(
                                                    "1")) {
                                                Toast.makeText(
                                                                getApplicationContext(),
                                                                "提交成功",
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                                setResult(1);
                                                finish();
                                            } else {
                                                Toast.makeText(
                                                                getApplicationContext(),
                                                                js.getString("Message"),
                                                                Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } catch (JSONException e) {
                                            // A response that is not JSON, or that lacks Status,
                                            // is reported as a server data error.
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(),
                                                    "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                    }
                                }, new OkhttpManager.Param("op",
                                        "AuditSubmit"), new OkhttpManager.Param(
                                        "Data", jsonA.toString()));
                break;
            case R.id.layout_shenhe_worker:// 维修人员选择
                // The current selection is passed in as the list extra.
                intent.putExtra("list", (Serializable) ls_worker);
                // When a group is set, an extra SQL fragment limits workers to that group. Single
                // quotes in the name are doubled so the value stays inside its quoted literal; for
                // example, a group named A'B becomes A''B.
                if (!tv_shenhe_group.getText().toString().trim().equals("")) {
                    intent.putExtra(
                            "sql",
                            " and repairgroup='"
                                    + tv_shenhe_group.getText()
                                    .toString().trim().replace("'", "''") + "'");
                }
                intent.setClass(MyEqBug_Upload_Info.this,
                        ChoceRepairPeopleActivity.class);
                startActivityForResult(
                        intent,
                        2);
                break;
            case R.id.layout_shenhe_group:// 维修工段弹窗
                // Group names come from rows of the local tb_Conf table whose GID matches the
                // group key.
                List<Map<String, Object>> confList = dm.select_tb(
                        confFields,
                        " where GID='维修工段'", "tb_Conf");
                String[] items = null;

                // Item 0 is always the no-limit choice, and config rows follow from index 1. With
                // three rows the dialog lists four items, and row i sits at index i + 1.
                if (confList != null) {
                    items = new String[confList.size() + 1];
                    items[0] = "不限";
                    for (int i = 0; i < confList.size(); i++) {
                        items[i + 1] = (String) confList.get(i).get("ItemV");
                    }
                } else {
                    items = new String[1];
                    items[0] = "不限";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A final copy of the array lets the inner listener read it.
                final String[] items_bak = items;
                // -1 means no item is preselected.
                builder.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Choosing item 0 clears the group. The chosen workers are cleared
                                // too, with a notice, only when both a group and workers were
                                // already set.
                                if (whichButton == 0) {
                                    if (!(tv_shenhe_group.getText().toString()
                                            .equals("") || tv_shenhe_worker
                                            .getText().toString().equals(""))) {
                                        tv_shenhe_worker.setText("");
                                        ls_worker.clear();
                                        Toast.makeText(
                                                MyEqBug_Upload_Info.this,
                                                "班组重新选择后，需重新选择维修人员",
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                    tv_shenhe_group.setText("");
                                } else {
                                    // 工段未变化，则不提示
                                    if (!tv_shenhe_group
                                            .getText()
                                            .toString()
                                            .equals(items_bak[whichButton])) {
                                        // A group different from the current one clears any chosen
                                        // workers, because the worker picker filters by group.
                                        // Choosing the same group again keeps them without a
                                        // notice.
                                        if (!tv_shenhe_worker.getText()
                                                .toString().equals("")) {
                                            tv_shenhe_worker.setText("");
                                            ls_worker.clear();
                                            Toast.makeText(
                                                    MyEqBug_Upload_Info.this,
                                                    "班组重新选择后，需重新选择维修人员",
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                    tv_shenhe_group
                                            .setText(items_bak[whichButton]);
                                }
                                // The dialog closes on the first tap, so the choice applies at
                                // once.
                                dialog.dismiss();
                            }

                        });
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /** 处理页面返回信息 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both screens report success with result code 1. Any other code, such as after a back
        // press, leaves the fields unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:// 处理意见
                if (resultCode == 1) {
                    tv_shenhe_desc.setText(data.getStringExtra("sdesc"));
                }
                break;
            case 2:// 维修人员
                if (resultCode == 1) {
                    // The returned list replaces ls_worker, and its xm values are joined with
                    // commas for display; for example, workers A and B show as A,B.
                    ls_worker = (List<Map<String, Object>>) data
                            .getSerializableExtra("list");
                    String xm = "";
                    for (Map<String, Object> map : ls_worker) {
                        if (xm.equals("")) {
                            xm = (String) map.get("xm");
                        } else {
                            xm = xm + "," + (String) map.get("xm");
                        }
                    }
                    tv_shenhe_worker.setText(xm);// 维修人员
                }
                break;
        }
    }

    /** 获取维修人员ID */
    private String getRepairId(List<Map<String, Object>> ls) {
        // Builds the comma form from each map's id, so ids 12 and 15 give 12,15, and an empty list
        // gives an empty string. Because the separator is added only once ids is non-empty,
        // leading empty ids are dropped.
        String ids = "";
        for (Map<String, Object> map : ls) {
            if (ids.equals("")) {
                ids = (String) map.get("id");
            } else {
                ids = ids + "," + (String) map.get("id");
            }
        }
        return ids;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called, and the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 获取故障音频信息 */
    class GetAudioAsynctask extends AsyncTask<Integer, Void, String[]> {

        @Override
        protected String[] doInBackground(Integer... params) {
            // Blocking web call on the background thread. Its result is read in the same layout as
            // the details call: status, JSON text, message.
            return WebserviceImport.getEqBugAudio(eqbugid,
                    MyEqBug_Upload_Info.this);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // Only the first entry of the audio array is used. An empty array or an empty
            // AudioName means there is no clip, and the bubble stays hidden.
            if (result[0].equals("1")) {
                if (result[1] != null && !result[1].equals("")) {
                    try {
                        JSONArray jsarr = new JSONArray(result[1]);
                        if (jsarr.length() > 0) {
                            JSONObject jsonobj = (JSONObject) jsarr.opt(0);
                            String AudioName = jsonobj.getString("AudioName");
                            if (AudioName != null && !AudioName.equals("")) {
                                if (AudioName != null
                                        && !AudioName.equals("")) {
                                    // The download URL is the configured web root, then the
                                    // AudioEqBug folder, then the file name. AudioLoadAPK is
                                    // started from onPostExecute, which runs on the main thread as
                                    // AsyncTask requires.
                                    String urlpath = MyAppShared
                                            .getWebURL(MyEqBug_Upload_Info.this)
                                            + "/AudioEqBug/"
                                            + AudioName;
                                    AudioLoadAPK bt = new AudioLoadAPK();
                                    bt.execute(urlpath);
                                }

                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(MyEqBug_Upload_Info.this, result[2],
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 正式下载音频，为一个异步消息线程 */
    class AudioLoadAPK extends AsyncTask<String, Integer, Integer> {
        int apklength = 0;

        /**
         * Downloads the clip into the media folder and, on success, shows and sizes the bubble.
         */
        protected Integer doInBackground(String... params) {
            // 1 means success and -1 means a URL or I/O error. When external storage is not
            // mounted, nothing is tried and 1 is returned with audioFile still empty, which
            // onPostExecute checks.
            int result = 1;
            HttpURLConnection conn = null;
            InputStream input = null;
            FileOutputStream fileOut = null;
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                try {

                    URL url = new URL(
                            DownLoadHelper.getURL(params[0]));
                    conn = (HttpURLConnection) url.openConnection();
                    // Reads time out after 10 seconds (1000 * 10 ms); no connect timeout is set,
                    // so the default applies.
                    conn.setReadTimeout(1000 * 10);
                    conn.connect();
                    apklength = conn.getContentLength();
                    input = conn.getInputStream();

                    File f = new File(MyApplication.PATH + "media/");
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    // A random UUID gives each download its own file, so repeated visits never
                    // reuse a name; the .amr extension is fixed.
                    String sub = UUID.randomUUID().toString();
                    audioFile = MyApplication.PATH + "media/" + sub + ".amr";
                    File apkfile = new File(audioFile);
                    if (!apkfile.exists()) {
                        apkfile.createNewFile();
                    }
                    fileOut = new FileOutputStream(apkfile);
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    int len = 0;
                    // read returns -1 at the end of the stream, and the loop also stops on a
                    // zero-length read. publishProgress gets the running byte total; for example,
                    // reads of 1024 and 300 bytes report 1324.
                    while ((size = input.read(buffer)) > 0) {
                        len += size;
                        fileOut.write(buffer, 0, size);
                        publishProgress(len);
                    }
                    fileOut.flush();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    result = -1;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = -1;
                } finally {
                    // The streams and the connection are closed whether the copy succeeded or
                    // failed.
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (fileOut != null) {
                            fileOut.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The bubble is shown only after a successful download that set audioFile. Any
            // exception from the probe player below is caught, and the duration is read
            // from the player anyway.
            if (result != 1 || audioFile.equals("")) {
                return;
            }
            audioView.setVisibility(View.VISIBLE);
            tv_seconds.setVisibility(View.VISIBLE);
            // A temporary player is prepared on the main thread only to read the clip's length,
            // and it is released at the end.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(audioFile);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The duration is divided as a double, so a duration of 7800 ms gives 7.8, which
            // Math.round below turns into 8.
            double length = mediaPlayer.getDuration() / 1000.0; // 时长（秒）
            tv_seconds.setText(Math.round(length) + "\"");// 将值用""组合
            // The bubble grows linearly with the length: mMinItemWidth plus mMaxItemWidth/60 per
            // second. A 30 second clip therefore adds half of mMaxItemWidth to the minimum.
            audioView.getLayoutParams().width = (int) (MyApplication.mMinItemWidth + (MyApplication.mMaxItemWidth / 60f)
                    * length);

            mediaPlayer.release();
        }

    }

    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        /**
         * Any loss of focus, whether permanent, transient or duck-only, stops playback, and
         * regaining focus does not restart it.
         */
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 获得焦点
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 失去焦点

                    stopPlay();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stopPlay();
                    // 短暂性失去焦点 如拨打电话
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:

                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    stopPlay();
                    break;
            }
        }

        /**
         * Resets the same state as the bubble's stop branch, except that focus is not abandoned
         * here because it has already been lost. animView is null-checked because no clip may have
         * been played yet.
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
