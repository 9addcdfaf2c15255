package com.galrebex.accounting.common;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Plays the default notification sound once, for the Context given as the first parameter.
 */
public class RingtonePlayer extends AsyncTask<Context, Void, Void> {

    public RingtonePlayer() {
    }

    @Override
    protected Void doInBackground(Context... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(params[0].getApplicationContext(), uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            // No sound is played when the device has no usable notification tone.
        }
        return null;
    }
}
