/*
 * Static helpers for hex and binary number text, for checking plain decimal text, and for
 * formatting dates by a numbered pattern.
 */
package com.dornenex.es.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 进制转换、数字判断、日期显示
 *
 */
public class StringUtils {

	/**
	 * 十六进制转十进制，不是十六进制时为 0
	 */
	public static int hexToTen(String hex) {
		try {
			// For example, "1a" gives 26. Null, "zz" or a value above 7fffffff makes parseInt
			// throw, which yields 0.
			return Integer.parseInt(hex, 16);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 十六进制转二进制字符串（前面不补 0）
	 */
	public static String hexToBirary(String hex) {
		// "0a" becomes 10 and then "1010".
		return Integer.toBinaryString(hexToTen(hex));
	}

	/**
	 * 二进制转十进制，不是二进制时为 0
	 */
	public static int binaryToTen(String binary) {
		try {
			return Integer.parseInt(binary, 2);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 是否十进制数字，如 "70"、"-1.5"
	 */
	public static boolean isNumber(String str) {
		// Rejects "+1", ".5", "1." and text with spaces.
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * 日期显示：0 yyyy-MM-dd HH:mm:ss，1 yyyy-MM-dd，2 HH:mm，3 MM-dd，4 yyyy-MM，5 yyyy-MM-dd HH:mm
	 */
	public static String getDateString(Date date, int type) {
		if (date == null) {
			return "";
		}
		String pattern;
		switch (type) {
		case 0:
			pattern = "yyyy-MM-dd HH:mm:ss";
			break;
		case 1:
			pattern = "yyyy-MM-dd";
			break;
		case 2:
			pattern = "HH:mm";
			break;
		case 3:
			pattern = "MM-dd";
			break;
		case 4:
			pattern = "yyyy-MM";
			break;
		default:
			pattern = "yyyy-MM-dd HH:mm";
			break;
		}
		// A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
		// is shared. Any type outside 0 to 4 uses the default pattern.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

}
