/*
 * Lets the user pick a category or subcategory and hands the choice back to the caller through
 * setResult as a type flag plus an id. onCreate reads the launch extras, sizes the screen as a
 * full-page phone view or a positioned tablet popup, and sets up two tabs (outcome and income)
 * that share one list. RefreshView queries DbAdapter with the current tab or fixed type and the
 * search phrase, then builds GroupCategory rows for ExpandListAdapter and Holder to draw. A group
 * or child click finishes the activity with the result. The static mActivity and ResultTransparent
 * are shared with other screens, and tab changes write into static views of Act_Add_Transaction.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.GroupCategory;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;

/**
 * Builds on BaseActivity for the type and mode constants, the font_yekan typeface,
 * hashmap_custom_layout keys and setPendingTransition animations.
 */
public class Act_CategoryPicker extends BaseActivity {

	private EditText txt_search;
	private DbAdapter dba;
	/**
	 * Saved under FIRST_OPEN_ACT_KEY. onCreate clears it after the first initLayout, so a
	 * recreated instance skips initLayout unless Mode is Mode_ReadSms.
	 */
	public Boolean FirstOpenActivity = true;
	public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
	private LinearLayout llMain, llCount, llTransparent, llBody;
	private RelativeLayout rvTitleBar;
	private Context mContext;
	private ImageView btnBack;
	private TextView LabelCount, tvCount, tvTitle;
	private int ModeDevice, ModeTablet;
	/**
	 * Points at the live instance. It is set in onCreate and onResume, and cleared in onDestroy
	 * only if it still points here, so a newer instance's reference survives an older one's
	 * teardown.
	 */
	public static Activity mActivity;
	private MaterialTapTargetPrompt accountnew;
	/**
	 * Rebuilt on every RefreshView and passed by reference to the adapter, so the click listeners'
	 * group and child positions index the same rows that are drawn.
	 */
	private ArrayList<GroupCategory> arrayGroupCat;
	private List<Category> cats;
	private List<SubCategory> subcats;
	private List<String> CatColors = new ArrayList<>();
	private AnimatedExpandableListView lstCategoriesExpandWithTab, lstCategoriesExpand;
	/**
	 * BOTH_TYPE shows the tabs and queries by TAB_TYPE; any other value shows the single list and
	 * queries by this value.
	 */
	private int Cat_Type = BOTH_TYPE;
	/**
	 * Mode comes from the extras: Mode_ReadSms changes the tablet layout and is forwarded to
	 * Act_Add_Category; Page is forwarded only on tablets.
	 */
	private int Mode = 0, Page, Position = 0;
	private int ADD_CATEGORY_REQUEST_CODE = 1;
	private ImageButton btnAddCategory;
	private String TAB_OUTCOME = "tab_outcome";
	private String TAB_INCOME = "tab_income";
	private TabHost mTabHost;
	/**
	 * The type of the selected tab. It is written by the tab listener and read by RefreshView when
	 * Cat_Type is BOTH_TYPE.
	 */
	private int TAB_TYPE = OUTCOME_TYPE;
	private int PositionGroup = -1, PositionChild = -1;
	private boolean FirstPopupActivity = false;
	/**
	 * Static, so it outlives this instance; onCreate resets it before reading the extras.
	 */
	public static boolean ResultTransparent = false;
	/**
	 * When this is 2, tab changes leave Act_Add_Transaction untouched and the menu's add button is
	 * hidden.
	 */
	private int Form_Mode = 0;
	/**
	 * Updated on every keystroke; a non-empty value adds parents of matching subcategories and
	 * expands every group.
	 */
	private String searchPhrase = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mActivity = this;
		// Phones and smaller tablets are locked to portrait; large tablets keep free rotation.
		if (!getResources().getBoolean(R.bool.isTablet)) { // if phone
			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ModeDevice = BaseActivity.MODE_PHONE;
		} else {
			ModeDevice = BaseActivity.MODE_TABLET;
			if (getResources().getBoolean(
					R.bool.isSmallerTablet)) {
				setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = BaseActivity.SMALL_TABLET;
			} else {
				ModeTablet = BaseActivity.LARGE_TABLET;
			}

		}

		setContentView(R.layout.category_picker);

		// Registered before the extras are read, so a broadcast can reposition the popup;
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				Receiver_Change_CustomLayout, new IntentFilter("custom_layout"));

		ResultTransparent = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so a launch without a category type
			// gets type 0 rather than the BOTH_TYPE default.
			Cat_Type = bundle.getInt(BaseActivity.__Key_Category_Type);
			if (getIntent().hasExtra(BaseActivity.__Key_TRANSPARENT)) {
				// ResultTransparent is static. It is cleared on each creation and set to true
				// only when this opening asks for transparent mode.
				ResultTransparent = true;
			}

			if (getIntent().hasExtra("Form_Mode")) {
				Form_Mode = bundle.getInt("Form_Mode");
			}
			if (getIntent().hasExtra(BaseActivity.__Key_hashmap_custom_layout)) {
				// Replaces the default empty map. On tablets outside Mode_ReadSms, initLayout
				// unboxes keys 1 to 4 from it, so all four must be present.
				hashmap_custom_layout = (HashMap<Integer, Integer>) bundle
						.getSerializable(BaseActivity.__Key_hashmap_custom_layout);
			}
			if(getIntent().hasExtra(BaseActivity.__Key_First_popup_Activity)) {
				FirstPopupActivity = true;
			}

			if (getIntent().hasExtra(BaseActivity.__Key_Page_Open)) {
				Page = bundle.getInt(BaseActivity.__Key_Page_Open);
			}
			if(getIntent().hasExtra(BaseActivity.__Key_Mode)) {
				Mode = bundle.getInt(BaseActivity.__Key_Mode);
			}
		}

		// A custom title is shown only in normal mode; transparent popups hide the action bar and
		// keep their own title bar.
		if (!ResultTransparent) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			View viewActionBar = getLayoutInflater().inflate(
					R.layout.actionbar_title, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			viewActionBar.setLayoutParams(params);
			TextView tvActionBarTitle = (TextView) viewActionBar
					.findViewById(R.id.actionbar_title);
			// set Title

			tvActionBarTitle.setText(getString(R.string.PageTitle_Get_Category));

			tvActionBarTitle.setTextSize(19);
			tvActionBarTitle.setTypeface(font_yekan);
			getSupportActionBar().setCustomView(viewActionBar);
		} else {
			getSupportActionBar().hide();
		}

		// Start empty so the fields are non-null before the first RefreshView replaces them.
		cats = new ArrayList<>();
		subcats = new ArrayList<>();
		dba = new DbAdapter(this);
		dba.open();

		// Binds every view field, so it must run before the search listener, initLayout and the
		// tab setup touch them.
		initilise();

		txt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each keystroke re-queries the database through RefreshView; there is no
				// debounce.
				searchPhrase = s.toString();
				RefreshView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		txt_search.requestFocus();

		if (savedInstanceState != null) {
			FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
		}

		// The layout pass runs on a fresh start, and always in Mode_ReadSms whatever the restored
		// flag says.
		if (FirstOpenActivity || Mode == Mode_ReadSms) {
			initLayout();
            FirstOpenActivity = false;
		}

		// setup() is required before addTab when the TabHost is not inside a TabActivity. Both
		// tabs use lstCategoriesExpandWithTab as content; switching tabs only changes TAB_TYPE.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		setupTab(new TextView(this), getString(R.string.Tab_Outcome),
				R.id.lstCategoriesExpandWithTab, TAB_OUTCOME);
		setupTab(new TextView(this), getString(R.string.Tab_Income),
				R.id.lstCategoriesExpandWithTab, TAB_INCOME);

		// When the screen was opened from the add-transaction form (Form_Mode not 2 and both
		// types), the tab choice also retitles that form and its account label and sets its
		// Form_Mode; the static views of Act_Add_Transaction must already be set.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(TAB_OUTCOME)) {
					TAB_TYPE = OUTCOME_TYPE;
					RefreshView();
				} else if (tabId.equals(TAB_INCOME)) {
					TAB_TYPE = INCOME_TYPE;
					RefreshView();
				}
				if(Form_Mode != 2) {
					if (Cat_Type == BOTH_TYPE) {
						if (TAB_TYPE == OUTCOME_TYPE) {
							if (!Act_Add_Transaction.ResultTransparent) {
								Act_Add_Transaction.tvPageTitle.setText(getResources().
										getString(R.string.Add_OutCome));
							} else {
								Act_Add_Transaction.tvTitle.setText(
										getResources().getString(R.string.Add_OutCome));
							}
							Act_Add_Transaction.tvAccountFromTitle.setText(getString(R.string.
                                    TransactionFromAccount));
						}
						if (TAB_TYPE == INCOME_TYPE) {
							if (!Act_Add_Transaction.ResultTransparent) {
								Act_Add_Transaction.tvPageTitle.setText(getResources().
										getString(R.string.Add_InCome));
							} else {
								Act_Add_Transaction.tvTitle.setText(
										getResources().getString(R.string.Add_InCome));
							}
							Act_Add_Transaction.tvAccountFromTitle.setText(getString(R.string.
                                    TransactionAccountTo));
						}
						Act_Add_Transaction.Form_Mode = TAB_TYPE;
					}
				}
			}
		});

		// Only one list is used at a time; when both types are shown, the TabHost makes the tab
		// content visible as tabs are selected.
		if (Cat_Type == BOTH_TYPE) {
			lstCategoriesExpandWithTab.setVisibility(View.GONE);
			mTabHost.setVisibility(View.VISIBLE);
		} else {
			lstCategoriesExpandWithTab.setVisibility(View.VISIBLE);
			mTabHost.setVisibility(View.GONE);
		}

		// addTab already made tab 0 current before the listener was attached, and setCurrentTab
		// ignores the current index. Moving to 1 and back to 0 fires the listener twice and leaves
		// it on outcome, with Act_Add_Transaction titled to match.
		mTabHost.setCurrentTab(1);
		mTabHost.setCurrentTab(0);
		RefreshView();

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// BOTH_TYPE opens the add screen on the outcome type. On tablets it also passes the popup
		// geometry, the transparent flag and Page; a RESULT_FIRST_USER reply refreshes the list.
		btnAddCategory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addCategory = new Intent(getApplicationContext(),
						Act_Add_Category.class);
				addCategory.putExtra(BaseActivity.__Key_Mode,
						(Mode == Mode_ReadSms ? Mode_ReadSms : Mode_New));
				if (ModeDevice == BaseActivity.MODE_TABLET) {
					addCategory.putExtra(
							BaseActivity.__Key_hashmap_custom_layout,
							hashmap_custom_layout);
				}
				if (Cat_Type == BOTH_TYPE)
					addCategory.putExtra(BaseActivity.__Key_Category_Type,
							BaseActivity.OUTCOME_TYPE);
				else
					addCategory.putExtra(BaseActivity.__Key_Category_Type,
							Cat_Type);
				if (ModeDevice == BaseActivity.MODE_TABLET) {
					addCategory.putExtra(BaseActivity.__Key_TRANSPARENT, true);

					addCategory.putExtra(BaseActivity.__Key_Page_Open, Page);
				}
				startActivityForResult(addCategory, ADD_CATEGORY_REQUEST_CODE);
				setPendingTransition(type_start_both_anim);
			}
		});

		// Finishes the popup when a press lands outside every direct child of llTransparent.
		// Bounds are strict: with a child spanning left 100 to right 500, x = 100 counts as
		// outside. It always returns false, so the touch still reaches other handlers.
		llTransparent.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				int x = Math.round(event.getX());
				int y = Math.round(event.getY());
				boolean found = false;
				LinearLayout top = (LinearLayout) v;
				for (int i = 0, n = top.getChildCount(); i < n; ++i) {
					View kid = top.getChildAt(i);
					if (x > kid.getLeft() && x < kid.getRight()) {
						if (y > kid.getTop() && y < kid.getBottom()) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					ServiceTools.FinishRunActivity(mContext);
					return false;
				}
				return false;
			}
		});
		// The database stays closed between refreshes; RefreshView opens it for each query.
		dba.close();
	}

	/**
	 * Phone: the main panel fills the parent with no margins. Tablet: the panel becomes a
	 * positioned popup, or a centred dialog in Mode_ReadSms.
	 */
	private void initLayout() {

		if (ModeDevice == BaseActivity.MODE_PHONE) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llMain
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

		} else if (ModeDevice == BaseActivity.MODE_TABLET) {

			if (Mode != Mode_ReadSms) {

				llTransparent.setVisibility(View.INVISIBLE);

				// Keys 1 and 2 hold the anchor point, and keys 3 and 4 the bounds that
				// ServiceTools uses to choose the arrow direction and place the popup.
				final int X = hashmap_custom_layout.get(1), Y = hashmap_custom_layout
						.get(2);
				final int X_MAX = hashmap_custom_layout.get(3), Y_MAX = hashmap_custom_layout
						.get(4);
				// applyDimension multiplies dp by the display density; for example, 400 dp on a
				// 2.0 density screen gives 800 px.
				final int Height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						(float) Height_Popup_Activity, getResources()
								.getDisplayMetrics());
				final int Width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						(float) Width_Popup_Activity, getResources()
								.getDisplayMetrics());
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llMain
						.getLayoutParams();
				lp.height = Height;
				lp.width = Width;
				llMain.setLayoutParams(lp);

				int Direction_Arrow = ServiceTools
						.getDirectionArrow(mContext, X, Y, Width, Height, X_MAX,
								Y_MAX);

				ServiceTools.InitPopupActivity(mContext, llTransparent, llMain,
						rvTitleBar, llCount, Width, Height, X, Y, X_MAX, Y_MAX,
						Direction_Arrow);

			} else {

				llTransparent.setVisibility(View.VISIBLE);

				// The Mode_ReadSms popup is a fixed 650 dp tall and takes its width from
				// ReportUtils.getWidthPercent with 66.7, centred in the visible transparent layer.
				int Height = ReportUtils.dpToPX(this, 650);
				int Width =  ReportUtils.getWidthPercent(this,66.7f);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Width,
						Height);
				llMain.setLayoutParams(params);
				llTransparent.setGravity(Gravity.CENTER);
				llMain.setGravity(Gravity.CENTER);
			}

		}
	}

	/**
	 * Binds the views and applies device-specific styling. It runs once per creation, before
	 * initLayout, which reuses the same fields.
	 */
	private void initilise() {

		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setTypeface(font_yekan);

		llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
		rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		llBody = (LinearLayout) findViewById(R.id.llBody);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		llCount = (LinearLayout) findViewById(R.id.llCount);
		LabelCount = (TextView) findViewById(R.id.tvLabelCount);

		tvCount = (TextView) findViewById(R.id.tvCount);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnAddCategory = (ImageButton) findViewById(R.id.btnAddCategory);

		lstCategoriesExpandWithTab = (AnimatedExpandableListView) findViewById(R.id.lstCategoriesExpandWithTab);
		lstCategoriesExpand = (AnimatedExpandableListView) findViewById(R.id.lstCategoriesExpand);

		// The -3 dp divider converts to a negative pixel height, for example -6 px at density 2.0.
		int dividerHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, -3, getResources()
						.getDisplayMetrics());
		lstCategoriesExpandWithTab.setDividerHeight(dividerHeight);
		lstCategoriesExpand.setDividerHeight(dividerHeight);

		// Phones hide the popup title bar. Tablets show it and start with the transparent layer
		// invisible until initLayout positions the popup.
		if (ModeDevice == BaseActivity.MODE_PHONE) {
			rvTitleBar.setVisibility(View.GONE);
			llCount.setBackgroundColor(getResources().getColor(
					R.color.dark_gray));
			llTransparent.setVisibility(View.VISIBLE);

		} else if (ModeDevice == BaseActivity.MODE_TABLET) {
			rvTitleBar.setVisibility(View.VISIBLE);
			llCount.setBackground(getResources().getDrawable(
					R.drawable.corner_radius_shape_bottom));

			llTransparent.setVisibility(View.INVISIBLE);
			if (Mode != Mode_ReadSms) {
				// A first-level popup gets the shadowed background; a popup opened from another
				// popup gets the transparent-shadow one.
				if(FirstPopupActivity) {
					llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
				}else {
					llMain.setBackground(getResources().getDrawable(R.drawable.shadow_transparent_back));

				}
			}

			if(Mode == Mode_ReadSms) {
				rvTitleBar.setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));
				llCount.setBackgroundColor(Color.parseColor("#3b3b3b"));
			}
		}

		LabelCount.setTypeface(font_yekan);
		tvCount.setTypeface(font_yekan);
		tvTitle.setTypeface(font_yekan);
	}

	/**
	 * The tag text becomes the tab label, and TabName becomes the tab id that the tab listener
	 * compares against TAB_OUTCOME and TAB_INCOME.
	 */
	private void setupTab(View view, String tag, int ContentId, String TabName) {
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabHost.TabSpec setContent;
		setContent = mTabHost.newTabSpec(TabName).setIndicator(tabview)
				.setContent(ContentId);
		mTabHost.addTab(setContent);

	}

	/**
	 * Static because it uses only the given context and the static font_yekan.
	 */
	private static View createTabView(final Context context, final String text) {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.tab_bg_default,
				null);
		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setTypeface(font_yekan);
		tv.setText(text);
		return view;
	}

	/**
	 * Rebuilds the groups from the database for the active type and search phrase, then installs a
	 * fresh adapter and click listeners on whichever list is in use.
	 */
	private void RefreshView() {

		dba.open();
		List<Category> catFull = new ArrayList<>();
		if (Cat_Type == BOTH_TYPE) {
			catFull = dba.GetAllCategories(TAB_TYPE, IS_NOT_Archive);
			// catFull holds every non-archived category of the type, and cats only those matching
			// the phrase.
			cats = dba.SearchCategories(TAB_TYPE, IS_NOT_Archive, searchPhrase);
		} else {
			catFull = dba.GetAllCategories(Cat_Type, IS_NOT_Archive);
			cats = dba.SearchCategories(Cat_Type, IS_NOT_Archive, searchPhrase);
		}
		// Subcategories are searched without a type filter, but a parent is added only if it is in
		// catFull, so matches under the other type add no group.
		subcats = dba.SearchSubCategories(IS_NOT_Archive, searchPhrase);
		// The LinkedHashSet keeps searched categories first, then parents of matching
		// subcategories in subcategory order. Duplicates collapse according to Category's equals
		// and hashCode.
		LinkedHashSet<Category> tempCats = new LinkedHashSet<>(cats);

		// while searching, also show the parents of matching subcategories
		if (searchPhrase != null && !TextUtils.isEmpty(searchPhrase)) {
			for (SubCategory s : subcats) {
				for (Category c : catFull) {
					if (s.getParent_Id() == c.getId()) {
						tempCats.add(c);
					}
				}
			}
		}

		// Refills cats from the set, which is a separate collection, so clearing cats first loses
		// nothing.
		cats.clear();
		cats.addAll(tempCats);

		// The count shows the number of groups, not subcategories.
		tvCount.setText(String.valueOf(cats.size()));

		arrayGroupCat = new ArrayList<>();

		for (int i = 0; i < cats.size(); i++) {

			GroupCategory GCategory = new GroupCategory();
			GCategory.setId(cats.get(i).getId());
            GCategory.setColor(cats.get(i).getColor());
			GCategory.setName(cats.get(i).getName());
			GCategory.setPosition(cats.get(i).getPosition());
            GCategory.setType_H_D(cats.get(i).getType());
			// Overwrites the stored position set two lines above with the row index i.
			GCategory.setPosition(i);
			GCategory.setType(BaseActivity.IS_CAT);
			ArrayList<Category> arraySubCat = new ArrayList<Category>();
			arraySubCat.clear();
			// Attaches every subcategory whose parent id equals this group's id. When searching,
			// only matching subcategories appear under their parents.
			for (int j = 0; j < subcats.size(); j++) {
				if (cats.get(i).getId() == subcats.get(j).getParent_Id()) {
					Category SubCat = new Category();
					SubCat.setId(subcats.get(j).getId());
					SubCat.setColor(subcats.get(j).getColor());
					SubCat.setName(subcats.get(j).getName());

					// Groups are always IS_CAT and children IS_SUBCAT; the click handlers use this
					// flag to choose between the category and subcategory id keys.
					SubCat.setType(BaseActivity.IS_SUBCAT);

					arraySubCat.add(SubCat);
				}
			}
			GCategory.setItems(arraySubCat);
			arrayGroupCat.add(GCategory);
		}

		dba.close();

		// A new adapter is built on every refresh, and it is why the listeners below are
		// reattached each time.
		final ExpandListAdapter adapter = new ExpandListAdapter(this, arrayGroupCat);
		if (Cat_Type == BOTH_TYPE) {
			lstCategoriesExpandWithTab.setAdapter(adapter);

			// Returning true consumes the row click, so tapping a group selects it rather than
			// expanding it; expansion goes through the Holder's arrow, name and colour taps.
			lstCategoriesExpandWithTab.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					PositionGroup = groupPosition;
					Intent Data_Result = new Intent();

					if (arrayGroupCat.get(PositionGroup).getType() == BaseActivity.IS_CAT) {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getType());
						Data_Result.putExtra(BaseActivity.__Key_CategoryID, arrayGroupCat.get(PositionGroup).getId());
					} else {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getType());
						Data_Result.putExtra(BaseActivity.__Key_SubCategoryID, arrayGroupCat.get(PositionGroup).getId());
					}
					// setResult must come before finish for the caller to receive the id.
					setResult(Activity.RESULT_OK, Data_Result);
					finish();
					setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
					return true;
				}
			});

			// Reports the tapped child's type flag and its id under the subcategory key, since
			// children are built as IS_SUBCAT.
			lstCategoriesExpandWithTab.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					PositionGroup = groupPosition;
					PositionChild = childPosition;
					Intent Data_Result = new Intent();
					if (arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getType() == BaseActivity.IS_CAT) {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getType());
						Data_Result.putExtra(BaseActivity.__Key_CategoryID, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getId());
					} else {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getType());
						Data_Result.putExtra(BaseActivity.__Key_SubCategoryID, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getId());
					}
					setResult(Activity.RESULT_OK, Data_Result);
					finish();
					setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
					return false;
				}
			});

		} else {
			// Same selection logic as the tabbed list, applied to the single-type list.
			lstCategoriesExpand.setAdapter(adapter);

			lstCategoriesExpand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					PositionGroup = groupPosition;
					Intent Data_Result = new Intent();

					if (arrayGroupCat.get(PositionGroup).getType() == BaseActivity.IS_CAT) {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getType());
						Data_Result.putExtra(BaseActivity.__Key_CategoryID, arrayGroupCat.get(PositionGroup).getId());
					} else {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getType());
						Data_Result.putExtra(BaseActivity.__Key_SubCategoryID, arrayGroupCat.get(PositionGroup).getId());
					}
					setResult(Activity.RESULT_OK, Data_Result);
					finish();
					setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
					return true;
				}
			});

			lstCategoriesExpand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					PositionGroup = groupPosition;
					PositionChild = childPosition;
					Intent Data_Result = new Intent();
					if (arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getType() == BaseActivity.IS_CAT) {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getType());
						Data_Result.putExtra(BaseActivity.__Key_CategoryID, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getId());
					} else {
						Data_Result.putExtra(__Key_Category_Type, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getType());
						Data_Result.putExtra(BaseActivity.__Key_SubCategoryID, arrayGroupCat.get(PositionGroup).getItems().get(PositionChild).getId());
					}
					setResult(Activity.RESULT_OK, Data_Result);
					finish();
					setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
					return false;
				}
			});

		}

		// Expands every group while searching, so matching subcategories are visible without
		// tapping.
		if (searchPhrase != null && !TextUtils.isEmpty(searchPhrase)) {
			expandAll(adapter);
		}

		dba.close();
	}

	/**
	 * Uses plain expandGroup without animation and picks the list by the same Cat_Type rule as
	 * RefreshView.
	 */
	private void expandAll(AnimatedExpandableListView.AnimatedExpandableListAdapter adapter) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
			if(Cat_Type == BOTH_TYPE) {
				lstCategoriesExpandWithTab.expandGroup(i);

			}else {
				lstCategoriesExpand.expandGroup(i);
			}
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_FIRST_USER from the add screen refreshes the list; RESULT_OK and
		// RESULT_CANCELED leave it unchanged.
		if (requestCode == ADD_CATEGORY_REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_FIRST_USER:
				RefreshView();
				break;
			}
		}
	}

	/**
	 * Adapts the GroupCategory list built by RefreshView. It keeps a reference rather than a copy,
	 * and ids are plain positions.
	 */
	public class ExpandListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<GroupCategory> gCategory;

		// ===========================================================
		// Constructor
		// ===========================================================

		public ExpandListAdapter(Context context, ArrayList<GroupCategory> gCategory) {
			this.context = context;
			this.gCategory = gCategory;
			inflater = LayoutInflater.from(context);

		}

		// ===========================================================
		// Methods
		// ==========================================================

		// Mengembalikan Child berdasarkan posisi group lalu posisi child.
		@Override
		public Category getChild(int groupPosition, int childPosition) {
			return gCategory.get(groupPosition).getItems().get(childPosition);
		}

		// Mengembalikan ChildId berdasarkan posisi group lalu posisi child.
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(final int groupPosition, final int childPosition,
									 boolean isLastChild, View convertView, ViewGroup parent) {
			// Recycles rows through the Holder stored in the view tag. Both row layouts must
			// contain tvCategoryName, because the Holder sets its typeface.
			Category SubCategory = getChild(groupPosition, childPosition);
			Holder holderView;
			if (convertView == null) {
				View view = inflater.inflate(R.layout.lst_sub_categorypicker_row, null);

				holderView = new Holder(view);
				view.setTag(holderView);
				convertView = view;
			} else {
				holderView = (Holder) convertView.getTag();
			}
			holderView.PopulateSub(SubCategory);

			return convertView;
		}

		// Mengembalikan Jumlah Child
		@Override
		public int getRealChildrenCount(int groupPosition) {
			return gCategory.get(groupPosition).getItems().size();
		}

		// Mengembalikan Group bedasarkan posisi grup
		@Override
		public Object getGroup(int groupPosition) {
			return gCategory.get(groupPosition);
		}

		// Mengembalikan jumlah Group
		@Override
		public int getGroupCount() {

			return gCategory.size();
		}

		// Mengembalikan GroupId berdasarkan posisi group
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			// Group rows use lst_categorypicker_row and go through the same Holder type as
			// children, filled by PopulateCat.
			GroupCategory group = (GroupCategory) getGroup(groupPosition);
			Holder holderView;
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.lst_categorypicker_row, null);
				holderView = new Holder(convertView);
				convertView.setTag(holderView);
			} else {
				holderView = (Holder) convertView.getTag();
			}
			// isExpanded is passed so the arrow image matches the group's current state after
			// recycling.
			holderView.PopulateCat(group, groupPosition, isExpanded);

			return convertView;
		}



		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

	}

	/**
	 * Caches the name, colour swatch and arrow views of one row; PopulateSub fills child rows, and
	 * PopulateCat fills group rows and wires the expand toggles.
	 */
	private class Holder {
		private TextView NameLabel;
		private ImageView imgArrow;
		private ImageView ColorPanel;

		private Holder(View v) {
			NameLabel = (TextView) v.findViewById(R.id.tvCategoryName);
			ColorPanel = (ImageView) v.findViewById(R.id.imgColorPanel);
			imgArrow = (ImageView) v.findViewById(R.id.imgArrow);

			NameLabel.setTypeface(font_yekan);
		}

		private void PopulateSub(Category subCat) {
			NameLabel.setText(subCat.getName());

			GradientDrawable drawableBody = (GradientDrawable) ColorPanel.getBackground();
			// The stored colour is a decimal ARGB string; for example, "-16777216" parses to
			// 0xFF000000, opaque black. A non-numeric string throws NumberFormatException.
			drawableBody.setColor(Integer.valueOf(subCat.getColor()));

		}

		/**
		 * The view tag holds the group index set in PopulateCat; the group toggles with animation
		 * on the list chosen by Cat_Type.
		 */
		private void showSubCat(View v1) {
			if (Cat_Type == BOTH_TYPE) {
				if (lstCategoriesExpandWithTab.isGroupExpanded((int) v1.getTag())) {
					lstCategoriesExpandWithTab.collapseGroupWithAnimation((int) v1.getTag());
				} else {
					lstCategoriesExpandWithTab.expandGroupWithAnimation((int) v1.getTag());
				}
			} else {
				if (lstCategoriesExpand.isGroupExpanded((int) v1.getTag())) {
					lstCategoriesExpand.collapseGroupWithAnimation((int) v1.getTag());
				} else {
					lstCategoriesExpand.expandGroupWithAnimation((int) v1.getTag());
				}
			}

		}

		private void PopulateCat(final GroupCategory CatData, int position, boolean isExpanded) {

			// The arrow points up when expanded and down when collapsed.
			if (isExpanded)
				imgArrow.setImageResource(R.drawable.img_left_arrow_mini_top);
			else
				imgArrow.setImageResource(R.drawable.img_left_arrow_mini_bottom);

			NameLabel.setText(CatData.getName());

			// INVISIBLE keeps the arrow's space, so names stay aligned whether or not a group has
			// children.
			if (CatData.getItems().size() == 0)
				imgArrow.setVisibility(View.INVISIBLE);
			else
				imgArrow.setVisibility(View.VISIBLE);

			GradientDrawable drawableBody = (GradientDrawable) ColorPanel.getBackground();
			drawableBody.setColor(Integer.valueOf(CatData.getColor()));

			// The tag is reset on each bind, so a recycled row toggles its current group rather
			// than the one it first showed.
			imgArrow.setTag(position);
			imgArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {

					showSubCat(v1);
				}
			});

			imgArrow.setTag(position);
			imgArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showSubCat(v);
				}
			});

			// Taps on the colour swatch and the name also toggle expansion; these views take the
			// click, so the list's group-click selection fires only from the rest of the row.
			ColorPanel.setTag(position);
			ColorPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showSubCat(v);
				}
			});

			NameLabel.setTag(position);
			NameLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showSubCat(v);
				}
			});

		}

	}

	/**
	 * Shows a full-screen tap-target prompt on the given view, built on mActivity, and clears
	 * accountnew when the prompt reports state 3 or 8.
	 */
	private void presentShowcaseView(int withDelay, View view) {

		accountnew = new MaterialTapTargetPrompt.Builder(mActivity)
				.setTarget(view)
				.setPrimaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Title_Category))
				.setSecondaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Content_Category))
				.setIdleAnimationEnabled(false)
				.setPrimaryTextTypeface(BaseActivity.font_yekan)
				.setSecondaryTextTypeface(BaseActivity.font_yekan)
				.setPromptBackground(new FullscreenPromptBackground())
				.setBackgroundColour(mActivity.getResources().getColor(R.color.materialShowCase_MskColor))
				.setPromptFocal(new CirclePromptFocal())
				.setIconDrawableColourFilter(mActivity.getResources().getColor(R.color.default_galrebex_color))
				.setIcon(R.drawable.btn_add_selector)
				.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
					@Override
					public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
						if (state == 3 || state == 8) {
							accountnew = null;
						}
					}
				}).show();
	}

	/**
	 * Inflates the menu with a custom action view; the sort icon is hidden and the add icon opens
	 * Act_Add_Category, with the same type rule as btnAddCategory but without tablet extras.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this.getApplication());
		menuInflater.inflate(R.menu.menu_categories, menu);
		final View Menu_Item = (View) menu
				.findItem(R.id.action_main_categories).getActionView();

		final ImageView imgSort = (ImageView) Menu_Item
				.findViewById(R.id.imgSort);
		final ImageView imgAdd = (ImageView) Menu_Item
				.findViewById(R.id.imgAdd);

		imgSort.setVisibility(View.GONE);

		imgAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addCategory = new Intent(getApplicationContext(),
						Act_Add_Category.class);
				addCategory.putExtra(BaseActivity.__Key_Mode,
						(Mode == Mode_ReadSms ? Mode_ReadSms : Mode_New));
				if (Cat_Type == BOTH_TYPE)
					addCategory.putExtra(BaseActivity.__Key_Category_Type,
							BaseActivity.OUTCOME_TYPE);
				else
					addCategory.putExtra(BaseActivity.__Key_Category_Type,
							Cat_Type);
				startActivityForResult(addCategory, ADD_CATEGORY_REQUEST_CODE);
				setPendingTransition(BaseActivity.type_start_anim_right_to_left);
			}
		});

		if(Form_Mode == 2){
			imgAdd.setVisibility(View.GONE);
		}
		if (ModeDevice == BaseActivity.MODE_PHONE) {
			if (ModeDevice == MODE_PHONE) {
				// The flag is set before the prompt is shown, so the prompt is not presented again
				// while getTapTargetAddCategory returns true.
				if (!getTapTargetAddCategory()) {
					setTapTargetAddCategory(true);
					presentShowcaseView(500,imgAdd);
				}
			}
		}


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			setPendingTransition(BaseActivity.type_back_anim_left_to_right);
		}

		// Returns true for every item, not only home.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Finishing without setResult returns RESULT_CANCELED to the caller.
		finish();
		setPendingTransition(BaseActivity.type_back_left_to_right_just_phone);
	}

	/**
	 * Starts empty and is replaced from the launch extras or from a custom_layout broadcast.
	 */
	private HashMap<Integer, Integer> hashmap_custom_layout =new HashMap<>();

	/**
	 * On a custom_layout broadcast, takes the new popup geometry when one is included and reruns
	 * initLayout to reposition the popup.
	 */
	private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			if (intent.hasExtra(BaseActivity.__Key_hashmap_custom_layout)) {
				hashmap_custom_layout = (HashMap<Integer, Integer>) bundle
						.getSerializable(BaseActivity.__Key_hashmap_custom_layout);
			}
			initLayout();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Re-points the static at this instance whenever it comes to the foreground.
		mActivity = this;

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				Receiver_Change_CustomLayout);
		if (mActivity == this) {
			mActivity = null;
		}

	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the flag, which is false after onCreate has run, so a recreated instance skips the
		// first-open layout pass.
		outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		// The persistable variant; onCreate already reads the same key from savedInstanceState.
		FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);

	}
}
