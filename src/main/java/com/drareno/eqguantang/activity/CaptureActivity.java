/*
 * Scans a barcode or QR code with ZXingView and acts on it according to the "from" mode given in
 * the launching Intent. On each recognition it beeps and vibrates, and it keeps only the first
 * line of the scanned text as the code. ONLY_CODE and MATCH_CODE return that code with result code
 * 1, and MATCH_CODE first requires it to equal the expected eqbh; INSPECT_DETAILS first checks the
 * code against the local database for recordID. ONLY_EQINFO and GO_INFO look the code up through
 * the web service on a background thread, or in the local tb_Eq table when the login flag is not
 * 1, and then return the record's fields or open a detail screen. The background lookup and the
 * main-thread Handler exchange data through the shared resultList and bar fields, not through the
 * Message.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描二维码界面
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements View.OnClickListener,QRCodeView.Delegate {
    /**
     * Scanner view that owns the camera preview, the scan frame and decoding; this activity
     * receives its results through the QRCodeView.Delegate callbacks.
     */
    private ZXingView mZXingView;
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer mediaPlayer;

    private ImageButton back;
    private ImageButton light;
    /**
     * Torch state shown by the light button; onResume resets it to false together with the "off"
     * icon so that onClick's toggle starts from off.
     */
    boolean flag = false;
    private RadioGroup mRg;
    private RadioButton eqTabButton;
    private RadioButton pjTabButton;

    private Camera.Parameters parameter;
    /**
     * Scan mode, one of the constants below; onCreate overwrites this initial value with the
     * Intent extra, which defaults to 0 and then matches no case in onScanQRCodeSuccess.
     */
    private int from = 1;
    public static final int ONLY_CODE = 1;//只获取条形码
    public static final int ONLY_EQINFO = 2;//获取条形码并且返回EqInfo
    public static final int INSPECT_DETAILS = 3;//设备盘点
    public static final int GO_INFO = 4;
    public static final int MATCH_CODE = 5;
    private String recordID = "";//设备盘点的ID
    private String eqbh = "";//匹配的编码


    /**
     * Columns requested for equipment rows, both from the tb_Eq table and from the web service;
     * the result handlers read EqName, id, Eqbh, ggxh, sydwName and sydwIndex back by these keys.
     */
    private String[] str1 = {"EqName", "ggxh", "Eqbh", "sydwName", "azdd", "id", "sydwIndex"};
    /**
     * Columns requested for the parts lookup used when the second tab is checked in GO_INFO mode.
     */
    private String[] str2 = { "id", "HPMC", "HPBM", "GGXH", "CurrKc", "JLDW"};

    private DataBaseMethod dataBaseMethod = new DataBaseMethod(this);

    @Override
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_main);
        mZXingView = (ZXingView) findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);

        Intent intent = getIntent();
        // recordID is needed only for INSPECT_DETAILS and eqbh only for MATCH_CODE; either may be
        // null when the caller omits it.
        from = intent.getIntExtra("from", 0);
        recordID = intent.getStringExtra("recordID");
        eqbh = intent.getStringExtra("eqbh");

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onResume() {
        super.onResume();
        back = (ImageButton) findViewById(R.id.back);
        light = (ImageButton) findViewById(R.id.light);
        mRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
        eqTabButton = (RadioButton) findViewById(R.id.tab_rb_1);
        pjTabButton = (RadioButton) findViewById(R.id.tab_rb_2);
        light.setOnClickListener(this);
        light.setImageResource(R.drawable.gteq_flash_off);
        flag = false;

        resultList = new ArrayList<>();
        decodeFormats = null;
        characterSet = null;

        // The beep is turned off whenever the ringer is not in normal mode, for example silent or
        // vibrate; vibration is still enabled below.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Creates the player only once, because initBeepSound skips the setup when mediaPlayer
        // already exists, so later resumes reuse it.
        initBeepSound();
        vibrate = true;

        back.setOnClickListener(this);
        // The equipment/parts tab group is shown only in GO_INFO mode, which is why loadRun checks
        // from == GO_INFO before reading pjTabButton.
        if (from == GO_INFO) {
            mRg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.startCamera(); // 打开摄像头预览
        mZXingView.startSpotAndShowRect(); // 显示扫描框并开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releasing the player here matches its creation in onResume, and nulling it lets a new
        // instance be built if the activity is set up again.
        mZXingView.onDestroy(); // 销毁二维码扫描控件
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 根据开头的字节序标记判断编码格式
     * @param in 输入流
     * @return 编码格式
     */
    public String getTxtEncode(InputStream in) throws IOException {
        // Only the first three bytes are inspected; if fewer are available, the rest stay 0 and
        // the default is kept, e.g. a one-character code yields "GBK".
        byte[] head = new byte[3];
        in.read(head);
        // Each later check can overwrite this default; the third check needs all three bytes,
        // while the first two need only two bytes.
        String encode = "GBK";
        if (head[0] == -1 && head[1] == -2) {
            encode = "UTF-16";
        }
        if (head[0] == -2 && head[1] == -1) {
            encode = "Unicode";
        }
        if (head[0] == -17 && head[1] == -69 && head[2] == -65) {
            encode = "UTF-8";
        }
        // The "Unicode" name is folded into "UTF-16", so callers only ever see "GBK", "UTF-16" or
        // "UTF-8".
        return "Unicode".equals(encode) ? "UTF-16" : encode;
    }

    /**
     * 处理结果
     *
     * @param result 扫描结果
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        playBeepSoundAndVibrate();

        // The bytes come from the String's platform-default encoding, so the check looks at how
        // the decoded text re-encodes, not at the raw scanned bytes.
        InputStream in = new ByteArrayInputStream(result.getBytes());
        String encode;
        try {
            encode = getTxtEncode(in);
            if (encode.equals("UTF-8")) {
                // When a UTF-8 mark is detected, the first character of the text is dropped so
                // that the mark does not become part of the code.
                result = result.substring(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the first line is used as the code, e.g. "EQ001\nPump" gives bar "EQ001"; text with
        // no newline is used whole.
        String[] quickId = result.split("\n");
        bar = quickId[0];
        switch (from) {
            case ONLY_CODE:
                Intent intent1 = new Intent();
                intent1.putExtra("bar", bar);
                setResult(1, intent1);
                finish();
                break;
            case GO_INFO:
            case ONLY_EQINFO:
                // With the network available and the login flag set to 1, the lookup goes to the
                // web service in loadRun; without a network it only shows a toast; any other login
                // flag uses the local database.
                if (WebserviceHelper.isOpenNetwork(this) && MyAppShared.getLoginFlag(this) == 1) {
                    dialog = ProgressDialog.show(this, null, "正在加载");
                    new Thread(loadRun).start();
                } else if (!WebserviceHelper.isOpenNetwork(this) && MyAppShared.getLoginFlag(this) == 1) {
                    Toast.makeText(CaptureActivity.this, "网络连接不可用", Toast.LENGTH_SHORT).show();
                } else {
                    // Single quotes are doubled so the code stays inside the SQL string literal,
                    // e.g. O'1 becomes O''1.
                    resultList = dataBaseMethod.select_tb(str1, " where Eqbh='" + bar.replace("'", "''") + "'", "tb_Eq");
                    //如果没有查询到数据
                    if (resultList == null || resultList.size() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                        builder.setTitle("未知信息");
                        builder.setMessage(bar);
                        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface bdialog, int arg1) {
                                // Clearing bar before restarting makes sure the next recognition
                                // replaces it.
                                bar = "";
                                restartScan();
                                bdialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        Intent intent = new Intent();
                        if (from == GO_INFO) {
                            // EqInfoActivity receives the id as an int parsed from the row's
                            // string value, so a non-numeric id would throw here.
                            intent.putExtra("id", Integer.parseInt((String) resultList.get(0).get("id")));
                            intent.putExtra("code", (String) resultList.get(0).get("Eqbh"));
                            intent.setClass(CaptureActivity.this, EqInfoActivity.class);
                            startActivity(intent);
                        } else {
                            // The fields go back to the caller as strings with result code 1,
                            // matching the web-service path in mHandler.
                            intent.putExtra("isinfo", true);
                            intent.putExtra("seqname", (String) resultList.get(0).get("EqName"));
                            intent.putExtra("seqid", (String) resultList.get(0).get("id"));
                            intent.putExtra("seqbar", (String) resultList.get(0).get("Eqbh"));
                            intent.putExtra("seqgg", (String) resultList.get(0).get("ggxh"));
                            intent.putExtra("seqdep", (String) resultList.get(0).get("sydwName"));
                            intent.putExtra("sdepindex", (String) resultList.get(0).get("sydwIndex"));
                            setResult(1, intent);
                            finish();
                        }
                    }
                }
                break;

            case INSPECT_DETAILS:
                // The code is accepted only when the local database links it to the inspection
                // record recordID; otherwise the user can rescan or leave.
                if (dataBaseMethod.isInspectDetailsEqbh(bar, recordID)) {
                    Intent intent = new Intent();
                    intent.putExtra("bar", bar);
                    setResult(1, intent);
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("未查询到与“" + bar + "”匹配的对象");
                    builder.setPositiveButton("重新扫描", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface bdialog, int arg1) {
                            bdialog.dismiss();
                            restartScan();
                        }
                    });
                    builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface bdialog, int arg1) {
                            bdialog.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                }
                break;
            case MATCH_CODE:
                // A missing expected code or missing scan counts as a mismatch, e.g. eqbh "A1"
                // with scanned "A1\nx" passes because only "A1" is compared.
                if (eqbh == null || bar == null || !bar.equals(eqbh)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("请扫描正确的编码");
                    builder.setPositiveButton("重新扫描", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface bdialog, int arg1) {
                            bdialog.dismiss();
                            restartScan();
                        }
                    });
                    builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface bdialog, int arg1) {
                            bdialog.dismiss();
                            finish();
                        }
                    });
                    builder.create().show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("bar", bar);
                    setResult(1, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Resumes recognition in the running preview; it is called from the dialog buttons after a
     * rejected or unknown code.
     */
    private void restartScan() {
        // 重新开始识别
        mZXingView.startSpot();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setting a result, so the caller gets the default canceled
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initBeepSound() {
        // The player is set up only when the beep is allowed and no player exists yet.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The beep is read from a raw resource through its file descriptor, offset and length,
            // and the descriptor is closed once the data source has been set.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare() is called once here, so playBeepSoundAndVibrate can call start()
                // directly on each scan.
                mediaPlayer.prepare();
            } catch (IOException e) {
                // When loading fails the player is discarded, so scans continue with vibration
                // only.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Both conditions are rechecked because mediaPlayer can be null after a failed
        // initBeepSound even when playBeep is true.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each completion makes the next start() play the beep from the
            // beginning.
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.light:
                // The icon and the torch change together, and flag records the new state for the
                // next press.
                if (flag) {
                    light.setImageResource(R.drawable.gteq_flash_off);
                    mZXingView.closeFlashlight();
                    flag = false;
                } else {
                    light.setImageResource(R.drawable.gteq_flash_on);
                    mZXingView.openFlashlight();
                    flag = true;
                }
                break;
            default:
                break;
        }
    }

    //---------------------------------------  界面跳转 ------------------------------------------------------
    private List<Map<String, Object>> resultList;
    /**
     * Progress dialog shown by onScanQRCodeSuccess before loadRun starts; mHandler dismisses it
     * when the lookup ends.
     */
    private ProgressDialog dialog;
    /**
     * Code from the latest scan; the background thread, mHandler and the dialogs all read it from
     * here.
     */
    private String bar;

    /**
     * 线程
     */
    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            // The message carries no data; resultList is assigned before sendMessage, so the
            // handler reads the finished lookup from the field.
            Message msg = new Message();
            // In GO_INFO mode a checked second tab switches the query to parts matched on HPTBM;
            // otherwise equipment rows are matched on Eqbh, with quotes doubled as in the local
            // query.
            if(from == GO_INFO && pjTabButton.isChecked()){
                resultList = WebserviceImport.GtPJ_top(10, " HPTBM='"+bar.replace("'", "''")+"'", "0", str2, CaptureActivity.this);
            }else{
                resultList = WebserviceImport.GtEqList(10, " and Eqbh='" + bar.replace("'", "''") + "'", "0", str1, CaptureActivity.this);
            }
            // The Handler is built with the activity on the main thread, so handleMessage runs
            // there and can touch dialogs and start activities.
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed first whatever the outcome, so an empty result and a
            // found record both leave it hidden.
            dialog.dismiss();
            //未查询到数据
            if (resultList == null || resultList.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                builder.setTitle("未知信息");
                builder.setMessage(bar);
                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface bdialog, int arg1) {
                        bar = "";
                        restartScan();
                        bdialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                Intent intent = new Intent();
                // Only ONLY_EQINFO and GO_INFO reach this Handler, because loadRun is started only
                // from those cases.
                switch (from) {
                    case ONLY_EQINFO:
                        intent.putExtra("isinfo", true);
                        intent.putExtra("seqname", (String) resultList.get(0).get("EqName"));
                        intent.putExtra("seqid", (String) resultList.get(0).get("id"));
                        intent.putExtra("seqbar", (String) resultList.get(0).get("Eqbh"));
                        intent.putExtra("seqgg", (String) resultList.get(0).get("ggxh"));
                        intent.putExtra("seqdep", (String) resultList.get(0).get("sydwName"));
                        intent.putExtra("sdepindex", (String) resultList.get(0).get("sydwIndex"));
                        setResult(1, intent);
                        finish();
                        break;
                    case GO_INFO:
                        // PJInfoActivity receives the id as the raw string, while EqInfoActivity
                        // below receives it parsed to an int.
                        if(pjTabButton.isChecked()){
                            intent.setClass(CaptureActivity.this, PJInfoActivity.class);
                            intent.putExtra("id", (String) resultList.get(0).get("id"));
                            startActivity(intent);
                        }else{
                            intent.putExtra("id", Integer.parseInt((String) resultList.get(0).get("id")));
                            intent.putExtra("code", (String) resultList.get(0).get("Eqbh"));
                            intent.setClass(CaptureActivity.this, EqInfoActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        }
    };
}
