/*
 * Tests of the live-view tab against CameraStandIn. MainActivity is launched, the video tab is
 * taken from its LocalActivityManager, and buttons are tapped while AppHost advances the looper;
 * the camera's own state and counters are then read back. Recording is already on after launch, so
 * the record button first meets the stop lock and later a stop question.
 */
package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5, VideoActivity: record and stop, the stop lock, REC mark, zoom, the voice box. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = AppHost.startCamera(null);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
	}

	@After
	public void tearDown() {
		AppHost.stop(camera);
	}

	static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Taps the record button and, when a stop dialog comes, presses OK. */
	private static void tapRecord(Activity video) {
		// Counting the shown dialogs tells whether this tap opened a new one; OK is pressed only
		// then.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		video.findViewById(R.id.recording).performClick();
		AppHost.run(100);
		if (ShadowAlertDialog.getShownDialogs().size() > dialogs) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		AppHost.run(400);
	}

	@Test
	public void recordStopsAfterConfirmOnceTheLockEnds() {
		MainActivity main = AppHost.launch();
		Activity video = main.getLocalActivityManager().getActivity("video");
		View rec = video.findViewById(R.id.player_rec);
		// Recording starts by itself at launch, and the REC mark is visible while the stop lock is
		// still on.
		assertTrue(AppHost.runUntil(2000, () -> rec.getVisibility() == View.VISIBLE && !Device.instance().canStopRecord()));
		assertEquals(1, camera.getRecordingState());

		// within 5 s of the start the stop is refused with a toast
		tapRecord(video);
		assertEquals(video.getString(R.string.recording_warn), lastToast());
		assertEquals(1, camera.getRecordingState());

		// The test waits up to 6 s for the lock to end.
		assertTrue(AppHost.runUntil(6000, () -> Device.instance().canStopRecord()));
		int shown = ShadowAlertDialog.getShownDialogs().size();
		tapRecord(video);
		// Exactly one new dialog, the stop question, appeared, and confirming it stopped the
		// camera and hid REC.
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(0, camera.getRecordingState());
		assertEquals(View.GONE, rec.getVisibility());

		// a tap starts it again, without asking
		tapRecord(video);
		// Starting again opens no dialog.
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(1, camera.getRecordingState());
		assertEquals(View.VISIBLE, rec.getVisibility());
	}

	@Test
	public void zoomReachesCameraAndVoiceBoxFollowsItsSound() {
		Activity video = AppHost.launch().getLocalActivityManager().getActivity("video");
		// One zoom-in and two zoom-outs, one of them from the landscape control, must all reach
		// the camera.
		video.findViewById(R.id.zoomin).performClick();
		video.findViewById(R.id.zoomout).performClick();
		video.findViewById(R.id.land_zoomout).performClick();
		assertTrue(AppHost.runUntil(2000, () -> camera.getZoomInCount() == 1 && camera.getZoomOutCount() == 2));

		// The camera's sound is on, and both voice boxes, portrait and landscape, must come to
		// match it.
		assertEquals(1, camera.getSound());
		assertTrue(AppHost.runUntil(2000, () -> ((CheckBox) video.findViewById(R.id.voice)).isChecked()));
		assertTrue(((CheckBox) video.findViewById(R.id.land_voice)).isChecked());
	}
}
