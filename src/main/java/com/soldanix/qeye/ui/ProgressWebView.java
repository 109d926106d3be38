package com.soldanix.qeye.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar across its top, moved by its own WebChromeClient and hidden
 * once a page reaches 100.
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp converted to pixels and rounded; a density of 1.5 gives 4.5 + 0.5, which is 5 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		// These are WebView's absolute layout params, with x=0 and y=0, so the bar sits on the top
		// edge above the page.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setMax(100);
		addView(progressbar);
		// If a caller later sets another WebChromeClient, it replaces this one and the bar stops
		// moving.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					// A bar hidden at 100 is shown again when the next page starts loading.
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
