package com.galrebex.accounting;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galrebex.accounting.common.ServiceTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Act_Payment extends BaseActivity {

	private ImageButton btnBack;
	private Button btnTry;
	private WebView webPeyment;
	private LinearLayout llAlert;
	/**
	 * Base page address; onCreate either appends the mobile and email query to it or replaces it
	 * with the CustomURL extra, and the retry button reloads whatever value it ends up with.
	 */
	private  String mUrl="https://www.wallet-vendor.example/services/activation/mobile_activation_buy/";
	private  String mUrlSuccess="https://www.wallet-vendor.example/services/activation/mobile_activation_buy/?msgs/";
	private  String mUrlHelp="https://www.vendor-info.example/0nZVh";
	/**
	 * Minimal empty document loaded after most load errors, so the failed page is not left on
	 * screen behind the alert panel.
	 */
	private  String mHtml="<html><head></head></html>";
	private Context mContext;
	private ImageButton btn_Backup;
	private LinearLayout ll_app_payment;
	private String phone,email;
	private AlertDialog dialogProgress = null;
	private int width_dialog = 0;
	/**
	 * ModeDevice holds MODE_PHONE or MODE_TABLET; ModeTablet is set only on tablets, to
	 * SMALL_TABLET or LARGE_TABLET.
	 */
	private int ModeDevice,ModeTablet;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Phones and smaller tablets are locked to portrait, except on API level 26 (Android O),
		// where no orientation is requested; large tablets keep free rotation.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			ModeDevice = MODE_PHONE;
		}else{
			ModeDevice =MODE_TABLET;
			if(getResources().getBoolean(R.bool.isSmallerTablet)) {
				if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				ModeTablet = SMALL_TABLET;
			}else{  //large Tablet
				ModeTablet = LARGE_TABLET;
			}
		}
		
		setContentView(R.layout.payment);

		llAlert=(LinearLayout) findViewById(R.id.llAlert);
		btnTry=(Button) findViewById(R.id.btnTry);
		webPeyment=(WebView) findViewById(R.id.webPeyment);
		btn_Backup=(ImageButton)findViewById(R.id.btn_Backup);
		// Queues mUrlHelp with the system DownloadManager, allowing mobile or Wi-Fi networks,
		// saving it as app_wallet.pdf in the public Downloads folder, and notifying on completion;
		// if the service lookup returns null, the tap does nothing.
		btn_Backup.setOnClickListener(v -> {
			Uri uri1 = Uri.parse(mUrlHelp);
			DownloadManager.Request request = new DownloadManager.Request(uri1)
					.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI)
					.setTitle("فایل راهنمای کیف پول")
					.setVisibleInDownloadsUi(true)
					.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
							"app_wallet.pdf")
					.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			if (manager != null) {
				manager.enqueue(request);
			}
		});

		// Requires the launching intent to carry extras; Phone and Email are read together, so a
		// caller sending Phone should also send Email.
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("Phone")) {
			phone = extras.getString("Phone");
			email = extras.getString("Email");
			try {
				phone = URLEncoder.encode(phone, "UTF-8");
				email = URLEncoder.encode(email, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mUrl = mUrl + "?mobile=" + phone + "&email=" + email ;
		}
		// Checked after the phone and email step, so a CustomURL replaces the whole address,
		// including any query built above.
		if (extras.containsKey("CustomURL")) {
			mUrl = extras.getString("CustomURL");
		}
		webPeyment.getSettings().setJavaScriptEnabled(true);
		webPeyment.loadUrl(mUrl);
		webPeyment.setBackgroundColor(getResources().getColor(R.color.white));
		// width_dialog is computed only on tablets; on phones it stays 0 when passed to the dialog
		// helper.
		if (ModeDevice == MODE_TABLET) {
			width_dialog = getWidth_Dialog(mContext);
		}
		dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(
				mContext, width_dialog, getString(R.string.MSG_Loading), "");
		// Cancelable, so the user can dismiss the progress dialog without leaving the page.
		dialogProgress.setCancelable(true);

		webPeyment.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Re-installed on every page start: Back pressed while the dialog has focus stops
				// loading and closes the activity, and returning false lets the dialog still
				// handle the key itself.
				dialogProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							webPeyment.stopLoading();
							finish();
						}
						return false;
					}
				});
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialogProgress != null && dialogProgress.isShowing()){
					dialogProgress.dismiss();
				}
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing "command" is handled only here. Only the gotoActivePageWith
				// form acts, and other such URLs get no action in this method.
				if ( url.contains("command")){
					if( url.contains("command://gotoActivePageWith")){
						dialogProgress.dismiss();
						webPeyment.setVisibility(View.GONE);
						String params=url.substring(29);						
						Intent data = new Intent();
						// Mode_Page set to Page_Payment lets the caller's onActivityResult tell
						// which page produced the result.
						data.putExtra(Mode_Page, Page_Payment);
						data.putExtra("ActiveCode", params.split(":")[2]);//ActiveCode
						data.putExtra("Phone", params.split(":")[1]);//Phone
						data.putExtra("Email", params.split(":")[0]);//Email
						setResult(RESULT_OK, data);
						finish();
					}
				}else{
					// Ordinary links are loaded in this same WebView, and the progress dialog is
					// closed as soon as navigation is handed over.
					view.loadUrl(url);
					if(dialogProgress !=null)
						dialogProgress.dismiss();
				}
				return false;
		   }
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				// The dialog is dismissed for every error code. Most codes show the alert panel
				// and blank the view, while ERROR_FILE, ERROR_IO, ERROR_UNSUPPORTED_AUTH_SCHEME,
				// ERROR_UNSUPPORTED_SCHEME and ERROR_UNKNOWN leave the WebView as it is.
				dialogProgress.dismiss();
				switch (errorCode) {
					case ERROR_AUTHENTICATION: // Server could not authenticate the user
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_BAD_URL: // Improperly formed URL
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_CONNECT: // Failed to connect to the server
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_FAILED_SSL_HANDSHAKE:  // Failed to perform SSL handshake
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_FILE:   // Generic file error
						break;
					case ERROR_FILE_NOT_FOUND: // Resource was not found
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_HOST_LOOKUP:// Server or proxy hostname lookup failed
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_PROXY_AUTHENTICATION:  // User authentication failed on proxy
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_IO:  // The server failed to communicate
						break;
					case ERROR_REDIRECT_LOOP: // Too many redirects
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_TIMEOUT: // The connection timed out
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_UNSUPPORTED_AUTH_SCHEME: // Authentication scheme is not supported
						break;
					case ERROR_UNSUPPORTED_SCHEME: // The URI scheme is not supported
						break;
					case ERROR_TOO_MANY_REQUESTS:  //The webview has attempted to make too many request
						setShowAlert();
						view.loadData(mHtml, "text/html", "charset=UTF-8");
						break;
					case ERROR_UNKNOWN:  //Generic error
						break;
						
				}
			}
	
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
				// Any certificate or SSL problem aborts the load instead of proceeding, which can
				// then surface through onReceivedError.
				handler.cancel();
			}
		});
		
		btnTry.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Restores the WebView before reloading, since setShowAlert hid it.
				setShowWebView();
				webPeyment.loadUrl(mUrl);
				
			}
			
		});
		// On tablets the action bar is hidden and the layout's own back button and outer container
		// handle closing.
		if(ModeDevice == MODE_TABLET) {
			getSupportActionBar().hide();
			btnBack = (ImageButton) findViewById(R.id.btnBack);
			ll_app_payment = (LinearLayout) findViewById(R.id.ll_app_payment);
			width_dialog = getWidth_Dialog(mContext);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Closes the activity when a press lands outside every direct child of the outer
			// layout. The bounds test is strict and uses the layout's coordinates: with a child
			// spanning x 0 to 100, a press at x 100 counts as outside. The listener returns false
			// in every case.
			ll_app_payment.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							int x = Math.round(event.getX());
							int y = Math.round(event.getY());
							final LinearLayout ll = (LinearLayout) view;
							int size = ll.getChildCount();
							for (int i = 0; i < size; ++i) {
								View tmpchild = ll.getChildAt(i);
								if (x > tmpchild.getLeft() && x < tmpchild.getRight()) {
									if (y > tmpchild.getTop() && y < tmpchild.getBottom()) {
										return false;
									}
								}
							}
							finish();
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// dialogProgress must exist here; it is created in onCreate before any back press can
		// arrive. The activity is closed and the left-to-right back animation is played.
		if (!dialogProgress.isShowing()){
			finish();
		}
		finish();
		setPendingTransition(type_back_anim_left_to_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Up button closes the activity, but true is returned for every item, so the menu
		// event is never passed on.
		if (item.getItemId() == android.R.id.home) {
			finish(); // close activity
			setPendingTransition(type_back_anim_left_to_right);
		}
		return true;
	}
	/**
	 * Shows the error panel and hides the WebView; setShowWebView is its exact inverse, so one of
	 * the two is visible at a time.
	 */
	public void setShowAlert(){
		llAlert.setVisibility(View.VISIBLE);
		webPeyment.setVisibility(View.GONE);
	}

	public void setShowWebView(){
		llAlert.setVisibility(View.GONE);
		webPeyment.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
