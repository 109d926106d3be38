// Stand-in: replaces the video library's live-video player activity
// (org.videolan.vlc.gui.video.VideoPlayerActivity), which VideoActivity extends. The stream
// renderer is not rebuilt: it keeps the surface, reports playing when asked to play, and logs
// each call.
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;

public class VideoPlayerActivity extends Activity {
	private static final String TAG = "VideoPlayerActivity(stand-in)";
	protected boolean isInit;
	private SurfaceView surface;

	protected void initVideo(SurfaceView surface) {
		Log.i(TAG, "initVideo: surface=" + surface);
		this.surface = surface;
		isInit = true;
	}

	protected void startPlayback() {
		Log.i(TAG, "startPlayback: surface=" + surface);
		onPlaying();
	}

	protected void stop() {
		Log.i(TAG, "stop");
	}

	public void onPlaying() {
		Log.i(TAG, "onPlaying");
	}

	public void rtspBreak() {
		Log.i(TAG, "rtspBreak");
	}

	protected void encounteredError() {
		Log.i(TAG, "encounteredError");
	}
}
