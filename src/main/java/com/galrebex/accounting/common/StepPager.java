/*
 * Runs one page of a multi-page activation wizard inside Act_App_Activation. Each instance is
 * built for one pager position, inflates that position's layout and binds its inputs to fields.
 * Text watchers and spinner listeners copy input into those fields as it changes. The check
 * methods then validate a page and record pass or fail in the activity's blnPager array. Pages
 * read each other's data through the activity's fragmentList under the keys "FragmentMobile" and
 * "FragmentInformation", so those instances must exist before later pages are built or checked. A
 * static flag decides whether a code-verification page sits at position 1, which shifts every
 * later page by one.
 */
package com.galrebex.accounting.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galrebex.accounting.Act_App_Activation;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.SmsService.SmsReciever;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.widget.PopupCityChooser;

public class StepPager extends Fragment {
    /**
     * Pager position this instance was created for. onCreateView and the page-flag reads in
     * checkStep2 use it.
     */
    private int mPos = 0;
    private String strActivationCode = "";
    private String strVerifyCode = "";
    private String strFirstName = "";
    private String strLastName = "";
    private String strEmail = "";
    private String strPhone = "";
    private String strCity = "";
    private String strBirthDay = "";
    private String strJob = "";
    /**
     * City id from the city chooser; -1 means no city has been picked, and checkStep3 and
     * checkStep4 both reject that value. Public so other code can read or preset it.
     */
    public int sCity = -1;
    /**
     * One-based day and month: the spinner listeners store position + 1, so 1 means the first
     * entry of arrayDay or arrayMonth and 0 means nothing is set yet.
     */
    private int sDay = 0;
    private int sMonth = 0;
    /**
     * strYear holds the year as text, while sYear holds an index into arrayYear, not the year
     * itself.
     */
    private String strYear = "";
    private int sYear = 0;
    private int sJob = 0;
    private int sSexType = 0;
    private int sIntroduction = 0;
    private String EmailReg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Phone must start with "+", "00" or "0" and then have 6 to 14 digits. The phone watcher also
     * requires at least 11 characters in total, so "0123456" passes this pattern but is still
     * rejected.
     */
    private String PhoneReg = "^((\\+)|(00)|(0))[0-9]{6,14}$";
    /**
     * Static, so it is shared by every instance: each newInstance call overwrites it for all
     * pages, and all pages must be created with the same value.
     */
    private static boolean stepVerify = false;
    /**
     * When 1, step 1 hides the activation-code field and its labels.
     */
    private int aMode = 0;

    private String[] arraySexType;
    private String[] arrayMonth;
    private String[] arrayDay;
    private Integer[] arrayYear;
    private String[] arrayJob;
    private String[] arrayIntroduction;
    private ArrayAdapter<String> adapter;
    private EditText txtName, txtlastName;
    private Act_App_Activation mActivity;

    /**
     * Validity flags kept current by the watchers. checkStep1 reads ResEmail and ResPhone; in
     * payment mode onCreate presets them.
     */
    boolean ResActivationCode = false;
    boolean ResEmail = false;
    boolean ResPhone = false;
    boolean ResName = false;
    boolean ResLastName = false;
    boolean ResCity = false;
    boolean checkOneVerifyPhoneEmail = false;
    /**
     * Copied from the activity when the code-verification page is built.
     */
    int count_wait_page = 0;
    public TextView tvActivationCode;
    public EditText txtActivation;
    public Button btn_next_verify = null;
    private LinearLayout ll_alert_verify, ll_enter_code_verify;
    private EditText txtEmail = null;
    private EditText txtPhone = null;
    private EditText txtCodeVerify = null;
    private TextView spnCityState;
    private boolean firstSpinner = false;
    /**
     * Index fields; the methods below do not read or write them.
     */
    int intPosState = 0, intPosCity = 0;
    private int ActivationType = 0;

    /**
     * Preferred way to build a page: sets the position and mode on the new instance, and sets the
     * shared static verify flag that controls the page order for all instances.
     */
    public static StepPager newInstance(int pos, boolean stepVer, int Mode) {
        StepPager fragment = new StepPager();
        fragment.mPos = pos;
        fragment.aMode = Mode;
        stepVerify = stepVer;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to Act_App_Activation; attaching it to any other activity
        // throws ClassCastException. Every later step relies on mActivity for blnPager,
        // fragmentList and resources.
        mActivity = (Act_App_Activation) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On an already activated device the saved profile is loaded from shared preferences, so
        // the pages open pre-filled; otherwise the empty defaults above stay.
        if (BaseActivity.ActivationStatus()) {
            this.strActivationCode = BaseActivity.SP.getString(BaseActivity.__Key_ThisActivationCode, "");
            this.strFirstName = BaseActivity.SP.getString(BaseActivity.__Key_ThisFirstName, "");
            this.strLastName = BaseActivity.SP.getString(BaseActivity.__Key_ThisLastName, "");
            this.strCity = BaseActivity.SP.getString(BaseActivity.__Key_ThisCity, "");
            this.strEmail = BaseActivity.SP.getString(BaseActivity.__Key_ThisEmail, "");
            this.strPhone = BaseActivity.SP.getString(BaseActivity.__Key_ThisPhone, "");
            this.sDay = BaseActivity.SP.getInt(BaseActivity.__Key_ThisDay, 0);
            this.sMonth = BaseActivity.SP.getInt(BaseActivity.__Key_ThisMonth, 0);
            this.strYear = BaseActivity.SP.getString(BaseActivity.__Key_ThisYear, "");
            this.sJob = BaseActivity.SP.getInt(BaseActivity.__Key_ThisJob, 0);
            this.sSexType = BaseActivity.SP.getInt(BaseActivity.__Key_ThisSexType, 0);
            this.sIntroduction = BaseActivity.SP.getInt(BaseActivity.__Key_ThisIntroduction, 0);
        }
        // Display arrays for the spinners and the summary page. The stored indexes (sSexType,
        // sJob, sIntroduction, sYear) and one-based sMonth/sDay are positions into these arrays.
        arraySexType = mActivity.getResources().getStringArray(R.array.SexType);
        arrayMonth = mActivity.getResources().getStringArray(R.array.Month);
        arrayDay = mActivity.getResources().getStringArray(R.array.Day);
        arrayJob = mActivity.getResources().getStringArray(R.array.Job);
        arrayIntroduction = getResources().getStringArray(R.array.Introduction);
        arrayYear = ServiceTools.getYear();

        // In payment mode the code, email and phone come from the activity's payment fields and
        // overwrite any saved values. Code and phone are accepted as valid without checking, while
        // the email is still checked against EmailReg.
        if (Act_App_Activation.ModePage == BaseActivity.Page_Payment) {
            this.strActivationCode = Act_App_Activation.payActiveCode;
            this.strEmail = Act_App_Activation.payEmail;
            this.strPhone = Act_App_Activation.payPhone;
            ResActivationCode = true;
            ResPhone = true;
            if (strEmail.matches(EmailReg))
                ResEmail = true;
            else
                ResEmail = false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // Position 0 is always the contact page. The remaining layouts depend on stepVerify: with
        // it, 1 is code verification, 2 personal info, 3 city/job and 4 summary; without it, 1 is
        // info, 2 city/job and 3 summary. Any other position leaves rootView null.
        if (mPos == 0) {
            rootView = inflater.inflate(
                    R.layout.item_one_viewpager, container, false);
            initialiseStep1(rootView);
        }
        if (stepVerify) {
            if (mPos == 1) {
                rootView = inflater.inflate(R.layout.item_two_verify_viewpager, container, false);
                initialiseStep2(rootView);
            } else if (mPos == 2) {
                rootView = inflater.inflate(R.layout.item_two_viewpager, container, false);
                initialiseStep3(rootView);
            } else if (mPos == 3) {
                rootView = inflater.inflate(R.layout.item_three_viewpager, container, false);
                initialiseStep4(rootView);
            } else if (mPos == 4) {
                rootView = inflater.inflate(R.layout.item_four_viewpager, container, false);
                initialiseStep5(rootView);
            }
        } else {
            if (mPos == 1) {
                rootView = inflater.inflate(R.layout.item_two_viewpager, container, false);
                initialiseStep3(rootView);
            } else if (mPos == 2) {
                rootView = inflater.inflate(R.layout.item_three_viewpager, container, false);
                initialiseStep4(rootView);
            } else if (mPos == 3) {
                rootView = inflater.inflate(R.layout.item_four_viewpager, container, false);
                initialiseStep5(rootView);
            }
        }
        return rootView;
    }

    /**
     * Records whether the page at position may be left. The activity's blnPager array is shared by
     * all pages.
     */
    private void setArrayPager(int position, boolean boolPager) {
        mActivity.blnPager[position] = boolPager;
    }

    /**
     * Reads the shared page flag; this parameter hides the mPos field.
     */
    private boolean getArrayPager(int mPos) {
        return mActivity.blnPager[mPos];
    }

    @SuppressLint("ResourceAsColor")
    private void initialiseStep1(View v) {
        // Keeps the soft keyboard from opening for the three inputs when the page is built.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView txtDeviceId = v.findViewById(R.id.tvDeviceId);
        txtActivation = v.findViewById(R.id.txtActivationCode);
        imm.hideSoftInputFromWindow(txtActivation.getWindowToken(), 0);
        txtEmail = v.findViewById(R.id.txtEmail);
        imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
        txtPhone = v.findViewById(R.id.txtPhone);
        imm.hideSoftInputFromWindow(txtPhone.getWindowToken(), 0);
        txtDeviceId.setText(Services.getDeviceID(mActivity));
        txtActivation.setText(strActivationCode);
        txtEmail.setText(strEmail);
        txtPhone.setText(strPhone);
        // Marks a preloaded email red at once, because the watcher only recolors after the text
        // changes.
        if (!ResEmail) {
            txtEmail.setTextColor(getResources().getColor(R.color.Red));
        }

        txtActivation.setTypeface(BaseActivity.font_yekan);
        txtEmail.setTypeface(BaseActivity.font_yekan);
        txtPhone.setTypeface(BaseActivity.font_yekan);

        TextView lbl1 = v.findViewById(R.id.tvLabel1);
        lbl1.setTypeface(BaseActivity.font_yekan);
        lbl1.setTextSize(17);
        TextView lbl2 = v.findViewById(R.id.tvLabel2);
        lbl2.setTypeface(BaseActivity.font_yekan);
        TextView lbl3 = v.findViewById(R.id.tvLabel3);
        lbl3.setTypeface(BaseActivity.font_yekan);
        lbl3.setTextSize(17);
        TextView lbl4 = v.findViewById(R.id.tvLabel4);
        lbl4.setTypeface(BaseActivity.font_yekan);
        lbl4.setTextSize(17);

        // Once the activity reports phone/email as already verified, they can no longer be edited.
        if (mActivity.boolOneVerifyPhoneEmail) {
            txtEmail.setEnabled(false);
            txtPhone.setEnabled(false);
        }
        if (aMode == 1) {
            txtActivation.setVisibility(View.GONE);
            lbl3.setVisibility(View.GONE);
            lbl2.setVisibility(View.GONE);
        }

        // Recolors the email on every edit and keeps ResEmail in step with EmailReg. strEmail
        // itself is only taken from the field in checkStep1.
        txtEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().matches(EmailReg)) {
                    txtEmail.setTextColor(getResources().getColor(R.color.Black));
                    ResEmail = true;
                } else {
                    txtEmail.setTextColor(getResources().getColor(R.color.Red));
                    ResEmail = false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Both the pattern and a length of at least 11 must hold, e.g. "09121234567" (11
                // characters) sets ResPhone true, while "+9891234" matches the pattern but is too
                // short.
                if (s.toString().matches(PhoneReg)) {
                    if (s.length() < 11) {
                        ResPhone = false;
                    } else {
                        ResPhone = true;
                    }
                } else {
                    ResPhone = false;
                }
                // Kept current on every edit so the verification page can show the number before
                // checkStep1 runs.
                strPhone = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Builds the code-verification page. It shows the phone and email taken from the contact page
     * and lets the user type or receive a code, or skip when the activity allows it.
     */
    private void initialiseStep2(View v) {
        count_wait_page = mActivity.wait_in_page;
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView tv_information_verify = v.findViewById(R.id.tv_information_verify);
        txtCodeVerify = v.findViewById(R.id.txt_verify);
        imm.hideSoftInputFromWindow(txtCodeVerify.getWindowToken(), 0);

        btn_next_verify = v.findViewById(R.id.btn_next_verify);
        ll_alert_verify = v.findViewById(R.id.ll_alert_verify);
        ll_enter_code_verify = v.findViewById(R.id.ll_enter_code_verify);

        ImageView img_verify = v.findViewById(R.id.img_verify);
        TextView tv_verify_1 = v.findViewById(R.id.tv_verify_1);
        TextView tv_verify_2 = v.findViewById(R.id.tv_verify_2);
        // The contact page is looked up by key, so it must already be registered in the activity's
        // fragmentList.
        strPhone = mActivity.fragmentList.get("FragmentMobile").getStrPhone();
        strEmail = mActivity.fragmentList.get("FragmentMobile").getStrEmail();

        tv_information_verify.setText(String.format(getString(R.string.str_verify_mobile_email), strPhone, strEmail));
        // A page already marked passed shows the result panel instead of the entry panel: a
        // verified image and text when the activity's isVerify is set, otherwise the skipped image
        // and texts.
        if (getArrayPager(mPos) == true) {
            ll_alert_verify.setVisibility(View.VISIBLE);
            ll_enter_code_verify.setVisibility(View.GONE);
            if (mActivity.isVerify == true) {
                img_verify.setImageResource(R.drawable.ic_verification_verified);
                tv_verify_1.setText(getString(R.string.str_verify_information));
                tv_verify_2.setVisibility(View.GONE);
            } else {
                img_verify.setImageResource(R.drawable.ic_verification_skiped);
                tv_verify_1.setText(getString(R.string.str_not_verify_information));
                tv_verify_2.setText(getString(R.string.str_not_verify_information_description));
            }
        } else {
            // Visibility of the skip button is decided by the activity.
            if (mActivity.boolShow_btn_next_verify)
                btn_next_verify.setVisibility(View.VISIBLE);
            else
                btn_next_verify.setVisibility(View.GONE);
            ll_alert_verify.setVisibility(View.GONE);
            ll_enter_code_verify.setVisibility(View.VISIBLE);
            btn_next_verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping clears the activity's code-entry flag, marks this page as passed
                    // without a code and switches to the result panel.
                    mActivity.boolValidateCodeEnter = false;
                    setArrayPager(mPos, true);
                    ll_alert_verify.setVisibility(View.VISIBLE);
                    ll_enter_code_verify.setVisibility(View.GONE);
                }
            });
        }

        txtCodeVerify.setText(Services.getDeviceID(mActivity));
        txtCodeVerify.setText(strActivationCode);
        // Any non-empty text counts as entered; the actual comparison happens in checkStep2.
        txtCodeVerify.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    ResActivationCode = true;
                } else {
                    ResActivationCode = false;
                }
                strActivationCode = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Registers a callback that puts a code read by the SMS receiver into the field, which in
        // turn fires the watcher above and updates strActivationCode.
        SmsReciever.setSmsEvent(new SmsReciever.SmsReciverEvent() {
            @Override
            public void OnReadCodeGalrebex(String code) {
                if (txtCodeVerify != null)
                    txtCodeVerify.setText(code);
            }
        });
    }

    /**
     * Builds the personal-info page. Its top part shows the code, email and phone saved on the
     * contact page. It also calls initialiseStep4 on the same view, so this layout must contain
     * the city, job and introduction views too.
     */
    private void initialiseStep3(View v) {

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView txtDeviceId = v.findViewById(R.id.txtDeviceId);
        TextView txtActivationCode = v.findViewById(R.id.txtActivationCode);
        TextView txtPhone = v.findViewById(R.id.txtPhone);
        TextView txtEmail = v.findViewById(R.id.txtEmail);
        txtDeviceId.setText(Services.getDeviceID(mActivity));
        // These are direct field reads of the other instance, so they show what that page last
        // stored, e.g. strActivationCode only after checkStep1 or typing on the verify page.
        txtActivationCode.setText(mActivity.fragmentList.get("FragmentMobile").strActivationCode);
        txtEmail.setText(mActivity.fragmentList.get("FragmentMobile").strEmail);
        txtPhone.setText(mActivity.fragmentList.get("FragmentMobile").strPhone);

        txtName = v.findViewById(R.id.txtName);
        imm.hideSoftInputFromWindow(txtName.getWindowToken(), 0);
        txtlastName = v.findViewById(R.id.txtLastName);
        imm.hideSoftInputFromWindow(txtlastName.getWindowToken(), 0);

        Spinner spnSexType = v.findViewById(R.id.spnSexType);
        Spinner spnDay = v.findViewById(R.id.spnDay);
        Spinner spnMonth = v.findViewById(R.id.spnMonth);
        Spinner spnYear = v.findViewById(R.id.spnYear);

        txtName.setTypeface(BaseActivity.font_yekan);
        txtlastName.setTypeface(BaseActivity.font_yekan);

        TextView lbl1 = v.findViewById(R.id.tvLabel1);
        lbl1.setTypeface(BaseActivity.font_yekan);
        lbl1.setTextSize(17);
        TextView lbl2 = v.findViewById(R.id.tvLabel2);
        lbl2.setTypeface(BaseActivity.font_yekan);
        lbl2.setTextSize(17);
        TextView lbl3 = v.findViewById(R.id.tvLabel3);
        lbl3.setTypeface(BaseActivity.font_yekan);
        lbl3.setTextSize(17);
        TextView lbl4 = v.findViewById(R.id.tvLabel4);
        lbl4.setTypeface(BaseActivity.font_yekan);
        lbl4.setTextSize(17);

        // One adapter field is reused; each spinner keeps its own adapter after setAdapter, so
        // reassigning it does not affect earlier spinners.
        adapter = new ArrayAdapter(mActivity, R.layout.simple_spinner_item, arrayYear);
        spnYear.setAdapter(adapter);

        adapter = new ArrayAdapter(mActivity, R.layout.simple_spinner_item, arrayDay);
        spnDay.setAdapter(adapter);

        adapter = new ArrayAdapter(mActivity, R.layout.simple_spinner_item, arrayMonth);
        spnMonth.setAdapter(adapter);

        txtName.setText(strFirstName);
        txtlastName.setText(strLastName);

        spnSexType.setSelection(sSexType);
        // Day and month are stored one-based, so they are shifted back to spinner positions, e.g.
        // sMonth 3 selects position 2.
        spnDay.setSelection(sDay - 1);
        spnMonth.setSelection(sMonth - 1);
        // With no saved year, index 55 is selected. Otherwise the index whose year text equals
        // strYear is used; the last match wins, and with no match sYear keeps its previous value.
        if (strYear.length() == 0) {
            sYear = 55;
        } else {
            for (int i = 0; i < arrayYear.length; i++) {
                if (String.valueOf(arrayYear[i]).equals(strYear)) {
                    sYear = i;
                }
            }
        }
        spnYear.setSelection(sYear);


        // Non-empty text marks the first name as given; the text is also copied into strFirstName
        // on every edit.
        txtName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    ResName = true;
                } else {
                    ResName = false;
                }
                strFirstName = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        txtlastName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    ResLastName = true;
                } else {
                    ResLastName = false;
                }
                strLastName = s.toString();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The spinner listeners keep the index fields current. Day and month add 1 to keep them
        // one-based.
        spnSexType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                sSexType = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                sDay = pos + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                sMonth = pos + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                sYear = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Spinner callbacks are not guaranteed to have run yet, so the current selections are read
        // back here to make the fields match what is shown.
        sSexType = spnSexType.getSelectedItemPosition();
        sDay = spnDay.getSelectedItemPosition() + 1;
        sMonth = spnMonth.getSelectedItemPosition() + 1;
        sYear = spnYear.getSelectedItemPosition();
        strYear = spnYear.getSelectedItem().toString();
        // Runs the city/job/introduction setup on the same view, because this layout holds both
        // parts.
        initialiseStep4(v);
    }

    private void initialiseStep4(View v) {
        LinearLayout llStaticData = v.findViewById(R.id.layoutActivationEditInformation_llStaticData);
        // The static-data block is optional; a layout without it just returns null here.
        if (llStaticData != null)
            llStaticData.setVisibility(View.GONE);
        spnCityState = v.findViewById(R.id.spnStateCity);
        Spinner spnJob = v.findViewById(R.id.spnJob);
        Spinner spnIntroduction = v.findViewById(R.id.spnIntroduction);
        spnJob.setSelection(sJob);
        spnIntroduction.setSelection(sIntroduction);
        // An empty strCity leaves the view's default text in place.
        if (!strCity.equals(""))
            spnCityState.setText(strCity);

        TextView lbl1 = v.findViewById(R.id.tvLabel1);
        lbl1.setTypeface(BaseActivity.font_yekan);
        lbl1.setTextSize(17);
        TextView lbl2 = v.findViewById(R.id.tvLabel2);
        lbl2.setTypeface(BaseActivity.font_yekan);
        lbl2.setTextSize(17);
        TextView lbl3 = v.findViewById(R.id.tvLabel3);
        lbl3.setTypeface(BaseActivity.font_yekan);
        lbl3.setTextSize(17);

        // City popup sized to two thirds of the screen width, with integer math, e.g. a width of
        // 1080 gives 1080 * 2 / 3 = 720.
        PopupCityChooser ppCity = new PopupCityChooser(mActivity, mActivity.ModeDevice, ReportUtils.getWidth(mActivity) * 2 / 3) {
            @Override
            public void OnChooseCity(String Name_state, String Name_city, int id_city) {
                // Shows and stores the choice as "state > city", e.g. "Tehran > Karaj", and keeps
                // the numeric id in sCity for the checks.
                spnCityState.setText(Name_state + " > " + Name_city);
                strCity = Name_state + " > " + Name_city;

                sCity = id_city;
            }
        };

        spnCityState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ppCity.showPopupChooseCity();
            }
        });
        // Also opens the chooser when the field gains focus, so it can be reached by moving focus
        // as well as by tapping.
        spnCityState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    ppCity.showPopupChooseCity();
                }
            }
        });

        // Position 0 of job and introduction counts as not chosen in checkStep3 and checkStep4.
        spnJob.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                sJob = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnIntroduction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                sIntroduction = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Read back as in initialiseStep3, so sJob and sIntroduction match the visible selection
        // at once.
        sJob = spnJob.getSelectedItemPosition();
        sIntroduction = spnIntroduction.getSelectedItemPosition();

    }

    /**
     * Builds the summary page, read-only, from the fields of the "FragmentMobile" and
     * "FragmentInformation" instances, plus the activation status.
     */
    private void initialiseStep5(View v) {
        tvActivationCode = v.findViewById(R.id.tvActivationCode);
        TextView tvStatus = v.findViewById(R.id.tvStatus);
        TextView tvDeviceId = v.findViewById(R.id.tvDeviceId);
        TextView tvEmail = v.findViewById(R.id.tvEmail);
        TextView tvPhone = v.findViewById(R.id.tvPhone);
        TextView tvName = v.findViewById(R.id.tvName);
        TextView tvLastName = v.findViewById(R.id.tvLastName);
        TextView tvSex = v.findViewById(R.id.tvSex);
        TextView tvBirthday = v.findViewById(R.id.tvBirthday);
        TextView tvCity = v.findViewById(R.id.tvCity);
        TextView tvJob = v.findViewById(R.id.tvJob);
        TextView tvIntroduction = v.findViewById(R.id.tvIntroduction);

        LinearLayout llDetail = v.findViewById(R.id.llDetail);

        TextView lbl1 = v.findViewById(R.id.tvLabel1);
        TextView lbl2 = v.findViewById(R.id.tvLabel2);
        TextView lbl3 = v.findViewById(R.id.tvLabel3);
        TextView lbl4 = v.findViewById(R.id.tvLabel4);
        TextView lbl5 = v.findViewById(R.id.tvLabel5);
        TextView lbl6 = v.findViewById(R.id.tvLabel6);
        TextView lbl7 = v.findViewById(R.id.tvLabel7);
        TextView lbl8 = v.findViewById(R.id.tvLabel8);
        TextView lbl9 = v.findViewById(R.id.tvLabel9);
        TextView lbl10 = v.findViewById(R.id.tvLabel10);
        TextView lbl11 = v.findViewById(R.id.tvLabel11);
        TextView lbl12 = v.findViewById(R.id.tvLabel12);

        // The detail block appears only when the contact page holds a non-empty email.
        if (mActivity.fragmentList.get("FragmentMobile").strEmail.length() == 0) {
            llDetail.setVisibility(View.GONE);
        } else {
            llDetail.setVisibility(View.VISIBLE);
        }

        // Activation status is shown in green or red depending on BaseActivity.ActivationStatus().
        if (BaseActivity.ActivationStatus()) {
            tvStatus.setText(getString(R.string.isActive));
            tvStatus.setTextColor(mActivity.getResources().getColor(R.color.green_color));
            int intPersianYear;
            // An empty year gives intPersianYear 0; otherwise the stored text is parsed, and a
            // non-numeric text throws NumberFormatException.
            if (mActivity.fragmentList.get("FragmentInformation").strYear.length() == 0) {
                sYear = 50;
                intPersianYear = 0;
            } else {
                intPersianYear = Integer.valueOf(mActivity.fragmentList.get("FragmentInformation").strYear);
            }
            for (int i = 0; i < arrayYear.length; i++) {
                if (arrayYear[i] == intPersianYear) {
                    sYear = i;
                }
            }
        } else {
            tvStatus.setText(getString(R.string.isNotActive));
            tvStatus.setTextColor(mActivity.getResources().getColor(R.color.Red));
        }
        // The date indexes shown are always those of the information page. For example, sYear 10,
        // sMonth 3 and sDay 0 render arrayYear[10], arrayMonth[2] and arrayDay[0], because
        // Math.max keeps a 0 day or month at index 0.
        sYear = mActivity.fragmentList.get("FragmentInformation").sYear;
        sMonth = mActivity.fragmentList.get("FragmentInformation").sMonth;
        sDay = mActivity.fragmentList.get("FragmentInformation").sDay;
        tvDeviceId.setText(Services.getDeviceID(mActivity));
        tvActivationCode.setText(mActivity.fragmentList.get("FragmentMobile").strActivationCode);
        tvEmail.setText(mActivity.fragmentList.get("FragmentMobile").strEmail);
        tvPhone.setText(mActivity.fragmentList.get("FragmentMobile").strPhone);
        tvName.setText(mActivity.fragmentList.get("FragmentInformation").strFirstName);
        tvLastName.setText(mActivity.fragmentList.get("FragmentInformation").strLastName);
        // Sex, job and introduction are stored as indexes and turned back into text through the
        // resource arrays loaded in onCreate.
        tvSex.setText(arraySexType[mActivity.fragmentList.get("FragmentInformation").sSexType]);
        // sMonth and sDay are one-based spinner positions
        tvBirthday.setText(arrayYear[sYear] + " / " + arrayMonth[Math.max(sMonth - 1, 0)] + " / " + arrayDay[Math.max(sDay - 1, 0)]);
        tvCity.setText(mActivity.fragmentList.get("FragmentInformation").strCity);
        tvJob.setText(arrayJob[mActivity.fragmentList.get("FragmentInformation").sJob]);
        tvIntroduction.setText(arrayIntroduction[mActivity.fragmentList.get("FragmentInformation").sIntroduction]);

    }

    /**
     * Validates the page at position using the same position mapping as onCreateView; each check
     * writes its result into blnPager at that position.
     */
    public void checkNextPage(int position) {
        if (position == 0) {
            checkStep1(position);
        }
        if (stepVerify) {
            if (position == 1) {
                checkStep2(position);
            } else if (position == 2) {
                checkStep3(position);
            } else if (position == 3) {
                checkStep4(position);
            } else if (position == 4) {
                checkStep5(position);
            }
        } else {
            if (position == 1) {
                checkStep3(position);
            } else if (position == 2) {
                checkStep4(position);
            } else if (position == 3) {
                checkStep5(position);
            }
        }
    }

    /**
     * Empty email or phone gives one required-fields message. Otherwise each invalid value gets
     * its own message, and the page is marked passed only when both flags hold.
     */
    private void checkStep1(int pos) {
        if ((txtEmail.getText().length() == 0) || (txtPhone.getText().length() == 0)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.MSG_RqFields), Toast.LENGTH_LONG).show();
            setArrayPager(pos, false);
        } else {
            if (!ResEmail) {
                Toast.makeText(mActivity, mActivity.getString(R.string.str_not_currect_email), Toast.LENGTH_LONG).show();
                setArrayPager(pos, false);
            }

            if (!ResPhone) {
                Toast.makeText(mActivity, mActivity.getString(R.string.str_not_currect_mobile), Toast.LENGTH_LONG).show();
                setArrayPager(pos, false);
            }

            if (ResEmail && ResPhone) {
                setArrayPager(pos, true);
                // Values are captured only on success, so the other pages read the last valid
                // contact data.
                strEmail = txtEmail.getText().toString();
                strPhone = txtPhone.getText().toString();
                // The activation code is passed through ReportUtils.toEnglishDigit before it is
                // stored.
                strActivationCode = ReportUtils.toEnglishDigit(txtActivation.getText().toString());
                if (!checkOneVerifyPhoneEmail)
                    checkOneVerifyPhoneEmail = true;
            }
        }
    }

    /**
     * Runs only while this page is not yet marked passed. An empty code marks it failed; otherwise
     * the MD5 of the typed code is compared with the hash held by the activity.
     */
    private void checkStep2(int pos) {
        if (getArrayPager(mPos) == false)
            if (txtCodeVerify.getText().length() == 0) {
                Toast.makeText(mActivity, mActivity.getString(R.string.MSG_RqFields), Toast.LENGTH_LONG).show();
                setArrayPager(pos, false);
            } else {
                String code_verify_get_internet = mActivity.code_verify_get_internet;
                if (Utils.md5(txtCodeVerify.getText().toString()).equals(code_verify_get_internet)) {
                    // A match sets the activity's verified flag, the page flag and the static
                    // BaseActivity.activationVerifyState together. A mismatch only shows a message
                    // and leaves the page flag as it was.
                    mActivity.isVerify = true;
                    setArrayPager(pos, true);
                    BaseActivity.activationVerifyState = true;
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.str_verify_not_matched), Toast.LENGTH_LONG).show();
                }


            }
    }

    /**
     * The flag is cleared first, so any missing field leaves the page blocked.
     */
    private void checkStep3(int pos) {
        setArrayPager(pos, false);
        // The name inputs are taken from the "FragmentInformation" instance, because this check
        // may run on another instance whose own fields were never bound.
        txtName = mActivity.fragmentList.get("FragmentInformation").txtName;
        txtlastName = mActivity.fragmentList.get("FragmentInformation").txtlastName;
        // Names must be non-empty, job and introduction must not be at position 0, and a city must
        // have been chosen; sJob, sIntroduction and sCity are read from this instance.
        if ((txtName == null) || (txtName.getText().toString() == null) || (txtName.getText().toString().equals("")) ||
                (txtlastName == null) || (txtlastName.getText().toString() == null) || (txtlastName.getText().toString().equals("")) ||
                (sJob == 0) || (sIntroduction == 0) || (sCity == -1)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.MSG_RqFields), Toast.LENGTH_LONG).show();
        } else {
            setArrayPager(pos, true);
            strFirstName = txtName.getText().toString();
            strLastName = txtlastName.getText().toString();
            // The birthday is built from the year value at sYear and the one-based month and day,
            // e.g. sYear 10, sMonth 3 and sDay 7 pass arrayYear[10], 3 and 7.
            strBirthDay = Activate.createDateStringFrom(arrayYear[sYear], sMonth, sDay);
            strJob = arrayJob[sJob];
        }
    }

    /**
     * Same city/job/introduction rule as checkStep3. Unlike that check, a failure here does not
     * clear a flag that was set earlier.
     */
    private void checkStep4(int pos) {
        if ((sCity == -1) || (sJob == 0) || (sIntroduction == 0)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.MSG_RqFields), Toast.LENGTH_LONG).show();
        } else {
            setArrayPager(pos, true);
        }
    }

    /**
     * The summary page has no input to validate, so its pager flag is never changed here.
     */
    private void checkStep5(int position) {
    }

    public String getStrActivationCode() {
        return strActivationCode;
    }

    /**
     * Only the field changes; any code text shown on a page is not updated.
     */
    public void setStrActivationCode(String strActivationCode) {
        this.strActivationCode = strActivationCode;
    }

    public String getStrVerifyCode() {
        return strVerifyCode;
    }

    public void setStrVerifyCode(String strVerifyCode) {
        this.strVerifyCode = strVerifyCode;
    }

    public String getStrFirstName() {
        return strFirstName;
    }

    public void setStrFirstName(String strFirstName) {
        this.strFirstName = strFirstName;
    }

    public String getStrLastName() {
        return strLastName;
    }

    public void setStrLastName(String strLastName) {
        this.strLastName = strLastName;
    }

    public String getStrCity() {
        return strCity;
    }

    public void setStrCity(String strCity) {
        this.strCity = strCity;
    }

    public String getStrEmail() {
        return strEmail;
    }

    public void setStrEmail(String strEmail) {
        this.strEmail = strEmail;
    }

    public String getStrPhone() {
        return strPhone;
    }

    public void setStrPhone(String strPhone) {
        this.strPhone = strPhone;
    }

    /**
     * One-based day, or 0 when none is set yet.
     */
    public int getsDay() {
        return sDay;
    }

    public void setsDay(int sDay) {
        this.sDay = sDay;
    }

    /**
     * One-based month, or 0 when none is set yet.
     */
    public int getsMonth() {
        return sMonth;
    }

    public void setsMonth(int sMonth) {
        this.sMonth = sMonth;
    }

    public String getStrYear() {
        return strYear;
    }

    public void setStrYear(String strYear) {
        this.strYear = strYear;
    }

    /**
     * Index into arrayYear, not a calendar year; use getStrYear for the year text.
     */
    public int getsYear() {
        return sYear;
    }

    public void setsYear(int sYear) {
        this.sYear = sYear;
    }

    /**
     * Spinner position of the job, where 0 counts as not chosen.
     */
    public int getsJob() {
        return sJob;
    }

    public void setsJob(int sJob) {
        this.sJob = sJob;
    }

    public int getsSexType() {
        return sSexType;
    }

    public void setsSexType(int sSexType) {
        this.sSexType = sSexType;
    }

    /**
     * Spinner position of the introduction source, where 0 counts as not chosen.
     */
    public int getsIntroduction() {
        return sIntroduction;
    }

    public void setsIntroduction(int sIntroduction) {
        this.sIntroduction = sIntroduction;
    }

    /**
     * Empty until checkStep3 succeeds and builds it from the year, month and day.
     */
    public String getStrBirthDay() {
        return strBirthDay;
    }

    public void setStrBirthDay(String strBirthDay) {
        this.strBirthDay = strBirthDay;
    }

    /**
     * Job text from arrayJob, set only when checkStep3 succeeds.
     */
    public String getStrJob() {
        return strJob;
    }

    public void setStrJob(String strJob) {
        this.strJob = strJob;
    }
}
