/*
 * Lists archived items of four kinds (accounts, cheque transactions, scheduled transactions and
 * categories) in one ListView and lets the user mark a chosen item as not archived again. The
 * action-bar menu built in ShowListMenu sets archive_type, and RefreshView uses it to pick one of
 * four adapters. Each refresh first calls getData, which reloads every list from DbAdapter for the
 * current TAB_TYPE, and the income and outcome tabs change TAB_TYPE and refresh through the tab
 * listener. Unarchiving always goes through DialogUnarchive. On phones it is reached by tapping a
 * row and then the drawer button; on tablets it is reached from a per-row popup menu. The row
 * index it receives points into the lists from the last getData call, so those lists must match
 * what the adapter shows.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.GroupCategory;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity state is shared by the anonymous listeners and inner adapters below; archive_type and
 * TAB_TYPE together decide which list is loaded and shown.
 */
public class Act_Archives extends BaseActivity {
    LinearLayout archive_btn;
    private Context mContext;
    private ListPopupWindow popupwindow;
    public ShowAccountsArrayAdapter accountAdapter;
    public ShowChecksArrayAdapter chequeAdapter;
    public ShowTransactionsArrayAdapter scheduleTransAdapter;
    private ShowCategoryArrayAdapter categoryAdapter;
    private ArrayList<GroupCategory> arrayGroupCat;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerLeft;
    private List<Transaction> chequeTransaction = new ArrayList<>();

    private ActionBarDrawerToggle mDrawerToggle;

    private ListView listView;
    private TabHost mTabHost;
    private TabWidget tabs;

    /**
     * Set only when ModeDevice is MODE_TABLET: SMALL_TABLET when the isSmallerTablet resource is
     * true, otherwise LARGE_TABLET.
     */
    private int ModeTablet;
    /**
     * MODE_PHONE or MODE_TABLET, taken from the isTablet resource in onCreate; adapters and click
     * handlers branch on it to show per-row menus or use the drawer.
     */
    private int ModeDevice;

    private LinearLayout btnUnArchive;

    private String[] arrWeek;

    private DbAdapter dba;

    private TextView text1, text2;

    /**
     * Compared with each scheduled transaction's id on tablets to mark that row selected; with -1
     * no row matches.
     */
    private long TransactionId = -1;
    /**
     * Row index of the last tapped list item, later passed to DialogUnarchive by the drawer's
     * unarchive button.
     */
    private int pos = 0;

    TextView txt_archive;

    /**
     * Type argument for every DbAdapter query in getData; the tab listener replaces it with
     * INCOME_TYPE or OUTCOME_TYPE.
     */
    private int TAB_TYPE = Act_Archives.CHEQUE_DARYAFTI_TYPE;
    private String TAB_OUTCOME = "tab_outcome";
    private String TAB_INCOME = "tab_income";
    /**
     * These four values are the archive_type codes and also the row positions in ShowListMenu.
     * Because they are final with constant initializers, they can serve as switch case labels.
     */
    public final int account = 0;
    public int archive_type = 0;
    public final int check = 1;
    public final int ghest = 2;
    public final int category = 3;
    /**
     * Tracks whether the drawer is open; the drawer callbacks set it and then invalidate the
     * options menu.
     */
    private boolean CheckOpenMenu = false;
    /**
     * Id of a cheque transaction passed in the intent extras; the cheque adapter flashes that row
     * once and then resets this to -1.
     */
    private long selectedTransactionId = -1;
    private int selectedMode = -1;
    /**
     * Rebuilt in every getData call; it holds Category wrappers for archived sub-categories whose
     * parent matches the current tab type.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * All categories of the current type, archived or not, used only to match sub-categories to a
     * parent.
     */
    private List<Category> Allcats;
    private List<SubCategory> subcats;// sub categories
    /**
     * The list the category adapter shows and DialogUnarchive indexes: archived categories first,
     * then the sub-category wrappers.
     */
    private List<Category> cats;
    private List<Account> accounts;
    private List<Transaction> scheduleTransactions = new ArrayList<>();

    /**
     * Phones and small tablets are locked to portrait, while large tablets keep free orientation.
     * init must run after setContentView because it looks up views in that layout. It must also
     * run before RefreshView, which sets an adapter on listView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }
        mContext = this;
        setContentView(R.layout.archives);
        arrWeek = getResources().getStringArray(R.array.DayOfWeekName);
        Bundle bundle = getIntent().getExtras();
        // Both extras are optional; without them selectedTransactionId and selectedMode stay -1.
        if (bundle != null) {
            if (bundle.containsKey(__Key_Search_Id))
                selectedTransactionId = bundle.getLong(__Key_Search_Id);
            if (bundle.containsKey(__Key_Mode)) {
                selectedMode = bundle.getInt(__Key_Mode);
            }
        }


        dba = new DbAdapter(this);

        init();
        // The start view is accounts (archive_type 0), and accounts are not split into income and
        // outcome, so the tab strip stays hidden until another kind is chosen.
        tabs.setVisibility(View.GONE);
        RefreshView(TAB_TYPE, archive_type);

        // Replaces the action-bar title with a custom view that stretches across the bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = getLayoutInflater();
            View v = inflator.inflate(R.layout.actionbar_title, null);


            v.setLayoutParams(new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, 1.0f));

            TextView textviewTitle = (TextView) v.findViewById(R.id.actionbar_title);
            textviewTitle.setText(getString(R.string.str_archive_items));
            textviewTitle.setTextSize(19);

            textviewTitle.setTypeface(font_yekan);

            getSupportActionBar().setCustomView(v);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            // The drawer is locked closed in init, so on phones this call is the only way it
            // opens; tablets only record the position here and rely on the per-row menu.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (ModeDevice != MODE_TABLET)
                    mDrawerLayout.openDrawer(mDrawerLeft);

                pos = position;

            }
        });
        btnUnArchive.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {

                // Uses the position from the most recent row tap, which is 0 if no row was tapped
                // yet.
                DialogUnarchive(pos, archive_type);

                mDrawerLayout.closeDrawer(mDrawerLeft);

            }

        });

        mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
            // The tags come from setupTab in ShowListMenu; other tags leave TAB_TYPE unchanged and
            // do not refresh.
            public void onTabChanged(String tabId) {
                if (TAB_INCOME.equals(tabId)) {
                    TAB_TYPE = INCOME_TYPE;
                    RefreshView(TAB_TYPE, archive_type);
                } else if (TAB_OUTCOME.equals(tabId)) {
                    TAB_TYPE = OUTCOME_TYPE;
                    RefreshView(TAB_TYPE, archive_type);
                }

            }
        });

    }

    /**
     * Reloads all data and then builds a new adapter for the requested kind, so every call shows
     * fresh database content. For an archive_type outside 0 to 3 the data is reloaded but the list
     * keeps its old adapter.
     */
    public void RefreshView(int tab_type, int archive_type) {
        getData(tab_type);
        switch (archive_type) {

            case account:


                accountAdapter = new ShowAccountsArrayAdapter(Act_Archives.this, R.layout.lst_accounts_row, accounts);
                listView.setAdapter(accountAdapter);


                break;
            case check:


                chequeAdapter = new ShowChecksArrayAdapter(Act_Archives.this, R.layout.lst_checks_row,
                        chequeTransaction);
                listView.setAdapter(chequeAdapter);


                break;

            case ghest:

                scheduleTransAdapter = new ShowTransactionsArrayAdapter(Act_Archives.this, R.layout.lst_transactions_row,
                        scheduleTransactions);
                listView.setAdapter(scheduleTransAdapter);


                break;

            case category:
                categoryAdapter = new ShowCategoryArrayAdapter(Act_Archives.this, R.layout.lst_accounts_row, cats);
                listView.setAdapter(categoryAdapter);

                break;
        }

    }

    /**
     * Runs four kinds of query on each call, whichever list will be shown. Sub-categories are
     * fetched without a type and are kept only when their parent id matches a category of this
     * type. For example, with categories 5 and 7 and archived sub-categories whose parents are 5
     * and 9, only the child of 5 is added. A matching child is appended even if its parent is not
     * archived.
     */
    private void getData(int tab_type) {
        dba.open();
        Allcats = dba.GetAllCategories(tab_type, IS_Archive);
        Allcats.addAll(dba.GetAllCategories(tab_type, IS_NOT_Archive));
        // A separate query result from Allcats, so appending the sub-category wrappers to it does
        // not affect Allcats.
        cats = dba.GetAllCategories(tab_type, IS_Archive);
        subcats = dba.GetAllSubCategoriesList(IS_Archive);
        categories = new ArrayList<>();

        for (int i = 0; i < Allcats.size(); i++) {
            for (int j = 0; j < subcats.size(); j++) {
                if (Allcats.get(i).getId() == subcats.get(j).getParent_Id()) {
                    Category category = new Category();
                    // The wrapper takes the sub-category id, not the parent's. DialogUnarchive
                    // relies on this and uses IsSubCat to look the id up as a sub-category.
                    category.setId(subcats.get(j).getId());
                    category.setColor(subcats.get(j).getColor());
                    category.setName(subcats.get(j).getName());
                    category.setType(TAB_TYPE);
                    category.setIsSubCat(1);
                    categories.add(category);

                }
            }
        }

        cats.addAll(categories);
        accounts = dba.GetAllAccountWithTotalAmount(IS_Archive);
        chequeTransaction = dba.GetAllCheckTransactionsByType(tab_type, IS_Archive);
        scheduleTransactions = dba.GetAllScheduledTransactionsByType(tab_type, IS_Archive);
    }

    /**
     * Caches views and sets up the drawer. mTabHost.setup() must be called before any tab is added
     * in setupTab.
     */
    private void init() {
        listView = (ListView) findViewById(R.id.lst);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabs = (TabWidget) findViewById(android.R.id.tabs);
        btnUnArchive = (LinearLayout) findViewById(R.id.btnUnArchive);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);

        text1.setTypeface(font_yekan);
        text2.setTypeface(font_yekan);


        mTabHost.setup();

        mDrawerLeft = (LinearLayout) findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setFocusableInTouchMode(false);

        mDrawerLeft.bringToFront();

        // The open and close callbacks only update CheckOpenMenu and rebuild the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_add_contact,
                R.string.AccFavorite, R.string.AccFavorite) {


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
        // Swiping cannot open the drawer; only the openDrawer call in the item click handler does.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mDrawerLeft);
        mDrawerLayout.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);

    }

    /**
     * Every tab uses the same list view as its content, so changing tabs only changes TAB_TYPE and
     * reloads data into that list.
     */
    private void setupTab(final String tabText, int contentId, String tag, int imageId) {
        View tabview = createTabView(mTabHost.getContext(), tabText, imageId);

        TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(contentId);
        mTabHost.addTab(setContent);
    }

    /**
     * Static, so font_yekan must be a static field; the icon and title come from the arguments.
     */
    private static View createTabView(final Context context, final String text, final int imageId) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_bg_with_icon_default, null);
        TextView tv = (TextView) view.findViewById(R.id.tvTitle);
        tv.setTypeface(font_yekan);
        tv.setText(text);
        ImageView img = (ImageView) view.findViewById(R.id.imgIcon);

        img.setImageResource(imageId);
        return view;
    }

    /**
     * Shows accounts with their signed totals. The constructor copies the given list into this
     * adapter's own accounts list, which hides the activity field of the same name inside this
     * class.
     */
    private class ShowAccountsArrayAdapter extends ArrayAdapter<Account> {
        List<Account> accounts = new ArrayList<>();
        private int indexAnimatio = -1;
        private final Activity context;

        public ShowAccountsArrayAdapter(final Activity context, final int textViewResourceId, List<Account> accounts) {
            super(context, textViewResourceId, accounts);
            this.context = context;
            this.accounts.addAll(accounts);
        }


        /**
         * Inflates and caches views only when no recycled row is passed; each call then rebinds
         * every field so recycled rows show no stale values.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.lst_accounts_row, null);
                viewHolder = new ViewHolder();
                viewHolder.lstAccountRowLayout = (LinearLayout) view.findViewById(R.id.lstAccountRowLayout);
                viewHolder.TitleLabel = (TextView) view.findViewById(R.id.tvTitle);
                viewHolder.AmountLabel = (TextView) view.findViewById(R.id.tvAmount);
                viewHolder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                viewHolder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
                viewHolder.imgType = (ImageView) view.findViewById(R.id.imgType);

                viewHolder.drag_handle = (ImageView) view.findViewById(R.id.drag_handle);
                viewHolder.imgMenu = (LinearLayout) view.findViewById(R.id.imgMenu);
                viewHolder.btnMenu = (ImageView) view.findViewById(R.id.btnMenu);

                viewHolder.TitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                viewHolder.AmountLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                viewHolder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                viewHolder.tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // On tablets, highlights the row whose id equals Act_Main.AccountId.
            if (ModeDevice == MODE_TABLET) {
                if (Act_Main.AccountId == accounts.get(position).getId()) {
                    viewHolder.lstAccountRowLayout.setSelected(true);

                } else {
                    viewHolder.lstAccountRowLayout.setSelected(false);

                }
            }


            if (Act_Main.SortList)
                viewHolder.drag_handle.setVisibility(View.VISIBLE);
            else
                viewHolder.drag_handle.setVisibility(View.GONE);

            viewHolder.TitleLabel.setText(this.accounts.get(position).getName());
            viewHolder.tvDesc.setText(this.accounts.get(position).getDescription());

            // The account's total. For type 2 its sign picks the Creditor or Debtor label, and
            // only the absolute value is shown.
            long Remind = this.accounts.get(position).getSum();

            // Cleared first because a recycled row may still hold a status from another account.
            viewHolder.tvStatus.setText("");

            int type = this.accounts.get(position).getType();
            int typeIcon = this.accounts.get(position).getTypeIcon();
            String accountIcon = this.accounts.get(position).getIcon();
            // Type 0 and type 1 get fixed icons. For type 2, id 0 always gets the balance icon and
            // other ids get a person icon that changes with the sign of the total.
            if (type == 0) {

                viewHolder.imgType.setImageResource(R.drawable.bank);
            } else if (type == 1) {
                viewHolder.imgType.setImageResource(R.drawable.money);
            } else if (type == 2) {
                if (this.accounts.get(position).getId() == 0) {
                    viewHolder.imgType.setImageResource(R.drawable.ic_slidemenu_balance);
                } else {
                    viewHolder.imgType.setImageResource(R.drawable.people);
                }

                // A negative total is shown as positive with the Creditor label; for example,
                // -1500 is shown as 1,500 with Creditor. A zero total keeps the empty status and
                // the default person icon.
                if (Remind < 0) {
                    viewHolder.tvStatus.setText(getString(R.string.Creditor));
                    Remind = Remind * -1;
                    if (this.accounts.get(position).getId() == 0) {
                        viewHolder.imgType.setImageResource(R.drawable.ic_slidemenu_balance);
                    } else {
                        viewHolder.imgType.setImageResource(R.drawable.img_debtor_user);
                    }
                } else if (Remind > 0) {
                    viewHolder.tvStatus.setText(getString(R.string.Debtor));
                    if (this.accounts.get(position).getId() == 0) {
                        viewHolder.imgType.setImageResource(R.drawable.ic_slidemenu_balance);
                    } else {
                        viewHolder.imgType.setImageResource(R.drawable.img_creditor_user);
                    }
                }
            }
            // Bank and icon types keep the image set above. Only the image type replaces it, and
            // only when the file exists and decodes.
            if (typeIcon == BaseActivity.ICON_TYPE_BANK || typeIcon == BaseActivity.ICON_TYPE_ICON) {
            } else if (typeIcon == BaseActivity.ICON_TYPE_IMAGE) {
                if (ServiceTools.ExistFile(accountIcon)) {

                    Bitmap bitmap;
                    bitmap = BitmapFactory.decodeFile(accountIcon);
                    bitmap = ServiceTools.RoundImage(bitmap);
                    if (bitmap != null) {
                        Drawable d = new BitmapDrawable(ctx.getResources(), bitmap);
                        d.setBounds(0, 0, ServiceTools.convertDipToPixels(ctx, 50),
                                ServiceTools.convertDipToPixels(ctx, 50));
                        viewHolder.imgType.setImageDrawable(d);

                    }
                }
            }
            // Every row's icon is forced to 50 dp square, whatever image was set.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ServiceTools.convertDipToPixels(ctx, 50),
                            ServiceTools.convertDipToPixels(ctx, 50));
            params.setMargins(0, 0, 10, 0);
            viewHolder.imgType.setLayoutParams(params);

            // Locale.US grouping gives comma thousands separators, e.g. 1234567 is shown as
            // 1,234,567, followed by the currency unit.
            viewHolder.AmountLabel.setText(String.format(Locale.US, "%,d", Long.valueOf(Remind)) + " " + CurencyUnit);
            if (indexAnimatio != position) {
                viewHolder.lstAccountRowLayout.setBackgroundResource(R.drawable.lst_row_bg);
            } else {
                indexAnimatio = -1;
                Utils.startAnimationChangeColor(viewHolder.lstAccountRowLayout, Color.WHITE,
                        getContext().getResources().getColor(R.color.default_galrebex_color));
            }
            // The per-row menu is wired only on tablets; phones reach unarchive through the drawer
            // instead.
            if (ModeDevice == MODE_TABLET) {
                viewHolder.btnMenu.setTag(position);
                viewHolder.imgMenu.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ShowListMenuPopUp(v, viewHolder.imgMenu, position);

                    }
                });
            }

            return view;
        }

        private class ViewHolder {
            public ImageView imgType;
            public TextView AmountLabel;
            public TextView TitleLabel;
            public LinearLayout lstAccountRowLayout;
            public TextView tvStatus;
            public TextView tvDesc;
            public ImageView drag_handle;
            public LinearLayout imgMenu;
            public ImageView btnMenu;

        }
    }

    /**
     * Shows scheduled transactions. It keeps a reference to the same list the activity passes in,
     * so index lookups in Populate match getItem.
     */
    private class ShowTransactionsArrayAdapter extends ArrayAdapter<Transaction> {
        private final Activity context;
        private List<Transaction> trans = new ArrayList<>();

        public ShowTransactionsArrayAdapter(final Activity context, final int textViewResourceId, List<Transaction> trans) {
            super(context, textViewResourceId, trans);
            this.context = context;
            this.trans = trans;

        }

        /**
         * The row view is reused whenever possible, and Populate rebinds all fields for the item
         * at this position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final Transaction objTran = getItem(position);
            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.lst_scheduled_transaction_row, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.Populate(objTran, position);

            return view;
        }

        class ViewHolder {
            public TextView AmountLabel;
            public TextView DateLabel;
            public TextView NameLabel;
            public TextView CatLabel;
            public ImageView imgSettlementStatus;
            public LinearLayout ColorPanel;
            public LinearLayout llitem;
            public LinearLayout llMenu;
            public ImageView btnMenu;

            public ViewHolder(final View view) {
                this.AmountLabel = (TextView) view.findViewById(R.id.tvTransAmount);
                this.DateLabel = (TextView) view.findViewById(R.id.tvTransDate);
                this.NameLabel = (TextView) view.findViewById(R.id.tvTransName);
                this.imgSettlementStatus = (ImageView) view.findViewById(R.id.imgSettlementStatus);
                this.CatLabel = (TextView) view.findViewById(R.id.tvTransCat);
                this.ColorPanel = (LinearLayout) view.findViewById(R.id.TransactionColorPanel);
                this.llitem = (LinearLayout) view.findViewById(R.id.item);
                this.llMenu = (LinearLayout) view.findViewById(R.id.llMenu);
                this.btnMenu = (ImageView) view.findViewById(R.id.btnMenu);

                NameLabel.setTypeface(font_yekan);
                AmountLabel.setTypeface(font_yekan);
                DateLabel.setTypeface(font_yekan);
                CatLabel.setTypeface(font_yekan);

            }

            /**
             * Fills one row. On tablets it also tags the row with the transaction id, tags the
             * menu with the position, and marks the row selected when the id equals TransactionId.
             */
            public void Populate(final Transaction transaction, final int position) {


                if (ModeDevice == MODE_TABLET) {

                    llitem.setTag(transaction.getId());
                    llMenu.setTag(position);

                    if (transaction.getId() == TransactionId) {
                        llitem.setSelected(true);
                    } else {
                        llitem.setSelected(false);
                    }
                    llMenu.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowListMenuPopUp(v, llMenu, position);
                        }
                    });
                }
                llitem.setBackgroundResource(R.drawable.lst_row_bg);
                // The amount is kept as a string and must parse as a long, or parseLong throws.
                long Amount = Long.parseLong(transaction.getAmount());
                AmountLabel.setText(String.format(Locale.US, "%,d", Amount) + " " + CurencyUnit);
                int type1 = trans.get(position).getType();
                AmountLabel.setTextColor(Color.BLACK);
                // Type 0 takes one amount color and any other type takes the second; a zero amount
                // is reset to black after this choice.
                if (type1 == 0) {

                    AmountLabel.setTextColor(Color.parseColor("#e31500"));
                } else {
                    AmountLabel.setTextColor(Color.parseColor("#51bf0e"));
                }
                if (Amount == 0) {
                    AmountLabel.setTextColor(Color.BLACK);
                }

                Calendar cal = Calendar.getInstance();

                // The date string is epoch milliseconds; it is converted to a civil date and then
                // to a Persian date for display.
                cal.setTimeInMillis(Long.valueOf(transaction.getDate()));

                CivilDate civilDate = new CivilDate();
                civilDate.setCalendar(cal);

                PersianDate persianDate = DateConverter.civilToPersian(civilDate);

                String dow;

                // Calendar gives 1 for Sunday through 7 for Saturday. Value 7 maps to arrWeek[0]
                // and the others index arrWeek directly, e.g. Monday (2) uses arrWeek[2].
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek == 0 || dayOfWeek == 7) {
                    dow = arrWeek[0];
                } else {
                    dow = arrWeek[dayOfWeek];
                }

                DateLabel.setText(dow + " " + persianDate.getDayOfMonth() + " " + persianDate.getMonthName() + " "
                        + persianDate.getYear());
                NameLabel.setText(transaction.getName());
                // Settlement 0 hides the status icon; any other value shows the not-paid image.
                if (trans.get(position).getSettlement() == 0) {
                    imgSettlementStatus.setVisibility(View.INVISIBLE);
                } else {
                    {
                        imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
                        imgSettlementStatus.setVisibility(View.VISIBLE);
                    }
                }

                // Null and empty category names both hide the label, so the row keeps its height.
                if (transaction.getCatName() == null || transaction.getCatName().equals("")) {
                    CatLabel.setVisibility(View.INVISIBLE);
                } else {
                    CatLabel.setText(transaction.getCatName());
                    CatLabel.setVisibility(View.VISIBLE);
                }
                if (transaction.getCatColor() == null || transaction.getCatColor().equals("")) {
                    ColorPanel.setVisibility(View.INVISIBLE);
                } else {
                    // The stored color must be a decimal integer string holding an ARGB value;
                    // Integer.valueOf throws on anything else.
                    ColorPanel.setBackgroundColor(Integer.valueOf(transaction.getCatColor()));
                    ColorPanel.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * Shows archived categories and sub-category wrappers from cats; each row is filled by
     * Holder.PopulateCatDrag.
     */
    private class ShowCategoryArrayAdapter extends ArrayAdapter<Category> {
        private Activity context;
        private List<Category> Category = new ArrayList<>();

        public ShowCategoryArrayAdapter(Activity context, int resource, List<Category> categories) {
            super(context, resource, categories);
            this.context = context;
            Category = categories;

        }

        public View getView(final int position, View view, ViewGroup parent) {
            Category objCategory = getItem(position);
            Holder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.lst_category_row, null);

                holder = new Holder(view);
                view.setTag(holder);

            } else {
                holder = (Holder) view.getTag();
            }
            holder.PopulateCatDrag(objCategory, position);

            return view;
        }

    }

    /**
     * Shows cheque transactions with number, account, subject and a Persian date. It also flashes
     * the row whose id came in the intent.
     */
    private class ShowChecksArrayAdapter extends ArrayAdapter<Transaction> {
        private final Activity context;
        List<Transaction> trans;

        public ShowChecksArrayAdapter(final Activity context, final int textViewResourceId, List<Transaction> trans) {
            super(context, textViewResourceId, trans);
            this.context = context;
            this.trans = trans;
        }

        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.lst_checks_row, null);
                viewHolder = new ViewHolder();

                viewHolder.AmountLabel = (TextView) view.findViewById(R.id.tvCheckAmount);
                viewHolder.item = (LinearLayout) view.findViewById(R.id.item);
                viewHolder.imgMenu = (LinearLayout) view.findViewById(R.id.imgMenu);
                viewHolder.DateLabel = (TextView) view.findViewById(R.id.tvCheckDate);
                viewHolder.NameLabel = (TextView) view.findViewById(R.id.tvCheckName);
                viewHolder.AccLabel = (TextView) view.findViewById(R.id.tvCheckAcc);
                viewHolder.CheckSubject = (TextView) view.findViewById(R.id.tvCheckSubject);
                viewHolder.imgSettlementStatus = (ImageView) view.findViewById(R.id.imgSettlementStatus);
                viewHolder.CheckSubject.setTypeface(font_yekan);
                viewHolder.NameLabel.setTypeface(font_yekan);
                viewHolder.AccLabel.setTypeface(font_yekan);
                viewHolder.DateLabel.setTypeface(font_yekan);
                viewHolder.AmountLabel.setTypeface(font_yekan);
                // Set only when a row is first inflated, since the device mode does not change
                // while the activity runs.
                if (ModeDevice == MODE_TABLET) {
                    viewHolder.imgMenu.setVisibility(View.VISIBLE);
                }

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Set on every bind so that a recycled row's listener uses the current position.
            if (ModeDevice == MODE_TABLET) {
                viewHolder.imgMenu.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        ShowListMenuPopUp(v, viewHolder.imgMenu, position);

                    }
                });
            }

            if (trans.get(position).getSettlement() == 0) {
                viewHolder.imgSettlementStatus.setVisibility(View.INVISIBLE);
            } else {
                {
                    viewHolder.imgSettlementStatus.setImageResource(R.drawable.img_transaction_not_paid);
                    viewHolder.imgSettlementStatus.setVisibility(View.VISIBLE);
                }
            }

            Transaction checkTran = trans.get(position);
            // Uses the same amount parsing and coloring rules as the scheduled-transaction rows.
            long Amount = Long.parseLong(checkTran.getAmount());

            viewHolder.AmountLabel.setText(String.format(Locale.US, "%,d", Amount) + " " + CurencyUnit);

            int type = checkTran.getType();
            viewHolder.AmountLabel.setTextColor(Color.BLACK);
            if (type == 0) {
                viewHolder.AmountLabel.setTextColor(Color.parseColor("#e31500"));
            } else {
                viewHolder.AmountLabel.setTextColor(Color.parseColor("#51bf0e"));
            }

            if (Amount == 0) {
                viewHolder.AmountLabel.setTextColor(Color.BLACK);
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.valueOf(checkTran.getDate()));
            CivilDate civil = new CivilDate();
            civil.setCalendar(cal);
            PersianDate pDate = DateConverter.civilToPersian(civil);

            viewHolder.DateLabel.setText(pDate.getDayOfMonth() + " " + pDate.getMonthName() + " " + pDate.getYear());

            String NumberStr = getString(R.string.CheckNumber);
            viewHolder.NameLabel.setText(NumberStr + " " + checkTran.getName());
            viewHolder.AccLabel.setText(checkTran.getAccNameFrom());
            String SubjectStr = getString(R.string.CheckSubject);
            viewHolder.CheckSubject.setText(SubjectStr + " " + checkTran.getSubject());
            // Flashes the matching row only once: resetting the id stops later rebinds of this row
            // from repeating the animation.
            if (selectedTransactionId == checkTran.getId()) {
                selectedTransactionId = -1;
                Utils.startAnimationChangeColor(view, getResources().getColor(R.color.listview_item_default_bg),
                        getResources().getColor(R.color.default_galrebex_color));
            }

            return view;
        }

        private class ViewHolder {
            public TextView AmountLabel;
            public LinearLayout item;
            public TextView DateLabel;
            public TextView NameLabel;
            public TextView AccLabel;
            public TextView CheckSubject;
            public LinearLayout imgMenu;
            public ImageView imgSettlementStatus;

        }
    }

    /**
     * View cache for category rows. It assumes the color panel's background is a GradientDrawable;
     * otherwise the casts below throw ClassCastException.
     */
    private class Holder {

        private TextView NameLabel;
        private ImageView ColorPanel;
        private ImageView imgArrow, imgHandle, imgArrowLeft;
        private RelativeLayout rlCategoryItem;
        private LinearLayout llRowItem, imgMenu;

        private Holder(final View view) {
            this.NameLabel = (TextView) view.findViewById(R.id.tvCategoryName);
            this.ColorPanel = (ImageView) view.findViewById(R.id.imgColorPanel);
            this.imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
            this.imgHandle = (ImageView) view.findViewById(R.id.drag_handle);
            this.imgArrowLeft = (ImageView) view.findViewById(R.id.imgArrowLeft);
            this.rlCategoryItem = (RelativeLayout) view.findViewById(R.id.rlCategoryItem);
            this.llRowItem = (LinearLayout) view.findViewById(R.id.llRowItem);
            this.imgMenu = (LinearLayout) view.findViewById(R.id.imgMenu);
            NameLabel.setTypeface(font_yekan);
        }

        /**
         * Sets only the name and the panel color; the arrows, handle and menu are left untouched.
         */
        private void PopulateSub(final Category category) {
            this.NameLabel.setText(category.getName());
            GradientDrawable d = (GradientDrawable) ColorPanel.getBackground();
            d.setColor(Integer.valueOf(category.getColor()));
        }

        /**
         * Hides the arrows and drag handle, sets the color, and tags imgArrow with the row
         * position; isExpanded does not affect the result.
         */
        private void PopulateCat(final GroupCategory category, int position, final boolean isExpanded) {
            NameLabel.setText(category.getName());
            imgArrow.setVisibility(View.GONE);
            imgHandle.setVisibility(View.GONE);
            imgArrowLeft.setVisibility(View.GONE);
            GradientDrawable d = (GradientDrawable) ColorPanel.getBackground();
            d.setColor(Integer.valueOf(category.getColor()));
            imgArrow.setTag(position);
        }

        /**
         * Used by the category adapter. The arrow and drag handle are always hidden, and on
         * tablets the menu button is shown and opens the unarchive popup for this position.
         */
        private void PopulateCatDrag(final Category category, int pos) {
            this.NameLabel.setText(category.getName());
            imgArrow.setVisibility(View.GONE);
            imgHandle.setVisibility(View.GONE);

            if (ModeDevice == MODE_TABLET) {
                imgMenu.setVisibility(View.VISIBLE);
            }

            if (ModeDevice == MODE_TABLET) {
                imgMenu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowListMenuPopUp(view, imgMenu, pos);
                    }
                });
            }

            // Sub-category wrappers get a grey background on whichever row container the layout
            // has; rlCategoryItem is checked first.
            if (category.getIsSubCat() == 1) {
                if (rlCategoryItem != null) {
                    rlCategoryItem.setBackgroundColor(getResources().getColor(R.color.light_gray_subcat));
                }
                else if (llRowItem != null) {
                    llRowItem.setBackgroundColor(getResources().getColor(R.color.light_gray_subcat));
                }
            }


            GradientDrawable d = (GradientDrawable) ColorPanel.getBackground();
            d.setColor(Integer.valueOf(category.getColor()));
        }
    }

    /**
     * Shows a one-item popup whose only entry is unarchive. Any popup still showing from an
     * earlier call is dismissed first, so only one is open at a time.
     */
    private void ShowListMenuPopUp(View v, final View menuView, final int itemPosition) {
        final List<String> array = new ArrayList<>();
        array.add(getString(R.string.str_unarchive));
        if (popupwindow != null) {
            if (popupwindow.isShowing())
                popupwindow.dismiss();
        }
        popupwindow = new ListPopupWindow(this);
        PopupCustomMenuAdapter adapter = new PopupCustomMenuAdapter(this, R.layout.item_custom_popup, array);
        popupwindow.setAdapter(adapter);
        popupwindow.setWidth(getConstant_popupListMenu(Act_Archives.this));

        popupwindow.setAnchorView(v);
        // The background drawable is applied between a first show and dismiss and the final show.
        Drawable d = getResources().getDrawable(R.drawable.popupmenu);

        popupwindow.show();
        popupwindow.dismiss();

        popupwindow.setBackgroundDrawable(d);
        popupwindow.show();
        popupwindow.getListView().setOnItemClickListener(new OnItemClickListener() {
            // The work is posted to menuView, so DialogUnarchive runs after the current click
            // event completes. It uses the adapter position captured when the popup was opened.
            @Override
            public void onItemClick(AdapterView<?> adapterview, View clickedView, final int position_, long id) {
                menuView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] loc = new int[]{ServiceTools.getRelativeLeft(menuView),
                                ServiceTools.getRelativeTop(menuView)};
                        Map<Integer, Integer> pos = new HashMap<>();
                        pos.put(1, loc[0]);
                        pos.put(2, loc[1]);// top
                        pos.put(3, menuView.getWidth());// width
                        pos.put(4, menuView.getHeight());// height


                        DialogUnarchive(itemPosition, archive_type);

                        popupwindow.dismiss();
                    }
                });

            }
        });

    }

    /**
     * The archive menu item uses a custom action view. Tapping its button opens the kind selector
     * anchored at txt_archive, which ShowListMenu later relabels.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.menu_archive, menu);


        MenuItem item = menu.findItem(R.id.action_main_archive);
        View v = item.getActionView();
        ImageView imgSort = (ImageView) v.findViewById(R.id.imgSort);
        txt_archive = (TextView) v.findViewById(R.id.txt_archive);
        archive_btn = (LinearLayout) v.findViewById(R.id.archive_btn);
        txt_archive.setTypeface(font_yekan);
        archive_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowListMenu(txt_archive);

            }
        });

        return true;
    }

    /**
     * Only the home button acts: it finishes with the back animation. Every item, handled or not,
     * reports true.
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

    /**
     * Asks for confirmation, and OK clears the archive flag for the item at pos in the list that
     * matches archive_type. The pos index must still point into the lists from the last getData
     * call, because the update uses those objects directly.
     */
    public void DialogUnarchive(final int pos, final int archive_type) {
        LayoutInflater dialogInflaterUnarchive = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogUnarchiveView = dialogInflaterUnarchive.inflate(R.layout.dialog_message, null);
        TextView tvTitle, tvMessage;
        Button btnOk, btnCancel;

        tvTitle = (TextView) dialogUnarchiveView.findViewById(R.id.tvTitle);
        tvMessage = (TextView) dialogUnarchiveView.findViewById(R.id.tvMessage);
        btnOk = (Button) dialogUnarchiveView.findViewById(R.id.btnOk);
        btnCancel = (Button) dialogUnarchiveView.findViewById(R.id.btnCancel);

        Drawable eye = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
        Drawable btnCancelIcon = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
        // Tints the OK icon with the app color so it matches the OK text color set next.
        eye.setColorFilter(new PorterDuffColorFilter
                (getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
        btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
        btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));

        btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, eye, null);
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, btnCancelIcon, null);

        tvMessage.setTypeface(font_yekan);
        tvTitle.setTypeface(font_yekan);
        btnOk.setTypeface(font_yekan);
        btnCancel.setTypeface(font_yekan);

        tvMessage.setText(R.string.UnArchiveQuestion);
        tvTitle.setText(R.string.Message);


        // Archive Dialog
        AlertDialog.Builder alertDialogBuilderArchive = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.alertDialog));
        alertDialogBuilderArchive.setView(dialogUnarchiveView);
        final AlertDialog dialogArchive = alertDialogBuilderArchive.create();
        dialogArchive.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogArchive.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // This second call replaces the mode from the line before, so the window ends with
        // adjust-resize and the keyboard always hidden.
        dialogArchive.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogArchive.show();
        // On tablets the width from getWidth_Dialog is applied after show(), and the height wraps
        // the content.
        if (ModeDevice == MODE_TABLET) {
            int width = BaseActivity.getWidth_Dialog(this);

            dialogArchive.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        dialogArchive.setCanceledOnTouchOutside(true);
        dialogArchive.setCancelable(true);


        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is recreated only when dba is null; it is opened here and closed
                // after the update.
                if (dba == null)
                    dba = new DbAdapter(Act_Archives.this);
                dba.open();
                switch (archive_type) {
                    // Case values 0, 3, 1 and 2 are the account, category, check and ghest codes.
                    // Any other archive_type updates nothing but still refreshes and closes the
                    // dialog.
                    case 0:
                        accounts.get(pos).setIsArchive(IS_NOT_Archive);
                        dba.UpdateAccount(accounts.get(pos));
                        break;

                    case 3:
                        // Sub-category wrappers carry the sub-category id, so the archived
                        // sub-category row is reloaded by that id. If none is found, nothing
                        // changes.
                        if (cats.get(pos).getIsSubCat() == 1) {
                            SubCategory subCategory = dba.GetSubCategoryWithTypeArchive(cats.get(pos).getId(), IS_Archive);
                            if (subCategory != null) {
                                subCategory.setIsArchive(IS_NOT_Archive);
                                dba.UpdateSubCategory(subCategory);
                            }
                        } else {
                            cats.get(pos).setIsArchive(IS_NOT_Archive);
                            dba.UpdateCategory(cats.get(pos));
                        }
                        break;
                    case 1:
                        chequeTransaction.get(pos).setIsArchive(IS_NOT_Archive);
                        dba.UpdateTransaction(chequeTransaction.get(pos));
                        break;
                    case 2:
                        scheduleTransactions.get(pos).setIsArchive(IS_NOT_Archive);
                        dba.UpdateTransaction(scheduleTransactions.get(pos));
                        break;

                }
                dba.close();
                // Reloads the lists so the unarchived item drops out. Closing the drawer here
                // covers the phone path, where the dialog was opened from the drawer button.
                RefreshView(TAB_TYPE, archive_type);
                mDrawerLayout.closeDrawer(mDrawerLeft);
                dialogArchive.dismiss();

            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogArchive.cancel();
            }
        });

    }

    /**
     * Lets the user choose which kind of archived item to list. The four labels are in the same
     * order as the account, check, ghest and category codes, so the tapped position is the new
     * archive_type.
     */
    public void ShowListMenu(View v) {

        final List<String> array = new ArrayList<>();
        array.add("حساب ها");
        array.add("چک ها");
        array.add("اقساط");
        array.add("موضوعات");

        // A local popup, separate from the popupwindow field, so ShowListMenuPopUp does not
        // dismiss it.
        ListPopupWindow popupwindow = new ListPopupWindow(mContext);
        CustomMenuAdapter adapter = new CustomMenuAdapter(mContext, R.layout.item_custom_popup, array);
        popupwindow.setAdapter(adapter);
        popupwindow.setWidth(getConstant_popupListMenu(Act_Archives.this));

        popupwindow.setAnchorView(v);
        Drawable d = getResources().getDrawable(R.drawable.popupmenu);

        popupwindow.show();
        popupwindow.dismiss();

        popupwindow.setBackgroundDrawable(d);
        popupwindow.show();
        popupwindow.getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View clickedView, int position_, long id) {

                // The action-bar label shows the chosen kind's label.
                txt_archive.setText(array.get(position_));

                switch (position_) {
                    // Accounts have no income or outcome split, so the tabs are hidden and the
                    // list is refreshed directly with the current TAB_TYPE.
                    case account:
                        archive_type = position_;
                        tabs.setVisibility(View.GONE);
                        RefreshView(TAB_TYPE, position_);
                        break;
                    case check:
                        archive_type = position_;
                        tabs.setVisibility(View.VISIBLE);
                        // Old indicators are cleared and setup() is called again before the two
                        // tabs are added.
                        tabs.removeAllViews();
                        mTabHost.setup();

                        setupTab(getString(R.string.Tab_Cheque_Daryafti), R.id.lst, TAB_INCOME,
                                R.drawable.ic_add_income_cheque_white);
                        setupTab(getString(R.string.Tab_Cheque_Pardakhti), R.id.lst, TAB_OUTCOME,
                                R.drawable.ic_add_expense_cheque_white);

                        // Moving to index 0 and then 1 leaves the TAB_OUTCOME tab selected. When
                        // that step changes the tab, the listener from onCreate sets TAB_TYPE to
                        // OUTCOME_TYPE and reloads, so this case does not call RefreshView itself.
                        mTabHost.setCurrentTab(0);
                        mTabHost.setCurrentTab(1);
                        break;
                    case ghest:
                        archive_type = position_;
                        tabs.setVisibility(View.VISIBLE);
                        tabs.removeAllViews();
                        mTabHost.setup();

                        setupTab(getString(R.string.Tab_Ghest_Daryafti), R.id.lst, TAB_INCOME,
                                R.drawable.income_payment);
                        setupTab(getString(R.string.Tab_Ghest_Pardakhti), R.id.lst, TAB_OUTCOME,
                                R.drawable.expense_payment);

                        mTabHost.setCurrentTab(0);
                        mTabHost.setCurrentTab(1);
                        break;
                    // The same tab rebuild as the cheque and ghest cases, with the general income
                    // and outcome tab labels.
                    case category:
                        archive_type = position_;
                        tabs.setVisibility(View.VISIBLE);
                        tabs.removeAllViews();
                        mTabHost.setup();
                        setupTab(getString(R.string.Tab_Income), R.id.lst, TAB_INCOME, R.drawable.income_payment);
                        setupTab(getString(R.string.Tab_Outcome), R.id.lst, TAB_OUTCOME, R.drawable.expense_payment);

                        mTabHost.setCurrentTab(0);
                        mTabHost.setCurrentTab(1);
                        break;

                }
                popupwindow.dismiss();
            }
        });

    }


    /**
     * Rows for the kind selector: the label is set in the app font and the icon is always hidden.
     */
    private class CustomMenuAdapter extends ArrayAdapter<String> {
        List<String> array = new ArrayList<>();

        private CustomMenuAdapter(Context context, int resource, List<String> cats_title) {
            super(context, resource, cats_title);
            this.array = cats_title;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String objCat = getItem(position);
            Holder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_custom_popup, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.Populate(objCat, position);

            return view;
        }

        class Holder {
            public TextView Label;
            public ImageView imgItem;

            public Holder(View v) {
                imgItem = (ImageView) v.findViewById(R.id.imgItem);
                Label = (TextView) v.findViewById(R.id.tvLabel);
                Label.setTypeface(font_yekan);
            }

            public void Populate(final String title, int pos) {
                Label.setText(title);
                imgItem.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rows for the per-row popup menu; only position 0, the unarchive entry, gets the archive
     * icon.
     */
    private class PopupCustomMenuAdapter extends ArrayAdapter<String> {

        List<String> array;
        Transaction objTran;

        private PopupCustomMenuAdapter(Activity activity, int resource, List<String> items) {
            super(activity, resource, items);
            this.array = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String objCat = getItem(position);
            Holder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_custom_popup, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.Populate(objCat, position);

            return view;
        }

        class Holder {
            public TextView Label;
            public ImageView imgItem;

            public Holder(View v) {
                imgItem = (ImageView) v.findViewById(R.id.imgItem);
                Label = (TextView) v.findViewById(R.id.tvLabel);
                Label.setTypeface(font_yekan);
            }

            public void Populate(final String title, int pos) {
                Label.setText(title);
                // Rows at other positions keep whatever image the layout or a recycled row already
                // holds.
                if (pos == 0) {
                    imgItem.setImageResource(R.drawable.archive_icon);
                }
            }
        }

    }
}
