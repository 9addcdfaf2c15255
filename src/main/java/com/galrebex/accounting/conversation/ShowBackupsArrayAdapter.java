/*
 * List adapter that shows backup and export file paths as rows with a type icon and the bare file
 * name, highlighting the row whose position equals Act_Conversation_Ticket.mSelectedItemPosition.
 * Each row stores its full path as the tag of its name view so click handlers can recover it.
 */
package com.galrebex.accounting.conversation;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.R;

import java.util.ArrayList;
import java.util.List;

public class ShowBackupsArrayAdapter extends ArrayAdapter<String> {
	private List<String> files = new ArrayList<String>();
	private final Activity context;

	public ShowBackupsArrayAdapter(Activity context, int simpleListItem1, List<String> files) {
		super(context, simpleListItem1, files);
		this.context = context;
		this.files = files;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call; the recycled view passed in is not used.
		View rowView = inflater.inflate(R.layout.item_lst_backup, null);
		TextView tvName = (TextView) rowView.findViewById(R.id.tvName);
		ImageView imgBackup = (ImageView) rowView.findViewById(R.id.imgBackup);
		LinearLayout llBackground = (LinearLayout) rowView.findViewById(R.id.llBackground);
		tvName.setTextSize(14);
		tvName.setTextColor(Color.DKGRAY);

		// The selection lives in a static field on another screen, so a row's highlight only
		// changes when the list is redrawn after that field changes.
		if (position != Act_Conversation_Ticket.mSelectedItemPosition) {
			llBackground.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		} else {
			llBackground.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
		}


		// The checks run in order and use contains, so the first extension found anywhere in the
		// path wins; a path matching none of the four leaves the row without icon, text or tag.
		if (files.get(position).contains(".db")) {
			String[] split = files.get(position).split("/");
			imgBackup.setImageResource(R.drawable.ic_backup);
			// Takes the last "/" segment and drops its last three characters, so
			// "/backups/shop.db" shows "shop"; the other branches drop four characters for ".xls",
			// ".pdf" and ".bak".
			tvName.setText(split[split.length - 1].substring(0, split[split.length - 1].length() - 3));
			tvName.setTag(files.get(position));

		} else if (files.get(position).contains(".xls")) {
			String[] split = files.get(position).split("/");
			imgBackup.setImageResource(R.drawable.ic_excel);
			tvName.setText(split[split.length - 1].substring(0, split[split.length - 1].length() - 4));
			tvName.setTag(files.get(position));

		} else if (files.get(position).contains(".pdf")) {
			String[] split = files.get(position).split("/");
			imgBackup.setImageResource(R.drawable.ic_pdf);
			tvName.setText(split[split.length - 1].substring(0, split[split.length - 1].length() - 4));
			tvName.setTag(files.get(position));

		} else if (files.get(position).contains(".bak")) {
			String[] split = files.get(position).split("/");
			imgBackup.setImageResource(R.drawable.ic_backup_iphone);
			tvName.setText(split[split.length - 1].substring(0, split[split.length - 1].length() - 4));
			tvName.setTag(files.get(position));
		}

		return rowView;
	}
}
