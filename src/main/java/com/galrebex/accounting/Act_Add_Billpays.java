/*
 * Lets a user type or scan a bill ID and payment ID, shows the bill type and amount, and opens a
 * browser payment page once both IDs validate. Both text watchers and the barcode result handler
 * rebuild an IdentifyBills from the current field values and drive the same enabled state of the
 * add button, so the button follows the latest edit. On resume with both fields filled and a
 * connection, AsyncGetBills stores the user's bills locally and then chains AsyncGetPaymentStatus.
 * That task keeps the first returned bill in CallBackBill and may open an expense dialog for it.
 * Phones and tablets differ in orientation, action bar and how the screen is closed.
 */
package com.galrebex.accounting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.accounting.common.Bills;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.helper.IdentifyBills;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.util.Base64;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Add_Billpays extends BaseActivity {
	private Context mcontext;

	private Button btn_add_barcode, btn_add_Bill;
	private EditText edt_billID, edt_PayID;
	private TextView txt_billType, txt_bill_Amount;

	/**
	 * Set only in the tablet branch, so it stays 0 on phones; it is passed to the alert shown when
	 * a scanned barcode cannot be split.
	 */
	private int width_dialog = 0;

	private int ModeDevice;
	private int ModeTablet;
	private int Mode_Act = 0;
	private ImageButton btnBack;
	private LinearLayout llMain;
	/**
	 * Written by AsyncGetPaymentStatus.doInBackground and read in its onPostExecute, which checks
	 * getBillID for null before using it.
	 */
	private Bills CallBackBill = new Bills();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones and smaller tablets are locked to portrait, while large tablets keep the default
		// orientation; ModeTablet is assigned only on tablets.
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
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		mcontext = this;
		setContentView(R.layout.act_add_billpays);
		btn_add_barcode = (Button) findViewById(R.id.btn_add_barcode);
		btn_add_Bill = (Button) findViewById(R.id.btn_add_bill);
		edt_billID = (EditText) findViewById(R.id.edt_bill_id);
		edt_PayID = (EditText) findViewById(R.id.edt_pay_id);
		txt_billType = (TextView) findViewById(R.id.txt_billName);
		txt_bill_Amount = (TextView) findViewById(R.id.txt_billAmount);
		// setup actionBar
		if (ModeDevice == MODE_PHONE) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			View v = getLayoutInflater().inflate(R.layout.actionbar_title, null);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			v.setLayoutParams(layout);
			TextView tvTitle = (TextView) v.findViewById(R.id.actionbar_title);

			tvTitle.setText(getString(R.string.PageTitle_AddBills));
			tvTitle.setTextSize(19);
			tvTitle.setTypeface(font_yekan);
			getSupportActionBar().setCustomView(v);
		}
		// On tablets the screen acts as a popup: the action bar is hidden and the back button
		// closes it. Any exception while wiring these views is swallowed, which leaves the screen
		// without these handlers.
		if (ModeDevice == MODE_TABLET) {
			try {
				getSupportActionBar().hide();
				llMain = (LinearLayout) findViewById(R.id.ll_main);
				btnBack = (ImageButton) findViewById(R.id.btnBack);
				width_dialog = BaseActivity.getWidth_Dialog(this);

				btnBack.setImageResource(R.drawable.btn_close_selector);
				btnBack.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});

				llMain.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// A tap outside every child view closes the popup

							final int x = Math.round(event.getX());
							final int y = Math.round(event.getY());
							final LinearLayout container = (LinearLayout) view;
							// Child bounds and the event position share the container's
							// coordinates. The bounds are strict, so a tap exactly on an edge
							// counts as outside. Example: with one child spanning x 40 to 200, a
							// tap at x 40 finishes the activity. Every path returns false, so the
							// touch is not consumed.
							for (int i = 0; i < container.getChildCount(); ++i) {
								final View child = container.getChildAt(i);
								if ((x > child.getLeft()) && (x < child.getRight())) {
									if ((y > child.getTop()) && (y < child.getBottom())) {
										return false;
									}
								}
							}
							finish();
							return false;
						}else{
							return false;
						}
					}
				});

			} catch (Exception ignored) {
			}
		}
		btn_add_barcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Request code 1 matches the code handled in onRequestPermissionsResult, which
				// starts the scanner once the camera permission is granted.
				if (CheckCameraPermision(1)) {
					StartActAddBill();
				}
			}
		});


		edt_billID.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Each edit disables the button first, so only the checks below can enable it. The
				// bill type appears from 2 bill-ID characters, and validation needs at least 6.
				// Example: bill ID "12345" with payment ID "9876" shows a type but leaves the
				// button disabled.
				btn_add_Bill.setEnabled(false);
				btn_add_Bill.setBackgroundColor(getResources().getColor(R.color.et_divider_disable));
				if (charSequence.length() > 1) {

					IdentifyBills getbillType = new IdentifyBills(edt_billID.getText().toString(), edt_PayID.getText().toString(), Act_Add_Billpays.this);
					txt_billType.setText(getbillType.getBillInformation());

					// The amount is recomputed here once the payment ID holds more than 3 characters.
					if (charSequence.length() > 5 && edt_PayID.getText().toString().length() > 3) {
						IdentifyBills getbillType2 = new IdentifyBills(edt_billID.getText().toString(), edt_PayID.getText().toString(), Act_Add_Billpays.this);
						txt_bill_Amount.setText(getbillType2.getBillAmount());
						if (getbillType2.checkPaymentValidation(edt_PayID.getText().toString()) && getbillType2.checkBillValidation(edt_billID.getText().toString())) {
							// allow button
							btn_add_Bill.setEnabled(true);
							btn_add_Bill.setBackground(getResources().getDrawable(R.drawable.bg_round_green));
						} else {
							// disable button
							btn_add_Bill.setEnabled(false);
							btn_add_Bill.setBackgroundColor(getResources().getColor(R.color.et_divider_disable));
						}
					}

				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		edt_PayID.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
									  int arg3) {
				// The button is disabled first. Amount and button state are recomputed only after
				// more than 3 payment-ID characters have been typed and a bill ID exists.
				btn_add_Bill.setEnabled(false);
				btn_add_Bill.setBackgroundColor(getResources().getColor(R.color.et_divider_disable));
				// Only a non-empty bill ID is required here; whether it is valid is left to
				// checkBillValidation, so a short bill ID still gets an amount lookup.
				if (charSequence.length() > 3 && edt_billID.getText().length() > 0) {
					IdentifyBills getbillType2 = new IdentifyBills(edt_billID.getText().toString(), edt_PayID.getText().toString(), Act_Add_Billpays.this);
					txt_bill_Amount.setText(getbillType2.getBillAmount());
					if (getbillType2.checkPaymentValidation(edt_PayID.getText().toString()) && getbillType2.checkBillValidation(edt_billID.getText().toString())) {
						// allow button
						btn_add_Bill.setEnabled(true);
						btn_add_Bill.setBackground(getResources().getDrawable(R.drawable.bg_round_green));
					} else {
						// disable button
						btn_add_Bill.setEnabled(false);
						btn_add_Bill.setBackgroundColor(getResources().getColor(R.color.et_divider_disable));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		btn_add_Bill.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				// Unactivated users go to the activation wizard instead of the payment page.
				if (ActivationStatus()) {

					// Bill ID, payment ID and the stored email and phone are joined with '&' and
					// Base64-encoded into one p parameter. The page opens in whichever app handles
					// ACTION_VIEW for that address. Missing stored values become empty fields.
					String pageurl = "https://login.vendor.example/payment/BillPayment.aspx?p=" + Base64.encode(("billid=" + edt_billID.getText().toString() + "&" + "paymentId=" + edt_PayID.getText().toString() + "&" + "email=" + SP.getString(__Key_ThisEmail, "") + "&" + "Mobile=" + SP.getString(__Key_ThisPhone, "")).getBytes());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(pageurl));
					startActivity(intent);

				} else {
					Intent intent = new Intent(getApplicationContext(), Act_Activation_Wizard.class);
					// The wizard type is 4 on phones and 3 on tablets, and tablets also get the
					// transparent popup flags.
					if (ModeDevice == MODE_PHONE)
						intent.putExtra(__Key_Type, 4);
					else
						intent.putExtra(__Key_Type, 3);
					if (ModeDevice == MODE_TABLET) {
						intent.putExtra(__Key_TRANSPARENT, true);
						intent.putExtra(__Key_First_popup_Activity, true);
					}
					startActivity(intent);
					setPendingTransition(type_start_anim_fade);
				}
			}
		});
	}

	/**
	 * Opens the scanner for a result under BARCODE_REQUEST. Tablets get the same popup extras as
	 * the wizard, and onActivityResult reads the scan.
	 */
	private void StartActAddBill() {
		Intent date_intent;
		date_intent = new Intent(this, Act_Bill_BarcodeScanner.class);
		if (ModeDevice == MODE_TABLET) {
			date_intent.putExtra(__Key_TRANSPARENT, true);
			date_intent.putExtra(__Key_First_popup_Activity, true);
		}
		startActivityForResult(date_intent, BARCODE_REQUEST);
		setPendingTransition(type_start_anim_right_to_left);
	}

	private int BARCODE_REQUEST = 1;
	private int PAYMENT_REQUEST = 2;
	private  AlertDialog dialogProgress = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return to the screen, for example from the payment page.
		// It syncs only when both fields have text, so an empty screen does nothing. The tasks
		// ignore their parameters.
		if (ServiceTools.isOnline(this)) {
			if (edt_billID.getText().length() != 0 && edt_PayID.getText().length() != 0)
				ServiceTools.executeAsyncTask(new AsyncGetBills(), new String[0]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BARCODE_REQUEST) {
			if (resultCode == RESULT_OK) {
				try {
					// The scan is read from a static field on the scanner activity, not from data.
					// The first 13 characters are the bill ID, index 14 onward is the payment ID,
					// and index 13 is skipped. Leading zeros are stripped from both. Example:
					// "0000012345678", then "0", then "000123" gives bill "12345678" and payment
					// "123". Text shorter than 14 characters throws and shows the alert.
					String rt = Act_Bill_BarcodeScanner.barcodeStr;
					String billValue = rt.substring(0, 13).replaceFirst("^0*", "");
					String paymentValue = rt.substring(14, rt.length()).replaceFirst("^0*", "");
					IdentifyBills getbillType = new IdentifyBills(billValue, paymentValue, this);

					if (getbillType.getBillInformation().equals("")) {
						Toast.makeText(getApplicationContext(), getString(R.string.Str_bill_faileId), Toast.LENGTH_LONG).show();
					} else {
						// Setting a field fires its text watcher. The bill field is set before the
						// payment field, so its watcher still sees the old payment ID. The
						// explicit check further down runs last and decides the final button
						// state.
						edt_billID.setText(billValue);
						txt_billType.setText(getbillType.getBillInformation());
					}

					// The two fields are filled independently, so an unrecognized bill keeps the
					// old bill ID while a recognized amount still fills the payment ID.
					if (getbillType.getBillAmount().equals("")) {
						Toast.makeText(getApplicationContext(), getString(R.string.Str_bill_failePId), Toast.LENGTH_LONG).show();
					} else {
						txt_bill_Amount.setText(getbillType.getBillAmount());
						edt_PayID.setText(paymentValue);
					}

					if (getbillType.checkPaymentValidation(paymentValue) && getbillType.checkBillValidation(billValue)) {
						// allow button
						btn_add_Bill.setEnabled(true);
						btn_add_Bill.setBackground(getResources().getDrawable(R.drawable.bg_round_green));
					} else {
						// disable button
						btn_add_Bill.setEnabled(false);
						btn_add_Bill.setBackgroundColor(getResources().getColor(R.color.et_divider_disable));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The alert reference is kept in dialogProgress.
					dialogProgress = ServiceTools.OpenDialogAlertWithoutView(this, width_dialog, getString(R.string.MSG_NotInitBill), getString(R.string.Message));
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				setPendingTransition(type_back_anim_left_to_right);
				break;

			default:
				break;
		}
		// Returning true for every item marks all menu selections as handled here.
		return true;
	}


	public class AsyncGetBills extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Posts the stored email and mobile; a response of exactly "False" marks failure. The
			// database is opened only when bills came back.
			DbAdapter dbAdapter = new DbAdapter(getApplicationContext());
			boolean isSuccess = false;
			String __email = SP.getString(__Key_ThisEmail, "");
			String __mobile = SP.getString(__Key_ThisPhone, "");
			String billsJson = "";


			JSONObject jsonObject = new JSONObject();

			try {

				jsonObject.put("email", __email);
				jsonObject.put("mobile", __mobile);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			billsJson = Bills.Request(jsonObject.toString());

			if (!billsJson.equals("False")) {

				ArrayList<Bills> arrayList = Bills.getBills(billsJson, Act_Add_Billpays.this);

				if (arrayList.size() > 0) {
					dbAdapter.open();
					for (int i = 0; i < arrayList.size(); i++) {
						// A bill is added only if no row matches its bill ID and payment ID, so
						// repeated resumes do not duplicate rows.
						if (dbAdapter.getBillInfo(arrayList.get(i).getBillID(), arrayList.get(i).getPayID()) == null)
							dbAdapter.AddBillInfo(arrayList.get(i));
					}
					dbAdapter.close();
					isSuccess = true;
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// Runs after every sync, whether or not bills were stored.
			ServiceTools.executeAsyncTask(new AsyncGetPaymentStatus(), new String[0]);
		}
	}

	public  class AsyncGetPaymentStatus extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			String __email = SP.getString(__Key_ThisEmail, "");
			String __mobile = SP.getString(__Key_ThisPhone, "");
			String billsJson = "";


			JSONObject jsonObject = new JSONObject();

			try {

				jsonObject.put("email", __email);
				jsonObject.put("mobile", __mobile);
				// Adds the bill and payment IDs currently in the fields to the request. Only the
				// first returned bill is kept.
				jsonObject.put("billId", edt_billID.getText().toString());
				jsonObject.put("paymentId", edt_PayID.getText().toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}

			billsJson = Bills.Request(jsonObject.toString());

			if (!billsJson.equals("False")) {

				ArrayList<Bills> arrayList = Bills.getBills(billsJson, Act_Add_Billpays.this);

				if (arrayList.size() > 0) {
					CallBackBill=arrayList.get(0);
					isSuccess = true;
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The dialog opens only when both IDs validate and the bill is already in the local
			// database, for example after AsyncGetBills stored it. The database is closed whether
			// or not the dialog opens.
			if (success && CallBackBill.getBillID() != null) {
				DbAdapter dbAdapter = new DbAdapter(getApplicationContext());
				dbAdapter.open();
				IdentifyBills idenBills = new IdentifyBills(CallBackBill.getBillID(), CallBackBill.getPayID(), mcontext);
				if (idenBills.checkBillValidation(CallBackBill.getBillID())
						&& idenBills.checkPaymentValidation(CallBackBill.getPayID())
						&& dbAdapter.getBillInfo(CallBackBill.getBillID(), CallBackBill.getPayID()) != null) {
						Services.bill_AddExp_Dialog(mcontext,BaseActivity.getWidth_Dialog(mcontext),CallBackBill);
				}
				dbAdapter.close();
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				StartActAddBill();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
