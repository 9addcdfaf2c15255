/*
 * Opens a bill payment web page in a WebView. It builds a query payload from the BillID,
 * PaymentID, Email and Mobile extras, encodes it with the app's Base64 helper, and passes the
 * result as the p parameter. The page is shown with a desktop-style user agent, a wide viewport
 * and zoom controls. The WebViewClient creates a progress dialog when a page starts, stops
 * creating new ones after the first navigation it loads itself, and dismisses the dialog when
 * pages finish. On tablets, a close button or a touch outside the content finishes the activity.
 */
package com.galrebex.accounting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.util.Base64;

public class Act_PaymentBrowser extends BaseActivity {

    WebView webView;
    private LinearLayout llMain;
    private ImageButton btnBack;
    private int ModeDevice,ModeTablet;
    private int width_dialog = 0;
    private int Mode_Act = 0;
    private AlertDialog dialogProgress = null;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        webView = (WebView) findViewById(R.id.webPeyment);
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
		// Tablet setup: the action bar is hidden, the back button gets the close icon, and a press
		// outside every child of the outer layout finishes the activity. The child bounds test is
		// strict, as in the other payment screen.
		if(ModeDevice == MODE_TABLET) {
			getSupportActionBar().hide();
			llMain = (LinearLayout) findViewById(R.id.ll_app_payment);
			btnBack = (ImageButton) findViewById(R.id.btnBack);

			width_dialog = getWidth_Dialog(this);

			btnBack.setImageResource(R.drawable.btn_close_selector);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			llMain.setOnTouchListener(new View.OnTouchListener() {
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

        // Without BillID every field stays an empty string. With BillID, a missing PaymentID,
        // Email or Mobile comes back null and is concatenated as the text "null".
        String billId = "",paymentId = "",Email = "",Mobile = "";
        if (getIntent().hasExtra("BillID")){
        billId = getIntent().getStringExtra("BillID");
        paymentId = getIntent().getStringExtra("PaymentID");
        Email = getIntent().getStringExtra("Email");
		Mobile = getIntent().getStringExtra("Mobile");
        }
		String PayLoad="billid="+billId+"&paymentId="+paymentId+"&email="+Email+"&Mobile="+Mobile;
		String Url = "https://login.vendor-soft.example/payment/BillPayment.aspx?p="+ Base64.encode(PayLoad.getBytes());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Url);
		webView.setBackgroundColor(getResources().getColor(R.color.white));
		// A desktop browser user agent, a wide viewport and built-in zoom make the page lay out as
		// on a desktop and let the user zoom.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36");
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(true);

		webView.setWebViewClient(new WebViewClient()  {
			// Stays false until shouldOverrideUrlLoading first runs; after that, onPageStarted
			// reuses the existing dialog object instead of building a new one for each page.
			boolean chDialog = false;
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!chDialog) {
					dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(
							Act_PaymentBrowser.this, width_dialog, getString(R.string.MSG_Loading), "");
					dialogProgress.setCancelable(true);
				}
				// Back pressed while the dialog has focus stops the load and finishes the
				// activity; false still lets the dialog process the key.
				dialogProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							webView.stopLoading();
							finish();
						}
						return false;
					}
				});
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this WebView, closes the dialog and marks that later page
				// starts should not build new dialogs.
				view.loadUrl(url);
				dialogProgress.dismiss();
				chDialog = true;
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialogProgress != null && dialogProgress.isShowing()){
					dialogProgress.dismiss();
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// Cancels any page with an SSL error rather than proceeding.
				handler.cancel();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish(); // close activity
			setPendingTransition(type_back_anim_left_to_right);
		}
		return true;
	}

}
