/*
 * Supplies list rows that show a title with income and outcome totals, one row per
 * IncomeOutcomeReportInfo in the held list. Each newly inflated row caches its three text views in
 * a Holder stored as the view tag, and recycled rows read that Holder back instead of searching
 * the layout again. setListData only swaps the backing list, so callers must notify the list
 * themselves before rows refresh.
 */
package com.galrebex.accounting.reports;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

import java.util.List;
import java.util.Locale;

public class AdapterReportDateInComeOutCome extends BaseAdapter {

    Context context;
    private List<IncomeOutcomeReportInfo> dataList;

    public AdapterReportDateInComeOutCome(Context context, List<IncomeOutcomeReportInfo> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {

        // A null list yields zero rows rather than an exception, so the adapter can exist before
        // any data is set.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lst_report_date_row, parent, false);
            holder.tvTitle = convertView.findViewById(R.id.lstReportDateRow_tvTitle);
            holder.tvIncome = convertView.findViewById(R.id.lstReportDateRow_tvInCome);
            holder.tvOutCome = convertView.findViewById(R.id.lstReportDateRow_tvOutCome);
            BaseActivity activity = (BaseActivity) context;
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The row's data is bound on every call, whether the view is new or recycled, so a reused
        // row never keeps another position's values.
        IncomeOutcomeReportInfo incomeOutcomeReportInfo = dataList.get(position);
        Resources resources = context.getResources();
        // The current day gets the selected background image and every other row gets the plain
        // one, so a recycled row always has its highlight reset.
        ReportUtils.setClickableView(convertView, incomeOutcomeReportInfo.isCurrentDay ? resources.getDrawable(R.drawable.img_report_item_bg_selected) : resources.getDrawable(R.drawable.img_report_item_bg), "#02000000");
        holder.tvTitle.setText(incomeOutcomeReportInfo.title);
        // Locale.US with "%,d" groups digits with commas on any device locale, e.g. 1234567 shows
        // as 1,234,567.
        holder.tvIncome.setText(String.format(Locale.US, "%,d", incomeOutcomeReportInfo.inCome));
        holder.tvOutCome.setText(String.format(Locale.US, "%,d", incomeOutcomeReportInfo.outCome));
        return convertView;
    }

    class Holder {
        TextView tvTitle, tvIncome, tvOutCome;
    }

    /**
     * No change notification is sent here; the list shows the new data only after
     * notifyDataSetChanged is called.
     */
    public void setListData(List<IncomeOutcomeReportInfo> IncomeOutcomeReportInfo) {
        this.dataList = IncomeOutcomeReportInfo;
    }
}
