/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread. For a data
 * message that carries a type, onHandleIntent stores it as an unread notification unless it is a
 * ticket, then passes the fields and the stored row id to sendNotification. sendNotification picks
 * the tap target, sound and channel, and posts the system notification. Afterwards a
 * BROADCAST_ACTION broadcast is sent, and every intent ends with
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.galrebex.accounting;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrebex.accounting.common.Notification;
import com.galrebex.accounting.common.NotificationService;
import com.galrebex.accounting.conversation.Act_Conversation_Ticket;
import com.galrebex.accounting.storage.DbAdapter;

import java.util.Date;
import java.util.Random;

public class GcmIntentService extends IntentService {
    private String TAG = "gcm-intentservice";
    private String Channel_ID = "GALREBEX_NOTIFICATION_CHANNEL";
    private int Importance = NotificationManager.IMPORTANCE_HIGH ;

    /**
     * Overwritten with a random value before each notify, so it holds the id of the most recent
     * notification.
     */
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel;
    private NotificationCompat.Builder builder;
    private static Context _context;
    private DbAdapter mDb;
    private DbAdapter db;

    public GcmIntentService() {
        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        db = new DbAdapter(getApplicationContext());

        // Only non-empty messages of type "gcm" are handled; send errors and deleted-messages
        // notices fall through to the final completeWakefulIntent call.
        if (!extras.isEmpty() && !"send_error".equals(messageType) && !"deleted_messages".equals(messageType)) {
            if ("gcm".equals(messageType)) {

                String title = intent.getExtras().getString("title");
                String message = intent.getExtras().getString("message");
                String full_message = intent.getExtras().getString("fullmessage");
                String type = intent.getExtras().getString("type");
                String data = intent.getExtras().getString("data");// url for web and dialog notifications
                String soundName="";
                try {
                    // Strips the extension, e.g. "alert.mp3" becomes "alert", because raw
                    // resources are looked up by name alone. A missing name, or one without a dot,
                    // throws inside the try and leaves soundName empty.
                    String soundFile = intent.getExtras().getString("soundName");
                    soundName = soundFile.substring(0, soundFile.lastIndexOf("."));
                } catch (Exception e) {
                }
                // Ticket messages are not stored, so they keep id 0.
                long id = 0;
                if (type != null) {
                    if(!type.equals("ticket"))
                    {
                        Notification notification=new Notification();
                        notification.setTitle(title);
                        notification.setMessage(message);
                        notification.setFullMessage(full_message);
                        notification.setType(type);
                        notification.setData(data);
                        notification.setIsRead(BaseActivity.NotRead);
                        notification.setDate(new Date().getTime());

                        // Keeps at most 99 stored notifications: after the insert, a count above
                        // 99 deletes the row with the smallest id, so a 100th insert drops the
                        // oldest.
                        db.open();
                        db.AddNotification(notification);
                        if (db.getCountNotification() > 99){
                            Long min_id=db.getMinNotificationId();
                            db.DeleteNotification(min_id);
                        }
                        // Read after the trim, this largest remaining id is what the tap target
                        // receives as the "Id" extra.
                        id=db.getMaxNotificationId();
                        db.close();
                    }

                    sendNotification(title, message, full_message, type, data, id, soundName);



                    Intent refresh = new Intent();
                    refresh.setAction(BaseActivity.BROADCAST_ACTION);
                    getApplicationContext().sendBroadcast(refresh);

                }
            }
        }

        // Reached for every intent, including those skipped above.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Type picks what a tap does: "main", "web", "dialog" and "ticket" open activities, "empty"
     * starts NotificationService, and any other type keeps the default, which opens Act_Main
     * without extras. Nothing is posted when type is null.
     */
    private void sendNotification(String title, String message, String full_message, String type, String data,long id, String _soundName) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);


        Intent myIntent = new Intent(GcmIntentService.this, Act_Main.class);
        PendingIntent pi = PendingIntent.getActivity(GcmIntentService.this, 0, myIntent, 0);




        if (type != null) {
            if (type.equals("main")) {

                // A random request code keeps this PendingIntent from matching an earlier one to
                // the same class, so a new notification does not reuse older extras.
                int requestID = new Random().nextInt(9999);
                Intent intent = new Intent(this, Act_Main.class);
                intent.putExtra("Id",id);
                pi = PendingIntent.getActivity(this,requestID, intent, 0);

            } else if (type.equals("web")) {

                int requestID = new Random().nextInt(9999);
                Intent intent = new Intent(this, Act_Webview.class);
                intent.putExtra("url", data);
                intent.putExtra("Id",id);
                pi = PendingIntent.getActivity(this, requestID, intent, 0);

            } else if (type.equals("dialog")) {

                Intent intent = new Intent(this, Act_DialogNotification.class);
                intent.putExtra("url", data);
                intent.putExtra("title", title);
                intent.putExtra("message", full_message);
                intent.putExtra("Id",id);
                int requestID = new Random().nextInt(9999);
                pi = PendingIntent.getActivity(this, requestID, intent, 0);

            } else if (type.equals("empty")) {

                Intent intent = new Intent(this, NotificationService.class);
                intent.putExtra("Id",id);
                int requestID = new Random().nextInt(9999);
                pi = PendingIntent.getService(this, requestID, intent, 0);
            }
            else if (type.equals("ticket")) {

                Intent intent = new Intent(this, Act_Conversation_Ticket.class);
                intent.putExtra("title", title);
                intent.putExtra("message", full_message);
                intent.putExtra("Id",id);
                int requestID = new Random().nextInt(9999);
                pi = PendingIntent.getActivity(this, requestID, intent, 0);
            }


            // getIdentifier returns 0 when no raw resource has that name, including the empty
            // name, so the default notification sound is used in that case.
            Uri soundDefault= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            int _soundId = 0;
            boolean _isValid = false;
            try {
                _soundId = getResources().getIdentifier(_soundName, "raw", getPackageName());
                _isValid = _soundId != 0;
            } catch (Exception e) {

            }

            mNotificationManager = (NotificationManager) GcmIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O onward; creating the same channel id
            // again does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name);
                mChannel = new NotificationChannel(Channel_ID, name, Importance);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(this, Channel_ID)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(full_message))
                    .setContentText(message)
                    .setAutoCancel(true);
            builder.setLights(0xffff9900, 400, 2000);
            builder.setVibrate(new long[]{100, 100, 200, 300});

            if (_isValid)
                builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + _soundId));
            else if (!_isValid)
                builder.setSound(soundDefault);


            // A random id from 0 to 9998 lets each notification show separately instead of
            // replacing the previous one.
            NOTIFICATION_ID = new Random().nextInt(9999);
            builder.setContentIntent(pi);
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }

    }
}
