/*
 * Builds one month of a Persian calendar as a view: a title, a header row of weekday initials, a
 * separator row and six week rows of day cells. The "offset" argument picks how many months before
 * the current Persian month to show. The static setInstance must run before views are created,
 * because the tap listener, accent color, selected date and language are static and shared by
 * every instance. Tapping a day converts it to a civil Calendar time, stores it in mSelectDate and
 * ValueDate, then calls the OnClickDay listener.
 */
package com.galnelia.persiancalendar.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.DayOutOfRangeException;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import com.galnelia.common.Range;
import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.Utils;
import com.galnelia.persiancalendar.custom.OnClickDay;
import com.galnelia.persiancalendar.custom.ValueDate;
import com.galnelia.tools.Font;
import com.galnelia.tools.Lang;

import java.util.Calendar;
import java.util.Date;

public class MonthFragment extends Fragment {
	private final Utils utils = Utils.getInstance();

	Typeface font;
	static OnClickDay clickTextview;
	static int mColor;
	static long mSelectDate;
	static String mLanguage = "";

	/**
	 * mIntDate is epoch milliseconds, and 0 means no selected day; mIntColor is used for the
	 * title, the last weekday column and the highlight rings.
	 */
	public static void setInstance(OnClickDay mClick, int mIntColor, long mIntDate,
			String mIntLan) {

		MonthFragment.clickTextview = mClick;
		MonthFragment.mColor = mIntColor;
		MonthFragment.mSelectDate = mIntDate;
		MonthFragment.mLanguage = mIntLan;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FragmentActivity activity = getActivity();

		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		Font mFont = new Font(getActivity());

		//TextView of Title
		TextView b = new TextView(activity);
		TableLayout.LayoutParams p = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		b.setLayoutParams(p);

		b.setGravity(Gravity.CENTER);
		b.setPadding(0, 10, 10, 2);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		b.setTextColor(mColor);
		linearLayout.addView(b);

		//TableLayout
		TableLayout tblMain = new TableLayout(activity);
		LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tblMain.setLayoutParams(tableLayoutParams);
		ViewGroup.MarginLayoutParams marginLayoutParams_main = (ViewGroup.MarginLayoutParams) tblMain
				.getLayoutParams();

		//TextView Days
		final TextView[][] dayView = new TextView[7][7];
		for (Integer y : new Range(0, 7)) {
			TableRow tblRow = new TableRow(activity);
			tblRow.setGravity(Gravity.CENTER_HORIZONTAL);
			for (Integer x : new Range(0, 7)) {

				final TextView a = new TextView(activity);

				utils.prepareTextView(a);

				a.setGravity(Gravity.CENTER);
				a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				a.setTextColor(getResources().getColor(R.color.text_color_black));
				if (y == 0)   // header row uses smaller text
				{
					a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					a.setTextColor(getResources().getColor(R.color.first_row_text_color));
				}
				dayView[y][x] = a;

				// 40dp converted for the screen density, so at density 2.0 each cell is 80 by 80
				// pixels.
				int nHeight = dipToPixels(activity, 40);
				int nWidth = dipToPixels(activity, 40);
				a.setHeight(nHeight);
				a.setWidth(nWidth);

				a.setTypeface(mFont.font_yekan);
				tblRow.addView(a);
			}

			TableRow.LayoutParams paramsRow = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			tblMain.addView(tblRow);

			// Only the header row gets a separator under it, so the table holds eight rows in all.
			if (y == 0) {

				// separator line under the header row
				TableRow tblRow2 = new TableRow(activity);

				tblRow2.setGravity(Gravity.CENTER_HORIZONTAL);

				for (int x = 0; x < 7; x++) {
					View v = new View(activity);
					TableRow.LayoutParams aa = new TableRow.LayoutParams(2, 1);
					v.setLayoutParams(aa);
					v.setBackgroundColor(getResources().getColor(R.color.first_row_text_color));
					tblRow2.setPadding(5, 0, 5, 1);
					tblRow2.addView(v);
				}
				tblMain.addView(tblRow2);
			}


		}

		// Shrinking and stretching every column makes the seven columns share the available width.
		tblMain.setShrinkAllColumns(true);
		tblMain.setStretchAllColumns(true);

		linearLayout.addView(tblMain);
		// Arguments must be set on the fragment before it is shown; a missing "offset" key reads
		// as 0, which is the current month.
		int offset = getArguments().getInt("offset");
		PersianDate today = DateConverter.civilToPersian(new CivilDate());

		// Zero-based month index counted from the start of the current year, moved back by offset.
		// Example: month 2 with offset 3 gives ry = -2, year + (-2/12) = year + 0, month = -2 % 12
		// = -2, which is corrected below to month index 10 of the previous year.
		int ry = today.getMonth() - offset - 1;
		int year = today.getYear() + ry / 12;
		int month = ry % 12;
		if (month < 0) {
			year--;
			month += 12;
		}
		// now is the same object as today and is changed in place to day 1 of the target month;
		// today is not read again.
		PersianDate now = today;
		now.setMonth(month + 1);
		now.setYear(year);
		now.setDayOfMonth(1);
		now.setDari(utils.isDariVersion(activity));

		char[] digitsKind = utils.preferredDigits(activity, mLanguage);
		// Weekday of the first day, kept in 0..6; it picks the column as 6 - dayOfWeek and moves
		// forward one per day.
		int dayOfWeek = DateConverter.persianToCivil(now).getDayOfWeek() % 7;

		// Only Persian uses getMonthYearTitle; every other language uses the English-style title.
		if (mLanguage.equals(Lang.Language_Fa))
		{
			b.setText(utils.getMonthYearTitle(now, digitsKind));
		} else {
			b.setText(utils.getMonthYearTitleEn(now, digitsKind));
		}

		b.setTypeface(mFont.font_yekan);

		// Persian fills the header right to left (column 6 - d); the other languages fill it left
		// to right. In each case name index 6 takes the accent color.
		for (int d : new Range(0, 7)) {
			TextView v = null;
			if (mLanguage.equals(Lang.Language_Fa)) {
				v = dayView[0][6 - d]; //from 6 to 0, right to left
				v.setText(utils.firstCharOfDaysOfWeekName[d]);
				if (d == 6) {
					v.setTextColor(mColor);
				}
			} else if (mLanguage.equals(Lang.Language_En)) {
				v = dayView[0][0 + d];
				v.setText(utils.firstEnCharOfDaysOfWeekName[d]);
				if (d == 6) {
					v.setTextColor(mColor);
				}
			} else if (mLanguage.equals(Lang.Language_FR)) {
				v = dayView[0][0 + d];
				v.setText(utils.firstFrCharOfDaysOfWeekName[d]);
				if (d == 6) {
					v.setTextColor(mColor);
				}
			} else if (mLanguage.equals(Lang.Language_GM)) {
				v = dayView[0][0 + d];
				v.setText(utils.firstGmCharOfDaysOfWeekName[d]);
				if (d == 6) {
					v.setTextColor(mColor);
				}
			} else if (mLanguage.equals(Lang.Language_SP)) {
				v = dayView[0][0 + d];
				v.setText(utils.firstSpCharOfDaysOfWeekName[d]);
				if (d == 6) {
					v.setTextColor(mColor);
				}
			} else if (mLanguage.equals(Lang.Language_DU)) {
				v = dayView[0][0 + d];
				v.setText(utils.firstDuCharOfDaysOfWeekName[d]);
				if (d == 6) {
					v.setTextColor(mColor);
				}
			}

			// Overrides the 13sp set while building the grid.
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			v.setTypeface(mFont.font_yekan);
		}

		PersianDate selectedDay;
		try {
			if (mSelectDate != 0) {
				Calendar c = Calendar.getInstance();
				Date selectedDate = new Date(mSelectDate);
				c.setTimeInMillis(selectedDate.getTime());
				selectedDay = DateConverter.civilToPersian(new CivilDate(c));
			} else {
				selectedDay = null;
			}
			PersianDate nowDay = DateConverter.civilToPersian(new CivilDate());
			int y = 1;
			// Day cells are always placed right to left (column 6 - dayOfWeek), whatever the
			// language. If any call here throws DayOutOfRangeException, filling stops and the grid
			// built so far is returned.
			for (int d : new Range(1, 31)) {
				now.setDayOfMonth(d);
				final TextView v = dayView[y][6 - dayOfWeek];
				v.setText(utils.formatNumber(d, digitsKind));
				v.setTypeface(mFont.font_yekan);
				v.setBackgroundResource(R.drawable.days);
				if (dayOfWeek == 6)
					v.setTextColor(mColor);
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// now is shared by every listener, so each tap sets its own day first and
						// converts a clone.
						int day = Integer.valueOf(((TextView) v).getText().toString());
						now.setDayOfMonth(day);
						CivilDate civilDate = DateConverter.persianToCivil(now.clone());

						Calendar c = Calendar.getInstance();
						// Calendar months are zero-based, hence -1; the time of day stays at the
						// current time from getInstance.
						c.set(civilDate.getYear(),
								civilDate.getMonth() - 1,
								civilDate.getDayOfMonth()
						);
						// Updating the static selection makes fragments created later highlight
						// this day; ValueDate receives the same value before the listener runs.
						MonthFragment.mSelectDate = c.getTimeInMillis();

						ValueDate.setDate(c.getTimeInMillis());
						clickTextview.OnclickTextView();

					}
				});

				// These three blocks run in order and later ones override earlier ones. Selected
				// only gives a white fill, accent ring and black text. Today only gives an accent
				// fill and white text. Both give a white fill, accent ring and accent text.
				if (now.equals(selectedDay)) {
					v.setBackgroundResource(R.drawable.today_background);
					// mutate() keeps the color change from reaching other users of the same
					// drawable resource.
					GradientDrawable myGrad = (GradientDrawable) getResources().
							getDrawable(R.drawable.today_background).mutate();
					myGrad.setColor(getResources().getColor(android.R.color.white));
					myGrad.setStroke(3, mColor);

					v.setTextColor(getResources().getColor(android.R.color.black));
					v.setBackgroundDrawable(myGrad);
				}
				if (now.equals(nowDay)) {
					v.setBackgroundResource(R.drawable.today_background);

					GradientDrawable myGrad = (GradientDrawable) v.getBackground().mutate();
					myGrad.setColor(mColor);
					myGrad.setStroke(3, mColor);
					v.setTextColor(getResources().getColor(R.color.text_color_white));
					v.setBackgroundDrawable(myGrad);

				}

				if (now.equals(nowDay) && now.equals(selectedDay)) {
					v.setBackgroundResource(R.drawable.today_background);
					GradientDrawable myGrad = (GradientDrawable) getResources().
							getDrawable(R.drawable.today_background).mutate();
					myGrad.setColor(getResources().getColor(android.R.color.white));
					myGrad.setStroke(3, mColor);

					v.setTextColor(mColor);
					v.setBackgroundDrawable(myGrad);
				}
				// After column index 6, wrap to 0 and start the next week row.
				dayOfWeek++;
				if (dayOfWeek == 7) {
					dayOfWeek = 0;
					y++;
				}
			}
		} catch (DayOutOfRangeException e) {
		}
		return linearLayout;

	}

	/**
	 * Converts dp to pixels and truncates the result; 40dp at density 1.5 gives 60.
	 */
	public static  int dipToPixels(Context context, float dipValue){
		DisplayMetrics metrics  = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						dipValue,
						metrics);
	}
}
