package com.soldanix.qeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.soldanix.camera.CameraStandIn;
import com.soldanix.qeye.ui.MainActivity;
import com.soldanix.qeye.ui.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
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

	/** Opens the setting tab as a user does: after the stop lock, through the stop-recording dialog. */
	static SettingActivity openSettings(MainActivity main) {
		AppHost.run(6000);
		AppHost.runUntil(10000, () -> Device.instance().getIsRecord() && Device.instance().canStopRecord());
		AppHost.tap(main.findViewById(R.id.main_btn_setting));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		Activity tab = AppHost.startTab(main);
		AppHost.run(500);
		return (SettingActivity) tab;
	}

	@Test
	public void showsLoadedSettingsAndChangesReachDevice() {
		SettingActivity setting = openSettings(AppHost.launch());
		CheckBox sound = (CheckBox) setting.findViewById(R.id.setting_sound);
		SeekBar sensor = (SeekBar) setting.findViewById(R.id.setting_sensor_seekbar);
		assertEquals(camera.getSound() == 1, sound.isChecked());
		assertEquals(camera.getGsensor(), sensor.getProgress());

		sound.performClick();
		shadowOf(sensor).getOnSeekBarChangeListener().onProgressChanged(sensor, 2, true);
		assertEquals(!(camera.getSound() == 1), Device.instance().getIsSoundEnable());
		assertEquals(2, Device.instance().getGSensor());
		assertFalse(sound.isChecked() == (camera.getSound() == 1));
		assertTrue(Device.instance().isNetConnected());
	}
}
