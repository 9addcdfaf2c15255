/*
 * Scans the SMS inbox for messages dated at or after a given time and turns bank transaction
 * messages into SmsInfo entries. Each message's sender address is looked up against the bank
 * records in DbAdapter. CheckPatternsms applies each matching bank's type and price regular
 * expressions to decide whether the text is a transaction and to extract the amount. Messages
 * whose ids DbAdapter already lists as read since that time are skipped. The database adapter
 * stays open for the whole scan and is closed on both the cursor and the no-cursor paths.
 */
package com.galrebex.accounting.SmsService;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galrebex.accounting.common.BankInfo;
import com.galrebex.accounting.common.BankSmsInboxInfo;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class BankSmsReader {

    private final Uri SMS_INBOX_CONTENT_URI = Uri.parse("content://sms/inbox");

    /**
     * method for reading bank sms from the inbox and putting them in a list
     *
     * @param context
     * @param date
     * @return List of SmsInfo
     */

    public List<SmsInfo> readSms(Context context, long date) {

        List<SmsInfo> list = new ArrayList<SmsInfo>();

        DbAdapter dbAdapter = new DbAdapter(context);
        dbAdapter.open();
        // These are the ids already processed since the date; searchInListInboxSms checks each
        // candidate message against them.
        List<BankSmsInboxInfo> bankSmsInboxInfos = dbAdapter.getBankSmsInboxReadedInfosWithDate(date);

        if (context == null) {
            return list;
        }

        // The selection keeps messages whose provider date is at or after the given value, so both
        // must use the same time unit.
        final String SMS_WHERE = "date" + " >= " + date;

        // Column order matters: the getters below read values by index 0 to 5.
        Cursor cur = context.getContentResolver()
                .query(SMS_INBOX_CONTENT_URI,
                        new String[]{"_id", // 0
                                "thread_id", // 1
                                "address", // 2
                                "person", // 3
                                "date", // 4
                                "body"}, // 5
                        SMS_WHERE, null, null);
        if (cur != null) {
            try {
                // When the context is an Activity, the cursor is managed by it; the finally block
                // stops that management after closing.
                if (context instanceof Activity)
                    ((Activity) context).startManagingCursor(cur);
                int count = cur.getCount();

                while (cur.moveToNext()) {
                    long _id = cur.getLong(0);
                    long thread_id = cur.getLong(1);
                    String address = cur.getString(2);
                    String contactId = String.valueOf(cur.getLong(3));
                    long smsDate = cur.getLong(4);
                    String body = cur.getString(5);

                    String input = body;
                    // The body is normalized with toEnglishDigit before matching, and this
                    // normalized text is what SmsInfo stores.
                    body = ReportUtils.toEnglishDigit(input);

                    // Spaces are stripped only when the address contains a digit from 0 to 7. For
                    // example, "0 2 1" becomes "021", while an address made only of 8s and 9s
                    // keeps its spaces. The bank lookup then matches this exact string.
                    if (address.contains("0") || address.contains("1") || address.contains("2") || address.contains("3") || address.contains("4") || address.contains("5") || address.contains("6") || address.contains("7")) {
                        address = address.replace(" ", "");
                    }

                    List<BankInfo> bankInfos = dbAdapter.getBankInfosWithPhoneNumber(address);
                    // Banks sharing the number are tried in order. The first bank that matches an
                    // unread message adds an entry and breaks the loop, so each SMS yields at most
                    // one entry.
                    for (int i = 0; i < bankInfos.size(); i++) {
                        String[] checkPattern = CheckPatternsms(body, bankInfos.get(i));
                        // Boolean.valueOf turns the string "true" from CheckPatternsms back into a
                        // boolean; any other text gives false.
                        Boolean isWithdraw = Boolean.valueOf(checkPattern[0]);
                        if (isWithdraw == true) {

                            String amount = checkPattern[1];
                            amount = amount.trim();
                            int search = searchInListInboxSms(bankSmsInboxInfos
                                    , _id);
                            // -1 means the message id is not yet recorded as read.
                            if (search == -1) {
                                list.add(new SmsInfo(_id, body, smsDate,
                                        bankInfos.get(i), amount));
                                break;
                            }
                        }
                    }
                }
            } finally {
                // Cursor cleanup errors are printed and swallowed so that dbAdapter.close() below
                // still runs.
                try {
                    if (cur != null) {
                        if (!cur.isClosed()) {
                            cur.close();
                            if (context instanceof Activity)
                                ((Activity) context).stopManagingCursor(cur);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dbAdapter.close();
            }
        } else {
            // The query returned no cursor, so only the adapter needs closing.
            dbAdapter.close();
        }


        return list;
    }

    /**
     * Performs a linear scan and returns the index of the first record with this SMS id, or -1 if
     * there is none.
     */
    private int searchInListInboxSms(List<BankSmsInboxInfo> bankSmsInboxInfos,
                                     long _id) {
        for (int i = 0; i < bankSmsInboxInfos.size(); i++) {

            if (bankSmsInboxInfos.get(i).getSmsId() == _id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This is an inner class, so each instance needs an enclosing BankSmsReader. Its price field
     * holds a digits-only amount string.
     */
    public class SmsInfo {
        public long smsId;
        public String body;
        public long smsDate;
        public String price;
        public BankInfo bankInfo;

        public SmsInfo(long id, String body, long date, BankInfo bankInfo,
                       String price) {
            super();
            this.smsId = id;
            this.body = body;
            this.smsDate = date;
            this.bankInfo = bankInfo;
            this.price = price;
        }

    }

    /**
     * method for getting withdraw or input money
     *
     * @param txtSMS
     * @param bankInfo
     * @return {String [] is_a_withdraw_or_input,price}
     */
    public String[] CheckPatternsms(String txtSMS, BankInfo bankInfo) {

        boolean isWithdraw = false;
        String price = "";
        try {
            // Both patterns come from the bank record. An invalid or null pattern throws and is
            // caught below, leaving the result at false with an empty price.
            Pattern pattern_is_a_operation = Pattern.compile(bankInfo.getTypeRegularExpression());
            Pattern pattern_price = Pattern.compile(bankInfo.getPriceRegularExpression());
            txtSMS = StringEscapeUtils.escapeJava(txtSMS);

            Matcher is_a_operation = pattern_is_a_operation.matcher(txtSMS);
            while (is_a_operation.find()) {
                // The price search restarts from the beginning of the text on each operation
                // match, so repeated matches keep finding the same first price.
                Matcher price_matcher = pattern_price.matcher(txtSMS);
                if (price_matcher.find()) {
                    price = price_matcher.group(0);
                    price = StringEscapeUtils.unescapeJava(price);
                    isWithdraw = true;
                }

            }

        } catch (Exception e) {
            Log.e("tag error", "");
        }
        price = ReportUtils.toEnglishDigit(price);
        // Only ASCII digits are kept; for example, "1,250,000 Rials" becomes "1250000".
        price = price.replaceAll("[^0-9]", "");

        String[] result = new String[2];
        result[0] = String.valueOf(isWithdraw);
        result[1] = price;

        return result;
    }

}
