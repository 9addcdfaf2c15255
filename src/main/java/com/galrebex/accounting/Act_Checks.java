/*
 * Shows the user's cheques in two tabs, filtered by settlement state with a running total, and
 * lets the user settle, edit, delete or archive the one tapped. onCreate sizes the screen and
 * calls init to bind views, the tabs and the side drawer. It then opens DbAdapter and wires the
 * listeners. Each change made here ends in RefreshView, which reloads the cheques for TAB_TYPE,
 * filters them by settlement, gives the list a new adapter and reloads AccountsList. A tapped
 * row's id and index are kept in TransactionId and pos, and the drawer's buttons act on them,
 * while the account picker shares TempBlnAccount and PositionAcc between DialogAccount and
 * AdapterAccountType.
 */
package com.galrebex.accounting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.galrebex.accounting.Notification.NotificationBuilder;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Takes the currency unit, dialog width and transition animation constants from BaseActivity.
 */
public class Act_Checks extends BaseActivity {
	// Linear
	private LinearLayout llTopMenu;
	/**
	 * Root content area; a touch-down on it closes the filter popup, as wired in onCreate.
	 */
	private LinearLayout ll_cheque;
	// Drawer
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Side drawer holding the settle, edit, delete and archive buttons; it opens only from code
	 * when a row is tapped, because init locks it closed against swipes.
	 */
	private LinearLayout mDrawerLeft;
	private ListView ChecksList;

	private LinearLayout btnEdit;
	private LinearLayout btnDelete;
	private LinearLayout btnCheckArchive;
	private LinearLayout btnSettlement;
	private AlertDialog dialog;
	private AdapterAccountType adAccType;
	/**
	 * One flag per picker entry; after a pick only one is true, and AdapterAccountType reads it to
	 * check the radio buttons.
	 */
	private boolean[] TempBlnAccount;
	/**
	 * Reloaded by every RefreshView; the picker's labels and PositionAcc index into this list, so
	 * its order must not change while the picker is open.
	 */
	private List<Account> AccountsList = new ArrayList<Account>();
	/**
	 * Used by both the new and the edit launch of Act_Add_Check, so onActivityResult handles both
	 * alike.
	 */
	private int ADD_CHECK_REQUEST_CODE = 1;
	/**
	 * Rows shown after the settlement filter; pos and the list adapter both index into this list.
	 */
	private List<Transaction> trans = new ArrayList<>();
	/**
	 * All non-archived cheques of the current tab as read from the database, before filtering.
	 */
	private List<Transaction> transactions = new ArrayList<>();

	private DbAdapter dba;
	private TabHost mTabHost;
	ShowChecksArrayAdapter adapter;
	private Context mContext;
	private int ModeDevice;
	private int ModeTablet;
	PopupWindow popupWindow;
    // id of the cheque selected in the list
    private long TransactionId = -1;
    /**
     * Index in trans of the row last tapped; DeleteCheque and DialogArchive read the cheque
     * through it, so it only holds until trans is rebuilt.
     */
    private int pos = 0;
    /**
     * Filter for RefreshView: -1 shows every row, 0 or 1 keep rows whose settlement equals it. It
     * starts at 1 and showPopup changes it.
     */
    private int settlement = 1;

    public String CHEQUE_DARYAFTI_TAB_TYPE = "tab_daryafti";
    public String CHEQUE_PARDAKHTI_TAB_TYPE = "tab_pardakhti";
    /**
     * Cheque type of the visible tab; it is passed to the database query and to Act_Add_Check.
     */
    private int TAB_TYPE = CHEQUE_DARYAFTI_TYPE;
    /**
     * True while the drawer is open; onCreateOptionsMenu then leaves out the add action.
     */
    private boolean CheckOpenMenu = false;
    /**
     * Index in AccountsList of the account chosen in the picker; it keeps its last value from one
     * dialog to the next.
     */
    private int PositionAcc = 0;
    private TextView tvPersianDateNow;
    private TextView tvSumOfAll;
    private TextView Filter_lbl;
    private ImageView ReportDate_Review_Filter_Button;
	/**
	 * Id from the intent to scroll to and flash once; the list adapter resets it to -1 after
	 * binding that row.
	 */
	private long selectedTransactionId = -1;
	/**
	 * Tab requested by the intent, mapped to tab index 1 - selectedMode; -1 means none.
	 */
	private int selectedMode = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Phones and smaller tablets are held in portrait unless the platform level equals
		// Build.VERSION_CODES.O, where no orientation is requested; larger tablets may rotate.
		if (getResources().getBoolean(R.bool.isTablet)) {
			ModeDevice = MODE_TABLET;
			if (getResources().getBoolean(R.bool.isSmallerTablet)) {
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = SMALL_TABLET;
			} else {
				ModeTablet = LARGE_TABLET;
			}
		} else {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ModeDevice = MODE_PHONE;
		}

		mContext = this;

		setContentView(R.layout.checks);

		// Optional extras select a cheque and a tab; when absent, both fields stay at -1.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(__Key_Search_Id)) {
				selectedTransactionId = bundle.getLong(__Key_Search_Id);
			}
			if (bundle.containsKey(__Key_Mode)) {
				selectedMode = bundle.getInt(__Key_Mode);
			}
		}

        // init must run first, because it binds every view field the listeners below use.
        init();

        ll_cheque.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch-down closes the filter popup and is consumed; other actions pass
                // through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    return true;
                } else {
                    return false;
                }

            }
        });
        // get View for Action Bar
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = this.getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar_title, null);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1.0f);
        v.setLayoutParams(params);
        TextView txtTitle = v.findViewById(R.id.actionbar_title);
        txtTitle.setText(getString(R.string.PageTitle_Checks));
        txtTitle.setTextSize(19);
        txtTitle.setTypeface(font_yekan);

        // apply the view to actionbar
        getSupportActionBar().setCustomView(v);

        // The adapter must exist before the tab listener first fires, since that listener calls
        // RefreshView, which opens it.
        dba = new DbAdapter(this);
        dba.open();

        ChecksList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {

                // position indexes trans, the filtered list the adapter shows. A fresh database
                // read decides whether the settle button is offered.
                TransactionId = trans.get(position).getId();
                dba.open();
                Transaction GetTrans = dba.GetTransaction(TransactionId);

                dba.close();
                pos = position;
                mDrawerLayout.openDrawer(mDrawerLeft);
                // A cheque already at mTasvie cannot be settled again, so its settle button is
                // hidden.
                if (GetTrans.getSettlement() == mTasvie) {
                    btnSettlement.setVisibility(View.GONE);
                } else {
                    btnSettlement.setVisibility(View.VISIBLE);
                }

            }
        });

        // options
        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String Tabid) {

                // Each tab tag maps to a cheque type, and the list is reloaded for that type.
                if (Tabid.equals(CHEQUE_DARYAFTI_TAB_TYPE)) {
                    TAB_TYPE = CHEQUE_DARYAFTI_TYPE;
                    RefreshView();
                } else if (Tabid.equals(CHEQUE_PARDAKHTI_TAB_TYPE)) {
                    TAB_TYPE = CHEQUE_PARDAKHTI_TYPE;
                    RefreshView();
                }

            }

        });

        // With the tabs just added, tab 0 is already current, and TabHost skips the listener when
        // the index is unchanged, so the first call does nothing. The second call moves to tab 1
        // and fires the listener, so the screen opens on the pardakhti tab with its list loaded.
        int chequeDaryaftiCurrentTab = 0;
        mTabHost.setCurrentTab(chequeDaryaftiCurrentTab);
        mTabHost.setCurrentTab(1 - chequeDaryaftiCurrentTab);

        // time Now
        final CivilDate cDate = new CivilDate(Calendar.getInstance());

        PersianDate pDate = DateConverter.civilToPersian(cDate);

        Calendar Now = Calendar.getInstance();

        // The weekday name is indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 for
        // Sunday to 7 for Saturday. Day, month name and year come from the Persian conversion of
        // today's date.
        tvPersianDateNow.setText(getString(R.string.Today) + " "
                + PersianDate.weekDayName[Now.get(Calendar.DAY_OF_WEEK)]
                + " " + pDate.getDayOfMonth() + " " + pDate.getMonthName()
                + " " + pDate.getYear());

        //-----
        RefreshView();

        // A tab from the intent overrides the default: selectedMode 1 selects tab 0, and 0 selects
        // tab 1, the tab already shown. The field is then reset so it applies once.
        if ( selectedMode != -1) {
			mTabHost.setCurrentTab(1 - selectedMode);
			selectedMode = -1;
        }

        // clicks------------------------------------------
        btnSettlement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dba.open();
                Transaction GetTrans = dba.GetTransaction(TransactionId);

                // Cheques with transfer mode CHEQUE_GET_FROM_INCOME_TYPE or
                // CHEQUE_GET_FROM_PERSON_TYPE need an account chosen first, so the picker opens;
                // every other cheque is marked mTasvie at once.
                if (GetTrans.getTransferMode() == CHEQUE_GET_FROM_INCOME_TYPE
                        || GetTrans.getTransferMode() == CHEQUE_GET_FROM_PERSON_TYPE) {
                    // Dialog Accounts
                    final CharSequence[] acc = new CharSequence[AccountsList.size()];

                    // Labels are built in AccountsList order, so an index in the picker is an
                    // index in AccountsList.
                    for (int i = 0; i < AccountsList.size(); i++) {
                        acc[i] = AccountsList.get(i).getName();

                    }

                    DialogAccount(GetTrans.getId(), acc);
                } else {

                    GetTrans.setSettlement(mTasvie);
                    dba.UpdateTransaction(GetTrans);

                    // A scheduled id of -2 means a scheduled copy is stored under the same id; it
                    // is marked settled too so both records agree.
                    if (GetTrans.getScheduledId() == -2) {
                        Transaction GetEditSChedule = dba.GetScheduledTransaction(TransactionId);

                        GetEditSChedule.setSettlement(mTasvie);
                        dba.UpdateTransaction(GetEditSChedule);

                    }
                    Toast.makeText(getApplicationContext(), "تسویه شد", Toast.LENGTH_LONG).show();
                }
                RefreshView();
                dba.close();

                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
        });

        btnEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Opens Act_Add_Check in edit mode; the list reloads only if that screen returns
                // result code 1.
                EditTransaction(TransactionId);

                mDrawerLayout.closeDrawer(mDrawerLeft);

            }
        });

        btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is deleted until the confirm dialog's OK is pressed; the drawer stays
                // open until then.
                DeleteCheque(pos);
            }
        });

        btnCheckArchive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer before asking, then archives the row at pos if confirmed.
                mDrawerLayout.closeDrawer(mDrawerLeft);
                DialogArchive(pos);
            }
        });

        registerForContextMenu(findViewById(R.id.lstChecks));
	}

	/**
	 * Binds view fields, sets up the drawer, fonts and both tabs; called once from onCreate before
	 * any listener is attached.
	 */
	private void init() {
		mDrawerLeft = (LinearLayout) findViewById(R.id.left_drawer);
		llTopMenu = (LinearLayout) findViewById(R.id.llTopMenu);
        ll_cheque = (LinearLayout) findViewById(R.id.ll_cheque);
		ReportDate_Review_Filter_Button = (ImageView) findViewById(R.id.ReportDate_Review_Filter_Button);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setFocusableInTouchMode(false);
		// Keeps the drawer drawn above the list content.
		mDrawerLeft.bringToFront();
		// The toggle only records the drawer state in CheckOpenMenu and rebuilds the options menu,
		// so the add action hides while the drawer is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_add_contact, R.string.AccFavorite,
				R.string.AccFavorite) {

			public void onDrawerClosed(View view) {
				CheckOpenMenu = false;
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				CheckOpenMenu = true;
				supportInvalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Locked closed, so a swipe cannot open the drawer; openDrawer from code still works, and
		// that is how a row tap shows it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				mDrawerLeft);

		btnSettlement = (LinearLayout) findViewById(R.id.btnSettlement);
		btnEdit = (LinearLayout) findViewById(R.id.btnEdit);
		btnDelete = (LinearLayout) findViewById(R.id.btnDelete);
		btnCheckArchive = (LinearLayout) findViewById(R.id.btnCheckArchive);
		ChecksList = (ListView) findViewById(R.id.lstChecks);

		// Font
		((TextView) findViewById(R.id.text)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.text1)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.text2)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.text3)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.text4)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.text5)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.text6)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.text7)).setTypeface(font_yekan);
		((TextView) findViewById(R.id.tvMenuTitle)).setTypeface(font_yekan);

        tvPersianDateNow = (TextView) (findViewById(R.id.tvFooterMessage));
        tvSumOfAll = (TextView) (findViewById(R.id.tvSumOfAll));
        Filter_lbl = (TextView) (findViewById(R.id.Filter_lbl));
        tvSumOfAll.setTypeface(font_yekan);
        tvPersianDateNow.setTypeface(font_yekan);

        // create for tabhost
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is required before addTab on a TabHost found by id.
        mTabHost.setup();

        // Both tabs show the same list view; only TAB_TYPE and the reloaded rows differ. Tab 0 is
        // daryafti and tab 1 pardakhti, which the tab index mapping in onCreate relies on.
        setupTab(getString(R.string.Tab_Cheque_Daryafti), R.id.lstChecks,
                CHEQUE_DARYAFTI_TAB_TYPE, R.drawable.ic_add_income_cheque_white);
        setupTab(getString(R.string.Tab_Cheque_Pardakhti), R.id.lstChecks,
                CHEQUE_PARDAKHTI_TAB_TYPE,
                R.drawable.ic_add_expense_cheque_white);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads the list; any other result leaves it as it was.
		if (requestCode == ADD_CHECK_REQUEST_CODE) {
			if (resultCode == 1)
				RefreshView();
		}
	}

	/**
	 * tag is the visible label, and strTag is the tab id that onTabChanged compares against.
	 */
	private void setupTab(final String tag, int viewId, final String strTag,
			int iconResource) {
		View tabview = createTabView(mTabHost.getContext(), tag, iconResource);
		TabSpec setContent = mTabHost.newTabSpec(strTag).setIndicator(tabview)
				.setContent(viewId);
		mTabHost.addTab(setContent);
	}

	/**
	 * Static, so it takes its context from the TabHost rather than from the activity.
	 */
	private static View createTabView(final Context context, final String text,
			int iconResource) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.tab_bg_with_icon_default, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setTypeface(font_yekan);
		tv.setText(text);
		ImageView img = (ImageView) view.findViewById(R.id.imgIcon);
		img.setImageResource(iconResource);
		return view;
	}

    /**
     * Passes TAB_TYPE so the edit screen knows which cheque type it handles.
     */
    public void EditTransaction(long TransID){
        Intent intent = new Intent(getApplicationContext(),
                Act_Add_Check.class);
        intent.putExtra(__Key_Mode, Mode_Edit);
        intent.putExtra(__Key_Id, TransID);
        intent.putExtra(__Key_Type, TAB_TYPE);
        startActivityForResult(intent, ADD_CHECK_REQUEST_CODE);
        setPendingTransition(type_start_anim_right_to_left);
    }

    /**
     * Asks for confirmation, then flags the row at pos as archived. RefreshView loads only
     * IS_NOT_Archive cheques, so the row leaves the list.
     */
    public void DialogArchive(final int pos) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_message, null);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);

        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        Drawable okIcon;
        Drawable cancelIcon;

        okIcon = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        cancelIcon = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        okIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, okIcon, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, cancelIcon, null);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        tvMessage.setText(R.string.ArchiveQuestion);
        tvTitle.setText(R.string.Message);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alertDialog));
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

        // On tablets the width from getWidth_Dialog is applied after show(), once the dialog has a
        // window to size.
        if (ModeDevice == MODE_TABLET) {
            int i = BaseActivity.getWidth_Dialog(this);
            dialog.getWindow().setLayout(i, LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The database adapter is recreated if the field is null before writing.
                if (dba == null)
                    dba = new DbAdapter(Act_Checks.this);

                dba.open();
                trans.get(pos).setIsArchive(IS_Archive);
                dba.UpdateTransaction(trans.get(pos));

                // The alarm of every scheduled page of this cheque is cancelled, so an archived
                // cheque raises no reminders.
                List<Transaction> gets = dba.GetAllScheduledTransactionPages(trans.get(pos).getId());
                for (int i = 0; i < gets.size(); i++) {

                    NotificationBuilder.setCancelAlarm(Act_Checks.this, gets.get(i));
                }

                // notify the calendar app
                try {
                    // Broadcasts a delete for the calendar event keyed by this cheque's id; any
                    // exception is swallowed so archiving still completes.
                    Intent deleteIntent = new Intent("com.galrebex.calendar.EVENT_DELETE");
                    Bundle deleteBundle = new Bundle();
                    deleteBundle.putLong("event_id", trans.get(pos).getId());
                    deleteIntent.putExtras(deleteBundle);
                    sendBroadcast(deleteIntent);
                }catch (Exception ignored){}

                // RefreshView rebuilds trans, so pos no longer points at this cheque afterwards.
                RefreshView();
                dba.close();
                mDrawerLayout.closeDrawer(mDrawerLeft);

                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * Builds a confirm dialog kept in the dialog field. On OK it removes the cheque's
     * notification, its database rows, its calendar event and its alarm, in that order, then
     * reloads the list.
     */
    public void DeleteCheque(final int pos) {

        dialog = null;
        String Message = getString(R.string.Message);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_message, null);
        LinearLayout llDialogMain = view.findViewById(R.id.llDialogMain);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        Drawable okIcon = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable cancelIcon = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        okIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, okIcon, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, cancelIcon, null);

        tvTitle.setText(Message);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        // These listeners read the dialog field, which is assigned only at the end of this method;
        // they cannot run before show(), so it is set by then.
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dba.open();
                // The scheduled id decides the delete: -1 removes only the transaction, -2 removes
                // it and its scheduled copy, and other values delete neither row.
                long id = trans.get(pos).getScheduledId();
                Notification not = new Notification();

                // The notification row is looked up first and deleted only when one exists.
                not = dba.GetNotificationCheckGhest(trans.get(pos).getId());
                if (not != null)
                    dba.DeleteNotificationCheckGhest(trans.get(pos).getId());

                if (id == -1)
                    dba.DeleteTransaction(trans.get(pos).getId());
                else if (id == -2) {
                    dba.DeleteTransaction(trans.get(pos).getId());
                    dba.DeleteScheduledTransaction(trans.get(pos).getId());
                }

                //delete in calendar
                try {
                    Intent deleteIntent = new Intent("com.galrebex.calendar.EVENT_DELETE");
                    Bundle deleteBundle = new Bundle();
                    deleteBundle.putLong("event_id", trans.get(pos).getId());
                    deleteIntent.putExtras(deleteBundle);
                    sendBroadcast(deleteIntent);
                }catch (Exception ignored){}

                // The row object is still held in trans, so it can be passed to cancel its alarm
                // after its database delete.
                NotificationBuilder.setCancelAlarm(mContext, trans.get(pos));
                RefreshView();
                dba.close();
                mDrawerLayout.closeDrawer(mDrawerLeft);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialog));
        builder.setView(view);
        dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
    }

    /**
     * Shows a single-choice account list for settling a cheque. It preselects the cheque's current
     * account, tracks the choice in TempBlnAccount and PositionAcc, and on OK stores that account
     * and marks the cheque mTasvie.
     */
    public void DialogAccount(long TranId, final CharSequence[] acc) {

        dba.open();
        Transaction GetT = dba.GetTransaction(TranId);
        dba.close();

        // The current account is AccountFrom, or AccountTo when the scheduled id is -2. If no
        // account matches, PositionAcc keeps the value left by the last dialog.
        long AccId = GetT.getAccountFrom();

        if (GetT.getScheduledId() == -2)
            AccId = GetT.getAccountTo();

        for (int i = 0; i < AccountsList.size(); i++) {
            if (AccountsList.get(i).getId() == AccId)
                PositionAcc = i;

        }

        // Example: three accounts with the match at index 2 give [false, false, true]. The bounds
        // check covers a PositionAcc left over from a longer list.
        TempBlnAccount = new boolean[acc.length];
        Arrays.fill(TempBlnAccount, false);
        if (PositionAcc < acc.length)
            TempBlnAccount[PositionAcc] = true;

        final long TransactionID = TranId;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_account_type, null);
        LinearLayout llDialogMain = view.findViewById(R.id.llDialogMain);
        ListView lstAccount = view.findViewById(R.id.lstAccount);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        Button btnOk = view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        Drawable okIcon = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable cancelIcon = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        okIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, okIcon, null);
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, cancelIcon, null);

        tvTitle.setText(getString(R.string.Account));

        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        // The picker adapter reads TempBlnAccount while drawing, so the flags must be filled
        // before this.
        adAccType = new AdapterAccountType(mContext,
                R.layout.item_select_row, acc);
        lstAccount.setAdapter(adAccType);

        lstAccount.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's index is read back from the radio button's tag set in Populate, and
                // every other flag is cleared so only one stays checked.
                RadioButton rb = view.findViewById(R.id.switches_rb);
                position = (int) rb.getTag();
                TempBlnAccount[position] = true;
                rb.setChecked(true);
                for (int i = 0; i < TempBlnAccount.length; i++) {
                    if (i != position)
                        TempBlnAccount[i] = false;
                }
                adAccType.notifyDataSetChanged();
                PositionAcc = position;
            }
        });

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index past the end, as with an empty account list, closes the dialog without
                // saving.
                if (PositionAcc >= AccountsList.size()) {
                    dialog.dismiss();
                    return;
                }
                dba.open();
                Transaction transE = dba.GetTransaction(TransactionID);
                transE.setSettlement(mTasvie);

                // For -2 the chosen account goes to AccountTo on the transaction, while the
                // scheduled copy receives it as AccountFrom.
                if (transE.getScheduledId() == -2) {
                    transE.setAccountTo(AccountsList.get(PositionAcc).getId());
                } else
                    transE.setAccountFrom(AccountsList.get(PositionAcc).getId());

                dba.UpdateTransaction(transE);

                if (transE.getScheduledId() == -2) {
                    Transaction GetEditSChedule = dba.GetScheduledTransaction(TransactionID);
                    GetEditSChedule.setSettlement(mTasvie);
                    GetEditSChedule.setAccountFrom(AccountsList.get(PositionAcc).getId());

                    dba.UpdateTransaction(GetEditSChedule);
                }

                dba.close();

                Toast.makeText(getApplicationContext(), "تسویه شد", Toast.LENGTH_LONG).show();
                RefreshView();
                dialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Built last because the listeners above refer to the dialog field, which is assigned
        // here.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Linear search of AccountsList by id; returns an empty string when the list is empty, the id
     * is -1 or no account matches.
     */
    public String GetAccountName(long AccID) {
        String AccName = "";

        if (AccountsList.size() != 0 && AccID != -1) {

            long lg = AccID;
            for (int i = 0; i < AccountsList.size(); i++) {
                if (AccountsList.get(i).getId() == lg) {
                    AccName = AccountsList.get(i).getName();
                    break;

                }
            }
        }
        return AccName;
    }

	// ================= Adapter =================
	private class AdapterAccountType extends ArrayAdapter<CharSequence> {
		/**
		 * Rows are inflated in getView from item_option_row.
		 */
		private AdapterAccountType(Context context, int resourceId,
				CharSequence[] str_acc) {
			super(context, resourceId, str_acc);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CharSequence str = getItem(position);

			View row = null;
			final ViewHolder holder;

			// Recycled rows keep their ViewHolder in the view tag, so the lookup by id happens
			// only when a row is first inflated.
			if (convertView == null) {
				row = getLayoutInflater()
						.inflate(R.layout.item_option_row, null);
				holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ViewHolder) row.getTag();
			}

			holder.Populate(str, position);

			final ViewHolder holderSwitch = holder;
			// A fresh listener is attached on each bind; it reads the position from the button's
			// tag and does the same single-choice update as a row tap in DialogAccount.
			holder.switch_rb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					TempBlnAccount[position] = true;
					holderSwitch.switch_rb.setChecked(true);
					for (int i = 0; i < TempBlnAccount.length; i++) {
						if (i != position)
							TempBlnAccount[i] = false;
					}

					adAccType.notifyDataSetChanged();
					PositionAcc = position;
				}
			});

			return row;
		}

		class ViewHolder {
			public RadioButton switch_rb;
			public TextView tvName;

			ViewHolder(View base) {
				switch_rb = (RadioButton) base.findViewById(R.id.switches_rb);
				tvName = (TextView) base.findViewById(R.id.tvName);
				tvName.setTypeface(font_yekan);
			}

			/**
			 * Checks the radio button from TempBlnAccount and stores the position in its tag,
			 * which both click paths read back.
			 */
			public void Populate(CharSequence str, int position) {

				tvName.setText(str);
				switch_rb.setCheckedImmediately(TempBlnAccount[position]);
				switch_rb.setTag(position);
			}
		}

	}

	/**
	 * Reloads non-archived cheques of TAB_TYPE, keeps those matching settlement, totals their
	 * amounts, reloads AccountsList and gives the list a new adapter. The database is opened and
	 * closed inside, so callers need not hold it open.
	 */
	public void RefreshView() {
		dba.open();
		trans = new ArrayList<>();
		transactions = dba.GetAllCheckTransactionsByType(TAB_TYPE, IS_NOT_Archive);
        long tmpSum = 0;

		// -1 keeps every row, while 0 and 1 keep rows with that exact value; any other value
		// leaves trans empty.
		switch (settlement) {

            case -1:
                trans = transactions;
                break;
            case 0:
                for (Transaction tmp : transactions
                ) {
                    if (tmp.getSettlement() == 0) {
                        trans.add(tmp);
                    }

                }
                break;
            case 1:

                for (Transaction tmp : transactions
                ) {
                    if (tmp.getSettlement() == 1) {
                        trans.add(tmp);
                    }

                }
                break;
        }

        // Amounts are stored as decimal strings and summed as long; rows of 1500000 and 250000
        // show as 1,750,000 followed by CurencyUnit. A non-numeric amount throws
        // NumberFormatException here.
        for (int i = 0; i < trans.size(); i++) {

            tmpSum += Long.valueOf(trans.get(i).getAmount());
        }

        tvSumOfAll.setText("جمع " + String.format(Locale.US, "%,d", tmpSum) + " "
                + CurencyUnit);
        // Accounts are reloaded on each refresh so the picker and GetAccountName see current data.
        AccountsList = dba.GetAllAccounts();

        adapter = new ShowChecksArrayAdapter(this, R.layout.lst_checks_row,
                trans);

        ChecksList.setAdapter(adapter);
        dba.close();

		// Without a selected id from the intent, the refresh ends here.
		if (selectedTransactionId == -1) {
			return;
		}

		// find selectedTransactionId position
		int position = -1;
		for (int i = 0; i < trans.size(); i++) {
			if (trans.get(i).getId() == selectedTransactionId) {
				position = i;
				break;
			}
		}

		// selectedSearchId not found!
		if (position == -1) {
			return;
		}

		// scroll to position.
		final int finalPosition = position;
		// The scroll is posted so it runs after the list has taken the new adapter.
		ChecksList.post(new Runnable() {
			@Override
			public void run() {
				ChecksList.smoothScrollToPosition(finalPosition);
			}
		});
	}

	/**
	 * Draws one cheque per row from trans, with amount, Persian date, number, source account,
	 * subject and settlement icon.
	 */
	private class ShowChecksArrayAdapter extends ArrayAdapter<Transaction> {
		private final Activity context;

		public ShowChecksArrayAdapter(Activity context, int resourceId,
				List<Transaction> objects) {
			super(context, resourceId, objects);
			this.context = context;
		}

		/**
		 * Reads from trans, the same list RefreshView passed to the constructor.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			View rowView = view;

			ViewHolder viewHolder = null;

			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.lst_checks_row, null);
				viewHolder = new ViewHolder();

				viewHolder.AmountLabel = (TextView) rowView
						.findViewById(R.id.tvCheckAmount);
				viewHolder.DateLabel = (TextView) rowView
						.findViewById(R.id.tvCheckDate);
				viewHolder.NameLabel = (TextView) rowView
						.findViewById(R.id.tvCheckName);
				viewHolder.AccLabel = (TextView) rowView
						.findViewById(R.id.tvCheckAcc);
				viewHolder.CheckSubject = (TextView) rowView
						.findViewById(R.id.tvCheckSubject);
                viewHolder.imgSettlementStatus = (ImageView) rowView.findViewById(R.id.imgSettlementStatus);

                viewHolder.CheckSubject.setTypeface(font_yekan);
				viewHolder.NameLabel.setTypeface(font_yekan);
				viewHolder.AccLabel.setTypeface(font_yekan);
				viewHolder.DateLabel.setTypeface(font_yekan);
				viewHolder.AmountLabel.setTypeface(font_yekan);

				rowView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) rowView.getTag();

			}

            // Settlement 0 hides the status icon, and any other value shows the not-paid image.
            // INVISIBLE keeps the icon's space in the row.
            if (trans.get(position).getSettlement() == 0) {
                viewHolder.imgSettlementStatus.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
                viewHolder.imgSettlementStatus.setVisibility(View.VISIBLE);
            }

            Transaction t = trans.get(position);

            // Type 0 is drawn red and other types green, while a zero amount is black whatever the
            // type.
            long tmp = Long.parseLong(t.getAmount());
            viewHolder.AmountLabel.setText(String.format(Locale.US, "%,d", tmp) + " " + BaseActivity.CurencyUnit);

            int type = t.getType();
            viewHolder.AmountLabel.setTextColor(Color.BLACK);

            if (type == 0) {

                viewHolder.AmountLabel.setTextColor(Color.parseColor("#e31500"));

            } else {
                viewHolder.AmountLabel.setTextColor(Color.parseColor("#51bf0e"));
            }

            if (tmp == 0) {
                viewHolder.AmountLabel.setTextColor(Color.BLACK);
            }

            // The date is stored as epoch milliseconds in a string and shown as a Persian calendar
            // date.
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(Long.valueOf(t.getDate()));
            CivilDate cDate = new CivilDate();
            cDate.setCalendar(date);
            PersianDate pd = DateConverter.civilToPersian(cDate);

            viewHolder.DateLabel.setText(pd.getDayOfMonth() + " " + pd.getMonthName() + " " + pd.getYear());

            CharSequence cheqNamber = getString(R.string.CheckNumber);

            viewHolder.NameLabel.setText(cheqNamber + " " + t.getName());

            // Only the source account name is shown, whatever the cheque's direction.
            String AccName = t.getAccNameFrom();

            viewHolder.AccLabel.setText(AccName);

            CharSequence subject = getString(R.string.CheckSubject);
            viewHolder.CheckSubject.setText(subject + " " + t.getSubject());

            // The cheque selected by the intent flashes once; clearing the id on first bind keeps
            // recycled rows from repeating the animation.
            if(selectedTransactionId == t.getId()){
                selectedTransactionId = -1;
				Utils.startAnimationChangeColor(rowView, getResources().getColor(R.color.listview_item_default_bg), getResources().getColor(R.color.default_galrebex_color));
			}

            return rowView;
        }

        private class ViewHolder {
            public TextView AmountLabel;
            public TextView DateLabel;
            public TextView NameLabel;
            public TextView AccLabel;
            public TextView CheckSubject;
            public ImageView imgSettlementStatus;
        }
    }

    /**
     * Shows a drop-down under v with three filter choices. Each choice sets Filter_lbl and
     * settlement, reloads the list and closes the popup.
     */
    public void showPopup(View v) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.settelment_popup, null);
        popupWindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        TextView tvCleared = customView.findViewById(R.id.cleared);
        TextView tvNotCleared = customView.findViewById(R.id.not_cleared);
        TextView tvAll = customView.findViewById(R.id.all);

        // set font
        tvCleared.setTypeface(font_yekan);
        tvNotCleared.setTypeface(font_yekan);
        tvAll.setTypeface(font_yekan);
        LinearLayout LlAll = customView.findViewById(R.id.all_set);
        LinearLayout LlCleared = customView.findViewById(R.id.ll_cleared);
        LinearLayout LlNotCleared = customView.findViewById(R.id.ll_not_cleared);

        LlAll.setOnClickListener(new OnClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("همه");
                settlement = -1;
                RefreshView();
                popupWindow.dismiss();
            }
        });

        LlCleared.setOnClickListener(new OnClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("تسویه شده");
                // The cleared choice maps to 0, the value for which rows hide the not-paid icon;
                // not cleared maps to 1, the starting filter.
                settlement = 0;
                RefreshView();
                popupWindow.dismiss();
            }
        });

        LlNotCleared.setOnClickListener(new OnClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                Filter_lbl.setText("تسویه نشده");
                settlement = 1;
                RefreshView();
                popupWindow.dismiss();
            }
        });

        // Touches outside the popup close it and are consumed.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }

                return false;
            }
        });
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches dismiss the popup on older platform levels.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Receives touches no child handled; a touch-down closes the popup and is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The add action is offered only while the drawer is closed; the drawer toggle rebuilds
        // the menu on each change.
        if (!CheckOpenMenu) {

            String AddStr = getString(R.string.Btn_Add_New);

            menu.add(0, 0, 0, AddStr).setIcon(R.drawable.btn_add_selector)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case 0:
                // Opens Act_Add_Check for a new cheque of the current tab's type only when
                // checkCalendar(1) returns true.
                if (checkCalendar(1))
                    StartActAddCheck();
                return true;

            case android.R.id.home:
                // Home closes an open drawer first, and only with the drawer closed does it leave
                // the screen.
                if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
                    mDrawerLayout.closeDrawer(mDrawerLeft);
                } else {
                    finish();
                    setPendingTransition(BaseActivity.type_back_anim_left_to_right);
                }

                return true;

            default:
                break;
        }
        return true;
    }

    private void StartActAddCheck() {

        Intent intent = new Intent(getApplicationContext(),
                Act_Add_Check.class);
        intent.putExtra(__Key_Mode, Mode_New);
        intent.putExtra(__Key_Type, TAB_TYPE);
        startActivityForResult(intent, ADD_CHECK_REQUEST_CODE);
        setPendingTransition(type_start_anim_right_to_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Whatever the request code, a granted first permission opens the add screen.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartActAddCheck();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back follows the same rule as home: close the drawer if it is open, otherwise finish with
     * the return animation.
     */
    @Override
    public void onBackPressed() {

        // BackUp
        if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
            mDrawerLayout.closeDrawer(mDrawerLeft);
        } else {
            finish();
            setPendingTransition(type_back_anim_left_to_right);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
