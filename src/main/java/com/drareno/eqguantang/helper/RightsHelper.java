/*
 * Checks a permission by reading one character of the stored rights string, where '1' at the index
 * given means granted.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;

import com.drareno.eqguantang.sharedpreferences.MyAppShared;

public class RightsHelper {
	/**
	 * 0x81 is 129, so this right reads index 129 and needs a rights string of at least 130
	 * characters.
	 */
	public static final int Right_EqCheack_IsScan=0x81;
	
	/**
	 * 判断当前用户权限
	 * @param right
	 * @param context
	 * @return
	 */
	public static Boolean isHaveRight(int right,Context context){
		String rights=MyAppShared.getRights(context);
		if (rights.equals("")) 
			return false;
		// A shorter, non-empty string makes substring throw instead of returning false.
		if (rights.substring(right, right+1).equals("1")) {
			return true;
		}else {
			return false;
		}
	}
}
