package com.galrebex.accounting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galrebex.accounting.libs.Services;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen of the offline wallet. It holds the constants the screens share (intent
 * keys, modes, types stored in the database), the shared fonts, the preference accessors (lock,
 * currency, location, backup, sponsor splash, tap targets) and the runtime-permission checks.
 * onCreate reads __Key_TRANSPARENT from the Bundle it is given or from the intent extras; a
 * transparent screen (a tablet popup) gets a see-through window background.
 */
public class BaseActivity extends AppCompatActivity {

    // ---------------------------------------------------------------- intent / preference keys
    public static final String __Key_Account_Id = "__Key_Account_Id";
    public static final String __Key_Account_Id_gallery = "accountID";
    public static final String __Key_Account_Type = "__Key_Account_Type";
    public static final String __Key_AddBackUp_Menu = "__Key_AddBackUp_Menu";
    public static final String __Key_Array_Point_Map = "__Key_Array_Point_Map";
    /**
     * Activation profile, kept in the default preferences (SP). "ActivationStatus" is also the
     * flag common.SmsReceiver writes when the vendor's activation SMS arrives.
     */
    public static final String __Key_ActivationSecureCode = "__Key_ActivationSecureCode";
    public static final String __Key_ActivationStatus = "ActivationStatus";
    public static final String __Key_ActivationStep = "__Key_ActivationStep";
    public static final String __Key_ActivationType = "__Key_ActivationType";
    /**
     * Also the preference (int) that holds the auto-backup schedule, see setPrefAutoBackType.
     */
    public static final String __Key_AutoModeBackup = "__Key_AutoModeBackup";
    public static final String __Key_BackUp_Popup = "__Key_BackUp_Popup";
    public static final String __Key_BillPayment_BILL_ID = "__Key_BillPayment_BILL_ID";
    public static final String __Key_BillPayment_PAYMENT_ID = "__Key_BillPayment_PAYMENT_ID";
    public static final String __Key_Calculator_SUM = "__Key_Calculator_SUM";
    public static final String __Key_Category_Mode = "__Key_Category_Mode";
    /**
     * Same value as Act_Add_Budget's own __Key_Category_Type, so the pickers answer it.
     */
    public static final String __Key_Category_Type = "CatType";
    public static final String __Key_CategoryID = "__Key_CategoryID";
    public static final String __Key_Code_Verify = "__Key_Code_Verify";
    public static final String __Key_End_Date = "__Key_End_Date";
    public static final String __Key_Export_Account = "__Key_Export_Account";
    public static final String __Key_First_Amount = "__Key_First_Amount";
    public static final String __Key_First_popup_Activity = "__Key_First_popup_Activity";
    public static final String __Key_Form_Mode = "__Key_Form_Mode";
    public static final String __Key_Form_Mode_Income_Ashkhas = "__Key_Form_Mode_Income_Ashkhas";
    public static final String __Key_Form_Mode_Installment = "__Key_Form_Mode_Installment";
    public static final String __Key_Form_Mode_Transfer = "__Key_Form_Mode_Transfer";
    public static final String __Key_Form_Mode_Transfer_Ghest = "__Key_Form_Mode_Transfer_Ghest";
    public static final String __Key_Form_Notifi = "__Key_Form_Notifi";
    public static final String __Key_Ghest_Amount = "__Key_Ghest_Amount";
    public static final String __Key_hashmap_custom_layout = "__Key_hashmap_custom_layout";
    public static final String __Key_Help_Page_Id = "__Key_Help_Page_Id";
    public static final String __Key_Id = "__Key_Id";
    public static final String __Key_ModDate = "__Key_ModDate";
    public static final String __Key_Mode = "__Key_Mode";
    public static final String __Key_Mode_Type = "__Key_Mode_Type";
    public static final String __Key_ModeBackup = "__Key_ModeBackup";
    public static final String __Key_Page_Open = "__Key_Page_Open";
    public static final String __Key_Phone_Number = "__Key_Phone_Number";
    public static final String __Key_ReadSMS_Date = "__Key_ReadSMS_Date";
    public static final String __Key_ReadSMS_Price = "__Key_ReadSMS_Price";
    public static final String __Key_ReadSmsBank = "__Key_ReadSmsBank";
    public static final String __Key_Scheduled_Id = "__Key_Scheduled_Id";
    public static final String __Key_Scheduled_ParentId = "__Key_Scheduled_ParentId";
    public static final String __Key_Search = "__Key_Search";
    public static final String __Key_Search_Id = "__Key_Search_Id";
    public static final String __Key_Search_value_phrase = "__Key_Search_value_phrase";
    public static final String __Key_Start_Date = "__Key_Start_Date";
    public static final String __Key_SubCategoryID = "__Key_SubCategoryID";
    public static final String __Key_ThisActivationCode = "__Key_ThisActivationCode";
    public static final String __Key_ThisCity = "__Key_ThisCity";
    public static final String __Key_ThisCityCode = "__Key_ThisCityCode";
    public static final String __Key_ThisDay = "__Key_ThisDay";
    public static final String __Key_ThisEmail = "__Key_ThisEmail";
    public static final String __Key_ThisFirstName = "__Key_ThisFirstName";
    public static final String __Key_ThisIntroduction = "__Key_ThisIntroduction";
    public static final String __Key_ThisJob = "__Key_ThisJob";
    public static final String __Key_ThisLastName = "__Key_ThisLastName";
    public static final String __Key_ThisMonth = "__Key_ThisMonth";
    public static final String __Key_ThisPhone = "__Key_ThisPhone";
    public static final String __Key_ThisSexType = "__Key_ThisSexType";
    public static final String __Key_ThisUserId = "__Key_ThisUserId";
    public static final String __Key_ThisYear = "__Key_ThisYear";
    public static final String __Key_Time_Wait = "__Key_Time_Wait";
    public static final String __Key_TRANSPARENT = "__Key_TRANSPARENT";
    public static final String __Key_Type = "__Key_Type";
    public static final String __Key_ViewMode = "__Key_ViewMode";
    public static final String AccID = "AccID";
    public static final String TranId = "TranId";
    public static final String BUDGET_ID = "BUDGET_ID";
    public static final String TYPE_DATE = "TYPE_DATE";
    public static final String Mode_Page = "Mode_Page";
    public static final String MODE_DEVICE = "MODE_DEVICE";
    public static final String BROADCAST_ACTION = "com.galrebex.accounting.BROADCAST_NOTIFICATION";
    public static final String SHOWCASE_ID_Category_Add = "SHOWCASE_ID_Category_Add";

    // ---------------------------------------------------------------- device and edition
    public static final int MODE_PHONE = 1;
    public static final int MODE_TABLET = 2;
    public static final int SMALL_TABLET = 1;
    public static final int LARGE_TABLET = 2;
    /**
     * -1 means no screen orientation has been recorded yet.
     */
    public static final int Dont_Orientation = -1;
    public static int CurrentApiVersion = Build.VERSION.SDK_INT;

    public static final int Galrebex_Mode = 0;
    public static final int Bazaar_Mode = 1;
    public static final int Myket_Mode = 2;
    public static final int Cando_Mode = 3;
    public static final int IranApps_Mode = 4;
    public static final int AvvalMarket_Mode = 5;
    /**
     * The store this build is published in; it picks the in-app billing service and is sent to
     * the vendor's services as "market".
     */
    public static int Application_Mode = Bazaar_Mode;

    // ---------------------------------------------------------------- app lock
    public static final int DefaultLockType = 0;
    public static final int TYPE_PATTERN = 1;
    public static final int TYPE_PASSWORD = 2;
    public static final int TYPE_FINGERPRINT = 3;
    public static final String MODE_KEY = "MODE_KEY";
    public static final String MODE_KEY_SPLASH = "MODE_KEY_SPLASH";
    public static final String PASSWORD = "PASSWORD";
    /**
     * Password screen modes; a missing MODE_KEY extra reads as 0, which is none of them.
     */
    public static final int MODE_NEW = 1;
    public static final int MODE_NEW_PATTERN = 2;
    public static final int MODE_CONFIRM = 3;

    // ---------------------------------------------------------------- stored types
    public static final int OUTCOME_TYPE = 0;
    public static final int INCOME_TYPE = 1;
    public static final int TRANSFER_TYPE = 2;
    public static final int BOTH_TYPE = 3;
    public static final int NO_MODE = -1;
    /**
     * Transfer direction for Act_Add_Transaction's Form_Mode_Transfer (its own 3 and 4).
     */
    public static final int TRANSFER_TYPE_Income = 3;
    public static final int TRANSFER_TYPE_OutCome = 4;
    public static final String TRANSFER_GHEST = "TRANSFER_GHEST";

    public static final int ACCOUNT_TYPE_BANK = 0;
    public static final int ACCOUNT_TYPE_CASH = 1;
    public static final int ACCOUNT_TYPE_PERSON = 2;
    public static final int ACCOUNT_TYPE_Tashilat = 4;
    public static final int ADD_ACCOUNT_AUTO = 1;

    /**
     * Account icon types; the bank, icon and image values are the page index of Act_Add_Icon + 1.
     * No chosen icon is -1: Act_Add_Account then picks a bank icon from the account's name.
     */
    public static final int DEFAULT_ICON = -1;
    public static final int ICON_TYPE_BANK = 1;
    public static final int ICON_TYPE_ICON = 2;
    public static final int ICON_TYPE_IMAGE = 3;

    /**
     * Same values as Act_Add_Category's own IS_CAT / IS_SUBCAT.
     */
    public static final int IS_CAT = 0;
    public static final int IS_SUBCAT = 1;

    /**
     * Flag columns use DbSchema.ON / DbSchema.OFF.
     */
    public static final int IS_Archive = 1;
    public static final int IS_NOT_Archive = 0;
    public static final int ENABLE = 1;
    public static final int DISABLE = 0;
    public static final int IsRead = 1;
    public static final int NotRead = 0;
    /**
     * Settlement value of a settled row; an unsettled row holds 1.
     */
    public static final int mTasvie = 0;
    public static final int mTrue = 1;
    public static final int mFalse = 0;

    /**
     * Instalment rows store these as their type, so they equal OUTCOME_TYPE / INCOME_TYPE.
     */
    public static final int STRANSACTION_PARDAKHTI_TYPE = OUTCOME_TYPE;
    public static final int STRANSACTION_DARYAFTI_TYPE = INCOME_TYPE;
    /**
     * Cheque tabs, equal to the type a plain cheque row is stored with.
     */
    public static final int CHEQUE_PARDAKHTI_TYPE = OUTCOME_TYPE;
    public static final int CHEQUE_DARYAFTI_TYPE = INCOME_TYPE;
    /**
     * Cheque transfer_mode values. 2 is left out because it is the cheque transaction_mode and
     * Act_Add_Check compares transaction_mode with the person types.
     */
    public static final int CHEQUE_PAY_TO_EXPENSE_TYPE = 0;
    public static final int CHEQUE_GET_FROM_INCOME_TYPE = 1;
    public static final int CHEQUE_PAY_TO_PERSON_TYPE = 3;
    public static final int CHEQUE_GET_FROM_PERSON_TYPE = 4;

    // ---------------------------------------------------------------- screen modes
    /**
     * Mode_New is 0, so a screen opened without a mode extra starts as new.
     */
    public static final int Mode_New = 0;
    public static final int Mode_Edit = 1;
    public static final int Mode_ReadSms = 2;
    public static final int MODE_SEARCH = 1;

    public static final int MODE_DAY = 0;
    public static final int MODE_WEEK = 1;
    public static final int MODE_MONTH = 2;
    public static final int MODE_YEAR = 3;
    public static final int MODE_RangeDate = 4;

    public static final int TRANSACTIONS_MODE_VIEW = 0;
    public static final int TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY = 1;
    public static final int TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY_ONLY_AND_TYPE = 2;
    public static final int TRANSACTIONS_MODE_FILTER_BY_DATE_AND_SUBCATEGORY_AND_TYPE = 3;
    public static final int TRANSACTIONS_MODE_FILTER_BY_SCHEDULED_TRANSACTION = 4;
    public static final int TRANSACTIONS_MODE_FILTER_BY_MAP = 5;
    public static final int TRANSACTIONS_MODE_BUDGET = 6;
    public static final int TRANSACTIONS_MODE_FILTER_Schedule = 7;

    public static final int REPORT_CATEGORY_TYPE_LIST = 0;
    public static final int REPORT_CATEGORY_TYPE_CHART = 1;

    /**
     * Values sent under __Key_Page_Open (read with getInt).
     */
    public static final int Page_Main = 1;
    public static final int Page_Add_Budget = 2;
    public static final int Page_Add_Check = 3;
    public static final int Page_Add_ScheduleTransaction = 4;
    /**
     * Values sent under Mode_Page to Act_App_Activation.
     */
    public static final int Page_AppActivation = 1;
    public static final int Page_Payment = 2;

    // ---------------------------------------------------------------- backup and export
    /**
     * Same order as the TypeBackup array: database, Excel, PDF, iOS, auto.
     */
    public static final int Backup = 0;
    public static final int Excel = 1;
    public static final int PDF_2 = 2;
    public static final int Backupios = 3;
    public static final int AutoDatanaseBack = 4;

    public static final int DEFUALT_BACKUP_LIST = 0;
    public static final int MODE_BACKUP_POPUP = 1;
    public static final int MODE_BACKUP_MENU = 2;
    public static final int PAGE_LISTBACKUP = 1;
    public static final int PAGE_ADDBACKUP = 2;
    public static final boolean MODE_BAYEGANI = false;

    public static final int TYPE_ALERT_CREATE_FILE = 1;
    public static final int TYPE_ALERT_FAILED_INTERNT = 2;
    public static final int TYPE_ALERT_FAILED_UPLOAD_BACKUP = 3;
    public static final int TYPE_ALERT_FAILED_DOWNLOAD_BACKUP_IOS = 4;

    /**
     * Auto-backup schedule, in the order of the TypeBackupAutoSchedule array; -1 is no backup.
     */
    public static final int AutoBack_None = -1;
    public static final int AutoBack_EveryDay = 0;
    public static final int AutoBack_EveryWeek = 1;
    public static final int AutoBack_EveryMonth = 2;
    public static final int AutoBack_Hour = 3;

    public static final int clear_all = 1;
    public static final int clear_transaction = 2;

    /**
     * Folder and file-name parts under Environment.getExternalStorageDirectory(); the same names
     * as in Act_ListBackUp and SilenceAutoBackUpBroadcastReciver.
     */
    public static final String GALREBEX_BACKUP = "GalrebexBackup";
    public static final String GALREBEX_SPLASH_IMAGE = "SplashImage";
    public static final String FILE_NAME_SPLASH_IMAGE = "splash";
    public static final String TEMP_DIRECTIRTY = "TEMP_IMAGES";
    public static final String TRANSACTION_DIRECTIRTY = "TransactionPictures";
    public static final String GalrebexDb = "GalrebexDb_";
    public static final String AutoGalrebexDb = "AutoGalrebexDb_";
    public static final String GalrebexExcel = "GalrebexExcel_";
    public static final String GalrebexPDF = "GalrebexPDF_";

    public static final String GoogleDriveSyncType = "googleDriveType";
    public static final String GoogleDriveFile = "googleDriveFile";
    public static final int GoogleDriveDefaultSync = 0;
    public static final int GoogleDriveOneFileSync = 1;

    // ---------------------------------------------------------------- vendor services
    public static final String SOAP_ADDRESS = "https://soap-service.example/service.asmx";

    // ---------------------------------------------------------------- money
    public static final String RIAL = "ریال";
    public static final String TOMAN = "تومان";
    /**
     * The currency label shown after amounts; RefreshSharedPreferences reloads it.
     */
    public static String CurencyUnit = RIAL;

    // ---------------------------------------------------------------- animations
    public static final int type_start_anim_right_to_left = 1;
    public static final int type_start_anim_right_to_left_just_phone = 2;
    public static final int type_back_anim_left_to_right = 3;
    public static final int type_back_left_to_right_just_phone = 4;
    public static final int type_start_anim_fade = 5;
    public static final int type_start_both_anim = 6;
    public static final int type_back_both_anim = 7;

    public static final int VOTING_SUCCESSFULL = -1;

    // ---------------------------------------------------------------- sizes (dp)
    public static final float Width_Popup_Activity = 400f;
    public static final float Height_Popup_Activity = 500f;

    // ---------------------------------------------------------------- shared state
    public static Typeface font_yekan;
    public static Typeface font_nazanin;
    public static Typeface font_roya_bold;
    public static Typeface default_form_font;

    /**
     * The default preferences; set by every onCreate.
     */
    public static SharedPreferences SP;
    /**
     * The screen created or resumed last; the static helpers (setPendingTransition, the
     * preference accessors) work through it.
     */
    public static Context mactivity;

    public static String ActivationCode = "";
    public static boolean activationVerifyState = false;
    public static String tempraryThirdPartyStoreReceipt = "";
    /**
     * Set before the app hands the screen to another app (file viewer, share, store).
     */
    public static boolean KeyBackgroundApp = false;
    /**
     * False on the very first run of the app, true on every later one.
     */
    public static boolean SecondUseTime = false;
    private static boolean useTimeChecked = false;

    /**
     * Set by the screens that read __Key_TRANSPARENT themselves without a field of their own
     * (Act_Add_Budget, Act_Add_Transaction, Act_NotificationList); it is static and shared.
     */
    public static boolean ResultTransparent = false;
    /**
     * Row of the ticket voice message that is playing, -1 for none (read as
     * Act_Conversation_Ticket.mPlayingPosition).
     */
    public static int mPlayingPosition = -1;

    public Context ctx;
    public int DefaultAutoBackType = AutoBack_None;

    // ---------------------------------------------------------------- preference names
    private static final String PREF_LOCK_TYPE = "LockType";
    private static final String PREF_PATTERN = "PatternValue";
    private static final String PREF_PASSWORD = "PasswordValue";
    private static final String PREF_CURRENCY_UNIT = "CurrencyUnit";
    private static final String PREF_LOCATION = "LocationStatus";
    private static final String PREF_FLAG_LOCATION = "FlagLocationStatus";
    private static final String PREF_WAGE = "WageValue";
    private static final String PREF_GOOGLE_DRIVE = "googledrivesync";
    private static final String PREF_SPLASH_URL = "SplashUrl";
    private static final String PREF_SPLASH_COLOR = "SplashColor";
    private static final String PREF_SPONSOR_DEDICATED_TO = "SponsorDedicatedTo";
    private static final String PREF_TAP_SETTING = "TapTargetSetting";
    private static final String PREF_TAP_ADD_CATEGORY = "TapTargetAddCategory";
    private static final String PREF_TAP_ADD_CATEGORY_TABLET = "TapTargetAddCategoryTablet";
    private static final String PREF_TAP_FRAGMENT_ACCOUNT = "TapTargetFragmentAccount";
    private static final String PREF_TAP_FRAGMENT_ACCOUNT_REPORT_TABLET = "TapTargetFragmentAccountReportTablet";
    private static final String PREF_MARKET_VOTING = "TimeOfShowingMarketVoting";
    private static final String PREF_FIRST_USE_DONE = "FirstUseDone";

    private static final int REQUEST_APP_PERMISSIONS = 100;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash passes its own Bundle with the flag; other screens get it as an extra.
        boolean transparent = false;
        if (savedInstanceState != null && savedInstanceState.getBoolean(__Key_TRANSPARENT, false)) {
            transparent = true;
        } else if (getIntent() != null && getIntent().getBooleanExtra(__Key_TRANSPARENT, false)) {
            transparent = true;
        }
        super.onCreate(savedInstanceState);
        mactivity = this;
        ctx = this;
        SP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loadFonts();
        RefreshSharedPreferences();
        if (!useTimeChecked) {
            useTimeChecked = true;
            SecondUseTime = SP.getBoolean(PREF_FIRST_USE_DONE, false);
            if (!SecondUseTime) {
                SP.edit().putBoolean(PREF_FIRST_USE_DONE, true).apply();
            }
        }
        DefaultAutoBackType = getPrefAutoBackType();
        if (transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mactivity = this;
    }

    private void loadFonts() {
        if (font_yekan == null)
            font_yekan = loadFont("fonts/BYEKAN.TTF");
        if (font_nazanin == null)
            font_nazanin = loadFont("fonts/BNAZANIN.TTF");
        if (font_roya_bold == null)
            font_roya_bold = loadFont("fonts/BROYABD_0.TTF");
        if (default_form_font == null)
            default_form_font = font_yekan;
    }

    /**
     * A missing font asset gives the default typeface instead of an exception.
     */
    private Typeface loadFont(String assetPath) {
        try {
            return Typeface.createFromAsset(getAssets(), assetPath);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs() {
        if (mactivity != null) {
            SP = PreferenceManager.getDefaultSharedPreferences(mactivity.getApplicationContext());
        }
        return SP;
    }

    /**
     * Reloads the values kept in statics: the activation code and the currency label.
     */
    public static void RefreshSharedPreferences() {
        SharedPreferences sp = prefs();
        if (sp == null)
            return;
        ActivationCode = sp.getString(__Key_ThisActivationCode, "");
        CurencyUnit = sp.getString(PREF_CURRENCY_UNIT, RIAL);
    }

    /**
     * True when the app is activated: the stored secure code matches this device's code (written
     * by a successful activation), or the vendor's activation SMS set the flag. False otherwise.
     */
    public static boolean ActivationStatus() {
        SharedPreferences sp = prefs();
        if (sp == null)
            return false;
        if (sp.getBoolean(__Key_ActivationStatus, false))
            return true;
        String secureCode = sp.getString(__Key_ActivationSecureCode, "");
        if (secureCode == null || secureCode.length() == 0 || mactivity == null)
            return false;
        try {
            return secureCode.equals(Services.GenerateSecureCode(mactivity.getApplicationContext()));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String prefString(String key, String def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getString(key, def);
    }

    private static int prefInt(String key, int def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getInt(key, def);
    }

    private static boolean prefBoolean(String key, boolean def) {
        SharedPreferences sp = prefs();
        return sp == null ? def : sp.getBoolean(key, def);
    }

    private static void putPrefString(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null)
            sp.edit().putString(key, value).commit();
    }

    private static void putPrefInt(String key, int value) {
        SharedPreferences sp = prefs();
        if (sp != null)
            sp.edit().putInt(key, value).commit();
    }

    private static void putPrefBoolean(String key, boolean value) {
        SharedPreferences sp = prefs();
        if (sp != null)
            sp.edit().putBoolean(key, value).commit();
    }

    public static int getPerfLockType() {
        return prefInt(PREF_LOCK_TYPE, DefaultLockType);
    }

    public static void setPrefLockType(int lockType) {
        putPrefInt(PREF_LOCK_TYPE, lockType);
    }

    public static String getPrefPatternValue() {
        return prefString(PREF_PATTERN, "");
    }

    public static void setPrefPatternValue(String pattern) {
        putPrefString(PREF_PATTERN, pattern == null ? "" : pattern);
    }

    public static String getPrefPassword() {
        return prefString(PREF_PASSWORD, "");
    }

    public static void setPrefPassword(String password) {
        putPrefString(PREF_PASSWORD, password == null ? "" : password);
    }

    public static String getPrefCurrencyUnit() {
        return prefString(PREF_CURRENCY_UNIT, RIAL);
    }

    public static void setPrefCurrencyUnit(String unit) {
        putPrefString(PREF_CURRENCY_UNIT, unit);
        CurencyUnit = unit;
    }

    public static int getPrefAutoBackType() {
        return prefInt(__Key_AutoModeBackup, AutoBack_None);
    }

    public static void setPrefAutoBackType(int type) {
        putPrefInt(__Key_AutoModeBackup, type);
    }

    public static boolean getPrefLocationStatus() {
        return prefBoolean(PREF_LOCATION, false);
    }

    public static void setPrefLocationStatus(boolean status) {
        putPrefBoolean(PREF_LOCATION, status);
    }

    public static boolean getPrefFlagLocationStatus() {
        return prefBoolean(PREF_FLAG_LOCATION, false);
    }

    public static void setPrefFlagLocationStatus(boolean status) {
        putPrefBoolean(PREF_FLAG_LOCATION, status);
    }

    /**
     * Same preference SilenceAutoBackUpBroadcastReciver reads ("googledrivesync").
     */
    public static boolean getPrefGoogleDriveStatus() {
        return prefBoolean(PREF_GOOGLE_DRIVE, false);
    }

    public static void setPrefGoogleDriveStatus(boolean status) {
        putPrefBoolean(PREF_GOOGLE_DRIVE, status);
    }

    /**
     * The last transfer wage entered, "0" before any.
     */
    public static String getPrefWage() {
        return prefString(PREF_WAGE, "0");
    }

    public static void setPrefWage(String wage) {
        putPrefString(PREF_WAGE, wage);
    }

    public static String getPrefSplashUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SPLASH_URL, "");
    }

    public static void setPrefSplashUrl(String url) {
        putPrefString(PREF_SPLASH_URL, url == null ? "" : url);
    }

    public static String getPrefSplashColor() {
        return prefString(PREF_SPLASH_COLOR, "");
    }

    public static String getPrefSponsorDedicatedTo() {
        return prefString(PREF_SPONSOR_DEDICATED_TO, "");
    }

    public static int getTapTargetSetting() {
        return prefInt(PREF_TAP_SETTING, 0);
    }

    public static void setTapTargetSetting(int value) {
        putPrefInt(PREF_TAP_SETTING, value);
    }

    public static boolean getTapTargetAddCategory() {
        return prefBoolean(PREF_TAP_ADD_CATEGORY, false);
    }

    public static void setTapTargetAddCategory(boolean shown) {
        putPrefBoolean(PREF_TAP_ADD_CATEGORY, shown);
    }

    public static boolean getTapTargetAddCategoryTablet() {
        return prefBoolean(PREF_TAP_ADD_CATEGORY_TABLET, false);
    }

    public static void setTapTargetAddCategoryTablet(boolean shown) {
        putPrefBoolean(PREF_TAP_ADD_CATEGORY_TABLET, shown);
    }

    public static int getTapTargetFragmentAccount() {
        return prefInt(PREF_TAP_FRAGMENT_ACCOUNT, 0);
    }

    public static void setTapTargetFragmentAccount(int value) {
        putPrefInt(PREF_TAP_FRAGMENT_ACCOUNT, value);
    }

    public static int getTapTargetFragmentAccountReportTablet() {
        return prefInt(PREF_TAP_FRAGMENT_ACCOUNT_REPORT_TABLET, 0);
    }

    public static void setTapTargetFragmentAccountReportTablet(int value) {
        putPrefInt(PREF_TAP_FRAGMENT_ACCOUNT_REPORT_TABLET, value);
    }

    /**
     * Stores when the store-rating question may come again; VOTING_SUCCESSFULL after a rating.
     */
    public static void setTimeOfShowingMarketVoting(int value) {
        putPrefInt(PREF_MARKET_VOTING, value);
    }

    // ---------------------------------------------------------------- sizes

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Dialog width in pixels: 90% of the screen width, at most 450 dp on tablets.
     */
    public static int getWidth_Dialog(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.9f);
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            width = Math.min(width, dpToPx(context, 450));
        }
        return width;
    }

    /**
     * Width in pixels of the row menus (ListPopupWindow).
     */
    public static int getConstant_popupListMenu(Context context) {
        return dpToPx(context, 180);
    }

    /**
     * Width in pixels of the filter drop-downs (PopupWindow).
     */
    public static int popupListMenuSize(Context context) {
        return dpToPx(context, 200);
    }

    // ---------------------------------------------------------------- animations

    /**
     * Applies the transition of the given type_* to the current screen (mactivity). Call it
     * right after startActivity or finish. The *_just_phone types do nothing on tablets.
     */
    public static void setPendingTransition(int type) {
        if (!(mactivity instanceof Activity))
            return;
        Activity activity = (Activity) mactivity;
        boolean tablet = activity.getResources().getBoolean(R.bool.isTablet);
        switch (type) {
            case type_start_anim_right_to_left:
                if (tablet)
                    activity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
                else
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
                break;
            case type_start_anim_right_to_left_just_phone:
                if (!tablet)
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out_to_back);
                break;
            case type_back_anim_left_to_right:
                if (tablet)
                    activity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
                else
                    activity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_right);
                break;
            case type_back_left_to_right_just_phone:
                if (!tablet)
                    activity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_right);
                break;
            case type_start_anim_fade:
                activity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.fade_out_to_back);
                break;
            case type_start_both_anim:
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out_to_back);
                break;
            case type_back_both_anim:
                activity.overridePendingTransition(R.anim.fade_in_from_back, R.anim.slide_out_bottom);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------- permissions

    /**
     * True when every permission is held; otherwise asks for the missing ones with requestCode
     * (answered in onRequestPermissionsResult) and returns false.
     */
    private boolean checkAndRequest(int requestCode, String... permissions) {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Storage permissions this API level still grants (write up to 29, read up to 32).
     */
    private static String[] storagePermissions() {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 33)
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT < 30)
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return list.toArray(new String[0]);
    }

    public boolean checkCalendar(int requestCode) {
        return checkAndRequest(requestCode, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    public boolean CheckCameraPermision(int requestCode) {
        return checkAndRequest(requestCode, Manifest.permission.CAMERA);
    }

    public boolean CheckLocationPermision(int requestCode) {
        return checkAndRequest(requestCode, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean CheckReadFilesPermision(int requestCode) {
        return checkAndRequest(requestCode, storagePermissions());
    }

    /**
     * Asks for the permissions the splash needs before the app starts: storage, phone state and
     * SMS. The answer arrives in the activity's onRequestPermissionsResult.
     */
    public void CheckPermisions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS}, REQUEST_APP_PERMISSIONS);
    }

    // ---------------------------------------------------------------- misc

    /**
     * True when the screen was opened by another app with a file to view (ACTION_VIEW + data).
     */
    public boolean IsPathNotMyApp() {
        Intent intent = getIntent();
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
    }

    public void setActionbarColor(int colorResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, colorResId)));
    }

    public void disableActionbarShadow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setElevation(0);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
