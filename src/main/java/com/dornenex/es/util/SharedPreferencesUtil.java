/*
 * Wraps private SharedPreferences files by name: the writers commit at once, and readbackUp reads
 * a string or an int back.
 */
package com.dornenex.es.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置的读写
 *
 */
public class SharedPreferencesUtil {
	private Context context;

	public SharedPreferencesUtil(Context context) {
		this.context = context;
	}

	public void editSharedPreferences(String file, String key, String value) {
		// commit writes synchronously before returning.
		prefs(file).edit().putString(key, value).commit();
	}

	public void editSharedPreferences(String file, String key, int value) {
		prefs(file).edit().putInt(key, value).commit();
	}

	/**
	 * 读回保存的值。x 是默认值（如 0、""），或是类型（String.class、Integer.class）：
	 * 此时没有保存过返回 null。
	 * 读回的字符串经过 intern，所以保存过的单位就是 UtilConstants 的单位常量本身。
	 */
	public Object readbackUp(String file, String key, Object x) {
		SharedPreferences sp = prefs(file);
		if (x instanceof Class) {
			if (!sp.contains(key)) {
				return null;
			}
			// For example, passing Integer.class returns null for a key never saved, and otherwise
			// getInt with a default of 0. Any other Class reads a string.
			x = x == Integer.class ? (Object) 0 : "";
		}
		if (x instanceof Integer) {
			return sp.getInt(key, (Integer) x);
		}
		// A default that is not an Integer is passed as its text.
		String value = sp.getString(key, x == null ? null : x.toString());
		return value == null ? null : value.intern();
	}

	private SharedPreferences prefs(String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

}
