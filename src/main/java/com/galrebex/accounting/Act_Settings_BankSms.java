/*
 * Android settings screen for bank SMS. A switch stores "1" or "0" under __Key_ReadSmsBank, and a
 * panel lists inbox messages that BankSmsReader reads from a chosen start date. Tapping a message
 * opens Act_Add_Transaction for a result with the parsed date, price and bank fields. When that
 * form returns result code 1, the message is saved as handled and dropped from the list. A refresh
 * action runs AsyncGetBank, which enqueues a Retrofit request and inserts or updates local bank
 * rows by id. oldSmsInfos backs the list, lastPositionSms ties a launched form to its row, and
 * hasOldSmsView records whether the panel counts as shown; back, Up and the tablet back button all
 * read it.
 */
package com.galrebex.accounting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.accounting.SmsService.BankSmsReader;
import com.galrebex.accounting.common.BankInfo;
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
import com.galrebex.accounting.webService.api.ApiService;
import com.galrebex.accounting.webService.api.BankApiClient;
import com.galrebex.accounting.webService.model.ModelBankData;
import com.galrebex.accounting.webService.model.ModelResultResponse;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Act_Settings_BankSms extends BaseActivity {
    /**
     * Used only in onActivityResult, where it is opened and closed around a single inbox write.
     */
    private DbAdapter dba;
    private Context mContext;

    /**
     * Built in onCreate after initOldSmsView has set llOldSmsView, and runs for 300 ms. start()
     * shows the panel and reverse() hides it.
     */
    private ObjectAnimator anim_llShowOldSms;
    private PersianCalendar dialogcalendar;


    private ListView lvOldSms;
    private View llOldSmsView;
    /**
     * Set only by startAnimationOldSmsView, and also set to true at start-up when the screen is
     * opened from a notification.
     */
    private boolean hasOldSmsView = false;

    /**
     * Assigned only on tablets, as SMALL_TABLET or LARGE_TABLET.
     */
    private int ModeTablet;
    /**
     * Start offset of the phone slide-in, in pixels. initTablet assigns it, so it must run before
     * the animator is created.
     */
    private int width_dialog;
    private View llMain;
    private int ModeDevice;
    /**
     * Read on demand by the list adapter. A date pick replaces the whole list, and a saved
     * transaction removes one entry.
     */
    private List<BankSmsReader.SmsInfo> oldSmsInfos;
    /**
     * Start time passed to readSms. Only hours and minutes are zeroed, so the seconds and
     * milliseconds of the moment it was set remain.
     */
    private Date GetDate;
    /**
     * -1 means no list row is waiting for a result from the add-transaction form.
     */
    private int lastPositionSms = -1;
    /**
     * True only when the launching intent carries an extra with key "sms".
     */
    private boolean fromNotify = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dba = new DbAdapter(this);
        mContext = this;
        // Phones and small tablets are locked to portrait, except on API 26 (O), where the
        // orientation request is skipped.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            boolean isSmallerTablet = getResources().getBoolean(R.bool.isSmallerTablet);
            if (isSmallerTablet) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        // The layout must be set before initTablet and initOldSmsView, because both look up views
        // in it.
        setContentView(R.layout.activity_act__settings_bank_sms);
        fromNotify = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            if (extras.containsKey("sms"))
                fromNotify = true;

        // initTablet sets width_dialog before the phone animator reads it. For example, a width of
        // 720 moves the panel from translationX 720 to 0.
        initTablet();
        llMain = (View) findViewById(R.id.layoutSettingsBankSms_rlMain);
        initOldSmsView();
        // Phones slide the panel in horizontally, while tablets fade it from alpha 0 to 1.
        if (ModeDevice == MODE_PHONE)
            anim_llShowOldSms = ObjectAnimator.ofFloat(llOldSmsView, "translationX", width_dialog, 0);
        else
            anim_llShowOldSms = ObjectAnimator.ofFloat(llOldSmsView, "alpha", 0, 1);
        anim_llShowOldSms.setDuration(300);

        // Marking the panel as shown lets the tablet back button, which ignores fromNotify, hide
        // the panel rather than finish.
        if (fromNotify) {
            hasOldSmsView = true;
            llOldSmsView.setVisibility(View.VISIBLE);
        }
        Switch swReadBankSms = (Switch) findViewById(R.id.sw_statusReadSms);

        // The switch is checked only when the stored value is exactly "1". Any other stored value
        // shows it as off.
        swReadBankSms.setChecked(Utils.getKeyFromSharedPreferences(mContext, __Key_ReadSmsBank).equals("1"));
        swReadBankSms.setOnCheckedChangeListener(new
                                                         Switch.OnCheckedChangeListener() {
                                                             @Override
                                                             public void onCheckedChanged(Switch switchView, boolean value) {
                                                                 // On tablets, each toggle also recomputes
                                                                 // width_dialog.
                                                                 if (ModeDevice == MODE_TABLET)
                                                                     width_dialog = getWidth_Dialog(mContext);
                                                                 if (value) {
                                                                     Utils.setKeyInSharedPreferences(mContext, __Key_ReadSmsBank, "1");
                                                                 } else {
                                                                     Utils.setKeyInSharedPreferences(mContext, __Key_ReadSmsBank, "0");
                                                                 }
                                                             }
                                                         });

        // Tapping this row toggles the old-SMS panel.
        findViewById(R.id.ll_readOldSms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAnimationOldSmsView();
            }
        });

    }

    /**
     * Wires the refresh image in the menu item's action view. Tablets hide the action bar, so
     * initTablet wires its own refresh button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.menu_payamak, menu);
        MenuItem menuItemMain = menu.findItem(R.id.action_main_payamak);
        View custom_menu;
        custom_menu = menuItemMain.getActionView();
        ImageView refresh = (ImageView) custom_menu.findViewById(R.id.imgRefresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An online check runs before the refresh. When offline, only a toast is shown.
                if (ServiceTools.isOnline(Act_Settings_BankSms.this)) {
                    getSmsBankInfo();
                } else
                    Toast.makeText(mContext, R.string.internet_fail, Toast.LENGTH_SHORT).show();

            }
        });
        return true;
    }

    /**
     * Runs AsyncGetBank through ServiceTools.executeAsyncTask.
     */
    private void getSmsBankInfo() {

        ServiceTools.executeAsyncTask(new AsyncGetBank());


    }

    /**
     * Only enqueues the request and then returns false at once, so AsyncGetBank always gets false.
     * All database writes happen later, inside the Retrofit callback.
     */
    private boolean GetBanksRequest(long LastSyncDate, DbAdapter db) {
        ApiService service = BankApiClient.getApiClient().create(ApiService.class);
        Call<ModelResultResponse> call = service.getWalletBanks();

        call.enqueue(new Callback<ModelResultResponse>() {
            @Override
            public void onResponse(Call<ModelResultResponse> call,
                                   Response<ModelResultResponse> response) {

                // The response must succeed and carry at least one bank before anything is stored.
                if (response.isSuccessful() && response.body().getBanks().size() > 0) {
                    ArrayList<BankInfo> bankInfos = getBanks(response.body().getBanks(), Act_Settings_BankSms.this);
                    if (bankInfos.size() > 0) {
                        // The database is opened once for the whole batch. A bank id with no local
                        // row is added, and an existing id is updated in place, so repeating a
                        // refresh does not duplicate rows.
                        db.open();
                        for (BankInfo bankInfo : bankInfos) {
                            BankInfo bankInfoLocal = db.getBankInfoWithId(bankInfo.getBankId());
                            if (bankInfoLocal == null)
                                db.AddSmsBankInfo(bankInfo);
                            else
                                db.UpdateSmsBankInfo(bankInfo);
                        }
                        db.close();
                    }
                }
            }

            // A failed request is dropped silently, with no message and no retry.
            @Override
            public void onFailure(Call<ModelResultResponse> call, Throwable t) {
            }
        });

        return false;

    }

    /**
     * Copies each ModelBankData into a BankInfo. The number becomes the phone number, parser1 the
     * type expression and parser2 the price expression. If at least one bank was mapped, the
     * current epoch milliseconds are stored as text under "BankSmsLastUpdate", which AsyncGetBank
     * reads back. Any exception is swallowed, and the banks mapped so far are returned.
     */
    public ArrayList<BankInfo> getBanks(ArrayList<ModelBankData> banks, Context context) {
        ArrayList<BankInfo> bankInfos = new ArrayList<>();
        try {
            for (ModelBankData bank : banks) {
                BankInfo bankInfo = new BankInfo();
                bankInfo.setBankId(bank.getId());
                bankInfo.setName(bank.getName());
                bankInfo.setPhoneNumber(bank.getNumber());
                bankInfo.setTypeRegularExpression(bank.getParser1());
                bankInfo.setPriceRegularExpression(bank.getParser2());
                bankInfo.setStatus(bank.getStatus());

                bankInfos.add(bankInfo);

            }
            if (bankInfos.size() > 0) {
                Calendar calendar = Calendar.getInstance();
                Date CurrentDate = calendar.getTime();
                long LastUpdateBankSms = CurrentDate.getTime();
                Utils.setKeyInSharedPreferences(this, "BankSmsLastUpdate", "" + LastUpdateBankSms);
            }
        } catch (Exception ignore) {
        }
        return bankInfos;
    }

    /**
     * When opened from a notification, back finishes at once. Otherwise a shown panel is hidden
     * first, and a second press finishes.
     */
    @Override
    public void onBackPressed() {
        if (fromNotify) {
            finish();
            setPendingTransition(type_back_left_to_right_just_phone);
        } else {
            if (hasOldSmsView)
                startAnimationOldSmsView();
            else {
                finish();
                setPendingTransition(type_back_left_to_right_just_phone);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Up/Home follows the same rules as onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (fromNotify) {
                    finish();
                    setPendingTransition(type_back_left_to_right_just_phone);
                } else {
                    if (hasOldSmsView)
                        startAnimationOldSmsView();
                    else {
                        finish();
                        setPendingTransition(type_back_left_to_right_just_phone);
                    }
                }
                break;
        }
        // Returns true for every item, including unhandled ones.
        return true;
    }

    /**
     * Only the add-transaction request code with result code 1 counts as a saved transaction.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Act_Main.ADD_TRANSACTION_REQUEST_CODE && resultCode == 1) {
            // The bounds check guards against a list that became shorter after the form was
            // launched.
            if (lastPositionSms != -1 && lastPositionSms < oldSmsInfos.size()) {
                BankSmsReader.SmsInfo smsInfo = oldSmsInfos.get(lastPositionSms);
                // Records the message as handled, with transaction id -1 and the SMS date.
                BankSmsInboxInfo BankSmsInboxInfo = new BankSmsInboxInfo();
                BankSmsInboxInfo.setSmsId(smsInfo.smsId);
                BankSmsInboxInfo.setTransactionId(-1L);
                BankSmsInboxInfo.setDate(smsInfo.smsDate);
                dba.open();
                dba.AddBankSmsInboxInfo(BankSmsInboxInfo);
                dba.close();

                // Removing the row and resetting the position means a later result cannot remove a
                // second row. For example, position 2 of 5 leaves 4 rows and lastPositionSms at
                // -1.
                oldSmsInfos.remove(lastPositionSms);
                lastPositionSms = -1;
                ((BaseAdapter) lvOldSms.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Toggles the panel according to hasOldSmsView.
     */
    private void startAnimationOldSmsView() {
        // Hide path: the animation is reversed, and the listener added here sets the panel to GONE
        // when it ends.
        if (hasOldSmsView) {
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
            // Show path: removing listeners right after start() keeps the previous hide listener
            // from firing at this animation's end and hiding the panel again.
            hasOldSmsView = true;
            llOldSmsView.setVisibility(View.VISIBLE);
            anim_llShowOldSms.start();
            anim_llShowOldSms.removeAllListeners();
        }
    }

    private void initOldSmsView() {
        llOldSmsView = (View) findViewById(R.id.layoutSettingsBankSms_llOldSms);
        llOldSmsView.setVisibility(View.VISIBLE);

        lvOldSms = (ListView) findViewById(R.id.layoutSettingsBankSms_lvOldSms);
        // The adapter is attached before oldSmsInfos is read. Its getCount treats a null list as
        // 0.
        lvOldSms.setAdapter(getAdapterOldSmsView());
        lvOldSms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                add_transaction(i);
            }
        });

        View rlOldSmsDate = (View) findViewById(R.id.layoutSettingsBankSms_rlOldSmsDate);
        final TextView bOldSmsDate = (TextView) findViewById(R.id.layoutSettingsBankSms_etOldSmsDate);
        rlOldSmsDate.setBackgroundDrawable(ReportUtils.getBackgroundFromColor("#816f51", "#635640"));
        // Defaults the start to today, with hours and minutes set to 0.
        GetDate = new Date();
        GetDate.setHours(0);
        GetDate.setMinutes(0);
        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTime(GetDate);
        CivilDate civil = new CivilDate();
        civil.setCalendar(calendarToday);
        PersianDate today = DateConverter.civilToPersian(civil);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekDayName is indexed 1 to 7 here.
        String DateName = PersianDate.weekDayName[calendarToday.get(Calendar.DAY_OF_WEEK)] + " " + today.getDayOfMonth() + " " + today.getMonthName() + " " + today.getYear();
        bOldSmsDate.setText(DateName);
        final BankSmsReader bankSmsReader = new BankSmsReader();
        // The first read of the inbox happens synchronously on the UI thread.
        oldSmsInfos = bankSmsReader.readSms(mContext, GetDate.getTime());

        // Called when a date is picked. It rebuilds the Persian label, resets GetDate, re-reads
        // the messages and refreshes the list.
        PersianCalendar.InterfacePersianCalendar listener = new PersianCalendar.InterfacePersianCalendar() {
            @Override
            public void OnClickPersianCalendar(long timeInMillis) {
                Calendar calendar_change = Calendar.getInstance();
                calendar_change.setTimeInMillis(timeInMillis);
                PersianDate CurrentDate = DateConverter.civilToPersian(new CivilDate(calendar_change));
                // The picked time becomes the new start for readSms. The hour and minute are zeroed here.
                GetDate.setTime(timeInMillis);
                GetDate.setHours(0);
                GetDate.setMinutes(0);
                String DateName = PersianDate.weekDayName[calendar_change.get(Calendar.DAY_OF_WEEK)] + " " + CurrentDate.getDayOfMonth() + " " + CurrentDate.getMonthName() + " " + CurrentDate.getYear();
                bOldSmsDate.setText(DateName);
                // This replaces the list object that the adapter reads through the field.
                oldSmsInfos = bankSmsReader.readSms(mContext, GetDate.getTime());
                if (lvOldSms != null)
                    ((BaseAdapter) lvOldSms.getAdapter()).notifyDataSetChanged();


            }
        };


        // Both dates are taken from the current day here, and Shift is computed from them by
        // ServiceTools.getShift.
        Calendar calendarPrev = Calendar.getInstance();
        CivilDate civilPrev = new CivilDate(calendarPrev);

        PersianDate todayPrev = DateConverter.civilToPersian(civilPrev);

        Calendar calendarCurrent = Calendar.getInstance();
        calendarCurrent.setTime(GetDate);

        CivilDate ccc = new CivilDate(calendarCurrent);
        PersianDate ppp = DateConverter.civilToPersian(ccc);
        int Shift = ServiceTools.getShift(todayPrev, ppp);

        // The picker is built once with GetDate's time, and each tap on the date row shows it.
        dialogcalendar = new PersianCalendar(mContext, getSupportFragmentManager(), getResources().getColor(R.color.default_galrebex_color),
                Shift, calendarCurrent.getTimeInMillis(), llMain, listener, ModeDevice);


        rlOldSmsDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogcalendar.ShowDialog();
            }
        });
    }

    /**
     * Stores the tapped position first, so onActivityResult can find the row to remove.
     */
    private void add_transaction(int position) {
        lastPositionSms = position;
        BankSmsReader.SmsInfo smsInfo = oldSmsInfos.get(position);
        Intent intent = new Intent(mContext, Act_Add_Transaction.class);
        // Passes the message date and price, the bank's status as the form mode, the bank's phone
        // number and a notify flag.
        intent.putExtra(__Key_Mode, Mode_ReadSms);
        intent.putExtra(__Key_ReadSMS_Date, smsInfo.smsDate);
        intent.putExtra(__Key_ReadSMS_Price, smsInfo.price);
        intent.putExtra(__Key_Form_Mode, smsInfo.bankInfo.getStatus());
        intent.putExtra(__Key_Phone_Number, smsInfo.bankInfo.getPhoneNumber());
        intent.putExtra(__Key_Form_Notifi, true);
        // Tablets also request a transparent form.
        if (ModeDevice == MODE_TABLET)
            intent.putExtra(__Key_TRANSPARENT, true);
        startActivityForResult(intent, Act_Main.ADD_TRANSACTION_REQUEST_CODE);
        setPendingTransition(type_start_both_anim);
    }

    /**
     * On tablets, the action bar is replaced by in-layout back and refresh buttons, and a touch
     * listener on ll_settings. Other devices take width_dialog from ReportUtils.getWidth.
     */
    public void initTablet() {
        if (ModeDevice == MODE_TABLET) {
            getSupportActionBar().hide();
            width_dialog = getWidth_Dialog(mContext);
            ImageButton ibBack = (ImageButton) findViewById(R.id.btnBack);
            ImageView ivRefresh = (ImageView) findViewById(R.id.imgRefresh);
            LinearLayout liner_settings = (LinearLayout) findViewById(R.id.ll_settings);


            // This back button does not check fromNotify. It hides a shown panel, and otherwise
            // finishes.
            ibBack.setOnClickListener(new View.OnClickListener() {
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
            // Same online check and refresh as the menu action.
            ivRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ServiceTools.isOnline(Act_Settings_BankSms.this)) {
                        ServiceTools.executeAsyncTask(new AsyncGetBank());
                    } else
                        Toast.makeText(mContext, R.string.internet_fail, Toast.LENGTH_SHORT).show();
                }
            });


            // On ACTION_DOWN, the touch point is compared with each child's bounds. A touch
            // outside every child calls ServiceTools.FinishRunActivity.
            liner_settings.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    boolean mInterceptIgnore = false;
                    t:
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //检查当前触点下的子view
                            int x = Math.round(ev.getX());
                            int y = Math.round(ev.getY());
                            LinearLayout mainLayout = (LinearLayout) v;

                            int childCount = mainLayout.getChildCount();
                            // The comparisons are strict, so a touch exactly on a child's edge
                            // counts as outside it. For example, x=10 with a child whose left is
                            // 10 does not match that child.
                            for (int i = 0; i < childCount; i++) {
                                View childView = mainLayout.getChildAt(i);
                                if (x > childView.getLeft() && x < childView.getRight()
                                        && y > childView.getTop() && y < childView.getBottom()) {
                                    //如果当前触点下找到子View, 则不拦截.
                                    mInterceptIgnore = false;
                                    break t;
                                }
                            }

                            //当前触点不在任何一个View上.
                            mInterceptIgnore = false;
                            ServiceTools.FinishRunActivity(mContext);
                            break;


                    }
                    // Always returns false, so the touch is never consumed here.
                    return mInterceptIgnore;
                }
            });
        } else {
            width_dialog = ReportUtils.getWidth(this);
        }

    }

    /**
     * Builds the list adapter over oldSmsInfos. getItem and getItemId return fixed values, so
     * clicks work only by position.
     */
    private BaseAdapter getAdapterOldSmsView() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return oldSmsInfos == null ? 0 : oldSmsInfos.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                // A new Holder is allocated on every call, but on a recycled row it is replaced by
                // the one stored in the view's tag.
                Holder holder = new Holder();
                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.layout_settings_inbox_sms_bank, parent, false);
                    holder.tvBankName = (TextView) view.findViewById(R.id.layoutSettingsInboxBankSms_tvBankName);
                    holder.tvBody = (TextView) view.findViewById(R.id.layoutSettingsInboxBankSms_tvBody);
                    holder.tvDate = (TextView) view.findViewById(R.id.layoutSettingsInboxBankSms_tvDate);
                    holder.btn_add_tran = (Button) view.findViewById(R.id.btn_add_tran);
                    holder.btn_add_tran.setTypeface(font_yekan);
                    holder.ivBankIcon = (ImageView) view.findViewById(R.id.layoutSettingsInboxBankSms_ivBankIcon);

                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }

                BankSmsReader.SmsInfo smsInfo = oldSmsInfos.get(position);
                holder.tvBody.setText(smsInfo.body);
                holder.tvDate.setText(JalaliCalendar.getJalaliDate(smsInfo.smsDate).toString());
                holder.tvBankName.setText(smsInfo.bankInfo.getName());
                Utils.initBankIcon(mContext, holder.ivBankIcon, smsInfo.bankInfo.getName());
                // The listener is rebound on every bind, so a recycled row opens the form for its
                // current position.
                holder.btn_add_tran.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        add_transaction(position);
                    }
                });


                return view;
            }
        };
    }

    /**
     * Holds the row views found once at inflation and kept in the row's tag.
     */
    class Holder {
        TextView tvBankName, tvBody, tvDate;
        ImageView ivBankIcon;
        Button btn_add_tran;
    }

    /**
     * Runs the bank refresh off the UI thread. onPostExecute does nothing with the result.
     */
    public class AsyncGetBank extends AsyncTask<String, String, Boolean> {

        final AlertDialog[] dialogProgress = new AlertDialog[1];

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // A fresh adapter is handed to GetBanksRequest, whose callback opens it later.
            DbAdapter dba = new DbAdapter(Act_Settings_BankSms.this);

            Boolean success = false;
            long LastUpdateBankSms = 0;
            // A missing or empty value leaves the last-update time at 0.
            String LastUpdateBank = Utils.getKeyFromSharedPreferences(Act_Settings_BankSms.this, "BankSmsLastUpdate");
            if (LastUpdateBank != null && !LastUpdateBank.equals(""))
                LastUpdateBankSms = Long.parseLong(LastUpdateBank);

            return GetBanksRequest(LastUpdateBankSms, dba);


        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

}
