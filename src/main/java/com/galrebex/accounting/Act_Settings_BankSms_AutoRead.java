/*
 * Settings screen for automatic bank SMS reading. onCreate picks phone or tablet mode, locks
 * orientation where allowed, and builds the layout. It then wires a switch that stores the on/off
 * flag in shared preferences and a row that opens Act_Settings_BankSms. initOldSmsView can fill a
 * sliding panel with bank SMS read from a chosen Persian date; tapping a message opens
 * Act_Add_Transaction, and onActivityResult then records that message and drops it from the list.
 * hasOldSmsView makes back, home and the tablet back button close that panel before they finish
 * the activity.
 */
package com.galrebex.accounting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.accounting.SmsService.BankSmsReader;
import com.galrebex.accounting.common.BankSmsInboxInfo;
import com.galrebex.accounting.common.PersianCalendar;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.reports.JalaliCalendar;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rey.material.widget.Switch;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Act_Settings_BankSms_AutoRead extends BaseActivity{
    private View llMain;
    private View llOldSmsView;
    /**
     * True while the old-SMS panel is open; startAnimationOldSmsView flips it, and the back paths
     * use it to close the panel instead of finishing.
     */
    private boolean hasOldSmsView = false;
    private DbAdapter dba;
    private Context mContext;
    private ListView lvOldSms;
    /**
     * Messages shown by the adapter; initOldSmsView and the date callback replace the whole list
     * on each date change, and onActivityResult removes entries from it.
     */
    private List<BankSmsReader.SmsInfo> oldSmsInfos;
    /**
     * Index of the message sent to Act_Add_Transaction, or -1 when none is pending;
     * onActivityResult resets it after handling a result.
     */
    private int lastPositionSms=-1;
    private PersianCalendar dialogcalendar;
    /**
     * Panel width in pixels: the dialog width on tablets, the screen width from ReportUtils on
     * phones; the phone slide animation starts from this offset.
     */
    private int width_dialog;

    private ObjectAnimator anim_llShowOldSms;
    /**
     * Mutable start time for the SMS query, cleared to hour 0 and minute 0; the calendar callback
     * changes this same object rather than replacing it.
     */
    private Date GetDate;
    private int ModeTablet;
    private int ModeDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dba = new DbAdapter(this);
        mContext = this;
        // The isTablet resource decides the mode; phones and smaller tablets get portrait lock,
        // except when the SDK level equals O, where the lock is skipped.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)){
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            }
            else
                ModeTablet = LARGE_TABLET;
        }
        setContentView(R.layout.activity_act__settings_bank_sms);
        // initTablet must run here, after setContentView so its views exist and after mContext is
        // set, because it fills width_dialog before the animation below reads it.
        initTablet();
        llMain = findViewById(R.id.layoutSettingsBankSms_rlMain);

        // Phones slide the panel in from width_dialog pixels to its resting place; tablets fade it
        // from transparent to opaque. Both run for 300 ms and are played backwards to close.
        if(ModeDevice == MODE_PHONE)
            anim_llShowOldSms = ObjectAnimator.ofFloat(llOldSmsView, "translationX", width_dialog, 0);
        else
            anim_llShowOldSms = ObjectAnimator.ofFloat(llOldSmsView, "alpha", 0, 1);
        anim_llShowOldSms.setDuration(300);

        Switch sw = (Switch) findViewById(R.id.sw_statusReadSms);
        // The switch starts checked only when the stored value is exactly "1"; any other stored
        // value shows it unchecked.
        sw.setChecked(Utils.getKeyFromSharedPreferences(mContext,__Key_ReadSmsBank).equals("1"));
        sw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // On tablets the dialog width is measured again on each toggle, so a size change
                // since startup is picked up.
                if (ModeDevice == MODE_TABLET)
                    width_dialog = getWidth_Dialog(mContext);

                if (checked) {
                    Utils.setKeyInSharedPreferences(mContext, __Key_ReadSmsBank, "1");
                } else {
                    Utils.setKeyInSharedPreferences(mContext, __Key_ReadSmsBank, "0");
                }
            }
        });

        findViewById(R.id.ll_readOldSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Act_Settings_BankSms.class);
                // On tablets the started screen is asked to draw transparently, so it shows over
                // this one like a dialog.
                if (ModeDevice == MODE_TABLET)
                    intent.putExtra(__Key_TRANSPARENT, true);
                startActivity(intent);
                setPendingTransition(type_start_both_anim);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open old-SMS panel and only finishes the activity when no panel is
        // shown.
        if (hasOldSmsView) {
            startAnimationOldSmsView();
        } else {
            finish();
            setPendingTransition(type_back_left_to_right_just_phone);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back; every menu item is reported as handled, since true is returned
        // for all.
        if (item.getItemId() == android.R.id.home) {
            if (hasOldSmsView) {
                startAnimationOldSmsView();
            } else {
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the add-transaction screen counts as a saved transaction; other
        // codes leave the list unchanged.
        if (requestCode == Act_Main.ADD_TRANSACTION_REQUEST_CODE) {
            if (resultCode == 1) {
                // The size check matters because a date change can replace oldSmsInfos while the
                // add screen is open: with lastPositionSms 3 and a new list of two messages,
                // nothing is recorded or removed.
                if (lastPositionSms != -1 && lastPositionSms < oldSmsInfos.size()) {
                    BankSmsReader.SmsInfo smsInfo = oldSmsInfos.get(lastPositionSms);

                    // Stores the message id and date with transaction id -1 in the inbox table,
                    // which marks the SMS as handled.
                    BankSmsInboxInfo bankSmsInboxInfo = new BankSmsInboxInfo();
                    bankSmsInboxInfo.setSmsId(smsInfo.smsId);
                    bankSmsInboxInfo.setTransactionId(-1L);
                    bankSmsInboxInfo.setDate(smsInfo.smsDate);

                    dba.open();
                    dba.AddBankSmsInboxInfo(bankSmsInboxInfo);
                    dba.close();

                    // The list is changed only after the database write, then the adapter is
                    // notified so the row disappears.
                    oldSmsInfos.remove(lastPositionSms);
                    lastPositionSms = -1;
                    ( (BaseAdapter)lvOldSms.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void startAnimationOldSmsView() {
        // Toggles the panel. Closing plays the animation in reverse and adds a listener that hides
        // the view once it ends; opening shows the view, plays forward and removes all listeners
        // so that earlier hide listener cannot hide the panel again.
        if (hasOldSmsView) {//has Animation Close
            // The view is made visible before reversing so the closing slide or fade is seen; the
            // end listener then sets it to GONE.
            llOldSmsView.setVisibility(View.VISIBLE);
            anim_llShowOldSms.reverse();
            anim_llShowOldSms.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    llOldSmsView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            hasOldSmsView = false;
        } else {
            hasOldSmsView = true;
            llOldSmsView.setVisibility(View.VISIBLE);
            anim_llShowOldSms.start();
            anim_llShowOldSms.removeAllListeners();
        }
    }


    /**
     * Binds the panel's list to the adapter, sets the date label to the current day, loads
     * messages from that time, and prepares a Persian date picker that reloads the list.
     */
    private void initOldSmsView() {
        llOldSmsView = findViewById(R.id.layoutSettingsBankSms_llOldSms);

        lvOldSms = (ListView) findViewById(R.id.layoutSettingsBankSms_lvOldSms);
        lvOldSms.setAdapter(getAdapterOldSmsView());

        lvOldSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped index is kept so onActivityResult can find the same message when the
                // add screen returns.
                lastPositionSms = position;
                BankSmsReader.SmsInfo smsInfo = oldSmsInfos.get(position);

                Intent intent = new Intent(mContext, Act_Add_Transaction.class);
                intent.putExtra(__Key_Mode, Mode_ReadSms);
                intent.putExtra(__Key_ReadSMS_Date, smsInfo.smsDate);
                intent.putExtra(__Key_ReadSMS_Price, smsInfo.price);
                // The bank's status is sent as the form mode and its phone number is passed on, so
                // the add screen can prefill the transaction from this SMS.
                intent.putExtra(__Key_Form_Mode, smsInfo.bankInfo.getStatus());
                intent.putExtra(__Key_Phone_Number, smsInfo.bankInfo.getPhoneNumber());
                if (ModeDevice == MODE_TABLET)
                    intent.putExtra(__Key_TRANSPARENT, true);
                startActivityForResult(intent, Act_Main.ADD_TRANSACTION_REQUEST_CODE);
                setPendingTransition(type_start_both_anim);
            }
        });

        View layoutDate = findViewById(R.id.layoutSettingsBankSms_rlOldSmsDate);
        final TextView tvDate = (TextView) findViewById(R.id.layoutSettingsBankSms_etOldSmsDate);
        layoutDate.setBackgroundDrawable(ReportUtils.getBackgroundFromColor("#816f51", "#635640"));
        // Only hour and minute are cleared, giving today's date at hour 0 as the query start.
        GetDate = new Date();
        GetDate.setHours(0);
        GetDate.setMinutes(0);
        Calendar mcalendar = Calendar.getInstance();
        mcalendar.setTime(GetDate);
        CivilDate civil = new CivilDate();
        civil.setCalendar(mcalendar);
        PersianDate PersianDt = DateConverter.civilToPersian(civil);
        // The label joins weekday name, day, month name and year with spaces; weekDayName is
        // indexed directly by Calendar.DAY_OF_WEEK, whose values run from 1 for Sunday to 7 for
        // Saturday.
        tvDate.setText(PersianDate.weekDayName[mcalendar
                .get(Calendar.DAY_OF_WEEK)]
                + " "
                + PersianDt.getDayOfMonth()
                + " "
                + PersianDt.getMonthName()
                + " "
                + PersianDt.getYear());

        // Messages are read from GetDate's time in milliseconds; the adapter shows whatever list
        // is stored here.
        oldSmsInfos = new BankSmsReader().readSms(mContext, GetDate.getTime());


        PersianCalendar.InterfacePersianCalendar callback = new PersianCalendar.InterfacePersianCalendar() {

            // Runs when a date is picked: moves GetDate to that day at hour 0 and minute 0,
            // rewrites the label the same way as above, and reloads the list.
            @Override
            public void OnClickPersianCalendar(long milliseconds) {
                Calendar mcalendar1 = Calendar.getInstance();
                mcalendar1.setTimeInMillis(milliseconds);
                CivilDate civil1 = new CivilDate(mcalendar1);
                PersianDate PersianDt1 = DateConverter.civilToPersian(civil1);
                GetDate.setTime(milliseconds);
                GetDate.setHours(0);
                GetDate.setMinutes(0);
                tvDate.setText(PersianDate.weekDayName[mcalendar1
                        .get(Calendar.DAY_OF_WEEK)]
                        + " "
                        + PersianDt1.getDayOfMonth()
                        + " "
                        + PersianDt1.getMonthName()
                        + " "
                        + PersianDt1.getYear());

                oldSmsInfos = new BankSmsReader().readSms(mContext, GetDate.getTime());
                if (lvOldSms != null)
                    ((BaseAdapter)lvOldSms.getAdapter()).notifyDataSetChanged();
            }
        };

        Calendar shamsiToday = Calendar.getInstance();
        CivilDate todayCivil = new CivilDate(shamsiToday);
        PersianDate todayPersian = DateConverter.civilToPersian(todayCivil);

        Calendar shamsiShow = Calendar.getInstance();
        shamsiShow.setTime(GetDate);
        CivilDate showCivil = new CivilDate(shamsiShow);
        PersianDate showPersian = DateConverter.civilToPersian(showCivil);


        // The shift between today's Persian date and the shown one is passed to the picker along
        // with the shown time in milliseconds.
        int shift = ServiceTools.getShift(todayPersian, showPersian);

        dialogcalendar = new PersianCalendar(
                this,
                getSupportFragmentManager(),
                getResources()
                        .getColor(R.color.default_galrebex_color),
                shift, shamsiShow.getTimeInMillis(),
                llMain, callback, ModeDevice);

        layoutDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogcalendar.ShowDialog();
            }
        });
    }

    /**
     * Tablets hide the action bar, take the dialog width, and wire the back button and
     * outside-touch dismissal; phones only take the screen width.
     */
    public void initTablet() {
        if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            width_dialog = getWidth_Dialog(mContext);

            ImageButton imageButton = (ImageButton) findViewById(R.id.btnBack);
            final LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.ll_settings);

            // Same close-panel-first logic as onBackPressed, for the on-screen back button that
            // tablets use in place of the hidden action bar.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasOldSmsView)
                        startAnimationOldSmsView();
                    else {
                        finish();
                        setPendingTransition(type_back_left_to_right_just_phone);
                    }
                }
            });


            // A press on the outer layout that lands on none of its direct children finishes the
            // screen through ServiceTools, which acts like tapping outside a dialog.
            linearLayoutMain.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            int x = Math.round(event.getX());
                            int y = Math.round(event.getY());

                            View view;
                            LinearLayout ll = (LinearLayout) v;
                            int count = ll.getChildCount();
                            for (int i = 0; i < count; i++) {
                                view = ll.getChildAt(i);
                                // Bounds are strict, so a press exactly on a child's edge counts
                                // as outside: for a child from left 0 to right 100, x = 100
                                // dismisses.
                                if (x > view.getLeft() && x < view.getRight() && y > view.getTop() && y < view.getBottom())
                                    return false;
                            }

                            ServiceTools.FinishRunActivity(mContext);

                            // The touch is never consumed; false is returned in every case so
                            // other views still receive it.
                            return false;
                    }
                    return false;
                }

            });
        }
        else{
            width_dialog = ReportUtils.getWidth(this);
        }

    }

    /**
     * Adapter that reads oldSmsInfos on each call, so replacing or shrinking that list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private BaseAdapter getAdapterOldSmsView() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                // A list not yet loaded shows as empty rather than failing.
                return oldSmsInfos == null ? 0 : oldSmsInfos.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new Holder is made each call but is replaced by the one stored in the tag when
                // a row view is reused, so inflation and lookups happen only for new row views.
                Holder holder = new Holder();
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.layout_settings_inbox_sms_bank, parent, false);

                    holder.tvBankName = (TextView) convertView.findViewById(R.id.layoutSettingsInboxBankSms_tvBankName);
                    holder.tvBody = (TextView) convertView.findViewById(R.id.layoutSettingsInboxBankSms_tvBody);
                    holder.tvDate = (TextView) convertView.findViewById(R.id.layoutSettingsInboxBankSms_tvDate);

                    holder.ivBankIcon = (ImageView) convertView.findViewById(R.id.layoutSettingsInboxBankSms_ivBankIcon);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                BankSmsReader.SmsInfo smsInfo = oldSmsInfos.get(position);
                holder.tvBody.setText(smsInfo.body);

                // The SMS timestamp is shown as a Jalali date string, and the bank name chooses
                // both the label and the icon.
                String strDate = JalaliCalendar.getJalaliDate(smsInfo.smsDate).toString();
                holder.tvDate.setText(strDate);
                holder.tvBankName.setText(smsInfo.bankInfo.getName());

                Utils.initBankIcon(mContext, holder.ivBankIcon, smsInfo.bankInfo.getName());

                return convertView;
            }
        };
    }

    /**
     * Caches a row's four child views in the row's tag so getView does not look them up again for
     * reused rows.
     */
    class Holder {
        TextView tvBankName;
        TextView tvBody;
        TextView tvDate;
        ImageView ivBankIcon;
    }
}
