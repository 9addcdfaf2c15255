/*
 * Schedules reminder alarms through AlarmManager that deliver a message to
 * ScheduleBroadcastReciver. setAlarm builds the text for an installment or cheque transaction in
 * the shared static strMessage, converts its digits, and sets a one-shot alarm keyed by the
 * transaction id a set number of days before the transaction date; setCancelAlarm removes it by
 * rebuilding a matching PendingIntent. SetEventAlarm sets one daily repeating alarm under a fixed
 * request code. The constructors only store an activity or nothing; the static methods take their
 * context as a parameter.
 */
package com.galrebex.accounting.Notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.common.Transaction;

import java.util.Calendar;
import java.util.Date;

public class NotificationBuilder {

    private Context mContext;
    private Activity mActivity;
    /**
     * One buffer shared by all static calls; each message branch replaces it before appending.
     */
    private static StringBuilder strMessage;
    /**
     * Hours of day for reminders: setAlarm uses NOTIFICATION_HOUR on the 24-hour clock,
     * SetEventAlarm uses EventNOTIFICATION_HOUR on the 12-hour clock with PM, which gives 21:00.
     */
    private static int NOTIFICATION_HOUR = 8;
    private static int EventNOTIFICATION_HOUR = 9;
    /**
     * Fixed request code for the daily event alarm; reusing it with FLAG_CANCEL_CURRENT replaces
     * any earlier event alarm.
     */
    private static int NotificationRequestCode = 21;


    public NotificationBuilder(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public NotificationBuilder() {
    }

    static {
        strMessage = new StringBuilder();
    }

    /**
     * Expects mTrans.getDate to hold epoch milliseconds as text and NoteOn to be non-null, with
     * the literal text null meaning no note. Transaction mode 1 builds an installment line by type
     * 0 or 1, mode 2 a cheque line by one of four transfer modes.
     */
    public static void setAlarm(Context context, Transaction mTrans, String AccountNameTo, String AccountNameFrom, String NoteOn) {
        long msDate = Long.valueOf(mTrans.getDate());
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msDate);
        // The transaction day is normalized to 08:00:00.000 local time; this instant is shown as
        // the date in the message and is the base for the alarm time.
        calendar.set(Calendar.HOUR_OF_DAY, NOTIFICATION_HOUR);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long TransactionDate = calendar.getTimeInMillis();
        if (mTrans.getTransactionMode() == 1) {
            strMessage = new StringBuilder();
            strMessage.append("\n");
            strMessage.append(ServiceTools.getPersianDateYMD(TransactionDate));
            strMessage.append("\n");
            if (mTrans.getType() == 0) {
                // Both note variants differ only in the parenthesized NoteOn inserted after the
                // label.
                if (!NoteOn.equals("null")) {
                    strMessage.append(context.getString(R.string.str_ghest_pardakhti) + "( " + NoteOn + " ) " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                } else {
                    strMessage.append(context.getString(R.string.str_ghest_pardakhti) + " " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                }
            } else if (mTrans.getType() == 1) {
                if (!NoteOn.equals("null")) {
                    strMessage.append(context.getString(R.string.str_ghest_daryafti) + "( " + NoteOn + " ) " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionAccountTo) + " " + AccountNameTo);
                } else {
                    strMessage.append(context.getString(R.string.str_ghest_daryafti) + " " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionAccountTo) + " " + AccountNameTo);
                }
            }
        } else if (mTrans.getTransactionMode() == 2) {

            strMessage = new StringBuilder();
            strMessage.append("\n");
            strMessage.append(ServiceTools.getPersianDateYMD(TransactionDate));
            strMessage.append("\n");

            // Expense and income cheques name only AccountNameTo; the two person types also insert
            // AccountNameFrom after the TransactionAccountTo label.
            if (mTrans.getTransferMode() == BaseActivity.CHEQUE_PAY_TO_EXPENSE_TYPE) {
                if (!NoteOn.equals("null")) {
                    strMessage.append(context.getString(R.string.str_check_pardakhti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") (" + NoteOn + ") " + context.getString(R.string.str_to_amount) + " " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                } else {
                    strMessage.append(context.getString(R.string.str_check_pardakhti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") " + context.getString(R.string.str_to_amount) + " " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                }
            } else if (mTrans.getTransferMode() == BaseActivity.CHEQUE_GET_FROM_INCOME_TYPE) {
                if (!NoteOn.equals("null")) {
                    strMessage.append(context.getString(R.string.str_check_daryafti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") (" + NoteOn + ") " + context.getString(R.string.str_to_amount) + " " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                } else {
                    strMessage.append(context.getString(R.string.str_check_daryafti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") " + context.getString(R.string.str_to_amount) + " " + ServiceTools.GetMoneyFormat(mTrans.getAmount()) +
                            "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                }
            } else if (mTrans.getTransferMode() == BaseActivity.CHEQUE_PAY_TO_PERSON_TYPE) {
                if (!NoteOn.equals("null")) {
                    strMessage.append(context.getString(R.string.str_check_pardakhti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") (" + NoteOn + ") " + context.getString(R.string.TransactionAccountTo) + " " + AccountNameFrom + " " + context.getString(R.string.Amount) + " "
                            + ServiceTools.GetMoneyFormat(mTrans.getAmount()) + "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                } else {
                    strMessage.append(context.getString(R.string.str_check_pardakhti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") " + context.getString(R.string.TransactionAccountTo) + " " + AccountNameFrom + " " + context.getString(R.string.Amount) + " "
                            + ServiceTools.GetMoneyFormat(mTrans.getAmount()) + "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                }
            } else if (mTrans.getTransferMode() == BaseActivity.CHEQUE_GET_FROM_PERSON_TYPE) {
                if (!NoteOn.equals("null")) {
                    strMessage.append(context.getString(R.string.str_check_daryafti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") (" + NoteOn + ") " + context.getString(R.string.TransactionAccountTo) + " " + AccountNameFrom + " " + context.getString(R.string.Amount) + " "
                            + ServiceTools.GetMoneyFormat(mTrans.getAmount()) + "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                } else {
                    strMessage.append(context.getString(R.string.str_check_daryafti) + "(" + context.getString(R.string.str_number_check) + " " + mTrans.getName() + ") " + context.getString(R.string.TransactionAccountTo) + " " + AccountNameFrom + " " + context.getString(R.string.Amount) + " "
                            + ServiceTools.GetMoneyFormat(mTrans.getAmount()) + "  " + BaseActivity.CurencyUnit + " " + context.getString(R.string.TransactionFromAccount) + " " + AccountNameTo);
                }
            }
        }
        // If no branch matched, the text is whatever strMessage held from the previous call.
        String Message = strMessage.toString();
        Message = ServiceTools.convertToPersianDigits(context, Message);

        // The receiver gets the transaction id, its mode and the finished text as extras.
        Intent _intent = new Intent(context, ScheduleBroadcastReciver.class);
        _intent.putExtra("ex_TranId", mTrans.getId());
        _intent.putExtra("ex_TransactionMode", mTrans.getTransactionMode());
        _intent.putExtra("ex_Message", Message);

        // getNotification is the number of days ahead, counted so that 1 means the transaction day
        // itself; for example 3 gives (3 - 1) * 86,400,000 = 172,800,000 ms, an alarm at 08:00 two
        // days before.
        int Day = mTrans.getNotification();
        long forDays = (Day - 1) * 60 * 60 * 24 * 1000L;
        long AlarmDate = TransactionDate - forDays;

        Calendar AlarmData = Calendar.getInstance();
        AlarmData.setTimeInMillis(AlarmDate);
        // The alarm and current dates are compared by year, month and day only, so an alarm
        // earlier today still counts as today.
        int AlarmYear = AlarmData.get(Calendar.YEAR);
        int AlarmMonth = AlarmData.get(Calendar.MONTH);
        int AlarmDay = AlarmData.get(Calendar.DATE);

        long lastDate = (new Date()).getTime();
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(lastDate);
        int Year = calender.get(Calendar.YEAR);
        int Month = calender.get(Calendar.MONTH);
        int Day1 = calender.get(Calendar.DATE);
        // only schedule when the alarm day is today or later
        if (AlarmYear > Year
                || (AlarmYear == Year && (AlarmMonth > Month || (AlarmMonth == Month && AlarmDay >= Day1)))) {
            // The transaction id is the request code, so setting the alarm again for one
            // transaction replaces its extras and time instead of adding a second alarm; an id
            // outside int range makes Integer.valueOf throw.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                    Integer.valueOf(String.valueOf(mTrans.getId())), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A one-shot RTC_WAKEUP alarm; if it falls earlier today it is in the past, and
            // AlarmManager then fires it right away.
            alarmManager.set(AlarmManager.RTC_WAKEUP, AlarmDate, pendingIntent);
        }
    }

    /**
     * Sets the daily reminder carrying a fixed message and mode 3, with no transaction id extra.
     */
    public static void SetEventAlarm(Context context) {
        strMessage = new StringBuilder();
        strMessage.append("\u0627\u0645\u0631\u0648\u0632 \u062a\u0631\u0627\u06a9\u0646\u0634\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u062c\u0647\u062a \u062b\u0628\u062a \u062a\u0631\u0627\u06a9\u0646\u0634 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f");
        Calendar calendar = Calendar.getInstance();
        // HOUR is the 12-hour field, so with AM_PM set to PM below the time becomes 21:00 today.
        calendar.set(Calendar.HOUR, EventNOTIFICATION_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);
        calendar.set(Calendar.MILLISECOND, 0);
        long alarmDate = calendar.getTimeInMillis();

        String message = strMessage.toString();
        message = ServiceTools.convertToPersianDigits(context, message);

        Intent _intent = new Intent(context, ScheduleBroadcastReciver.class);
        _intent.putExtra("ex_Message", message);
        _intent.putExtra("ex_TransactionMode", 3);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                NotificationRequestCode, _intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first trigger is one day after today's 21:00, so the reminder starts tomorrow, then
        // repeats roughly every 86,400,000 ms; the inexact timing lets the system shift each
        // delivery.
        long INTERVAL_DAY = 1000 * 60 * 60 * 24;
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmDate + INTERVAL_DAY, INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels a transaction alarm by building an intent with the same receiver and the transaction
     * id as request code; extras are not part of PendingIntent matching, so they are not needed.
     */
    public static void setCancelAlarm(Context context, Transaction mTrans) {
        Intent _intent = new Intent(context, ScheduleBroadcastReciver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                Integer.valueOf(String.valueOf(mTrans.getId())), _intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

}
