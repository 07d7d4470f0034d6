/*
 * Holds static string helpers: a map lookup that defaults to "", underscore-style to camel-case
 * conversion, a URL scheme prefix check and a character filter.
 */
package com.drareno.eqguantang.helper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper
{

	public static String getTextFromAdapter(Map<String, Object> mvp,
			String name)
	{
		// A null or empty map gives "" without looking up the key.
		if (mvp == null || mvp.size() == 0)
			return "";
		String showname = "";
		if (mvp.get(name) == null)
		{
			showname = "";
		}
		else
		{
			// A non-String value under the key makes this cast throw.
			showname = (String) mvp.get(name);
		}
		return showname;
	}


	/**
	 * 去掉下划线，下划线后的字符保持原样，其余字符转为小写
	 * 
	 * @param str
	 */
	public static String convertString(String str)
	{
		String MyString = "";
		Boolean next = false;

		// For example, "USER_NAME" becomes "userName": the underscore is dropped and the N after
		// it is kept as it is.
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) == '_')
			{
				next = true;
			}
			else
			{
				if (next)
				{
					MyString += str.charAt(i);
					next = false;
				}
				else
				{
					MyString += (Character.toLowerCase(str.charAt(i)));
				}
			}
		}
		return MyString;
	}

	public static String CheckHttp(String str)
	{
		if (str!=null&&str.length()>7) {
			if (!str.substring(0, 7).equals("http://") && !str.startsWith("https://"))
			{
				return "http://";
			}
		}
		else {
			return "http://";
		}

		return "";
	}

	/**
	 * 通过正则提取名称称
	 * 
	 * @param rg
	 * @return
	 */
	public static String getRegNameByPattern(String rg)
	{
		// Keeps ASCII letters, digits, underscore and CJK ideographs U+4E00 to U+9FA5, and joins
		// them in order; "a-b 中" gives "ab中".
		Pattern pt = Pattern.compile("[a-zA-Z0-9_\u4e00-\u9fa5]");
		Matcher mc = pt.matcher(rg);
		String now = "";
		while (mc.find())
		{
			now += mc.group();
		}
		return now;
	}


}
