/*
 * Static logging helper that puts a fixed marker in front of every message and sends it to
 * Android's Log. When the class loads, it scans the log directory and deletes entries whose names
 * contain today's date. initLoger may then extend the directory path and switch on the extra error
 * path. With saving on, both e overloads build a line from tag, time, marker and text, plus the
 * exception message in the second one, and pass it to saveLog, which writes it through Log.e.
 */
package com.velderel.sqlite.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * Log类
 */
@SuppressLint("SimpleDateFormat")
public class Logger {
	
	//默认标记
	private static final String SIGN = "*****wpx*****";
	//日志文件存放地址
	static String FILE_PATH = Environment.getDataDirectory() +"/wpx_log/";
	//当前项目的日志文件名称
	static String mProjectLogName = "Log";
	//是否保存日志
	static boolean mIsSaveLog = false;
	//日志保存最大值
	final static long LOG_FILE_MAX_SIZE = 20910080L;
	//日志内容用的日期格式
	final static SimpleDateFormat dfLogTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	//日志名称用的日期格式
	final static SimpleDateFormat dfLogName = new SimpleDateFormat("yyyy-MM-dd");
	
	
	static{
		//日志文件目录
		File pFile = new File(FILE_PATH);
		//日志文件存在？
		if(pFile.exists()){
			File[] childrenFiles = pFile.listFiles();
			String curTimeMillisStr = dfLogName.format(new Date(System.currentTimeMillis()));
			for (File file : childrenFiles) {
				/*删除文件名中含当天日期的日志文件*/
				int index = file.getName().indexOf(curTimeMillisStr);
				// indexOf gives -1 when the date is absent and 0 when the name starts with it. So
				// only names with the date after at least one leading character are deleted.
				if(index > 0){
					file.delete();
				}
			}
		}
	}
	
	
	/*输出日志内容*/
	private static void saveLog(String tag,String text){
		Log.e(tag, text);
	}
	
	
	/**
	 * 初始化保存日志信息
	 * @param projectLogName 日志文件夹名称
	 * @param isSaveLog 是否保存日志
	 */
	public static void initLoger(String projectLogName , boolean isSaveLog){
		//如果文件夹名称设置空就使用默认路径
		if(!"".equals(projectLogName)){
			mProjectLogName = projectLogName;
			// Each call with a non-empty name appends another segment. Two calls therefore give a
			// path nested two levels deep.
			FILE_PATH += mProjectLogName + "/";
		}
		mIsSaveLog = isSaveLog;
	}
	
	
	public static void i(String tag, String text){
		Log.i(tag, SIGN + text);
	}
	
	
	public static void d(String tag, String text){
		Log.d(tag, SIGN + text);
	}
	
	
	public static void e(String tag, String text){
		Log.e(tag, SIGN + text);
		if(mIsSaveLog){
			StringBuffer strBuffer = new StringBuffer(tag);
			strBuffer = strBuffer.append(" <---> ");
			// SimpleDateFormat is not thread-safe, so both e overloads format under this shared
			// instance's lock.
			synchronized (dfLogTime) {
				strBuffer = strBuffer.append(dfLogTime.format(new Date(System.currentTimeMillis()))).append(" <---> ").append(SIGN).append(text);
			}
			strBuffer = strBuffer.append("\r\n");
			saveLog(tag,strBuffer.toString());
		}
	}
	
	
	public static void e(String tag, String text , Exception exception){
		Log.e(tag, SIGN + text,  exception);
		if(mIsSaveLog){
			StringBuffer strBuffer = new StringBuffer(tag);
			strBuffer = strBuffer.append(" <---> ");
			synchronized (dfLogTime) {
				strBuffer = strBuffer.append(dfLogTime.format(new Date(System.currentTimeMillis()))).append(" <---> ").append(SIGN).append(text);
			}
			strBuffer = strBuffer.append("\r\n");
			strBuffer = strBuffer.append(exception.getMessage());
			strBuffer = strBuffer.append("\r\n");
			saveLog(tag,strBuffer.toString());
		}
	}
}
