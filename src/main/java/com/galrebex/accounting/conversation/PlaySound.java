/*
 * Plays one audio file from a path as soon as it is constructed, using a synchronously prepared
 * MediaPlayer that releases itself when playback ends.
 */
package com.galrebex.accounting.conversation;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

public class PlaySound {
    MediaPlayer player;


    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates this object.
     */
    Handler seekHandler = new Handler();
    Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();
        }
    };

    public PlaySound(String audioFilePath){
        try {
            player = new MediaPlayer();

            // Set the audio file to play
            player.setDataSource(audioFilePath);
            player.prepare();

            // play the audio file
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();

        } catch (Exception e) {

            // On any setup failure the player is released and nulled so no native resources stay
            // held.
            if (player != null) {
                player.release();
                player = null;
            }
            Log.e("Tag Sound", e.getMessage());
        }
    }

    public PlaySound() {
    }

    public void seekUpdation() {
        // Once called, it reschedules itself every 1000 ms through run.
        seekHandler.postDelayed(run, 1000);
    }

}
