/*
 * While the screen is resumed it listens to Device for six state keys. It fills its views from
 * Device's cached values and asks the device for fresh ones. Incoming states redraw the views,
 * show toasts or open the version dialog. Clicks and user drags on the seek bars call Device
 * setters or commands. onPause drops the listener, so Device callbacks reach this screen only
 * between resume and pause.
 */
package com.soldanix.qeye.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.base.ui.BaseActivity;
import com.soldanix.base.ui.BaseApplication;
import com.soldanix.base.util.UtilOther;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.DeviceListenerInterface;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;
import com.soldanix.qeye.commandlib.Cmd_0204;
import com.soldanix.qeye.model.Version;

import java.util.Date;

/**
 * 设置界面：显示设备设置，用户的修改写入Device，由MainActivity的保存对话框发送给设备
 */
public class SettingActivity extends BaseActivity {

	private CheckBox soundBox;
	private SeekBar sensorSeekBar;
	private SeekBar timeSeekBar;
	private CheckBox detectBox;
	private TextView timeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		soundBox = (CheckBox) findViewById(R.id.setting_sound);
		sensorSeekBar = (SeekBar) findViewById(R.id.setting_sensor_seekbar);
		timeSeekBar = (SeekBar) findViewById(R.id.setting_time_seekbar);
		detectBox = (CheckBox) findViewById(R.id.setting_detecting);
		timeText = (TextView) findViewById(R.id.setting_time);

		// All taps share one listener that branches on the view id.
		soundBox.setOnClickListener(clickListener);
		detectBox.setOnClickListener(clickListener);
		timeText.setOnClickListener(clickListener);
		findViewById(R.id.formatting).setOnClickListener(clickListener);
		findViewById(R.id.setting_activity_password).setOnClickListener(clickListener);
		findViewById(R.id.setting_activity_update).setOnClickListener(clickListener);
		findViewById(R.id.setting_activity_version).setOnClickListener(clickListener);
		sensorSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
		timeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Device.instance().setActivity(R.id.main_btn_setting);
		Device.instance().setHaveToRecord(true);
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onResume();
		// These registrations are undone by removeListener in onPause. Registering on each resume
		// keeps updates limited to the visible screen.
		Device.instance().addListener("STATE_SETTING_LOADED", settingListener);
		Device.instance().addListener("STATE_TIME", settingListener);
		Device.instance().addListener("STATE_PASSWORD_STTING", settingListener);
		Device.instance().addListener("STATE_SDCARD", settingListener);
		Device.instance().addListener("STATE_UPGRADE_SDCARD", settingListener);
		Device.instance().addListener("STATE_VERSION", settingListener);
		// Cached values are shown first so the screen is filled at once. loadSetting's reply
		// arrives later as STATE_SETTING_LOADED, which calls showSetting again.
		showSetting();
		Device.instance().loadSetting();
	}

	@Override
	protected void onPause() {
		// The listener is removed before OwlEye pauses, so no state update touches these views
		// after the screen has gone.
		Device.instance().removeListener(settingListener);
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		OwlEye owlEye = OwlEye.getInstance();
		owlEye.onStop();
		super.onStop();
	}

	/**
	 * setChecked does not fire the click listener, and programmatic setProgress arrives with
	 * fromUser false, so redrawing never writes values back into Device.
	 */
	private void showSetting() {
		Device device = Device.instance();
		soundBox.setChecked(device.getIsSoundEnable());
		sensorSeekBar.setProgress(device.getGSensor());
		timeSeekBar.setProgress(device.getFileSaveModeItemIndex());
		detectBox.setChecked(device.isDetectOpen());
		// The time is shown to the minute; seconds are dropped.
		timeText.setText(UtilOther.timeFormat(device.getTime().getTime(), "yyyy-MM-dd HH:mm"));
	}

	private DeviceListenerInterface settingListener = new DeviceListenerInterface() {

		@Override
		public void onStateMachineChanged(String key, Object value) {
			// key is compared with equals, so it must not be null.
			if (key.equals("STATE_SETTING_LOADED") || key.equals("STATE_TIME")) {
				showSetting();
			} else if (key.equals("STATE_PASSWORD_STTING")) {
				// For this key the value is a Cmd_0204 reply, whose success flag picks the
				// confirmation or cancel toast.
				Cmd_0204 cmd = (Cmd_0204) value;
				showToast(cmd.isSucceed() ? R.string.usesure : R.string.usecancel);
			} else if (key.equals("STATE_SDCARD")) {
				// The value is unboxed only after the null check. Only code 4 shows the formatting
				// toast; other codes are ignored.
				if (value != null && (Integer) value == 4) {
					showToast(R.string.formatinging);
				}
			} else if (key.equals("STATE_UPGRADE_SDCARD")) {
				// Device先设true再立即设false，监听被调用时读到的都是false：收到即是升级开始
				showToast(R.string.upgradeing);
			} else if (key.equals("STATE_VERSION")) {
				// Each STATE_VERSION opens a new dialog; it follows the version button's
				// requestVersion call.
				showVersionDialog((Version) value);
			}
		}
	};

	private void showToast(int resId) {
		// Concatenating with "" turns the resource CharSequence into a String.
		BaseApplication.getApp().showToast("" + getResources().getText(resId));
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_sound:
				// The checkbox has already toggled when onClick runs, so isChecked is the new
				// state.
				Device.instance().setSoundEnable(soundBox.isChecked());
				break;
			case R.id.setting_detecting:
				Device.instance().setDetect(detectBox.isChecked());
				break;
			case R.id.setting_time:
				// 设备时间同步为手机时间
				Device.instance().setTime(new Date());
				break;
			case R.id.setting_activity_password:
				showPasswordDialog();
				break;
			case R.id.formatting:
				// Formatting and upgrade run only from the confirm dialog's OK button; Cancel does
				// nothing.
				confirm(R.string.sure_formating, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Device.instance().formatting();
					}
				});
				break;
			case R.id.setting_activity_update:
				confirm(R.string.sure_upgrade, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Device.instance().upgrade();
					}
				});
				break;
			case R.id.setting_activity_version:
				// No confirmation is needed here; the answer comes back through the STATE_VERSION
				// listener.
				Device.instance().requestVersion();
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 只有用户拖动才写入Device，加载设置时的setProgress不算修改
			if (!fromUser) {
				return;
			}
			// Only two bars share this listener, so any bar other than the sensor bar is the time
			// bar.
			if (seekBar == sensorSeekBar) {
				Device.instance().setGSensor(progress);
			} else {
				Device.instance().setFileSaveModeItemIndex(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private void confirm(int messageId, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("" + getResources().getText(R.string.reminder));
		builder.setMessage("" + getResources().getText(messageId));
		builder.setPositiveButton("" + getResources().getText(R.string.ok), okListener);
		// A null listener lets Cancel simply dismiss the dialog.
		builder.setNegativeButton("" + getResources().getText(R.string.cancel), null);
		builder.show();
	}

	private void showPasswordDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.ssid_password_dialog, null);
		final EditText ssidText = (EditText) view.findViewById(R.id.ssid);
		final EditText passwordText = (EditText) view.findViewById(R.id.password);
		ssidText.setText(Device.instance().getSSid());
		passwordText.setText(Device.instance().getPassword());
		// The dialog is created but not shown yet, so the layout's own OK and Cancel views can
		// dismiss it. Because it does not use the builder's buttons, the dialog stays open when a
		// field fails the check.
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("" + getResources().getText(R.string.password_setting)).setView(view).create();
		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means that a field of only spaces counts as empty.
				String ssid = ssidText.getText().toString().trim();
				String password = passwordText.getText().toString().trim();
				if (ssid.length() == 0) {
					showToast(R.string.ssid_require);
				} else if (password.length() == 0) {
					showToast(R.string.password_require);
				} else {
					// The dialog closes only after a valid save. The device's answer arrives later
					// as STATE_PASSWORD_STTING.
					Device.instance().saveSSIDAndPwd(ssid, password);
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Hardware and firmware fields come from the device's reply; the app fields are read through
	 * this context.
	 */
	private void showVersionDialog(Version version) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_version, null);
		((TextView) view.findViewById(R.id.version_hwVersion)).setText(version.getHwVersion());
		((TextView) view.findViewById(R.id.version_hwVersionTime)).setText(version.getHwVersionTime());
		((TextView) view.findViewById(R.id.version_fwVersion)).setText(version.getFwVersion());
		((TextView) view.findViewById(R.id.version_fwVersionTime)).setText(version.getFwVersionTime());
		((TextView) view.findViewById(R.id.version_appVersion)).setText(version.getAppVersion(this));
		((TextView) view.findViewById(R.id.version_appVersionTime)).setText(version.getAppVersionTime(this));
		new AlertDialog.Builder(this)
				.setTitle("" + getResources().getText(R.string.version_information)).setView(view)
				.setPositiveButton("" + getResources().getText(R.string.ok), null).show();
	}
}
