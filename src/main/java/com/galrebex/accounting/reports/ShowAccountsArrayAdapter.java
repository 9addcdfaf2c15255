/*
 * Renders the summary list with one row per account category, showing the category name, a picture
 * chosen by row position, and the total from sums_by_types at the same index. Each row is inflated
 * from a fixed layout once, and its child views are cached in a ViewHolder kept as the row's tag.
 * The row whose title equals the fifth entry of the AccountTypesForReport string array hides its
 * amount.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

import java.util.Locale;

public class ShowAccountsArrayAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] AccountTypes;
    private long[] sums_by_types;
    String[]AccountTypesForReport;
    private  Boolean isTablet = false;

	public ShowAccountsArrayAdapter(Activity context, int viewId,
			String[] accountTypes,long[] sums_by_types) {
		super(context, viewId, accountTypes);
		this.context = context;
		 this.AccountTypes = accountTypes;
		 this.sums_by_types=sums_by_types;
		 isTablet = context.getResources().getBoolean(R.bool.isTablet);
		 // Loaded so that getView can compare titles against its entry at index 4.
		 AccountTypesForReport = context.getResources().getStringArray(R.array.AccountTypesForReport);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;

		if (convertView == null) {

			LayoutInflater inflater = getLayoutInflater();
			// The layout is fixed here; the viewId passed to the constructor goes only to the
			// superclass.
			rowView = inflater.inflate(R.layout.lst_report_summary_account,
					null);

			// configure view holder
			holder = new ViewHolder();
			holder.TitleLabel = (TextView) rowView
					.findViewById(R.id.lstReportSummaryAccount_tvTitle);
			holder.AmountLabel = (TextView) rowView
					.findViewById(R.id.lstReportSummaryAccount_tvPrice);
			holder.imgType = (ImageView) rowView
					.findViewById(R.id.lstReportSummaryAccount_ivImage);
			holder.rowView = (View) rowView.findViewById(R.id.rowView);
			// isTablet is read once in the constructor, so this visibility holds for every row,
			// including recycled ones.
			if(!isTablet)
				holder.rowView.setVisibility(View.GONE);
			else
				holder.rowView.setVisibility(View.VISIBLE);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
	
		// fill data

		holder.TitleLabel.setText(AccountTypes[position]);

		// 0 bank, 1 cash, 2 creditor, 3 debtor, 4 facilities
		if (position==0)
			holder.imgType.setImageResource(R.drawable.bank);
		else if (position==1)
			holder.imgType.setImageResource(R.drawable.money);
		else if (position==2)
			holder.imgType.setImageResource(R.drawable.img_creditor_user);
		else if (position==3)
			holder.imgType.setImageResource(R.drawable.img_debtor_user);
		else if (position==4)
			holder.imgType.setImageResource(R.drawable.ic_tashilat);


		// The match is by text, not position. Visibility is set in both branches, because a
		// recycled row may still carry the state of another category.
		if (AccountTypes[position].equals(AccountTypesForReport[4]))
		{
			holder.AmountLabel.setVisibility(View.GONE);
		}
		else
		{
			holder.AmountLabel.setVisibility(View.VISIBLE);
			// Formats the total with Locale.US grouping, so 25000 becomes "25,000 " followed by
			// the currency unit.
			holder.AmountLabel.setText(String.format(Locale.US, "%,d", (sums_by_types[position])) + " "
					+ BaseActivity.CurencyUnit);
		}


		return rowView;
	}

	private LayoutInflater getLayoutInflater() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		return layoutInflater;
	}

	private class ViewHolder {
		public TextView TitleLabel;
		public TextView AmountLabel;
		public ImageView imgType;
		public View rowView;
		public LinearLayout lstAccountRowLayout;
		public ImageView drag_handle;
	}
}
