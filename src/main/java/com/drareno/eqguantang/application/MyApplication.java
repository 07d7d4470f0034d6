/*
 * Application-wide setup and crash handling. onCreate stores the instance for getInstance, tries
 * to open the UHF reader service, and starts the QbSdk X5 environment. It then caches the screen
 * size and derived item widths in static fields, initialises JPush, and installs itself as the
 * default uncaught-exception handler. Crashes show a toast where possible and are then passed to
 * the handler that was in place before.
 */
package com.drareno.eqguantang.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velderel.uhf.UhfAdapter;
import com.velderel.uhf.UhfManager;
import com.tencent.smtt.sdk.QbSdk;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler{
    public static int PRIVACY_CODE=1;
    public static UhfManager mService;
    /**
     * Set at the start of onCreate; getInstance returns null before then.
     */
    private static MyApplication mInstance = null;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例设备/";
    /**
     * Computed once from PATH when the class loads, so later reassignment of the non-final PATH
     * does not move it.
     */
    public static  final String PATH_system = MyApplication.PATH + "appsystem/";
    public static  int mWidth = 0;

    public static  int mHeight = 0;
    public static  int mMaxItemWidth = 0;
    public static  int mMinItemWidth = 0;

    public static MyApplication getInstance(){
        return mInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Any failure getting or opening the reader is swallowed, so mService can be null, or set
        // but not open, after this block.
        try {
            mService = UhfAdapter.getUhfManager(getApplicationContext());
            mService.open();
        }catch (Exception ex){
        }

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app"," onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        try {
            QbSdk.initX5Environment(getApplicationContext(), cb);
        }catch (Exception ex){}

        WindowManager wm = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mWidth = outMetrics.widthPixels;
        mHeight = outMetrics.heightPixels;
        // Item widths are 30% and 15% of the screen width, truncated to int; a 1080-pixel-wide
        // screen gives 324 and 162.
        mMaxItemWidth  = (int) (outMetrics.widthPixels * 0.3f);
        mMinItemWidth = (int) (outMetrics.widthPixels *0.15f);

        //极光
        JPushInterface.setDebugMode(false);    // 关闭日志
        JPushInterface.init(this);        // 初始化 JPush
        //错误处理
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

/*
* 获取当前程序的版本号
*/
    public int getVisionCode(){
        PackageManager pm=getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo= pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both version getters read the app's own package record with no extra flags.
        return  packageInfo.versionCode;
    }

    /*
     * 获取当前程序的版本名
     */
    public String getVisionName(){
        PackageManager pm=getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo= pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  packageInfo.versionName;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Toast needs a Looper on the calling thread, so the message appears only when the crash
        // occurs on such a thread, for example the main thread.
        if (Looper.myLooper() != null) {
            Toast.makeText(getApplicationContext(), "程序崩溃！我们一直在尽力完善软件，欢迎您的反馈。", Toast.LENGTH_SHORT).show();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }

}
