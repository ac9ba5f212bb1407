/*
 * Both constructors add a horizontal progress bar as a child of the WebView. They also set a
 * client that keeps link loads in this view, and a chrome client that moves the bar until the load
 * ends.
 */
package com.zalrino.sunnytask.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top; links open inside the view.
 */
@SuppressWarnings("deprecation")
public class S_ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public S_ProgressWebView(Context context) {
		super(context);
		init(context);
	}

	public S_ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts 3dp to pixels, truncated by the cast: density 1.5 gives 4.5, so 4px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// Places the bar at x 0, y 0 across the full width, because the WebView lays out its
		// children with absolute positions.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loading the URL here keeps the navigation inside this view.
				return true;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again, so a new page load
				// brings it back.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
