// Stand-in: replaces the video library's playback service controller
// (org.videolan.vlc.AudioServiceController). It plays nothing; it logs what it is handed.
package org.videolan.vlc;

import android.util.Log;

public class AudioServiceController {
	private static final String TAG = "AudioServiceController(stand-in)";
	private static AudioServiceController instance;

	public static synchronized AudioServiceController getInstance() {
		if (instance == null)
			instance = new AudioServiceController();
		return instance;
	}

	public void load(String mrl, boolean noVideo) {
		Log.i(TAG, "load: mrl=" + mrl + " noVideo=" + noVideo);
	}

	public void play() {
		Log.i(TAG, "play");
	}
}
