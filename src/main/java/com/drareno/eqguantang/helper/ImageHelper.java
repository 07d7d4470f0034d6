/*
 * Counts the tab-separated entries in a string, giving 0 for null or empty input.
 */
package com.drareno.eqguantang.helper;

import android.graphics.Bitmap;

/**
 * 图片帮助类
 *
 */
public class ImageHelper {
	public static int Img(String s) {
		int m = 0;
		if (s == null || s.equals("")) {
			m = 0;
		} else {
			String[] parts = s.split("	");
			m = parts.length;
		}
		return m;
	}

	public static Bitmap GetBm(String s) {
		Bitmap bm = null;
		return bm;
	}

}
