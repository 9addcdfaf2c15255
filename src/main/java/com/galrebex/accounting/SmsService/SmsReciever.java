/*
 * Handles incoming SMS broadcasts when bank-SMS reading is enabled in preferences. The PDUs are
 * joined into one body, and the sender's bank records are loaded from the database. The first
 * record whose number ends with the sender and whose pattern yields an amount triggers a
 * transaction notification and a refreshed unprocessed-SMS entry. Messages from one fixed sender
 * are also scanned for a numeric code, which goes to a single static listener. The fields db,
 * arrayBankInfo and bankinfo pass data between the steps of one onReceive, so the database read
 * must run before the matching loop and the summary step. Each run that gets that far appends a
 * text trace to a log file in app storage.
 */
package com.galrebex.accounting.SmsService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;

import com.galrebex.accounting.ActSmartWallet;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.BankInfo;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.datewidget.Utils;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.webService.api.ApiClient;
import com.galrebex.accounting.webService.api.ApiService;
import com.galrebex.accounting.webService.model.MessageBaseModel;
import com.galrebex.accounting.webService.model.ModelResponseMessageData;
import com.galrebex.accounting.webService.model.ModelResultResponse;
import com.galrebex.accounting.webService.model.SaveBankMessageModel;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsReciever extends BroadcastReceiver {
    private Intent intent;
    private BankInfo bankinfo;
    private DbAdapter db;
    private List<BankInfo> arrayBankInfo;
    private Date GetDate;
    private static final String GALREBEX_NUMBER = "9800000000";
    /**
     * Static, so there is one listener for every receiver instance; setSmsEvent replaces it, and
     * while it is null any extracted code is dropped.
     */
    private static SmsReciverEvent smsEvent;
    private SharedPreferences sharedPreferencesAppData;
    private SharedPreferences sharedPreferencesUserData;
    private Intent onlineNotificationIntent;
    private PendingIntent contentIntent;
    /**
     * Written only inside the asynchronous server callback, from the first message the server
     * returns.
     */
    private int entityId = -1;

    /**
     * Implemented by the screen waiting for a code; it receives only the digits pulled from a
     * matching message.
     */
    public static interface SmsReciverEvent {
        public void OnReadCodeGalrebex(String code);
    }

    private static final String SMS_EXTRA_NAME = "pdus";
    private static final String SMS_URI = "content://sms";

    private static final String ADDRESS = "address";
    private static final String BODY = "body";
    private static boolean Result = false;

    private NotificationChannel mChannel;
    private String Channel_ID = "GALREBEX_NOTIFICATION_CHANNEL";
    private int Importance = NotificationManager.IMPORTANCE_HIGH;

    @Override
    public void onReceive(final Context context, Intent intent) {

        try{
            String text = "";
            text = text + "Enter To OnRecieve" + "\n";

            Bundle bundle = intent.getExtras();
            BankSmsReader bankSMSReader=new BankSmsReader();
            String ReadSms = Utils.getKeyFromSharedPreferences(context, BaseActivity.__Key_ReadSmsBank);
            Log.d("@RM - SMS", ReadSms);
            // The preference must be exactly "1"; otherwise nothing is parsed, but write_data
            // below still logs the entry line.
            if (bundle != null && ReadSms.equals("1")) {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get(SMS_EXTRA_NAME);

                String phoneNumber = "";
                String message = "";

                // A long SMS arrives as several PDUs, and their bodies are concatenated in order.
                // A PDU that fails to parse is skipped, and the sender kept is the one from the
                // last PDU that parsed.
                for (int i = 0; i < pdus.length; i++) {
                    try {
                        SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        String strMessage = smsMessage.getMessageBody().toString();
                        phoneNumber = smsMessage.getDisplayOriginatingAddress();
                        message += strMessage;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                text = text + "address :" + phoneNumber + "\n";

                // Spaces are stripped only when the sender contains at least one digit from 0 to
                // 7; a sender made only of 8s, 9s and letters keeps its spaces.
                if (phoneNumber.contains("0") || phoneNumber.contains("1") || phoneNumber.contains("2") ||
                        phoneNumber.contains("3") || phoneNumber.contains("4") || phoneNumber.contains("5") ||
                        phoneNumber.contains("6") || phoneNumber.contains("7")){
                        phoneNumber = phoneNumber.replace(" ", "");
                }

                // Must run before the loop, because it fills arrayBankInfo and sets db, which
                // show_new_sms_notif reuses.
                ReadFromDb(context, phoneNumber);
                // Converting to ASCII digits lets the bank patterns and the code regex below match
                // digits however the message wrote them.
                String messasgefinal=ReportUtils.toEnglishDigit(message);
                for (BankInfo bInfo : arrayBankInfo) {
                    // Suffix match: a stored 00123456 matches sender 123456, but a stored 123456
                    // does not match sender 00123456.
                    if (bInfo.getPhoneNumber().endsWith(phoneNumber)) {
                        bankinfo = bInfo;
                        String[] smsinfo = bankSMSReader.CheckPatternsms(messasgefinal, bInfo);
                        // smsinfo[0] is a flag string that only becomes true when it reads "true"
                        // in any case; smsinfo[1] holds the amount text, e.g. " 150000 " becomes
                        // "150000".
                        if (Boolean.valueOf(smsinfo[0])) {
                            String sprice = smsinfo[1].trim();
                            text = text + "Amount:" + sprice + "  ,  message:" + messasgefinal + "\n";
                            ShowNotification(context, bankinfo, sprice, messasgefinal);
                            show_new_sms_notif(context);
                            // Only the first record that both matches the number and parses an
                            // amount produces a notification.
                            break;
                        }
                    }
                }

                if (phoneNumber.contains(GALREBEX_NUMBER)) {
                    // match the escaped form of the code label followed by digits
                    String persianPriceSms = StringEscapeUtils.escapeJava(messasgefinal);

                    // escapeJava has turned every non-ASCII character into a literal backslash-u
                    // sequence, so the regex needs an escaped backslash to match that text; digits
                    // stay ASCII, so the digit group still matches them.
                    Pattern dateReg = Pattern.compile("\\\\u0643\\\\u062F :(?:[0-9])*");
                    Matcher m = dateReg.matcher(persianPriceSms);

                    if (m.find()) {
                        // With no digits straight after the colon (e.g. a space first), the group
                        // is empty and the listener receives an empty string.
                        String date = StringEscapeUtils.unescapeJava(m.group(0));
                        // The escaped label is gone after unescaping, so only digits remain, e.g.
                        // a label followed by 48213 yields "48213".
                        date = date.replaceAll("[^0-9]", "");

                        if (smsEvent != null) {
                            smsEvent.OnReadCodeGalrebex(date);
                        }
                    }
                }
            }

            // Skipped if anything above throws, e.g. an amount that ShowNotification cannot parse.
            write_data(context, text);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any existing "sms" row with a fresh one when unread SMS exist since the start of
     * today, so at most one such row is left.
     */
    private void show_new_sms_notif(Context context) {
        db.open();
        GetDate = new Date();
        // Zeroes hours and minutes only; seconds and milliseconds of the current time remain in
        // the start point.
        GetDate.setHours(0);
        GetDate.setMinutes(0);
        BankSmsReader bankSmsReader = new BankSmsReader();
        // The list is read from midnight on, so its size is the count written into the message.
        List<BankSmsReader.SmsInfo> list = bankSmsReader.readSms(context, GetDate.getTime());

        db.DeleteNotificationWithType("sms");
        if (list.size() > 0) {
            Notification notification = new Notification();
            notification.setTitle(context.getString(R.string.new_sms));
            notification.setMessage(context.getString(R.string.str_new_unprocessed_sms));
            notification.setFullMessage(String.format(context.getString(R.string.str_new_unprocessed_sms), list.size()));
            notification.setType("sms");
            notification.setIsRead(BaseActivity.NotRead);
            notification.setDate(new Date().getTime());
            db.AddNotification(notification);
        }
    }

    /**
     * Appends a timestamped block to GalrebexLog.txt in the app's files directory, opening and
     * closing the file on each call.
     */
    public static void write_data(Context context, String body) {
        StringBuffer stringBuffer = new StringBuffer();
        try {//write to File
            Calendar now = Calendar.getInstance();
            CivilDate civilDate = new CivilDate(now);
            PersianDate persianDate = DateConverter.civilToPersian(civilDate);

            // The Persian date parts come first, followed by the full Date text for the time of
            // day.
            String datetime = persianDate.getYear() + "-" + persianDate.getMonth() + "-" + persianDate.getDayOfMonth() + "-" + now.getTime().toString();

            String path = context.getFilesDir().getPath() + "/GalrebexLog.txt";

            // Starting at the current length makes every write an append; a missing file has
            // length 0.
            long pointer = new File(path).length();

            RandomAccessFile fstream = new RandomAccessFile(new File(path), "rw");
            fstream.seek(pointer); // this goes to a byte index

            String data = "\n @@@@@@@@@@@@@@ "+ datetime +"\n" + body + "";

            fstream.write(data.getBytes());
            // Each seek moves past the bytes just written, e.g. with pointer 120 and a 40-byte
            // block, the separator starts at byte 160.
            fstream.seek(pointer+data.getBytes().length);

            String data2 = "\n----------------------------------\n";
            fstream.write(data2.getBytes());
            fstream.seek(pointer+data.getBytes().length+data2.getBytes().length);

            StringWriter errors = new StringWriter();
            PrintWriter printWriter = new PrintWriter(errors);
            // writeUTF writes a two-byte length before the string, so with the StringWriter still
            // empty this appends only that zero length.
            fstream.writeUTF(errors.toString());

            fstream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The database is closed before returning, so later users of db have to open it again.
     */
    private void ReadFromDb(Context context, String phoneNumber) {
        db = new DbAdapter(context);
        db.open();
        arrayBankInfo = db.getBankInfosWithPhoneNumber(phoneNumber);
        db.close();
    }

    /**
     * Builds the notification view, then either sends the amount to the server (online app type)
     * and posts once it succeeds, or posts right away with an intent to add the transaction
     * locally (offline).
     */
    public void ShowNotification(Context mContext, BankInfo bankinfo, String price, String SmsBody) {

        sharedPreferencesUserData = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE);
        sharedPreferencesAppData = mContext.getSharedPreferences("appType", Context.MODE_PRIVATE);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O on; creating one with an existing ID keeps the
        // channel already registered.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(Channel_ID, mContext.getString(R.string.app_name), Importance);
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannel);
        }

        // Milliseconds cut to int act as the notification ID, tag and PendingIntent request code,
        // so each SMS gets its own notification and its own intent instead of updating an earlier
        // one.
        int notifyTag = (int) System.currentTimeMillis();
        long mWhen = System.currentTimeMillis();

        String body = "";
        // Status 0 picks the outgoing-account label; any other status picks the incoming one.
        if (bankinfo.getStatus() == 0)
            body = mContext.getString(R.string.str_output_account) + " " + price;
        else
            body = mContext.getString(R.string.str_inpout_account) + " " + price;

        final RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.rowlayout_notification);
        views.setTextViewText(R.id.layoutNotification_tvBankName, bankinfo.getName());
        views.setTextViewText(R.id.layoutNotification_tvBody, body);
        views.setImageViewResource(R.id.layoutNotification_ivIconBank, Utils.getBankIcon(mContext, bankinfo.getName()));

        if (sharedPreferencesAppData.getString("appType", "").equals("online")) {
            String userId = sharedPreferencesUserData.getString("userId", "0");

            // The default "0" means no stored user, and then nothing is sent or shown.
            if (!"0".equals(userId)) {
                List<SaveBankMessageModel> saveBankMessageModelList = new ArrayList<>();
                // A userId or price that does not parse as a number throws, and onReceive's catch
                // stops the rest of that broadcast.
                saveBankMessageModelList.add(new SaveBankMessageModel(
                        Long.parseLong(userId), bankinfo.getStatus(), Double.parseDouble(price), body,
                        bankinfo.getName()));

                MessageBaseModel messageBaseModel = new MessageBaseModel(saveBankMessageModelList);


                Call<ModelResultResponse> responseMessageDataCall = ApiClient.getApiClient().create(ApiService.class).
                        sendBankMessage(messageBaseModel);

                // Runs asynchronously, so the notification appears only after the server replies,
                // and the receiver's own run has already returned.
                responseMessageDataCall.enqueue(new Callback<ModelResultResponse>() {
                    @Override
                    public void onResponse(Call<ModelResultResponse> call, Response<ModelResultResponse> response) {
                        if (response.body() != null && response.body().getResult()) {
                            // The server's ID for the saved message and the bank status become
                            // part of the URL the opened activity loads.
                            entityId = ((ModelResponseMessageData) response.body().getData().getMessages().get(0)).getEntityId();
                            onlineNotificationIntent = new Intent(mContext, ActSmartWallet.class);
                            onlineNotificationIntent.putExtra("smsUrlAddress",
                                    "https://wallet.example/transaction/create/sms/" + entityId + "/" + bankinfo.getStatus());

                            contentIntent = PendingIntent.getActivity(mContext, notifyTag,
                                    onlineNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, Channel_ID)
                                    .setAutoCancel(true)
                                    .setSmallIcon(R.drawable.icon)
                                    .setCustomContentView(views)
                                    .setShowWhen(true)
                                    .setWhen(mWhen)
                                    .setDefaults(android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE)
                                    .setTicker(mContext.getResources().getString(R.string.app_name))
                                    .setContentIntent(contentIntent);

                            if (false) {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    mBuilder.setCustomBigContentView(null);
                                }
                            }

                            // 2 is the maximum priority, which older Android versions use when no
                            // channel importance applies.
                            mBuilder.setPriority(2);
                            if (mNotificationManager != null)
                                mNotificationManager.notify("" + notifyTag, notifyTag, mBuilder.build());
                        }
                    }

                    @Override
                    public void onFailure(Call<ModelResultResponse> call, Throwable t) {
                        // Network or parsing failures are only shown as a toast; no notification
                        // is posted.
                        Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // The offline intent carries mode, time, amount, bank number and form mode, so the
            // activity can open the add-transaction form prefilled.
            intent = new Intent();
            intent.putExtra(BaseActivity.__Key_Mode, BaseActivity.Mode_ReadSms);
            intent.putExtra(BaseActivity.__Key_ReadSMS_Date, System.currentTimeMillis());
            intent.putExtra(BaseActivity.__Key_ReadSMS_Price, price);
            intent.putExtra(BaseActivity.__Key_Phone_Number, bankinfo.getPhoneNumber());
            intent.putExtra(BaseActivity.__Key_Form_Mode, bankinfo.getStatus());
            intent.setAction("com_galrebex_accounting_add_transaction");

            if (mContext.getResources().getBoolean(R.bool.isTablet)) {
                intent.putExtra(BaseActivity.__Key_TRANSPARENT, true);
            }
        }

        // Only "offline" posts here. An app type that is neither "online" nor "offline" builds the
        // intent but shows nothing.
        if (sharedPreferencesAppData.getString("appType", "").equals("offline")) {
            contentIntent = PendingIntent.getActivity(mContext, notifyTag,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, Channel_ID)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon)
                    .setCustomContentView(views)
                    .setShowWhen(true)
                    .setWhen(mWhen)
                    .setDefaults(android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE)
                    .setTicker(mContext.getResources().getString(R.string.app_name))
                    .setContentIntent(contentIntent);

            mBuilder.setPriority(2);
            if (mNotificationManager != null)
                mNotificationManager.notify("" + notifyTag, notifyTag, mBuilder.build());
        }
    }

    /**
     * Pass null to stop receiving codes.
     */
    public static void setSmsEvent(SmsReciverEvent smsEvent) {
        SmsReciever.smsEvent = smsEvent;
    }
}
