package com.soldanix.qeye;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the host's part and no more. Starts the camera stand-in on the card
 * folder named by -Dqeye.card (an empty card by default), reports the camera's Wi-Fi, builds
 * SplashActivity, runs through the splash into MainActivity, starts the current tab, runs
 * -Dqeye.seconds (5) seconds, writes target/start.png and prints what is on screen.
 * Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// An empty value stands for no card folder, so startCamera gets null.
		String card = System.getProperty("qeye.card", "");
		CameraStandIn camera = AppHost.startCamera(card.isEmpty() ? null : new File(card));
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
		MainActivity main = AppHost.launch();
		// Seconds times 1000: the default 5 runs 5000. A value that is not a whole number throws
		// NumberFormatException here.
		AppHost.run(Long.parseLong(System.getProperty("qeye.seconds", "5")) * 1000);

		View screen = main.getWindow().getDecorView();
		// createBitmap throws on a width or height of 0, so the decor view must already be laid
		// out by launch and run.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening it fails if target/ does not
		// exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// getActivity gives null when no activity was started under the current tab's tag, and the
		// print below would then throw.
		Activity tab = main.getLocalActivityManager().getActivity(main.getTabHost().getCurrentTabTag());
		System.out.println("On screen: " + main.getClass().getSimpleName() + ", tab "
				+ main.getTabHost().getCurrentTabTag() + ": " + tab.getClass().getSimpleName()
				+ "; camera link " + (Device.instance().isNetConnected() ? "up" : "down")
				+ "; screen written to " + png.getAbsolutePath());
		camera.stop();
	}
}
