package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.OrdinaryFileActivity;
import com.soldanix.qeye.ui.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private File card;
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		card = Files.createTempDirectory("card").toFile();
		camera = AppHost.startCamera(card);
		AppHost.connectWifi(AppHost.SSID, AppHost.NET_ID);
	}

	@After
	public void tearDown() {
		AppHost.stop(camera);
	}

	/** Opens the setting tab as a user does: after the stop lock, through the stop-recording dialog. */
	static SettingActivity openSettings(MainActivity main) {
		// Six seconds of app time run first; the runUntil result is not asserted, so a lock that
		// never ends shows up later as a failed cast or missing dialog.
		AppHost.run(6000);
		AppHost.runUntil(10000, () -> Device.instance().getIsRecord() && Device.instance().canStopRecord());
		AppHost.tap(main.findViewById(R.id.main_btn_setting));
		// Accepts the stop-recording dialog raised by the setting tap.
		ok();
		Activity tab = AppHost.startTab(main);
		// 500 ms of app time lets the setting screen load the camera's values.
		AppHost.run(500);
		return (SettingActivity) tab;
	}

	/** The latest dialog's positive button. */
	static void ok() {
		// Presses whichever dialog is latest, so it must be called right after the expected dialog
		// appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
	}

	static String toast() {
		// Reads the text view of the app's own toast layout; with no toast shown, getLatestToast
		// is null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void showsLoadedSettingsAndSavedChangesReachCamera() throws Exception {
		// A 300000 ms (5 minute) lead: the loaded time must show it, and after saving the camera
		// clock must be back within 90 s of the phone's.
		camera.setClockOffsetMillis(5 * 60000);
		MainActivity main = AppHost.launch();
		SettingActivity setting = openSettings(main);
		CheckBox sound = (CheckBox) setting.findViewById(R.id.setting_sound);
		SeekBar sensor = (SeekBar) setting.findViewById(R.id.setting_sensor_seekbar);
		SeekBar segment = (SeekBar) setting.findViewById(R.id.setting_time_seekbar);
		CheckBox detect = (CheckBox) setting.findViewById(R.id.setting_detecting);
		TextView time = (TextView) setting.findViewById(R.id.setting_time);
		assertEquals(camera.getSound() == 1, sound.isChecked());
		assertEquals(camera.getGsensor(), sensor.getProgress());
		assertEquals(camera.isDetect(), detect.isChecked());
		// The time is shown to the minute, so the 90 s tolerance covers the dropped seconds plus
		// the time the test takes to run.
		long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time.getText().toString()).getTime();
		assertTrue(Math.abs(shown - camera.getClockMillis()) < 90000);

		// Five changes: sound and detection toggled, both seek bars moved to 2 as if by the user,
		// and the time set by tapping it.
		sound.performClick();
		shadowOf(sensor).getOnSeekBarChangeListener().onProgressChanged(sensor, 2, true);
		shadowOf(segment).getOnSeekBarChangeListener().onProgressChanged(segment, 2, true);
		detect.performClick();
		time.performClick();
		AppHost.run(100);
		// leaving the tab asks to save; the tapped tab comes up behind the dialog
		AppHost.tap(main.findViewById(R.id.main_btn_video));
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.suresaved), shadowOf(save).getMessage().toString());
		assertEquals("video", main.getTabHost().getCurrentTabTag());
		// whatever the live view's voice box shows, the saved setting decides it
		CheckBox voice = (CheckBox) AppHost.startTab(main).findViewById(R.id.voice);
		voice.setChecked(true);
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);

		assertTrue(AppHost.runUntil(5000, () -> camera.getLastSettings() != null));
		assertEquals(0, camera.getSound());
		assertEquals(2, camera.getGsensor());
		// The segment seek bar's progress 2 arrives as the camera's file type index 2.
		assertEquals(2, camera.getFileTypeIndex());
		assertFalse(camera.isDetect());
		assertTrue(Math.abs(camera.getClockMillis() - System.currentTimeMillis()) < 90000);
		assertTrue(AppHost.runUntil(3000, () -> !voice.isChecked()));
		assertEquals(main.getString(R.string.usesure), toast());
		// After saving, the tab the user tapped stays current.
		assertEquals("video", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void unchangedSettingsLeaveQuietlyAndCameraDateAfter2038IsRefused() {
		MainActivity main = AppHost.launch();
		openSettings(main);
		// The dialog still latest after openSettings is the stop-recording one; leaving without
		// changes must not show a new one.
		AlertDialog stopRecord = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.tap(main.findViewById(R.id.main_btn_video));
		AppHost.startTab(main);
		assertSame(stopRecord, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("video", main.getTabHost().getCurrentTabTag());

		// The offset moves the camera clock to 2040-01-01T04:00Z, whatever the phone's time is.
		camera.setClockOffsetMillis(Instant.parse("2040-01-01T04:00:00Z").toEpochMilli() - System.currentTimeMillis());
		SettingActivity setting = openSettings(main);
		// The loaded date is refused with a toast naming the 2038/01/01 limit, and the field does
		// not show the 2040 date.
		assertEquals(main.getString(R.string.timerequest) + "2038/01/01", toast());
		assertFalse(((TextView) setting.findViewById(R.id.setting_time)).getText().toString().startsWith("2040"));
	}

	@Test
	public void savingWithoutLinkShowsBreak() {
		MainActivity main = AppHost.launch();
		// One change, so leaving the tab later asks to save.
		openSettings(main).findViewById(R.id.setting_sound).performClick();
		AppHost.run(100);
		camera.stop();
		assertTrue(AppHost.runUntil(3000, () -> !Device.instance().isNetConnected()));
		AppHost.tap(main.findViewById(R.id.main_btn_helper));
		// Clears older toasts so that the toast read afterwards comes from the save attempt.
		ShadowToast.reset();
		ok();
		AppHost.run(300);
		assertEquals(main.getString(R.string.connect_break), toast());
	}

	@Test
	public void ssidAndPasswordNeedBothAndReachCamera() {
		SettingActivity setting = openSettings(AppHost.launch());
		setting.findViewById(R.id.setting_activity_password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText ssid = (EditText) dialog.findViewById(R.id.ssid);
		EditText password = (EditText) dialog.findViewById(R.id.password);
		// The dialog opens filled with the camera's current SSID.
		assertEquals(camera.getSsid(), ssid.getText().toString());

		ssid.setText("");
		dialog.findViewById(R.id.tv_ok).performClick();
		assertEquals(setting.getString(R.string.ssid_require), toast());
		ssid.setText("Q_EYE_5678");
		// A password of one space is refused like an empty one.
		password.setText(" ");
		dialog.findViewById(R.id.tv_ok).performClick();
		assertEquals(setting.getString(R.string.password_require), toast());
		// After both refusals the camera still holds the SSID it started with.
		AppHost.run(500);
		assertEquals(AppHost.SSID, camera.getSsid());

		password.setText("87654321");
		dialog.findViewById(R.id.tv_ok).performClick();
		assertTrue(AppHost.runUntil(3000, () -> "Q_EYE_5678".equals(camera.getSsid())));
		assertEquals("87654321", camera.getPassword());
		AppHost.run(300);
		assertEquals(setting.getString(R.string.usesure), toast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void formatAsksThenEmptiesCardAndFileList() throws Exception {
		// One 1000-byte file on the card; it must still be there until formatting is confirmed.
		Files.write(new File(card, "MOV_2612121530.MP4").toPath(), new byte[1000]);
		MainActivity main = AppHost.launch();
		SettingActivity setting = openSettings(main);
		setting.findViewById(R.id.formatting).performClick();
		assertEquals(setting.getString(R.string.sure_formating), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, card.list().length);
		ok();
		assertTrue(AppHost.runUntil(3000, () -> card.list().length == 0));
		AppHost.run(300);
		assertEquals(setting.getString(R.string.formatinging), toast());

		AppHost.tap(main.findViewById(R.id.main_btn_doc));
		// Accepts the dialog raised by the doc tap before the doc tab's activity is started.
		ok();
		Activity doc = AppHost.startTab(main);
		doc.findViewById(R.id.doc_ordinary_video).performClick();
		Intent next;
		// Skips any other started activities up to the file list's intent.
		do {
			next = shadowOf(doc).getNextStartedActivity();
		} while (!next.getComponent().getClassName().equals(OrdinaryFileActivity.class.getName()));
		Activity list = Robolectric.buildActivity(OrdinaryFileActivity.class, next).setup().get();
		// Six seconds let the list load from the camera before the rows are counted.
		AppHost.run(6000);
		ListView files = (ListView) list.findViewById(R.id.doc_listView);
		// Counts only file rows, leaving out header and footer views.
		assertEquals(0, files.getCount() - files.getHeaderViewsCount() - files.getFooterViewsCount());
	}

	@Test
	public void upgradeAsksThenShowsCameraAnswer() throws Exception {
		SettingActivity setting = openSettings(AppHost.launch());
		setting.findViewById(R.id.setting_activity_update).performClick();
		assertEquals(setting.getString(R.string.sure_upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no fw.bin on the card, the camera's answer shows upgradefailed.
		ok();
		assertTrue(AppHost.runUntil(3000, () -> setting.getString(R.string.upgradefailed).equals(toast())));

		// Once a 10-byte fw.bin is on the card, the same steps show upgradeing instead.
		Files.write(new File(card, "fw.bin").toPath(), new byte[10]);
		setting.findViewById(R.id.setting_activity_update).performClick();
		ok();
		assertTrue(AppHost.runUntil(3000, () -> setting.getString(R.string.upgradeing).equals(toast())));
	}

	@Test
	public void versionShowsCameraAndAppVersions() {
		SettingActivity setting = openSettings(AppHost.launch());
		// The version dialog arrives some time after the click, so the test waits until the latest
		// dialog differs from this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		setting.findViewById(R.id.setting_activity_version).performClick();
		assertTrue(AppHost.runUntil(3000, () -> ShadowAlertDialog.getLatestAlertDialog() != before));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = {R.id.version_hwVersion, R.id.version_hwVersionTime, R.id.version_fwVersion, R.id.version_fwVersionTime,
				R.id.version_appVersion, R.id.version_appVersionTime};
		String[] expected = {"HW1.0", "2026-01-01", "FW1.0", "2026-06-01", "1.0", setting.getString(R.string.version_time)};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
		}
	}
}
