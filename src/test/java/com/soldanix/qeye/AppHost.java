package com.soldanix.qeye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Timer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the start and the tests: the camera stand-in, the phone's Wi-Fi, the main
 * looper run beside real time (the socket), and TabHost's start of a tab's activity.
 */
public class AppHost {
	/**
	 * Fixed values that tests pass to connectWifi.
	 */
	public static final String SSID = "Q_EYE_1234";
	public static final int NET_ID = 7;
	/** The MainActivity of the last launch, until stop. */
	private static MainActivity launched;

	public static CameraStandIn startCamera(File card) throws Exception {
		if (card == null) {
			// When no card is given, a new temporary directory is used; it is not deleted here.
			card = Files.createTempDirectory("card").toFile();
		}
		CameraStandIn camera = new CameraStandIn(card);
		camera.start();
		return camera;
	}

	/**
	 * Stops the camera and drops the app's link to it, for the next test. The timer of the last
	 * launch's live view is cancelled, as its onDestroy does, so its thread posts nothing into the
	 * next test's looper; the screen is not paused, which would move the phone's Wi-Fi.
	 */
	public static void stop(CameraStandIn camera) {
		camera.stop();
		Device.instance().setDisable();
		if (launched != null) {
			Activity video = launched.getLocalActivityManager().getActivity("video");
			((Timer) ReflectionHelpers.getField(video, "timer")).cancel();
			// Clearing launched means a second stop does not cancel the same timer again.
			launched = null;
		}
	}

	/** A finger's tap: down and up, as MainActivity's tab buttons read it. */
	public static void tap(View view) {
		// Both events are at 0,0 with time 0; MainActivity's tab buttons only need a down followed
		// by an up.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Gives the looper time to run whatever the tap posted.
		run(100);
	}

	/** Reports a connected Wi-Fi network with this SSID, as the phone would. */
	public static void connectWifi(String ssid, int networkId) {
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	/** Runs the main looper's clock and real time together, so socket replies are handled. */
	public static void run(long millis) {
		// Works in 50 ms steps, each with a real sleep so socket threads can deliver before the
		// looper runs. run(120) takes three steps, or 150 ms; run(0) takes none.
		for (long t = 0; t < millis; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs until the condition holds, at most the given time; returns whether it held. */
	public static boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
		// The condition is checked before each step and once more at the end, so it may become
		// true during the last step and still count.
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
			run(50);
		}
		return condition.getAsBoolean();
	}

	/**
	 * SplashActivity, 3 s, then the MainActivity it opens; its first tab's activity is created with
	 * it and resumed by it, as TabHost and ActivityGroup do.
	 */
	public static MainActivity launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 3100 ms covers the splash's 3 s delay plus one step.
		run(3100);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
		launched = controller.get();
		// The tab is started after create but before start and resume, so its activity exists when
		// MainActivity resumes it.
		startTab(launched);
		// Returns the same instance as launched, which stop uses afterward.
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Starts the current tab's activity as TabHost would and shows it in the tab content. */
	public static Activity startTab(MainActivity main) {
		TabHost tabHost = main.getTabHost();
		String tag = tabHost.getCurrentTabTag();
		Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
		Window window = main.getLocalActivityManager().startActivity(tag, intent);
		FrameLayout content = (FrameLayout) main.findViewById(android.R.id.tabcontent);
		// Clears the old tab content so only the new tab's decor view is shown.
		content.removeAllViews();
		content.addView(window.getDecorView());
		Activity child = main.getLocalActivityManager().getActivity(tag);
		// Sets the parent so that getParent() in the tab's activity returns main, as under a real
		// ActivityGroup.
		shadowOf(child).setParent(main);
		return child;
	}
}
