/*
 * Runs a camera scanner that decodes only QR and Code 39 symbols and hands the first decoded text
 * back to the caller through the static barcodeStr field, then finishes with result code -1
 * (Activity.RESULT_OK). Decoding starts in onCreate and keeps going across frames; onResume and
 * onPause start and stop the camera preview around it. Phones and small tablets are locked to
 * portrait, and phones get a custom action bar title. On tablets the action bar is hidden and the
 * screen acts as a dialog that closes from its close button or from a touch outside its content.
 */
package com.galrebex.accounting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class Act_Bill_BarcodeScanner extends BaseActivity {

	private int ModeDevice;
	private int ModeTablet;
	private int Mode_Act = 0;
	////////////////////////// VIEWS////////////////////////
	DecoratedBarcodeView barcodeView;
	private ImageButton btnBack;
	private LinearLayout llMain;
	private int width_dialog = 0;
	//////////////////////////////////////////////////////
	private CaptureManager capture;
	/**
	 * Static so the launching screen can read the scanned text after this activity has finished;
	 * nothing here clears it, so it keeps the last scan until a new one overwrites it.
	 */
	public static String barcodeStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_bill_barcodescanner);

		// Set Orientation And Get Device Size (Mode Phone Or Tablet)
		if (!getResources().getBoolean(R.bool.isTablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ModeDevice = MODE_PHONE;
		}
		else
		{
			ModeDevice = MODE_TABLET;
			// Small tablets are also locked to portrait, while large tablets keep whatever
			// orientation the system gives them.
			if (getResources().getBoolean(R.bool.isSmallerTablet))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = SMALL_TABLET;
			}
			else
			{
				ModeTablet = LARGE_TABLET;
			}
		}
		// Show ActionBar
		if (ModeDevice == MODE_PHONE)
		{
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			LayoutInflater mInflater = LayoutInflater.from(this);
			View mCustomView = mInflater.inflate(R.layout.actionbar_title, null);
			LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
			mCustomView.setLayoutParams(params1);
			TextView tvTitle = (TextView) mCustomView.findViewById(R.id.actionbar_title);
			tvTitle.setText(getString(R.string.PageTitle_Bills_BarcodeScanner));
			tvTitle.setTextSize(19);
			tvTitle.setTypeface(font_yekan);
			getSupportActionBar().setCustomView(mCustomView);
		}
		// init views
		barcodeView = (DecoratedBarcodeView) findViewById(R.id.scanner);
		// Emptying the status view removes the scanner overlay's default prompt text.
		TextView txtName = (TextView) findViewById(R.id.zxing_status_view);
		txtName.setText("");
		// Only these two formats are handed to the decoder factory, so other symbologies are never
		// reported to the callback.
		Collection<BarcodeFormat> format = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
		barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(format));
		// Options carried by the launching intent are applied before continuous decoding starts;
		// decoding then runs until the callback finishes the activity.
		barcodeView.initializeFromIntent(getIntent());
		barcodeView.decodeContinuous(barcodeCallback);

		// Show Activity For Tablet As Dialog
		if (ModeDevice == MODE_TABLET)
		{
			if(getSupportActionBar() != null)
				getSupportActionBar().hide();
			llMain = (LinearLayout) findViewById(R.id.ll_main);
			btnBack = (ImageButton) findViewById(R.id.btnBack);
			width_dialog = getWidth_Dialog(this);
			btnBack.setImageResource(R.drawable.btn_close_selector);
			btnBack.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			// Gives the dialog tap-outside-to-close: on touch-down, a point strictly inside any
			// child's bounds is ignored, and any other point finishes the activity; for a child
			// spanning x 40–600, a touch at x 20 closes it.
			llMain.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							int x = Math.round(event.getX()), y = Math.round(event.getY());
							LinearLayout popLayout = (LinearLayout) v;
							for (int i = 0, l = popLayout.getChildCount(); i < l; ++i)
							{
								View child = popLayout.getChildAt(i);
								if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom())
									return false;
							}
							finish();
					}
					return false;
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		if (barcodeView!=null){
			barcodeView=null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the camera preview each time the screen returns; the matching pause in onPause
		// releases it while the screen is in the background.
		barcodeView.resume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		barcodeView.pause();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			// Set right after finish so the back animation plays for this exit.
			setPendingTransition(type_back_anim_left_to_right);
			break;

		}
		return true;
	}
	/**
	 * Accepts only results with non-null text. The first such frame stores the text, sets result
	 * -1 and finishes, so each launch returns at most one scan.
	 */
	private BarcodeCallback barcodeCallback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {
			if(result.getText() != null) {
				barcodeStr = result.getText();
				setResult(-1);
				finish();
			}
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};
}
