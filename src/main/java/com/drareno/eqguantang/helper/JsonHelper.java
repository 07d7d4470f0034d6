package com.drareno.eqguantang.helper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Carries a String[] (such as the {status, data, message} results of WebserviceImport) through
 * a String, e.g. an AsyncTask result. Null elements survive the round trip.
 */
public class JsonHelper {

	/**
	 * 数组转换为JSON字符串: {"1", null, "ok"} gives ["1",null,"ok"]
	 */
	public static String arrayToJsonstr(String[] arr) {
		JSONArray array = new JSONArray();
		if (arr != null) {
			for (String s : arr) {
				array.put(s == null ? org.json.JSONObject.NULL : s);
			}
		}
		return array.toString();
	}

	/**
	 * JSON字符串转换为数组; text that is not a JSON array gives an empty array
	 */
	public static String[] jsonstrToArray(String jsonstr) {
		try {
			JSONArray array = new JSONArray(jsonstr);
			String[] arr = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				arr[i] = array.isNull(i) ? null : array.getString(i);
			}
			return arr;
		} catch (JSONException e) {
			e.printStackTrace();
			return new String[0];
		}
	}
}
