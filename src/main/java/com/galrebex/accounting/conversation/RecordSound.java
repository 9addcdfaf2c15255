/*
 * Records microphone audio into a file under the cache's ConversationMedia folder, one file per
 * startRecording call. Each start first stops and releases any running recorder, names the file
 * "rec_" plus the current epoch milliseconds, creates the folder through PathFiles, then prepares
 * and starts. recordingStatus is 1 while recording and 0 after stopRecording. getPathFileRecord
 * returns the path of the most recent file.
 */
package com.galrebex.accounting.conversation;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

public class RecordSound {

    private static String CONVERSATION_MEDIA = "ConversationMedia";
    private static String FileNameRecord = "rec_";
    private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";

    private Context mContext;
    private MediaRecorder recorder = null;
    private final String APP_TAG = "Tag_AudioRecorder";
    private int output_formats;
    public int recordingStatus = 0;
    private String strFilename = "";
    private PathFiles path;
    /**
     * Durations in milliseconds; sumTimerRecord is static and so shared by every instance.
     */
    public static int OneMinute = 60000;
    public static int timerRecord = 1000;
    public static int sumTimerRecord = 0;

    public RecordSound(Context context) {
        path = new PathFiles(mContext);
        output_formats = MediaRecorder.OutputFormat.THREE_GPP;
        mContext = context;
    }

    public void startRecording() {
        try {
            Calendar c = Calendar.getInstance();
            long times = c.getTimeInMillis();
            strFilename = FileNameRecord + times + AUDIO_RECORDER_FILE_EXT_MP3;

            // Releases any recorder still running from a previous call, so only one MediaRecorder
            // is held at a time.
            stopRecording();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The data is written as 3GPP with AAC audio; the .mp3 ending in strFilename doesn't
            // change the format.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // Creates the media folder if it does not exist yet
            path.getFile(mContext, strFilename);
            recorder.setOutputFile(path.getFilePathWithName(mContext, strFilename));

            // Only IOException is caught; on it the half-built recorder is released, and
            // recordingStatus keeps the 0 that stopRecording set above.
            recorder.prepare();
            recorder.start();
            recordingStatus = 1;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error when ", e.getMessage());
            if (null != recorder) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public void stopRecording() {

        try {
            if (null != recorder) {
                // stop throws if nothing was captured. The exception is then swallowed and
                // release still runs.
                recorder.stop();
            }
        } catch (Exception e) {
        } finally {
            if (null != recorder) {
                recorder.release();
                recorder = null;
            }
            recordingStatus = 0;
        }
    }

    public String getPathFileRecord() {
        // Before the first startRecording strFilename is empty, so this returns the folder path
        // ending in "/".
        return mContext.getCacheDir() + "/" + CONVERSATION_MEDIA + "/" + strFilename;
    }
}
