/*
 * Shows a Persian-calendar date picker as a dialog holding a pager of month pages, and reports the
 * picked date, in epoch milliseconds, to an InterfacePersianCalendar listener. A constructor
 * copies its inputs into static fields, which the nested adapter and dialog read, so it has to run
 * before ShowDialog. OnclickTextView, the OnClickDay callback, pulls the clicked day from
 * ValueDate into mDate, rebuilds the pages and refreshes the dialog header. OK reports mDate;
 * Cancel first restores the date given at construction, then reports that.
 */
package com.galrebex.accounting.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import com.galnelia.persiancalendar.custom.OnClickDay;
import com.galnelia.persiancalendar.custom.ValueDate;
import com.galnelia.persiancalendar.view.MonthFragment;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class PersianCalendar implements OnClickDay {

    /**
     * The pager has 1200 pages, and the middle page, 600, is month offset zero. The dialog writes
     * 600 directly, so it must stay equal to MONTHS_LIMIT / 2 if this value changes.
     */
    private final static int MONTHS_LIMIT = 12 * 100;
    /**
     * All state is static and is overwritten by each construction, so only one picker's settings
     * exist at a time.
     */
    public static int Color;
    /**
     * The date currently picked, in epoch milliseconds; day clicks change it and setValueTitle
     * shows it.
     */
    public static long mDate;
    /**
     * The date given at construction, which Cancel copies back into mDate.
     */
    public static long mtempDate;
    /**
     * Month offset of the first page shown, added to the centre page 600.
     */
    public static int mPos;
    public static int ModeDevice;
    /**
     * Stays -1 until the first constructor sets it. The second constructor leaves it unchanged, so
     * it keeps any value set by an earlier construction.
     */
    public static int ModePage = -1;
    public static Context mContext;
    public static FragmentManager fm;
    public static OnClickDay Click;
    public static CustomAdapter adapter;
    public static PersianDialog dialog;
    public static View rootView;

    public static InterfacePersianCalendar mListener;



    public PersianCalendar(Context context, FragmentManager fragmentManager,
                           int color, int position, long date, View viewRoot, InterfacePersianCalendar Listener, int modeDevice, int modePage) {
        mContext = context;
        fm = fragmentManager;
        Color = color;
        mPos = position;
        mDate = date;
        mtempDate = date;
        rootView = viewRoot;
        ModeDevice = modeDevice;
        mListener = Listener;
        ModePage=modePage;
        Click = this;
    }

    /**
     * Identical to the first constructor except that ModePage is not assigned.
     */
    public PersianCalendar(Context context, FragmentManager fragmentManager,
                           int color, int position, long date, View viewRoot, InterfacePersianCalendar Listener, int modeDevice) {
        mContext = context;
        fm = fragmentManager;
        Color = color;
        mPos = position;
        mDate = date;
        mtempDate = date;
        Click = this;
        rootView = viewRoot;
        ModeDevice = modeDevice;
        mListener = Listener;
    }


    /**
     * notifyDataSetChanged recreates every page, because getItemPosition returns POSITION_NONE, so
     * each month page is rebuilt with the new mDate. The header is refreshed only if a dialog
     * tagged "dlgPersian" is currently attached.
     */
    @Override
    public void OnclickTextView() {

        mDate = ValueDate.getDate();
        adapter.notifyDataSetChanged();
        PersianDialog frag = (PersianDialog) fm
                .findFragmentByTag("dlgPersian");
        if (frag != null) {
            frag.setValueTitle();
        }
    }


    /**
     * The tag must match the one OnclickTextView looks up.
     */
    public void ShowDialog() {
        dialog = new PersianDialog();
        dialog.setRetainInstance(true);
        dialog.show(fm, "dlgPersian");
    }




    public static class CustomAdapter extends FragmentStatePagerAdapter {

        public CustomAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * POSITION_NONE makes the pager drop and recreate each page on notifyDataSetChanged
         * instead of keeping stale month views.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            MonthFragment fragment = new MonthFragment();
            fragment.setRetainInstance(true);
            // setInstance is static and runs before each page is built, so every page gets the
            // current callback, colour and mDate.
            MonthFragment.setInstance(Click, Color, mDate,"fa");
            Bundle bundle = new Bundle();
            // Turns the page index into a month offset, for example page 601 gives offset 1, page
            // 600 gives 0 and page 0 gives -600.
            bundle.putInt("offset", position - MONTHS_LIMIT / 2);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return MONTHS_LIMIT;
        }
    }


    public static class PersianDialog extends DialogFragment {

        TextView tvDay, tvDayofWeek, tvDate;
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @SuppressLint("ResourceType")
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_viewpager, container);
            // Removes the dialog title bar so the inflated layout fills the window.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
            final LinearLayout llDialog = (LinearLayout) view.findViewById(R.id.llDialog);
            final ViewPager pager = (ViewPager) view.findViewById(R.id.pager1);
            Button btnToday = (Button) view.findViewById(R.id.btnToday);
            RelativeLayout rvTitle = (RelativeLayout) view.findViewById(R.id.rvTitle);
            Button btnOK = (Button) view.findViewById(R.id.btnOk);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

            tvDay = (TextView) view.findViewById(R.id.tvDay);
            tvDayofWeek = (TextView) view.findViewById(R.id.tvDayofWeek);
            tvDate = (TextView) view.findViewById(R.id.tvMonth);


            btnCancel.setTypeface(BaseActivity.font_yekan);
            btnOK.setTypeface(BaseActivity.font_yekan);
            btnToday.setTypeface(BaseActivity.font_yekan);

            tvDay.setTypeface(BaseActivity.font_yekan);
            tvDayofWeek.setTypeface(BaseActivity.font_yekan);
            tvDate.setTypeface(BaseActivity.font_yekan);

            // Only the OK icon is tinted with the app colour; the Cancel and Today icons keep
            // their own colours.
            Drawable imgbtnOk = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_ok);
            Drawable imgbtnCancel = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_cancel);
            Drawable imgbtnToday = mContext.getResources().getDrawable(R.drawable.img_btn_dlg_today);
            imgbtnOk.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.default_galrebex_color), PorterDuff.Mode.SRC_IN));
            btnOK.setTextColor(getResources().getColor(R.color.default_galrebex_color));
            btnOK.setCompoundDrawablesWithIntrinsicBounds(null, null, imgbtnOk,
                    null);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(null, null, imgbtnCancel,
                    null);
            btnToday.setCompoundDrawablesWithIntrinsicBounds(null, null, imgbtnToday,
                    null);
            rvTitle.setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));

            // Stored in the static field so OnclickTextView can refresh the pages. Month pages are
            // nested inside this dialog, so they use the child fragment manager.
            adapter = new CustomAdapter(getChildFragmentManager());
            adapter.notifyDataSetChanged();
            pager.setAdapter(adapter);

            // Both branches give page 600 + mPos, for example mPos -2 opens page 598, which is
            // month offset -2.
            if (mPos == 0) {
                pager.setCurrentItem(600);
            } else {
                pager.setCurrentItem(mPos + 600);
            }
            // Called only after the three header TextViews are bound, because setValueTitle writes
            // to them.
            setValueTitle();

            btnToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls back to the offset-zero month only; the picked date in mDate stays
                    // the same.
                    if (pager.getCurrentItem() != (600))
                        pager.setCurrentItem(600);
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sends whatever mDate holds, which is the last clicked day, or the starting
                    // date if no day was clicked.
                    mListener.OnClickPersianCalendar(mDate);
                    getDialog().dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undoes any day clicks, so the listener gets back the original date.
                    mDate=mtempDate;
                    mListener.OnClickPersianCalendar(mDate);
                    getDialog().dismiss();
                }
            });

            // Anchoring runs only on tablets, and only when the page mode is the backup popup or
            // ModePage is still -1; otherwise the dialog keeps its default placement.
            if (ModeDevice == BaseActivity.MODE_TABLET && (ModePage == BaseActivity.MODE_BACKUP_POPUP || ModePage ==-1)) {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                final int x = location[0];
                final int y = location[1];

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llDialog.getLayoutParams();
                // With TOP|LEFT gravity, params.x and params.y are measured from the screen's
                // top-left corner, matching getLocationOnScreen.
                getDialog().getWindow().setGravity(Gravity.TOP |Gravity.LEFT);

                final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;


                // Centre the dialog over the anchor view once its size is known
                llDialog.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sizes are measured only after layout, hence the post. For example, with
                        // the anchor at x 100 and 400 px wide, a 300 px wide dialog and 12dp at
                        // density 2 (24 px), x = 100 - 24 + (200 - 150) = 126.
                        int pixelOffsetX = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());
                        int pixelOffsetY = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 12.0f, getResources().getDisplayMetrics());
                        params.x = x - pixelOffsetX + (rootView.getMeasuredWidth() / 2 - llDialog.getMeasuredWidth() / 2);
                        params.y = (y - pixelOffsetY + (rootView.getMeasuredHeight() / 2 - llDialog.getMeasuredHeight() / 2));
                        getDialog().getWindow().setAttributes(params);
                    }
                });
            }
            return view;
        }

        /**
         * Turns mDate into a Persian date, showing the day number, the Persian weekday name, and
         * the month name followed by the year. It touches the TextViews, so it works only after
         * onCreateView has run.
         */
        public void setValueTitle() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mDate);

            // Calendar carries the system time zone, so the Persian day is that of mDate in local
            // time.
            PersianDate persianCalendar = DateConverter.civilToPersian(new CivilDate(calendar));
            Date date = new Date();
            date.setTime(calendar.getTimeInMillis());
            String dayofweek = ServiceTools.getDayofWeekPersian(date);
            String month = ServiceTools.getMonthName(mContext, date);


            tvDay.setText(String.valueOf((persianCalendar.getDayOfMonth())));
            tvDayofWeek.setText(dayofweek);
            tvDate.setText(month + persianCalendar.getYear());


        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        /**
         * The dialog closes whenever the host pauses, for example on rotation, and is not
         * restored. The listener is not called, so a date picked but not confirmed is not
         * reported.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }

    }


    /**
     * Called once per dialog close through OK or Cancel, with the date in epoch milliseconds.
     */
    public interface InterfacePersianCalendar {
        void OnClickPersianCalendar(long date);
    }

}
