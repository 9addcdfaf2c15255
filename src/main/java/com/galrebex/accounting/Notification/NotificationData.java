/*
 * Shows a reminder notification for a transaction alarm and records it in the notification
 * history. SetNotification picks a title and target screen by kind (1, 2 or 3), looks the
 * transaction up through DbAdapter to date the history entry, and posts the notification with the
 * transaction id as its id; clearNotification cancels by the same id. The notification manager is
 * a static field set by SetNotification, and the context is a static field overwritten by every
 * constructor.
 */
package com.galrebex.accounting.Notification;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galrebex.accounting.Act_Add_Transaction;
import com.galrebex.accounting.Act_Checks;
import com.galrebex.accounting.Act_Checks_Tablet;
import com.galrebex.accounting.Act_ScheduledTransaction;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.Transaction;
import com.galrebex.accounting.storage.DbAdapter;

public class NotificationData {
    /**
     * Null until the first SetNotification call in this process, so clearNotification does nothing
     * before then.
     */
    public static NotificationManager mNotificationManager;
    private NotificationChannel mChannel;
    /**
     * Static, so the latest constructed instance's context is used by every instance.
     */
    private static Context _context;
    private String Channel_ID = "GALREBEX_NOTIFICATION_CHANNEL";
    private int Importance = NotificationManager.IMPORTANCE_HIGH;
    private DbAdapter mDb;

    public NotificationData(Context context) {
        _context = context;
        mDb = new DbAdapter(context);
    }

    /**
     * The id is converted through its string form, so an id beyond int range makes Integer.valueOf
     * throw.
     */
    public void clearNotification(long transactionID) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(Integer.valueOf(String.valueOf(transactionID)));
        }
    }

    @SuppressLint("NewApi")
    public void SetNotification(long transactionID, String bodyText, int transactionKind) {

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(bodyText);
        String mBigTitle = "";

        // Any kind other than 1, 2 or 3 leaves the title empty and, further down, the content
        // intent null.
        if (transactionKind == 1) {
            bigStyle.setBigContentTitle(_context.getString(R.string.PageTitle_Scheduled_Transaction));
            mBigTitle = _context.getString(R.string.PageTitle_Scheduled_Transaction);

        } else if (transactionKind == 2) {
            bigStyle.setBigContentTitle(_context.getString(R.string.PageTitle_Check));
            mBigTitle = _context.getString(R.string.PageTitle_Check);

        } else if (transactionKind == 3) {
            bigStyle.setBigContentTitle(_context.getString(R.string.PageTitle_Today_Transaction));
            mBigTitle = _context.getString(R.string.PageTitle_Today_Transaction);
        }


        mNotificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(Channel_ID, _context.getString(R.string.app_name), Importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context, Channel_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon)
                .setContentText(bodyText)
                .setStyle(bigStyle)
                .setContentTitle(mBigTitle);

        // 2 is the value of NotificationCompat.PRIORITY_MAX, which devices below API 26 use; on 26
        // and above the channel importance applies.
        mBuilder.setPriority(2);


        Intent intent = null;
        PendingIntent contentIntent = null;

        // The database stays open until after notify, since kinds 1 and 2 insert a history row in
        // between.
        mDb.open();
        Transaction mTransaction = mDb.GetTransaction(transactionID);
        // A row removed since the alarm was set comes back as an empty Transaction (id -1).
        if (mTransaction.getId() == -1)
            mTransaction = null;

        // Kind 1 opens the scheduled transaction screen and saves a history entry of type ghest,
        // dated by the transaction or by now when the row is gone; its transaction type is set
        // only when the row exists.
        if (transactionKind == 1) {
            intent = new Intent(_context, Act_ScheduledTransaction.class);
            // The transaction id doubles as request code so each transaction keeps its own
            // PendingIntent.
            contentIntent = PendingIntent.getActivity(
                    _context,
                    Integer.valueOf(String.valueOf(transactionID)),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification mHistoryNotification = new Notification();
            if (mTransaction != null) {
                mHistoryNotification.setDate(Long.valueOf(mTransaction.getDate()));
            } else {
                mHistoryNotification.setDate(System.currentTimeMillis());
            }

            mHistoryNotification.setFullMessage(bodyText);
            mHistoryNotification.setMessage(bodyText);
            mHistoryNotification.setData(bodyText);
            mHistoryNotification.setType("ghest");
            mHistoryNotification.setIsRead(0);
            mHistoryNotification.setIdTransaction(transactionID);
            if (mTransaction != null) {
                mHistoryNotification.setTypeTransaction(mTransaction.getType());
            }
            mHistoryNotification.setTitle(_context.getString(R.string.PageTitle_Scheduled_Transaction));
            long Result_notification = mDb.AddNotification(mHistoryNotification);

            Log.e("log e ", String.valueOf(Result_notification));
        } else if (transactionKind == 2) {
            // The cheque screen is chosen by the isTablet boolean resource; the history entry
            // matches kind 1 except for type check and its title.
            if (!_context.getResources().getBoolean(R.bool.isTablet)) {
                intent = new Intent(_context, Act_Checks.class);
            } else {
                intent = new Intent(_context, Act_Checks_Tablet.class);
            }
            contentIntent = PendingIntent.getActivity(
                    _context,
                    Integer.valueOf(String.valueOf(transactionID)),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification mHistoryNotification = new Notification();
            if (mTransaction != null) {
                mHistoryNotification.setDate(Long.valueOf(mTransaction.getDate()));
            } else {
                mHistoryNotification.setDate(System.currentTimeMillis());
            }
            mHistoryNotification.setFullMessage(bodyText);
            mHistoryNotification.setMessage(bodyText);
            mHistoryNotification.setData(bodyText);
            mHistoryNotification.setType("check");
            mHistoryNotification.setIsRead(0);
            mHistoryNotification.setIdTransaction(transactionID);
            if (mTransaction != null) {
                mHistoryNotification.setTypeTransaction(mTransaction.getType());
            }
            mHistoryNotification.setTitle(_context.getString(R.string.PageTitle_Check));
            long Result_notification = mDb.AddNotification(mHistoryNotification);

            Log.e("log e ", String.valueOf(Result_notification));
        } else if (transactionKind == 3) {
            // Kind 3 opens the add-transaction form preset with the read-sms mode, the current
            // time and the outcome form type, and stores no history entry.
            intent = new Intent(_context, Act_Add_Transaction.class);
            intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_ReadSms);
            intent.putExtra(BaseActivity.__Key_ReadSMS_Date, System.currentTimeMillis());
            intent.putExtra(BaseActivity.__Key_Form_Mode, BaseActivity.OUTCOME_TYPE);

            contentIntent = PendingIntent.getActivity(
                    _context,
                    Integer.valueOf(String.valueOf(transactionID)),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }

        mBuilder.setContentIntent(contentIntent);


        // Using the transaction id as notification id means a later alarm for the same transaction
        // replaces this notification, and clearNotification can remove it.
        mNotificationManager.notify(Integer.valueOf(String.valueOf(transactionID)), mBuilder.build());
        mDb.close();
    }

}
