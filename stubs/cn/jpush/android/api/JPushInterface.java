// Stand-in: replaces the push-service SDK entry point (cn.jpush.android.api.JPushInterface).
// No push service is contacted; calls are logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface(stand-in)";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode: " + debug);
	}

	public static void init(Context context) {
		Log.i(TAG, "init: " + context);
	}
}
