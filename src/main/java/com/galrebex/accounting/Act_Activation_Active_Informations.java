/*
 * Shows this install's stored activation details as a read-only summary and lets the user edit
 * them and send them to the server. onCreate picks phone or tablet handling and builds the wizard
 * header. It then fills both the summary and the hidden edit panel from default shared
 * preferences. The edit button toggles isInEditMode: the first press animates the edit panel in,
 * and the next press sends the form through Activate. On the response, the same values are written
 * back to preferences and the page closes. Back and home first leave edit mode before they close
 * the page.
 */
package com.galrebex.accounting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrebex.accounting.common.AMJSON;
import com.galrebex.accounting.common.Activate;
import com.galrebex.accounting.common.RegisterDevice;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.webService.RequestSender;
import com.galrebex.accounting.widget.PopupCityChooser;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONObject;

/**
 * ModeDevice and ModeTablet are set at the start of onCreate, before any view is sized; later
 * handlers read them to choose the animation, the header padding and the exit transition.
 */
public class Act_Activation_Active_Informations extends BaseActivity {
	private Context mContext;
	/**
	 * True while the edit panel is open; the edit button and back navigation both branch on it,
	 * and only startAnimationEditView changes it.
	 */
	private boolean isInEditMode = false;
	/**
	 * Moves the edit panel in, and out again through reverse; one instance is reused for every
	 * toggle, so listeners added to it stay attached between runs.
	 */
	private ObjectAnimator anim_llShowOldSms;
	private Button btnEdit;
	private View llEditInfo;
	private TextView txtMobile, txtEmail, txtActivationCode, txtDeviceId, txtCity;
	private EditText txtFirstName, txtLastName;
	private Spinner spnGender, spnDay, spnMonth, spnYear, spnIntroduction, spnJob;
	private String activationCode;
	/**
	 * City code that is sent to the server and stored; it is loaded from preferences and replaced
	 * whenever the city popup reports a choice.
	 */
	private int sCity;
	/**
	 * Assigned only in the tablet branch of onCreate; it is also passed to Activate when sending.
	 */
	private int width_dialog;
	private int ModeTablet, ModeDevice;
	private AlertDialog dialogProgress;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (ModeDevice == MODE_TABLET) {
			changeSizeTabletView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (!isTablet) {
			if (Build.VERSION.SDK_INT != 26) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			ModeDevice = BaseActivity.MODE_PHONE;
		} else {
			ModeDevice = BaseActivity.MODE_TABLET;
			boolean isSmallTablet = getResources().getBoolean(R.bool.isSmallerTablet);
			if (isSmallTablet) {
				if (Build.VERSION.SDK_INT != 26) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				ModeTablet = BaseActivity.SMALL_TABLET;
			} else {
				ModeTablet = BaseActivity.LARGE_TABLET;
			}
		}
		setContentView(R.layout.activity_act_activation_active_informations);
		llEditInfo = findViewById(R.id.actActivationEditInformatoin);

		// Both calls look up views, so they must follow setContentView;
		// readInformationAndShowInView also assigns txtCity and the form fields that the listeners
		// below use.
		init();
		readInformationAndShowInView();

		if (ModeDevice == BaseActivity.MODE_TABLET) {
			getSupportActionBar().hide();
			ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
			LinearLayout llTransparent = (LinearLayout) findViewById(R.id.actActivationActiveInformation_llTransparent);
			width_dialog = getWidth_Dialog(mContext);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finishPage();
				}
			});

			// Close the page when touching outside of the dialog content
			llTransparent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						// A press whose point lies strictly inside any direct child's bounds is
						// left alone. Any other press finishes the activity directly, without
						// finishPage's transition. The listener returns false in every case, so
						// the event still passes on.
						case MotionEvent.ACTION_DOWN: {
							int X = Math.round(motionEvent.getX());
							int Y = Math.round(motionEvent.getY());

							LinearLayout rl = (LinearLayout) v;
							// height holds the number of children, not a size.
							int height = rl.getChildCount();
							for (int i = 0; i < height; i++) {
								View v1 = rl.getChildAt(i);
								if (X > v1.getLeft() && X < v1.getRight()
										&& Y > v1.getTop() && Y < v1.getBottom()) {
									return false;
								}
							}
							finish();
						}
					}
					return false;
				}
			});
		}

		// Runs for every device mode, so phones get their header padding here too.
		changeSizeTabletView();

		// The popup is given two thirds of the screen width, e.g. 600 px on a 900 px screen; its
		// callback shows "state > city" and keeps the code in sCity.
		final PopupCityChooser popupCityChooser = new PopupCityChooser(this, ModeDevice, (ReportUtils.getWidth(mContext) * 2) / 3) {
			@Override
			public void OnChooseCity(String state, String city, int code) {
				txtCity.setText(state + " > " + city);
				sCity = code;
			}
		};

		txtCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupCityChooser.showPopupChooseCity();
			}
		});
		// Opens the same popup when the field gains focus without a click, so the city can only be
		// changed through the popup.
		txtCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					popupCityChooser.showPopupChooseCity();
			}
		});

		// Phones slide the panel in horizontally; tablets fade it in from fully transparent.
		if (ModeDevice == BaseActivity.MODE_PHONE) {
			anim_llShowOldSms = ObjectAnimator.ofFloat(llEditInfo, "translationX", new float[]{width_dialog, 0});
		} else {
			anim_llShowOldSms = ObjectAnimator.ofFloat(llEditInfo, "alpha", new float[]{0, 1});
		}
		anim_llShowOldSms.setDuration(300);

		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isInEditMode) {
					// The birthday is built from the selected year object and from the month and
					// day parsed from their spinner text.
					String birthday = Activate.createDateStringFrom(spnYear.getSelectedItem(),
							Integer.parseInt(spnMonth.getSelectedItem().toString()),
							Integer.parseInt(spnDay.getSelectedItem().toString()));
					// Introduction is sent as the spinner position plus 38, e.g. position 2 sends
					// 40. ActiveApplication stores the bare position, which is what
					// readInformationAndShowInView selects on the next load.
					sendInformationToServer(txtFirstName.getText().toString(),
							txtLastName.getText().toString(), txtEmail.getText().toString(),
							spnGender.getSelectedItem().toString(),
							spnJob.getSelectedItem().toString(),
							(spnIntroduction.getSelectedItemPosition() + 38),
							txtMobile.getText().toString(), birthday, txtDeviceId.getText().toString());

				} else {
					startAnimationEditView();
				}
			}
		});
	}

	/**
	 * Pads the header line on both sides by a fifth of a reference width. That width is the dialog
	 * width on large tablets, a third of the screen on small tablets and half the screen
	 * otherwise. For a 1080 px phone screen the width is 540, so each side gets 108 px.
	 */
	private void changeSizeTabletView(){
		int width;
		if (ModeDevice == BaseActivity.MODE_TABLET && ModeTablet == BaseActivity.LARGE_TABLET) {
			width = getWidth_Dialog(mContext);
		} else if (ModeDevice == BaseActivity.MODE_TABLET && ModeTablet == BaseActivity.SMALL_TABLET) {
			width = ReportUtils.getWidth(this) / 3;
		} else {
			width = ReportUtils.getWidth(this) / 2;
		}
		View view = findViewById(R.id.actActivationActiveInformation_tvHederLine);
		view.setPadding(width / 5, 0, width / 5, 0);
	}

	/**
	 * Adds five wizard step views that share one weighted layout params object, so they split the
	 * header evenly. Each hides its number and shows the accepted image, which marks every step as
	 * done.
	 */
	private void init() {
		LinearLayout llWizard = (LinearLayout) findViewById(R.id.actActivationActiveInformation_llHederWizard);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setTypeface(font_yekan);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		for (int i = 0; i < 5; i++) {
			View item = inflater.inflate(R.layout.layout_activation_wizard_item, llWizard, false);
			item.setLayoutParams(lParams);
			llWizard.addView(item);

			item.findViewById(R.id.layoutActivationWizardItem_tvNumber).setVisibility(View.GONE);
			ImageView ivImage = (ImageView) item.findViewById(R.id.layoutActivationWizardItem_ivImage);
			ivImage.setImageResource(R.drawable.ic_activation_wizard_item_accepted);
		}
	}

	/**
	 * Reads the saved profile once and writes it to two places, the summary text views and the
	 * edit form controls; missing keys fall back to "" or 0.
	 */
	private void readInformationAndShowInView() {
		TextView tvCode = (TextView) findViewById(R.id.tvActivationCode);
		TextView tvState = (TextView) findViewById(R.id.tvStatus);
		TextView tvDeviceCode = (TextView) findViewById(R.id.tvDeviceId);
		TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
		TextView tvPhone = (TextView) findViewById(R.id.tvPhone);
		TextView tvName = (TextView) findViewById(R.id.tvName);
		TextView tvLastName = (TextView) findViewById(R.id.tvLastName);
		TextView tvSex = (TextView) findViewById(R.id.tvSex);
		TextView tvDate = (TextView) findViewById(R.id.tvBirthday);
		TextView tvCity = (TextView) findViewById(R.id.tvCity);
		TextView tvJob = (TextView) findViewById(R.id.tvJob);
		TextView tvIntroduction = (TextView) findViewById(R.id.tvIntroduction);
		LinearLayout llDetail = (LinearLayout) findViewById(R.id.llDetail);

		findViewById(R.id.layoutActivationEditInformation_llStaticData).setVisibility(View.GONE);

		txtMobile = (TextView) findViewById(R.id.txtPhone);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtActivationCode = (TextView) findViewById(R.id.txtActivationCode);
		txtDeviceId = (TextView) findViewById(R.id.txtDeviceId);
		txtCity = (TextView) findViewById(R.id.spnStateCity);
		txtFirstName = (EditText) findViewById(R.id.txtName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);

		spnGender = (Spinner) findViewById(R.id.spnSexType);
		spnDay = (Spinner) findViewById(R.id.spnDay);
		spnMonth = (Spinner) findViewById(R.id.spnMonth);
		spnJob = (Spinner) findViewById(R.id.spnJob);
		spnIntroduction = (Spinner) findViewById(R.id.spnIntroduction);
		spnYear = (Spinner) findViewById(R.id.spnYear);

		// years backs the year spinner; its first element is the base for turning a stored year
		// into a position.
		Integer[] years = ServiceTools.getYear();
		String[] Sex = getResources().getStringArray(R.array.SexType);
		String[] Month = getResources().getStringArray(R.array.Month);
		String[] Day = getResources().getStringArray(R.array.Day);
		String[] Job = getResources().getStringArray(R.array.Job);
		String[] Introduction = getResources().getStringArray(R.array.Introduction);

		ArrayAdapter<Integer> aa1 = new ArrayAdapter<Integer>(this,
				R.layout.simple_spinner_item, years);
		spnYear.setAdapter(aa1);

		ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, Day);
		spnDay.setAdapter(aa2);

		ArrayAdapter<String> aa3 = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, Month);
		spnMonth.setAdapter(aa3);

		SharedPreferences LoginPrefrences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		LoginPrefrences.getString(__Key_ActivationSecureCode, "");
		activationCode = LoginPrefrences.getString(__Key_ThisActivationCode, "");
		String firstName = LoginPrefrences.getString(__Key_ThisFirstName, "");
		String lastName = LoginPrefrences.getString(__Key_ThisLastName, "");
		String city = LoginPrefrences.getString(__Key_ThisCity, "");
		String phone = LoginPrefrences.getString(__Key_ThisPhone, "");
		String email = LoginPrefrences.getString(__Key_ThisEmail, "");
		// The year is stored as a string, while month, day and list choices are stored as ints,
		// matching how ActiveApplication writes them.
		int YearNo = Utils.toInt(LoginPrefrences.getString(__Key_ThisYear, ""));
		int MonthNo = LoginPrefrences.getInt(__Key_ThisMonth, 0);
		int DayNo = LoginPrefrences.getInt(__Key_ThisDay, 0);
		int JobNo = LoginPrefrences.getInt(__Key_ThisJob, 0);
		sCity = LoginPrefrences.getInt(__Key_ThisCityCode, 0);
		int SexNo = LoginPrefrences.getInt(__Key_ThisSexType, 0);
		int IntroductionNo = LoginPrefrences.getInt(__Key_ThisIntroduction, 0);

		// The status label turns green when ActivationStatus reports active and red otherwise.
		if (ActivationStatus()) {
			tvState.setText(getString(R.string.isActive));
			tvState.setTextColor(getResources().getColor(R.color.green_color));
		} else {
			tvState.setText(getString(R.string.isNotActive));
			tvState.setTextColor(getResources().getColor(R.color.Red));
		}
		String deviceID = Services.getDeviceID(mContext);
		tvDeviceCode.setText(deviceID);

		// Only a plain, short activation code is shown in the summary
		String shownCode = activationCode;
		if (shownCode != null) {
			// A code that parses as a JSON object or is longer than 50 characters is blanked in
			// the summary; txtActivationCode in the edit panel still gets the full value.
			if (new AMJSON(shownCode).getJsonObject() != null) {
				shownCode = "";
			}
			if (shownCode.length() > 50) {
				shownCode = "";
			}
		}
		tvCode.setText(shownCode);
		tvEmail.setText(email);
		tvPhone.setText(phone);
		tvName.setText(firstName);
		tvLastName.setText(lastName);
		// Gender and job index their arrays directly, so their stored positions must lie within
		// those arrays; introduction falls back to the first entry when out of range.
		tvSex.setText(Sex[SexNo]);
		tvDate.setText(YearNo + " / " + MonthNo + " / " + DayNo);
		tvCity.setText(city);
		tvJob.setText(Job[JobNo]);
		tvIntroduction.setText(IntroductionNo < Introduction.length ? Introduction[IntroductionNo] : Introduction[0]);

		txtActivationCode.setText(activationCode);
		txtDeviceId.setText(deviceID);
		txtEmail.setText(email);
		txtFirstName.setText(firstName);
		txtLastName.setText(lastName);
		txtMobile.setText(phone);
		// The year position is the stored year minus the first listed year, e.g. 1985 with a list
		// starting at 1950 gives 35; with no stored year, position 50 is used.
		spnYear.setSelection(YearNo != 0 ? YearNo - years[0] : 50);
		// Month and day are stored as 1-based numbers, while spinner positions start at 0.
		spnDay.setSelection(DayNo - 1);
		spnMonth.setSelection(MonthNo - 1);
		spnGender.setSelection(SexNo);
		spnIntroduction.setSelection(IntroductionNo);
		spnJob.setSelection(JobNo);
		txtCity.setText(city);
	}

	@Override
	public void onBackPressed() {
		finishPage();
	}

	/**
	 * While the panel is open this leaves edit mode instead of closing, so a back press first
	 * hides the form. Otherwise it finishes with a slide on phones and a fade on tablets.
	 */
	private void finishPage() {
		if (isInEditMode) {
			startAnimationEditView();
		} else {
			finish();
			if (ModeDevice == BaseActivity.MODE_PHONE) {
				setPendingTransition(type_back_anim_left_to_right);
			} else {
				setPendingTransition(type_start_anim_fade);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishPage();
				break;
		}
		return true;
	}

	/**
	 * Closing plays the animation backwards and adds a listener that hides the panel at the end.
	 * Opening makes the panel visible, plays forward and then removes all listeners. This keeps
	 * the hide listener from an earlier close from hiding the panel when the opening run ends.
	 */
	private void startAnimationEditView() {
		if (isInEditMode) {
			llEditInfo.setVisibility(View.VISIBLE);
			anim_llShowOldSms.reverse();
			btnEdit.setText(getString(R.string.str_edit));
			anim_llShowOldSms.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					llEditInfo.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			isInEditMode = false;
		} else {
			isInEditMode = true;
			llEditInfo.setVisibility(View.VISIBLE);
			anim_llShowOldSms.start();
			anim_llShowOldSms.removeAllListeners();
			btnEdit.setText(getString(R.string.SendData));
		}
	}

	/**
	 * Builds the JSON request from the form values plus the stored activation code as GCode, the
	 * city code, app mode, app id, and OS and app versions. isVerify is added only when
	 * BaseActivity.activationVerifyState is set.
	 */
	private void sendInformationToServer(final String firstName, final String lastName, final String email, final String gender, final String job,
							 final int IntroductionNo, final String mobile, final String birthday, final String deviceCode) {
		try {
			SharedPreferences LoginPrefrences = PreferenceManager.getDefaultSharedPreferences(mContext);
			String GCode = LoginPrefrences.getString(BaseActivity.__Key_ThisActivationCode, "");

			JSONObject sendDate = new JSONObject();
			sendDate.put("fname", firstName);
			sendDate.put("lname", lastName);
			sendDate.put("city", sCity);
			sendDate.put("email", email);
			sendDate.put("gender", gender);
			sendDate.put("job", job);
			sendDate.put("introduction", IntroductionNo);
			sendDate.put("phone", mobile);
			sendDate.put("birthday", birthday);
			sendDate.put("market", BaseActivity.Application_Mode);
			sendDate.put("DeviceID", deviceCode);
			sendDate.put("GCode", GCode);
			sendDate.put("OsType", 1);
			sendDate.put("appId", RegisterDevice.getApp_Id());
			sendDate.put("OS_Version", String.valueOf(Build.VERSION.SDK_INT));
			sendDate.put("App_Version", String.valueOf(Services.getVersionName(getApplicationContext())));
			if (BaseActivity.activationVerifyState)
				sendDate.put("isVerify",true);

			// The callback does not inspect result or errLog; whenever gotResponse is called, the
			// values are saved locally and the page finishes.
			new Activate().sendEditActivationInfo(sendDate, mContext, width_dialog, new RequestSender.ResponseReceiver() {
				@Override
				public void gotResponse(Object result, StringBuffer requestUrl, StringBuffer errLog) {
					ActiveApplication(firstName, lastName, email, gender, job, IntroductionNo, mobile, birthday, deviceCode);
					finish();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Persists the edited profile to default shared preferences along with a fresh secure code
	 * from Services.GenerateSecureCode. City, date and list choices are read from the widgets, not
	 * from the parameters, and activationCode is rewritten unchanged. Each value is committed in
	 * its own edit.
	 */
	private void ActiveApplication(String firstName, String lastName, String email, String gender, String job, int IntroductionNo, String mobile, String birthday, String deviceCode) {
		SharedPreferences LoginPrefrences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String strSecureCode = Services.GenerateSecureCode(getBaseContext());
		LoginPrefrences.edit().putString(__Key_ActivationSecureCode, strSecureCode).commit();
		LoginPrefrences.edit().putString(__Key_ThisActivationCode, activationCode).commit();
		LoginPrefrences.edit().putString(__Key_ThisFirstName, firstName).commit();
		LoginPrefrences.edit().putString(__Key_ThisLastName, lastName).commit();
		LoginPrefrences.edit().putString(__Key_ThisCity, txtCity.getText().toString()).commit();
		LoginPrefrences.edit().putInt(__Key_ThisCityCode, sCity).commit();
		LoginPrefrences.edit().putString(__Key_ThisEmail, email).commit();
		LoginPrefrences.edit().putString(__Key_ThisPhone, mobile).commit();

		// Day and month are saved as parsed numbers and the year as text; job, gender and
		// introduction are saved as spinner positions, the formats readInformationAndShowInView
		// expects.
		LoginPrefrences.edit().putInt(__Key_ThisDay, Integer.parseInt(spnDay.getSelectedItem().toString())).commit();
		LoginPrefrences.edit().putInt(__Key_ThisMonth, Integer.parseInt(spnMonth.getSelectedItem().toString())).commit();
		LoginPrefrences.edit().putString(__Key_ThisYear, spnYear.getSelectedItem().toString()).commit();
		LoginPrefrences.edit().putInt(__Key_ThisJob, spnJob.getSelectedItemPosition()).commit();
		LoginPrefrences.edit().putInt(__Key_ThisSexType, spnGender.getSelectedItemPosition()).commit();
		LoginPrefrences.edit().putInt(__Key_ThisIntroduction, spnIntroduction.getSelectedItemPosition()).commit();
	}
}
