/*
 * Shows the account list as a three-page ViewPager of AccountsListFragment pages and, on phones,
 * wires a locked side drawer of per-account actions plus a popup menu that opens the app's other
 * screens. Every drawer action reads the selected account from Act_Main.AccountId when it is
 * clicked. Delete, reconcile and archive work through dialogs that change the database through
 * DbAdapter, then call act_main.RefreshAccountAmount and adapter.notifyDataSetChanged so the pages
 * are rebuilt. Views and dialogs sit in static fields so that static helpers such as setMenuesType
 * and HideDrawerMenu can reach them. onCreate must set ModeDevice before onCreateView, and
 * initialise must run before the click wiring, which attaches listeners to the views it finds.
 */
package com.galrebex.accounting.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.galrebex.accounting.Act_Activation_Wizard;
import com.galrebex.accounting.Act_Add_Account;
import com.galrebex.accounting.Act_Add_Backup;
import com.galrebex.accounting.Act_Add_Transaction;
import com.galrebex.accounting.Act_Billpays_List;
import com.galrebex.accounting.Act_Budgetlist;
import com.galrebex.accounting.Act_Categories;
import com.galrebex.accounting.Act_Checks;
import com.galrebex.accounting.Act_ListBackUp;
import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.Act_Reports_List;
import com.galrebex.accounting.Act_ScheduledTransaction;
import com.galrebex.accounting.Act_Search;
import com.galrebex.accounting.Act_Settings;
import com.galrebex.accounting.Act_Transactions;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.DbExportImport;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.libs.DrawerMenuView;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.Dialogs;
import com.galrebex.accounting.widget.SettingMenuAnimation;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicatorJustIcon;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment hosting the account pages; most of its views are held in static fields, so the latest
 * instance's views are the ones every static method and listener works on.
 */
public class MainFragment extends Fragment {
	/**
	 * Replaced by each PagerInitialise call; the delete, sync and archive handlers call
	 * notifyDataSetChanged on whatever adapter is stored here at click time.
	 */
	public static FragmentStatePagerAdapter adapter;
	/**
	 * Shared by DeleteAccount, DialogBankCash and DialogPerson, each of which resets it and then
	 * stores its new dialog; their OK and Cancel handlers read this field when clicked, so they
	 * act on the most recently created of these dialogs.
	 */
	public static Dialog dialog;
	/**
	 * Found in PagerInitialise and rewritten by the page-change listener registered there.
	 */
	public static TextView tvSum;
	/**
	 * Assigned in initialise and again in PagerInitialise from the same view id; getPager,
	 * getCurrentAccListFrag and the refresh code all read it.
	 */
	public static ViewPager pager;
	public static ActionBarDrawerToggle mDrawerToggle;
	public static DrawerLayout mDrawerLayout;
	public static TabPageIndicatorJustIcon indicator;
	public Act_Main act_main;
	public static SettingMenuAnimation btnMenu;
	/**
	 * Captured in onCreate and used as the context of the toast shown before an account is
	 * deleted.
	 */
	public static Activity mcontext;
	private int TRANSACTIONS_MODE_SEARCH = 1;
	/**
	 * Static, so the mode read by the most recently created instance applies to every static
	 * method here; it keeps its previous value, starting at 1, when the fragment has no arguments.
	 */
	public static int ModeDevice = 1;
	private int width_dialog;
	/**
	 * Cache written by getCurrentAccListFrag; it keeps its old value when the pager sits on a page
	 * index other than 0, 1 or 2.
	 */
	private AccountsListFragment CurrentAccListFrag = null;

	/**
	 * Filled by AccountsListAdapter.getItem for pages 0, 1 and 2, and overwritten each time the
	 * adapter recreates that page.
	 */
	public AccountsListFragment accListFrag1 = null;
	public AccountsListFragment accListFrag2 = null;
	public AccountsListFragment accListFrag3 = null;

	public static int accid;

	public static LinearLayout mDrawerLeft;
	private static LinearLayout btnDrawerClose;

	/**
	 * Drawer action rows, found in initialise; they exist only after phone-mode setup, and
	 * setMenuesType and SlidingMenuClick need them to be non-null.
	 */
	private static LinearLayout btnInCome, btnInComeOutCome, btnTransferIn,
			btnTransferOut, btnOutCome, btnTransactionsList,
			btnDeleteAccount, btnEditAccount, btnTransfer, btnExport, btnSync,
			btnArchive;
	/**
	 * Entries of the popup menu view, found by setListenerMenu; DrawerMenuClick attaches their
	 * listeners.
	 */
	private TextView btnChecks, btnBudget, btnScheduledTransactions, btnBackup,
			btnReports, btnSetting, btnSearch, btnManageBackup, btnCategories;
	public static DrawerMenuView dmView;
	/**
	 * Created in initialise, which runs only in phone mode; the dialog handlers therefore create
	 * it lazily when it is still null.
	 */
	private DbAdapter dba;

	/**
	 * Stores the device mode in the arguments bundle under BaseActivity.MODE_DEVICE, where
	 * onCreate reads it back into the static ModeDevice.
	 */
	public static MainFragment newInstance(int type) {
		MainFragment f = new MainFragment();
		Bundle data = new Bundle();
		data.putInt(BaseActivity.MODE_DEVICE, type);
		f.setArguments(data);
		return f;
	}

	public ViewPager getPager() {
		return pager;
	}

	/**
	 * Handles only request code 155, which the search entry uses at launch, and only on RESULT_OK.
	 * A missing key leaves its -1 sentinel in place. The accountType extra selects the pager page,
	 * and the accountId extra forwards the whole result to that page's fragment. For example,
	 * accountType 1 with accountId 42 moves to page 1, and accListFrag2 receives the result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 155 && resultCode == Activity.RESULT_OK) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				int accountType = -1;
				long accountId = -1;
				if (extras.containsKey("accountType")) {
					accountType = extras.getInt("accountType");
				}

				if (extras.containsKey("accountId")) {
					accountId = extras.getLong("accountId");
				}

				if (accountType != -1) {
					// The page is switched before getCurrentAccListFrag is called below, so the
					// result is forwarded to the fragment of the page the search chose rather than
					// the one shown before.
					pager.setCurrentItem(accountType);
				}

				if (accountId != -1) {
					// getCurrentAccListFrag can return null if the fragment of that page was never
					// created by the adapter.
					getCurrentAccListFrag().onActivityResult(requestCode,
							resultCode, intent);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width_dialog = BaseActivity.getWidth_Dialog(act_main);
		mcontext = getActivity();
		if (getArguments() != null) {
			// The value read here drives onCreateView's branch and every later ModeDevice check,
			// including those in the static methods.
			ModeDevice = getArguments().getInt(BaseActivity.MODE_DEVICE);
		}
	}

	/**
	 * Inflates the same layout in both modes. Phone mode does the full drawer, menu and pager
	 * setup, tablet mode sets up only the pager, and any other mode returns the view with nothing
	 * wired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_account, container,
				false);

		if (ModeDevice == BaseActivity.MODE_PHONE) {

			// Must precede the two click-wiring calls, because they attach listeners to buttons
			// that initialise and setListenerMenu look up.
			initialise(view, inflater);
			SlidingMenuClick();
			DrawerMenuClick();

			PagerInitialise(view);
		}

		else if (ModeDevice == BaseActivity.MODE_TABLET) {
			// Pager Fragment Initialise
			PagerInitialise(view);

		}

		return view;
	}

	/**
	 * Phone-only setup: finds the pager, indicator, drawer, drawer menu and action rows, writes
	 * the date footer, builds the fixed-size popup menu, and installs the drawer toggle whose open
	 * and close callbacks update Act_Main.CheckOpenMenu.
	 */
	private void initialise(View view, LayoutInflater inflater) {
		boolean photoChanged = ((Act_Main) getActivity()).changeExtra;
		dba = new DbAdapter(getActivity());

		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (TabPageIndicatorJustIcon) view
				.findViewById(R.id.indicator);

		// Children that are not TextViews throw on the cast; the catch skips them, so only text
		// tabs receive the font.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			try {
				((TextView) indicator.getChildAt(i))
						.setTypeface(BaseActivity.font_yekan);
			} catch (Exception ignored) {
			}
		}

		mDrawerLeft = (LinearLayout) view.findViewById(R.id.left_drawer);
		mDrawerLeft.bringToFront();
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		// Lock Sliding Menu
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// The back key closes an open drawer and consumes the event by returning true; otherwise
		// returning false lets normal back handling run.
		mDrawerLayout.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
					mDrawerLayout.closeDrawer(mDrawerLeft);
					return true;
				}
				return false;
			}
		});

		// DrawerMenu
		dmView = (DrawerMenuView) view.findViewById(R.id.mainDrawerMenu);
		// The drawer menu starts both hidden and GONE; ShowDrawerMenu reverses both, and
		// HideDrawerMenu restores them.
		dmView.hideMenu();
		dmView.setVisibility(View.GONE);
		TextView tvDrawerTitle = (TextView) view
				.findViewById(R.id.tvDrawerTitle);
		TextView tvMenuTitle = (TextView) view.findViewById(R.id.tvMenuTitle);

		tvMenuTitle.setTypeface(BaseActivity.font_yekan);

		TextView tvFooterMessage = (TextView) view
				.findViewById(R.id.tvFooterMessage);

		tvDrawerTitle.setTypeface(BaseActivity.font_yekan);

		// Today's civil date is converted to the Persian calendar for the day, month name and
		// year. The weekday comes from Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7
		// (Saturday), so weekDayName is indexed up to 7.
		CivilDate c = new CivilDate(Calendar.getInstance());
		PersianDate p = DateConverter.civilToPersian(c);
		Calendar cal1 = Calendar.getInstance();

		tvFooterMessage.setText(getString(R.string.Today) + " "
				+ PersianDate.weekDayName[cal1.get(Calendar.DAY_OF_WEEK)] + " "
				+ p.getDayOfMonth() + " " + p.getMonthName() + " "
				+ p.getYear());

		btnInCome = (LinearLayout) view.findViewById(R.id.btnInCome);
		btnInComeOutCome = (LinearLayout) view
				.findViewById(R.id.btnIncomeOutCome);
		btnTransferIn = (LinearLayout) view.findViewById(R.id.btnTransferIn);
		btnTransferOut = (LinearLayout) view.findViewById(R.id.btnTransferOut);
		btnOutCome = (LinearLayout) view.findViewById(R.id.btnOutCome);
		btnTransactionsList = (LinearLayout) view
				.findViewById(R.id.btnTransactionsList);
		btnDeleteAccount = (LinearLayout) view
				.findViewById(R.id.btnDeleteAccount);
		btnEditAccount = (LinearLayout) view.findViewById(R.id.btnEditAccount);
		btnTransfer = (LinearLayout) view.findViewById(R.id.btnTransfer);
		btnExport = (LinearLayout) view.findViewById(R.id.btnExport);
		btnSync = (LinearLayout) view.findViewById(R.id.btnSyncAccount);
		btnArchive = (LinearLayout) view.findViewById(R.id.btnArchive);
	
		btnMenu = (SettingMenuAnimation) view.findViewById(R.id.btnMenu);
	    

		View vMenu_Mobile;
		// Inflated with a null parent, so it gets explicit LayoutParams of 290 dp wide by 305 dp
		// tall, converted to pixels for act_main before the view is handed to btnMenu.
		vMenu_Mobile = inflater.inflate(R.layout.layout_menu_mobile, null, false);

		int menu_height = ReportUtils.dpToPX(act_main, 305);
		int menu_width = ReportUtils.dpToPX(act_main, 290);
		LayoutParams params = new LayoutParams(menu_width, menu_height);

		vMenu_Mobile.setLayoutParams(params);
		btnMenu.setContentView(vMenu_Mobile);

		// Only finds the popup entries inside vMenu_Mobile; their click handlers are attached
		// later by DrawerMenuClick.
		setListenerMenu(vMenu_Mobile);
		
		btnDrawerClose = (LinearLayout) view.findViewById(R.id.btnDrawerClose);

		// setTypeface menu mobile
		((TextView) view.findViewById(R.id.text)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text1)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text2)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text3)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text4)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text5)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text6)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text7)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text8)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text9)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text10)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text11)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text12)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text13)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text14)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text15)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text16)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.text17)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.t1)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.t2)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.t3)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.t4)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.t5)).setTypeface(BaseActivity.font_yekan);
		((TextView) view.findViewById(R.id.t6)).setTypeface(BaseActivity.font_yekan);
		// Drawer callbacks: closing clears the selection in AccountsListFragment and sets
		// Act_Main.CheckOpenMenu to false, opening sets it to true, and both invalidate the
		// options menu so the activity rebuilds it for the new state.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                mDrawerLayout,R.drawable.ic_add_contact,
                R.string.AccFavorite,
                R.string.AccFavorite) {
					
                   @Override
					public void onDrawerClosed(View v){
				    	   AccountsListFragment.UnSelected();
						   Act_Main.CheckOpenMenu=false;
						   getActivity().supportInvalidateOptionsMenu();
                   } 
                       @Override
					    public void onDrawerOpened(View v){
                    	   Act_Main.CheckOpenMenu=true;
                    	   getActivity().supportInvalidateOptionsMenu();
              
                   }

       };
       // Locks the left drawer closed against swipe gestures; under DrawerLayout's lock mode the
       // code can still open and close it programmatically.
       mDrawerLayout.setDrawerListener(mDrawerToggle); 
       mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerLeft);
       
	}

	/**
	 * Static so other classes can switch the drawer layout without an instance. Does nothing
	 * outside phone mode, and in phone mode needs initialise to have run first. showBoth true
	 * shows the combined income-and-outcome row plus both transfer-direction rows; false shows
	 * separate income and outcome rows and hides the transfer-direction rows.
	 */
	public static void setMenuesType(boolean showBoth) {
		if (ModeDevice == BaseActivity.MODE_PHONE) {
			if (showBoth) {
				btnInComeOutCome.setVisibility(LinearLayout.VISIBLE);
				btnInCome.setVisibility(LinearLayout.GONE);
				btnOutCome.setVisibility(LinearLayout.GONE);
				btnTransferIn.setVisibility(LinearLayout.VISIBLE);
				btnTransferOut.setVisibility(LinearLayout.VISIBLE);

			} else {
				btnInComeOutCome.setVisibility(LinearLayout.GONE);
				btnInCome.setVisibility(LinearLayout.VISIBLE);
				btnOutCome.setVisibility(LinearLayout.VISIBLE);
				btnTransferIn.setVisibility(LinearLayout.GONE);
				btnTransferOut.setVisibility(LinearLayout.GONE);
			}
		}

	}

	/**
	 * Only looks up the nine popup menu entries inside the given view; no listener is set here.
	 */
	private void setListenerMenu(View viewMenu){
	btnChecks = (TextView) viewMenu.findViewById(R.id.btnChecks);
	btnScheduledTransactions = (TextView) viewMenu.findViewById(R.id.btnScheduledTransactions);
	btnBackup = (TextView) viewMenu.findViewById(R.id.btnBackup);
	btnManageBackup = (TextView) viewMenu.findViewById(R.id.btnManageBackup);
	btnSearch = (TextView) viewMenu.findViewById(R.id.btnSearch);
	btnBudget = (TextView) viewMenu.findViewById(R.id.btnBudget);
	btnCategories = (TextView) viewMenu.findViewById(R.id.btnCategories);
	btnReports = (TextView) viewMenu.findViewById(R.id.btnReports);
	btnSetting = (TextView) viewMenu.findViewById(R.id.btnSetting);
	}
	
	/**
	 * Each drawer action reads Act_Main.AccountId at click time, starts its screen with a
	 * right-to-left transition and closes the drawer. Add-transaction and edit-account screens are
	 * started through the activity, so their results go to Act_Main's onActivityResult, not to
	 * this fragment's.
	 */
	private void SlidingMenuClick() {
		// New outcome transaction for the selected account.
		btnOutCome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i_addTransaction = new Intent(getActivity(),
						Act_Add_Transaction.class);
				i_addTransaction.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
				i_addTransaction.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.OUTCOME_TYPE);
				getActivity().startActivityForResult(i_addTransaction,
						Act_Main.ADD_TRANSACTION_REQUEST_CODE);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// New income transaction for the selected account.
		btnInCome.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i_addTransaction = new Intent(getActivity(),
						Act_Add_Transaction.class);
				i_addTransaction.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
				i_addTransaction.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.INCOME_TYPE);
				getActivity().startActivityForResult(i_addTransaction,
						Act_Main.ADD_TRANSACTION_REQUEST_CODE);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Uses OUTCOME_TYPE as the form mode and adds BOTH_TYPE under the Ashkhas key; this is the
		// row that setMenuesType(true) makes visible.
		btnInComeOutCome.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i_addTransaction = new Intent(getActivity(),
						Act_Add_Transaction.class);
				i_addTransaction.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
				i_addTransaction.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.OUTCOME_TYPE);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode_Income_Ashkhas,
						BaseActivity.BOTH_TYPE);
				getActivity().startActivityForResult(i_addTransaction,
						Act_Main.ADD_TRANSACTION_REQUEST_CODE);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Transfer with the incoming direction preselected through __Key_Form_Mode_Transfer.
		btnTransferIn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i_addTransaction = new Intent(getActivity(),
						Act_Add_Transaction.class);
				i_addTransaction.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
				i_addTransaction.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.TRANSFER_TYPE);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode_Transfer,
						BaseActivity.TRANSFER_TYPE_Income);
				getActivity().startActivityForResult(i_addTransaction,
						Act_Main.ADD_TRANSACTION_REQUEST_CODE);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Transfer with the outgoing direction preselected.
		btnTransferOut.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i_addTransaction = new Intent(getActivity(),
						Act_Add_Transaction.class);
				i_addTransaction.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
				i_addTransaction.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.TRANSFER_TYPE);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode_Transfer,
						BaseActivity.TRANSFER_TYPE_OutCome);
				getActivity().startActivityForResult(i_addTransaction,
						Act_Main.ADD_TRANSACTION_REQUEST_CODE);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Plain startActivity: no result comes back from the transactions list.
		btnTransactionsList.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i_transiction = new Intent(getActivity(),
						Act_Transactions.class);
				i_transiction.putExtra(BaseActivity.__Key_Mode, Act_Main.TRANSACTIONS_MODE);
				i_transiction.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
				startActivity(i_transiction);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// DeleteAccount only builds and shows the confirmation dialog, so the drawer closes while
		// the dialog is still open.
		btnDeleteAccount.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				DeleteAccount(Act_Main.AccountId);
				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Opens the account form in edit mode with the selected id under __Key_Id; the activity
		// receives the result under ADD_ACCOUNT_REQUEST_CODE.
		btnEditAccount.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i_add_account = new Intent(getActivity(),
						Act_Add_Account.class);
				i_add_account.putExtra(BaseActivity.__Key_Mode, Act_Main.Mode_Edit);
				i_add_account.putExtra(BaseActivity.__Key_Id, Act_Main.AccountId);
				getActivity().startActivityForResult(i_add_account,
						Act_Main.ADD_ACCOUNT_REQUEST_CODE);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Transfer without __Key_Form_Mode_Transfer, so no direction is preselected.
		btnTransfer.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent i_addTransaction = new Intent(getActivity(),
						Act_Add_Transaction.class);
				i_addTransaction.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_New);
				i_addTransaction.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
				i_addTransaction.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.TRANSFER_TYPE);
				getActivity().startActivityForResult(i_addTransaction,
						Act_Main.ADD_TRANSACTION_REQUEST_CODE);
				BaseActivity
						.setPendingTransition(BaseActivity.type_start_anim_right_to_left);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Export is gated on BaseActivity.ActivationStatus(). When active, it opens the backup
		// screen in Excel mode for this account only and also hides the drawer menu. Otherwise it
		// starts the activation wizard with type 4, adding transparent popup flags on tablets.
		btnExport.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (BaseActivity.ActivationStatus()) {
					Intent intent = new Intent(getActivity(),
							Act_Add_Backup.class);
					intent.putExtra(BaseActivity.__Key_ModeBackup, BaseActivity.Excel);
					intent.putExtra(BaseActivity.__Key_Account_Id, Act_Main.AccountId);
					intent.putExtra(BaseActivity.__Key_Export_Account, true);
					getActivity().startActivity(intent);
					BaseActivity
							.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					HideDrawerMenu();
				} else {
					Intent i_activationWizard = new Intent(getActivity(),
							Act_Activation_Wizard.class);
					i_activationWizard.putExtra(BaseActivity.__Key_Type, 4);
					if (ModeDevice == BaseActivity.MODE_TABLET) {
						i_activationWizard.putExtra(BaseActivity.__Key_TRANSPARENT, true);
						i_activationWizard.putExtra(
								BaseActivity.__Key_First_popup_Activity, true);
					}
					// Started through the fragment, so the result reaches this fragment's
					// onActivityResult, which acts only on request code 155.
					startActivityForResult(i_activationWizard,
							Act_Main.ACTIVATION_WIZARD_REQUEST_CODE);
					BaseActivity
							.setPendingTransition(BaseActivity.type_start_anim_fade);
				}

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// Loads the account and its computed balance, then picks a reconcile dialog: person
		// accounts get DialogPerson, and all other types except Tashilat get DialogBankCash. A
		// Tashilat account opens no dialog; only the drawer closes.
		btnSync.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dba.open();
				Account acc = dba.GetAccount(Act_Main.AccountId);
				long remain = dba.GetSumFromAccount(acc);
				dba.close();
				if (acc.getType() == BaseActivity.ACCOUNT_TYPE_PERSON)
					DialogPerson(remain, Act_Main.AccountId);
				else if (acc.getType() != BaseActivity.ACCOUNT_TYPE_PERSON
						&& acc.getType() != BaseActivity.ACCOUNT_TYPE_Tashilat)
					DialogBankCash(remain, Act_Main.AccountId);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});

		// The account is read from the database here and handed to DialogArchive, which flags and
		// saves that same object.
		btnArchive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dba.open();
				Account acc = dba.GetAccount(Act_Main.AccountId);
				dba.close();
				DialogArchive(acc);

				mDrawerLayout.closeDrawer(mDrawerLeft);
			}
		});
	}

	/**
	 * Maps the pager's current page 0, 1 or 2 to the fragment recorded by the adapter for that
	 * page. For any other index the previous cached value is returned. The result can be null when
	 * that page's fragment has not been created.
	 */
	public AccountsListFragment getCurrentAccListFrag() {
		if (pager.getCurrentItem() == 0)
			CurrentAccListFrag = accListFrag1;
		else if (pager.getCurrentItem() == 1)
			CurrentAccListFrag = accListFrag2;
		else if (pager.getCurrentItem() == 2)
			CurrentAccListFrag = accListFrag3;

		return CurrentAccListFrag;
	}

	/**
	 * Each popup entry hands its screen launch to btnMenu.closeSettings as a callback instead of
	 * starting it in the click itself. The close button of the drawer menu is wired here too.
	 */
	private void DrawerMenuClick() {

		btnChecks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								Act_Checks.class);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		btnScheduledTransactions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								Act_ScheduledTransaction.class);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		// This entry opens Act_Billpays_List, despite the button's name.
		btnBackup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								Act_Billpays_List.class);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		// The list screen receives BaseActivity.MODE_BAYEGANI under the "MODE_BAYEGANI" key.
		btnManageBackup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								Act_ListBackUp.class);
						i.putExtra("MODE_BAYEGANI", BaseActivity.MODE_BAYEGANI);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
                                Act_Search.class);
                        // Started through the fragment with request code 155, so the result comes
                        // back to this fragment's onActivityResult, which switches page and
                        // forwards the account.
                        startActivityForResult(i, 155);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		btnBudget.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), Act_Budgetlist.class);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		btnCategories.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								Act_Categories.class);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		btnReports.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								Act_Reports_List.class);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		btnSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnMenu.closeSettings(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								Act_Settings.class);
						startActivity(i);
						BaseActivity
								.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
					}
				});
			}
		});

		btnDrawerClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HideDrawerMenu();
			}
		});

	}

	/**
	 * Starts the menu's hide and sets it GONE 1000 ms later, so the hide runs before the view
	 * leaves the layout. The Handler posts on the calling thread's looper, so this must be called
	 * from a thread that has one, such as the UI thread.
	 */
	public static void HideDrawerMenu() {
		dmView.hideMenu();
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dmView.setVisibility(View.GONE);
			}
		}, 1000);
		
	}

	/**
	 * Visibility is restored before showMenu so the menu is on screen while it shows.
	 */
	public static void ShowDrawerMenu() {
		dmView.setVisibility(View.VISIBLE);
		dmView.showMenu();
	}

	/**
	 * Chooses hide or show from the menu's own isMenuShow state, not from its visibility.
	 */
	public static void ToggleDraweMenu() {
		if (dmView.isMenuShow())
			HideDrawerMenu();
		else
			ShowDrawerMenu();
	}

	/**
	 * Runs in both device modes. It writes the date footer, installs a fresh adapter on the child
	 * fragment manager, opens Act_Main.CurrentPage and binds the icon indicator. The page listener
	 * it registers rewrites the sum line and hides Act_Main's button rows on every page change.
	 */
	public void PagerInitialise(View view) {
		pager = (ViewPager) view.findViewById(R.id.pager);

		TextView tvFooterMessage = (TextView) view
				.findViewById(R.id.tvFooterMessage);

		tvFooterMessage.setTypeface(BaseActivity.font_yekan);

		CivilDate c = new CivilDate(Calendar.getInstance());
		PersianDate p = DateConverter.civilToPersian(c);
		Calendar cal1 = Calendar.getInstance();

		tvFooterMessage.setText(getString(R.string.Today) + " "
				+ PersianDate.weekDayName[cal1.get(Calendar.DAY_OF_WEEK)] + " "
				+ p.getDayOfMonth() + " " + p.getMonthName() + " "
				+ p.getYear());

		// Child fragment manager, because the page fragments belong to this fragment rather than
		// to the activity.
		adapter = new AccountsListAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);

		pager.setCurrentItem(Act_Main.CurrentPage);
		pager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only page 1 shows a total; pages 0 and 2 clear the sum line.
				if (position == 0)
					tvSum.setText("");
				else if (position == 1) {
					// Label text followed by Act_Main.lngSumAccounts formatted by
					// ServiceTools.GetMoneyFormat and the preferred currency unit.
					String str_sum = "\u0645\u062c\u0645\u0648\u0639 \u0646\u0642\u062f \u0648 \u0628\u0627\u0646\u06a9: "
							+ (ServiceTools
									.GetMoneyFormat(String.valueOf(Act_Main.lngSumAccounts))
									+ " " + BaseActivity.getPrefCurrencyUnit());

					tvSum.setText(str_sum);

				} else if (position == 2)
					tvSum.setText("");

				// Called on every page change, whichever page is selected.
				Act_Main.ShowllButtonpos2(false);
				Act_Main.ShowllButton(false);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

       indicator = (TabPageIndicatorJustIcon) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(Act_Main.CurrentPage);
		// Found after the listener is registered but before any page change can fire it. Its first
		// text is the formatted sum without the label or unit, whichever page is current.
		tvSum = (TextView) view.findViewById(R.id.tvSumOfAll);

		String strSum = ServiceTools.GetMoneyFormat(String
				.valueOf(Act_Main.lngSumAccounts));

		tvSum.setText(strSum);
	}

	/**
	 * Confirmation dialog for deleting an account. On OK it checks for transfer transactions,
	 * exports a backup copy of the database and shows a toast. With transfers present, a chooser
	 * decides between deleting without transfers and deleting everything; otherwise everything is
	 * deleted at once.
	 */
	public void DeleteAccount(final long id) {
		dialog = null;
		String title = getString(R.string.Message);
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_message, null);

		LinearLayout llDialogMain = (LinearLayout) view
				.findViewById(R.id.llDialogMain);
		final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		Drawable previousDrawableOk = getActivity().getResources().getDrawable(
				R.drawable.img_btn_dlg_ok);
		Drawable previousDrawableCancel = getActivity().getResources()
				.getDrawable(R.drawable.img_btn_dlg_cancel);

		previousDrawableOk.setColorFilter(new PorterDuffColorFilter(
				getResources().getColor(R.color.default_galrebex_color),
				PorterDuff.Mode.SRC_IN));

		btnOk.setTextColor(getResources()
				.getColor(R.color.default_galrebex_color));
		btnCancel.setTextColor(getResources().getColor(
				R.color.dark_gray_budget));
		btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
		btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableOk, null);

		btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableCancel, null);

		tvMessage.setTypeface(BaseActivity.font_yekan);
		tvTitle.setTypeface(BaseActivity.font_yekan);
		btnOk.setTypeface(BaseActivity.font_yekan);
		btnCancel.setTypeface(BaseActivity.font_yekan);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Created lazily because tablet mode never runs initialise.
				if (dba == null)
					dba = new DbAdapter(getActivity());
				dba.open();
				boolean hasTransferTransaction = dba
						.hasTransferTransactionFromAccount(id);
				dba.close();

				// The backup name joins Persian year, month and day with clock hours, minutes and
				// seconds as plain integers without zero padding. A single-digit month or minute
				// therefore appears as one digit.
				Date date = new Date();
				CivilDate c = new CivilDate(date.getTime());
				PersianDate p = DateConverter.civilToPersian(c);

				// back up the database before deleting
				DbExportImport.exportDb("Before_Del_" + p.getYear() + "-"
						+ p.getMonth() + "-" + p.getDayOfMonth() + "_"
						+ date.getHours() + "-" + date.getMinutes() + "-"
						+ date.getSeconds() + ".db");

				// The toast is shown right after exportDb, before any deletion happens and before
				// the chooser is answered.
				Toast.makeText(mcontext,
						getString(R.string.MSG_DbExportSuccses_Before_Del),
						Toast.LENGTH_LONG).show();

				if (hasTransferTransaction) {

					Dialogs dialogs = new Dialogs(act_main);

					String[] items = getResources().getStringArray(
							R.array.deleteAccountItems);
					String title = getString(R.string.deleteAccountTitle);

					// Option 0 is preselected; the items come from R.array.deleteAccountItems.
					dialogs.ChooserDialog(title, items, 0, ModeDevice,
							new Dialogs.OnItemClickChooserDialg() {

								@Override
								public void OnItemClick(View v, int position) {
								}

								@Override
								public void OnAcceptClick(View v, int position,
										AlertDialog d) {
									// Position 0 deletes the account but not its transfer
									// transactions. The sync account is read before the delete,
									// and if it was missing, Act_Main.CreateSyncAccount runs
									// afterwards. Any other position deletes the account with all
									// its transactions.
									if (position == 0) {
										if (dba == null)
											dba = new DbAdapter(getActivity());
										dba.open();
										Account accSync = dba
												.GetAccount(Act_Main.IDAccountSync);
										dba.DeleteAccountWitoutTransfer(id);
										dba.close();

										if (accSync == null) {// حساب سینک وجود ندارد

											Act_Main.CreateSyncAccount();

										}
										act_main.RefreshAccountAmount();
										adapter.notifyDataSetChanged();
									} else {
										DeleteAccountAndAllTransaction(id);
									}

									d.dismiss();
								}
							});

				} else {
					DeleteAccountAndAllTransaction(id);
				}
				// Closes the confirmation dialog right after opening the chooser, so only the
				// chooser stays on screen.
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		tvTitle.setText(title);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new android.view.ContextThemeWrapper(getActivity(),
						ModeDevice == BaseActivity.MODE_PHONE ? R.style.alertDialog
								: R.style.alertDialog));
		builder.setView(view);
		dialog = builder.create();
		// requestWindowFeature has to come before show, so the dialog is created and configured
		// first and shown only after that.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.show();

		// Tablet width is applied after show, using the width from BaseActivity.getWidth_Dialog
		// with the height wrapping the content.
		if (ModeDevice == BaseActivity.MODE_TABLET) {
			int width_tablet = BaseActivity.getWidth_Dialog(getActivity());
			dialog.getWindow().setLayout(width_tablet,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	/**
	 * Relies on dba already existing, which every caller ensures. The account is read before
	 * DeleteAccount so its icon path survives the delete; an image icon's file is then removed if
	 * it exists. The current page index is saved before notifyDataSetChanged rebuilds the pages
	 * and is then restored.
	 */
	private void DeleteAccountAndAllTransaction(final long id) {
		dba.open();
		Account account = dba.GetAccount(id);
		dba.DeleteAccount(id);

		if (account.getTypeIcon() == BaseActivity.ICON_TYPE_IMAGE
				&& ServiceTools.ExistFile(account.getIcon())) {

			File file = new File(account.getIcon());
			file.delete();

		}
		int selCurrentItem = pager.getCurrentItem();
		act_main.RefreshAccountAmount();
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(selCurrentItem);

		dba.close();
	}

	/**
	 * Reconcile dialog for non-person accounts. It shows the stored balance AmountRemain and takes
	 * the real balance typed by the user. On OK both go to Act_Main.SyncMoney along with the sync
	 * account and this account, and the sync account is created first if it is missing.
	 */
	public void DialogBankCash(long AmountRemain, final long id) {
		dialog = null;
		String Title = getString(R.string.AccountSync);
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_sync_bank_cash, null);

		TextView tvRealAccount = (TextView) view
				.findViewById(R.id.tvRealAccount);
		TextView tvCurrentAccount = (TextView) view
				.findViewById(R.id.tvCurrentAccount);
		TextView txtCurrentAmount = (TextView) view
				.findViewById(R.id.txtCurrentAmount);
		final EditText edtReal = (EditText) view
				.findViewById(R.id.txtRealAccount);
		final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		final ImageView imgBalance = (ImageView) view
				.findViewById(R.id.imgBalance);
		final ImageView imgTransaction = (ImageView) view
				.findViewById(R.id.imgTransaction);
		final Button btnOk = (Button) view.findViewById(R.id.btnOk);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		Drawable previousDrawableOk = getActivity().getResources().getDrawable(
				R.drawable.img_btn_dlg_ok);
		Drawable previousDrawableCancel = getActivity().getResources()
				.getDrawable(R.drawable.img_btn_dlg_cancel);

		previousDrawableOk.setColorFilter(new PorterDuffColorFilter(
				getResources().getColor(R.color.default_galrebex_color),
				PorterDuff.Mode.SRC_IN));

		btnOk.setTextColor(getResources()
				.getColor(R.color.default_galrebex_color));
		btnCancel.setTextColor(getResources().getColor(
				R.color.dark_gray_budget));
		btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
		btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableOk, null);

		btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableCancel, null);

		tvRealAccount.setTypeface(BaseActivity.font_yekan);
		tvCurrentAccount.setTypeface(BaseActivity.font_yekan);
		tvTitle.setTypeface(BaseActivity.font_yekan);
		btnOk.setTypeface(BaseActivity.font_yekan);
		btnCancel.setTypeface(BaseActivity.font_yekan);
		txtCurrentAmount.setTypeface(BaseActivity.font_yekan);
		edtReal.setTypeface(BaseActivity.font_yekan);

		if (dba == null)
			dba = new DbAdapter(getActivity());

		dba.open();
		Account account = dba.GetAccount(id);
		dba.close();

		int type = account.getType();
		int typeIcon = account.getTypeIcon();
		String icon = account.getIcon();

		// Type-based default image; for type 2 the balance sign picks the image: below zero gives
		// the debtor image and above zero the creditor image.
		if (type == 0)
			imgTransaction.setImageResource(R.drawable.bank);
		else if (type == 1)
			imgTransaction.setImageResource(R.drawable.money);

		else if (type == 2) {

			imgTransaction.setImageResource(R.drawable.people);

			if (AmountRemain < 0)
				imgTransaction.setImageResource(R.drawable.img_debtor_user);
			else if (AmountRemain > 0)
				imgTransaction.setImageResource(R.drawable.img_creditor_user);
		}

		// Replaces the default image according to the icon kind. Bank and built-in icons parse the
		// icon string as an index into R.array.banksIcon or R.array.Icons, with an empty bank
		// string skipped. An image icon is decoded from its file path, rounded, and drawn with 50
		// dp bounds.
		if (typeIcon == BaseActivity.ICON_TYPE_BANK) {
			if (!StringUtils.isEmpty(icon))
				ShowIcon(imgTransaction, R.array.banksIcon,
						Integer.valueOf(icon), typeIcon);
		} else if (typeIcon == BaseActivity.ICON_TYPE_ICON) {
			ShowIcon(imgTransaction, R.array.Icons, Integer.valueOf(icon),
					typeIcon);
		} else if (typeIcon == BaseActivity.ICON_TYPE_IMAGE) {
			if (ServiceTools.ExistFile(icon)) {
				Bitmap bitmap = BitmapFactory.decodeFile(icon);
				bitmap = ServiceTools.RoundImage(bitmap);
				if (bitmap != null) {
					Drawable drawableOutcome = new BitmapDrawable(
							getActivity().getResources(), bitmap);
					drawableOutcome.setBounds(
							0,
							0,
							ServiceTools.convertDipToPixels(getActivity(),
									50),
							ServiceTools.convertDipToPixels(getActivity(),
									50));
					imgTransaction.setImageDrawable(drawableOutcome);
				}
			}
		}

		tvTitle.setText(getString(R.string.str_account_sync) + " "
				+ account.getName());

		// Text is white below API level 11 and black from level 11 on.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			// **** CODE FOR API LOWER THAN 11 ****//
			tvRealAccount.setTextColor(Color.WHITE);
			tvCurrentAccount.setTextColor(Color.WHITE);
			txtCurrentAmount.setTextColor(Color.WHITE);

		} else {
			// **** THIS IS THE CODE FOR API HIGHER THAN 11 ****//

			tvRealAccount.setTextColor(Color.BLACK);
			tvCurrentAccount.setTextColor(Color.BLACK);
			txtCurrentAmount.setTextColor(Color.BLACK);
		}

		// The %,d pattern with Locale.US groups thousands with commas, so 1234567 shows as
		// "1,234,567" and -2500 as "-2,500".
		txtCurrentAmount.setText(String.format(Locale.US, "%,d", AmountRemain)
				+ " " + BaseActivity.CurencyUnit);

		// Reformats the amount on every edit. The watcher removes itself before setText so its own
		// change does not re-enter it, moves the cursor to the end and re-registers.
		edtReal.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				edtReal.removeTextChangedListener(this);
				edtReal.setText(ServiceTools.GetMoneyFormat(s.toString()));
				edtReal.setSelection(edtReal.getText().length());
				edtReal.addTextChangedListener(this);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (dba == null)
					dba = new DbAdapter(getActivity());
				dba.open();
				Account accountSyncTemp;
				long RealAccount = 0;
				accountSyncTemp = dba.GetAccount(Act_Main.IDAccountSync);
				dba.close();

				// Blank input means 0. Otherwise commas are stripped before parsing, so
				// "1,250,000" becomes 1250000; text that fails to parse leaves RealAccount at 0.
				if (edtReal.getText().toString().trim().equals(""))
					RealAccount = 0;
				else {
					try {
						RealAccount = Long.valueOf(edtReal.getText().toString()
								.replace(",", ""));

					} catch (Exception e) {

					}

				}

				// When CreateSyncAccount returns -1, SyncMoney is skipped, but the refresh and
				// dismiss below still run.
				if (accountSyncTemp == null) {// حساب سینک وجود ندارد

					if (Act_Main.CreateSyncAccount() != -1) {

						dba.open();
						Account newAccountToSync = dba.GetAccount(id);
						Account SyncAccount = dba.GetAccount(Act_Main.IDAccountSync);
						dba.close();
						Act_Main.SyncMoney(AmountRemain, RealAccount,
								SyncAccount, newAccountToSync);

					}
				} else {



					dba.open();
					Account newAccountToSync = dba.GetAccount(id);
					Account SyncAccount = dba.GetAccount(Act_Main.IDAccountSync);
					dba.close();

					Act_Main.SyncMoney(AmountRemain, RealAccount, SyncAccount,
							newAccountToSync);
				}
				// Runs whether or not a sync happened, then the page fragments are rebuilt from
				// the refreshed data.
				act_main.RefreshAccountAmount();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new android.view.ContextThemeWrapper(getActivity(),
						ModeDevice == BaseActivity.MODE_PHONE ? R.style.alertDialog
								: R.style.alertDialog));
		builder.setView(view).setIcon(R.drawable.warning_32x32);
		dialog = builder.create();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.show();

		if (ModeDevice == BaseActivity.MODE_TABLET) {
			int width_tablet = BaseActivity.getWidth_Dialog(getActivity());
			dialog.getWindow().setLayout(width_tablet,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

	}

	/**
	 * Reconcile dialog for person accounts, where the sign of the balance means owing or being
	 * owed. Three buttons set Act_Main.PositionMain to 0, 1 or 2. On OK, position 1 negates the
	 * entered amount before it goes to SyncMoney with the signed stored balance.
	 */
	public void DialogPerson(Long amountRemain, final long id) {

		dialog = null;
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_sync_person, null);

		TextView tvRealAmount = (TextView) view
				.findViewById(R.id.tvRealAmount);
		TextView tvCurrentAmount = (TextView) view
				.findViewById(R.id.tvCurrentAmount);
		TextView txtCurrentAmount = (TextView) view
				.findViewById(R.id.txtCurrentAmount);

		TextView tvBedBes = (TextView) view
				.findViewById(R.id.tvBedBes);

		final EditText edtReal = (EditText) view
				.findViewById(R.id.txtRealAmount);
		final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		final ImageView imgBalance = (ImageView) view
				.findViewById(R.id.imgBalance);
		final ImageView imgTransaction = (ImageView) view
				.findViewById(R.id.imgTransaction);
		final Button btnOk = (Button) view.findViewById(R.id.btnOk);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		final Button btnCreditor = (Button) view
				.findViewById(R.id.btnCreditor);// طلبکار
		final Button btnIncalculablead = (Button) view
				.findViewById(R.id.btnIncalculable);// تسویه شده
		final Button btnDebtor = (Button) view.findViewById(R.id.btnDebtor);// بدهکار

		tvRealAmount.setTypeface(BaseActivity.font_yekan);
		tvCurrentAmount.setTypeface(BaseActivity.font_yekan);
		tvBedBes.setTypeface(BaseActivity.font_yekan);
		tvTitle.setTypeface(BaseActivity.font_yekan);
		btnOk.setTypeface(BaseActivity.font_yekan);
		btnCancel.setTypeface(BaseActivity.font_yekan);
		btnCreditor.setTypeface(BaseActivity.font_yekan);
		btnDebtor.setTypeface(BaseActivity.font_yekan);
		btnIncalculablead.setTypeface(BaseActivity.font_yekan);
		edtReal.setTypeface(BaseActivity.font_yekan);
		txtCurrentAmount.setTypeface(BaseActivity.font_yekan);

		Drawable previousDrawableOk = getActivity().getResources().getDrawable(
				R.drawable.img_btn_dlg_ok);
		Drawable previousDrawableCancel = getActivity().getResources()
				.getDrawable(R.drawable.img_btn_dlg_cancel);

		previousDrawableOk.setColorFilter(new PorterDuffColorFilter(
				getResources().getColor(R.color.default_galrebex_color),
				PorterDuff.Mode.SRC_IN));

		btnOk.setTextColor(getResources()
				.getColor(R.color.default_galrebex_color));
		btnCancel.setTextColor(getResources().getColor(
				R.color.dark_gray_budget));
		btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
		btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableOk, null);

		btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableCancel, null);

		if (dba == null)
			dba = new DbAdapter(getActivity());

		dba.open();
		Account account = dba.GetAccount(id);
		dba.close();

		int type = account.getType();
		int typeIcon = account.getTypeIcon();
		String icon = account.getIcon();

		if (type == 0)
			imgTransaction.setImageResource(R.drawable.bank);
		else if (type == 1)
			imgTransaction.setImageResource(R.drawable.money);

		else if (type == 2) {

			imgTransaction.setImageResource(R.drawable.people);

			if (amountRemain < 0)
				imgTransaction.setImageResource(R.drawable.img_debtor_user);
			else if (amountRemain > 0)
				imgTransaction.setImageResource(R.drawable.img_creditor_user);
		}

		if (typeIcon == BaseActivity.ICON_TYPE_BANK) {
			if (!StringUtils.isEmpty(icon))
				ShowIcon(imgTransaction, R.array.banksIcon,
						Integer.valueOf(icon), typeIcon);
		} else if (typeIcon == BaseActivity.ICON_TYPE_ICON) {
			ShowIcon(imgTransaction, R.array.Icons, Integer.valueOf(icon),
					typeIcon);
		} else if (typeIcon == BaseActivity.ICON_TYPE_IMAGE) {
			if (ServiceTools.ExistFile(icon)) {
				Bitmap bitmap = BitmapFactory.decodeFile(icon);
				bitmap = ServiceTools.RoundImage(bitmap);
				if (bitmap != null) {
					Drawable drawableOutcome = new BitmapDrawable(
							getActivity().getResources(), bitmap);
					drawableOutcome.setBounds(
							0,
							0,
							ServiceTools.convertDipToPixels(getActivity(),
									50),
							ServiceTools.convertDipToPixels(getActivity(),
									50));
					imgTransaction.setImageDrawable(drawableOutcome);
				}
			}
		}

		tvTitle.setText(getString(R.string.str_account_sync) + " "
				+ account.getName());

		if (android.os.Build.VERSION.SDK_INT < 11) {
			// **** CODE FOR API LOWER THAN 11 ****//
			tvRealAmount.setTextColor(Color.WHITE);
			tvCurrentAmount.setTextColor(Color.WHITE);
			txtCurrentAmount.setTextColor(Color.WHITE);
			tvBedBes.setTextColor(Color.WHITE);
		} else {

			// **** THIS IS THE CODE FOR API HIGHER THAN 11 ****//

			tvRealAmount.setTextColor(Color.BLACK);
			tvCurrentAmount.setTextColor(Color.BLACK);
			txtCurrentAmount.setTextColor(Color.BLACK);
			tvBedBes.setTextColor(Color.BLACK);
		}

		// the signed remain is used for syncing, the shown amount is unsigned
		final long syncRemain = amountRemain;
		// Example: a stored balance of -3000 syncs as -3000 but is displayed as "3,000".
		Long shownRemain = amountRemain;

		// The initial highlight follows the sign of the balance and sets Act_Main.PositionMain to
		// match, so OK without a tap keeps the sign shown; taps on the three buttons below change it.
		if (amountRemain > 0) {
			Act_Main.PositionMain = 0;

			btnCreditor.setSelected(false);
			btnDebtor.setSelected(true);
			btnIncalculablead.setSelected(false);

			btnCreditor.setTextColor(getResources().getColor(R.color.dark_gray));
			btnDebtor.setTextColor(getResources().getColor(R.color.White));
			btnIncalculablead.setTextColor(getResources().getColor(
					R.color.dark_gray));

		} else if (amountRemain < 0) {
			Act_Main.PositionMain = 1;
			shownRemain = amountRemain * -1;

			btnCreditor.setSelected(true);
			btnDebtor.setSelected(false);
			btnIncalculablead.setSelected(false);

			btnCreditor.setTextColor(getResources().getColor(R.color.White));
			btnDebtor.setTextColor(getResources().getColor(R.color.dark_gray));
			btnIncalculablead.setTextColor(getResources().getColor(
					R.color.dark_gray));

		} else if (amountRemain == 0) {
			Act_Main.PositionMain = 2;

			btnCreditor.setSelected(false);
			btnDebtor.setSelected(false);
			btnIncalculablead.setSelected(true);

			btnCreditor.setTextColor(getResources().getColor(R.color.dark_gray));
			btnDebtor.setTextColor(getResources().getColor(R.color.dark_gray));
			btnIncalculablead.setTextColor(getResources()
					.getColor(R.color.White));

			// A zero balance starts in the settled state with the amount field disabled; if left
			// empty, OK syncs a real amount of 0.
			edtReal.setEnabled(false);
		}

		txtCurrentAmount.setText(String.format(Locale.US, "%,d", shownRemain)
				+ " " + BaseActivity.CurencyUnit);

		// Same self-removing reformat watcher as the bank dialog.
		edtReal.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				edtReal.removeTextChangedListener(this);
				edtReal.setText(ServiceTools.GetMoneyFormat(s.toString()));
				edtReal.setSelection(edtReal.getText().length());
				edtReal.addTextChangedListener(this);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (dba == null)
					dba = new DbAdapter(getActivity());
				dba.open();
				Account accountSyncTemp;
				long RealAccount = 0;
				accountSyncTemp = dba.GetAccount(Act_Main.IDAccountSync);
				dba.close();

				// Blank input means 0; commas are stripped before parsing, and a parse failure
				// leaves 0.
				if (edtReal.getText().toString().trim().equals(""))
					RealAccount = 0;
				else {
					try {
						RealAccount = Long.valueOf(edtReal.getText().toString()
								.replace(",", ""));

					} catch (Exception e) {

					}

				}

				if (accountSyncTemp == null) {// حساب سینک وجود ندارد

					if (Act_Main.CreateSyncAccount() != -1) {

						dba.open();
						Account accountSync = dba.GetAccount(Act_Main.IDAccountSync);
						Account newAccountToSync = dba.GetAccount(id);
						dba.close();


						// Creditor position: entering 500 syncs as -500. Positions 0 and 2 keep
						// the entered value positive.
						if (Act_Main.PositionMain == 1)
							RealAccount = RealAccount * -1;

						Act_Main.SyncMoney(syncRemain, RealAccount,
								accountSync, newAccountToSync);
					}
				} else {

					if (Act_Main.PositionMain == 1)
						RealAccount = RealAccount * -1;

					dba.open();
					Account accountSync = dba
							.GetAccount(Act_Main.IDAccountSync);
					Account newAccountToSync = dba.GetAccount(id);
					dba.close();

					Act_Main.SyncMoney(syncRemain, RealAccount, accountSync,
							newAccountToSync);
				}
				// Refresh and dismiss run even when creating the sync account fails and no sync
				// happens.
				act_main.RefreshAccountAmount();
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		final Button btnIncalculable = btnIncalculablead;
		final EditText amountField = edtReal;
		// Creditor tap: PositionMain 1, and the amount field becomes editable again after a
		// settled state.
		btnCreditor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnCreditor.setSelected(true);
				btnDebtor.setSelected(false);
				btnIncalculable.setSelected(false);

				btnCreditor.setTextColor(getResources()
						.getColor(R.color.White));
				btnDebtor.setTextColor(getResources().getColor(R.color.dark_gray));
				btnIncalculable.setTextColor(getResources().getColor(
						R.color.dark_gray));

				Act_Main.PositionMain = 1;
				amountField.setEnabled(true);

			}
		});

		// Debtor tap: PositionMain 0 with the field editable, so the entered amount is synced as a
		// positive value.
		btnDebtor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				btnCreditor.setSelected(false);
				btnDebtor.setSelected(true);
				btnIncalculable.setSelected(false);

				btnCreditor.setTextColor(getResources().getColor(R.color.dark_gray));
				btnDebtor.setTextColor(getResources().getColor(R.color.White));
				btnIncalculable.setTextColor(getResources().getColor(
						R.color.dark_gray));

				Act_Main.PositionMain = 0;
				amountField.setEnabled(true);

			}
		});

		// Settled tap: PositionMain 2 and the field is forced to "0" and disabled. The setText
		// goes through the reformat watcher, and OK then parses 0.
		btnIncalculablead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btnCreditor.setSelected(false);
				btnDebtor.setSelected(false);
				btnIncalculable.setSelected(true);

				btnCreditor.setTextColor(getResources().getColor(R.color.dark_gray));
				btnDebtor.setTextColor(getResources().getColor(R.color.dark_gray));
				btnIncalculable.setTextColor(getResources().getColor(
						R.color.White));

				Act_Main.PositionMain = 2;
				amountField.setText("0");
				amountField.setEnabled(false);

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new android.view.ContextThemeWrapper(getActivity(),
						ModeDevice == BaseActivity.MODE_PHONE ? R.style.alertDialog
								: R.style.alertDialog));
		builder.setView(view).setIcon(R.drawable.warning_32x32);
		dialog = builder.create();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.show();

		if (ModeDevice == BaseActivity.MODE_TABLET) {
			int width_tablet = BaseActivity.getWidth_Dialog(getActivity());
			dialog.getWindow().setLayout(width_tablet,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	/**
	 * Archive confirmation using its own local dialog rather than the shared dialog field. OK sets
	 * the archive flag on the passed Account and saves it, then removes it from Act_Main.accounts.
	 * Act_Main.AccountId is set to 0 before the refresh, and the pager returns to the page it was
	 * on.
	 */
	public void DialogArchive(final Account account) {
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_message, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		Button btnOk = (Button) view.findViewById(R.id.btnOk);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		Drawable previousDrawableOk = getResources().getDrawable(
				R.drawable.img_btn_dlg_ok);
		Drawable previousDrawableCancel = getResources().getDrawable(
				R.drawable.img_btn_dlg_cancel);

		previousDrawableOk.setColorFilter(new PorterDuffColorFilter(
				getResources().getColor(R.color.default_galrebex_color),
				PorterDuff.Mode.SRC_IN));

		btnOk.setTextColor(getResources()
				.getColor(R.color.default_galrebex_color));
		btnCancel.setTextColor(getResources().getColor(
				R.color.dark_gray_budget));
		btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableOk, null);
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null,
				previousDrawableCancel, null);

		tvMessage.setTypeface(BaseActivity.font_yekan);
		tvTitle.setTypeface(BaseActivity.font_yekan);
		btnOk.setTypeface(BaseActivity.font_yekan);
		btnCancel.setTypeface(BaseActivity.font_yekan);

		tvMessage.setText(R.string.ArchiveQuestion);
		tvTitle.setText(R.string.Message);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new android.view.ContextThemeWrapper(getActivity(),
						ModeDevice == BaseActivity.MODE_PHONE ? R.style.alertDialog
								: R.style.alertDialog));
		builder.setView(view);
		final AlertDialog dialogArchiveAccount = builder.create();
		dialogArchiveAccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogArchiveAccount.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialogArchiveAccount.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialogArchiveAccount.show();

		if (ModeDevice == BaseActivity.MODE_TABLET) {
			int width_tablet = BaseActivity.getWidth_Dialog(getActivity());
			dialogArchiveAccount.getWindow().setLayout(width_tablet,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		dialogArchiveAccount.setCanceledOnTouchOutside(true);
		dialogArchiveAccount.setCancelable(true);

		// Listeners are attached after show; this works because clicks can only arrive once the
		// dialog is on screen.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (dba == null)
					dba = new DbAdapter(getActivity());
				dba.open();
				account.setIsArchive(BaseActivity.IS_Archive);
				dba.UpdateAccount(account);

				dba.close();
				// remove from local list
				Act_Main.accounts.remove(account);
				int selCurrentItem = pager.getCurrentItem();
				Act_Main.AccountId = 0;
				act_main.RefreshAccountAmount();
				adapter.notifyDataSetChanged();
				pager.setCurrentItem(selCurrentItem);

				dialogArchiveAccount.dismiss();

			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogArchiveAccount.cancel();
			}
		});
	}

	/**
	 * Looks up the drawable id at the given position in a typed array resource, with -1 if there
	 * is none. The TypedArray is recycled as soon as the id is read. The drawable is cast to
	 * BitmapDrawable, so the resource has to be a bitmap. Built-in icons are redrawn rounded; the
	 * returned bitmap is the unrounded one.
	 */
	private Bitmap ShowIcon(ImageView img, int resArray, int position, int type) {
		TypedArray imgs = getResources().obtainTypedArray(resArray);
		int id = imgs.getResourceId(position, -1);
		imgs.recycle();
		img.setImageResource(id);

		Drawable dr = img.getDrawable();
		Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
		if (type == BaseActivity.ICON_TYPE_ICON)
			img.setImageBitmap(ServiceTools.RoundImage(bitmap));
		return bitmap;
	}

	/**
	 * Pages come from Act_Main.CONTENT, titles wrap by modulo, and icons come from Act_Main.ICONS
	 * by index. Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
	 * pages, which is how new account data reaches them.
	 */
	class AccountsListAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {
		public AccountsListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			// A NullPointerException during state restore is swallowed, leaving pages to be built
			// fresh by getItem.
			try {
				super.restoreState(arg0, arg1);
			} catch (NullPointerException e) {
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return Act_Main.CONTENT[position % Act_Main.CONTENT.length];
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return Act_Main.CONTENT.length;
		}

		@Override
		public int getIconResId(int index) {
			return Act_Main.ICONS[index];
		}

		/**
		 * Each page gets a new fragment built from the shared Act_Main.accounts list, the currency
		 * unit and the device mode. The fragment holds a back reference to this fragment and is
		 * recorded in accListFragN for positions 0 to 2; higher positions are not recorded.
		 */
		@Override
		public Fragment getItem(int position) {
			AccountsListFragment accListFragment = AccountsListFragment
					.newInstance(getActivity(), position, Act_Main.accounts,
							BaseActivity.CurencyUnit, ModeDevice);
			accListFragment.mainFragment = getFragment();

			if (position == 0)
				accListFrag1 = accListFragment;
			else if (position == 1)
				accListFrag2 = accListFragment;
			else if (position == 2)
				accListFrag3 = accListFragment;

			return accListFragment;
		}
	}

	public SettingMenuAnimation getBtnMenu() {
		return btnMenu;
	}

	/**
	 * Writes the static field, so the new menu replaces the one used by every instance and by the
	 * popup click handlers.
	 */
	public void setBtnMenu(SettingMenuAnimation btnMenu) {
		MainFragment.btnMenu = btnMenu;
	}

	/**
	 * Lets the inner adapter pass the outer fragment instance to each page fragment.
	 */
	public MainFragment getFragment() {
		return this;
	}

}
