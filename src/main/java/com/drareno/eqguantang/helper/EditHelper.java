package com.drareno.eqguantang.helper;

import java.util.Locale;

public class EditHelper {

	/**
	 * 转换为小写, e.g. "9001AB" gives "9001ab"; null stays null.
	 */
	public static String SwitchLow(String str) {
		if (str == null) {
			return null;
		}
		return str.toLowerCase(Locale.ROOT);
	}
}
