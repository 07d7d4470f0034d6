package com.drareno.eqguantang.webservice;

import android.content.Context;

/**
 * Network check used by the screens, and the login facts of the current session: LoginNewActivity
 * and FirstPage fill the statics from the CheckAuthorize_new answer, the screens and the push
 * registration read them.
 */
public class WebserviceHelper {
	/** 注册单位名称 */
	public static String RegName = "";
	/** 当前用户的维修工段 */
	public static String RepairGroup = "";
	/** 当前用户的部门id, 逗号分隔 */
	public static String depid = "";
	/** 当前用户是否是维修人员 */
	public static boolean isRepairMan = false;

	/**
	 * 网络是否可用
	 */
	public static boolean isOpenNetwork(Context context) {
		return WebserviceImport.isOpenNetwork(context);
	}
}
