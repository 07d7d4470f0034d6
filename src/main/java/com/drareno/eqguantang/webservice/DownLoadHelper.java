package com.drareno.eqguantang.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for downloads from the server and for the update check.
 */
public class DownLoadHelper {

	/**
	 * Makes a download address usable by URL/HttpURLConnection: characters outside ASCII (for
	 * example Chinese file names) and spaces are percent-encoded as UTF-8; everything else, the
	 * scheme, host and slashes included, is kept. "http://h/AudioEqBug/录音 1.amr" gives
	 * "http://h/AudioEqBug/%E5%BD%95%E9%9F%B3%201.amr".
	 */
	public static String getURL(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < url.length()) {
			int cp = url.codePointAt(i);
			if (cp > 0x7f || cp == ' ') {
				byte[] bytes = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
				for (byte b : bytes) {
					sb.append('%');
					sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)));
					sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			} else {
				sb.append((char) cp);
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * 当前版本号 (versionCode), 取不到时为 0
	 */
	public static int getVision(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 应用包名
	 */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
