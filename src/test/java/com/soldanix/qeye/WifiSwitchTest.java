package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The splash's choice of the camera network, and OwlEye's switching to it and back. */
@RunWith(RobolectricTestRunner.class)
public class WifiSwitchTest {
	private CameraStandIn camera;
	private WifiManager wifi;
	/**
	 * Ids returned by saved(), removed in tearDown so no later test sees these networks as saved.
	 */
	private final List<Integer> added = new ArrayList<Integer>();

	@Before
	public void setUp() {
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// -1 is the value the tests expect when no camera network was picked, so the singleton is
		// reset here.
		OwlEye.getInstance().netID = -1;
	}

	@After
	public void tearDown() {
		if (camera != null) {
			AppHost.stop(camera);
		}
		Device.instance().setDisable();
		for (int id : added) {
			wifi.removeNetwork(id);
		}
		// Clears the scan list so the next test starts with no network in range.
		shadowOf(wifi).setScanResults(new ArrayList<ScanResult>());
		// Turns Wi-Fi back on, since ssidReportWithWifiOffIsKept leaves it off.
		wifi.setWifiEnabled(true);
		Retry.paths.clear();
		OwlEye.getInstance().netID = -1;
	}

	/** A saved network, as the phone's Wi-Fi settings hold it (quoted SSID). */
	private int saved(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		int id = wifi.addNetwork(config);
		added.add(id);
		return id;
	}

	/** The phone is on its home network and has the camera's SSID saved from an earlier run. */
	private int[] homeWithSavedCamera() {
		int home = saved("HOME");
		int cam = saved(AppHost.SSID);
		AppHost.connectWifi("HOME", home);
		// Stands in for an SSID stored by an earlier run, which the splash compares with the saved
		// and scanned networks.
		RuntimeEnvironment.getApplication().getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE)
				.edit().putString("ssid", AppHost.SSID).commit();
		return new int[] {home, cam};
	}

	private void inRange(String ssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// Replaces the whole scan list, so the given SSID is the only network in range.
		shadowOf(wifi).setScanResults(Collections.singletonList(result));
	}

	@Test
	public void splashPicksSavedCameraNetworkOnlyInRange() {
		int cam = homeWithSavedCamera()[1];
		// The camera's network is saved but not in range, so netID must stay -1.
		inRange("OTHER");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(-1, OwlEye.getInstance().netID);

		inRange(AppHost.SSID);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(cam, OwlEye.getInstance().netID);
	}

	@Test
	public void splashTakesCurrentCameraNetworkAndKeepsReportedSsid() throws Exception {
		camera = AppHost.startCamera(null);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
		AppHost.launch();
		assertEquals(AppHost.NET_ID, OwlEye.getInstance().netID);
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(AppHost.runUntil(6000, () -> camera.getSsid().equals(
				app.getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE).getString("ssid", ""))));
	}

	@Test
	public void owlEyeMovesPhoneToCameraNetworkAndGivesOldOneBack() throws Exception {
		camera = AppHost.startCamera(null);
		int[] ids = homeWithSavedCamera();
		inRange(AppHost.SSID);
		MainActivity main = AppHost.launch();
		// After launch, the phone is connected to the camera's saved network and the home network
		// is disabled.
		assertEquals(ids[1], wifi.getConnectionInfo().getNetworkId());
		assertFalse(shadowOf(wifi).isNetworkEnabled(ids[0]));

		// A recording queued in Retry.paths, which leaving the screen must hand to the media
		// scanner.
		String done = Config.FILE_DIR + "MOV_2612121530.MP4";
		Retry.paths.add(done);
		// Pause and then stop, in lifecycle order, to trigger the switch back.
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnStop(main);
		// The home network is connected and enabled again, and the camera's network is disabled.
		assertEquals(ids[0], wifi.getConnectionInfo().getNetworkId());
		assertTrue(shadowOf(wifi).isNetworkEnabled(ids[0]));
		assertFalse(shadowOf(wifi).isNetworkEnabled(ids[1]));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(done));
		assertTrue(Retry.paths.isEmpty());
	}

	/** Already on the camera's network: leaving gives back no other saved network. */
	@Test
	public void owlEyeEnablesNoOtherNetworkWhenPhoneWasOnCamera() throws Exception {
		camera = AppHost.startCamera(null);
		int other = saved("OTHER");
		// Disabled first, so that re-enabling it on leave would fail the assertion.
		wifi.disableNetwork(other);
		AppHost.connectWifi(AppHost.SSID, saved(AppHost.SSID));
		MainActivity main = AppHost.launch();
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnStop(main);
		assertFalse(shadowOf(wifi).isNetworkEnabled(other));
	}

	/** The camera tells its SSID while the phone's Wi-Fi is off: saved networks can't be read. */
	@Test
	public void ssidReportWithWifiOffIsKept() throws Exception {
		camera = AppHost.startCamera(null);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
		AppHost.launch();
		wifi.setWifiEnabled(false);
		Context app = RuntimeEnvironment.getApplication();
		// Cleared so that a match can come only from the camera's report.
		app.getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE).edit().putString("ssid", "").commit();
		Device.instance().requestSSID();
		assertTrue(AppHost.runUntil(2000, () -> camera.getSsid().equals(
				app.getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE).getString("ssid", ""))));
		AppHost.run(500);
	}
}
