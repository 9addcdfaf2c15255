/*
 * Runs the app's activation wizard in a ViewPager. The first page collects email, phone and
 * activation code, an optional verify-code page follows, and the last page collects personal
 * information. The Next button dispatches on the current page: it either obtains a code (payment
 * screen, store billing service or store controller) and sends the final activation request, or it
 * sends the edited profile and completes activation. Pages are `StepPager` instances cached in
 * `fragmentList` under string keys, and every step reads and writes them there. The reached step,
 * email, phone and code are saved to shared preferences so that a later launch can reopen the
 * wizard at page 1 or 2.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.galrebex.accounting.activationHelpers.ActivationHelper;
import com.galrebex.accounting.activationHelpers.CandooController;
import com.galrebex.accounting.common.Activate;
import com.galrebex.accounting.common.RegisterDevice;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.StepPager;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.util.Base64;
import com.galrebex.accounting.util.IabHelper;
import com.galrebex.accounting.util.IabResult;
import com.galrebex.accounting.util.Inventory;
import com.galrebex.accounting.util.Purchase;
import com.galrebex.accounting.webService.RequestSender;
import com.galrebex.accounting.webService.RunInternetService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_App_Activation extends BaseActivity
{
    /**
     * Static, so it outlives this activity instance. It is rebuilt each time a store purchase
     * result arrives in `onActivityResult`, and the inventory and consume listeners return early
     * while it is null.
     */
    private static IabHelper mHelper;
    /**
     * Page mode taken from the launching intent; when it equals `Page_Payment`, the three static
     * `pay*` fields below are filled from the same extras.
     */
    public static int ModePage;
    private View[] hederWizardItem;
    /**
     * One flag per page index, read by the Next handler as `blnPager[currentItem]` right after
     * `checkNextPage` runs on that page; only a true entry lets Next act. `setArrayPager` sizes
     * both arrays by wizard mode.
     */
    public boolean[] blnPager,blnPagerPrev;
    public static String payActiveCode = "0";
    public static String payEmail = "";
    public static String payPhone = "";
    public int ModeDevice, ModeTablet;
    /**
     * Maps a page key from `getKeyPage` to its `StepPager`. `AdapterPager.getItem` fills it, so an
     * entry exists only after the pager has built that page; callers that use `get` without a
     * check depend on the page having been built.
     */
    public Map<String,StepPager> fragmentList;
    public StepPager fragmentPager;
    private LinearLayout ll_app_active,llHederWizar;
    private ViewPager mPager;
    public final int REQUEST_CODE_FOR_PAYMENT = 140;
    private int bazaar_buy_request_code = 1001;
    public final String FRAGMENT_EMAIL_AND_PHONE = "FragmentMobile";
    /**
     * `FRAGMENT_NAME`, `FRAGMENT_LOCATION` and `FRAGMENT_INFORMATION` hold the same string, so all
     * three address one map entry, the information page.
     */
    public final String FRAGMENT_NAME = "FragmentInformation";
    public final String FRAGMENT_LOCATION = "FragmentInformation";
    public final String FRAGMENT_VERIFY_CODE = "FragmentVerify";
    public final String FRAGMENT_INFORMATION = "FragmentInformation";
    private Context mContext;
    private Activity mActivity;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private String Galrebex_Sign = "bWVocmRhZHNtbA==";
    private AlertDialog dialog;
    /**
     * Status codes returned by `BuyPremiumPackage.doInBackground` and tested in its
     * `onPostExecute`.
     */
    private int int_Success = 0;
    private int int_Failed = 1;
    private int int_NoApp = 2;
    private ImageButton btnBack;
    public String code_verify_get_internet;
    /**
     * Created only in `onCreate`'s `Cando_Mode` branch; `page1NextClick` reads it only in that
     * mode.
     */
    CandooController candooController;
    private String arraySexType[],
            arrayMonth[], arrayDay[], arrayJob[], arrayIntroduction[];
    private Integer arrayYear[];
    private AdapterPager adapter;
    private Button btnNext, btnPrev;
    private int ActType = 0;
    /**
     * Header item count and pager page count. `setArrayPager` overwrites the initial 4 with 3 or 2
     * before the adapter is created, because `getCount` returns this value.
     */
    private int countPage=4;
    /**
     * Compared case-sensitively with the `Result` field of the final activation response.
     */
    private String TRUE = "True";
    private boolean blnSend = false;
    private Bundle extras = null;
    public int width_dialog = 0;
    private AlertDialog dialogProgress = null, dialogAlert = null,dialogValidPE=null;
    private boolean check_step_code_verify=false;
    /**
     * Seconds before `startTimer` reveals the verify page's next button; the launching intent may
     * override the default of 20.
     */
    public int wait_in_page=20;
    public boolean isVerify=false;
    /**
     * `boolStartTime` keeps `startTimer` from being scheduled twice. `boolValidateCodeEnter`
     * suppresses the button reveal once the timer fires.
     */
    public boolean boolOneVerifyPhoneEmail=false;
    public boolean boolStartTime=false;
    public boolean boolValidateCodeEnter=false;
    public boolean boolShow_btn_next_verify=false;
    private int type_getVerifyCode=200,type_activation=201;

    /**
     * Handles two kinds of result. A payment screen result carries `ActiveCode`, which is copied
     * into the email and verify pages before the final activation request is sent. A store
     * purchase result starts an `IabHelper` whose setup queries the inventory and then consumes
     * the premium item through the listeners at the end of the class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StepPager fragmentloc = fragmentList.get(FRAGMENT_EMAIL_AND_PHONE);

        // All four conditions must hold; a cancelled payment or a result without the `ActiveCode`
        // extra leaves the wizard untouched.
        if (requestCode == REQUEST_CODE_FOR_PAYMENT && resultCode == RESULT_OK && data != null
                && data.hasExtra("ActiveCode")) {

            String activationCode = data.getStringExtra("ActiveCode");
            if (fragmentloc != null) {
                fragmentloc.setStrActivationCode(activationCode);
                fragmentloc.txtActivation.setText(activationCode);
            }

            if(fragmentList.get(FRAGMENT_VERIFY_CODE)!=null)
                fragmentList.get(FRAGMENT_VERIFY_CODE).setStrActivationCode(activationCode);

            EditText txt=fragmentList.get(FRAGMENT_VERIFY_CODE)!=null
                    ? fragmentList.get(FRAGMENT_VERIFY_CODE).txtActivation : null;
            if(txt!=null)
                txt.setText(activationCode);

            sendInformationToServer();
        }
        // Any non-OK result, or one without data, is ignored here. When setup fails, the setup
        // callback returns without querying.
        if ((requestCode == bazaar_buy_request_code || requestCode == 51433) && data != null && resultCode == RESULT_OK) {
            String b = ActivationHelper.bkey();
            mHelper = new IabHelper(getApplicationContext(), b);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        return;
                    }
                    if (mHelper == null) {
                        return;
                    }
                    mHelper.queryInventoryAsync(MgotInventoryListener);
                }
            });

        }
    }

    /**
     * Sets orientation and device mode, reads intent extras, builds the header and pager through
     * `init`, wires the buttons, schedules resumption from a saved step, and binds the billing
     * service for the current application mode. `init` must run before the adapter is created so
     * that `countPage` and the header views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = Act_App_Activation.this;
        mActivity = Act_App_Activation.this;
        fragmentList = new HashMap<>();
        // Phones, and small tablets below, are locked to portrait except on API level 26, where no
        // orientation is requested.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != 26){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        }
        else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != 26) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else
                ModeTablet = LARGE_TABLET;
        }
        setContentView(R.layout.app_activation);
        /******** Extra------------Start          */
        extras = getIntent().getExtras();
        // With no extras, the wizard keeps its defaults: no verify page, `ActType` 0 and a
        // 20-second wait.
        if (extras != null) {
            ModePage = extras.getInt(Mode_Page);
            ActType=extras.getInt(BaseActivity.__Key_ActivationType);
            check_step_code_verify=extras.getBoolean(__Key_Code_Verify);
            if(getIntent().hasExtra(__Key_Time_Wait))
                wait_in_page=extras.getInt(__Key_Time_Wait);

            if (ModePage == Page_Payment) {
                payActiveCode = extras.getString("ActiveCode");
                payEmail = extras.getString("Email");
                payPhone = extras.getString("Phone");
            }
        }
        init();

        adapter = new AdapterPager(getSupportFragmentManager());
        mPager.setAdapter(adapter);

        // On tablets the activity shows as a dialog-sized panel without an action bar;
        // `width_dialog` is computed here and used as the width of every dialog this class opens.
        if (ModeDevice == MODE_TABLET) {
            /******** Is Tablet ********/
            getSupportActionBar().hide();
            ll_app_active = (LinearLayout) findViewById(R.id.ll_app_active);
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            width_dialog = getWidth_Dialog(mContext);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            /** Set Back Page **/
            ll_app_active.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Hit-tests the touch point against each direct child's bounds. A
                            // touch outside every child counts as a touch on the dim surround and
                            // closes the activity.
                            int x = Math.round(event.getX());
                            int y = Math.round(event.getY());
                            boolean touchedDialog = false;

                            for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                                View child = ((LinearLayout) view).getChildAt(i);
                                if (x > child.getLeft() && x < child.getRight()
                                        && y > child.getTop()
                                        && y < child.getBottom()) {

                                    touchedDialog = true;
                                    break;
                                }
                            }
                            if (!touchedDialog)
                                finish();
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the children still get their
                    // own touches.
                    return false;
                }
            });
        }
        btnPrev.setVisibility(View.GONE);
        // Once the app is already activated, both navigation buttons are hidden and the wizard is
        // view-only.
        if (ActivationStatus()) {
            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the current page validate its input first; the `blnPager` check on the next
                // line then decides whether Next does anything.
                fragmentList.get(getKeyPage(mPager.getCurrentItem())).checkNextPage(mPager.getCurrentItem());
            if (blnPager[mPager.getCurrentItem()]) {
                // Dispatch by page. On page 0, with the verify step the user first confirms email
                // and phone in a dialog; without it the code is obtained directly. On page 1 with
                // verification, it only advances to page 2 and records step 2 as verified. Page 1
                // without verification, and page 2, are the information page, so they send the
                // profile.
                if (mPager.getCurrentItem() == 0 && check_step_code_verify)            {
                    DialogValidEmailPhone();
                }
                else if (mPager.getCurrentItem()==0 && !check_step_code_verify)
                {
                        page1NextClick();
                }
                else if (mPager.getCurrentItem() == 2) {
                    changeInformationAndSend();
                }
                else if(mPager.getCurrentItem() == 1 && check_step_code_verify){
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                    SetIndicator();
                    adapter.notifyDataSetChanged();
                    Utils.setKeyInSharedPreferences(mContext, __Key_ActivationStep, "2");
                    Utils.setKeyInSharedPreferences(mContext, "ActivationIsVerify", "1");
                }
                else if(mPager.getCurrentItem() == 1 && !check_step_code_verify){
                    changeInformationAndSend();
                }

            }
            }
        });

        // Going back clears `blnSend`. The Prev label is blanked when the pager lands on page 0,
        // so the button looks empty on the first page.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() != 0) {
                    mPager.setCurrentItem(
                            mPager.getCurrentItem() - 1, true);
                    btnPrev.setText(getString(R.string.Prev));
                } if (mPager.getCurrentItem()==0){
                    btnPrev.setText("");
                }

                blnSend = false;
                SetIndicator();
                btnNext.setText(getString(R.string.Next));
            }
        });

        // Header padding depends on `countPage`, so this must run after `init` has called
        // `setArrayPager`.
        changeSizeTabletView();

        // A non-empty saved step means an earlier launch got past the first server call. Step
        // `"1"` is saved after a successful final activation, and step `"2"` after the verify page
        // is passed.
        final String activationStep = Utils.getKeyFromSharedPreferences(Act_App_Activation.this, __Key_ActivationStep);
        if (!activationStep.equals("")) {
            // The 500 ms delay gives the pager time to call `getItem`, which registers the pages
            // in `fragmentList`. If the email page is still missing when this runs, nothing is
            // restored.
            Handler h=new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragmentList.containsKey(FRAGMENT_EMAIL_AND_PHONE)) {
                        fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).setStrActivationCode(
                                Utils.getKeyFromSharedPreferences(mActivity, __Key_ThisActivationCode));
                        fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).setStrPhone(
                                Utils.getKeyFromSharedPreferences(mActivity, __Key_ThisPhone));
                        fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).setStrEmail(
                                Utils.getKeyFromSharedPreferences(mActivity, __Key_ThisEmail));
                        isVerify = Utils.getKeyFromSharedPreferences(mActivity, "ActivationIsVerify").equals("1");
                        if (activationStep.equals("1"))
                        {
                            // When resuming at step 1 with verification, it requests a fresh
                            // verify code without advancing (`false`) and starts the reveal timer
                            // if it has not started.
                            if (check_step_code_verify)
                            {
                                startSendInformations(false);
                                if(!boolStartTime)
                                    startTimer();
                                SetIndicator();
                                adapter.notifyDataSetChanged();
                            }

                            mPager.setCurrentItem(1);
                        }
                        else if (activationStep.equals("2"))
                            mPager.setCurrentItem(2);
                    }
                }
            },500);

        }

        // `mService` stays null until the bind completes; `BuyPremiumPackage` treats null as "no
        // store app" and reports `int_NoApp`.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        // Each store mode binds its own billing service by action name and package. The
        // `Cando_Mode` branch uses a controller instead of a bound service, and `Galrebex_Mode`
        // binds nothing, since it pays through `Act_Payment`.
        if (Bazaar_Mode == BaseActivity.Application_Mode) {
            Intent serviceIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
            serviceIntent.setPackage("com.farsitel.bazaar");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        else if (IranApps_Mode == BaseActivity.Application_Mode) {
            Intent serviceIntent = new Intent("ir.tgbs.iranapps.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("ir.tgbs.android.iranapp");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
        else if (Cando_Mode == BaseActivity.Application_Mode) {
            candooController = new CandooController(this);
            candooController.configureCandoo(null);
        }
        else if (Myket_Mode == BaseActivity.Application_Mode) {
            Intent serviceIntent = new Intent("ir.mservices.market.InAppBillingService.BIND");
            serviceIntent.setPackage("ir.mservices.market");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }else if (AvvalMarket_Mode == BaseActivity.Application_Mode) {
            Intent serviceIntent = new Intent("com.hrm.android.market.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.hrm.android.market");
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Chooses how to proceed from page 0. An activation code already on the email page is sent
     * straight to the server. Otherwise a code is obtained the way the current application mode
     * dictates, and each path ends by reaching `finalActivationRequestSend`.
     */
    private void page1NextClick() {
        if (fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrActivationCode()!=null
                && !fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrActivationCode().equals("")) {
            sendInformationToServer();
        }  else if (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode) {
            Intent i = new Intent(mActivity, Act_Payment.class);
            i.putExtra("Phone", fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrPhone());
            i.putExtra("Email", fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrEmail());
            if (ModeDevice == MODE_TABLET) {
                i.putExtra(__Key_TRANSPARENT, true);
            }
            startActivityForResult(i, REQUEST_CODE_FOR_PAYMENT);
        } else if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode ||
                BaseActivity.Application_Mode == BaseActivity.Myket_Mode ||
                BaseActivity.Application_Mode == BaseActivity.AvvalMarket_Mode ||
                BaseActivity.Application_Mode == BaseActivity.IranApps_Mode)
        {
            // Runs off the UI thread because the bound billing service is called synchronously.
            BuyPremiumPackage buyPremnuymPackage = new BuyPremiumPackage();
            ServiceTools.executeAsyncTask(buyPremnuymPackage);
        } else if (BaseActivity.Application_Mode == BaseActivity.Cando_Mode) {
            // Without a successful controller setup, the user only gets a toast and stays on page
            // 0.
            if(candooController.Candoo_setup_successful)
                candooController.startBuyPremiumVersion();
            else
                Toast.makeText(getApplicationContext(), R.string.MSG_RqCanDo, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Pads the header line on both sides by a share of a reference width. For example, a phone
     * 1080 px wide gives 540, and with three pages each side gets 540 / 3 = 180 px.
     */
    private void changeSizeTabletView() {
        if (ModeDevice == MODE_TABLET && ModeTablet==LARGE_TABLET) {
            int width = getWidth_Dialog(mContext);
            //------------- Size Line Header---------------
            findViewById(R.id.appActivation_tvHederLine).setPadding(width/countPage,0,width/countPage,0);
        }
        else if (ModeDevice == MODE_TABLET && ModeTablet==SMALL_TABLET) {
            int width = ReportUtils.getWidth(this) / 3;
            //------------- Size Line Header---------------
            findViewById(R.id.appActivation_tvHederLine).setPadding(width/countPage,0,
                    width/countPage,0);
        }
        else{
            int width = ReportUtils.getWidth(this) / 2;
            findViewById(R.id.appActivation_tvHederLine).setPadding(width/countPage,0,
                    width/countPage,0);
        }
    }

    /**
     * Finds views, loads the picker arrays used to turn the information page's indexes into
     * values, then builds the header items and marks the first one.
     */
    private void init()
    {
        mPager = (ViewPager) findViewById(R.id.pager);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setTypeface(BaseActivity.font_yekan);
        btnPrev = (Button) findViewById(R.id.btnPrev);
        btnPrev.setTypeface(BaseActivity.font_yekan);
        btnPrev.setText("");
        llHederWizar=(LinearLayout)findViewById(R.id.appActivation_llHederWizard);

        btnNext.setTypeface(BaseActivity.font_yekan);
        btnPrev.setTypeface(BaseActivity.font_yekan);

        arraySexType = getResources().getStringArray(R.array.SexType);
        arrayMonth = getResources().getStringArray(R.array.Month);
        arrayDay = getResources().getStringArray(R.array.Day);
        arrayJob = getResources().getStringArray(R.array.Job);
        arrayIntroduction = getResources().getStringArray(R.array.Introduction);
        // Year values indexed by the information page's `getsYear()` in `ActiveApplication` and
        // `finalActivationRequestSend`.
        arrayYear = ServiceTools.getYear();

        setArrayPager();
        SetIndicator();
    }

    /**
     * Position 0 is the email and phone page. Position 1 is the verify page only when that step is
     * enabled; otherwise, and for position 2, the key is the information page.
     */
    private String getKeyPage(int posiotion){
        if(posiotion==0)
            return FRAGMENT_EMAIL_AND_PHONE;
        else if(posiotion==1&&check_step_code_verify)
            return FRAGMENT_VERIFY_CODE;
        else
            return FRAGMENT_INFORMATION;
    }

    /**
     * Asks the server for a verify code for the current email and phone. With `blnNextPage` true,
     * the response moves the pager on, stores the returned code in `code_verify_get_internet` and
     * starts the reveal timer once. With false, the request is made without advancing. The
     * email-and-phone confirmation dialog is dismissed in both cases.
     */
    private void startSendInformations(final boolean blnNextPage) {

        Activate objActivate=new Activate();
        objActivate.getVerifyCode(fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrEmail(),
                fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrPhone(),
                mContext, width_dialog,
                new RequestSender.ResponseReceiver() {
                    @Override
                    public void gotResponse(Object object, StringBuffer strResult, StringBuffer strError) {
                    if(blnNextPage)
                    {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                        btnPrev.setText(getString(R.string.Prev));
                        //Data Save
                        code_verify_get_internet=strResult.toString();
                        boolOneVerifyPhoneEmail=true;
                        //start_Timer------
                        if(!boolStartTime)
                            startTimer();

                        SetIndicator();
                        adapter.notifyDataSetChanged();
                    }
                    if(dialogValidPE!=null)
                        dialogValidPE.dismiss();
                   }
        });
    }

    private void setArrayPager() {

        // With the verify step there are three pages and three header items; without it there are
        // two. The flag arrays are longer than the page count.
        if (check_step_code_verify) {
            blnPager = new boolean[]{false, false, false, false, true};
            blnPagerPrev = new boolean[]{false, true, true, true, true};
            countPage = 3;
        } else {
            blnPager = new boolean[]{false, false, false, true};
            blnPagerPrev = new boolean[]{false, true, true, true};
            countPage = 2;
        }

        // One inflated header item per page, numbered from 1. `SetIndicator` and
        // `changeHederWizardIcon` index into this array, so positions must stay below `countPage`.
        hederWizardItem=new View[countPage];

        LayoutInflater mInflater = (LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, 1);
        for(int i=0;i<countPage;i++)
        {
            View containerView = mInflater.inflate(R.layout.layout_activation_wizard_item, llHederWizar, false);
            containerView.setLayoutParams(mParams);
            llHederWizar.addView(containerView);
            hederWizardItem[i]=containerView;

            TextView tvNumber=(TextView)containerView.findViewById(R.id.layoutActivationWizardItem_tvNumber);
            tvNumber.setText(""+(i+1));
        }
    }

    /**
     * Saves a freshly generated secure code plus the activation code and every profile field into
     * default shared preferences, each with a synchronous `commit`. The year is stored as the year
     * value itself, looked up in `arrayYear`, while day, month, job, sex type and introduction are
     * stored as picker indexes.
     */
    private void ActiveApplication() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        prefs.edit()
                .putString(__Key_ActivationSecureCode,
                        Services
                                .GenerateSecureCode(getBaseContext()))
                .commit();
        prefs.edit()
                .putString(__Key_ThisActivationCode,
                        fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrActivationCode()).commit();

        prefs.edit().putString(__Key_ThisFirstName, fragmentList.get(FRAGMENT_INFORMATION).getStrFirstName()).commit();

        prefs.edit().putString(__Key_ThisLastName, fragmentList.get(FRAGMENT_INFORMATION).getStrLastName()).commit();

        prefs.edit().putString(__Key_ThisCity, fragmentList.get(FRAGMENT_INFORMATION).getStrCity()).commit();

        prefs.edit().putInt(__Key_ThisCityCode, fragmentList.get(FRAGMENT_INFORMATION).sCity).commit();

        prefs.edit().putString(__Key_ThisEmail, fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrEmail()).commit();
        prefs.edit().putString(__Key_ThisPhone, fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrPhone()).commit();

        prefs.edit().putInt(__Key_ThisDay, fragmentList.get(FRAGMENT_INFORMATION).getsDay()).commit();

        prefs.edit().putInt(__Key_ThisMonth, fragmentList.get(FRAGMENT_INFORMATION).getsMonth()).commit();

        prefs.edit().putString(__Key_ThisYear, arrayYear[fragmentList.get(FRAGMENT_INFORMATION).getsYear()].toString()).commit();

        prefs.edit().putInt(__Key_ThisJob, fragmentList.get(FRAGMENT_INFORMATION).getsJob()).commit();

        prefs.edit().putInt(__Key_ThisSexType,
                fragmentList.get(FRAGMENT_INFORMATION).getsSexType()).commit();

        prefs.edit().putInt(__Key_ThisIntroduction,
                fragmentList.get(FRAGMENT_INFORMATION).getsIntroduction()).commit();
    }

    //Get Verify code

    public void DialogValidEmailPhone()
    {
        // Builds and shows a dialog that repeats the entered phone and email for confirmation. OK
        // continues through `page1NextClick`; cancel or a touch outside just closes it.
        // `dialogValidPE` is kept so that `startSendInformations` can also dismiss it when the
        // verify-code response arrives.
        dialogValidPE = null;
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.dialog_message_verify, null);
        TextView tvTitle = layout
                .findViewById(R.id.tvTitle);
        TextView tv_message_one = layout
                .findViewById(R.id.tv_message_one);
        TextView tv_message_two = layout
                .findViewById(R.id.tv_message_two);
        TextView tv_message_three = layout
                .findViewById(R.id.tv_message_three);
        Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        Drawable icon_ok = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable icon_cancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        icon_ok.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));

        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_ok, null);

        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_cancel, null);
        btnOk.setTypeface(BaseActivity.font_yekan);
        btnCancel.setTypeface(BaseActivity.font_yekan);

        tv_message_one.setText(String.format(getString(R.string.str_verify_mobile), fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrPhone()));
        tv_message_two.setText(String.format(getString(R.string.str_verify_email), fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrEmail()));
        tv_message_three.setText(getString(R.string.str_message_verify));
        tvTitle.setText(R.string.str_title_verify);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page1NextClick();
                    dialogValidPE.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogValidPE.dismiss();
            }
        });

        // The layout width is set after `show()`, since the window is sized when the dialog is
        // shown.
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));

        builder.setView(layout);
        dialogValidPE = builder.create();
        dialogValidPE.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogValidPE.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogValidPE.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogValidPE.show();
        if(ModeDevice==MODE_TABLET) {
            int width = getWidth_Dialog(mContext);
            dialogValidPE.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialogValidPE.setCanceledOnTouchOutside(true);
        dialogValidPE.setCancelable(true);
    }

    /**
     * After `wait_in_page` seconds (20 gives 20000 ms) the verify page's next button appears,
     * unless a code was validated first. The verify page must be in `fragmentList` by then.
     */
    public void startTimer() {
        boolStartTime=true;
        Handler mHandler = new Handler();// Constract Handler Object
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Show_btnNext
                if(!boolValidateCodeEnter){
                    fragmentList.get(FRAGMENT_VERIFY_CODE).btn_next_verify.setVisibility(View.VISIBLE);
                    boolShow_btn_next_verify=true;
                }
            }
        }, wait_in_page * 1000);
    }

    @Override
    public void onBackPressed() {
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }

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

    /**
     * Page factory backed by `fragmentList`, so a key that already has a page reuses that instance
     * instead of creating a new one.
     */
    private class AdapterPager extends FragmentStatePagerAdapter {

        public AdapterPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            String key=getKeyPage(position);
            StepPager Page;
            if(fragmentList!=null&&fragmentList.containsKey(key))
                Page=fragmentList.get(key);
            else
                Page=StepPager
                        .newInstance(position,check_step_code_verify,ActType);

            // Registers the page under its key; the rest of the activity reads pages only through
            // this map.
            fragmentList.put(key, Page);

            return Page;
        }

        @Override
        public int getCount() {
            return countPage;
        }

        /**
         * `POSITION_NONE` makes every `notifyDataSetChanged` rebind all pages. `getItem` then
         * returns the cached instances, so their entered values survive.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Updates up to three header items around the current page. For example, on page 1 of 3, item
     * 1 becomes selected, item 0 gets the accepted tick, and item 2 is reset to plain. Items
     * further back keep whatever icon they already had.
     */
    public void SetIndicator() {
        int intCurrentItem = mPager.getCurrentItem();
        changeHederWizardIcon(intCurrentItem, R.drawable.bg_activation_wizard_selected);
        if (intCurrentItem > 0) {
            changeHederWizardIcon(intCurrentItem - 1, R.drawable.ic_activation_wizard_item_accepted);
        }

        intCurrentItem++;
        if (intCurrentItem < countPage) {
            changeHederWizardIcon(intCurrentItem, R.drawable.bg_activation_wizard);
        }
    }

    // change icon in  header wizard
    private void changeHederWizardIcon(int position, int ImageTd){
        // The accepted tick hides the step number; every other icon shows it.
        View view = hederWizardItem[position];
        ImageView imageView = (ImageView) view.findViewById(R.id.layoutActivationWizardItem_ivImage);
        imageView.setImageResource(ImageTd);
        if (ImageTd == R.drawable.ic_activation_wizard_item_accepted) {
            view.findViewById(R.id.layoutActivationWizardItem_tvNumber).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.layoutActivationWizardItem_tvNumber).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Open progress and alert dialogs are dismissed rather than re-laid out, and tablets recompute
     * the header padding for the new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }

        if (dialogAlert != null) {
            dialogAlert.dismiss();
        }

        if(ModeDevice==MODE_TABLET)
            changeSizeTabletView();
    }

    /**
     * Unbinds only for three of the store modes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Application_Mode == Bazaar_Mode || Application_Mode == Myket_Mode || Application_Mode == BaseActivity.IranApps_Mode) {
            if (mServiceConn != null) {
                unbindService(mServiceConn);
            }

        }
        setPendingTransition(type_back_left_to_right_just_phone);

    }

    /**
     * Receives a store receipt, from the owned-purchase check or the consume listener, and sends
     * the final activation with it.
     */
    private void thirdPartyStoreRespond(String Receipt) {
        finalActivationRequestSend(Receipt);

    }

    private void sendInformationToServer() {
        finalActivationRequestSend(null);
    }

    /**
     * Sends the final activation request with device data, `GCode` and a JSON `args` string. The
     * code comes from the email page when that page exists; only when it is absent is the receipt
     * Base64-encoded and used. An empty code returns before sending. On `Result` equal to
     * `"True"`, the wizard advances, the chosen code, email and phone are saved, and step `"1"` is
     * recorded; any other result shows the server's message.
     */
    private void finalActivationRequestSend(String Receipt) {
        dialogProgress = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, width_dialog,
                getString(R.string.SendingData),
                getString(R.string.SendData));
        dialogProgress.setCancelable(true);
        String SOAP_ADDRESS = BaseActivity.SOAP_ADDRESS;
        String OPERATION_NAME = Activate.OPERATION_FINAL_ACTIVATION;

        HashMap<String, Object> arg1 = new HashMap<>();
        String Activation_Code = "";
        if (fragmentList.get(FRAGMENT_EMAIL_AND_PHONE) != null)
            Activation_Code = fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrActivationCode();
        else if (Receipt != null && Receipt.length() > 1)
            Activation_Code = Base64.encode(Receipt.getBytes());

        if (Activation_Code.equals(""))
            return;

        arg1.put("OS_Type", 1);
        arg1.put("OS_Version", String.valueOf(android.os.Build.VERSION.SDK_INT));
        arg1.put("App_Version", String.valueOf(Services.getVersionName(getApplicationContext())));
        arg1.put("DeviceID", Services.getDeviceID(mContext));
        arg1.put("GCode", Activation_Code);

        // When the information page exists, its picker indexes are turned into values. The
        // birthday is built as `year/month/day` from `arrayYear`, `arrayMonth` and `arrayDay`, and
        // the job is sent as text from `arrayJob`. Without that page, empty placeholders are sent.
        JSONObject args=new JSONObject();
        try {
            args.put("email",fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrEmail());
            args.put("phone",fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrPhone());
            args.put("market",BaseActivity.Application_Mode);
            args.put("appId",RegisterDevice.getApp_Id());
            args.put("isVerify",isVerify);

            if(fragmentList.containsKey(FRAGMENT_INFORMATION)) {
                String birthDay = (arrayYear[fragmentList.get(FRAGMENT_INFORMATION).
                        getsYear()] + "/" +
                        arrayMonth[fragmentList.get(FRAGMENT_INFORMATION).
                                getsMonth()] + "/" +
                        arrayDay[fragmentList.get(FRAGMENT_INFORMATION).
                                getsDay()]);
                args.put("fname", fragmentList.get(FRAGMENT_INFORMATION).getStrFirstName());
                args.put("lname", fragmentList.get(FRAGMENT_INFORMATION).getStrLastName());
                args.put("city", fragmentList.get(FRAGMENT_INFORMATION).sCity);
                args.put("type", fragmentList.get(FRAGMENT_INFORMATION).getsSexType());
                args.put("job", arrayJob[fragmentList.get(FRAGMENT_INFORMATION).getsJob()]);
                args.put("introduction", fragmentList.get(FRAGMENT_INFORMATION).getsIntroduction() + 38);
                args.put("birthday", birthDay);
            }else{
                args.put("fname", "");
                args.put("lname", "");
                args.put("city", 0);
                args.put("type", "");
                args.put("job", "");
                args.put("introduction","0");
                args.put("birthday", "");
            }

            arg1.put("args",args.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }


        // Milliseconds handed to `RunInternetService` for this request.
        int timeout = 14000;
        RequestSender.ResponseReceiver responseReceiver = new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(final Object object, final StringBuffer strResult, StringBuffer strError) {
                // The callback may arrive off the main thread, so dialog and pager work is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogProgress.dismiss();

                        if (strResult != null && !strResult.equals("invalid")) {
                            try {
                                // The reply is parsed as `key=value` pairs. A missing `Result`,
                                // `Message` or `GCode` key makes `getString` throw, which falls
                                // into the generic failure alert below.
                                JSONObject objects = getObjectFromSoapResult(strResult.toString());
                                String bln = objects.getString("Result");
                                String Message = objects.getString("Message");

                                String Getcode = objects.getString("GCode");
                                // With verification, the pager advances only after the verify-code
                                // request answers. Without it, the pager goes straight to page 1,
                                // which is then the information page.
                                if (bln.equals(TRUE)) {
                                    if(check_step_code_verify)
                                        startSendInformations(true);
                                    else
                                        mPager.setCurrentItem(1);

                                    // In `Galrebex_Mode` the code the user already holds is kept.
                                    // Other modes take the server's `GCode` when it is non-empty,
                                    // and otherwise fall back to an empty string.
                                    String actCode = null;
                                    if (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode) {
                                        actCode = fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrActivationCode();
                                    } else if (Getcode.length() > 0) {
                                        actCode = Getcode;
                                    } else {
                                        actCode = "";
                                    }

                                    Utils.setKeyInSharedPreferences(mContext, __Key_ThisEmail,
                                            fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrEmail());
                                    Utils.setKeyInSharedPreferences(mContext, __Key_ThisPhone,
                                            fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrPhone());
                                    Utils.setKeyInSharedPreferences(mContext, __Key_ThisActivationCode,
                                            actCode);
                                    fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).setStrActivationCode(actCode);
                                    if(fragmentList.get(FRAGMENT_VERIFY_CODE)!=null)
                                        fragmentList.get(FRAGMENT_VERIFY_CODE).setStrActivationCode(actCode);
                                    Utils.setKeyInSharedPreferences(mContext, BaseActivity.__Key_ActivationStep, "1");
                                } else {
                                    dialogAlert = ServiceTools
                                            .OpenDialogAlertWithoutView(mActivity, width_dialog,
                                                    Message, getString(R.string.Message),
                                                    new ServiceTools.DialogClickListener() {
                                            @Override
                                            public void onClickListner(AlertDialog dialog) {
                                                dialog.dismiss();
                                            }});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                dialogAlert = ServiceTools
                                        .OpenDialogAlertWithoutView(mActivity,
                                                width_dialog,
                                                getString(R.string.MSG_NotSuccessActivation),
                                                getString(R.string.Message));
                            }
                        }
                    }
                });
            }
        };
        new RunInternetService().Do(this, "", SOAP_ADDRESS, OPERATION_NAME,
                arg1,responseReceiver, null, timeout);
    }

    /**
     * Turns a SOAP object's text form into flat JSON. It strips `anyType{` and every `}`, splits
     * on `;`, removes tags and splits each part on `=`. For example, `anyType{Result=True; GCode=;
     * }` gives `Result` → `True` and `GCode` → `""`. The blank tail becomes an empty key with an
     * empty value, and a part holding more than one `=` is dropped.
     */
    private JSONObject getObjectFromSoapResult(String soapObj){
        soapObj=soapObj.replace("anyType{","");
        soapObj=soapObj.replace("}","");
        String[] objs=soapObj.split(";");
        JSONObject result=new JSONObject();
        for(String obj:objs){
            obj=obj.replaceAll("\\<[^>]*>","");
            // A trailing `=` yields a single element, because `split` discards trailing empty
            // strings; that case stores an empty value.
            String[] values=obj.split("=");
            if(values.length==2){
                try {
                    result.put(values[0].trim(),values[1].trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if(values.length==1){
                try {
                    result.put(values[0].trim(),"");
                } catch (JSONException e)    {
                    e.printStackTrace();
                }
            }
        }

        return  result;
    }

    /**
     * Checks the bound store service for an owned premium item and uses its purchase data as the
     * activation receipt. If none is owned, it launches the store's buy flow, whose result returns
     * to `onActivityResult` under `bazaar_buy_request_code`.
     */
    private class BuyPremiumPackage extends AsyncTask<Object, Object, Integer> {
        /**
         * Starts as `int_Failed`, so an exception path still reports failure.
         */
        private Integer status = int_Failed;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(mContext, getString(R.string.SendData),
                    getString(R.string.SendingData));
            dialog.setCancelable(true);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Integer doInBackground(Object... arg0) {
            try {
                if (mService != null) {
                    boolean Result = false;

                    // Billing API version 3, in-app items, with no continuation token, so only the
                    // first page of owned items is read.
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> ownedSkus =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        ArrayList<String> purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                        // `ownedSkus` and `purchaseDataList` are parallel lists; index `i` in both
                        // refers to the same purchase.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String sku = ownedSkus.get(i);
                            String sku_lower = sku.toLowerCase().trim();
                            if (sku_lower.equals(ActivationHelper.sku_premium.toLowerCase().trim())) {
                                Result = true;
                                tempraryThirdPartyStoreReceipt = purchaseDataList.get(i);
                                fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).setStrActivationCode(tempraryThirdPartyStoreReceipt);
                                if(fragmentList.get(FRAGMENT_VERIFY_CODE)!=null)
                                    fragmentList.get(FRAGMENT_VERIFY_CODE).setStrActivationCode(tempraryThirdPartyStoreReceipt);

                                // Sending involves dialogs and views, so it is posted to the UI
                                // thread from this background task.
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        thirdPartyStoreRespond(tempraryThirdPartyStoreReceipt);
                                    }
                                };
                                runOnUiThread(runnable);
                            }
                        }
                    }
                    // With no premium item found, a buy intent is requested and launched; the
                    // purchase completes in `onActivityResult` rather than here.
                    if (!Result) {
                        Bundle buyIntentBundle = mService.getBuyIntent(3,
                                        getPackageName(), ActivationHelper.sku_premium, "inapp", Galrebex_Sign);
                        PendingIntent pendingIntent = buyIntentBundle
                                .getParcelable("BUY_INTENT");

                        IntentSender intentSender = Objects.requireNonNull(pendingIntent).getIntentSender();
                        Intent fillIntent = new Intent();
                        Integer flagsMask = 0;
                        Integer flagsValues = 0;
                        Integer extraFlags = 0;
                        startIntentSenderForResult(intentSender,
                                bazaar_buy_request_code, fillIntent, flagsMask,
                                flagsValues, extraFlags);
                    }
                    // Success means the owned-item check ran or the buy flow was launched; it does
                    // not mean activation finished.
                    status = int_Success;
                } else {
                    status = int_NoApp;
                }
            } catch (RemoteException | IntentSender.SendIntentException e) {
                e.printStackTrace();
                status = int_Failed;
            }
            return status;
        }

        /**
         * Only the no-service case produces feedback: a store-specific toast for three modes.
         * Success and failure close the progress dialog silently.
         */
        @Override
        protected void onPostExecute(Integer result) {
            dialog.dismiss();
            if (result != int_Failed) {
                if (result != int_Success) {
                    if (result == int_NoApp) {
                        if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode)
                            Toast.makeText(mContext,
                                    getString(R.string.MSG_install_app_bazaar),
                                    Toast.LENGTH_LONG).show();
                        else if (BaseActivity.Application_Mode == BaseActivity.Myket_Mode)
                            Toast.makeText(mContext,
                                    getString(R.string.MSG_install_app_myket),
                                    Toast.LENGTH_LONG).show();
                        else if (BaseActivity.Application_Mode == BaseActivity.IranApps_Mode)
                            Toast.makeText(mContext,
                                    getString(R.string.MSG_install_app_iranapps),
                                    Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() { @Override public void onIabPurchaseFinished(IabResult result, Purchase purchase) { }
    };

    /**
     * Inventory callback for a store purchase. It consumes the premium item if the inventory holds
     * one, which leads to `mConsumeFinishedListener`.
     */
    IabHelper.QueryInventoryFinishedListener MgotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            Purchase gasPurchase = inventory.getPurchase(ActivationHelper.sku_premium);
            if (gasPurchase != null) {
                mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
            }
        }
    };

    /**
     * After a successful consume of the premium item, it builds a JSON receipt, stores it in
     * `BaseActivity.tempraryThirdPartyStoreReceipt` and on the email and verify pages, then sends
     * the final activation through `thirdPartyStoreRespond`.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                return;
            }
            if (purchase.getSku().equals(ActivationHelper.sku_premium)) {
                StepPager fragmentloc = fragmentList.get(FRAGMENT_EMAIL_AND_PHONE);
                JSONObject json = new JSONObject();
                try {
                    json.put("orderId", purchase.getOrderId());
                    json.put("packageName", purchase.getOrderId());
                    json.put("productId", purchase.getOrderId());
                    json.put("purchaseTime", purchase.getOrderId());
                    json.put("purchaseState", purchase.getOrderId());
                    json.put("developerPayload", purchase.getOrderId());
                    json.put("purchaseToken", purchase.getOrderId());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                BaseActivity.tempraryThirdPartyStoreReceipt = json.toString();
                if (fragmentloc != null) {
                    fragmentloc.setStrActivationCode(BaseActivity.tempraryThirdPartyStoreReceipt);
                }

                if (fragmentList.get(FRAGMENT_VERIFY_CODE) != null)
                    fragmentList.get(FRAGMENT_VERIFY_CODE).setStrActivationCode(BaseActivity.tempraryThirdPartyStoreReceipt);

                // The email page now holds this receipt as its code, so
                // `finalActivationRequestSend` sends it as `GCode` without Base64 encoding when
                // that page exists.
                thirdPartyStoreRespond(BaseActivity.tempraryThirdPartyStoreReceipt);
            }
        }
    };

    /**
     * Sends the information page's profile together with email, phone and device data as the
     * edited activation info. The callback does not inspect `strResult`; it shows the completion
     * message. Confirming that message persists everything through `ActiveApplication`, clears the
     * saved step so that later launches start fresh, and closes the wizard.
     */
    private void changeInformationAndSend() {
        JSONObject jsonObjectArgs = new JSONObject();

        try {
            jsonObjectArgs.put("fname",
                    fragmentList.get(FRAGMENT_INFORMATION).getStrFirstName());
            jsonObjectArgs.put("lname",
                    fragmentList.get(FRAGMENT_INFORMATION).getStrLastName());
            jsonObjectArgs.put("city", fragmentList.get(FRAGMENT_INFORMATION).sCity);
            jsonObjectArgs.put("email",
                    fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrEmail());
            jsonObjectArgs.put("gender",
                    arraySexType[fragmentList.get(FRAGMENT_INFORMATION).getsSexType()]);
            jsonObjectArgs.put("type", fragmentList.get(FRAGMENT_INFORMATION).getsSexType());
            jsonObjectArgs.put("job",
                    fragmentList.get(FRAGMENT_INFORMATION).getStrJob());
            jsonObjectArgs.put("introduction", fragmentList.get(FRAGMENT_INFORMATION).getsIntroduction() + 38);

            jsonObjectArgs.put("phone",
                    fragmentList.get(FRAGMENT_EMAIL_AND_PHONE).getStrPhone());

            jsonObjectArgs.put("birthday", fragmentList.get(FRAGMENT_INFORMATION).getStrBirthDay());
            jsonObjectArgs.put("market", Application_Mode);
            jsonObjectArgs.put("DeviceID", Services.getDeviceID(this));

            // Uses the code saved in preferences by the successful final activation rather than
            // the one held on the email page.
            jsonObjectArgs.put("GCode", Utils.getKeyFromSharedPreferences(this,
                    __Key_ThisActivationCode));
            jsonObjectArgs.put("OsType", 1);
            jsonObjectArgs.put("appId", RegisterDevice.getApp_Id());
            jsonObjectArgs.put("OS_Version", String.valueOf(Build.VERSION.SDK_INT));
            jsonObjectArgs.put("App_Version", String.valueOf(Services.getVersionName(getApplicationContext())));


            // `isVerify` is added only when the shared flag is set; otherwise the key is absent
            // from the request.
            if(BaseActivity.activationVerifyState) {
                jsonObjectArgs.put("isVerify", true);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Activate objActivate=new Activate();
        objActivate.sendEditActivationInfo(jsonObjectArgs, this, width_dialog, new RequestSender.ResponseReceiver() {
            @Override
            public void gotResponse(Object object, StringBuffer strResult, StringBuffer strError) {
                // The work runs in the dialog's click handler, so activation data is written only
                // after the user confirms.
                ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog,
                        getString(R.string.str_activation_complete),
                        getString(R.string.Message), new ServiceTools.DialogClickListener() {
                    @Override
                    public void onClickListner(AlertDialog dialog) {
                        ActiveApplication();
                        BaseActivity.RefreshSharedPreferences();
                        Utils.setKeyInSharedPreferences(mContext, __Key_ActivationStep, "");
                        finish();
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
