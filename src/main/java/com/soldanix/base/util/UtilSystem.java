/*
 * Reads the external storage root path and the screen size in pixels from the platform.
 */
package com.soldanix.base.util;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

public class UtilSystem {

	/**
	 * 外部存储根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWidth(Context context) {
		// The metrics come from the context's current resources, so the result matches the
		// configuration at the time of the call.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
