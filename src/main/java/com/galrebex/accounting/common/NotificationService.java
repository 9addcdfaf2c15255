/*
 * Marks one stored notification as read and then announces the change with a
 * BaseActivity.BROADCAST_ACTION broadcast. IntentService handles each intent on its worker thread,
 * one at a time.
 */
package com.galrebex.accounting.common;

import android.app.IntentService;
import android.content.Intent;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.storage.DbAdapter;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }


    /**
     * The name argument is not used; the worker thread gets the same name as in the default
     * constructor.
     */
    public NotificationService(String name) {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing Id extra reads as 0, while an intent with no extras at all throws here.
        long Id = intent.getExtras().getLong("Id");

        DbAdapter db = new DbAdapter(getApplicationContext());
        db.open();
        Notification model = db.GetNotification(Id);
        // The broadcast below is sent even when no notification has this id.
        if (model != null) {
            model.setIsRead(BaseActivity.IsRead);
            db.UpdateNotification(model);
        }
        db.close();

        Intent localIntent = new Intent();
        localIntent.setAction(BaseActivity.BROADCAST_ACTION);
        getApplicationContext().sendBroadcast(localIntent);
    }
}
