/*
 * Lets the user tick income and expense categories and their subcategories, then returns the
 * ticked ones to the caller as the "Categories" and "SubCategories" result extras. onCreate loads
 * non-archived rows through DbAdapter and marks those whose ids arrive in the same-named intent
 * extras. RefreshView turns the list for the current tab into GroupCategory rows, each holding
 * copies of its subcategories, for ExpandListAdapter. Checkbox and click listeners write check
 * flags back into catInCome, catOutCome and subcats, which the OK button reads. Phones and tablets
 * get different styling; initLayout sizes the panel and is re-run by the local "custom_layout"
 * broadcast.
 */
package com.galrebex.accounting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.GroupCategory;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.widget.AnimatedExpandableListView;
import com.galrebex.accounting.widget.AnimatedExpandableListView.AnimatedExpandableListAdapter;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;

/**
 * Constants such as INCOME_TYPE, BOTH_TYPE, the MODE_ values, font_yekan and the __Key_ extra
 * names are not declared here and come through BaseActivity.
 */
public class Act_CategoryPicker_export extends BaseActivity
{
	private Category category;
	private SubCategory subCategory;
	private List<Transaction> transactions;
	/**
	 * Group rows for the current tab, rebuilt from scratch on every RefreshView call.
	 */
	private ArrayList<GroupCategory> arrayGroupCat;
	/**
	 * The tabbed list is used when Cat_Type is BOTH_TYPE; the other list is used otherwise.
	 */
	private AnimatedExpandableListView lstCategoriesExpandWithTab, lstCategoriesExpand;
	/**
	 * Static reference to the most recently created or resumed instance, used by
	 * presentShowcaseView to build its prompt.
	 */
	public static Activity mActivity;
	private Context mContext;
	private TabHost mTabHost;
	/**
	 * Static, so any code reading it sees the flag of the last created instance; when true the
	 * action bar is hidden.
	 */
	public static boolean ResultTransparent;
	private LinearLayout llTransparent, llMain, llBody, llCount;
	private ImageView btnBack;
	private DbAdapter dba;
	private RelativeLayout rvTitleBar;

	/**
	 * ModeDevice is MODE_PHONE or MODE_TABLET, taken from R.bool.isTablet in onCreate; ModeTablet
	 * is set only on tablets.
	 */
	private int ModeDevice, ModeTablet;
	/**
	 * Replaced from the opening intent or from the "custom_layout" broadcast.
	 */
	private HashMap<Integer, Integer> hashmap_custom_layout = new HashMap<Integer, Integer>();
	private TextView tvTitle, tvCount, LabelCount;
	/**
	 * Points at catInCome or catOutCome after RefreshView rather than holding a copy, so check
	 * flags written through it reach the lists that OK reads.
	 */
	private List<Category> cats = new ArrayList<Category>();
	/**
	 * Selections passed in by the caller; they start empty, so an intent with no extras ticks
	 * nothing.
	 */
	private List<Category> EditCats = new ArrayList<Category>();
	private List<SubCategory> EditSubCats = new ArrayList<SubCategory>();
	/**
	 * Filled only when Cat_Type is BOTH_TYPE; their check flags, together with those of subcats,
	 * are what the OK button returns.
	 */
	private List<Category> catOutCome = new ArrayList<Category>();
	private List<Category> catInCome = new ArrayList<Category>();
	/**
	 * Every non-archived subcategory of either type; its check flags are the record of which
	 * subcategories are ticked.
	 */
	private List<SubCategory> subcats = new ArrayList<SubCategory>();
	private List<SubCategory> sendSubcats = new ArrayList<SubCategory>();
	private List<String> CatColors = new ArrayList<String>();
	private int Cat_Type = BOTH_TYPE;
	/**
	 * Set from __Key_Mode; Mode_ReadSms changes the tablet colours and is passed on to
	 * Act_Add_Category.
	 */
	private int Mode_2 = 0;
	private int Position = 0;
	/**
	 * Matched in onActivityResult when Act_Add_Category returns.
	 */
	private int ADD_CATEGORY_REQUEST_CODE = 1;
	/**
	 * Tab ids that the tab change listener compares against.
	 */
	private String TAB_OUTCOME = "tab_outcome";
	private String TAB_INCOME = "tab_income";
	/**
	 * Current tab's category type; starts as OUTCOME_TYPE, matching the outcome tab that ends
	 * selected in onCreate.
	 */
	private int TAB_TYPE = OUTCOME_TYPE;
	private int PositionGroup = -1;
	private int PositionChild = -1;
	/**
	 * Holds the tap-target prompt while it is shown; set to null once the user presses anywhere.
	 */
	private MaterialTapTargetPrompt accountnew;
	/**
	 * Chooses between the two tablet shadow backgrounds in initilise.
	 */
	private boolean FirstPopupActivity = false;

	/**
	 * Value 2 hides the add button and stops the tab listener from updating Act_Add_Transaction.
	 */
	private int Form_Mode = 0;
	public static String FIRST_OPEN_ACT_KEY = "FirstOpenAct";
	/**
	 * Restored from the saved state and set to false once initLayout has run.
	 */
	public Boolean FirstOpenActivity = true;
	private int Page;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		// R.bool.isTablet and R.bool.isSmallerTablet come from resources, so the device class
		// follows the resource qualifiers matched.
		if (!getResources().getBoolean(R.bool.isTablet))
		{
			// Phones and smaller tablets are held in portrait, except on API level 26 (O) where no
			// orientation is requested.
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			ModeDevice = BaseActivity.MODE_PHONE;
		}
		else
		{
			ModeDevice = BaseActivity.MODE_TABLET;
			if (getResources().getBoolean(R.bool.isSmallerTablet))
			{
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ModeTablet = BaseActivity.SMALL_TABLET;
			}
			else
			{
				ModeTablet = BaseActivity.LARGE_TABLET;
			}
		}
		// Must come before initilise, whose findViewById calls need this layout.
		setContentView(R.layout.category_picker_export);
		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(Receiver_Change_CustomLayout, new IntentFilter("custom_layout"));
		ResultTransparent = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Ticked items from the caller, matched below by id against the freshly loaded rows.
			EditCats = extras.getParcelableArrayList("Categories");
			EditSubCats = extras.getParcelableArrayList("SubCategories");
			// Overrides the BOTH_TYPE default whenever an extras bundle exists; Bundle.getInt
			// gives 0 when the key is absent.
			Cat_Type = extras.getInt(__Key_Category_Type);

			if (getIntent().hasExtra(__Key_TRANSPARENT))
			{
				// Static. It is cleared on each creation and set to true only when this opening
				// asks for transparent mode.
				ResultTransparent = true;
			}

			if (getIntent().hasExtra("Form_Mode"))
			{
				Form_Mode = extras.getInt("Form_Mode");
			}

			// Unchecked cast of a Serializable extra to a map of integers.
			if (getIntent().hasExtra(__Key_hashmap_custom_layout))
				hashmap_custom_layout = (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);

			if (getIntent().hasExtra(__Key_First_popup_Activity))
				FirstPopupActivity = true;

			if (getIntent().hasExtra(__Key_Page_Open))
				Page = extras.getInt(__Key_Page_Open);

			if (getIntent().hasExtra(__Key_Mode))
				Mode_2 = extras.getInt(__Key_Mode);

		}

		// Only the non-transparent form shows a custom action bar title.
		if (!ResultTransparent)
		{
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = getLayoutInflater();
			View view = inflator.inflate(R.layout.actionbar_title, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, (float) 1.0));
			TextView title = (TextView) view.findViewById(R.id.actionbar_title);
			title.setText(getString(R.string.PageTitle_Get_Category));
			title.setTextSize(19);
			title.setTypeface(Act_CategoryPicker_export.font_yekan);

			getSupportActionBar().setCustomView(view);
		}
		else
		{
			getSupportActionBar().hide();
		}

		dba = new DbAdapter(this);
		dba.open();
		// With BOTH_TYPE the two types are loaded into separate lists so each tab can show one of
		// them.
		if (Cat_Type == Act_CategoryPicker_export.BOTH_TYPE)
		{
			catInCome = dba.GetAllCategories(Act_CategoryPicker_export.INCOME_TYPE, Act_CategoryPicker_export.IS_NOT_Archive);
			catOutCome = dba.GetAllCategories(Act_CategoryPicker_export.OUTCOME_TYPE, Act_CategoryPicker_export.IS_NOT_Archive);
		}
		else
		{
			cats = dba.GetAllCategories(Cat_Type, Act_CategoryPicker_export.IS_NOT_Archive);
		}
		// Loaded for both types at once; RefreshView attaches each one to its parent by parent id.
		subcats = dba.GetAllSubCategoriesList(Act_CategoryPicker_export.IS_NOT_Archive);
		// Marks preselected categories by id within the list of the same type. For example, an
		// incoming outcome category with id 7 sets check 1 on the catOutCome row with id 7. An id
		// that is not found changes nothing, and a duplicate only sets the same flag again.
		if (EditCats.size() != 0)
		{
			for (Category e : EditCats)
			{
				if (e.getType() == Act_CategoryPicker_export.INCOME_TYPE)
				{
					for (Category CatIn : catInCome)
					{
						if (e.getId() == CatIn.getId())
						{
							CatIn.setCheck(1);
						}
					}
				}
				else if (e.getType() == Act_CategoryPicker_export.OUTCOME_TYPE)
				{
					for (Category CatOut : catOutCome)
					{
						if (e.getId() == CatOut.getId())
						{
							CatOut.setCheck(1);
						}
					}
				}
			}
		}

		// Same id matching for subcategories, done against the single subcats list.
		if (EditSubCats.size() != 0)
		{
			for (SubCategory c : EditSubCats)
			{
				for (SubCategory s : subcats)
				{
					if (c.getId() == s.getId())
					{
						s.setCheck(1);
					}
				}
			}
		}
		// Resolves the views, so it must run before initLayout, the tab setup and any listener
		// that touches them.
		initilise();

		if (savedInstanceState != null)
		{
			FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
		}

		// Runs on every creation: initilise leaves the tablet panel hidden and unsized, and no
		// caller sends a new layout after recreation.
		initLayout();
		FirstOpenActivity = false;

		// A TabHost found by id needs setup() before tabs can be added.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// Both tabs show the same list view; RefreshView swaps in the rows of the selected type.
		setupTab(new TextView(this), getString(R.string.Tab_Outcome), R.id.lstCategoriesExpandWithTab, TAB_OUTCOME);
		setupTab(new TextView(this), getString(R.string.Tab_Income), R.id.lstCategoriesExpandWithTab, TAB_INCOME);

		mTabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{

				if (tabId.equals(TAB_OUTCOME))
				{
					Act_CategoryPicker_export.this.TAB_TYPE = Act_CategoryPicker_export.OUTCOME_TYPE;
					RefreshView();
				}
				else if (tabId.equals(TAB_INCOME))
				{
					Act_CategoryPicker_export.this.TAB_TYPE = Act_CategoryPicker_export.INCOME_TYPE;
					RefreshView();
				}
				// Keeps the transaction form in step with the tab. This depends on
				// Act_Add_Transaction's static views already being set, and which title view is
				// used follows that activity's own ResultTransparent flag.
				if (Form_Mode != 2 && (Cat_Type == Act_CategoryPicker_export.BOTH_TYPE))
				{
					if (Act_CategoryPicker_export.this.TAB_TYPE == OUTCOME_TYPE)
					{
						if (!Act_Add_Transaction.ResultTransparent)
						{
							Act_Add_Transaction.tvPageTitle.setText(getResources().getString(R.string.Add_OutCome));
						}
						else
						{
							Act_Add_Transaction.tvTitle.setText(getResources().getString(R.string.Add_OutCome));
						}
						Act_Add_Transaction.tvAccountFromTitle.setText(getString(R.string.TransactionFromAccount));
					}
					if (Act_CategoryPicker_export.this.TAB_TYPE == INCOME_TYPE)
					{
						if (!Act_Add_Transaction.ResultTransparent)
						{
							Act_Add_Transaction.tvPageTitle.setText(getResources().getString(R.string.Add_InCome));
						}
						else
						{
							Act_Add_Transaction.tvTitle.setText(getResources().getString(R.string.Add_InCome));
						}
						Act_Add_Transaction.tvAccountFromTitle.setText(getString(R.string.TransactionAccountTo));
					}
					Act_Add_Transaction.Form_Mode = TAB_TYPE;
				}
			}
		});
		// With a single type the plain list is shown without tabs.
		if (Cat_Type == Act_CategoryPicker_export.BOTH_TYPE)
		{
			lstCategoriesExpandWithTab.setVisibility(View.GONE);
			mTabHost.setVisibility(View.VISIBLE);
		}
		else
		{
			lstCategoriesExpandWithTab.setVisibility(View.VISIBLE);
			mTabHost.setVisibility(View.GONE);
		}

		// Selecting tab 1 first makes the switch to tab 0 a real change, so the listener runs and
		// the outcome tab ends up selected with its rows built.
		mTabHost.setCurrentTab(1);
		mTabHost.setCurrentTab(0);

		RefreshView();

		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Touching outside every child of the transparent frame closes the activity
		llTransparent.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_DOWN is tested; the event is never consumed because every path
				// returns false.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// getX and getY are relative to the frame, the same coordinate space as
						// the children's left, top, right and bottom.
						int rawX = Math.round(event.getX());
						int rawY = Math.round(event.getY());

						LinearLayout c = (LinearLayout) v;
						int count = c.getChildCount();
						for (int i = 0; i < count; i++)
						{
							View iv = c.getChildAt(i);
							// The bounds test is strict, so a touch exactly on an edge counts as
							// outside. For example, a child spanning x 100 to 500 does not contain
							// a touch at x 100, and that touch finishes the activity.
							if (rawX > iv.getLeft() && rawX < iv.getRight() && rawY > iv.getTop() && rawY < iv.getBottom())
							{
								return false;
							}
						}
						// Reached only when no child contains the touch point.
						ServiceTools.FinishRunActivity(mContext);
				}

				return false;
			}
		});

		// RefreshView also calls close, and it has already run twice by this point.
		dba.close();
	}

	private void initLayout()
	{
		// On a phone the panel fills its parent with no margins; the existing params are edited in
		// place.
		if (ModeDevice == BaseActivity.MODE_PHONE)
		{
			LinearLayout.LayoutParams paramsLLMain = (LinearLayout.LayoutParams) llMain.getLayoutParams();
			paramsLLMain.setMargins(0, 0, 0, 0);
			paramsLLMain.height = LinearLayout.LayoutParams.MATCH_PARENT;
			paramsLLMain.width = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		else if (ModeDevice == BaseActivity.MODE_TABLET)
		{
			// Undoes the INVISIBLE that initilise sets on tablets.
			llTransparent.setVisibility(View.VISIBLE);
			// Height comes from ReportUtils.dpToPX(650) and width from
			// ReportUtils.getWidthPercent(66.7), computed at call time; a later broadcast computes
			// them again.
			int HeightDp = ReportUtils.dpToPX(this, 650);
			int WidthDp = ReportUtils.getWidthPercent(this, (float) 66.7);
			LinearLayout.LayoutParams parasLLMain = new LinearLayout.LayoutParams(WidthDp, HeightDp);
			llMain.setLayoutParams(parasLLMain);
			llTransparent.setGravity(Gravity.CENTER);
			llMain.setGravity(Gravity.CENTER);
			// The action bar may be absent, hence the null check.
			if (getSupportActionBar() != null)
				getSupportActionBar().hide();
		}
	}

	// Find the views, style them for phone or tablet and set the dialog buttons
	private void initilise()
	{
		llTransparent = (LinearLayout) findViewById(R.id.llTransparent);
		rvTitleBar = (RelativeLayout) findViewById(R.id.rvTitleBar);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		llBody = (LinearLayout) findViewById(R.id.llBody);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		llCount = (LinearLayout) findViewById(R.id.llCount);
		LabelCount = (TextView) findViewById(R.id.tvLabelCount);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lstCategoriesExpandWithTab = (AnimatedExpandableListView) findViewById(R.id.lstCategoriesExpandWithTab);
		lstCategoriesExpand = (AnimatedExpandableListView) findViewById(R.id.lstCategoriesExpand);
		// applyDimension converts -3 dp to pixels with the display density. For example, density
		// 2.0 gives -6.0, which the cast below turns into -6.
		float dividerHieght = (float) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -3, getResources().getDisplayMetrics());
		lstCategoriesExpandWithTab.setDividerHeight((int) dividerHieght);
		lstCategoriesExpand.setDividerHeight((int) dividerHieght);
		// Phones drop the title bar and keep the transparent frame visible.
		if (ModeDevice == BaseActivity.MODE_PHONE)
		{
			rvTitleBar.setVisibility(View.GONE);
			llCount.setBackgroundColor(getResources().getColor(R.color.dark_gray));
			llTransparent.setVisibility(View.VISIBLE);
		}
		else if (ModeDevice == BaseActivity.MODE_TABLET)
		{
			rvTitleBar.setVisibility(View.VISIBLE);
			llCount.setBackground(getResources().getDrawable(R.drawable.corner_radius_shape_bottom));
			llTransparent.setVisibility(View.INVISIBLE);
			if (Mode_2 != Mode_ReadSms)
			{
				if (FirstPopupActivity)
					llMain.setBackground(getResources().getDrawable(R.drawable.shadow_back));
				else
					llMain.setBackground(getResources().getDrawable(R.drawable.shadow_transparent_back));
			}
			// SMS mode overrides the tablet colours of the title bar and the count strip.
			if (Mode_2 == Mode_ReadSms)
			{
				rvTitleBar.setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));
				llCount.setBackgroundColor(Color.parseColor("#3b3b3b"));
			}
		}
		LabelCount.setTypeface(font_yekan);
		tvCount.setTypeface(font_yekan);
		tvTitle.setTypeface(font_yekan);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);

		Drawable btnOkIcon = getResources().getDrawable(R.drawable.img_btn_dlg_ok);
		Drawable btnCancelIcon = getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
		// SRC_IN recolours the OK icon's opaque pixels with the app colour and keeps its shape;
		// the cancel icon keeps its own colours.
		btnOkIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));

		btnOk.setTextColor(getResources().getColor(R.color.default_galrebex_color));
		// The icon goes in the right-hand compound drawable slot.
		btnOk.setCompoundDrawablesWithIntrinsicBounds(null, null, btnOkIcon, null);
		btnCancel.setTextColor(getResources().getColor(R.color.dark_gray_budget));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, btnCancelIcon, null);
		btnOk.setTypeface(font_yekan);
		btnCancel.setTypeface(font_yekan);

		btnOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Collects every row with check 1: income categories first, then outcome
				// categories, in one list, and subcategories in a separate list. The casts hold
				// because these lists are created as ArrayList just above.
				Intent intentReturnResult = new Intent();
				List<Category> SelectCategories = new ArrayList<Category>();
				List<SubCategory> SelectSubCategories = new ArrayList<SubCategory>();
				for (Category c : catInCome)
				{
					if (c.getCheck() == 1)
					{
						SelectCategories.add(c);
					}
				}

				for (Category c : catOutCome)
				{
					if (c.getCheck() == 1)
					{
						SelectCategories.add(c);
					}
				}

				for (SubCategory c : subcats)
				{
					if (c.getCheck() == 1)
					{
						SelectSubCategories.add(c);
					}
				}
				intentReturnResult.putParcelableArrayListExtra("Categories", (ArrayList<Category>) SelectCategories);
				intentReturnResult.putParcelableArrayListExtra("SubCategories", (ArrayList<SubCategory>) SelectSubCategories);
				setResult(RESULT_OK, intentReturnResult);
				finish();
			}
		});

		// Finishes without setResult, so the caller receives RESULT_CANCELED and no lists.
		btnCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * tag is the label shown on the indicator, TAB is the id compared by the change listener, and
	 * resId is the view shown as the tab's content.
	 */
	private void setupTab(final View view, final String tag, int resId, String TAB)
	{
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabSpec setContent = mTabHost.newTabSpec(TAB).setIndicator(tabview).setContent(resId);
		mTabHost.addTab(setContent);
	}

	@SuppressLint("InflateParams")
	private static View createTabView(final Context context, final String text)
	{
		// Inflated with no parent; the TabHost attaches it when the tab is added.
		View view = LayoutInflater.from(context).inflate(R.layout.tab_bg_default, null);

		TextView tv = (TextView) view.findViewById(R.id.tvTitle);
		tv.setTypeface(font_yekan);
		tv.setText(text);
		return view;
	}

	/**
	 * Rebuilds the group rows for TAB_TYPE from the lists held in memory, without reading the
	 * database, and attaches a new adapter and click listeners to the tabbed list.
	 */
	private void RefreshView()
	{

		cats = new ArrayList<Category>();
		if (TAB_TYPE == Act_CategoryPicker_export.INCOME_TYPE)
		{
			// If TAB_TYPE matches neither type, cats stays the new empty list and the count shows
			// 0.
			cats = catInCome;
		}
		else if (TAB_TYPE == Act_CategoryPicker_export.OUTCOME_TYPE)
		{
			cats = catOutCome;
		}

		// Counts categories only, not subcategories.
		tvCount.setText(String.valueOf(cats.size()));

		arrayGroupCat = new ArrayList<GroupCategory>();
		for (int i = 0; i < cats.size(); i++)
		{
			GroupCategory Gclass = new GroupCategory();
			Gclass.setId(cats.get(i).getId());
			Gclass.setColor(cats.get(i).getColor());
			Gclass.setName(cats.get(i).getName());
			Gclass.setCheck(cats.get(i).getCheck());
			Gclass.setPosition(cats.get(i).getPosition());
			Gclass.setType_H_D(cats.get(i).getType());
			// Overwrites the stored position with the index i, so a group position maps directly
			// to cats.get(i) in the click and check listeners.
			Gclass.setPosition(i);
			Gclass.setType(IS_CAT);
			ArrayList<Category> arrayCat = new ArrayList<Category>();
			arrayCat.clear();
			// Attaches every subcategory whose parent id equals this category's id; for example,
			// all subcategories with parent id 3 go under category id 3. Each one is copied into a
			// new Category, so its check flag is synced back to subcats by id in getRealChildView.
			for (int j = 0; j < subcats.size(); j++)
			{
				if (cats.get(i).getId() == subcats.get(j).getParent_Id())
				{
					Category c = new Category();
					c.setId(subcats.get(j).getId());
					c.setColor(subcats.get(j).getColor());
					c.setName(subcats.get(j).getName());
					c.setCheck(subcats.get(j).getCheck());
					c.setType(IS_SUBCAT);
					arrayCat.add(c);
				}
			}
			Gclass.setItems(arrayCat);
			arrayGroupCat.add(Gclass);
		}

		ExpandListAdapter adapter = new ExpandListAdapter(this, arrayGroupCat);
		// The click listeners are attached only in BOTH_TYPE mode.
		if (Cat_Type == Act_CategoryPicker_export.BOTH_TYPE)
		{
			lstCategoriesExpandWithTab.setAdapter(adapter);
			lstCategoriesExpandWithTab.setOnGroupClickListener(new OnGroupClickListener()
			{

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
				{
					// Toggles the category's flag and its checkbox; setChecked also fires the
					// checkbox listener, which writes the same value again. Returning true keeps
					// the list from expanding or collapsing the group on this click.
					CheckBox cb = (CheckBox) v.findViewById(R.id.switches_cb);

					if (!cb.isChecked())
					{
						cats.get(groupPosition).setCheck(1);
						cb.setChecked(true);
					}
					else
					{
						cats.get(groupPosition).setCheck(0);
						cb.setChecked(false);
					}
					return true;
				}
			});

			lstCategoriesExpandWithTab.setOnChildClickListener(new OnChildClickListener()
			{

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
				{
					// Toggling the checkbox fires the listener set in getRealChildView, which
					// records the new state in subcats.
					CheckBox cb = (CheckBox) v.findViewById(R.id.switches_cb_sub);
					if (!cb.isChecked())
					{
						cb.setChecked(true);
					}
					else
					{
						cb.setChecked(false);
					}

					return false;
				}
			});
		}
		dba.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from Act_Add_Category triggers a rebuild from the lists already in memory.
		if (requestCode == ADD_CATEGORY_REQUEST_CODE && resultCode == 1)
		{
			RefreshView();
		}
	}

	/**
	 * Shows a full-screen tap-target prompt around view using the category showcase texts;
	 * accountnew keeps it until a press inside or outside the focal circle clears it.
	 */
	private void presentShowcaseView(int withDelayMillis, View view)
	{
		accountnew = new MaterialTapTargetPrompt.Builder(mActivity).setTarget(view).setPrimaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Title_Category))
				.setSecondaryText(mActivity.getResources().getString(R.string.str_ShowCase_Material_Content_Category)).setIdleAnimationEnabled(false).setPrimaryTextTypeface(font_yekan).setSecondaryTextTypeface(font_yekan).setPromptBackground(new FullscreenPromptBackground())
				.setBackgroundColour(mActivity.getResources().getColor(R.color.materialShowCase_MskColor)).setPromptFocal(new CirclePromptFocal()).setIconDrawableColourFilter(mActivity.getResources().getColor(R.color.default_galrebex_color)).setIcon(R.drawable.btn_add_selector)
				.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener()
				{
					@Override
					public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state)
					{
						if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED)
						{
							accountnew = null;
						}
					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The menu has a single action view; only its add button stays visible.
		MenuInflater menuInflater = new MenuInflater(getApplication());
		menuInflater.inflate(R.menu.menu_categories, menu);
		MenuItem item = menu.findItem(R.id.action_main_categories);

		View view = item.getActionView();
		ImageView imgSort = (ImageView) view.findViewById(R.id.imgSort);
		ImageView imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
		imgSort.setVisibility(View.GONE); // Hide button sortable
		imgAdd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), Act_Add_Category.class);

				// SMS mode is passed on as it is; any other mode opens the form as Mode_New.
				intent.putExtra(__Key_Mode, Mode_2 == Act_CategoryPicker_export.Mode_ReadSms ? Act_CategoryPicker_export.Mode_ReadSms : Act_CategoryPicker_export.Mode_New);

				// With both types shown, a new category is created as an outcome category.
				if (Cat_Type == Act_CategoryPicker_export.BOTH_TYPE)
				{
					intent.putExtra(__Key_Category_Type, Act_CategoryPicker_export.OUTCOME_TYPE);
				}
				else
				{
					intent.putExtra(__Key_Category_Type, Cat_Type);
				}
				startActivityForResult(intent, ADD_CATEGORY_REQUEST_CODE);
				setPendingTransition(type_start_anim_right_to_left);
			}
		});
		if (Form_Mode == 2)
		{
			imgAdd.setVisibility(View.GONE);
		}

		// The stored flag is set before the prompt is shown, so the prompt appears only on the
		// first menu creation on a phone.
		if (ModeDevice == MODE_PHONE)
		{
			if (ModeDevice == Act_CategoryPicker_export.MODE_PHONE)
			{
				if (!getTapTargetAddCategory())
				{
					setTapTargetAddCategory(true);
					presentShowcaseView(500, imgAdd);
				}
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Returns RESULT_OK with an intent that holds no category lists, unlike the OK button.
			case android.R.id.home:
				Intent intentReturnResult1 = new Intent();
				setResult(RESULT_OK, intentReturnResult1);
				finish();
				setPendingTransition(type_back_anim_left_to_right);
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{

		// Same as the home button: RESULT_OK with no lists, then the phone-only back transition.
		Intent intentReturnResult = new Intent();
		setResult(RESULT_OK, intentReturnResult);
		finish();
		Act_CategoryPicker_export.this.setPendingTransition(type_back_left_to_right_just_phone);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the static reference back at this instance whenever it returns to the foreground.
		Act_CategoryPicker_export.this.mActivity = this;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registration made in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver_Change_CustomLayout);
	}

	/**
	 * One holder class serves both group rows and child rows, each of which uses only the fields
	 * present in its own layout.
	 */
	private class Holder
	{
		private ImageView ColorPanel, imgArrow;
		private TextView NameLabel;
		private CheckBox chbox_sub, chbox;

		/**
		 * Looks up both checkboxes; group rows use chbox and child rows use chbox_sub.
		 */
		private Holder(View v)
		{
			this.NameLabel = (TextView) v.findViewById(R.id.tvCategoryName);
			this.ColorPanel = (ImageView) v.findViewById(R.id.imgColorPanel);
			this.imgArrow = (ImageView) v.findViewById(R.id.imgArrow);
			this.chbox = (CheckBox) v.findViewById(R.id.switches_cb);
			this.chbox_sub = (CheckBox) v.findViewById(R.id.switches_cb_sub);
			this.NameLabel.setTypeface(font_yekan);
		}

		/**
		 * Shows the name, ticks the checkbox for any nonzero check value, and paints the colour
		 * value through Integer.valueOf onto the panel background, which must be a
		 * GradientDrawable for the cast to hold.
		 */
		private void PopulateSub(final Category child)
		{
			this.NameLabel.setText(child.getName());
			if (child.getCheck() == 0)
			{
				chbox_sub.setChecked(false);
			}
			else
			{
				chbox_sub.setChecked(true);
			}
			((GradientDrawable) this.ColorPanel.getBackground()).setColor(Integer.valueOf(child.getColor()));
		}

		/**
		 * The clicked view's tag holds the group position set in PopulateCat; the method toggles
		 * that group's expansion with animation on whichever list is in use.
		 */
		private void showSubCat(View v)
		{

			if (Cat_Type == Act_CategoryPicker_export.BOTH_TYPE)
			{
				if (lstCategoriesExpandWithTab.isGroupExpanded((int) v.getTag()))
					lstCategoriesExpandWithTab.collapseGroupWithAnimation((int) v.getTag());
				else
					lstCategoriesExpandWithTab.expandGroupWithAnimation((int) v.getTag());
			}
			else
			{
				if (lstCategoriesExpand.isGroupExpanded((int) v.getTag()))
					lstCategoriesExpand.collapseGroupWithAnimation((int) v.getTag());
				else
					lstCategoriesExpand.expandGroupWithAnimation((int) v.getTag());
			}
		}

		/**
		 * Binds a group row: the arrow shows the expanded state, the checkbox follows the check
		 * flag, and the panel takes the category colour.
		 */
		private void PopulateCat(final GroupCategory g, final int groupPosition, boolean isExpanded)
		{
			if (isExpanded)
				imgArrow.setImageResource(R.drawable.img_left_arrow_mini_top);
			else
				imgArrow.setImageResource(R.drawable.img_left_arrow_mini_bottom);

			this.NameLabel.setText(g.getName());
			if (g.getCheck() == 0)
			{
				chbox.setChecked(false);
			}
			else
			{
				chbox.setChecked(true);
			}
			// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without
			// subcategories stay aligned.
			if (g.getItems().size() == 0)
			{
				imgArrow.setVisibility(View.INVISIBLE);
			}
			else
			{
				imgArrow.setVisibility(View.VISIBLE);
			}
			((GradientDrawable) this.ColorPanel.getBackground()).setColor(Integer.valueOf(g.getColor()));
			// ========= Listener Group ============================================
			imgArrow.setTag(groupPosition);
			// The arrow, the colour panel and the name each toggle expansion; none of them changes
			// the check flag.
			imgArrow.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSubCat(v);
				}
			});

			ColorPanel.setTag(groupPosition);
			ColorPanel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSubCat(v);
				}
			});

			NameLabel.setTag(groupPosition);
			NameLabel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSubCat(v);
				}
			});
		}
	}

	/**
	 * Serves the GroupCategory rows built by RefreshView to the animated expandable list.
	 */
	public class ExpandListAdapter extends AnimatedExpandableListAdapter
	{
		private Context context;
		private LayoutInflater inflater;

		/**
		 * The same list instance that RefreshView built; it is stored by reference and not copied.
		 */
		private ArrayList<GroupCategory> gCategory;

		public ExpandListAdapter(Context context, ArrayList<GroupCategory> category)
		{
			this.context = context;
			this.gCategory = category;

			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public Category getChild(int groupPosition, int childPosition)
		{
			return (Category) gCategory.get(groupPosition).getItems().get(childPosition);

		}

		/**
		 * Ids are plain positions, and hasStableIds reports true.
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getRealChildrenCount(int groupPosition)
		{
			return gCategory.get(groupPosition).getItems().size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return gCategory.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return gCategory.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		/**
		 * Reuses the holder stored on a recycled row or creates one for a new row, then rebinds
		 * the row to this child.
		 */
		@Override
		public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{

			final Holder holder;
			final Category child = getChild(groupPosition, childPosition);

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.lst_sub_category_picker_row_export, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			// The listener is replaced before PopulateSub calls setChecked, so that call reports
			// to this child's listener with the value it already holds; in the other order, the
			// previous child's listener on a recycled row would receive the new value.
			holder.chbox_sub.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Syncs the copy's flag back to subcats by id. For example, ticking
					// subcategory id 12 sets check 1 on the subcats entry with id 12, which the OK
					// button then returns.
					if (isChecked)
					{
						for (SubCategory c : subcats)
						{
							if (child.getId() == c.getId())
							{
								c.setCheck(1);
							}
						}
						child.setCheck(1);
					}
					else
					{
						for (SubCategory c : subcats)
						{
							if (child.getId() == c.getId())
							{
								c.setCheck(0);
							}
						}
						child.setCheck(0);
					}

				}
			});

			holder.PopulateSub(child);
			return convertView;
		}

		/**
		 * Same recycling as for child rows, with the group layout.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{

			final Holder holder;
			final GroupCategory group = (GroupCategory) getGroup(groupPosition);

			if (convertView == null)
			{
				LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater2.inflate(R.layout.lst_category_picker_row_export, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			// Set before PopulateCat for the same reason as for child rows. groupPosition indexes
			// cats, which holds because group i was built from cats.get(i).
			holder.chbox.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						cats.get(groupPosition).setCheck(1);
						group.setCheck(1);
					}
					else
					{
						cats.get(groupPosition).setCheck(0);
						group.setCheck(0);
					}

				}
			});

			holder.PopulateCat(group, groupPosition, isExpanded);

			return convertView;
		}
	}

	/**
	 * Applies a layout change sent over the local broadcast registered in onCreate.
	 */
	private BroadcastReceiver Receiver_Change_CustomLayout = new BroadcastReceiver()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle extras = intent.getExtras();

			// The map is replaced only when the extra is present, but initLayout runs again on
			// every broadcast.
			if (intent.hasExtra(__Key_hashmap_custom_layout))
				hashmap_custom_layout = (HashMap<Integer, Integer>) extras.getSerializable(__Key_hashmap_custom_layout);

			initLayout();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the flag, false once the screen has been laid out.
		outState.putBoolean(FIRST_OPEN_ACT_KEY, FirstOpenActivity);
	}

	/**
	 * Reads the same key that onCreate reads from its saved state bundle.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState)
	{
		super.onRestoreInstanceState(savedInstanceState, persistentState);
		FirstOpenActivity = savedInstanceState.getBoolean(FIRST_OPEN_ACT_KEY);
	}
}
