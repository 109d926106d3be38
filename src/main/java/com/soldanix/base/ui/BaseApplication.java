/*
 * Application subclass that publishes itself through getApp, prepares storage folders at startup
 * and handles crashes on every thread. onCreate stores the instance, installs itself as the
 * default uncaught exception handler, creates the app folders and hands the context to OwlEye.
 * showToast shows one custom-layout toast at a time from any thread, and uncaughtException
 * restores a saved music volume before killing the process. A WiFi name is kept in a static field
 * shared through its getter and setter.
 */
package com.soldanix.base.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.base.util.UtilSystem;
import com.soldanix.qeye.Config;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.Preferences;
import com.soldanix.qeye.R;

import java.io.File;
import java.io.IOException;

import org.videolan.vlc.VLCApplication;

public class BaseApplication extends VLCApplication implements Thread.UncaughtExceptionHandler {
	private static String wifiName = "";

	public static String getWifiName() {
		return wifiName;
	}

	public static void setWifiName(String wifiName) {
		BaseApplication.wifiName = wifiName;
	}

	private static BaseApplication application;
	final String APP_KEY = "YOUR_APP_KEY";
	private Toast toast;

	/**
	 * Null until onCreate has run.
	 */
	public static BaseApplication getApp() {
		return application;
	}

	public void showBreak() {
		String message = getString(R.string.connect_break);
		showToast(message);
	}

	public synchronized void showToast(final String message) {
		// Device's card and link checks call this from worker threads; a toast needs the main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					showToast(message);
				}
			});
			return;
		}
		// Cancelling the previous toast makes a new message replace it rather than wait behind it.
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(this);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.toast_view, null);
		TextView textView = (TextView) linearLayout.findViewById(R.id.toast_text);
		textView.setText(message);
		toast.setView(linearLayout);
		toast.show();

	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		Thread.setDefaultUncaughtExceptionHandler(this);

		File file = new File(Config.FILE_DIR);
		if (!file.exists())
			file.mkdirs();
		// A .nomedia file keeps the Android media scanner from indexing the qeye folder.
		File noMediaFile = new File(UtilSystem.getSDPath() + "/qeye/", ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		File fileSave = new File(Config.FILE_DIR_SAVE);
		if (!fileSave.exists()) {
			fileSave.mkdirs();
			Uri uri = Uri.fromFile(fileSave);
			// A scan broadcast for the newly made save folder makes it visible to the media store.
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(scanIntent);
		} else if (!fileSave.isDirectory() && fileSave.canWrite()) {
			fileSave.delete();
			fileSave.mkdirs();
		}

		File fileDir = new File(Config.IMAGES_DIR);
		if (!fileDir.exists())
			fileDir.mkdirs();

		File fileObj = new File(Config.OBJ_DIR);
		if (!fileObj.exists())
			fileObj.mkdirs();

		OwlEye oe = OwlEye.getInstance();
		oe.setContext(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Preferences preferences = new Preferences();
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A stored value of 0 means no volume was saved; the key is removed afterwards so a later
		// crash does not reapply it.
		int volume = preferences.getInt("VOLUME", 0);
		if (volume != 0) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		preferences.remove("VOLUME");
		ex.printStackTrace();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
