/*
 * Shows the account page: a greeting, the web address, a login/logout button, and tiles that open
 * the about, tools, password, data sync, repair history and defect screens. onStart picks the
 * greeting and the button label from the stored login flag. Whatever its label, the login button
 * clears the saved password, stops push delivery and returns to the login screen. The update tile
 * runs updateloadRun on a new thread. That runnable asks the web service about a newer APK and
 * hands the String[] result to mupdateHandler, which either offers the download in a dialog or
 * shows the service's message.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import cn.jpush.android.api.JPushInterface;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.About;
import com.drareno.eqguantang.activity.EditPwdActivity;
import com.drareno.eqguantang.activity.LoginNewActivity;
import com.drareno.eqguantang.activity.MyEqbugActivity;
import com.drareno.eqguantang.activity.MyhistoryrepairActivity;
import com.drareno.eqguantang.activity.SynDataActivity;
import com.drareno.eqguantang.activity.ToolsActivity;
import com.drareno.eqguantang.helper.UpdateVersion;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.DownLoadHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_main_mine extends Fragment implements View.OnClickListener {

    private Button bt_login;
    private LinearLayout bt_about, bt_editpwd, bt_tools, bt_syndata, bt_update, bt_repairlist, bt_myeqbug;
    private TextView tv_name, tv_msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gteq_fragment_main_mine, container, false);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        bt_login = (Button) view.findViewById(R.id.bt_login);

        bt_about = (LinearLayout) view.findViewById(R.id.bt_about);
        bt_editpwd = (LinearLayout) view.findViewById(R.id.bt_editpwd);
        bt_tools = (LinearLayout) view.findViewById(R.id.bt_tools);
        bt_syndata = (LinearLayout) view.findViewById(R.id.bt_syndata);
        bt_update = (LinearLayout) view.findViewById(R.id.bt_update);
        bt_repairlist = (LinearLayout) view.findViewById(R.id.bt_repairlist);
        bt_myeqbug = (LinearLayout) view.findViewById(R.id.bt_myeqbug);
        bt_login.setOnClickListener(this);
        bt_about.setOnClickListener(this);
        bt_editpwd.setOnClickListener(this);
        bt_tools.setOnClickListener(this);
        bt_syndata.setOnClickListener(this);
        bt_update.setOnClickListener(this);
        bt_repairlist.setOnClickListener(this);
        bt_myeqbug.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, so the page updates after returning from another screen; only a
        // flag of exactly 1 counts as logged in.
        if (MyAppShared.getLoginFlag(getActivity()) == 1) {
            tv_name.setText("欢迎您!" + MyAppShared.getName(getActivity()));
            tv_msg.setText("网页端网址:\n" + MyAppShared.getWebURL(getActivity()));
            bt_login.setText("注销");
        } else {
            bt_login.setText("登录");
            tv_name.setText("欢迎您!");
            tv_msg.setText("登录后可享受更多云服务");
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_about:
                intent.setClass(getActivity(), About.class);
                startActivity(intent);
                break;
            case R.id.bt_tools:
                intent.setClass(getActivity(), ToolsActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_login:
                // The password is blanked in two places, the "config" preferences directly and
                // through MyAppShared, so neither store keeps it.
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("pwd", "").commit();// 清除密码;
                MyAppShared.setPassWord(getActivity(), "");// 清除保存的密码;
                // 清除下推送的
                JPushInterface.stopPush(getActivity());
                // Finishing the hosting activity after starting the login screen means Back does
                // not lead back to this page.
                intent.setClass(getActivity(), LoginNewActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.bt_editpwd:
                intent.setClass(getActivity(), EditPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_syndata:
                intent.setClass(getActivity(), SynDataActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_update:
                // The check runs on a background thread; the click returns at once and the answer
                // arrives later in mupdateHandler.
                new Thread(updateloadRun).start();
                break;
            case R.id.bt_repairlist:
                intent.setClass(getActivity(), MyhistoryrepairActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_myeqbug:
                intent.setClass(getActivity(), MyEqbugActivity.class);
                startActivity(intent);
                break;

        }

    }

    /**
     * Reads this package's versionCode through PackageManager; the update request itself takes its
     * version from DownLoadHelper.
     */
    private int getVision() {
        // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
        int versionCode = 0;
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionCode = info.versionCode;
        return versionCode;
    }

    @SuppressLint("HandlerLeak")
    Runnable updateloadRun = new Runnable() {

        @Override
        public void run() {

            Message msg = new Message();
            // Sends the version code, the fixed product code "EQ001" and the package name, all
            // taken from DownLoadHelper.
            msg.obj = WebserviceImport.ApkUpdate(DownLoadHelper.getVision(getActivity()), "EQ001",
                    DownLoadHelper.getPackageName(getActivity()));
            msg.setTarget(mupdateHandler);
            mupdateHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mupdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment has left its activity; without a context,
            // neither the dialog nor the toast could be built, so the reply is dropped.
            if (getActivity() == null) {
                return;
            }
            String[] strarr = (String[]) msg.obj;
            // Status "1" leads to the dialog. Any other status shows strarr[2] as a toast, so such
            // replies must carry at least three elements.
            if (strarr[0].equals("1")) {
                try {
                    JSONObject json = new JSONObject(strarr[1]);
                    // All three keys are read before the dialog is built, so if any of them is
                    // missing, JSONException is thrown and no dialog appears.
                    final String UpdateTxt = json.getString("UpdateTxt");

                    final String url = json.getString("ApkUrl");
                    final String name = json.getString("ApkName");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("发现新版本");
                    builder.setMessage(UpdateTxt);

                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // UpdateVersion is only constructed with the APK name and URL; nothing
                            // else is called on it here.
                            new UpdateVersion(getActivity(), name, url);
                        }
                    });
                    // The empty listener leaves only the default behaviour, in which pressing an
                    // AlertDialog button closes the dialog.
                    builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.create().show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), strarr[2], Toast.LENGTH_SHORT).show();
            }

        }
    };

}
