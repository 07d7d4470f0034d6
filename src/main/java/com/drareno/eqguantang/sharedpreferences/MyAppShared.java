/*
 * Wraps Android SharedPreferences in static getters and setters so that the rest of the app can
 * read or write one stored value with one call. The values cover login details, server and web
 * addresses, the cached operator and avatar name, notification and alarm settings, and search
 * history. Each method opens a named private preferences file from the Context, then either reads
 * one key with a fixed default or writes one key and commits at once. Values are spread over five
 * files: Login_Info for the login session and addresses, Ache_Info for the operator and avatar
 * name, ConfigInfo for the notification switch, AlarmConf for alarm settings, and History_Search
 * for keys the caller chooses. The class holds no state of its own, so calls share data only
 * through these stored keys.
 */
package com.drareno.eqguantang.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 数据配置文件
 */


public class MyAppShared {
    /*************************************************数据配置****************************************************/
    public static final String History_Search = "history_search_info";//搜索
    /*************************************************资料配置****************************************************/
    public static final String ConfigInfo = "config_info";//配置
    /**
     * 登录配置标识
     */
    public static final String isLogin = "isLogin";

    /**
     * Keys inside the Login_Info file, used by setUserName/getUserName and
     * setPassWord/getPassWord.
     */
    public static final String UserName = "username";
    public static final String PassWord = "password";

    /**
     * Name of the preferences file that holds the login flag, user fields, the server and web
     * addresses, the repair group, the unit name, the rights string and the privacy code.
     */
    public static final String Login_Info = "login_info";//登录
    public static final String Name = "name";
    public static final String ID_USER = "userId";
    /**
     * URL, URL1, URL2, WebURL and PreWebURL are separate keys in Login_Info, so writing one leaves
     * the others as they were.
     */
    public static final String URL = "url";
    public static final String URL1 = "url1";
    public static final String URL2 = "url2";
    public static final String WebURL = "weburl";
    public static final String PreWebURL = "preweburl";//原始地址
    /**
     * 注册单位拥有的权限
     */
    public static final String RIGHTS = "rights";

    public static final String RepairGroup = "RepairGroup";

    /**
     * The key text ends with a space, so it matches only entries written through this constant; a
     * literal without the space would name a different entry.
     */
    public static final String RegName = "RegName ";


    /**
     * File name for the LogMan and IMGName keys, which are kept in a separate file from
     * Login_Info.
     */
    public static final String Ache_Info = "ache_info";
    public static final String LogMan = "logman";//操作人员缓存
    public static final String IMGName = "imgname";//头像名字


    /**
     * Stored in ConfigInfo rather than Login_Info; getIsNotification returns true when it was
     * never set.
     */
    public static final String IsNotification = "isNotification";//界面弹出警告

    /**
     * 报警信息配置 文件
     */
    public static final String AlarmConf = "alarm_conf";//配置文件 名字
    /**
     * 是否开起报警
     */
    public static final String IsAlarm = "isAlarm";//是否开启报警，默认为开启

    /**
     * 报警设备ID 集合
     */
    public static final String AlarmSet = "alarmSet";
    /**
     * AlarmSet and AlarmCount are independent keys in AlarmConf: adding an ID to the set does not
     * change the count, so a caller that needs them to agree must update both.
     */
    public static final String AlarmCount = "alarmCount";


    /**
     * 锁定企业标识
     */
    public static final String PRIVACY_CODE = "privacyCode";

    /**
     * 保存锁标识
     */
    public static void setPrivacyCode(Context context, int pc) {
        // Written to Login_Info with putInt; commit writes synchronously, so a getPrivacyCode call
        // made after this returns sees the new value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(PRIVACY_CODE, pc).commit();
    }

    /**
     * 获取锁标识
     */
    public static int getPrivacyCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // 0 comes back both when nothing was saved and when 0 was saved, so the two cases cannot
        // be told apart.
        return sharedPreferences.getInt(PRIVACY_CODE, 0);
    }

    /**
     * 搜索历史 编码
     */
    public static void setHistorySearch(Context context, String str1, String str2) {
        // Unlike the other setters, the caller chooses the key, so History_Search can hold any
        // number of entries; writing the same str1 again replaces its earlier value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                History_Search, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(str1, str2).commit();
    }

    /**
     * 读取搜索历史 编码
     */
    public static String getHistorySearch(Context context, String str1) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                History_Search, Context.MODE_PRIVATE);
        // An unknown key yields an empty string rather than null, so callers can test the result
        // with isEmpty.
        return sharedPreferences.getString(str1, "");
    }

    /**
     * 设置用户名
     */
    public static void setUserName(Context context, String username) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(UserName, username).commit();
    }

    /**
     * 获取用户名
     */
    public static String getUserName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // Returns an empty string when no user name has been saved yet.
        return sharedPreferences.getString(UserName, "");
    }

    /**
     * 设置密码
     */
    public static void setPassWord(Context context, String password) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // Written under the PassWord key of Login_Info, beside the user name, so getUserName and
        // getPassWord read the pair from the same file.
        sharedPreferences.edit().putString(PassWord, password).commit();
    }

    /**
     * 获取密码
     */
    public static String getPassWord(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PassWord, "");
    }

    public static String getLogMan(Context context) {
        // Reads from Ache_Info, not Login_Info, so the operator cache lives in a separate file
        // from the login data.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Ache_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LogMan, "");
    }

    public static void setLogMan(Context context, String logman) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Ache_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(LogMan, logman).commit();
    }

    /**
     * 返回图片名字
     */
    public static String getImgName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Ache_Info, Context.MODE_PRIVATE);
        // Empty string when no avatar name has been stored.
        return sharedPreferences.getString(IMGName, "");
    }

    /**
     * 保存图片名字
     */
    public static void setImgName(Context context, String imgname) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Ache_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(IMGName, imgname).commit();
    }

    /**
     * 登录标识
     */
    public static void setLoginFlag(Context context, int isLogin) {
        // The int parameter shadows the isLogin key constant, which is why the key is written
        // below as MyAppShared.isLogin.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // 存入数据
        sharedPreferences.edit().putInt(MyAppShared.isLogin, isLogin).commit();
    }

    /**
     * 返回登录标识
     */
    public static int getLoginFlag(Context context) {
        // The default of -1 lets a caller tell "never set" apart from any flag that setLoginFlag
        // stored, as long as -1 itself is never stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // 读取isLogin的值
        return sharedPreferences.getInt(MyAppShared.isLogin, -1);
    }

    /**
     * 保存维修员名字 name
     */
    public static void setName(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // Kept in Login_Info with the other login fields; a new name replaces the old one.
        sharedPreferences.edit().putString(Name, name).commit();
    }

    /**
     * 获取维修员 名字
     */
    public static String getName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(Name, "");
    }

    /**
     * 保存id_user
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(ID_USER, userId).commit();
    }

    /**
     * 获取维修员 id
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // The ID is stored as a string; an empty string means that none has been saved.
        return sharedPreferences.getString(ID_USER, "");
    }

    /**
     * 保存url
     */
    public static void setURL(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(URL, url).commit();
    }

    /**
     * 获取url
     */
    public static String getURL(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // Empty string until setURL has run; URL1 and URL2 follow the same rule under their own
        // keys.
        return sharedPreferences.getString(URL, "");
    }

    /**
     * 保存 URL1
     */
    public static void setURL1(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(URL1, url).commit();
    }

    /**
     * 获取URL1
     */
    public static String getURL1(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(URL1, "");
    }

    /**
     * 保存 URL2
     */
    public static void setURL2(Context context, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(URL2, url).commit();
    }

    /**
     * 获取URL2
     */
    public static String getURL2(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(URL2, "");
    }

    /**
     * 保存 WebURL
     */
    public static void setWebURL(Context context, String weburl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // WebURL and PreWebURL are separate keys, so PreWebURL keeps its value when this setter
        // changes WebURL.
        sharedPreferences.edit().putString(WebURL, weburl).commit();
    }

    /**
     * 获取WebURL
     */
    public static String getWebURL(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(WebURL, "");
    }

    /**
     * 原始地址
     */
    public static void setPreWebURL(Context context, String weburl) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PreWebURL, weburl).commit();
    }

    /**
     * Returns an empty string until setPreWebURL has run.
     */
    public static String getPreWebURL(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PreWebURL, "");
    }

    /**
     * 报修建组 保存组ID id
     */
    public static void setRepairGroup(Context context, String RepairGroups) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // The group ID is stored as one string in Login_Info; each call replaces the previous
        // value.
        sharedPreferences.edit().putString(RepairGroup, RepairGroups).commit();
    }


    /**
     * 报修建组 读取组ID id
     */
    public static String getRepairGroup(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(RepairGroup, "");
    }


    /**
     * 保存登录单位名字
     */
    public static void setRegName(Context context, String regName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(RegName, regName).commit();
    }

    /**
     * 返回登录单位的名字
     */
    public static String getRegName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // Unlike the other getters, the default is a fixed unit name rather than an empty string,
        // so callers get a non-empty name before setRegName has run.
        return sharedPreferences.getString(RegName, "示例单位");
    }


    /**
     * 后台传入权限 保存rights
     */
    public static void setRights(Context context, String rights) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        // Stored as one string under the RIGHTS key; getRights returns an empty string when none
        // has been saved.
        sharedPreferences.edit().putString(MyAppShared.RIGHTS, rights).commit();
    }

    /**
     * 返回rights
     */
    public static String getRights(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Login_Info, Context.MODE_PRIVATE);
        return sharedPreferences.getString(RIGHTS, "");
    }

    //设置是否显示通知
    public static void setIsNotification(Context context, boolean isShow) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ConfigInfo, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(IsNotification, isShow).commit();
    }

    //读取通知设置
    public static boolean getIsNotification(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ConfigInfo, Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as on until setIsNotification(false) has been
        // stored.
        return sharedPreferences.getBoolean(IsNotification, true);
    }

    //设置是否开启报警 默认开启
    public static void setIsAlarm(Context context, boolean isAlarm) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmConf, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(IsAlarm, isAlarm).commit();
    }

    /**
     * 读取设备是否开启报警
     */
    public static boolean getIsAlarm(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmConf, Context.MODE_PRIVATE);
        // Defaults to true, so alarms count as on until setIsAlarm(false) has been stored.
        return sharedPreferences.getBoolean(IsAlarm, true);
    }

    /**
     * 报警ID 信息保存
     */
    public static void setAlarmSet_ID(Context context, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmConf, Context.MODE_PRIVATE);
        // Copies the stored set into a new HashSet before adding, because the set returned by
        // getStringSet must not be modified in place. Example: if {"a"} is stored and id is "b",
        // {"a","b"} is committed; adding "a" again leaves {"a"}, because a set keeps no
        // duplicates.
        Set<String> sets = new HashSet<String>(sharedPreferences.getStringSet(AlarmSet, new HashSet<String>()));
        sets.add(id);
        sharedPreferences.edit().putStringSet(AlarmSet, sets).commit();
    }

    /**
     * 保存一整个alarmSet
     */
    public static void setAlarmSet(Context context, Set<String> alarmSet) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmConf, Context.MODE_PRIVATE);
        // Replaces the whole stored set, unlike setAlarmSet_ID, which merges in one ID; passing an
        // empty set stores an empty set.
        sharedPreferences.edit().putStringSet(AlarmSet, alarmSet).commit();
    }

    /**
     * 获取 alarmSet
     */
    public static Set<String> getAlarmSet(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmConf, Context.MODE_PRIVATE);
        // Returns null rather than an empty set when no ID has ever been stored, so callers must
        // check for null before iterating; the returned set should not be modified, and
        // setAlarmSet_ID shows the copy-then-store pattern to use instead.
        return sharedPreferences.getStringSet(AlarmSet, null);
    }

    /**
     * 设置报警数量
     */
    public static void setAlarmCount(Context context, int alarmCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmConf, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(AlarmCount, alarmCount).commit();
    }

    /**
     * 获取 报警数量
     */
    public static int getAlarmCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AlarmConf, Context.MODE_PRIVATE);
        // Defaults to 0 when no count has been saved.
        return sharedPreferences.getInt(AlarmCount, 0);
    }

}
