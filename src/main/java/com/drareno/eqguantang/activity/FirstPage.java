/*
 * Runs the app's startup flow. Until the user has accepted the privacy terms for the current
 * privacy code, it shows a consent dialog, and only acceptance leads on to init(). init() clears
 * the media folder, records the real screen size in MyParam and asks for runtime permissions. Once
 * they are granted it checks for an update on a worker thread. The update result either offers a
 * download or goes on to login(), which opens the login screen or checks the stored credentials
 * with the server. On success it sets the push alias and tags and opens the main screen. The
 * static activity and mListener fields let the static permission request call back into this
 * instance, so activity must be set before any request.
 */
package com.drareno.eqguantang.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.blankj.utilcode.util.SpanUtils;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.dialog.CommonDialog;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.helper.MyParam;
import com.drareno.eqguantang.helper.TextHelper;
import com.drareno.eqguantang.helper.UpdateVersion;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.DownLoadHelper;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstPage extends Activity {

    /**
     * Order matters: denied() names permissions by index 0 to 2. RECORD_AUDIO at index 3 is
     * requested but never named, so if only it is denied the message stays empty and loading goes
     * on.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    /**
     * The three credential fields are filled by login() on the UI thread and then read by loginRun
     * on its worker thread and by mHandler3.
     */
    private String username="";
    private String password="";
    private String url="";
    /**
     * Built at field initialisation with this activity as context and used only by loginRun to
     * read the last stored time for the user.
     */
    private DataBaseMethod dm=new DataBaseMethod(this);

    private static final String TAG = "tag";//JPush
    /**
     * The what code that mHandler2 treats as a request to register the push alias and tags.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Static so the static requestRuntimePermissions can reach the live activity; it is set in
     * init() and cleared in onDestroy().
     */
    private static Activity activity;
    /**
     * Holds the most recent listener so onRequestPermissionsResult and onActivityResult can report
     * to it later.
     */
    private static PermissionListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_firstpage);
        // The push SDK is initialised before setStyleCustom registers its notification layout.
        JPushInterface.init(this);

        setStyleCustom();

        // A stored code below the current PRIVACY_CODE means this version of the terms has not
        // been accepted yet. For example, a stored 0 against a current 1 shows the dialog, and
        // after "ok" 1 is stored, so later launches go straight to init().
        if (MyAppShared.getPrivacyCode(this) < MyApplication.PRIVACY_CODE){
            CommonDialog dialog = new CommonDialog(this,R.layout.dialog_privacy,R.style.yuanjiao_activity);
            dialog.setDialogContentListener(new CommonDialog.DialogContentListener() {
                @Override
                public void contentExecute(View view, Dialog dialog, Object[] os) {
                    TextView textViewText = view.findViewById(R.id.text);
                    Button button_cancel = view.findViewById(R.id.btn_cancel);
                    Button button_ok = view.findViewById(R.id.btn_ok);


                    // SpanUtils applies each setter to the segment appended just before it, so
                    // setBold and setClickSpan style only the preceding text. The two clickable
                    // spans open the policy page in a web view and the permission explanation
                    // screen.
                    SpanUtils.with(textViewText)
                            .append("感谢您信任并使用演示APP。\n\n")
                            .setBold()
                            .append("当您使用本APP前，请仔细阅读《隐私权政策》和《权限说明》，了解我们对您个人信息的处理规则及申请权限的目的，尤其是加粗部分，请重点阅读。\n\n")
                            .setBold()
                            .append("我们深知个人隐私的重要性，在您使用我们的产品和服务时所提供的个人信息将只用于本")
                            .append("《隐私权政策》").setBold()
                            .append("中规定的用途。为了您更好的使用本APP，请您在使用前仔细阅读并确认您已经充分理解本")
                            .append("《隐私权政策》").setBold()
                            .append("的内容，同时了解我们的")
                            .append("《权限说明》").setBold()
                            .append("。\n\n")
                            .append("如你同意").append("《隐私权政策》").setClickSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    Intent intent = new Intent(FirstPage.this, WebHelperActivity.class);
                                    intent.putExtra("title", "隐私权政策");
                                    intent.putExtra("url", "http://privacy.example/page1000162");
                                    startActivity(intent);
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    // Draws the link text blue and underlined so it reads as
                                    // clickable.
                                    ds.setColor(getResources().getColor(R.color.blue));
                                    ds.setUnderlineText(true);
                                }
                            }).append("和").append("《权限使用说明》").setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            Intent intent = new Intent(FirstPage.this, PrivacyContentActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.blue));
                            ds.setUnderlineText(true);
                        }
                    }).append("，请点击'继续使用'开始使用我们的产品和服务，我们尽全力保护您的信息安全。").setForegroundColor(getResources().getColor(R.color.grey_text)).create();

                    button_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining stores no code, so the dialog shows again on the next
                            // launch.
                            dialog.dismiss();
                            FirstPage.this.finish();
                        }
                    });
                    button_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Startup continues first, then the accepted code is saved so the
                            // dialog is skipped next time.
                            dialog.dismiss();
                            init();
                            MyAppShared.setPrivacyCode(FirstPage.this, MyApplication.PRIVACY_CODE);
                        }
                    });
                }
            });
            // With both turned off, touches outside and the back key cannot close the dialog, so
            // the user must pick a button. Otherwise the page would sit without init() ever
            // running.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // The terms were already accepted, so startup runs at once.
            init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK's resume and pause hooks are kept paired with the activity lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics are cleared only when they still point at this instance, so destroying an
        // older FirstPage does not wipe a newer one's references.
        if (activity == this) {
            activity = null;
            mListener = null;
        }
    }

    private void init() {
        //清除media目录中的文件
        String mediaPath=MyApplication.PATH+"media/";
        File path=new File(mediaPath);
        String[] listfile=path.list();
        // path.list() returns null when the folder does not exist, so the loop is skipped.
        // Otherwise each entry is deleted by name.
        if(listfile!=null&&!listfile.equals("")){
            for(int i=0;i<listfile.length;i++){
                FileHelper.delFile(MyApplication.PATH+"media/"+listfile[i]);
            }
        }
        //获得屏幕大小
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        // getRealMetrics is called through reflection to get the full display size including
        // system bars. If the call fails, getMetrics is used, which can report a smaller area.
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            MyParam.height = dm.heightPixels;
            MyParam.width = dm.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            DisplayMetrics dm2 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm2);
            MyParam.width = dm2.widthPixels;
            MyParam.height = dm2.heightPixels;
        }

        // Must be set before requestRuntimePermissions, which passes the static activity to
        // checkSelfPermission and requestPermissions.
        activity = this;

        // Below API 23 permissions are granted at install time, so loading starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions(PERMISSIONS_STORAGE, new PermissionListener() {

                @Override
                public void granted() {
                    //权限已授予
                    new Thread(loadRun).start();
                }

                @Override
                public void denied(List<String> deniedPermission) {
                    // Builds a comma-joined list of the denied permissions by name. For example,
                    // storage and camera denied gives "存储权限,相机权限", while only phone state gives
                    // "读取手机状态信息权限".
                    String noper="";
                    for (int i = 0; i < deniedPermission.size(); i++) {
                        if(deniedPermission.get(i).equals(PERMISSIONS_STORAGE[0])){
                            noper="读取手机状态信息权限";
                        }
                        if(deniedPermission.get(i).equals(PERMISSIONS_STORAGE[1])) {
                            if(noper.equals("")){
                                noper="存储权限";
                            }else{
                                noper+=",存储权限";
                            }
                        }
                        if(deniedPermission.get(i).equals(PERMISSIONS_STORAGE[2])){
                            if(noper.equals("")){
                                noper="相机权限";
                            }else{
                                noper+=",相机权限";
                            }
                        }
                    }
                    if(!noper.equals("")){
                        // The dialog cannot be cancelled. The user either quits or goes to the
                        // app's settings page, whose return is handled in onActivityResult.
                        new QMUIDialog.MessageDialogBuilder(FirstPage.this)
                                .setTitle("授权提示")
                                .setCancelable(false)
                                .setMessage("还未获得"+noper+",程序将无法使用，请前往设置界面授权。")
                                .addAction("退出软件", new QMUIDialogAction.ActionListener() {
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        FirstPage.this.finish();
                                    }
                                }).addAction("去设置授权",new QMUIDialogAction.ActionListener() {
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                goToAppSetting();
                            }
                        })
                                .create(R.style.QMUI_Dialog).show();
                    }else{
                        new Thread(loadRun).start();
                    }


                    // 权限被拒绝
                }
            });
        } else {
            new Thread(loadRun).start();
        }
    }

    private void goToAppSetting(){
        Intent intent = new Intent();
        // Opens this package's system details page, where permissions can be changed by hand.
        // Request code 123 marks the return.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from settings the same listener asks again. If everything is now granted,
        // granted() starts loading; otherwise denied() shows the dialog again.
        if (requestCode == 123 && mListener != null) {
            requestRuntimePermissions(PERMISSIONS_STORAGE, mListener);
        }
    }

    /**
     * Collects only the permissions not yet granted. If any remain, the system dialog opens with
     * request code 1 and the answer arrives in onRequestPermissionsResult; if none remain,
     * granted() runs at once on the calling thread.
     */
    public static void requestRuntimePermissions(String[] premissions, PermissionListener listener){
        mListener = listener;
        List<String> permissionList = new ArrayList<>();
        for (String permission: premissions){
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()){
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            mListener.granted();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, and then neither callback runs.
        if (grantResults.length > 0){
            List<String> deniedPermissionList = new ArrayList<>();
            // permissions and grantResults are parallel arrays, so index i pairs a name with its
            // result.
            for (int i = 0; i < grantResults.length; i++){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    deniedPermissionList.add(permissions[i]);
                }
            }
            if (!deniedPermissionList.isEmpty()){
                mListener.denied(deniedPermissionList);
            } else {
                mListener.granted();
            }
        }
    }

    /**
     * The permission flow calls granted() when nothing is missing and denied() with the missing
     * names otherwise.
     */
    public interface PermissionListener{

        void granted();

        void denied(List<String> deniedPermission);
    }

    //---------------------------检查版本更新，之后验证是否有预存的用户帐号与密码
      @SuppressLint("HandlerLeak")
      Runnable loadRun =
              new Runnable() {
                  // Runs on a worker thread because ApkUpdate calls the web service. It sends the
                  // installed version, a fixed product code and the package name, then posts the
                  // result to mHandler on the UI thread.
                  public void run() {

                      Message message = new Message();
                      message.obj = WebserviceImport.ApkUpdate(DownLoadHelper.getVision(FirstPage.this),"EQ001",DownLoadHelper.getPackageName(FirstPage.this));
                      message.setTarget(mHandler);
                      mHandler.sendMessage(message);
                  }
              };
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // strs[0] equal to "1" means a newer version exists, and strs[1] then holds JSON
                // with UpdateTxt, ApkUrl and ApkName.
                String[] strs=(String[]) msg.obj;
                if(strs[0].equals("1")){
                    //有新版本
                    try {
                        JSONObject jsonObject = new JSONObject(strs[1]);
                        final String msgtxt = jsonObject.getString("UpdateTxt");
                        final String url = jsonObject.getString("ApkUrl");
                        final String name = jsonObject.getString("ApkName");
                        AlertDialog.Builder builder = new AlertDialog.Builder(FirstPage.this);   //先得到构造器
                        builder.setTitle("发现新版本"); //设置标题
                        builder.setMessage(msgtxt); //设置内容
                        // This branch hands off to UpdateVersion and does not call login().
                        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //设置确定按钮
                                new UpdateVersion(FirstPage.this, name, url);
                            }
                        });
                        // Postponing the update continues the normal startup with login().
                        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() { //设置取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                login();
                            }
                        });
                        //参数都设置完成了，创建并显示出来
                        builder.create().show();
                    } catch (JSONException e) {
                        //JSone解析失败
                        e.printStackTrace();
                        // Unreadable update JSON falls back to login, so a bad reply does not stop
                        // startup.
                        login();
                    }
                }else{
                    //验证登录状态
                    login();
                }

            }
        };
    private void login(){
        //验证登录状态
        username = MyAppShared.getUserName(FirstPage.this);
        password = MyAppShared.getPassWord(FirstPage.this);
        url = MyAppShared.getURL(FirstPage.this);

        // If any of user name, password or server address is empty, automatic login is skipped and
        // the login screen replaces this page.
        if(username.equals("") || password.equals("") || url.equals("")){
            Intent intent = new Intent();
            intent.setClass(FirstPage.this, LoginNewActivity.class);
            startActivity(intent);
            FirstPage.this.finish();
        }else {
            // The credential check calls the network, so it runs on a worker thread.
            new Thread(loginRun).start();
        }
    }

    @SuppressLint("HandlerLeak")
    Runnable loginRun=new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            String time = "";
            // 单引号转义，避免拼接出错误的SQL
            List<Map<String, Object>> list = dm.select_tb(new String[]{"Time1"}, " where name='" + username.replace("'", "''") + "'", "tb_Time");
            if (list != null && list.size() > 0) {
                time = (String) list.get(0).get("Time1");
            }
            // The server check gets the saved credentials plus that time, and its result goes to
            // mHandler3.
            message.obj = WebserviceImport.CheckAuthorize_new(username, password, time, FirstPage.this);
            message.setTarget(mHandler3);
            mHandler3.sendMessage(message);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler3 = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            String[] strs=(String[]) msg.obj;

            // "1" means the credentials were accepted and strs[1] carries the user JSON. Other
            // results send the user to the login screen with the text in strs[2].
            if(strs[0].equals("1")){
                // reJson must run first because it fills the WebserviceHelper statics that
                // mHandler2 reads when building tags.
                int count= reJson(strs[1]);
                if(count<0){
                    Toast.makeText(FirstPage.this,"解析异常",Toast.LENGTH_SHORT).show();
                }else{
                    // The alias message is queued before finish(). It still runs afterwards
                    // because mHandler2 belongs to the main looper rather than to the activity's
                    // visibility.
                    mHandler2.sendMessage(mHandler2.obtainMessage(MSG_SET_ALIAS, username));//极光别名
                    Intent intent = new Intent();
                    // The count from the login reply is passed to the main screen as the extra
                    // "count".
                    intent.putExtra("count", count);
                    intent.setClass(FirstPage.this, NewMainActivity.class);
                    startActivity(intent);
                    FirstPage.this.finish();
                }
            }else{
                Intent intent = new Intent();
                intent.setClass(FirstPage.this, LoginNewActivity.class);
                startActivity(intent);
                FirstPage.this.finish();
                Toast.makeText(FirstPage.this,strs[2],Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * count is parsed only when it is numeric, so "12" gives 12 and "abc" gives 0. The first user
     * object then fills the preferences and WebserviceHelper statics. A missing key throws and 0
     * is returned, but statics set before the missing key keep their new values.
     */
    private int reJson(String json){
        int res=0;//默认值
        try {

            JSONObject jsonObject = new JSONObject(json);
            String strres=jsonObject.getString("count");
            if(DecimalsHelper.isNumeric(strres)){
                res=Integer.parseInt(strres);
            }
            String userInfo=jsonObject.getString("user");
            JSONArray jsonArray=new JSONArray(userInfo);
            JSONObject obj=(JSONObject)jsonArray.opt(0);
            MyAppShared.setRepairGroup(FirstPage.this, obj.getString("RepairGroup"));
            WebserviceHelper.RepairGroup=obj.getString("RepairGroup");
            WebserviceHelper.depid=obj.getString("depid");
            WebserviceHelper.isRepairMan=obj.getBoolean("IsRepairMan");
            WebserviceHelper.RegName=jsonObject.getString("RegName");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        return res;
    }
    //---------极光推送---------------------------------------------------------------------------

    private int getVision() {
        //获取APP版本号
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package with flags 0 to read its integer versionCode.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionCode;
    }

    /**
     * Code 0 means the alias and tags were stored. If the user turned notifications off, push is
     * then stopped, so the registration exists while delivery stays off. Code 6002 queues
     * MSG_SET_ALIAS again after 1000 ms, using the returned tag as the message object.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String tag, Set<String> alias) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    if(!MyAppShared.getIsNotification(FirstPage.this)){
                        JPushInterface.stopPush(FirstPage.this);
                    }
                    break;

                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    mHandler2.sendMessageDelayed(mHandler2.obtainMessage(MSG_SET_ALIAS, tag), 1000 * 1);
                    break;

                default:
                    Log.e(TAG, "Failed with errorCode = " + code);
            }
        }

    };


    private final Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Builds the tag set from the user name, the stored display name, the repair group,
            // the registered name, each department id and a repair-staff or non-repair-staff role.
            // Because it is a HashSet, equal values collapse into one tag.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    Set<String> tagSet = new HashSet<String>();
                    tagSet.add(TextHelper.getRegNameByPattern((String) msg.obj));
                    tagSet.add(TextHelper.getRegNameByPattern(MyAppShared.getName(FirstPage.this)));
                    if(WebserviceHelper.RepairGroup!=null&&!WebserviceHelper.RepairGroup.equals("")){
                        tagSet.add(WebserviceHelper.RepairGroup);
                    }
                    String regName = TextHelper.getRegNameByPattern(WebserviceHelper.RegName);
                    tagSet.add(regName);
                    if(WebserviceHelper.depid!=null&&!WebserviceHelper.depid.equals("")){
                        // Splitting on commas and skipping empty parts turns "3,,7" into the tags
                        // "3" and "7".
                        String[] depids=WebserviceHelper.depid.split(",");
                        for(int i=0;i<depids.length;i++){
                            if(depids[i]!=null&&!depids[i].equals("")){
                                tagSet.add(depids[i]);
                            }
                        }
                    }
                    if(WebserviceHelper.isRepairMan){
                        tagSet.add("维修人员");
                    }else{
                        tagSet.add("非维修人员");
                    }
                    // Push is resumed first so registration also works after an earlier stopPush
                    // from mAliasCallback. The cleaned registered name is used as the alias.
                    JPushInterface.resumePush(FirstPage.this);
                    JPushInterface.setAliasAndTags(getApplicationContext(), regName, tagSet, mAliasCallback);
                    break;
                default:
                    Log.i("TAG", "Unhandled msg - " + msg.what);
            }
        }
    };

    private void setStyleCustom() {
        // Binds the custom notification layout and its icon, title and text view ids.
        CustomPushNotificationBuilder builder = new
                CustomPushNotificationBuilder(this, R.layout.gteq_customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
        builder.developerArg0 = "developerArg2";
        // Registered under builder id 2, so only pushes that name builder 2 use this layout.
        JPushInterface.setPushNotificationBuilder(2, builder);
    }

}
