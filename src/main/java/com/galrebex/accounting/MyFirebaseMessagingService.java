/*
 * Firebase messaging service that handles token refreshes and incoming data messages. On a new
 * token it caches the token in private preferences under "fb", registers the device with the push
 * server through Retrofit, and passes the token to RegisterDevice. On a message it builds a
 * high-priority notification from the payload's title, shortText, longText, url and action fields.
 * It stores a copy in the local notification table, dropping the oldest row whenever the table
 * grows past 99, and posts the notification under a random id so that earlier ones usually stay
 * visible. getToken_2 reads the cached token back.
 */
package com.galrebex.accounting;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Parsed from the "otherData" field of each message; left unchanged when a message has no such
     * field or an empty one.
     */
    JSONObject DataJsonObject;
    Intent resultIntent;
    private DbAdapter db;
    String towerID = "";

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        // Text naming the running store build; stays empty when Application_Mode matches none of
        // the five modes.
        String activeApp = "";
        if (BaseActivity.Application_Mode == BaseActivity.Galrebex_Mode) {
            activeApp = getString(R.string.str_desc_source_galrebex);
        } else if (BaseActivity.Application_Mode == BaseActivity.Bazaar_Mode) {
            activeApp = getString(R.string.str_desc_source_bazaar);
        } else if (BaseActivity.Application_Mode == BaseActivity.Myket_Mode) {
            activeApp = getString(R.string.str_desc_source_myket);
        } else if (BaseActivity.Application_Mode == BaseActivity.Cando_Mode) {
            activeApp = getString(R.string.str_desc_source_candoo);
        } else if (BaseActivity.Application_Mode == BaseActivity.IranApps_Mode) {
            activeApp = getString(R.string.str_desc_source_iranapps);
        }
        // Saved before registration, so getToken_2 can return the token even if the server calls
        // below fail.
        SharedPreferences.Editor ed = getSharedPreferences("_", Context.MODE_PRIVATE).edit();
        ed.putString("fb", s).apply();
        try {
            // registerUserInAppServer only queues an asynchronous call, so exceptions caught here
            // come from building the request or from RegisterDevice, not from the network result.
            registerUserInAppServer(Services.getDeviceID(getBaseContext()), s, "Android", android.os.Build.VERSION.RELEASE,
                    String.valueOf(ServiceTools.getVersioName(getBaseContext())), getPackageName(), activeApp);
            RegisterDevice.request(getBaseContext(), s);
        } catch (Exception e) {
            Log.e("tag", "onNewToken", e);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        NotificationCompat.Builder mBuilder;
        NotificationManager nManager;
        Random ran = new Random();
        // nextInt(80) gives 0..79, so ids range from 65 to 144. The same value serves as the
        // PendingIntent request code and the notification id, so two messages share an id only
        // when they draw the same number.
        int randomNum = ran.nextInt(80) + 65;
        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        db = new DbAdapter(getApplicationContext());
        // The channel id given to the builder must match the channel created below, or Android O
        // and later will not show the notification.
        mBuilder = new NotificationCompat.Builder(this, "MAHAKWALLET_NOTIFICATION_CHANNEL");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "MAHAKWALLET_NOTIFICATION_CHANNEL";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Creating a channel whose id already exists does not reset its importance, so
            // repeating this for every message keeps the first settings.
            NotificationChannel mChannel = new NotificationChannel( channelName, "GalrebexWallet", importance );

            nManager.createNotificationChannel(mChannel);

        }
        try {
            String otherJsonObject = message.getData().get("otherData");
            if (otherJsonObject != null){
                if (!otherJsonObject.equals("")){
                    DataJsonObject = new JSONObject(otherJsonObject);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String otherJsonObject = message.getData().get("otherData");
        // BigTextStyle is attached only when longText is present; the expanded view shows
        // longText, with shortText as its title and the title field as the summary line.
        if (message.getData().get("longText") != null) {
            String s = message.getData().get("longText").toString();
            String title = message.getData().get("shortText");
            String footer = message.getData().get("title");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
            bigTextStyle.bigText(s).setBigContentTitle(title).setSummaryText(footer);
        }
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setVibrate(new long[]{500, 500, 500, 500, 500});
        // A missing action defaults to 1; a non-numeric value throws NumberFormatException out of
        // onMessageReceived.
        int actionCode = message.getData().get("action") != null ? Integer.parseInt(message.getData().get("action")) : 1;
        resultIntent = new Intent(getApplicationContext(), Act_Main.class);
        Notification notification = new Notification();
        // Action 3 with a url opens Act_DialogNotification with url, title and message extras.
        // Action 3 without a url keeps the main-activity intent, now with ACTION_VIEW. Every other
        // code opens the main activity plainly.
        if (actionCode == 3) {
            resultIntent.setAction(Intent.ACTION_VIEW);
            if (message.getData().get("url") != null) {
                resultIntent = new Intent(getApplicationContext(), Act_DialogNotification.class);
                resultIntent.putExtra("url", message.getData().get("url"));
                resultIntent.putExtra("title", message.getData().get("title"));
                resultIntent.putExtra("message", message.getData().get("longText"));
                resultIntent.putExtra("type", "dialog");
            }
        }
        notification.setTitle(message.getData().get("title"));
        notification.setMessage(message.getData().get("shortText"));
        notification.setFullMessage(message.getData().get("longText"));
        notification.setData(message.getData().get("url"));
        // Stored rows always get type "dialog", whatever the action code.
        notification.setType("dialog");
        notification.setIsRead(BaseActivity.NotRead);
        long milliSeconds = new Date().getTime();
        notification.setDate(milliSeconds);
        db.open();
        db.AddNotification(notification);
        // Deletes the row with the lowest id once the count passes 99. Since each message adds one
        // row, a single deletion is enough: for example, 100 rows plus 1 new row gives 101, and
        // one deletion brings it back to 100.
        int countNotificaton = db.getCountNotification();
        if (countNotificaton > 99) {
            Long MinId = db.getMinNotificationId();
            db.DeleteNotification(MinId);
        }
        // The database is closed before the notification is built and posted.
        db.close();
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code with those of resultIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, randomNum, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setContentTitle(message.getData().get("title"))
                .setContentText(message.getData().get("shortText"))
                .setSmallIcon(R.drawable.icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(message.getData().get("title"))
                .build();

        nManager.notify(randomNum, mBuilder.build());
    }

    /**
     * Builds a new Retrofit client on every call, with a lenient Gson converter, and sends the
     * device details asynchronously; only failures produce any output, a log line.
     */
    private void registerUserInAppServer(String deviceId, String fcm, String platform, String platformVer, String appVer, String packageName, String str_desc) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RequestSender.serverUrl("https://push.example/api/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RetroBaseApi retrofitAPIs = retrofit.create(RetroBaseApi.class);
        final Call<RetroGetScorePermision> call = retrofitAPIs.registerUser(deviceId, fcm, platform, platformVer, appVer, packageName, str_desc);
        call.enqueue(new Callback<RetroGetScorePermision>() {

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

    /**
     * Returns the token saved by onNewToken, or the literal "empty" if no token has been stored
     * yet.
     */
    public static String getToken_2(Context context) {
        return context.getSharedPreferences("_", Context.MODE_PRIVATE).getString("fb", "empty");
    }
}
