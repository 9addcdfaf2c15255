/*
 * Receives Firebase push events: a new token is registered with a push panel server and the
 * backend, then cached, and each incoming data message is stored in the local notification history
 * and shown as a system notification. onNewToken picks a source label from
 * BaseActivity.Application_Mode and hands the token to registerUserInAppServer, whose Retrofit
 * call runs asynchronously. onMessageReceived reads every field from the message's data map rather
 * than a notification payload, chooses between opening Act_Main and a URL view intent by the
 * action field, and trims the history table after each insert.
 */
package com.galrebex.accounting.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrebex.accounting.Act_Main;
import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.RegisterDevice;
import com.galrebex.accounting.common.ServiceTools;
import com.galrebex.accounting.helper.RetroBaseApi;
import com.galrebex.accounting.helper.RetroGetScorePermision;
import com.galrebex.accounting.libs.Services;
import com.galrebex.accounting.storage.DbAdapter;
import com.galrebex.accounting.webService.RequestSender;

import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FCMMessagingService extends FirebaseMessagingService {
    Intent resultIntent;
    String towerID = "";
    private DbAdapter db;
    JSONObject DataJsonObject;

    /**
     * Any exception from the three registration steps is swallowed, so a failure in the first
     * skips the later ones, including caching the token.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        String Source = "";
        // Source stays empty when the mode matches none of the five known values.
        if (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode) {
            Source = getString(R.string.str_desc_source_galrebex);
        } else if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode) {
            Source = getString(R.string.str_desc_source_bazaar);
        } else if (BaseActivity.Application_Mode == BaseActivity.Myket_Mode) {
            Source = getString(R.string.str_desc_source_myket);
        } else if (BaseActivity.Application_Mode == BaseActivity.Cando_Mode) {
            Source = getString(R.string.str_desc_source_candoo);
        } else if (BaseActivity.Application_Mode == BaseActivity.IranApps_Mode) {
            Source = getString(R.string.str_desc_source_iranapps);
        }
        try {
            registerUserInAppServer(Services.getDeviceID(getBaseContext()), s, "Android", Build.VERSION.RELEASE, String.valueOf(ServiceTools.getVersioName(getBaseContext())), getPackageName(), Source);
            RegisterDevice.request(getBaseContext(), s);
            // The latest token is kept in the private preferences file named by an underscore,
            // under key fb.
            SharedPreferences prefs = getSharedPreferences("_", MODE_PRIVATE);
            prefs.edit().putString("fb", s).apply();
        } catch (Exception w) {
        }
    }
    /**
     * Builds a fresh lenient Gson and Retrofit client on every call and posts the device details;
     * success has no further effect and failures are only logged.
     */
    private void registerUserInAppServer(String nationalCode, String pushId, String pushOs, String deviceVersion, String applicationVersion, String packageName, String source) {

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        final String BASE_URL = "https://push-panel.example/api/";
        // The fixed base URL passes through RequestSender.serverUrl before Retrofit uses it.
        final RetroBaseApi baseApi = new Retrofit.Builder().baseUrl(RequestSender.serverUrl(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(RetroBaseApi.class);


        baseApi.registerUser(nationalCode, pushId, pushOs, deviceVersion, applicationVersion, packageName, source).enqueue(new Callback<RetroGetScorePermision>() {
            @Override
            public void onResponse(Call<RetroGetScorePermision> call, Response<RetroGetScorePermision> response) {
                if (response.isSuccessful()) {

                    RetroGetScorePermision retroGetScorePermision = response.body();

                }
            }

            @Override
            public void onFailure(Call<RetroGetScorePermision> call, Throwable t) {
                Log.e("tag", t.getMessage());
            }
        });
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Random rand = new Random();
        // nextInt(80) yields 0 to 79, so ids fall between 65 and 144; two messages can draw the
        // same id, in which case the newer notification replaces the older.
        int notifyId = rand.nextInt(80) + 65;
        db = new DbAdapter(getApplicationContext());
        // The builder and the channel created below use the same id; creating a channel whose id
        // already exists leaves that channel as it is.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MAHAKWALLET_NOTIFICATION_CHANNEL");
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("MAHAKWALLET_NOTIFICATION_CHANNEL", "GalrebexWallet", importance);

            notificationManager.createNotificationChannel(channel);
        }

        // otherData, when present and non-empty, is parsed into the DataJsonObject field;
        // malformed JSON is only printed, and the field otherwise keeps the value from an earlier
        // message.
        try {
            String strJson = remoteMessage.getData().get("otherData");
            if (strJson != null && !strJson.equals("")) {
                DataJsonObject = new JSONObject(strJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String strJson = remoteMessage.getData().get("otherData");

        // A longText entry switches the notification to expanded text, with shortText as the
        // expanded title and title as the summary line.
        if (remoteMessage.getData().get("longText") != null) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
            String Description = remoteMessage.getData().get("longText").toString();
            bigStyle.bigText(Description);
            String Title = remoteMessage.getData().get("shortText");
            bigStyle.setBigContentTitle(Title);
            String subTitle = remoteMessage.getData().get("title");
            bigStyle.setSummaryText(subTitle);
        }


        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setSound(notificationSound);
        long[] v = {500, 500, 500, 500, 500};
        builder.setVibrate(v);

        // action defaults to 1; a non-numeric value makes parseInt throw, and the message is
        // dropped before anything is stored.
        int actionForm = 1;
        if (remoteMessage.getData().get("action") != null) {
            actionForm = Integer.parseInt(remoteMessage.getData().get("action"));
        }
        resultIntent = new Intent(getApplicationContext(), Act_Main.class);
        // Only action 3 replaces the Act_Main intent: the URL is opened at once and the same view
        // intent becomes the tap target; without a url the tap launches a view intent with no
        // data.
        if (actionForm == 3) {
            resultIntent = new Intent(Intent.ACTION_VIEW);
            if (remoteMessage.getData().get("url") != null) {
                resultIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resultIntent);
            }
        }


        // Each message is saved to the history table as an unread dialog entry stamped with the
        // receive time, whatever the action.
        Notification notification = new Notification();
        notification.setTitle(remoteMessage.getData().get("title"));
        notification.setMessage(remoteMessage.getData().get("shortText"));
        notification.setFullMessage(remoteMessage.getData().get("longText"));
        notification.setType("dialog");
        notification.setData(remoteMessage.getData().get("url"));
        notification.setIsRead(BaseActivity.NotRead);
        notification.setDate(new Date().getTime());

        db.open();
        db.AddNotification(notification);
        int CountNotification = db.getCountNotification();
        // Keeps the table from growing past 99 rows: at 99 rows the insert makes 100, so the row
        // with the smallest id is deleted and 99 remain.
        if (CountNotification > 99) {
            Long minId = db.getMinNotificationId();
            db.DeleteNotification(minId);
        }
        db.close();

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // The result of this build is discarded; the notification shown is the one built in the
        // notify call below.
        builder.setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("shortText"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(remoteMessage.getData().get("title"))
                .build();
        notificationManager.notify(notifyId, builder.build());
    }
}
