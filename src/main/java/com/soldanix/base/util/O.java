/*
 * Logging helpers: the o methods write info logs prefixed with lxit, skipped while isRelease is
 * true, and the others pass straight to Log.
 */
package com.soldanix.base.util;

import android.util.Log;

public class O {
	private static final String TAG = "SVeye";
	private static boolean isRelease = false;

	public static void o(Object sb) {
		o(TAG, sb);
	}

	public static void o(String tag, Object sb) {
		if (!isRelease) {
			Log.i(tag, "lxit: " + sb);
		}

	}

	/**
	 * Each byte becomes two uppercase hex digits and a space, so {10, -1} logs as 0A FF.
	 */
	public static void o(byte[] buffer) {
		if (!isRelease) {
			String temp = "";
			for (byte b : buffer) {
				temp += String.format("%1$02X ", b);
			}
			o(TAG, temp);
		}

	}

	public static void e(String tag, String string) {
		Log.e(tag, string);
	}

	public static void d(String tag, String string) {
		Log.e(tag, string);
	}

	public static void w(String tag, String string) {
		Log.w(tag, string);
	}

	public static void v(String tag, String string) {
		Log.v(tag, string);
	}
}
