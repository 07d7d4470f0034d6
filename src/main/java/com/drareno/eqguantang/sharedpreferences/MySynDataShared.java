/*
 * Keeps a date string for each data module in one private preferences file named by Data_Time,
 * recording when that module's data was last updated. The dt_ constants are the keys this class
 * declares for that file. setDate writes and commits a date under a key, and getDate reads it
 * back.
 */
package com.drareno.eqguantang.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于设置 每个模块的下载时间，看是否需要重新下载文件
 */
public class MySynDataShared {
    public static final String Data_Time = "data_config";//数据更新 最后时间配置文件
    /*用户下载*/
    public static final String dt_conf = "dt_conf";
    /*-----------------------------------------------------------静态表存储--------------------------------------------------------------------*/
    public static final String dt_lb = "dt_lb";
    public static final String dt_eq = "dt_eq";
    public static final String dt_eqpic = "dt_eqpic";

    /*-----------------------------------------------------------动态表--------------------------------------------------------------------*/
    public static final String dt_gzlb = "dt_gzlb";
    public static final String dt_inspect = "dt_inspect";//巡检

    /**
     * 所有所需的树
     */
    public static final String dt_dep = "dt_dep";


    /**
     * 存储时间
     *
     * @param context
     */
    public static void setDate(Context context, String return_tag, String date) {
        // A repeat call with the same return_tag overwrites the earlier date.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Data_Time, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(return_tag, date).commit();
    }

    /**
     * 取出时间
     *
     * @param context
     */
    public static String getDate(Context context, String return_tag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Data_Time, Context.MODE_PRIVATE);
        // A key with no stored date returns a fixed message string rather than a date or an empty
        // string, so callers must handle that text.
        return sharedPreferences.getString(return_tag, "未更新数据");
    }

}
