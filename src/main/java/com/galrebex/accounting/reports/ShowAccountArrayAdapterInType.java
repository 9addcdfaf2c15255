/*
 * Renders one list row per account within a single account category, showing the account's name, a
 * picture, and an amount, with a creditor or debtor status for some categories. getView inflates
 * the layout given by viewId once per row view and caches its child views in a ViewHolder kept as
 * the row's tag. It then fills the row from the account at that position and from the entry at the
 * same index in sums, so the two lists must line up index by index. The category picture chosen by
 * All_Type is set first and may then be replaced by the account's own bank icon, stock icon or
 * image file, which ShowIcon and the image branch load.
 */
package com.galrebex.accounting.reports;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Account;
import com.galrebex.accounting.common.ServiceTools;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class ShowAccountArrayAdapterInType extends ArrayAdapter<Account> {
	private final Activity context;
	private final List<Account> _accounts;
	/**
	 * Signed totals indexed like the accounts list: a negative value marks a creditor and a
	 * positive one a debtor, and the value is read except when the opening amount is shown
	 * instead.
	 */
	private List<Long> sums;
	/**
	 * Category code for the whole list (0 bank, 1 cash, 2 creditor, 3 debtor, 4 facilities, as the
	 * comment in getView lists). It picks the default picture and which amount branch runs.
	 */
	private int All_Type;
	private Boolean isTablet = false;
	int viewId;

	public ShowAccountArrayAdapterInType(Activity context, int viewId,
			List<Account> accounts, int All_Type , List<Long> sums) {
		super(context, viewId, accounts);
		this.context = context;
		this.viewId = viewId;
		_accounts = accounts;
		this.All_Type=All_Type;
		this.sums= sums;
		// Read once from a boolean resource; it decides the visibility of the rowView child in
		// every newly inflated row.
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;

		if (convertView == null) {

			LayoutInflater inflater = getLayoutInflater();
			rowView = inflater.inflate(viewId, null);

			// configure view holder
			holder = new ViewHolder();
			holder.TitleLabel = (TextView) rowView
					.findViewById(R.id.lstReportSummaryAccount_tvTitle);
			holder.AmountLabel = (TextView) rowView
					.findViewById(R.id.lstReportSummaryAccount_tvPrice);
			holder.imgType = (ImageView) rowView
					.findViewById(R.id.lstReportSummaryAccount_ivImage);
			holder.tvStatus = (TextView) rowView
					.findViewById(R.id.lstReportSummaryAccount_tvStatus);
			holder.rowView = (View) rowView.findViewById(R.id.rowView);
			if (!isTablet)
				holder.rowView.setVisibility(View.GONE);
			else
				holder.rowView.setVisibility(View.VISIBLE);
			rowView.setTag(holder);
		} else {
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per row view and the tablet visibility set earlier still holds.
			holder = (ViewHolder) rowView.getTag();
		}
		
		// fill data
		holder.TitleLabel.setText(_accounts.get(position).getName());

		int IconType = _accounts.get(position).getTypeIcon();
		String Icon = _accounts.get(position).getIcon();

		// 0 bank, 1 cash, 2 creditor, 3 debtor, 4 facilities
		if (All_Type == 0)
			holder.imgType.setImageResource(R.drawable.bank);
		else if (All_Type == 1)
			holder.imgType.setImageResource(R.drawable.money);
		else if (All_Type == 3)
			holder.imgType.setImageResource(R.drawable.img_debtor_user);
		else if (All_Type == 2)
			holder.imgType.setImageResource(R.drawable.img_creditor_user);
		else if (All_Type == 4)
			holder.imgType.setImageResource(R.drawable.ic_tashilat);

		// The bank icon overrides the category picture only when Icon is non-empty; Icon holds an
		// index into banksIcon, so "3" picks the fourth entry.
		if (IconType == BaseActivity.ICON_TYPE_BANK) {
			if (!StringUtils.isEmpty(Icon))
				ShowIcon(holder.imgType, R.array.banksIcon,
						Integer.valueOf(Icon), IconType);

		} else if (IconType == BaseActivity.ICON_TYPE_ICON) {
			ShowIcon(holder.imgType, R.array.Icons, Integer.valueOf(Icon),
					IconType);
		} else if (IconType == BaseActivity.ICON_TYPE_IMAGE) {
			// For image accounts Icon is a file path: the file is decoded and rounded, and if
			// rounding yields null the category picture set above stays in place.
			if (ServiceTools.ExistFile(Icon)) {
				Bitmap imgFile = BitmapFactory.decodeFile(Icon);
				Bitmap circleBitmap = ServiceTools.RoundImage(imgFile);

				if (circleBitmap != null) {
					BitmapDrawable ob = new BitmapDrawable(context.getResources(), circleBitmap);
					// The drawable's bounds are fixed to 55 dp square, converted to pixels for the
					// screen density.
					ob.setBounds(0, 0,ServiceTools.convertDipToPixels(context,55), ServiceTools.convertDipToPixels(context,55));
					holder.imgType.setImageDrawable(ob);
				}
			}
		}

		// For creditor and debtor lists the sign picks the label and the amount is shown unsigned:
		// -1500 shows Creditor with "1,500 " plus the currency unit, and 2000 shows Debtor with
		// "2,000 ".
		if (All_Type == 2
				|| All_Type == 3) {

			holder.tvStatus.setVisibility(View.VISIBLE);
			if (sums.get(position) < 0) {
				holder.tvStatus.setText(context.getString(R.string.Creditor));

				holder.AmountLabel.setText(String.format(Locale.US, "%,d", (sums.get(position) * (-1))) + " "
						+ BaseActivity.CurencyUnit);

			} else if (sums.get(position) > 0) {
				holder.tvStatus.setText(context.getString(R.string.Debtor));
				holder.AmountLabel.setText(String.format(Locale.US, "%,d", (sums.get(position))) + " "
						+ BaseActivity.CurencyUnit);
			}

		} else if (All_Type == BaseActivity.ACCOUNT_TYPE_Tashilat) {
			holder.AmountLabel
					.setText(String.format(Locale.US, "%,d", Long.valueOf(_accounts.get(position)
							.getOpeningAmount())) + " " + BaseActivity.CurencyUnit);
			holder.tvStatus.setVisibility(View.VISIBLE);
		} else {
			// Other categories show the sum as stored, sign included, and hide the status text.
			holder.AmountLabel.setText(String.format(Locale.US, "%,d", (sums.get(position)))
					+ " " + BaseActivity.CurencyUnit);
			holder.tvStatus.setVisibility(View.GONE);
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
		public TextView tvStatus;
		public View rowView;
		public LinearLayout lstAccountRowLayout;
		public ImageView drag_handle;
	}

	/**
	 * Looks up the drawable id at index resourceId in the array resource type, with -1 when there
	 * is no resource there, sets it on img, and rounds it only for stock icons. The view is then
	 * fixed to 55 dp square, and the unrounded bitmap is returned.
	 */
	private Bitmap ShowIcon(ImageView img, int type, int resourceId,
			int IconType) {
		TypedArray typedArray = context.getResources().obtainTypedArray(type);
		int id = typedArray.getResourceId(resourceId, -1);
		// The TypedArray is released as soon as the id has been read, since nothing else is taken
		// from it.
		typedArray.recycle();
		// get Image
		img.setImageResource(id);
		BitmapDrawable bitDw = ((BitmapDrawable) img.getDrawable());
		Bitmap bitmap = bitDw.getBitmap();

		if (IconType == BaseActivity.ICON_TYPE_ICON) {
			Bitmap circleBitmap = ServiceTools.RoundImage(bitmap);
			img.setImageBitmap(circleBitmap);
		}

		img.setLayoutParams(new LinearLayout.LayoutParams(ServiceTools.convertDipToPixels(context,55), ServiceTools.convertDipToPixels(context,55)));

		return bitmap;
	}
}
