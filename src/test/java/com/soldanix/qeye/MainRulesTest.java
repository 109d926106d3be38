package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.constant.Constant;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.OrdinaryFileActivity;

import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Job 4, MainActivity's tab rules, and the emergency recording across the screens. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		// Null card folder, as StartApp also passes when no folder is named.
		camera = AppHost.startCamera(null);
		// The Wi-Fi link to the camera must exist before any test calls AppHost.launch.
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
	}

	@After
	public void tearDown() {
		AppHost.stop(camera);
	}

	/**
	 * The tags the tests compare against are "video", "doc", "setting", "helper" and "feedback".
	 */
	private static String tab(MainActivity main) {
		return main.getTabHost().getCurrentTabTag();
	}

	/** The dialog showing the given message, waited for at most the given time. */
	private static AlertDialog dialog(MainActivity main, int message, long millis) {
		String text = main.getString(message);
		// Read anew on every poll, because a newer dialog may replace the one seen before.
		Supplier<AlertDialog> latest = ShadowAlertDialog::getLatestAlertDialog;
		// Only a showing dialog whose message equals the resolved string resource counts, so an
		// older dialog with another text fails the wait.
		assertTrue(AppHost.runUntil(millis, () -> latest.get() != null && latest.get().isShowing()
				&& text.equals(String.valueOf(shadowOf(latest.get()).getMessage()))));
		return latest.get();
	}

	/**
	 * After the click, 100 ms of app time runs so that the button's handler has acted before the
	 * caller asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		AppHost.run(100);
	}

	@Test
	public void docAndSettingWaitOutLockAskToStopAndSettingNeedsLink() {
		MainActivity main = AppHost.launch();
		// Recording has started but the stop lock still holds; the next tap must be refused.
		assertTrue(AppHost.runUntil(3000, () -> Device.instance().getIsRecord() && !Device.instance().canStopRecord()));
		AppHost.tap(main.findViewById(R.id.main_btn_doc));
		assertEquals("video", tab(main));
		// Under the lock the doc tap is refused with a toast and no dialog, so the tab stays
		// "video".
		assertEquals(main.getString(R.string.recording_warn), LiveViewTest.lastToast());

		// Waits up to 6 s for the lock to end; only then do the taps ask to stop recording.
		assertTrue(AppHost.runUntil(6000, () -> Device.instance().canStopRecord()));
		AppHost.tap(main.findViewById(R.id.main_btn_setting));
		// Cancelling the stop dialog keeps the video tab.
		press(dialog(main, R.string.surestop_stting, 0), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("video", tab(main));
		AppHost.tap(main.findViewById(R.id.main_btn_doc));
		// Accepting it stops recording and switches to the doc tab.
		press(dialog(main, R.string.surestoprecording, 0), DialogInterface.BUTTON_POSITIVE);
		assertEquals("doc", tab(main));
		AppHost.startTab(main);
		assertTrue(AppHost.runUntil(1000, () -> camera.getScreen() == 1));

		camera.stop();
		assertTrue(AppHost.runUntil(3000, () -> Boolean.FALSE.equals(Device.instance().getStateValue("STATE_SOCKET_CONNECTED"))));
		AppHost.tap(main.findViewById(R.id.main_btn_setting));
		assertEquals("doc", tab(main));
		assertEquals(main.getString(R.string.connect_break), LiveViewTest.lastToast());
	}

	@Test
	public void cameraClockFarOffLeadsToSettings() {
		// The camera clock runs 660000 ms (11 minutes) ahead of the phone, which must raise the
		// traffic warning within 3 s of launch.
		camera.setClockOffsetMillis(11 * 60 * 1000);
		MainActivity main = AppHost.launch();
		press(dialog(main, R.string.trafficwarn, 3000), DialogInterface.BUTTON_POSITIVE);
		assertEquals("setting", tab(main));
	}

	@Test
	public void inFrontMusicIsMutedAndLandscapeHidesTabBar() {
		// Volume 5 is set before launch so that muting on launch and restoring on pause can both
		// be seen.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Without a stored volume, the launch saves the current value of 5 itself.
		new Preferences().remove(MainActivity.VOLUME);
		MainActivity main = AppHost.launch();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// setQualifiers only changes the resources' configuration, so the test passes the new
		// configuration to the activity itself.
		RuntimeEnvironment.setQualifiers("+land");
		main.onConfigurationChanged(main.getResources().getConfiguration());
		assertEquals(View.GONE, main.findViewById(R.id.radiogroup).getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
		main.onConfigurationChanged(main.getResources().getConfiguration());
		assertEquals(View.VISIBLE, main.findViewById(R.id.radiogroup).getVisibility());

		// Pausing puts the music volume back to the 5 that was set before launch.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Urgent marks; only help and feedback open; an open file list closes; video comes to the front. */
	@Test
	public void emergencyRecordingLocksTabsAndClosesFileList() {
		MainActivity main = AppHost.launch();
		// Taken before leaving the video tab so that its urgent mark can be checked after the
		// emergency starts.
		Activity video = main.getLocalActivityManager().getActivity("video");
		// The file list can only be reached once recording can be stopped, which may take up to 8
		// s.
		assertTrue(AppHost.runUntil(8000, () -> Device.instance().getIsRecord() && Device.instance().canStopRecord()));
		AppHost.tap(main.findViewById(R.id.main_btn_doc));
		press(dialog(main, R.string.surestoprecording, 0), DialogInterface.BUTTON_POSITIVE);
		Activity doc = AppHost.startTab(main);
		doc.findViewById(R.id.doc_ordinary_video).performClick();
		// Robolectric only records the started intent, so the list activity is built from it by
		// hand.
		Intent open = shadowOf(doc).getNextStartedActivity();
		OrdinaryFileActivity list = Robolectric.buildActivity(OrdinaryFileActivity.class, open).setup().get();

		// The emergency must close the open list within 7 s and bring the video tab to the front.
		camera.setEmergency(true);
		assertTrue(AppHost.runUntil(7000, list::isFinishing));
		assertEquals("video", tab(main));
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_urgent).getVisibility());
		// Both setting and doc are refused; the toast checked is the one left by the doc tap.
		AppHost.tap(main.findViewById(R.id.main_btn_setting));
		AppHost.tap(main.findViewById(R.id.main_btn_doc));
		assertEquals("video", tab(main));
		assertEquals(main.getString(R.string.urgentrecording_inoperable), LiveViewTest.lastToast());
		AppHost.tap(main.findViewById(R.id.main_btn_helper));
		assertEquals("helper", tab(main));
		AppHost.tap(main.findViewById(R.id.main_btn_feedback));
		assertEquals("feedback", tab(main));
		// Constant.FEEDBACK_STATE is static and outlives this test, so it is put back to 0 after
		// the feedback tab has been shown.
		Constant.FEEDBACK_STATE = 0;
	}
}
