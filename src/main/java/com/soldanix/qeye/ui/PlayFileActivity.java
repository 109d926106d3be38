/*
 * Plays a local video whose path arrives in the FILE_PATH extra, using a VideoView with a
 * MediaController. A playback error or completion shows a managed dialog built in onCreateDialog,
 * and pressing OK there finishes the activity. While the activity is in front, the music stream
 * volume is set from the saved "VOLUME" preference and then set to 0 on pause. A device listener
 * saves any reported SSID and records the matching configured network id on OwlEye.
 */
package com.soldanix.qeye.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Build;
import android.widget.MediaController;
import android.widget.VideoView;

import com.soldanix.base.util.O;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.Preferences;
import com.soldanix.qeye.R;

import java.util.List;

public class PlayFileActivity extends Activity {
	
	public final static String FILE_PATH = "FILE_PATH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String filePath = getIntent().getStringExtra(FILE_PATH);
		filePath = "file://" + filePath;
		
		O.o(filePath);
		
		setContentView(R.layout.activity_play_file);
		VideoView videoView = (VideoView)findViewById(R.id.play_video_view);
		
		// Returning true marks the error as handled, so VideoView neither shows its own error
		// dialog nor calls the completion listener afterward.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// showDialog dispatches to onCreateDialog with this id. The first call builds the
				// dialog and later calls reuse it.
				showDialog(D_ERROR);
				return true;
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				showDialog(D_COMPLETION);
				
			}
		});
		
		

		// The controller is attached before the path is set so its controls are bound to this view
		// when playback starts.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(filePath);
		videoView.start();

	}
	
	/**
	 * Hands a URI to another activity through ACTION_VIEW with a generic video type. CLEAR_TOP
	 * removes activities above the target if it is already in this task.
	 */
	public void openVideo(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.parse(fileName);
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onResume();
	    
	    // Points the Device singleton at this activity's listener while it is visible.
	    Device.instance().setOnDeviceListener(onDeviceListener);
	    
	    Preferences preferences = new Preferences();
	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    
	    // A stored 0 and a missing key both read as 0 and become 100. For example, a stored 7 is
	    // applied as 7.
	    int oldVolume = preferences.getInt("VOLUME", 0);
	    if (oldVolume == 0) {
	    	oldVolume = 100;
		}
	    // A flags value of 0 changes the volume without showing the system volume UI.
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
	}
	
	private Device.OnDeviceListener onDeviceListener = new Device.OnDeviceListener() {
		@Override
		public void getSsidAndPassword(String ssid, String password) {
			// Writes to the same "SSID_PWD" file and "ssid" key that SplashActivity reads at
			// start. commit writes synchronously.
			SharedPreferences preferences = getSharedPreferences("SSID_PWD", Context.MODE_PRIVATE);
			preferences.edit().putString("ssid", ssid).commit();
			
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// getConfiguredNetworks may return null when Wi-Fi is off; then nothing is matched.
			List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
			if (wifiList != null)
			for (WifiConfiguration wificonfiguration : wifiList) {
				// Configured networks store the SSID in double quotes, so ssid "cam" is compared
				// as "\"cam\"". If several entries match, the last one's networkId is kept.
				if (("\"" + ssid + "\"").equals(wificonfiguration.SSID)) {
					OwlEye owlEye = OwlEye.getInstance();
					owlEye.netID = wificonfiguration.networkId;
				}
			}
		}
	};
	/**
	 * OwlEye is paused before the superclass call. The music stream is then muted, and the next
	 * onResume restores it.
	 */
	protected void onPause() {
		
		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onPause();
		super.onPause();
		
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}
	
	@Override
	protected void onStop() {
		
		OwlEye owlEye = OwlEye.getInstance();
	    
	    owlEye.onStop();
		super.onStop();
	}
	/**
	 * Dialog ids used by showDialog and resolved in onCreateDialog.
	 */
	private final int D_ERROR = 0;
	private final int D_COMPLETION = 1;
	/**
	 * The error dialog offers only OK, which finishes the activity. On completion, OK finishes and
	 * Cancel keeps the activity on the ended video. Unknown ids fall through to the superclass.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case D_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(""+getResources().getText(R.string.prompt));
			builder.setMessage(""+getResources().getText(R.string.cannotplay));
			builder.setPositiveButton(""+getResources().getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							finish();
						}
					});
			
			dialog = builder.create();

			break;
		case D_COMPLETION:
			AlertDialog.Builder completionBuilder = new AlertDialog.Builder(PlayFileActivity.this);
			completionBuilder.setTitle(""+getResources().getText(R.string.prompt));
			completionBuilder.setMessage(""+getResources().getText(R.string.isback));
			completionBuilder.setPositiveButton(""+getResources().getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			completionBuilder.setNegativeButton(""+getResources().getText(R.string.cancel), null);
			dialog = completionBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
}
