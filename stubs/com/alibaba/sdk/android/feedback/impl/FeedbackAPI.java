// Stand-in: replaces the feedback-service SDK entry point
// (com.alibaba.sdk.android.feedback.impl.FeedbackAPI). No feedback screen or service; calls are
// logged.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FeedbackAPI {
	private static final String TAG = "FeedbackAPI(stand-in)";

	public static void initAnnoy(Application application, String appKey) {
		Log.i(TAG, "initAnnoy: application=" + application + " appKey=" + appKey);
	}

	public static void setUICustomInfo(Map<String, String> map) {
		Log.i(TAG, "setUICustomInfo: " + map);
	}

	public static void openFeedbackActivity(Context context) {
		Log.i(TAG, "openFeedbackActivity: " + context);
	}
}
