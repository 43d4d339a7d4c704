/*
 * Wrappers over android.util.Log that log a null message as the text "null" and use "DevLog" in
 * place of a null or empty tag. The level methods check isDebug, which nothing in this class
 * changes, while log writes at error level with no check.
 */
package com.fennovel.app.common;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "DevLog";
	private static boolean isDebug = true;

	/**
	 * Not gated by isDebug, so it always logs.
	 */
	public static void log(String msg) {
		Log.e(TAG, msg == null ? "null" : msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v((isStrEmpty(tag)) ? TAG : tag, msg == null ? "null" : msg);
		}
	}

	/**
	 * These one-argument forms pass TAG to the two-argument form, where the isDebug check happens.
	 */
	public static void v(String msg) {
		v(TAG, msg == null ? "null" : msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d((isStrEmpty(tag)) ? TAG : tag, msg == null ? "null" : msg);
		}
	}

	public static void d(String msg) {
		d(TAG, msg == null ? "null" : msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i((isStrEmpty(tag)) ? TAG : tag, msg == null ? "null" : msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg == null ? "null" : msg);
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w((isStrEmpty(tag)) ? TAG : tag, msg == null ? "null" : msg);
		}
	}

	public static void w(String msg) {
		w(TAG, msg == null ? "null" : msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e((isStrEmpty(tag)) ? TAG : tag, msg == null ? "null" : msg);
		}
	}

	public static void e(String msg) {
		e(TAG, msg == null ? "null" : msg);
	}

	/**
	 * Treats null and "" alike; a tag of spaces is kept as is.
	 */
	private static boolean isStrEmpty(String str) {
		return str == null || str.equals("");
	}
}
