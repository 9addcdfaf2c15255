/*
 * Shows the web page named by the "url" extra and marks the notification whose id is in the "Id"
 * extra as read. initialise must run before the rest of onCreate, since it finds the WebView and
 * creates the DbAdapter that onCreate then uses. CustomWebViewClient makes every link the user
 * follows load inside the same WebView.
 */
package com.galrebex.accounting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.storage.DbAdapter;

public class Act_Webview extends BaseActivity {

	private Context mContext;
	private Activity mActivity;
	private WebView webview;
	private DbAdapter db;
	private long NotifiId;
	private String Url = "";
	private int ModeDevice;
	private int ModeTablet;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Phones and smaller tablets are locked to portrait; large tablets keep the default
		// orientation.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ModeDevice = MODE_PHONE;
		} else {
			ModeDevice = MODE_TABLET;
			if (getResources().getBoolean(R.bool.isSmallerTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = SMALL_TABLET;
			} else
				ModeTablet = LARGE_TABLET;
		}
		setContentView(R.layout.activity_act__webview);
		mContext = this;
		mActivity = this;
		initialise();
		Bundle bundle = getIntent().getExtras();
		// Both values come from the launching intent's extras bundle.
		Url = bundle.getString("url");
		NotifiId = bundle.getLong("Id");

		webview.setWebChromeClient(new WebChromeClient());

		WebViewClient wvc = new CustomWebViewClient();
		webview.setWebViewClient(wvc);
		webview.loadUrl(Url);

		// The database is open only for this read and update, then closed; an id with no stored
		// notification is skipped.
		db.open();
		Notification notifi = db.GetNotification(NotifiId);
		if (notifi != null) {
			notifi.setIsRead(IsRead);
			db.UpdateNotification(notifi);
		}

		db.close();
	}

	private void initialise() {
		webview = (WebView) findViewById(R.id.WebNewsDetail);
		db = new DbAdapter(mContext);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes of application cache, stored under the app's cache
		// directory.
		webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webview.getSettings().setAppCachePath(appCachePath);
		// JavaScript and DOM storage are enabled above, while access to file URLs is turned off
		// here.
		webview.getSettings().setAllowFileAccess(false);
		webview.getSettings().setAllowFileAccessFromFileURLs(false);
		webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, but only home closes the page.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
		}
		return true;
	}

}
