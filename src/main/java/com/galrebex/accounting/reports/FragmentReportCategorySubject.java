/*
 * Shows, for one date period and for either income or outcome, how much was spent or earned in
 * each category, as a list with percentages and an optional animated pie chart. refreshPage reads
 * the categories and their sums through DbAdapter and adds a synthetic entry with id -1 for
 * transactions without a category. It then turns each sum into a share of the total and refills
 * categorySubjectInfos, which both the list adapter and the chart read. The income/outcome tabs
 * and the date arrows change TAB_TYPE or StartDate/EndDate and then call refreshPage again.
 * Choosing a row or a slice pushes 6 onto the host activity's fragment stack before opening a
 * deeper report, and the back handlers pop that stack.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;
import com.galrebex.accounting.storage.DbAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class FragmentReportCategorySubject extends Fragment {

	public static TextView tvSumCat, tvLableSumCat;
	private ImageView ivChart;
	/**
	 * Slides ivChart 400 px down over 70 ms; start() hides the icon and reverse() brings it back,
	 * with hasShowIvChart recording which one ran last.
	 */
	private ObjectAnimator animIvChart;
	private LinearLayout llCatPieChart, ll_right_chevron, ll_left_chevron;
	private GraphicalView mChartView;
	DbAdapter dba;
	/**
	 * Holds the categories from the last refreshPage, including the synthetic -1 entry added
	 * there.
	 */
	List<Category> categories;

	private final String colorHederComeNOTSelected = "#987f58";
	private final String colorHederComeSelected = "#826f51";
	/**
	 * True while the pie chart is shown; set by startAnimationChart, cloaseAnimationChart and the
	 * second changeData overload.
	 */
	protected boolean isChartView;
	protected int TAB_TYPE;
	protected int reportMode;
	/**
	 * Bounds of the shown period; the arrows move them by one reportMode step and onCreateView
	 * resets them from the activity.
	 */
	protected long StartDate, EndDate;
	protected ListView listView;
	/**
	 * The adapter holds this same list instance, so refreshPage clears and refills it in place
	 * rather than assigning a new list.
	 */
	protected List<CategorySubjectInfo> categorySubjectInfos;

	/**
	 * True while the chart icon sits in its resting place; it guards the animator so that start or
	 * reverse does not run twice in a row.
	 */
	private boolean hasShowIvChart = true;

	/**
	 * Whether the list content is taller than its visible area; scroll-driven hiding of the icon
	 * only happens when this is true.
	 */
	private boolean hasScroll = false;

	private String[] monthName;

	private TextView tvDate;

	protected Act_reports_Tablet mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be Act_reports_Tablet, otherwise this cast throws ClassCastException.
		mActivity = (Act_reports_Tablet) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With a retained instance, the fields (type, mode, dates, chart flag) survive
		// configuration changes and onCreate is not run again, while onCreateView rebuilds the
		// views each time.
		setRetainInstance(true);
		// Registers the back-press handler under the key "FragmentCategory"; setUserVisibleHint
		// removes the same key when the fragment is hidden.
		mActivity.addInInterface("FragmentCategory", new Act_reports_Tablet.EventInterface() {

			@Override
			public boolean onBackPress() {
				int type = mActivity.getSequentFragmentOpen().pop();

				// 6 marks the category fragment in the opened-fragment stack
				if (type == 6) {
					mActivity.gotoCategoryFragment(reportMode, TAB_TYPE,
							isChartView, false);
				} else {
					// Any other popped value is handed to the activity as the item to show.
					mActivity.changeFragmentCurrentItem(type, false);
				}
				return true;
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the fragment stops being visible its back handler is unregistered, so the activity
		// stops routing back presses here.
		if (!isVisibleToUser) {
			if (mActivity != null) {
				mActivity.removeEventInterface("FragmentCategory");
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Every row's positionText is set back to 0 whenever the configuration changes.
		for (int i = 0; i < categorySubjectInfos.size(); i++) {
			categorySubjectInfos.get(i).positionText = 0;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.fragment_report_subjects,
				container, false);
		// The view is freshly built with the icon in place, so both flags start from their resting
		// values.
		hasShowIvChart = true;
		hasScroll = false;
		// refreshPage returns early while dba is null, so any refresh requested before the first
		// onCreateView does nothing.
		dba = new DbAdapter(mActivity);
		categorySubjectInfos = new ArrayList<CategorySubjectInfo>();

		monthName = mActivity.getResources().getStringArray(
				R.array.MonthNameCalendarShamsi);

		// reportMode must already be set, for example through changeData, before the view is
		// created; otherwise its default of 0 is passed here.
		long[] startEndDate = mActivity.getStartEndDate(reportMode);

		StartDate = startEndDate[0];
		EndDate = startEndDate[1];

		llCatPieChart = (LinearLayout) mView
				.findViewById(R.id.fragmentReportSubject_llChart);
		ll_left_chevron = (LinearLayout) mView.findViewById(R.id.ll_left_chevron);
		ll_right_chevron = (LinearLayout) mView.findViewById(R.id.ll_right_chevron);
		ivChart = (ImageView) mView
				.findViewById(R.id.fragmentReportSubject_ivChart);

		tvLableSumCat = (TextView) mView.findViewById(R.id.tvLableSumCat);
		tvSumCat = (TextView) mView.findViewById(R.id.tvSumCat);

		tvSumCat.setTypeface(BaseActivity.font_yekan);
		tvLableSumCat.setTypeface(BaseActivity.font_yekan);

		listView = (ListView) mView
				.findViewById(R.id.fragmentReportSubject_lvList);
		listView.setAdapter(new CategoryWithPercentAdapter(categorySubjectInfos,
				mActivity));

		// The start and end values are read before layout, at inflation time.
		animIvChart = ObjectAnimator.ofFloat(ivChart, "translationY",
				ivChart.getY(), ivChart.getY() + 400);
		animIvChart.setDuration(70);

		View vback = mView.findViewById(R.id.layoutReportDate_ivBack);
		View vback_tv = mView.findViewById(R.id.layoutReportDate_tvBack);
		ImageView ivDateBack = (ImageView) mView
				.findViewById(R.id.layoutReportDate_ivDateBack);
		ImageView ivDateForward = (ImageView) mView
				.findViewById(R.id.layoutReportDate_ivDateForward);

		// The arrow icon and its label share the same back behaviour as onBackPress.
		vback.setOnClickListener(getBackListener());
		vback_tv.setOnClickListener(getBackListener());

		tvDate = (TextView) mView.findViewById(R.id.layoutReportDate_tvHeder);

		final View vIncomeSelected = mView
				.findViewById(R.id.fragmentReportSubject_vIncomeSelected);
		final View vOutcomeSelected = mView
				.findViewById(R.id.fragmentReportSubject_vOutcomeSelected);

		final View vIncome = mView.findViewById(R.id.fragmentReportSubject_llIncome);

		final View vOutcome = mView.findViewById(R.id.fragmentReportSubject_llOutcome);

		// Income starts unselected and is overwritten below when TAB_TYPE matches; if TAB_TYPE is
		// neither type, outcome keeps its layout background.
		vIncome.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
				colorHederComeNOTSelected, colorHederComeSelected));

		if (TAB_TYPE == BaseActivity.INCOME_TYPE) {
			vIncome.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
					colorHederComeSelected, colorHederComeSelected));
			vOutcome.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
					colorHederComeNOTSelected, colorHederComeSelected));

			vIncomeSelected.setVisibility(View.VISIBLE);
			vOutcomeSelected.setVisibility(View.GONE);
		} else if (TAB_TYPE == BaseActivity.OUTCOME_TYPE) {
			vOutcome.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
					colorHederComeSelected, colorHederComeSelected));
			vIncome.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
					colorHederComeNOTSelected, colorHederComeSelected));

			vOutcomeSelected.setVisibility(View.VISIBLE);
			vIncomeSelected.setVisibility(View.GONE);
		}

		// Only acts when switching from outcome, so tapping the tab that is already selected
		// neither restyles nor reloads.
		vIncome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TAB_TYPE == BaseActivity.OUTCOME_TYPE) {
					TAB_TYPE = BaseActivity.INCOME_TYPE;
					v.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
							colorHederComeSelected, colorHederComeSelected));
					vOutcome.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
							colorHederComeNOTSelected, colorHederComeSelected));
					vIncomeSelected.setVisibility(View.VISIBLE);
					vOutcomeSelected.setVisibility(View.GONE);

					refreshPage();
				}
			}
		});

		vOutcome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TAB_TYPE == BaseActivity.INCOME_TYPE) {

					TAB_TYPE = BaseActivity.OUTCOME_TYPE;

					v.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
							colorHederComeSelected, colorHederComeSelected));
					vIncome.setBackgroundDrawable(ReportUtils.getBackgroundFromColor(
							colorHederComeNOTSelected, colorHederComeSelected));

					vOutcomeSelected.setVisibility(View.VISIBLE);
					vIncomeSelected.setVisibility(View.GONE);

					refreshPage();
				}
			}
		});

		// The arrows move the period one reportMode step back or forward and reload.
		ivDateBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshPageWithChangeDate(false);
			}
		});

		ivDateForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshPageWithChangeDate(true);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click position indexes categorySubjectInfos directly, matching the adapter
				// built on the same list.
				OnListItemClick(categorySubjectInfos.get(position));
			}
		});

		// Toggles the chart; the icon shows the close image while the chart is open.
		ivChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChartView) {
					ivChart.setImageResource(R.drawable.img_report_chart);
					cloaseAnimationChart();
				} else {
					ivChart.setImageResource(R.drawable.img_report_chart_close);
					InitializeCatChart();
				}
			}
		});

		// Hides the chart icon when the list content moves up and shows it again when it moves
		// down, by following one child view across scroll callbacks.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// The child view being followed, with its adapter position and top edge from the
			// previous callback.
			private View mTrackedChild;
			private int mTrackedChildPrevPosition;
			private int mTrackedChildPrevTop;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// When the list holds no more items than are visible and sits at the top, scrolling
				// is treated as impossible and a hidden icon is brought back.
				if (totalItemCount > visibleItemCount) {
					hasScroll = true;

				} else {
					if (firstVisibleItem == 0) {
						hasScroll = false;
						if (!hasShowIvChart) {
							animIvChart.reverse();
							hasShowIvChart = true;
						}
					}
				}

				if (!hasScroll) {
					return;
				}

				// Picks a reference child only when the list has laid out at least one child.
				if (mTrackedChild == null) {
					if (listView.getChildCount() > 0) {
						mTrackedChild = getChildInTheMiddle();
						mTrackedChildPrevTop = mTrackedChild.getTop();
						mTrackedChildPrevPosition = listView
								.getPositionForView(mTrackedChild);
					}
				} else {
					// Recycled views can be rebound to another position; if the child left the
					// list or now shows a different item, tracking restarts on the next callback.
					boolean childIsSafeToTrack = mTrackedChild.getParent() == listView
							&& listView.getPositionForView(mTrackedChild) == mTrackedChildPrevPosition;

					if (childIsSafeToTrack) {
						int top = mTrackedChild.getTop();
						// Example: the top moves from 200 to 195, so delta is -5, which is below
						// -2, and the icon is hidden; the ±2 px band ignores small jitter.
						float delta = (float) top - mTrackedChildPrevTop;

						if (delta < -2 && hasShowIvChart) {
							animIvChart.start();
							hasShowIvChart = false;
						} else if (delta > 2 && !hasShowIvChart) {
							animIvChart.reverse();
							hasShowIvChart = true;
						}
						// Stores the new top so the next delta is measured from this callback
						// rather than from the first one.
						mTrackedChildPrevTop = top;
					} else {
						mTrackedChild = null;
					}
				}
			}
		});

		refreshPage();

		return mView;
	}

	/**
	 * Returns true when the list cannot show all its content at once: the first visible item is
	 * not item 0, the last visible item is not the last item, or the last child's bottom is below
	 * the list's height. It returns false before layout, when there is no last visible position or
	 * child.
	 */
	private boolean listViewhasScroll() {

		if (listView == null) {
			return false;
		}

		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition < 0) {
			return false;
		}

		if (listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition()) == null) {
			return false;
		}

		boolean res = listView.getFirstVisiblePosition() != 0
				|| (lastVisiblePosition != listView.getCount() - 1)
				|| listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition()).getBottom() > listView
						.getHeight();

		return res;
	}

	/*
	 * Returns the child in the middle of the visible area of the list.
	 */
	private View getChildInTheMiddle() {
		// With 7 children this returns the child at index 3; callers check getChildCount() > 0
		// first.
		return listView.getChildAt(listView.getChildCount() / 2);
	}

	/**
	 * Raw Y of the last ACTION_DOWN or of the last icon toggle, against which finger movement is
	 * measured.
	 */
	float startY;

	/**
	 * Builds a touch listener that compares finger position with startY 100 ms after each move,
	 * hiding or showing the chart icon. It returns false so the touch is never consumed.
	 */
	private View.OnTouchListener onTouchListener() {
		View.OnTouchListener lsnTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_MOVE:

					v.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Negative d means the finger moved up; e.g. startY 500 and rawY 485
							// give d = -15, which is below -10, so the icon hides and startY moves
							// to 485.
							float d = event.getRawY() - startY;
							if (d < -10 && (hasShowIvChart) && hasScroll) {
								hasShowIvChart = false;
								animIvChart.start();
								startY = event.getRawY();
							} else if (d > 0
									&& listView.getFirstVisiblePosition() == 0
									&& (!hasShowIvChart) && hasScroll) {

								animIvChart.reverse();
								hasShowIvChart = true;
								startY = event.getRawY();
							}

						}
					}, 100);

					break;
				default:

					break;
				}

				return false;
			}
		};

		return lsnTouch;
	}

	public void OnListItemClick(CategorySubjectInfo categorySubjectInfo) {
		// Opens the database just long enough to check whether the chosen category has
		// non-archived subcategories.
		dba.open();
		List<SubCategory> sub = new ArrayList<SubCategory>();
		sub = dba.GetAllSubCategoriesWithoutArchive(categorySubjectInfo.categoryId);
		dba.close();

		// 6 marks the category fragment in the opened-fragment stack
		mActivity.getSequentFragmentOpen().push(6);
		// A category with subcategories opens the subcategory report; otherwise the transactions
		// are opened, filtered by the current period, type and category.
		if (sub.size() > 0) {
			mActivity.gotoSubCategoryFragment(reportMode, TAB_TYPE,
					categorySubjectInfo.categoryId, isChartView, true);
		} else {
			mActivity.gotoTransactionFragment(
					BaseActivity.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY_ONLY_AND_TYPE,
					StartDate, EndDate, TAB_TYPE,
					categorySubjectInfo.categoryId, true);
		}
	}

	/**
	 * Shifts the period by one step of reportMode. Going forward, the old end becomes the new
	 * start and the activity's addDate computes the new end; going back works the other way from
	 * the old start.
	 */
	private void refreshPageWithChangeDate(boolean isNext) {
		if (isNext) {
			StartDate = EndDate;
			EndDate = mActivity.addDate(StartDate, reportMode, true);
		} else {// Prev
			EndDate = StartDate;
			StartDate = mActivity.addDate(EndDate, reportMode, false);
		}
		JalaliCalendar.YearMonthDate date = JalaliCalendar
				.getJalaliDate(StartDate);

		// Keeps the activity's current day, month and year in line with the new start date;
		// getMonth() is passed plus 1, while initialView uses the same value unchanged as an index
		// into monthName.
		mActivity.setCurrentDay(date.getDate());
		mActivity.setCurrentMonth(date.getMonth() + 1);
		mActivity.setCurrentYear(date.getYear());

		refreshPage();
	}

	/**
	 * Builds the same stack-based back behaviour as the registered onBackPress, for the header's
	 * back icon and label.
	 */
	protected View.OnClickListener getBackListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int type = mActivity.getSequentFragmentOpen().pop();

				if (type == 6) {
					mActivity.gotoCategoryFragment(reportMode, TAB_TYPE,
							isChartView, false);
				} else {
					mActivity.changeFragmentCurrentItem(type, false);
				}
			}
		};
	}

	/**
	 * Replaces period, type and mode and reloads. Before the view exists the reload does nothing,
	 * and onCreateView then takes the dates from the activity instead.
	 */
	public void changeData(long dateStart, long dateEnd, int income_type,
			int typeDateOption) {
		StartDate = dateStart;
		EndDate = dateEnd;
		TAB_TYPE = income_type;
		this.reportMode = typeDateOption;

		refreshPage();

	}

	/**
	 * Keeps the current dates, and when _isChartView is true the reload also redraws the chart.
	 */
	public void changeData(int income_type, int typeDateOption,
			boolean _isChartView) {
		TAB_TYPE = income_type;
		this.reportMode = typeDateOption;
		isChartView = _isChartView;

		refreshPage();
	}

	public void refreshPage() {

		// Nothing to show before onCreateView has created the database adapter and the views.
		if (dba == null) {
			return;
		}
		categorySubjectInfos.clear();
		dba.open();
		// Only non-archived categories of the current income/outcome type get a row.
		categories = dba.GetAllCategories(TAB_TYPE, BaseActivity.IS_NOT_Archive);

		/** add NoSubject **/
		Category category = new Category(-1L, mActivity.getString(R.string.NoCategory),
				String.valueOf(Color.BLACK), 0);
		categories.add(category);

		// Each row is {categoryId, sum} for the current period and type.
		List<long[]> result = dba.getAllSumAmountTransactionWithOutTransferNormalByCategoryType(
				StartDate, EndDate, TAB_TYPE);
		long noCateSum = dba.getSumAmountTransactionWithOutTransferNormalByCategoryOnlyType(
				StartDate, EndDate, TAB_TYPE, BaseActivity.IS_NOT_Archive);
		result.add(new long[] { -1, noCateSum });

		long allCatSum = 0;
		// Example: sums 300, 100 and a no-category sum of 100 give a total of 500, so the
		// percentages below are 60, 20 and 20.
		for (int i = 0; i < result.size(); i++) {
			allCatSum += result.get(i)[1];
		}
		tvSumCat.setText(ServiceTools.GetMoneyFormat(String.valueOf(allCatSum))
				+ " " + BaseActivity.CurencyUnit);

		for (Category cat : categories) {
			// Categories with no row in result get 0, so every category is listed even when it has
			// no transactions.
			long currentSum = getResultCategory(result, cat.getId());

			double percent = 0;

			// When the total is 0, every percentage stays 0 instead of dividing by zero.
			if (allCatSum != 0) {
				percent = (((double) currentSum * 100) / (double) allCatSum);
			}

			CategorySubjectInfo categoryInfo = null;
			if (cat != null) {
				categoryInfo = new CategorySubjectInfo(currentSum,
						(float) percent, cat.getName(), cat.getColor(), false,
						cat.getId(), -1);
				categorySubjectInfos.add(categoryInfo);
			}
		}

		BaseAdapter adapter = (BaseAdapter) listView
				.getAdapter();
		adapter.notifyDataSetChanged();

		// The database is closed only after every query above has run.
		dba.close();

		// Updates the header and the chart icon for the new period.
		initialView();

		// An open chart is rebuilt from the new rows.
		if (isChartView) {
			InitializeCatChart();
		}

	}

	/**
	 * Rebuilds the pie chart from scratch on every call, using the rows already in
	 * categorySubjectInfos.
	 */
	protected void InitializeCatChart() {
		llCatPieChart.removeAllViews();
		llCatPieChart.setVisibility(View.VISIBLE);

		DefaultRenderer renderer = new DefaultRenderer();
		CategorySeries catSeries = new CategorySeries("");

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.argb(100, 255, 255, 255));
		renderer.setChartTitleTextSize(25);

		renderer.setLabelsTextSize(25);
		renderer.setLabelsColor(Color.BLACK);

		renderer.setLegendTextSize(25);

		renderer.setShowLegend(false);

		renderer.setAntialiasing(true);
		renderer.setInScroll(true);
		renderer.setClickEnabled(true);
		renderer.setPanEnabled(true);
		renderer.setZoomEnabled(true);
		renderer.setZoomButtonsVisible(true);

		renderer.setLabelsTextSize(25);
		renderer.setMargins(new int[] { 20, 30, 15, 0 });

		renderer.setStartAngle(90);

		final List<CategorySubjectInfo> categoryCharts = new ArrayList<CategorySubjectInfo>();
		for (int z = 0; z < categorySubjectInfos.size(); z++) {
			CategorySubjectInfo categoryInfo = categorySubjectInfos.get(z);
			// Only rows with a nonzero sum become slices, and categoryCharts keeps them in the
			// same order, so a slice's point index maps straight to its row. Example: rows A(0),
			// B(50), C(50) give slices B at index 0 and C at index 1.
			if (categoryInfo.price != 0) {
				categoryCharts.add(categoryInfo);
				catSeries.add(categoryInfo.name + " ("
						+ ServiceTools.roundTwoDecimals(categoryInfo.percent) + "%)",
						ServiceTools.roundTwoDecimals(categoryInfo.percent));
				SimpleSeriesRenderer simpleRenderer = new SimpleSeriesRenderer();
				// Colours are parsed with Integer.valueOf, so each category colour must be a
				// decimal int string, like the String.valueOf(Color.BLACK) used for the -1 entry;
				// anything else throws NumberFormatException.
				simpleRenderer.setColor(Integer.valueOf(categoryInfo.color));
				renderer.addSeriesRenderer(simpleRenderer);
			}
		}

		if (mChartView != null)
			mChartView.repaint();

		mChartView = ChartFactory.getPieChartView(mActivity, catSeries, renderer);
		mChartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection = mChartView
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					int pointIndex = seriesSelection.getPointIndex();
					onChartClickListener(categoryCharts.get(pointIndex));
				}
			}
		});

		llCatPieChart.addView(mChartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Animates only when the chart is being opened; a refresh while it is already open
		// replaces the chart without animating.
		if (!isChartView) {
			startAnimationChart();
		}
	}

	/**
	 * Opens the chart with five 600 ms QuintEaseInOut animations played together: scale from 0 to
	 * 1, slide in from the container's width to the left, move down from the icon's Y, and fade in
	 * the container. isChartView is set first.
	 */
	protected void startAnimationChart() {
		this.isChartView = true;

		mChartView.clearAnimation();
		ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(
				mChartView, "scaleX", 0.0f, 1.0f);
		ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(
				mChartView, "scaleY", 0.0f, 1.0f);
		ObjectAnimator objectAnimatorTranslationX = ObjectAnimator.ofFloat(
				mChartView, "translationX", llCatPieChart.getMeasuredWidth()
						* -1, mChartView.getX());
		ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(
				mChartView, "translationY", ivChart.getY(), mChartView.getY());

		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(
				llCatPieChart, "alpha", 0.0f, 1.0f);
		long DurationTime = 600;
		objectAnimatorScaleY.setDuration(DurationTime);
		objectAnimatorScaleX.setDuration(DurationTime);
		objectAnimatorTranslationX.setDuration(DurationTime);
		objectAnimatorTranslationY.setDuration(DurationTime);
		objectAnimatorAlpha.setDuration(DurationTime);

		AnimatorSet animSetChart = new AnimatorSet();
		animSetChart.playTogether(Glider.glide(Skill.QuintEaseInOut,
				DurationTime, objectAnimatorScaleX,
				new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorScaleY, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorTranslationX, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorTranslationY, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorAlpha, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}));

		animSetChart.setDuration(DurationTime);
		animSetChart.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animSetChart.start();
	}

	/**
	 * Runs the opening animation in reverse and sets the container to GONE when it ends;
	 * isChartView is cleared at once, before the animation finishes.
	 */
	private void cloaseAnimationChart() {

		this.isChartView = false;

		ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(
				mChartView, "scaleX", 1.0f, 0.0f);
		ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(
				mChartView, "scaleY", 1.0f, 0.0f);
		ObjectAnimator objectAnimatorTranslationX = ObjectAnimator.ofFloat(
				mChartView, "translationX", mChartView.getX(),
				llCatPieChart.getMeasuredWidth() * -1);
		ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(
				mChartView, "translationY", mChartView.getY(), ivChart.getY());
		ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(
				llCatPieChart, "alpha", 1.0f, 0.0f);
		long DurationTime = 600;
		objectAnimatorScaleY.setDuration(DurationTime);
		objectAnimatorScaleX.setDuration(DurationTime);
		objectAnimatorTranslationX.setDuration(DurationTime);
		objectAnimatorTranslationY.setDuration(DurationTime);
		objectAnimatorAlpha.setDuration(DurationTime);

		AnimatorSet animSetChart = new AnimatorSet();
		animSetChart.playTogether(Glider.glide(Skill.QuintEaseInOut,
				DurationTime, objectAnimatorScaleX,
				new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorScaleY, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorTranslationX, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorTranslationY, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}), Glider.glide(Skill.QuintEaseInOut, DurationTime,
				objectAnimatorAlpha, new BaseEasingMethod.EasingListener() {
					@Override
					public void on(float time, float value, float start,
							float end, float duration) {
					}
				}));

		animSetChart.setDuration(DurationTime);
		animSetChart.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

				llCatPieChart.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animSetChart.start();
	}

	/**
	 * Sets the period header text for reportMode and syncs the chart icon with isChartView.
	 */
	protected void initialView() {

		JalaliCalendar.YearMonthDate date = JalaliCalendar
				.getJalaliDate(StartDate);
		JalaliCalendar.YearMonthDate date1 = JalaliCalendar
				.getJalaliDate(EndDate);
		ll_left_chevron.setVisibility(View.VISIBLE);
		ll_right_chevron.setVisibility(View.VISIBLE);
		if (reportMode == BaseActivity.MODE_YEAR) {
			tvDate.setText(date.getYear() + "");
		} else if (reportMode == BaseActivity.MODE_MONTH) {
			// The Jalali month from getMonth() is used directly as the index into monthName.
			tvDate.setText(monthName[date.getMonth()]);
		} else if (reportMode == BaseActivity.MODE_DAY) {
			tvDate.setText(date.toString());
		} else if (reportMode == BaseActivity.MODE_WEEK) {

			// The week label shows the end date first, then a dash, then the start date.
			tvDate.setText(JalaliCalendar.getJalaliDate(EndDate).toString()
					+ " - " + date.toString());
		} else if (reportMode == BaseActivity.MODE_RangeDate) {
			// A custom range has no fixed step, so both arrows are hidden and the label shows both
			// dates.
			ll_left_chevron.setVisibility(View.GONE);
			ll_right_chevron.setVisibility(View.GONE);
			tvDate.setText("از تاریخ  " + date + " تا تاریخ  " + date1);

		}

		// Waits 100 ms so the list has laid out the new rows before checking whether it can
		// scroll.
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				hasScroll = listViewhasScroll();
				if (!hasScroll) {
					ivChart.clearAnimation();
				}
			}
		}, 100);

		if (isChartView) {
			ivChart.setImageResource(R.drawable.img_report_chart_close);
		} else {
			ivChart.setImageResource(R.drawable.img_report_chart);
		}

	}

	/**
	 * A slice tap behaves exactly like tapping the matching list row.
	 */
	protected void onChartClickListener(CategorySubjectInfo categorySubjectInfo) {
		OnListItemClick(categorySubjectInfo);
	}

	/**
	 * Linear search over the last loaded categories; returns null when no category has that id.
	 */
	private Category getCategoryWithId(long categoryId) {

		for (Category cat : categories) {
			if (cat.getId() == categoryId) {
				return cat;
			}
		}
		return null;
	}

	/**
	 * Returns the sum from the first row whose id matches, or 0 when no row matches.
	 */
	private long getResultCategory(List<long[]> result, long categoryId) {
		for (long[] dataR : result) {
			if (dataR[0] == categoryId) {
				return dataR[1];
			}
		}
		return 0;
	}

}
