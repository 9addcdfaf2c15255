/*
 * Handles a scheduled broadcast by reading a transaction id, a message and a mode from the intent
 * extras and passing them to NotificationData.SetNotification. Mode 3 is conditional: it posts
 * only if DbAdapter.TodayTransaction reports a transaction for the current time. Every other mode
 * posts unconditionally.
 */
package com.galrebex.accounting.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrebex.accounting.storage.DbAdapter;

import java.util.Calendar;
import java.util.Date;

public class ScheduleBroadcastReciver extends BroadcastReceiver {
	Context mContext;
 
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext=context;
		// Missing extras fall back to 0 for the id and the mode, and to null for the message.
		long TranId=intent.getLongExtra("ex_TranId", 0);
		String Message=intent.getStringExtra("ex_Message");
		int TransactionMode=intent.getIntExtra("ex_TransactionMode", 0);
		NotificationData data = new NotificationData(mContext);
		// mode 3 only notifies when there is a transaction due today
		if (TransactionMode==3) {
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			// The current time in milliseconds is the value handed to TodayTransaction.
			calendar.setTimeInMillis(date.getTime());
			DbAdapter dbAdapter = new DbAdapter(mContext);
			// The adapter is opened before the query and closed in the finally block, so it is
			// released even if TodayTransaction throws.
			dbAdapter.open();
			try {
				if (dbAdapter.TodayTransaction(calendar.getTimeInMillis())) {
					data.SetNotification(TranId,Message,TransactionMode);
				}
			} finally {
				dbAdapter.close();
			}
		}
		else{
			data.SetNotification(TranId,Message,TransactionMode);
		}
	}
}
