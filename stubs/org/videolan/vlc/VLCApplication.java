// Stand-in: replaces the video library's Application class (org.videolan.vlc.VLCApplication),
// which the app's BaseApplication extends. Only what the app calls: the application context.
package org.videolan.vlc;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class VLCApplication extends Application {
	private static final String TAG = "VLCApplication(stand-in)";
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		Log.i(TAG, "onCreate: app context " + appContext);
	}

	public static Context getAppContext() {
		return appContext;
	}
}
