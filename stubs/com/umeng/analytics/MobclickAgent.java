// Stand-in: replaces the analytics SDK entry point (com.umeng.analytics.MobclickAgent).
// Nothing is reported anywhere; calls are logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent(stand-in)";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume: " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause: " + context);
	}
}
