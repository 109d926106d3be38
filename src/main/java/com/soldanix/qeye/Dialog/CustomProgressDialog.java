package com.soldanix.qeye.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.qeye.R;

/**
 * 进度指示器: a spinning image with an optional message. show(...) only builds the dialog; the
 * caller shows and hides it.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Only show(...) builds instances, so the content view and the message text are always set
	 * before the dialog starts.
	 */
	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The spinner starts when the dialog is first shown; hide() only hides the window, and a later
	 * show() makes it visible again with the animation still running.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// findViewById works here because show() has already called setContentView.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		Animation spinner = AnimationUtils.loadAnimation(getContext(), R.anim.spinner);
		imageView.startAnimation(spinner);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This runs on dismiss but not on hide, so the next start loads a fresh animation.
		findViewById(R.id.spinnerImageView).clearAnimation();
	}

	/**
	 * 创建进度对话框 (not shown yet)
	 */
	public static CustomProgressDialog show(Context context, boolean cancelable, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.custom_progress_dialog);
		TextView textView = (TextView) dialog.findViewById(R.id.tv_progress);
		if (TextUtils.isEmpty(message)) {
			// GONE rather than INVISIBLE, so an empty or null message takes up no space.
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(message);
		}
		dialog.setCancelable(cancelable);
		// Touches outside never cancel the dialog; the back key cancels it only when cancelable is
		// true.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
