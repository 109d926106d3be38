/*
 * Starts a CameraStandIn and reports the phone as joined to its Wi-Fi before each test, and stops
 * it afterwards. The single test launches the app through the splash screen and checks that the
 * main screen's "video" tab holds a VideoActivity and that Device sees the network as connected.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertTrue;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = AppHost.startCamera(null);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
	}

	@After
	public void tearDown() {
		// Stopping after each test resets the shared Device so the next test starts unlinked.
		AppHost.stop(camera);
	}

	@Test
	public void splashOpensMainWithLiveView() {
		MainActivity main = AppHost.launch();
		assertTrue(main.getLocalActivityManager().getActivity("video") instanceof VideoActivity);
		assertTrue(Device.instance().isNetConnected());
	}
}
