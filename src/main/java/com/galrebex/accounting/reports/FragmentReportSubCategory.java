/*
 * Shows one category's spending or income split by subcategory over a date range, reusing the
 * parent fragment's list, total label and chart. changeData stores the category id and chart flag
 * before handing the dates to the parent. refreshPage reads the sums from dba, builds one
 * CategorySubjectInfo per entry with its share of the total, then refreshes the list and, if
 * enabled, the chart. A bracketed entry for the category itself comes first, carrying the
 * category's own amount, and clicking an entry opens transactions filtered by date, type and
 * category or subcategory.
 */
package com.galrebex.accounting.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrebex.accounting.Act_reports_Tablet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Category;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.SubCategory;

import java.util.List;

public class FragmentReportSubCategory extends FragmentReportCategorySubject {

    private long CategoryId;

    private List<SubCategory> subs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.fragmentReportSubject_llComes).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void refreshPage() {
        // Without a database helper there is nothing to load, and the current list is left
        // untouched.
        if (dba == null)
            return;
        categorySubjectInfos.clear();
        dba.open();
        long sum;
        Category category = dba.GetCategoryWithoutArchive(CategoryId);
        SubCategory subCategory = new SubCategory();
        subCategory.setId(category.getId());
        subCategory.setName("[ " + category.getName() + " ]");
        subCategory.setColor(category.getColor());
        subs = dba.GetAllSubCategoriesWithoutArchive(CategoryId);
        // The category's own pseudo entry is inserted at index 0 with the category's id, so
        // subs.get(0) below refers to it.
        subs.add(0, subCategory);
        sum = dba.GetSumOfCategoryWithoutTransferNormalByOnlyByType(StartDate, EndDate, TAB_TYPE, subs.get(0).getId());
        List<long[]> subSum = dba.getAllSumAmountTransactionWithoutTransferNormalBySubCategoryType(StartDate, EndDate, TAB_TYPE, CategoryId);
        // Adding the category's own [id, amount] pair lets getResultCategory find that amount by
        // the category id like any subcategory.
        subSum.add(0, new long[]{category.getId(), sum});
        long totalSum = 0;
        // The total includes the category's own amount, e.g. own 200 plus subcategories 300 and
        // 500 gives 1000, so the 300 entry shows 30 percent.
        for (int i = 0; i < subSum.size(); i++) {
            totalSum += subSum.get(i)[1];
        }
        tvSumCat.setText(ServiceTools.GetMoneyFormat(String.valueOf(totalSum)) + " " + BaseActivity.CurencyUnit);
        for (SubCategory s : subs) {
            long price = getResultCategory(subSum, s.getId());
            double percent = 0;
            // A zero total leaves every percent at 0 instead of dividing by zero, which would give
            // NaN.
            if (totalSum != 0) {
                percent = ((double) price * 100) / (double) totalSum;
            }
            categorySubjectInfos.add(new CategorySubjectInfo(price, (float) percent, s.getName(), s.getColor(), true, s.getParent_Id(), s.getId()));
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        dba.close();
        initialView();
        if (isChartView)
            InitializeCatChart();
    }

    @Override
    public void OnListItemClick(CategorySubjectInfo clickedItem) {
        // Pushes 7 onto the activity's open-fragment sequence before switching to the transaction
        // list.
        mActivity.getSequentFragmentOpen().push(7);
        int filterType = Act_reports_Tablet.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_CATEGORY_ONLY_AND_TYPE;
        // A categoryId of -1 selects the category-only filter; any other value filters by
        // subcategory, and subCategoryId is passed in both cases.
        if (!(clickedItem.categoryId == -1))
            filterType = Act_reports_Tablet.TRANSACTIONS_MODE_FILTER_BY_DATE_AND_SUBCATEGORY_AND_TYPE;
        mActivity.gotoTransactionFragment(filterType, StartDate, EndDate, TAB_TYPE, clickedItem.subCategoryId, true);
    }

    public void changeData(int startDate, int endDate, long id, boolean isChartView) {
        // The category id and chart flag are set before delegating, so any refresh the parent
        // triggers already sees them.
        this.CategoryId = id;
        this.isChartView = isChartView;
        super.changeData(startDate, endDate, isChartView);
    }

    private SubCategory getSubCategoryWithId(long id) {
        for (SubCategory info : subs) {
            if (info.getId() == id)
                return info;
        }
        return null;
    }

    /**
     * Returns the amount of the first pair whose id matches, or 0 when none does, so a subcategory
     * with no transactions shows zero.
     */
    private long getResultCategory(List<long[]> subSum, long subCategory) {
        for (long[] item : subSum) {
            if (item[0] == subCategory)
                return item[1];
        }
        return 0;
    }
}
