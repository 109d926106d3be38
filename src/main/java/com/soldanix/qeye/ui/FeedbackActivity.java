/*
 * Screen that opens the feedback page of the Alibaba FeedbackAPI, either from the button or
 * automatically through a polling Runnable. The global Constant.FEEDBACK_STATE is shared state:
 * the poll only acts while it is 1, and both launch paths set it to 2 before calling
 * startFeedback, so the page is not opened automatically again. Each resume resets the attempt
 * count and starts the poll 10 ms later, and pause removes any pending run. While the device is
 * offline the poll retries every second; after five failed checks it shows a login message and
 * hides the button and title.
 */
package com.soldanix.qeye.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.soldanix.qeye.Device;
import com.soldanix.qeye.OwlEye;
import com.soldanix.qeye.R;
import com.soldanix.qeye.constant.Constant;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity {

	/**
	 * Number of network checks in the current polling chain; reset to 0 on each resume.
	 */
	private int loginCount = 0; // 记录尝试启动的次数
	private TextView feedbackButton;
	/**
	 * The handler is bound to the thread that creates the activity, so the poll runs there and may
	 * touch views.
	 */
	Handler handler = new Handler();
	private ImageView promptImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		feedbackButton = (TextView) findViewById(R.id.feedback_btn);
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is set to 2 first so that a poll run still pending finds it is no
				// longer 1 and does nothing.
				Constant.FEEDBACK_STATE = 2;
				startFeedback();
			}
		});
		findViewById(R.id.btn_back_click).setVisibility(View.GONE);
		promptImg = (ImageView) findViewById(R.id.prompt_feedback);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Device.instance().setHaveToRecord(true);
		OwlEye owlEye = OwlEye.getInstance();
		// On this screen OwlEye is paused and stopped when it resumes, not resumed.
		owlEye.onPause();
		owlEye.onStop();
		findViewById(R.id.feedback_title).setVisibility(View.VISIBLE);
		feedbackButton.setVisibility(View.VISIBLE);
		promptImg.setVisibility(View.VISIBLE);
		loginCount = 0;
		// Resume makes the button, title and prompt visible again, so a chain that ended by hiding
		// them starts over.
		handler.postDelayed(runnable, 10);
	}

	@Override
	protected void onPause() {
		// The polling restarts on resume; one chain at a time shares loginCount.
		handler.removeCallbacks(runnable);
		super.onPause();
	}
	
	private void startFeedback(){
		// The SDK is initialised on every launch, with the application context and the app key,
		// before the UI text and the page are set.
		FeedbackAPI.initAnnoy(getApplication(), "YOUR_FEEDBACK_APP_KEY");
		Map<String, String> map = new HashMap<String, String>();
		// UI text keys for the feedback page; each value is read from resources and turned into a
		// String by the "" + concatenation.
		map.put("enableAudio", "1");
		map.put("profilePlaceholder", "" + getResources().getText(R.string.feedback_profilePlaceholder));
		map.put("profileTitle", "" + getResources().getText(R.string.feedback_profileTitle));
		map.put("chatInputPlaceholder", "" + getResources().getText(R.string.feedback_chatInputPlaceholder));
		map.put("profileUpdateTitle", "" + getResources().getText(R.string.feedback_profileUpdateTitle));
		map.put("profileUpdateDesc", "" + getResources().getText(R.string.feedback_profileUpdateDesc));
		map.put("profileUpdatePlaceholder", "" + getResources().getText(R.string.feedback_profileUpdatePlaceholder));
		map.put("profileUpdateCancelBtnText", "" + getResources().getText(R.string.cancel));
		map.put("profileUpdateConfirmBtnText", "" + getResources().getText(R.string.ok));
		map.put("sendBtnText", "" + getResources().getText(R.string.feedback_sendBtnText));
		map.put("hideLoginSuccess", "true");
		map.put("pageTitle", "" + getResources().getText(R.string.feedback_pageTitle));
		map.put("photoFromCamera", "" + getResources().getText(R.string.feedback_photoFromCamera));
		map.put("photoFromAlbum", "" + getResources().getText(R.string.feedback_photoFromAlbum));
		// The key "profileTitle" was already put above, and HashMap keeps the later value, so this
		// feedback_profileUpdateTitle text is the one passed on.
		map.put("profileTitle", "" + getResources().getText(R.string.feedback_profileUpdateTitle));
		map.put("voiceContent", "" + getResources().getText(R.string.feedback_voiceContent));
		map.put("voiceCancelContent", "" + getResources().getText(R.string.feedback_voiceCancelContent));
		map.put("voiceReleaseContent", "" + getResources().getText(R.string.feedback_voiceReleaseContent));
		FeedbackAPI.setUICustomInfo(map);
		FeedbackAPI.openFeedbackActivity(this);
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Any state other than 1 ends the chain without posting again.
			if (Constant.FEEDBACK_STATE == 1) {
				// Trace: runs 1 to 5 raise loginCount from 0 to 5 while the network stays down,
				// and run 6 finds 5 > 4, so it shows the message and hides the controls.
				if (loginCount > 4) {
					Toast.makeText(FeedbackActivity.this,
							"" + getResources().getText(R.string.login_message), Toast.LENGTH_SHORT).show();
					feedbackButton.setVisibility(View.GONE);
					findViewById(R.id.feedback_title).setVisibility(View.GONE);
				} else {
					loginCount++;
					if (isNetworkConnected(FeedbackActivity.this)) {
						Constant.FEEDBACK_STATE = 2;
						startFeedback();
					} else {
						// Reposting is the only way the chain goes on; a launch or the give-up
						// branch ends it.
						handler.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	@SuppressWarnings("static-access")
	public boolean isNetworkConnected(Context context) {
		boolean connected = false;
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getApplicationContext().getSystemService(context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			try {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				connected = info != null && info.isConnected();
			} catch (Exception e) {

			}
		}
		return connected;
	}

}
