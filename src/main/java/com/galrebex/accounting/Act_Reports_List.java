/*
 * Shows a fixed menu of five reports and opens the matching report screen when a row is tapped.
 * onCreate locks phones and smaller tablets to portrait, records the device and tablet mode, and
 * builds a custom action bar title. It then binds an adapter that pairs the title and summary
 * string arrays with a fixed icon table by row position. The click listener maps each position to
 * a report activity. The home button and the back key both finish with a left-to-right transition.
 */
package com.galrebex.accounting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class Act_Reports_List extends BaseActivity {
    /**
     * Assigned only on tablets, so on phones it keeps the int default of zero.
     */
    private int ModeTablet;
    private int ModeDevice;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones and smaller tablets are locked to portrait, while larger tablets keep whatever
        // orientation the system allows.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ModeDevice = MODE_PHONE;
        } else {
            ModeDevice = MODE_TABLET;
            if (getResources().getBoolean(R.bool.isSmallerTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ModeTablet = SMALL_TABLET;
            } else {
                ModeTablet = LARGE_TABLET;
            }
        }

        setContentView(R.layout.reports_list);

        Resources resources = getResources();
        // Both arrays must stay index-aligned with each other, with the icon table and with the
        // click switch, because getView reads all three at the same position. A summary array or
        // icon table shorter than the titles would throw ArrayIndexOutOfBoundsException.
        String[] lstReportsArray = resources.getStringArray(R.array.ReportsList);
        String[] lstReportsSummaryArray = resources.getStringArray(R.array.ReportsListSummary);

        ListView lstReportsList = findViewById(R.id.lstReportsList);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View actionbarTitle = getLayoutInflater().inflate(R.layout.actionbar_title, null);
        // -1 is MATCH_PARENT for width and height, and weight 1 lets the title fill the custom
        // action bar area.
        actionbarTitle.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1f));
        final TextView tvtitle = actionbarTitle.findViewById(R.id.actionbar_title);
        tvtitle.setText(getString(R.string.PageTitle_Reports));
        tvtitle.setTextSize(19);
        tvtitle.setTypeface(font_yekan);
        getSupportActionBar().setCustomView(actionbarTitle);

        ReportsListArrayAdapter Adapter;
        // The row layout passed here only reaches ArrayAdapter, because getView inflates its own
        // row layout.
        Adapter = new ReportsListArrayAdapter(this, R.layout.lst_accounts_row, lstReportsArray, lstReportsSummaryArray);
        lstReportsList.setAdapter(Adapter);
        lstReportsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Positions follow the order of R.array.ReportsList, and any position above 4
                // falls through with no action.
                switch (position) {
                    case 0: {
                        Intent intent = new Intent(getApplicationContext(),
                                Act_Report_With_Date_Review.class);
                        // False opens the plain date review, while position 1 opens the same
                        // screen with true, matching its map icon.
                        intent.putExtra("Tag_ReportMap", false);
                        startActivity(intent);
                        // The transition is set after startActivity so it applies to this screen
                        // change.
                        BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                    }
                    break;
                    case 1: {
                        Intent intent = new Intent(getApplicationContext(),
                                Act_Report_With_Date_Review.class);
                        intent.putExtra("Tag_ReportMap", true);
                        startActivity(intent);
                        BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                    }
                    break;
                    case 2: {
                        Intent intent = new Intent(getApplicationContext(),
                                Act_Report_Summary_By_Accounts.class);
                        startActivity(intent);
                        BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                    }
                    break;
                    case 3: {
                        Intent intent = new Intent(getApplicationContext(),
                                Act_Report_With_Date_Review_All_Categories.class);
                        startActivity(intent);
                        BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                    }
                    break;
                    case 4: {
                        Intent intent = new Intent(getApplicationContext(),
                                Act_Report_With_Tag.class);
                        startActivity(intent);
                        BaseActivity.setPendingTransition(BaseActivity.type_start_anim_right_to_left);
                    }
                    break;
                }
            }
        });

    }

    private class ReportsListArrayAdapter extends ArrayAdapter<String> {
        private final Activity context;
        String[] lstReportsArray;
        String[] lstReportsSummaryArray;
        /**
         * Icons are ordered to match list positions 0 to 4.
         */
        int[] resourceIconRightList = {
                R.drawable.ic_reportlist_income,
                R.drawable.ic_reportlist_income_with_map,
                R.drawable.ic_reportlist_account,
                R.drawable.ic_reportlist_subject,
                R.drawable.ic_reportlist_tag};

        public ReportsListArrayAdapter(Activity context, int ListViewRowId, String[] arrayName, String[] arraySummary) {
            // ArrayAdapter takes its item count from arrayName, so the number of rows equals the
            // number of titles.
            super(context, ListViewRowId, arrayName);
            this.context = context;
            lstReportsArray = arrayName;
            lstReportsSummaryArray = arraySummary;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            // A fresh row is inflated only when there is no recycled view. The holder caches the
            // three view lookups in the row's tag, so text sizes are set once per inflated row.
            if (rowView == null) {
                rowView = getLayoutInflater().inflate(R.layout.lst_reportslist_row, null);

                holder = new ViewHolder();
                holder.ReportTitle = rowView.findViewById(R.id.tvReportsListTitle);
                holder.ReportSummary = rowView.findViewById(R.id.tvReportsListSummary);
                holder.ivIcon = rowView.findViewById(R.id.ivReportListImage);

                holder.ReportTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                holder.ReportSummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);

                rowView.setTag(holder);

            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // All three fields are rewritten on every call, so a recycled row never keeps text or
            // an icon from its previous position.
            holder.ReportTitle.setText(lstReportsArray[position]);
            holder.ReportSummary.setText(lstReportsSummaryArray[position]);
            holder.ivIcon.setImageResource(resourceIconRightList[position]);

            return rowView;
        }

        private class ViewHolder {
            public TextView ReportTitle;
            public TextView ReportSummary;
            ImageView ivIcon;
        }

    }

    /**
     * Returns true for every item, so every menu selection counts as handled, even ones other than
     * home.
     */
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
     * Repeats the home-button behaviour without calling super, and finish alone closes the screen
     * so the reverse transition can play.
     */
    public void onBackPressed() {
        finish();
        setPendingTransition(type_back_anim_left_to_right);
    }

}
