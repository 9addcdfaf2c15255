/*
 * Shows a screen for deactivating the app, and picks its layout from the stored activation status.
 * When the app is active, the button only clears the locally stored activation data and opens the
 * activation wizard. When it is not active, the screen shows code, email and phone fields, and
 * text watchers enable the button once all three are valid. The button then runs
 * DeActiveWithInfoAsynTask, which sends the fields as a SOAP request and clears the stored data if
 * the reply's result is "True". The static SOAP action and operation name must be set in onCreate
 * before any task builds its request.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.libs.Services;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Constants such as MODE_PHONE, font_yekan, SOAP_ADDRESS and the __Key_ names are not declared
 * here, so they come from BaseActivity or its supertypes.
 */
public class Act_Deactive_App extends BaseActivity {

    /**
     * Set once in onCreate; ModeTablet is only assigned on tablets and stays 0 on phones.
     */
    private int ModeDevice;
    private int ModeTablet;
    private EditText txtActivationCode, txtEmail, txtPhone;
    private Button btnDeactive;
    private String EmailReg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Written only by the text watchers and read by CheckDeactiveButton, which needs all three
     * true.
     */
    private boolean statusEmail = false, statusPhone = false, statusCode = false;
    private TextView tvHelp, tvLabel1, tvLabel2, tvLabel3;
    private Context mContext;
    private Activity mActivity;
    /**
     * Read once in onCreate; it decides the layout, which views init looks up, which SOAP
     * operation is used and what the button does.
     */
    private Boolean activeStatus = false;
    /**
     * Compared case-sensitively with the result field parsed from the server reply.
     */
    private String TRUE = "True";

    private ImageButton btnBack = null;
    private LinearLayout ll_deactive = null;
    /**
     * Only assigned in the tablet branch, so phones pass 0 to the dialog helpers.
     */
    private int width_dialog = 0;
    private AlertDialog dialogProgress = null, dialogAlert = null;
    /**
     * Stays 0 when the starting intent has no such extra.
     */
    private int ActivationType = 0;

    /**
     * Task references are kept in fields so onDestroy can cancel whichever one is still running.
     */
    private DeActiveAsynTask deactive;
    private DeActiveWithInfoAsynTask deactiveInfo;
    /**
     * Static, so the action and name set by the last onCreate are shared by every instance of this
     * screen.
     */
    private static String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    private static String DEACTIVE_SOAP_ACTION = "";
    private static String DEACTIVE_OPERATION_NAME = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones and small tablets are locked to portrait, except on API level 26, where no
        // orientation is requested.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        mContext = this;
        mActivity = this;
        // Also decides which layout is inflated next, and init and every later step depend on that
        // choice.
        activeStatus = ActivationStatus();
        if (activeStatus)
            setContentView(R.layout.act_deactive_app);
        else if (!activeStatus)
            setContentView(R.layout.act_deactive_app_info);

        if (getIntent().hasExtra(__Key_ActivationType))
            ActivationType = getIntent().getExtras().getInt(__Key_ActivationType);

        // Must follow setContentView and the activeStatus assignment, because findViewById
        // searches the chosen layout and init branches on activeStatus.
        init();
        // On tablets the action bar is hidden, and the layout's own back button and outside-touch
        // handler take its place.
        if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            ll_deactive = (LinearLayout) findViewById(R.id.ll_app_deactive);


            width_dialog = getWidth_Dialog(mContext);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            // A touch outside every child closes the screen
            ll_deactive.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Action 0 is ACTION_DOWN. Event coordinates are relative to the layout, which
                    // is the same space as the child bounds, and the strict comparisons count a
                    // touch exactly on a child's edge as outside. Both paths return false, so the
                    // touch is never consumed.
                    if (event.getAction() == 0) {
                        int x = Math.round(event.getX());
                        int y = Math.round(event.getY());

                        LinearLayout lay = (LinearLayout) v;
                        int l = lay.getChildCount();
                        for (int i = 0; i < l; i++) {
                            View child = lay.getChildAt(i);
                            if (x > child.getLeft() && x < child.getRight() && y > child.getTop() && y < child.getBottom()) {
                                return false;
                            }
                        }
                        finish();
                    }
                    return false;
                }
            });
        }

        // When inactive, the button starts disabled and only the text watchers below can enable
        // it.
        if (!ActivationStatus())
            btnDeactive.setEnabled(false);

        // The SOAP action and operation name are static and set from the application mode before
        // any request is built. Galrebex mode picks one of two operations by activation state. The
        // store modes share one operation whatever the state. Cando mode gets no operation and a
        // disabled button.
        if (Application_Mode == Galrebex_Mode) {
            if (activeStatus) {
                DEACTIVE_SOAP_ACTION = "http://tempuri.org/Deactivate";
                DEACTIVE_OPERATION_NAME = "Deactivate";
            } else {
                DEACTIVE_SOAP_ACTION = "http://tempuri.org/DeactivateByInfo";
                DEACTIVE_OPERATION_NAME = "DeactivateByInfo";
            }
        } else if (Application_Mode == Bazaar_Mode || Application_Mode == Myket_Mode || Application_Mode == IranApps_Mode) {
            DEACTIVE_SOAP_ACTION = "http://tempuri.org/BazaarDeactivate";
            DEACTIVE_OPERATION_NAME = "BazaarDeactivate";
        } else if (Application_Mode == Cando_Mode) {
            btnDeactive.setEnabled(false);
        }

        if (!activeStatus) {
            txtEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Invalid text turns red on each change; for example "user@mail" stays red
                    // until a ".co" is added.
                    if (s.length() != 0 && s.toString().matches(EmailReg)) {
                        txtEmail.setTextColor(getResources().getColor(R.color.Black));
                        statusEmail = true;
                    } else {
                        txtEmail.setTextColor(getResources().getColor(R.color.Red));
                        statusEmail = false;
                    }
                    // Each watcher re-runs the same check, so typing in any field can enable or
                    // disable the button.
                    CheckDeactiveButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            txtActivationCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The code and phone only need to be non-empty; their content is not
                    // validated.
                    if (s.length() != 0) {
                        statusCode = true;
                    } else {
                        statusCode = false;
                    }
                    CheckDeactiveButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            txtPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        statusPhone = true;
                    } else {
                        statusPhone = false;
                    }
                    CheckDeactiveButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        btnDeactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active path makes no network call: it clears the stored data, blanks the
                // splash URL and moves on to the wizard.
                if (activeStatus) {
                    DeactiveApplication(mContext);
                    btnDeactive.setEnabled(false);
                    setPrefSplashUrl("");
                    Intent mIntent = new Intent(getApplicationContext(), Act_New_Activitation_Wizard.class);
                    startActivity(mIntent);
                } else if (txtActivationCode.getText().length() != 0 && statusEmail && txtPhone.getText().length() != 0) {
                    deactiveInfo = new DeActiveWithInfoAsynTask();
                    // No parameters are passed; the task reads the three fields itself when it
                    // runs.
                    ServiceTools.executeAsyncTask(deactiveInfo, new String[0]);
                } else {
                    Services.ShowDialogMsg(mContext, getString(R.string.MSG_RqFields));
                }
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The info views exist only in the inactive layout, so they are looked up only then; on the
     * active layout the EditText fields stay null, which is why the watchers are registered only
     * when inactive.
     */
    private void init() {
        btnDeactive = (Button) findViewById(R.id.btnDeactive);
        btnDeactive.setTypeface(font_yekan);
        btnDeactive.setTextSize(19);

        tvHelp = (TextView) findViewById(R.id.tvHelp);
        tvHelp.setTypeface(font_yekan);
        tvHelp.setTextSize(17);

        if(!activeStatus) {
            tvLabel1 = (TextView) findViewById(R.id.tvLabel1);
            tvLabel1.setTypeface(font_yekan);
            tvLabel1.setTextSize(17);

            tvLabel2 = (TextView) findViewById(R.id.tvLabel2);
            tvLabel2.setTypeface(font_yekan);
            tvLabel2.setTextSize(17);

            tvLabel3 = (TextView) findViewById(R.id.tvLabel3);
            tvLabel3.setTypeface(font_yekan);
            tvLabel3.setTextSize(17);

            txtActivationCode = ((EditText) findViewById(R.id.txtActivationCodeDe));
            txtEmail = ((EditText) findViewById(R.id.txtEmailDe));
            txtPhone = ((EditText) findViewById(R.id.txtPhoneDe));

            txtActivationCode.setTypeface(font_yekan);
            txtEmail.setTypeface(font_yekan);
            txtPhone.setTypeface(font_yekan);
        }
    }

    /**
     * Static so other screens can call it without an instance. It resets each stored activation
     * and profile value to an empty string or 0, with a separate synchronous commit for each key.
     */
    public static void DeactiveApplication(Context mContext) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        pref.edit().putBoolean(__Key_ActivationStatus, false).commit();
        pref.edit().putString(__Key_ThisActivationCode, "").commit();
        pref.edit().putString(__Key_ActivationSecureCode, "").commit();
        pref.edit().putString(__Key_ThisFirstName, "").commit();
        pref.edit().putString(__Key_ThisLastName, "").commit();
        pref.edit().putString(__Key_ThisCity, "").commit();
        pref.edit().putString(__Key_ThisEmail, "").commit();
        pref.edit().putString(__Key_ThisPhone, "").commit();
        pref.edit().putInt(__Key_ThisDay, 0).commit();
        pref.edit().putInt(__Key_ThisMonth, 0).commit();
        pref.edit().putString(__Key_ThisYear, "").commit();
        pref.edit().putInt(__Key_ThisJob, 0).commit();
        pref.edit().putInt(__Key_ThisSexType, 0).commit();
        pref.edit().putInt(__Key_ThisIntroduction, 0).commit();
    }

    /**
     * Enables the button only when the code, email and phone flags are all true; any false flag
     * disables it.
     */
    public void CheckDeactiveButton() {
        if (statusCode && statusEmail && statusPhone)
            btnDeactive.setEnabled(true);
        else
            btnDeactive.setEnabled(false);
    }


    /**
     * Sends only the device ID under the current static operation name and, if any reply arrives,
     * clears the stored activation data whatever the result field says.
     */
    public class DeActiveAsynTask extends AsyncTask<String, String, Boolean> {
        private boolean status = false;
        private String strResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both tasks store their dialog in the shared dialogProgress field, so onDestroy
            // dismisses whichever one opened last.
            dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, width_dialog
                    , getString(R.string.SendingData), getString(R.string.SendData));
            dialogProgress.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Built inside doInBackground, so the static operation name must already be set by
            // onCreate.
            SoapObject mSoapObject = new SoapObject(WSDL_TARGET_NAMESPACE, DEACTIVE_OPERATION_NAME);
            mSoapObject.addProperty("DeviceID", Services.getDeviceID(mContext));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2 flag for .NET-style SOAP encoding, matching the namespace the request uses.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(mSoapObject);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            // Any exception, including network failure or an empty response, gives false; true
            // only means a reply arrived, not that the server accepted it.
            try {
                androidHttpTransport.call(DEACTIVE_SOAP_ACTION, envelope);
                strResponse = envelope.getResponse().toString();
                status = true;
            } catch (Exception e) {
                status = false;
            }
            if (deactive.isCancelled())
                status = false;
            return status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialogProgress.dismiss();
            if (aBoolean) {
                // The reply must contain at least two '=' signs; for "Result=True;Message=Done;"
                // the split gives ["Result", "True;Message", "Done;"], so result is "True" and
                // message is "Done".
                String[] res = strResponse.split("=");
                String[] a1 = res[1].split(";");
                String result = a1[0];
                a1 = res[2].split(";");
                String message = a1[0];

                // The server's message is shown and local deactivation follows here without
                // checking the result.
                dialogAlert = ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, message, getString(R.string.Message));
                DeactiveApplication(mContext);
                btnDeactive.setEnabled(false);
                setPrefSplashUrl("");
            } else {
                // The same failure message string is used for transport errors and cancellation.
                dialogAlert = ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, getString(R.string.MSG_FailedActivation), getString(R.string.Message));
            }
        }
    }

    /**
     * Sends the entered code, email and mobile number, and clears the stored activation data only
     * when the server's result is "True".
     */
    public class DeActiveWithInfoAsynTask extends AsyncTask<String, String, Boolean> {
        boolean status = false;
        String strResponse = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, width_dialog
                    , getString(R.string.SendingData), getString(R.string.SendData));
            dialogProgress.setCancelable(false);
            // Disabled during the request; a non-"True" reply re-enables it, while a failed call
            // leaves it disabled until a text watcher fires again.
            btnDeactive.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            SoapObject mSoapObject = new SoapObject(WSDL_TARGET_NAMESPACE, DEACTIVE_OPERATION_NAME);

            // The property names Code, Email and Mobile form the request the server receives.
            mSoapObject.addProperty("Code", txtActivationCode.getText().toString());
            mSoapObject.addProperty("Email", txtEmail.getText().toString());
            mSoapObject.addProperty("Mobile", txtPhone.getText().toString());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(mSoapObject);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                androidHttpTransport.call(DEACTIVE_SOAP_ACTION, envelope);
                strResponse = envelope.getResponse().toString();
                status = true;
            } catch (Exception e) {
                status = false;
            }
            if (deactiveInfo.isCancelled())
                status = false;
            return status;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            dialogProgress.dismiss();
            if (aBoolean) {
                // Uses the same reply parsing as DeActiveAsynTask: at least two '=' signs, each
                // value ending at the next ';'.
                String[] res = strResponse.split("=");
                String[] a1 = res[1].split(";");
                String result = a1[0];
                a1 = res[2].split(";");
                String message = a1[0];
                dialogAlert = ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, message, getString(R.string.Message));
                // A result such as "true" or "False" does not match, so the data stays stored and
                // the user can retry.
                if (result.equals(TRUE)) {
                    DeactiveApplication(mContext);
                } else
                    btnDeactive.setEnabled(true);
            } else {
                dialogAlert = ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, getString(R.string.MSG_FailedActivation), getString(R.string.Message));
            }
        }
    }

    /**
     * Open dialogs are dismissed so the window is not leaked when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialogProgress != null)
            dialogProgress.dismiss();
        if (dialogAlert != null)
            dialogAlert.dismiss();
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
        // finished-task handlers do not run on the destroyed screen.
        if (deactive != null && deactive.getStatus() == AsyncTask.Status.RUNNING)
            deactive.cancel(true);

        if (deactiveInfo != null && deactiveInfo.getStatus() == AsyncTask.Status.RUNNING)
            deactiveInfo.cancel(true);
    }

    /**
     * Closes the screen and plays the back transition that BaseActivity defines for this type.
     */
    @Override
    public void onBackPressed() {
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }


    /**
     * Returns true for every item; only the home item closes the screen and plays a transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setPendingTransition(type_back_anim_left_to_right);
                break;
        }
        return true;
    }


}
