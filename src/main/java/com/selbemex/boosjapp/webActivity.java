/*
 * Sets up one WebView with JavaScript and DOM storage on. Its client shows the progress bar from
 * page start to page finish, and its chrome client feeds that bar and fills the title bar from the
 * page title. The on-screen back button and the Back key both go through goBack, which steps back
 * through the page history before closing the screen.
 */
package com.selbemex.boosjapp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

/**
 * Shows a web page in the app: the address in the extra "webUrl", or else the extra "webStr",
 * which holds an address or a page's HTML. Links open inside; Back goes back in the page history
 * first.
 */
public class webActivity extends BaseSwipebackActivity {
	private WebView webView;
	private TextView nameText;
	private ProgressBar webProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		nameText = (TextView) findViewById(R.id.nameText);
		webProgress = (ProgressBar) findViewById(R.id.webProgress);
		webView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webProgress.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				webProgress.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles are skipped, so the bar keeps its earlier text.
				if (!TextUtils.isEmpty(title)) nameText.setText(title);
			}
		});

		String url = getIntent().getStringExtra("webUrl");
		String str = getIntent().getStringExtra("webStr");
		// A non-empty webUrl wins over webStr; with neither, the activity finishes before any page
		// loads.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else if (TextUtils.isEmpty(str)) {
			finish();
		} else if (str.matches("(?is)^\\s*(https?|file):.*")) {
			webView.loadUrl(str.trim());
		} else {
			// With a null base URL, relative links and images in the markup have nothing to
			// resolve against.
			webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
		}
	}

	private void goBack() {
		if (webView.canGoBack()) webView.goBack();
		else finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes Back, so the default finish doesn't run; goBack decides
			// whether to close.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView's resources when the screen is destroyed.
		webView.destroy();
		super.onDestroy();
	}
}
