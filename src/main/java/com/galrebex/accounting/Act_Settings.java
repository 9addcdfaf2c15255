/*
 * Runs the settings screen: the app lock, the automatic backup schedule, the location flag, the
 * currency unit, clearing data and links to other screens. onCreate picks phone or tablet mode,
 * inflates the layout and calls init(), which binds views and restores switch states from
 * preferences; only then are the switch listeners attached. Each option opens an AlertDialog from
 * an inflated layout, and a shared listener keeps its radio buttons mutually exclusive. Lock setup
 * runs through startActivityForResult and onActivityResult, which set boolPass for the lock
 * dialog's dismiss listener. Database changes run in AsyncTask subclasses that share one static
 * progress dialog.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.accounting.FingerPrint.FingerPasswordActivity;
import com.galrebex.accounting.Notification.SilenceAutoBackUpBroadcastReciver;
import com.galrebex.accounting.common.AMJSON;
import com.galrebex.accounting.common.Activate;
import com.galrebex.accounting.common.AppUpdateCheck;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.conversation.User;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.webService.RequestSender;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Implements OnClickListener so init() can register this activity on every settings row; onClick
 * then picks the action by view id.
 */
public class Act_Settings extends BaseActivity implements OnClickListener {
    /**
     * Static, so all instances share it. onCreate overwrites the initial 1 with MODE_PHONE or
     * MODE_TABLET. Each dialog method reads it to decide whether to force width_dialog and allow
     * cancel on outside touch.
     */
    private static int ModeDevice = 1;
    /**
     * Set only on tablets, to SMALL_TABLET or LARGE_TABLET; on a phone it keeps whatever value it
     * already had.
     */
    private static int ModeTablet;
    /**
     * Holds the auto-backup schedule dialog. Its OK and Cancel handlers dismiss through this
     * field, so it is assigned before the dialog is shown.
     */
    public AlertDialog dialog = null;
    public AlertDialog dialogProgress = null;
    /**
     * Holds the tap-target prompt now on screen during the first-run tour; each step's listener
     * sets it to null before moving on.
     */
    MaterialTapTargetPrompt accountnew;
    /**
     * alarmManage and pendingIntent are written only by the monthly branch of the schedule dialog;
     * the daily and weekly branches use local variables.
     */
    AlarmManager alarmManage;
    AlertDialog alertDialog;
    PendingIntent pendingIntent;
    /**
     * Obtained in onCreate only on API 23 and above, so it stays null on older releases.
     * DialogPattern hides the fingerprint row in exactly those cases, which keeps the
     * hasEnrolledFingerprints call from running on a null manager.
     */
    FingerprintManager fingerprintManager = null;
    private LinearLayout ll_security,
            ll_FAQ, ll_change_version, ll_archive, ll_intro, ll_clear_data, ll_active_app, ll_ticket, ll_about_app, ll_smsBank, ll_bayegani;
    private RelativeLayout relSettings;
    private ScrollView llMain;
    private Switch sw_security, sw_AutoBack, sw_location;
    private TextView tv_lable_activation_description, tv_lbl_autoBack,
            tv_change_version, tv_lable_activation_title, tv_source_app, tv_active_app;
    private Activity mActivity;
    private LinearLayout llSettings;
    private ImageButton btnClose;
    /**
     * Pixel width forced on dialog windows in tablet mode. It is computed in onCreate for tablets
     * and again on every click of the auto-backup switch. On a phone it stays 0 until that click,
     * but phones never apply it to a window; they only pass it to ServiceTools helpers.
     */
    private int width_dialog;
    private LinearLayout ll_unit_money, ll_AutoBackup, ll_update_version, ll_location;
    private Context mContext;
    private TextView tv_update_version;
    /**
     * Labels for the backup schedule. Indexes 0 to 2 label the day, week and month rows, and
     * init() indexes this array with the stored schedule type, so every stored type other than -1
     * must be a valid index.
     */
    private String[] arrayType;
    private DbAdapter dba;
    private Dialog dialogTypeMoney;
    private Dialog dialogTypeYESNO;
    private Dialog selectClearTypeDialog;
    private Dialog dialogClear;
    private Dialog dialogInternet = null;
    private Dialog dialogPattern;
    /**
     * Set true only when a lock setup activity returns RESULT_OK. The lock dialog's dismiss
     * listener reads it to decide whether the security switch stays on.
     */
    private boolean boolPass = false;
    /**
     * Static, so the pattern drawn in the first step of pattern setup is still there when the
     * follow-up password result arrives and writes it again.
     */
    private static String pattern;
    /**
     * Request codes that onActivityResult switches on, one for each lock setup activity.
     */
    private static final int REQUEST_PASSWORD = 1;
    private static final int REQUEST_PATTERN = 2;
    private static final int REQUEST_FINGERPRINT = 3;

    /**
     * Reassigned by DialogTypeMoney, selectClearTypeDialog() and DialogYESNO. The listeners in
     * those dialogs read these fields rather than locals, so they always see the buttons of
     * whichever dialog was built last. For example, once DialogYESNO runs, rb1 is its Yes button.
     */
    RadioButton rb1, rb2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // getSystemService(Class) only exists from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = getSystemService(FingerprintManager.class);
        }
        // Phones are locked to portrait, except on API level 26 exactly, where no orientation is
        // requested.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            // Smaller tablets are also held in portrait, with the same API 26 exception; larger
            // tablets keep free rotation.
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }
        // Loaded before init(), because init() labels the auto-backup row from this array.
        arrayType = getResources().getStringArray(R.array.TypeBackupAutoSchedule);

        // The layout must be set before init(), since every findViewById in it reads from this
        // content view.
        setContentView(R.layout.activity_settings);
        init();
        // In tablet mode the screen acts as a floating panel: the action bar is hidden, a close
        // button finishes the activity, and touches outside the content close it.
        if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            width_dialog = getWidth_Dialog(mContext);
            btnClose = (ImageButton) findViewById(R.id.btnBack);
            llSettings = (LinearLayout) findViewById(R.id.ll_settings);
            relSettings = (RelativeLayout) findViewById(R.id.rel_settings);
            btnClose.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }
            });

            // A touch outside every child closes the settings panel
            llSettings.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN is tested. Child bounds are in the LinearLayout's
                    // coordinates, the same space as event.getX/getY. The test is strict, so with
                    // a child spanning left 0 to right 400, a touch at x = 400 counts as outside.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int iX = Math.round(event.getX());
                        int iY = Math.round(event.getY());

                        LinearLayout layout = (LinearLayout) view;
                        int count = layout.getChildCount();

                        for (int i = 0; i < count; i++) {
                            View v = layout.getChildAt(i);

                            if ((iX > v.getLeft()) && (iX < v.getRight())) {
                                if ((iY > v.getTop()) && (iY < v.getBottom())) {
                                    // A touch inside a child returns false and lets the child
                                    // handle it.
                                    return false;
                                }
                            }
                        }
                        finish();

                    }
                    // Returns false even after finish(), so the event is never consumed here.
                    return false;
                }
            });
        }
        // Uses a click listener rather than a check-change listener, so the setChecked calls in
        // init(), onActivityResult and the lock dialog's dismiss listener never reopen the dialog.
        // Turning the switch off clears boolPass and restores the default lock type.
        sw_security.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (((Switch) v).isChecked()) {
                    DialogPattern();
                } else {
                    boolPass = false;
                    setPrefLockType(DefaultLockType);
                }
            }
        });
        // Both location preferences always receive the same value. init() sets this switch before
        // the listener is attached, so restoring the state writes nothing.
        sw_location.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                if (checked) {
                    setPrefFlagLocationStatus(true);
                    setPrefLocationStatus(true);
                } else {
                    setPrefFlagLocationStatus(false);
                    setPrefLocationStatus(false);
                }
            }
        });
        // Recomputes the dialog width on every click. This gives phones a value too before the
        // schedule dialog may open from the check-change listener below.
        sw_AutoBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                width_dialog = getWidth_Dialog(mContext);

            }
        });
        // Attached after init(), so restoring a saved schedule with setChecked(true) does not open
        // the dialog at startup. Later calls to setChecked from code do trigger it, including the
        // dismiss listener's setChecked(false).
        sw_AutoBack.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                if (checked) {
                    DialogAutoBackType();
                } else {
                    // -1 means no automatic backup; init() and the schedule dialog's dismiss
                    // listener both test for it. The cancelled PendingIntent uses the same
                    // explicit receiver, request code 0 and flags as the daily and weekly
                    // schedules, so it matches them.
                    setPrefAutoBackType(-1);
                    ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getApplicationContext(), 0,
                            new Intent(getApplicationContext(), SilenceAutoBackUpBroadcastReciver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogTypeMoney != null)
            dialogTypeMoney.dismiss();
        if (dialogInternet != null)
            dialogInternet.dismiss();
        if (dialogPattern != null)
            dialogPattern.dismiss();
        ServiceTools.ShowDialogChange(mContext, ModeDevice, 2, 0);
    }

    /**
     * Shows the backup schedule chooser with only the day, week and month rows visible. OK stores
     * the chosen type, updates the row label and registers a repeating AlarmManager broadcast to
     * SilenceAutoBackUpBroadcastReciver. If the dialog closes and the stored type is still -1, the
     * switch is turned back off.
     */
    public void DialogAutoBackType() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOptions = inflater.inflate(R.layout.dialog_file_type, null);
        LinearLayout llDialogMain = (LinearLayout) viewOptions
                .findViewById(R.id.llDialogMain);
        final RadioButton rbDay = (RadioButton) viewOptions.findViewById(R.id.switches_rb1);
        final RadioButton rbWeek = (RadioButton) viewOptions.findViewById(R.id.switches_rb2);
        final RadioButton rbMonth = (RadioButton) viewOptions.findViewById(R.id.switches_rb3);
        final RadioButton rbFour = (RadioButton) viewOptions.findViewById(R.id.switches_rb4);
        final RadioButton rbFive = (RadioButton) viewOptions.findViewById(R.id.switches_rb5);
        final LinearLayout llRb1 = (LinearLayout) viewOptions.findViewById(R.id.llrb1);
        final LinearLayout llRb2 = (LinearLayout) viewOptions.findViewById(R.id.llrb2);
        final LinearLayout llRb3 = (LinearLayout) viewOptions.findViewById(R.id.llrb3);
        final LinearLayout llRb4 = (LinearLayout) viewOptions.findViewById(R.id.llrb4);
        final LinearLayout llRb5 = (LinearLayout) viewOptions.findViewById(R.id.llrb5);
        LinearLayout llFileName = (LinearLayout) viewOptions.findViewById(R.id.lFileName);
        TextView tvName1 = (TextView) viewOptions.findViewById(R.id.tvName1);
        TextView tvName2 = (TextView) viewOptions.findViewById(R.id.tvName2);
        TextView tvName3 = (TextView) viewOptions.findViewById(R.id.tvName3);
        TextView tvName4 = (TextView) viewOptions.findViewById(R.id.tvName4);

        TextView tvTitle = (TextView) viewOptions
                .findViewById(R.id.tvTitle);
        final Button btnOk = (Button) viewOptions.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) viewOptions
                .findViewById(R.id.btnCancel);

        Resources res = getResources();
        Drawable drawableOK = res.getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawableCancel = getResources().getDrawable(
                R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.default_galrebex_color),
                PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableOK,
                null);

        btnCancel.setTextColor(getResources().getColor(
                R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
                drawableCancel, null);
        // Rows 4 and 5 and the file name field belong to the shared dialog_file_type layout and
        // are hidden here.
        tvName1.setText(arrayType[0]);
        tvName2.setText(arrayType[1]);
        tvName3.setText(arrayType[2]);
        llRb5.setVisibility(View.GONE);
        llRb4.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.ExportSchedule));
        llFileName.setVisibility(View.GONE);
        // Preselects the current schedule. If DefaultAutoBackType matches none of the three,
        // nothing is checked, and OK then only dismisses the dialog.
        if (DefaultAutoBackType == AutoBack_EveryDay)
            rbDay.setChecked(true);
        else if (DefaultAutoBackType == AutoBack_EveryWeek)
            rbWeek.setChecked(true);
        else if (DefaultAutoBackType == AutoBack_EveryMonth)
            rbMonth.setChecked(true);
        tvName1.setTypeface(font_yekan);
        tvName2.setTypeface(font_yekan);
        tvName3.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        // When one button becomes checked, every button is set to whether it is the source.
        // Unchecking the others re-enters this listener with isChecked false, which the guard
        // ignores.
        OnCheckedChangeListener rbListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    rbDay.setChecked(rbDay == buttonView);
                    rbWeek.setChecked(rbWeek == buttonView);
                    rbMonth.setChecked(rbMonth == buttonView);
                    rbFour.setChecked(rbFour == buttonView);

                }
            }
        };
        // A tap anywhere on a row checks that row's radio button and clears the rest.
        final OnClickListener llListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                rbDay.setChecked(llRb1 == view);
                rbWeek.setChecked(llRb2 == view);
                rbMonth.setChecked(llRb3 == view);
                rbFour.setChecked(llRb4 == view);

            }
        };
        // All three branches aim the first trigger at AutoBack_Hour:01:00 AM. HOUR is the 12-hour
        // field, so AM_PM is forced to AM. For a time already past, AlarmManager delivers the
        // first alarm at once and then repeats from there.
        final OnClickListener btnOKListener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR, AutoBack_Hour);
                calendar.set(Calendar.MINUTE, 1);
                calendar.set(Calendar.AM_PM, Calendar.AM);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);


                // Daily: the label, the static default and the preference all get the day type
                // before the alarm is registered.
                if (rbDay.isChecked()) {
                    tv_lbl_autoBack.setText(arrayType[0]);
                    DefaultAutoBackType = AutoBack_EveryDay;
                    setPrefAutoBackType(AutoBack_EveryDay);
                    android.app.AlarmManager am =
                            (android.app.AlarmManager) getSystemService(ALARM_SERVICE);

                    // This PendingIntent wraps an action-string intent, not the explicit receiver
                    // intent scheduled below. Registering an alarm with an equal PendingIntent
                    // replaces any alarm already set for it.
                    Intent intentd = new Intent("com.galrebex.accounting.Notification.SilenceAutoBackUpBroadcastReciver");
                    PendingIntent pendingIntentd = PendingIntent.getBroadcast(
                            getApplicationContext(),
                            0,
                            intentd,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    am.cancel(pendingIntentd);

                    AlarmManager alarmManager =
                            (android.app.AlarmManager) getSystemService(ALARM_SERVICE);

                    Intent intent = new Intent(getApplicationContext(), SilenceAutoBackUpBroadcastReciver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            getApplicationContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Repeats every 24 * 60 * 60 * 1000 = 86,400,000 ms with inexact timing, so
                    // the system may batch the delivery.
                    alarmManager.setInexactRepeating(android.app.AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(),
                            24 * 60 * 60 * 1000, pendingIntent);

                } else if (rbWeek.isChecked()) {
                    tv_lbl_autoBack.setText(arrayType[1]);
                    DefaultAutoBackType = AutoBack_EveryWeek;
                    setPrefAutoBackType(AutoBack_EveryWeek);

                    Calendar calendarWeek = Calendar.getInstance();
                    calendarWeek.set(Calendar.HOUR, AutoBack_Hour);
                    calendarWeek.set(Calendar.MINUTE, 1);
                    calendarWeek.set(Calendar.AM_PM, Calendar.AM);
                    calendarWeek.set(Calendar.SECOND, 0);
                    calendarWeek.set(Calendar.MILLISECOND, 0);
                    // Moves the date to Friday of the current calendar week. Depending on today
                    // and the locale's first weekday, that date can be before or after now.
                    calendarWeek.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    android.app.AlarmManager am =
                            (android.app.AlarmManager) getSystemService(ALARM_SERVICE);

                    Intent intentt = new Intent("com.galrebex.accounting.Notification.SilenceAutoBackUpBroadcastReciver");
                    PendingIntent pendingIntentt = PendingIntent.getBroadcast(
                            getApplicationContext(),
                            0,
                            intentt,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    am.cancel(pendingIntentt);

                    AlarmManager alarmManager =
                            (android.app.AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent = new Intent(getApplicationContext(), SilenceAutoBackUpBroadcastReciver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                            getApplicationContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // The weekly period 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms still fits in an
                    // int, whose limit is 2,147,483,647. This schedule is exact.
                    alarmManager.setRepeating(android.app.AlarmManager.RTC_WAKEUP,
                            calendarWeek.getTimeInMillis(),
                            7 * 24 * 60 * 60 * 1000, pendingIntent);
                } else if (rbMonth.isChecked()) {
                    tv_lbl_autoBack.setText(arrayType[2]);
                    DefaultAutoBackType = AutoBack_EveryMonth;
                    setPrefAutoBackType(AutoBack_EveryMonth);

                    Calendar calendarMonth = Calendar.getInstance();
                    calendarMonth.set(Calendar.HOUR, AutoBack_Hour);
                    calendarMonth.set(Calendar.MINUTE, 1);
                    calendarMonth.set(Calendar.AM_PM, Calendar.AM);
                    calendarMonth.set(Calendar.SECOND, 0);
                    calendarMonth.set(Calendar.MILLISECOND, 0);
                    // Monthly: the first trigger falls on the 21st of the current month at the
                    // same time of day.
                    calendarMonth.set(Calendar.DAY_OF_MONTH, 21);

                    alarmManage =
                            (android.app.AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent intent = new Intent(getApplicationContext(), SilenceAutoBackUpBroadcastReciver.class);
                    pendingIntent = PendingIntent.getBroadcast(
                            getApplicationContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // The period is this month's length in days times a day in ms. For 31 days
                    // that is 2,678,400,000, above the int limit, which is why the 24L literal
                    // makes the product a long. The length is taken once, when the alarm is set.
                    alarmManage.setRepeating(android.app.AlarmManager.RTC_WAKEUP,
                            calendarMonth.getTimeInMillis(),
                            calendarMonth.getActualMaximum(Calendar.DAY_OF_MONTH) * 24L * 60 * 60 * 1000, pendingIntent);
                }

                // Dismissing fires the dismiss listener below. After a successful choice the
                // stored type is no longer -1, so the switch stays on.
                dialog.dismiss();
            }
        };


        rbDay.setOnCheckedChangeListener(rbListener);
        rbWeek.setOnCheckedChangeListener(rbListener);
        rbMonth.setOnCheckedChangeListener(rbListener);
        rbFour.setOnCheckedChangeListener(rbListener);
        llRb1.setOnClickListener(llListener);
        llRb2.setOnClickListener(llListener);
        llRb3.setOnClickListener(llListener);
        llRb4.setOnClickListener(llListener);

        btnOk.setOnClickListener(btnOKListener);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Cancelable, so Back and outside touches also close the dialog through the same dismiss
        // listener.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(true);
        builder1.setView(viewOptions);

        dialog = builder1.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Example: the switch is turned on with no saved schedule and Cancel is pressed.
                // The type is still -1, the switch is unchecked, and the check-change listener
                // stores -1 again and cancels the alarm. If a schedule already existed, cancelling
                // leaves the switch on.
                if (getPrefAutoBackType() == -1)
                    sw_AutoBack.setChecked(false);
            }
        });
        dialog.show();
        // The tablet width and outside-touch cancel are applied after show(), once the dialog
        // window exists.
        if (ModeDevice == MODE_TABLET) {
            dialog.getWindow()
                    .setLayout(width_dialog,
                            LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Binds every view, fills the version, source and activation texts, routes each settings row
     * to onClick, restores switch states from preferences, and starts the first-run tour once. It
     * runs before the switch listeners are attached.
     */
    private void init() {
        ll_security = (LinearLayout) findViewById(R.id.ll_security);

        llMain = (ScrollView) findViewById(R.id.llMain);
        ll_unit_money = (LinearLayout) findViewById(R.id.ll_unit_money);
        ll_AutoBackup = (LinearLayout) findViewById(R.id.ll_AutoBack);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        ll_smsBank = (LinearLayout) findViewById(R.id.ll_smsBank);
        ll_update_version = (LinearLayout) findViewById(R.id.ll_update_version);
        ll_change_version = (LinearLayout) findViewById(R.id.ll_change_version);
        ll_active_app = (LinearLayout) findViewById(R.id.ll_active_app);
        ll_ticket = (LinearLayout) findViewById(R.id.ll_ticket);
        ll_about_app = (LinearLayout) findViewById(R.id.ll_about_app);
        ll_archive = (LinearLayout) findViewById(R.id.ll_archive);
        ll_clear_data = (LinearLayout) findViewById(R.id.ll_clear_data);
        ll_bayegani = (LinearLayout) findViewById(R.id.ll_bayegani);
        ll_intro = (LinearLayout) findViewById(R.id.ll_intro);
        ll_FAQ = (LinearLayout) findViewById(R.id.ll_FAQ);
        tv_lable_activation_title = (TextView) findViewById(R.id.tv_lable_activation_title);
        tv_lable_activation_description = (TextView) findViewById(R.id.tv_lable_activation_description);
        tv_source_app = (TextView) findViewById(R.id.tv_source_app);

        sw_security = (Switch) findViewById(R.id.sw_security);
        sw_location = (Switch) findViewById(R.id.sw_location);
        sw_AutoBack = (Switch) findViewById(R.id.sw_AutoBack);

        tv_change_version = (TextView) findViewById(R.id.tv_change_version);
        tv_active_app = (TextView) findViewById(R.id.tv_active_app);
        tv_update_version = (TextView) findViewById(R.id.tv_update_version);
        tv_lbl_autoBack = (TextView) findViewById(R.id.tv_lablel_autoback);


        tv_change_version.setText(String.format(getString(R.string.str_change_app_new), ServiceTools.getVersioName(mContext)));

        // The same version name is used in two labels, followed by the activated or not-activated
        // text.
        String sResultActivite = ActivationStatus() ? getString(R.string.str_app_active) : getString(R.string.str_app_deactive);
        String sSourceTitle = "";
        // Picks a description of the install source from Application_Mode. If no mode matches, the
        // format receives an empty argument.
        if (Application_Mode == Galrebex_Mode)
            sSourceTitle = getString(R.string.str_desc_source_galrebex);
        else if (Application_Mode == Bazaar_Mode)
            sSourceTitle = getString(R.string.str_desc_source_bazaar);
        else if (Application_Mode == Myket_Mode)
            sSourceTitle = getString(R.string.str_desc_source_myket);
        else if (Application_Mode == Cando_Mode)
            sSourceTitle = getString(R.string.str_desc_source_candoo);
        else if (Application_Mode == IranApps_Mode)
            sSourceTitle = getString(R.string.str_desc_source_iranapps);

        tv_source_app.setText(String.format(getString(R.string.str_desc_source_app), sSourceTitle));

        tv_active_app.setText(String.format(getString(R.string.str_desc_active_app), ServiceTools.getVersioName(mContext)) + "  " + sResultActivite);
        // The title and description texts for the activation row depend on the activation state.
        if (BaseActivity.ActivationStatus()) {
            tv_lable_activation_title.setText("ویرایش اطلاعات");
            tv_lable_activation_description.setText("با استفاده از این گزینه میتوانید اطلاعات ثبت شده را ویرایش کنید و یا نسخه حرفه ای را غیر فعال کنید");
        } else {
            tv_lable_activation_title.setText("نسخه حرفه ای");
            tv_lable_activation_description.setText("با استفاده از این گزینه می توانید نسخه حرفه ای را خریداری کنید و محدودیت ها را رفع نمایید");
        }

        // Every row here goes through onClick(View). The switches have their own listeners from
        // onCreate.
        ll_security.setOnClickListener(this);
        ll_unit_money.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        ll_smsBank.setOnClickListener(this);
        ll_update_version.setOnClickListener(this);
        ll_change_version.setOnClickListener(this);
        ll_active_app.setOnClickListener(this);
        ll_ticket.setOnClickListener(this);
        ll_about_app.setOnClickListener(this);
        ll_archive.setOnClickListener(this);
        ll_clear_data.setOnClickListener(this);
        ll_bayegani.setOnClickListener(this);
        ll_intro.setOnClickListener(this);
        ll_FAQ.setOnClickListener(this);
        // Set before onCreate attaches the location listener, so no preference is written at this
        // point.
        sw_location.setChecked(getPrefLocationStatus());
        getPerfLockType();
        // A stored type above -1 turns the switch on and shows that type's label from arrayType.
        int AutoBackType = getPrefAutoBackType();
        if (AutoBackType > -1) {
            sw_AutoBack.setChecked(true);
            tv_lbl_autoBack.setText(arrayType[AutoBackType]);
        } else
            sw_AutoBack.setChecked(false);

        // The security switch shows on whenever the stored lock type differs from DefaultLockType.
        if (getPerfLockType() != DefaultLockType)
            sw_security.setChecked(true);
        else
            sw_security.setChecked(false);
        // The flag is stored before the tour starts, so the tour never repeats, even if the screen
        // closes partway through.
        if (getTapTargetSetting() != 1) {
            setTapTargetSetting(1);
            presentShowcaseView();
        }

    }

    /**
     * Dispatches on the row's id. The pending transition at the end runs after every branch,
     * including those that only open a dialog or that already set a transition.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.ll_unit_money) {
            DialogTypeMoney();
        } else if (view.getId() == R.id.ll_update_version) {
            // The update check runs only when ServiceTools reports a connection; otherwise the
            // no-connection dialog offers the Wi-Fi settings.
            if (ServiceTools.isOnline(mActivity)) {
                new AppUpdateCheck(getActivity(), width_dialog).CheckLastVersion(true);
            } else {
                NoInternetDialog();
            }
        } else if (view.getId() == R.id.ll_FAQ) {
            // The FAQ opens in Act_Payment with a CustomURL extra, and Application_Mode is passed
            // as a query parameter.
            Intent intent = new Intent(mActivity, Act_Payment.class);

            String CustomURL = "https://www.app-help.example/services/FAQ/?os=android&applicationMode="+BaseActivity.Application_Mode;
            intent.putExtra("CustomURL", CustomURL);
            if (ModeDevice == MODE_TABLET)
                intent.putExtra(__Key_TRANSPARENT, true);
            startActivity(intent);


        } else if (view.getId() == R.id.ll_change_version) {
            // Chooses the what's-new screen from the isTablet resource, the same source that set
            // ModeDevice in onCreate, so both checks agree.
            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent intent = new Intent(getApplicationContext(), Act_What_New_tablet.class);
                if (ModeDevice == MODE_TABLET)
                    intent.putExtra(__Key_TRANSPARENT, true);
                startActivity(intent);
                setPendingTransition(type_start_both_anim);
            } else {
                Intent intent = new Intent(getApplicationContext(), Act_What_New.class);
                if (ModeDevice == MODE_TABLET)
                    intent.putExtra(__Key_TRANSPARENT, true);
                startActivity(intent);
                setPendingTransition(type_start_both_anim);
            }

        } else if (view.getId() == R.id.ll_active_app) {
            Intent intent = new Intent(getBaseContext(), Act_New_Activitation_Wizard.class);
            if (ModeDevice == MODE_TABLET)
                intent.putExtra(__Key_TRANSPARENT, true);
            startActivity(intent);

        } else if (view.getId() == R.id.ll_ticket) {
            startConversationTicket();
        } else if (view.getId() == R.id.ll_about_app) {
            Intent Intent_About = new Intent(getApplicationContext(), Act_About.class);
            if (ModeDevice == MODE_TABLET)
                Intent_About.putExtra(__Key_TRANSPARENT, true);
            startActivity(Intent_About);
        } else if (view.getId() == R.id.ll_archive) {
            startActivity(new Intent(getApplicationContext(), Act_Archives.class));
        } else if (view.getId() == R.id.ll_clear_data) {
            selectClearTypeDialog();

        } else if (view.getId() == R.id.ll_bayegani) {
            // Opens the backup list with MODE_BAYEGANI set to true and a right-to-left transition.
            Intent intent = new Intent(getActivity(), Act_ListBackUp.class);
            intent.putExtra("MODE_BAYEGANI", true);
            startActivity(intent);
            setPendingTransition(type_start_anim_right_to_left);
        } else if (view.getId() == R.id.ll_intro) {
            // Resets the two entries in the appType preference file, then opens the version-type
            // chooser and finishes this screen.
            SharedPreferences pref = getSharedPreferences("appType", MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("isDialogShowed", false);
            edit.apply();
            edit.putString("appType", "");
            edit.apply();
            Intent intent = new Intent(getApplicationContext(),
                    ActChooseVersionType.class);
            if (ModeDevice == MODE_TABLET)
                intent.putExtra(__Key_TRANSPARENT, true);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.ll_smsBank) {
            Intent intent = new Intent(getApplicationContext(),Act_Settings_BankSms_AutoRead.class);
            if (ModeDevice == MODE_TABLET)
                intent.putExtra(__Key_TRANSPARENT, true);
            startActivity(intent);
        }
        setPendingTransition(type_start_both_anim);
    }

    private void startconv() {
    }

    /**
     * Only an activated app goes further. The confirmation dialog's callback ensures User.UserId
     * and User.PackageNo are loaded: from preferences when a user id is stored, otherwise from a
     * network activation-info request.
     */
    private void startConversationTicket() {
        if (ActivationStatus()) {
            ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, getString(R.string.str_conversation_ticket_message),
                    getString(R.string.str_title_message), new ServiceTools.DialogClickListener() {
                        @Override
                        public void onClickListner(AlertDialog sdialog) {
                            final AlertDialog alertDialog = sdialog;
                            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            // An empty stored user id means the ids have not been fetched yet.
                            if (preferences.getString(__Key_ThisUserId, "").equals("")) {
                                final String activationCode = preferences.getString(__Key_ThisActivationCode, "");
                                // Stops with a failure message when the stored activation code is
                                // missing or parses as a JSON object. Only other strings lead to
                                // the network request.
                                if (new AMJSON(activationCode).getJsonObject() != null || activationCode.equals("")) {
                                    ServiceTools.OpenDialogAlertWithoutView((Activity) mContext, width_dialog, mContext.getString(R.string.MSG_NotSuccessActivation), mContext.getString(R.string.Message));
                                    return;
                                } else {
                                    final AlertDialog progressDialog = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, width_dialog,
                                            mContext.getString(R.string.SendingData), mContext.getString(R.string.SendData));
                                    new Activate().getActivationInfo(mContext, new RequestSender.ResponseReceiver() {
                                        @Override
                                        public void gotResponse(Object JsonResponse, StringBuffer response, StringBuffer errorResponse) {
                                            try {
                                                // The progress dialog is dismissed first, whatever
                                                // the response contains.
                                                progressDialog.dismiss();
                                                if (response.toString().equals("")) {
                                                    ServiceTools.OpenDialogAlertWithoutView((Activity) mContext, width_dialog, mContext.getString(R.string.MSG_NotSuccessActivation), mContext.getString(R.string.Message));
                                                } else {
                                                    JSONObject jobj = new JSONObject(response.toString());
                                                    // Only a response whose "result" is true is used.
                                                    // getJSONObject throws JSONException when "data" or
                                                    // "sponsor" is absent, and that ends in the catch
                                                    // below without storing anything.
                                                    if (jobj.has("result") && jobj.optBoolean("result")) {
                                                        JSONObject jdata = jobj.getJSONObject("data");
                                                        jobj.getJSONObject("sponsor");
                                                        if (jdata != null) {
                                                            String tempUserId = jdata.optString("UserId");
                                                            String ActivationCode = jdata.optString("GCode");
                                                            User.UserId = tempUserId;
                                                            // GCode must be a decimal integer string. Otherwise
                                                            // BigInteger throws NumberFormatException, which the
                                                            // JSONException catch does not handle.
                                                            User.PackageNo = new BigInteger(ActivationCode);
                                                            // commit() writes each value synchronously before
                                                            // the confirmation dialog is dismissed.
                                                            preferences.edit().putString(__Key_ThisUserId, tempUserId).commit();
                                                            preferences.edit().putString(__Key_ThisActivationCode, ActivationCode).commit();
                                                            preferences.getString(__Key_ThisActivationCode, "");
                                                            alertDialog.dismiss();
                                                        }
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    return;
                                }
                            } else {
                                // With a stored user id, the values are loaded straight into User.
                                // The stored code must parse as a BigInteger.
                                String tempUserId = preferences.getString(__Key_ThisUserId, "");
                                User.UserId = tempUserId;
                                User.PackageNo = new BigInteger(preferences.getString(__Key_ThisActivationCode, ""));
                                preferences.getString(__Key_ThisActivationCode, "");
                                // On this path the confirmation dialog is dismissed only in tablet
                                // mode.
                                if (ModeDevice == MODE_TABLET) alertDialog.dismiss();
                                return;
                            }
                        }
                    });
        } else {
            if (!BaseActivity.ActivationStatus()) {
                ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, getString(R.string.MSG_ActiveForUseThisFeature), getString(R.string.str_title_message));
            } else
                ServiceTools.OpenDialogAlertWithoutView(mActivity, width_dialog, getString(R.string.MSG_ActiveForUseThisFeature), getString(R.string.str_title_message));
        }
    }

    /**
     * Shows a no-connection dialog. OK opens the system Wi-Fi settings and leaves the dialog open;
     * Cancel cancels it. The dialog is kept in dialogInternet so that onDestroy can dismiss it.
     */
    public void NoInternetDialog() {
        final String msg = getString(R.string.Message);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOptions = inflater.inflate(R.layout.dialog_no_connection, null);
        LinearLayout llDialogMain = (LinearLayout) viewOptions.findViewById(R.id.llDialogMain);
        TextView tvTitle = (TextView) viewOptions.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) viewOptions.findViewById(R.id.tvMessage);
        Button btnOk = (Button) viewOptions.findViewById(R.id.btnOk);
        Button btnCancel = (Button) viewOptions.findViewById(R.id.btnCancel);

        Drawable drawableOK = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawableCancel = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableOK, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCancel, null);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentOpenWifi = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(intentOpenWifi);
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInternet.cancel();
            }
        });

        tvTitle.setText(msg);

        // The themed context styles the dialog built from the custom view; the icon comes from
        // warning_32x32.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        builder.setView(viewOptions).setIcon(R.drawable.warning_32x32);
        dialogInternet = builder.create();
        dialogInternet.show();

        if (ModeDevice == MODE_TABLET) {
            dialogInternet.getWindow().setLayout(width_dialog, LayoutParams.WRAP_CONTENT);
            dialogInternet.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Lets the user pick rial or toman, using the first two entries of CurrencyUnit as labels. It
     * preselects the stored unit. If the unit changes, it asks through DialogYESNO whether to
     * convert the stored amounts.
     */
    public void DialogTypeMoney() {
        String[] currencyName = getResources().getStringArray(R.array.CurrencyUnit);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOptions = inflater.inflate(R.layout.dialog_curency_type, null);
        LinearLayout llDialogMain = (LinearLayout) viewOptions.findViewById(R.id.llDialogMain);
        rb1 = (RadioButton) viewOptions.findViewById(R.id.rb_rial);
        rb2 = (RadioButton) viewOptions.findViewById(R.id.rb_toman);
        final LinearLayout llrb1 = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_rial);
        final LinearLayout llrb2 = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_toman);
        final TextView tvName1 = (TextView) viewOptions.findViewById(R.id.tv_name1);
        final TextView tvName2 = (TextView) viewOptions.findViewById(R.id.tv_name_2);

        final TextView tvTitle = (TextView) viewOptions.findViewById(R.id.tvTitle);
        final Button btnOk = (Button) viewOptions.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) viewOptions.findViewById(R.id.btnCancel);

        Drawable drawableOK = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawableCancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableOK, null);

        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCancel, null);
        tvName1.setText(currencyName[0]);
        tvName2.setText(currencyName[1]);
        tvTitle.setText(getString(R.string.str_unit_money));
        // If the stored unit is neither RIAL nor TOMAN, nothing is preselected and OK does
        // nothing.
        if (getPrefCurrencyUnit().equals(RIAL))
            rb1.setChecked(true);
        else if (getPrefCurrencyUnit().equals(TOMAN))
            rb2.setChecked(true);

        tvName1.setTypeface(font_yekan);
        tvName2.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        OnCheckedChangeListener rbListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb1.setChecked(rb1 == buttonView);
                    rb2.setChecked(rb2 == buttonView);
                }
            }
        };
        final OnClickListener llListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                rb1.setChecked(llrb1 == view);
                rb2.setChecked(llrb2 == view);

            }
        };
        final OnClickListener btnOKListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deferred with post(), so the radio state is read after the click has finished
                // dispatching.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rb1.isChecked()) {
                            // The new unit is stored before DialogYESNO asks about converting, so
                            // answering No still leaves the new unit in place. Choosing the
                            // current unit only closes the dialog.
                            if (!getPrefCurrencyUnit().equals(RIAL)) {
                                setPrefCurrencyUnit(RIAL);
                                DialogYESNO(RIAL);
                            } else
                                dialogTypeMoney.dismiss();
                        } else if (rb2.isChecked()) {
                            if (!getPrefCurrencyUnit().equals(TOMAN)) {
                                setPrefCurrencyUnit(TOMAN);
                                DialogYESNO(TOMAN);
                            } else
                                dialogTypeMoney.dismiss();
                        }
                    }
                });


            }
        };

        rb1.setOnCheckedChangeListener(rbListener);
        rb2.setOnCheckedChangeListener(rbListener);
        llrb1.setOnClickListener(llListener);
        llrb2.setOnClickListener(llListener);
        btnOk.setOnClickListener(btnOKListener);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTypeMoney.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        builder.setView(viewOptions).setIcon(R.drawable.warning_32x32);
        dialogTypeMoney = builder.create();
        dialogTypeMoney.show();
        if (ModeDevice == MODE_TABLET) {
            dialogTypeMoney.getWindow().setLayout(width_dialog, LayoutParams.WRAP_CONTENT);
            dialogTypeMoney.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Asks which data to clear. rb1, preselected, means everything and rb2 means transactions
     * only; this layout reuses the rial and toman ids. OK opens the confirmation dialog, and this
     * chooser stays open until the delete task dismisses it.
     */
    public void selectClearTypeDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOptions = inflater.inflate(R.layout.dialog_clear_data, null);
        LinearLayout llDialogMain = (LinearLayout) viewOptions.findViewById(R.id.llDialogMain);
        rb1 = (RadioButton) viewOptions.findViewById(R.id.rb_rial);
        rb2 = (RadioButton) viewOptions.findViewById(R.id.rb_toman);
        final LinearLayout llrb1 = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_rial);
        final LinearLayout llrb2 = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_toman);
        final TextView tvName1 = (TextView) viewOptions.findViewById(R.id.tv_name1);
        final TextView tvName2 = (TextView) viewOptions.findViewById(R.id.tv_name_2);

        final TextView tvTitle = (TextView) viewOptions.findViewById(R.id.tvTitle);
        final Button btnOk = (Button) viewOptions.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) viewOptions.findViewById(R.id.btnCancel);

        Drawable drawableOK = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawableCancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableOK, null);

        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCancel, null);
        tvTitle.setText(getString(R.string.str_clear_data_dialog));

        tvName1.setTypeface(font_yekan);
        tvName2.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);
        // This selectClearTypeDialog takes no argument; the overload with an int argument is the
        // confirmation step.
        rb1.setChecked(true);
        OnCheckedChangeListener rbListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb1.setChecked(rb1 == buttonView);
                    rb2.setChecked(rb2 == buttonView);
                }
            }
        };

        final OnClickListener llListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                rb1.setChecked(llrb1 == view);
                rb2.setChecked(llrb2 == view);

            }
        };

        final OnClickListener btnOKListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rb1.isChecked()) {
                            selectClearTypeDialog(clear_all);
                        } else if (rb2.isChecked()) {
                            selectClearTypeDialog(clear_transaction);
                        }
                    }
                });
            }
        };

        rb1.setOnCheckedChangeListener(rbListener);
        rb2.setOnCheckedChangeListener(rbListener);
        llrb1.setOnClickListener(llListener);
        llrb2.setOnClickListener(llListener);
        btnOk.setOnClickListener(btnOKListener);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectClearTypeDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        builder.setView(viewOptions).setIcon(R.drawable.warning_32x32);
        selectClearTypeDialog = builder.create();
        selectClearTypeDialog.show();
        if (ModeDevice == MODE_TABLET) {
            selectClearTypeDialog.getWindow().setLayout(width_dialog, LayoutParams.WRAP_CONTENT);
            selectClearTypeDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Builds a confirmation for converting all amounts. Its message and its action depend on which
     * of the rb1/rb2 fields is checked, whichever dialog last assigned them. OK starts
     * ConvertCurrencyAsync and Cancel only closes; the dialog is kept in alertDialog.
     */
    private void dialog_add_sms_account() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = li.inflate(R.layout.dialog_alert_currency, null);
        LinearLayout llDialogMain = (LinearLayout) dialogView.findViewById(R.id.llDialogMain_alert);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle_alert);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage_Allert);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk_alert);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

        Drawable drawableOK = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawableCancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableOK, null);

        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCancel, null);

        tvTitle.setTypeface(font_yekan);
        tvMessage.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);
        StringBuilder str = new StringBuilder();
        // If neither button is checked, the message stays empty and OK starts no task.
        if (rb1.isChecked())
            str.append("به تمامی مبالغ یک '").append("صفر").append("' اضافه می شود. ");
        else if (rb2.isChecked())
            str.append("از تمامی مبالغ یک '").append("صفر").append("' حذف می شود،")
                    .append( " در صورت نیاز اعداد رند خواهد شد.");
        tvTitle.setText("ثبت واحد پولی پیش فرض");
        tvMessage.setText(str.toString());
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (rb1.isChecked()) {
                    ServiceTools.executeAsyncTask(new ConvertCurrencyAsync(RIAL), new Void[0]);
                } else if (rb2.isChecked()) {
                    ServiceTools.executeAsyncTask(new ConvertCurrencyAsync(TOMAN), new Void[0]);
                }
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog, and returning false lets default key handling
                // continue.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.dismiss();
                }
                return false;
            }
        });
        alertDialog = builder.create();
        // Outside touches do not close this dialog; only the buttons and Back do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Offers pattern, password or fingerprint locks. Tapping a row dismisses the dialog, stores
     * that lock type and starts the setup activity for a result. The dismiss listener then syncs
     * the security switch with boolPass, and onActivityResult finishes the flow.
     */
    public void DialogPattern() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOptions = inflater.inflate(R.layout.dialog_validation_type, null);
        LinearLayout llDialogMain = (LinearLayout) viewOptions.findViewById(R.id.llDialogMain);
        final RadioButton rb_pattern = (RadioButton) viewOptions.findViewById(R.id.rb_pattern);
        final RadioButton rb_password = (RadioButton) viewOptions.findViewById(R.id.rb_password);
        final RadioButton rb_finger_password = (RadioButton) viewOptions.findViewById(R.id.rb_finger_password);
        final LinearLayout llPattern = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_pattern);
        final LinearLayout llPassword = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_password);
        final LinearLayout llFingerPassword = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_fingerprint_password);
        final TextView tv_pattern = (TextView) viewOptions.findViewById(R.id.tv_pattern);
        final TextView tv_password = (TextView) viewOptions.findViewById(R.id.tv_password);
        final TextView tv_finger_password = (TextView) viewOptions.findViewById(R.id.tv_finger_password);

        final TextView tvTitle = (TextView) viewOptions.findViewById(R.id.tvTitle);

        Drawable drawableOK = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        tv_pattern.setText(getString(R.string.str_pattern));
        tv_password.setText(getString(R.string.str_security));
        tv_finger_password.setText(getString(R.string.str_fingerprint));
        // The fingerprint row is hidden below API 23, when no fingerprint service exists, or when
        // no sensor is detected.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager != null) {
                if (!fingerprintManager.isHardwareDetected()) {
                    llFingerPassword.setVisibility(View.GONE);
                }
            } else
                llFingerPassword.setVisibility(View.GONE);
        } else
            llFingerPassword.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.str_title_security));
        tv_pattern.setTypeface(font_yekan);
        tv_password.setTypeface(font_yekan);
        tv_finger_password.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);


        // Selecting a radio button directly only moves the selection. Setup starts only from the
        // row click listener below.
        OnCheckedChangeListener rbListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_pattern.setChecked(rb_pattern == buttonView);
                    rb_password.setChecked(rb_password == buttonView);
                    rb_finger_password.setChecked(rb_finger_password == buttonView);
                }
            }
        };
        final OnClickListener llListener;
        llListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                rb_pattern.setChecked(llPattern == view);
                rb_password.setChecked(llPassword == view);
                rb_finger_password.setChecked(llFingerPassword == view);
                // Pattern setup runs LockPatternActivity in create mode with auto-save. The dialog
                // is dismissed first, and because boolPass is usually false then, the switch turns
                // off until a successful result turns it back on.
                if (view == llPattern) {
                    Intent patterIntent = new Intent(mContext, LockPatternActivity.class);
                    patterIntent.putExtra(LockPatternActivity._Mode, LockPatternActivity.LPMode.CreatePattern);
                    patterIntent.putExtra(LockPatternActivity._AutoSave, true);
                    patterIntent.putExtra(LockPatternActivity._Pattern, false);
                    patterIntent.putExtra(LockPatternActivity._ModeDevice, ModeDevice);
                    dialogPattern.dismiss();
                    startActivityForResult(patterIntent, REQUEST_PATTERN);
                    setPendingTransition(type_start_both_anim);
                    // The lock type is written before any result arrives; a failed result in
                    // onActivityResult restores DefaultLockType.
                    setPrefLockType(TYPE_PATTERN);
                } else if (view == llPassword) {
                    Intent passIntent = new Intent(mContext, PasswordActivity.class);
                    passIntent.putExtra(MODE_KEY_SPLASH, false);
                    if (ModeDevice == MODE_TABLET)
                        passIntent.putExtra(__Key_TRANSPARENT, true);
                    passIntent.putExtra(MODE_KEY, MODE_NEW);
                    dialogPattern.dismiss();
                    startActivityForResult(passIntent, REQUEST_PASSWORD);
                    setPendingTransition(type_start_both_anim);
                    setPrefLockType(TYPE_PASSWORD);
                } else if (view == llFingerPassword) {
                    // With no enrolled fingerprints, the selection is undone and a toast is shown.
                    // The dialog stays open and no preference changes.
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        rb_finger_password.setChecked(false);
                        Toast.makeText(getApplicationContext(), "برای استفاده از این امکان باید اثر انگشت خود را در تنظیمات امنیتی دستگاه خود ثبت نمایید!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent passIntent = new Intent(mContext, FingerPasswordActivity.class);
                    passIntent.putExtra(MODE_KEY_SPLASH, false);
                    if (ModeDevice == MODE_TABLET)
                        passIntent.putExtra(__Key_TRANSPARENT, true);
                    passIntent.putExtra(MODE_KEY, MODE_NEW);
                    dialogPattern.dismiss();
                    startActivityForResult(passIntent, REQUEST_FINGERPRINT);
                    setPendingTransition(type_start_both_anim);
                    setPrefLockType(TYPE_FINGERPRINT);
                }
            }
        };

        rb_pattern.setOnCheckedChangeListener(rbListener);
        rb_password.setOnCheckedChangeListener(rbListener);
        rb_finger_password.setOnCheckedChangeListener(rbListener);
        llPattern.setOnClickListener(llListener);
        llPassword.setOnClickListener(llListener);
        llFingerPassword.setOnClickListener(llListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        builder.setView(viewOptions).setIcon(R.drawable.warning_32x32);
        dialogPattern = builder.create();
        dialogPattern.show();
        // Example: the user turns the switch on and taps the password row. The dismiss happens
        // while boolPass is false, so the switch turns off; RESULT_OK later sets boolPass and
        // checks it again.
        dialogPattern.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!boolPass)
                    sw_security.setChecked(false);
                else
                    sw_security.setChecked(true);
            }
        });
        if (ModeDevice == MODE_TABLET) {
            dialogPattern.getWindow().setLayout(width_dialog, LayoutParams.WRAP_CONTENT);
            dialogPattern.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Reuses the currency layout as a Yes/No question about converting the stored amounts to
     * Currency, with rb1 as Yes preselected. Yes runs ConvertCurrencyAsync and closes both
     * dialogs, No closes both, and Cancel closes only this one.
     */
    public void DialogYESNO(final String Currency) {
        getResources().getStringArray(R.array.CurrencyUnit);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOptions = inflater.inflate(R.layout.dialog_curency_type, null);
        LinearLayout llDialogMain = (LinearLayout) viewOptions.findViewById(R.id.llDialogMain);
        rb1 = (RadioButton) viewOptions.findViewById(R.id.rb_rial);
        rb2 = (RadioButton) viewOptions.findViewById(R.id.rb_toman);
        final LinearLayout llrb1 = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_rial);
        final LinearLayout llrb2 = (LinearLayout) viewOptions.findViewById(R.id.ll_rb_toman);
        final TextView tvName1 = (TextView) viewOptions.findViewById(R.id.tv_name1);
        final TextView tvName2 = (TextView) viewOptions.findViewById(R.id.tv_name_2);
        final TextView tvhead = (TextView) viewOptions.findViewById(R.id.tvhead);
        final TextView tvTitle = (TextView) viewOptions.findViewById(R.id.tvTitle);
        final Button btnOk = (Button) viewOptions.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) viewOptions.findViewById(R.id.btnCancel);

        Drawable drawableOK = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawableCancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableOK, null);

        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCancel, null);
        tvName1.setText(getString(R.string.yes));
        tvName2.setText(getString(R.string.no));
        // RIAL gets the rial question; any other value gets the toman question.
        tvhead.setText(getString(Currency.equals(RIAL) ? R.string.str_title_questionRial : R.string.str_title_questionToman));
        tvTitle.setText(R.string.setting_currency_title);

        tvhead.setVisibility(View.VISIBLE);
        // From here rb1 and rb2 point to this dialog's Yes and No buttons, not to the currency
        // buttons.
        rb1.setChecked(true);
        tvName1.setTypeface(font_yekan);
        tvName2.setTypeface(font_yekan);
        tvhead.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        OnCheckedChangeListener rbListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb1.setChecked(rb1 == buttonView);
                    rb2.setChecked(rb2 == buttonView);
                }
            }
        };
        final OnClickListener llListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                rb1.setChecked(llrb1 == view);
                rb2.setChecked(llrb2 == view);

            }
        };
        final OnClickListener btnOKListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The currency dialog is dismissed here and again in the task's
                        // onPostExecute.
                        if (rb1.isChecked()) {
                            ServiceTools.executeAsyncTask(new ConvertCurrencyAsync(Currency), new Void[0]);
                            dialogTypeMoney.dismiss();
                            dialogTypeYESNO.dismiss();
                        } else if (rb2.isChecked()) {
                            dialogTypeMoney.dismiss();
                            dialogTypeYESNO.dismiss();
                        }
                    }
                });


            }
        };

        rb1.setOnCheckedChangeListener(rbListener);
        rb2.setOnCheckedChangeListener(rbListener);
        llrb1.setOnClickListener(llListener);
        llrb2.setOnClickListener(llListener);
        btnOk.setOnClickListener(btnOKListener);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogTypeYESNO.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        builder.setView(viewOptions).setIcon(R.drawable.warning_32x32);
        dialogTypeYESNO = builder.create();
        dialogTypeYESNO.show();
        if (ModeDevice == MODE_TABLET) {
            dialogTypeYESNO.getWindow().setLayout(width_dialog, LayoutParams.WRAP_CONTENT);
            dialogTypeYESNO.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Final confirmation for clear_all or clear_transaction. OK first exports a backup, then
     * starts DeleteAsync, whose onPostExecute closes this dialog and the chooser. For any other
     * clear_type the text is not set and OK does nothing.
     */
    public void selectClearTypeDialog(final int clear_type) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOptions = inflater.inflate(R.layout.dialog_clear_type, null);
        LinearLayout llDialogMain = (LinearLayout) viewOptions.findViewById(R.id.llDialogMain);
        final TextView tvhead = (TextView) viewOptions.findViewById(R.id.tvhead);
        final TextView tvTitle = (TextView) viewOptions.findViewById(R.id.tvTitle);
        final Button btnOk = (Button) viewOptions.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) viewOptions.findViewById(R.id.btnCancel);

        Drawable drawableOK = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable drawableCancel = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        drawableOK.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableOK, null);

        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCancel, null);

        if (clear_type == clear_all) {
            tvhead.setText("تمامی اطلاعات موجود در برنامه پاکسازی خواهد شد و اطلاعات اولیه برنامه جایگزین خواهند شد\n" +
                    "برای پاکسازی اطمینان دارید ؟ ");
        } else if (clear_type == clear_transaction) {
            tvhead.setText("تمامی تراکنش ها ، قسط ها ، چک ها و بودجه ها پاکسازی خواهد شد و قابل بازیابی نیست\n" +
                    "حساب ها و موضوعات بدون تغییر باقی خواهند ماند\n" +
                    "برای پاکسازی اطمینان دارید؟");
        }

        tvTitle.setText("تایید نهایی");


        tvhead.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);


        final OnClickListener btnOKListener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                // getBackup() runs synchronously on the UI thread, so the export call returns
                // before the delete task starts.
                if (clear_type == clear_all) {
                    getBackup();
                    ServiceTools.executeAsyncTask(new DeleteAsync(clear_all), new Void[0]);
                } else if (clear_type == clear_transaction) {
                    getBackup();
                    ServiceTools.executeAsyncTask(new DeleteAsync(clear_transaction), new Void[0]);
                }


            }
        };


        btnOk.setOnClickListener(btnOKListener);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogClear.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        builder.setView(viewOptions).setIcon(R.drawable.warning_32x32);
        dialogClear = builder.create();
        dialogClear.show();
        if (ModeDevice == MODE_TABLET) {
            dialogClear.getWindow().setLayout(width_dialog, LayoutParams.WRAP_CONTENT);
            dialogClear.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Exports the database to a file named from the Persian date and the current clock time, with
     * no zero padding. For example, 9:03:12 appears as 9-3-12. A toast then reports success.
     */
    private void getBackup() {
        Date d = new Date();
        // DateConverter turns the current civil time into the Persian year, month and day used in
        // the name.
        PersianDate pr = DateConverter.civilToPersian(new CivilDate(d.getTime()));
        String dateString = pr.getYear() + "-" + pr.getMonth() + "-"
                + pr.getDayOfMonth()
                + "_" + d.getHours() + "-" + d.getMinutes() + "-"
                + d.getSeconds();
        String file = "Before_Clear_" + dateString + ".db";
        DbExportImport.exportDb(file);
        // The toast is shown no matter what exportDb did.
        Toast.makeText(mContext, getString(R.string.MSG_DbExportSuccses_Before_Del), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears data off the UI thread. onPreExecute shows the shared progress dialog, doInBackground
     * calls clearAllData or clearTransactions, and onPostExecute closes the progress, confirmation
     * and chooser dialogs.
     */
    class DeleteAsync extends AsyncTask<Void, Void, Boolean> {
        int clearType = 0;

        DeleteAsync(int _clearType) {
            clearType = _clearType;
        }

        /**
         * Runs on the UI thread before the background work and replaces whatever
         * dialogProgressConvert held.
         */
        @Override
        protected void onPreExecute() {
            dialogProgressConvert = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, getWidth_Dialog(mContext),
                    mContext.getString(R.string.str_message_convert_date), mContext.getString(R.string.Message));
        }

        /**
         * Opens its own DbAdapter on the worker thread. Any exception is caught and ignored, and
         * true is returned in every case.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            DbAdapter dba = new DbAdapter(mContext);
            try {
                dba.open();
                if (clearType == clear_all) {
                    dba.clearAllData();
                } else if (clearType == clear_transaction) {
                    dba.clearTransactions();
                }
                dba.close();

            } catch (Exception e) {
            }
            return true;
        }

        /**
         * Relies on dialogClear and selectClearTypeDialog both having been shown, which is the
         * only path that starts this task here.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            dialogProgressConvert.dismiss();
            dialogClear.dismiss();
            selectClearTypeDialog.dismiss();
        }
    }

    /**
     * One static progress dialog shared by both AsyncTask classes. Each onPreExecute overwrites it
     * and each onPostExecute dismisses the latest one.
     */
    private static AlertDialog dialogProgressConvert;

    /**
     * Converts the stored amounts to the given unit in the background, using the same
     * progress-dialog pattern as DeleteAsync, then closes the currency dialog.
     */
    class ConvertCurrencyAsync extends AsyncTask<Void, Void, Boolean> {
        String currencyType = "";

        ConvertCurrencyAsync(String _currencyType) {
            currencyType = _currencyType;
        }

        @Override
        protected void onPreExecute() {
            dialogProgressConvert = ServiceTools.OpenDialogCircleProgressWitoutView(mContext, getWidth_Dialog(mContext),
                    mContext.getString(R.string.str_message_convert_date), mContext.getString(R.string.Message));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            DbAdapter dba = new DbAdapter(mContext);
            try {
                dba.open();
                // A type that is neither RIAL nor TOMAN changes nothing, but the task still
                // reports true.
                if (currencyType.equals(RIAL)) {
                    dba.updateCurrencyToRial();
                } else if (currencyType.equals(TOMAN)) {
                    dba.updateCurrencyToTooman();
                }
                dba.close();

            } catch (Exception e) {
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialogProgressConvert.dismiss();
            dialogTypeMoney.dismiss();
        }
    }

    /**
     * Completes lock setup. RESULT_OK sets boolPass, stores what the activity returned and checks
     * the switch. Any other result clears boolPass, unchecks the switch and restores
     * DefaultLockType. Every branch also dismisses dialogPattern if it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _intent) {
        switch (requestCode) {
            case REQUEST_PATTERN: {
                if (resultCode == RESULT_OK) {
                    boolPass = true;
                    // The drawn pattern is kept in the static field and in preferences, and a
                    // password step follows at once. PasswordActivity runs in MODE_NEW_PATTERN,
                    // always with the transparent flag, and reports under REQUEST_PASSWORD.
                    pattern = _intent.getStringExtra(LockPatternActivity._Pattern);
                    Intent passIntent = new Intent(mContext, PasswordActivity.class);
                    passIntent.putExtra(__Key_TRANSPARENT, true);
                    passIntent.putExtra(MODE_KEY, MODE_NEW_PATTERN);
                    startActivityForResult(passIntent, REQUEST_PASSWORD);
                    setPrefPatternValue(pattern);
                    sw_security.setChecked(true);
                    if (dialogPattern != null)
                        dialogPattern.dismiss();
                } else {
                    boolPass = false;
                    sw_security.setChecked(false);
                    setPrefLockType(DefaultLockType);
                    if (dialogPattern != null)
                        dialogPattern.dismiss();
                }
            }
            break;
            case REQUEST_PASSWORD: {
                if (resultCode == RESULT_OK) {
                    boolPass = true;
                    // A MODE_KEY of MODE_NEW_PATTERN marks the second half of pattern setup; a
                    // missing extra reads as 0.
                    int flagForPassword = _intent.getIntExtra(MODE_KEY, 0);
                    if (flagForPassword == MODE_NEW_PATTERN)
                        setPrefPatternValue(pattern);
                    // The PASSWORD extra is stored as the lock password, both here and for
                    // fingerprint setup.
                    String Title_Password = _intent.getStringExtra(PASSWORD);
                    setPrefPassword(Title_Password);
                    sw_security.setChecked(true);
                    if (dialogPattern != null)
                        dialogPattern.dismiss();
                } else {
                    boolPass = false;
                    sw_security.setChecked(false);
                    setPrefLockType(DefaultLockType);
                    if (dialogPattern != null)
                        dialogPattern.dismiss();
                }
            }
            break;
            // Fingerprint setup also returns a PASSWORD extra, which is stored the same way.
            case REQUEST_FINGERPRINT: {
                if (resultCode == RESULT_OK) {
                    boolPass = true;
                    String Title_Password = _intent.getStringExtra(PASSWORD);
                    setPrefPassword(Title_Password);
                    sw_security.setChecked(true);
                    if (dialogPattern != null)
                        dialogPattern.dismiss();
                } else {
                    boolPass = false;
                    sw_security.setChecked(false);
                    setPrefLockType(DefaultLockType);
                    if (dialogPattern != null)
                        dialogPattern.dismiss();
                }
            }
            break;

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button finishes with the phone-only back transition.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
        }

        // Returns true for every menu item, so none reaches the default handling.
        return true;
    }

    @Override
    public void onBackPressed() {
        // finish() is called directly, so the custom back transition replaces the default one from
        // super.onBackPressed.
        finish();
        setPendingTransition(type_back_left_to_right_just_phone);
    }

    /**
     * First step of a three-prompt tour: the auto-backup row, then the archive row, then the
     * bayegani row. Pressing inside or outside the focus area starts the next step.
     */
    private void presentShowcaseView() {
        // The half-second delayed scroll runs while the prompt is built and shown.
        scrollToPosition();
        accountnew = new MaterialTapTargetPrompt.Builder(mActivity)
                .setTarget(ll_AutoBackup)
                .setPrimaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Title_Settings_AutoBack))
                .setSecondaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Content_Settings_AutoBack))
                .setIdleAnimationEnabled(false)
                .setPrimaryTextTypeface(font_yekan)
                .setSecondaryTextTypeface(font_yekan)
                .setPromptBackground(new FullscreenPromptBackground())
                .setBackgroundColour(mActivity.getResources().getColor(R.color.materialShowCase_MskColor))
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED ||
                                state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {

                            accountnew = null;
                            getTicketShow();

                        }
                    }
                })
                .show();
    }

    /**
     * Posts a full scroll to the bottom after 500 ms. The Handler is bound to the calling thread's
     * looper, the UI thread here.
     */
    public void scrollToPosition() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                llMain.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 500);
    }

    /**
     * Second tour step, on the archive row; a press moves on to the last step.
     */
    private void getTicketShow() {
        scrollToPosition();
        accountnew = new MaterialTapTargetPrompt.Builder(mActivity)
                .setTarget(ll_archive)
                .setPrimaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Title_Settings_Archive))
                .setSecondaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Content_Settings_Archive))
                .setIdleAnimationEnabled(false)
                .setPrimaryTextTypeface(font_yekan)
                .setSecondaryTextTypeface(font_yekan)
                .setPromptBackground(new FullscreenPromptBackground())
                .setBackgroundColour(mActivity.getResources().getColor(R.color.materialShowCase_MskColor))
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED ||
                                state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {

                            accountnew = null;
                            getSaleMaliShow();

                        }
                    }
                })
                .show();
    }

    /**
     * Last tour step, on the bayegani row. It does not scroll, and a press only clears accountnew,
     * which ends the tour.
     */
    private void getSaleMaliShow() {
        accountnew = new MaterialTapTargetPrompt.Builder(mActivity)
                .setTarget(ll_bayegani)
                .setPrimaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Title_Settings_SaleMali))
                .setSecondaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Content_Settings_SaleMali))
                .setIdleAnimationEnabled(false)
                .setPrimaryTextTypeface(font_yekan)
                .setSecondaryTextTypeface(font_yekan)
                .setPromptBackground(new FullscreenPromptBackground())
                .setBackgroundColour(mActivity.getResources().getColor(R.color.materialShowCase_MskColor))
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED ||
                                state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {

                            accountnew = null;

                        }
                    }
                })
                .show();
    }

    /**
     * Returns this activity as a BaseActivity, for AppUpdateCheck and the backup list intent.
     */
    private BaseActivity getActivity() {
        return this;
    }
}
