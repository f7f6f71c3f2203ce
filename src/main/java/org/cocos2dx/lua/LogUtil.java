/*
 * Sends messages to Android's log under one tag at info, debug or error level. printlnParams logs
 * a function name, then one line per map entry, or only the name when the map is null.
 */
package org.cocos2dx.lua;

import android.util.Log;

import java.util.Map;

/**
 * 日志工具类，统一使用一个 tag。只有带参数时才格式化，所以不带参数的消息里的 % 原样输出。
 */
public class LogUtil {
	private static final String TAG = "cocos2dx-lua";

	public static void i(String msg, Object... args) {
		Log.i(TAG, format(msg, args));
	}

	public static void d(String msg, Object... args) {
		Log.d(TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		Log.e(TAG, format(msg, args));
	}

	/**
	 * 输出函数名和每个参数
	 * 
	 * @param funName
	 * @param params
	 */
	public static void printlnParams(String funName, Map<String, Object> params) {
		Log.i(TAG, "[funName = " + funName + "]");
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Log.i(TAG, "[" + entry.getKey() + " = " + entry.getValue() + "]");
			}
		}
	}

	private static String format(String msg, Object... args) {
		// With args present, a format that does not fit them, such as i("%d", "x"), throws
		// IllegalFormatException.
		return args.length == 0 ? msg : String.format(msg, args);
	}
}
