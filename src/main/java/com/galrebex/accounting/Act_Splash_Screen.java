/*
 * Gates app launch behind an optional lock and a permission check. onCreate installs the shared
 * one-permit database write semaphore, seeds a preference, backs up the database on a version's
 * first start and sets orientation. With no lock it shows a splash and calls RunApp after a delay;
 * otherwise checkPassword starts the pattern, password or fingerprint screen, and onActivityResult
 * either runs the app or exports a database copy and finishes. RunApp starts Act_Main only once
 * all three permissions are held, otherwise asking and resuming through
 * onRequestPermissionsResult. AsyncGetBank fetches bank SMS parser data and upserts it by id.
 */
package com.galrebex.accounting;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galrebex.accounting.FingerPrint.FingerPasswordActivity;
import com.galrebex.accounting.common.BankInfo;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.FontTextView;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Splash_Screen extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int _ReqSignIn = 1;

    /**
     * Passed to super.onCreate in place of savedInstanceState and holds only the transparency flag
     * for BaseActivity.
     */
    private Bundle bnd;
    private final Handler mHandler = new Handler();
    private RelativeLayout rvSplash;
    private TextView tvMessage;
    private LinearLayout ll_box;
    private int ModeDevice, ModeTablet;
    private Intent intent;
    /**
     * Static, so it survives recreation; true when the activity was rebuilt from saved state,
     * which suppresses a second delayed checkPassword.
     */
    private static boolean boolRotate = false;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the lock
     * branch uses 1, 2 or 3 by lock type.
     */
    public final static int REQUEST_FINGERPRINT = 3;
    public final static int REQUEST_PASSWORD = 2;
    public final static int REQUEST_PATTERN = 1;
    /**
     * Read once in onCreate and compared with DefaultLockType and the three TYPE_ constants; any
     * other value makes checkPassword do nothing.
     */
    private int LockType;

    private String SavePattern = "";
    private String SavePassword = "";
    private ImageView imgSplash;

    /**
     * Splash delay in milliseconds used while sponsor publicity is active; splash_time_in_normal
     * (500 ms) applies otherwise.
     */
    public static int splash_time_for_sponsor = 3000;
    private static int splash_time_in_normal = 500;

    /**
     * Extra key and value read from the pattern screen's result: a value of 2 under this key sends
     * the user on to password confirmation.
     */
    private String _ModeLock = "ModeLock";
    private int _ModePassWord = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A new one-permit semaphore replaces the static one on every creation, so DbAdapter
        // writers sharing it start with exactly one permit available.
        DbAdapter.semaphoreWriteInDb = new Semaphore(1);
        bnd = new Bundle();
        bnd.putBoolean(__Key_TRANSPARENT, true);
        // The real savedInstanceState never reaches super.onCreate; rotation state is read from it
        // directly below and in onRestoreInstanceState.
        super.onCreate(bnd);


        // An empty stored value means the key was never written, so SMS bank reading defaults to
        // "1"; any value already stored is left as is.
        if (Utils.getKeyFromSharedPreferences(this, __Key_ReadSmsBank).equals("")) {
            Utils.setKeyInSharedPreferences(this, __Key_ReadSmsBank, "1");
        }

        // Only on the first start of an installed version: the copy is named AutoGalrebexDb +
        // Jalali date with "/" turned into "-" + "_" + time; "hh" is the 12-hour clock, so 01 PM
        // and 01 AM give the same "01-…" part.
        if (Utils.checkAppStart(this) == Utils.AppStart.FIRST_TIME_VERSION) {
            SimpleDateFormat sdfMM = new SimpleDateFormat("hh-mm-ss", Locale.US);
            Date d = Calendar.getInstance().getTime();
            String strDate = JalaliCalendar.getJalaliDate(d.getTime()).toString().replace("/", "-");
            String strTime = sdfMM.format(d);
            DbExportImport.exportDb(AutoGalrebexDb + strDate + "_" + strTime + ".db");
        }

        // The lock type and stored secrets are read once here; checkPassword later decides from
        // whether SavePattern or SavePassword is empty.
        LockType = BaseActivity.getPerfLockType();
        SavePattern = BaseActivity.getPrefPatternValue();
        SavePassword = BaseActivity.getPrefPassword();

        // Phones and smaller tablets are pinned to portrait, but the request is skipped on API 26
        // (O); large tablets keep free orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE; //show phone mode
        } else {
            ModeDevice = MODE_TABLET; //show tablet mode
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        // With a lock configured, no splash layout is inflated and checkPassword runs after the
        // splash delay, unless the activity was recreated after a rotation. The splash views are
        // assigned only in the else branch, so
        // FillViewWithCustomeSplash must stay after those findViewById calls.
        boolRotate = savedInstanceState != null && savedInstanceState.getBoolean("Rotate");
        if (LockType != DefaultLockType) {
            if (!boolRotate) runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPassword();
                        }
                    }, getSplashDuration());
                }
            });
        } else {
            setContentView(R.layout.splash_screen);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            imgSplash = (ImageView) findViewById(R.id.imgSplash);
            rvSplash = (RelativeLayout) findViewById(R.id.rvSplash);
            ll_box = (LinearLayout) findViewById(R.id.ll_box);
            tvMessage = (TextView) findViewById(R.id.tvMessage);
            tvMessage.setTypeface(font_yekan);
            FillViewWithCustomeSplash();
            // Posted on mHandler so onDestroy can cancel it; after the delay RunApp performs the
            // permission check and launch.
            mHandler.postDelayed(mPendingLauncherRunnable, getSplashDuration());
        }

    }

    /**
     * True only when all three permissions are granted; checkSelfPermission is an API 23 method,
     * which is why RunApp calls this only behind its SDK check.
     */
    private boolean checkPermHasGranted() {
        return (checkSelfPermission(Manifest.permission.
                WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&
                checkSelfPermission(Manifest.permission.
                        READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                &&
                checkSelfPermission(Manifest.permission.
                        READ_SMS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * On API 23 and above, grants already in place schedule the launcher after the splash delay;
     * otherwise an explanatory dialog is shown whose button dismisses it and calls
     * CheckPermisions, with the answer arriving in onRequestPermissionsResult. Below API 23 the
     * method does nothing.
     */
    private void checkPermisonsGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    &&
                    checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                mHandler.postDelayed(mPendingLauncherRunnable, getSplashDuration());
            } else {

                String strMessage = getString(R.string.str_act_splash_permision_msg);

                ShowPermisionDesDialog("پیغام", strMessage, "باشه", new ServiceTools.DialogClickListener() {
                    @Override
                    public void onClickListner(AlertDialog dialog) {
                        dialog.dismiss();
                        CheckPermisions(Act_Splash_Screen.this);
                    }
                });

            }
        }
    }

    /**
     * Returns 3000 ms when CheckPublicity reports sponsor publicity, else 500 ms; the same value
     * times the splash wait, the launcher posts and the delayed finish in RunApp.
     */
    private int getSplashDuration() {
        if (ServiceTools.CheckPublicity(getApplicationContext())) {
            return splash_time_for_sponsor;
        } else {
            return splash_time_in_normal;
        }
    }

    /**
     * For pattern and password locks, an empty stored secret means nothing to verify, so the app
     * starts directly; the fingerprint screen is started without such a check. The pattern is
     * re-read from preferences before being handed to LockPatternActivity in compare mode with the
     * splash flag and device mode.
     */
    private void checkPassword() {
        if (LockType == TYPE_PATTERN) {
            if (SavePattern.length() != 0) {
                SavePattern = BaseActivity.getPrefPatternValue();
                intent = new Intent(getActivity(), LockPatternActivity.class);
                intent.putExtra(LockPatternActivity._Mode, LockPatternActivity.LPMode.ComparePattern);
                intent.putExtra(LockPatternActivity._Pattern, SavePattern);
                intent.putExtra(LockPatternActivity._Spalesh, true);
                intent.putExtra(LockPatternActivity._ModeDevice, ModeDevice);
                startActivityForResult(intent, REQUEST_PATTERN);
            } else {
                RunApp();
            }
        } else if (LockType == TYPE_PASSWORD) {
            if (SavePassword.length() != 0) {
                intent = new Intent(getActivity(), PasswordActivity.class);
                intent.putExtra(MODE_KEY, MODE_CONFIRM);
                intent.putExtra(MODE_KEY_SPLASH, true);
                if (ModeDevice == MODE_TABLET) {
                    intent.putExtra(__Key_TRANSPARENT, true);
                }
                startActivityForResult(intent, REQUEST_PASSWORD);
            } else {
                RunApp();
            }
        } else if (LockType == TYPE_FINGERPRINT) {
            intent = new Intent(getActivity(), FingerPasswordActivity.class);
            intent.putExtra(MODE_KEY, MODE_CONFIRM);
            intent.putExtra(MODE_KEY_SPLASH, true);
            if (ModeDevice == MODE_TABLET) {
                intent.putExtra(__Key_TRANSPARENT, true);
            }
            startActivityForResult(intent, REQUEST_FINGERPRINT);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks any saved state as a rotation so that onCreate skips scheduling checkPassword
        // again on recreation.
        outState.putBoolean("Rotate", true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolRotate = savedInstanceState.getBoolean("Rotate");
    }

    /**
     * Used only in the no-lock branch, after the splash views are found. With sponsor publicity it
     * loads <external storage>/GALREBEX_BACKUP/GALREBEX_SPLASH_IMAGE/FILE_NAME_SPLASH_IMAGE.<ext>,
     * where ext is the stored splash URL's text after its last dot, lowercased: a URL ending
     * "banner.PNG" gives "png"; with no dot lastIndexOf is -1 and the whole URL becomes the
     * extension. Background colour and dedication text (in a bold font) are applied only when
     * their preferences are non-empty.
     */
    private void FillViewWithCustomeSplash() {
        if (ServiceTools.CheckPublicity(getApplicationContext())) {
            String appID = getPrefSplashUrl(getApplicationContext());
            String extension = appID.substring(appID.lastIndexOf(".") + 1).toLowerCase();
            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + BaseActivity.GALREBEX_BACKUP + "/" + BaseActivity.GALREBEX_SPLASH_IMAGE;
            File dir = new File(file_path);
            String fileName = BaseActivity.FILE_NAME_SPLASH_IMAGE + "." + extension;
            File file = new File(dir, fileName);

            Bitmap bitmap = ServiceTools.getBitmap(getApplicationContext(), file.getAbsolutePath());

            imgSplash.setImageBitmap(bitmap);

            if (!getPrefSplashColor().equals("")) {
                rvSplash.setBackgroundColor(Color.parseColor(getPrefSplashColor()));
            }

            if (!getPrefSponsorDedicatedTo().equals("")) {
                tvMessage.setText(getPrefSponsorDedicatedTo());
                tvMessage.setTypeface(font_roya_bold);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of -5 is ignored entirely: no launch, no backup and no finish.
        if (resultCode == -5) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PATTERN:
                // On success with no result data the app runs; with data, only the _ModeLock value
                // 2 leads anywhere, to a password confirmation started without the splash flag
                // whose result comes back under REQUEST_PASSWORD.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        int tmp = data.getIntExtra(_ModeLock, 0);
                        if (tmp == _ModePassWord) {
                            Intent intent = new Intent(Act_Splash_Screen.this.getActivity(), PasswordActivity.class);
                            intent.putExtra(MODE_KEY, MODE_CONFIRM);
                            if (ModeDevice == MODE_TABLET) {
                                intent.putExtra(__Key_TRANSPARENT, true);
                            }
                            startActivityForResult(intent, REQUEST_PASSWORD);
                        }
                    } else {
                        RunApp();
                    }
                } else {
                    // back up the database before closing when the lock check fails
                    try {
                        Date date = new Date();
                        CivilDate c = new CivilDate(date.getTime());
                        PersianDate pd = DateConverter.civilToPersian(c);
                        String strDate = pd.getYear() + "-" + pd.getMonth() + "-" + pd.getDayOfMonth();
                        String strTime = date.getHours() + "-" + date.getMinutes() + "-" + date.getSeconds();

                        DbExportImport.exportDb(BaseActivity.GalrebexDb + strDate + "_" + strTime + ".db");

                    } catch (Exception e) {
                    }
                    finish();
                }
                break;
            // Password and fingerprint results follow one rule: RESULT_OK runs the app, anything
            // else backs up the database the same way and finishes.
            case REQUEST_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    RunApp();
                } else {
                    try {
                        Date date = new Date();
                        CivilDate c = new CivilDate(date.getTime());
                        PersianDate pd = DateConverter.civilToPersian(c);
                        String strDate = pd.getYear() + "-" + pd.getMonth() + "-" + pd.getDayOfMonth();
                        String strTime = date.getHours() + "-" + date.getMinutes() + "-" + date.getSeconds();

                        DbExportImport.exportDb(BaseActivity.GalrebexDb + strDate + "_" + strTime + ".db");

                    } catch (Exception e) {
                    }

                    finish();

                }
                break;
            case REQUEST_FINGERPRINT:
                if (resultCode == Activity.RESULT_OK) {
                    RunApp();
                } else {
                    try {
                        Date date = new Date();
                        CivilDate c = new CivilDate(date.getTime());
                        PersianDate pd = DateConverter.civilToPersian(c);
                        String strDate = pd.getYear() + "-" + pd.getMonth() + "-" + pd.getDayOfMonth();
                        String strTime = date.getHours() + "-" + date.getMinutes() + "-" + date.getSeconds();

                        DbExportImport.exportDb(BaseActivity.GalrebexDb + strDate + "_" + strTime + ".db");

                    } catch (Exception e) {
                    }

                    finish();

                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Shared launcher task posted from onCreate, checkPermisonsGranted and
     * onRequestPermissionsResult, and removed by onDestroy.
     */
    private final Runnable mPendingLauncherRunnable = new Runnable() {
        public void run() {
            RunApp();
        }
    };

    /**
     * Expects a JSON array of objects; id, name, tell and both parser fields are required
     * (getInt/getString throw when absent), while status falls back to 0 via optInt. An exception
     * ends the loop but the banks parsed before it are still returned, and the last-update time is
     * stored only when the list is non-empty and no exception occurred.
     */
    public ArrayList<BankInfo> getBanks(String jsonString, Context context) {

        JSONArray products = null;

        // ArrayList for saving products
        final ArrayList<BankInfo> products_List = new ArrayList<BankInfo>();

        try {
            products = new JSONArray(jsonString);

            // looping through All Products
            for (int i = 0; i < products.length(); i++) {
                BankInfo product = new BankInfo();
                JSONObject jso = products.getJSONObject(i);

                // Storing each json item values in variable
                product.setBankId(jso.getInt(BankInfo.TAG_ID));
                product.setName(jso.getString(BankInfo.TAG_NAME));
                product.setPhoneNumber(jso.getString(BankInfo.TAG_TELL));
                product.setTypeRegularExpression(jso.getString(BankInfo.TAG_PARSER1));
                product.setPriceRegularExpression(jso.getString(BankInfo.TAG_PARSER2));
                product.setStatus(jso.optInt(BankInfo.TAG_STATUS));

                products_List.add(product);
            }

            if (products_List.size() > 0) {
                Utils.setKeyInSharedPreferences(Act_Splash_Screen.this, "BankSmsLastUpdate", "" + Calendar.getInstance().getTimeInMillis());
            }
        } catch (Exception x) {

        }

        return products_List;
    }

    /**
     * Background sync of bank SMS definitions: the stored last-update time (0 when unset) is sent
     * with the request, the reply "False" means nothing to apply, and each parsed bank is inserted
     * or updated depending on whether its id already exists.
     */
    public class AsyncGetBank extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            DbAdapter mdb = new DbAdapter(getApplicationContext());
            Boolean res = false;

            String _strLastUPdate = Utils.getKeyFromSharedPreferences(Act_Splash_Screen.this, "BankSmsLastUpdate");
            long _LastUpdateTime = 0;
            if (_strLastUPdate != null && !_strLastUPdate.equals("")) {
                // A non-numeric stored value makes parseLong throw a NumberFormatException here.
                _LastUpdateTime = Long.parseLong(_strLastUPdate);
            }
            String strSync = BankInfo.Request(_LastUpdateTime);

            if (!strSync.equals("False")) {
                final ArrayList<BankInfo> allBanks = getBanks(strSync, Act_Splash_Screen.this);
                if (allBanks.size() > 0) {
                    mdb.open();
                    for (BankInfo p : allBanks) {
                        BankInfo bi = mdb.getBankInfoWithId(p.getBankId());
                        if (bi == null) {
                            mdb.AddSmsBankInfo(p);
                        } else {
                            mdb.UpdateSmsBankInfo(p);
                        }
                    }
                    mdb.close();
                    // True only when at least one bank was written; an empty list or a "False"
                    // reply returns false.
                    res = true;
                }
            }

            return res;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A single denied entry is enough to show the closing dialog, whose button finishes the
        // activity.
        boolean _Deny = false;
        for (int p : grantResults) {
            if (p == PackageManager.PERMISSION_DENIED) {
                _Deny = true;
            }
        }

        if (_Deny) {

            String strMessage = getString(R.string.str_app_deny_permision_msg);

            ShowPermisionDesDialog("پیغام", strMessage, getString(R.string.str_close_app), new ServiceTools.DialogClickListener() {
                @Override
                public void onClickListner(AlertDialog dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        } else {
            // Launch is scheduled only when at least three results came back, all granted; an
            // empty result array, as for a cancelled request, leaves the splash waiting with
            // nothing scheduled.
            if (grantResults.length >= 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                mHandler.postDelayed(mPendingLauncherRunnable, getSplashDuration());
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void RunApp() {
        // Below API 23 permissions are not checked at runtime and the app starts at once.
        if (Build.VERSION.SDK_INT >= 23 && !checkPermHasGranted()) {
            checkPermisonsGranted();
        } else {
            Intent intent = new Intent(getActivity(), Act_Main.class);
            // Extras of the launching intent are forwarded so Act_Main receives whatever the
            // splash was started with.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
            setPendingTransition(type_start_both_anim);
            // The splash finishes only after the splash delay, on a Handler that onDestroy does
            // not clear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, getSplashDuration());
        }
    }

    /**
     * Dialog width stays 0 on phones and comes from getWidth_Dialog on tablets; the message sits
     * in a FontTextView with 10 dp padding on each side, and the second button text is empty.
     */
    private void ShowPermisionDesDialog(String _title, String _message, String btnPositiveString2, ServiceTools.DialogClickListener _DialogClickListener2) {
        int width = 0;

        if (ModeDevice == MODE_TABLET) {
            width = getWidth_Dialog(Act_Splash_Screen.this);
        }

        FontTextView tv = new FontTextView(Act_Splash_Screen.this);
        tv.setText(_message);
        tv.setTextSize(16f);
        tv.setTextColor(Color.BLACK);
        int dp10 = ReportUtils.dpToPX(Act_Splash_Screen.this, 10);
        tv.setPadding(dp10, dp10, dp10, dp10);
        ServiceTools.PermisionAlertDialog(Act_Splash_Screen.this,
                width, tv, _title, btnPositiveString2,
                "",
                true,
                _DialogClickListener2);
    }

    /**
     * Returns the activity itself as the Context used when building intents.
     */
    private Context getActivity() {
        return this;
    }


    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback on mHandler, including a scheduled launcher
        // runnable.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
