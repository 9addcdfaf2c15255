/*
 * Downloads one URL to a local file on a background thread, holding a partial wake lock from
 * onPreExecute until onPostExecute and optionally showing a horizontal progress dialog.
 * doInBackground streams the response into the file in 1024-byte chunks, and each percentage it
 * publishes reaches the dialog through onProgressUpdate when the dialog exists. A failure is kept
 * as a message readable through HasError, and onError is called with the exception so subclasses
 * can react. The target path comes from the constructor, the address from the first execute
 * argument, and the result handed on is always null.
 */
package com.galrebex.accounting.webService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {
    private ProgressDialog pDialog;
    private String outPutFileName;
    /**
     * Acquired in onPreExecute and released either by the dialog's cancel button or in
     * onPostExecute.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Stays null unless doInBackground caught an exception; it then holds the message, or the
     * exception's toString when the message is null.
     */
    private String hasError;
    private Context context;
    /**
     * True for the two-argument constructor; when false no dialog is built, pDialog stays null,
     * and the null checks below skip every dialog call.
     */
    private boolean showDialog=true;

    public DownloadFileFromURL(Context context, String fileFullPath) {
        this.context = context;
        outPutFileName = fileFullPath;
    }
    public DownloadFileFromURL(Context context, String fileFullPath,boolean showDialog) {
        this.context = context;
        outPutFileName = fileFullPath;
        this.showDialog=showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        if (showDialog){
            showDownloadDialog();
        }
    }

    private void showDownloadDialog() {

        pDialog = new ProgressDialog(context);
        pDialog.setMessage("در حال دانلود، لطفا کمی صبر کنید");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches cannot close it, so the negative button is the only way to stop
        // the download early.
        pDialog.setCancelable(false);
        pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) interrupts the worker, and the copy loop's isCancelled check then
                // breaks out; AsyncTask skips onPostExecute after a cancel, so the lock and dialog
                // are released here instead.
                DownloadFileFromURL.this.cancel(true);
                mWakeLock.release();
                dialog.dismiss();
            }
        });

        pDialog.show();
    }



    @Override
    protected String doInBackground(String... sUrl) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            // An absent first argument or a malformed address throws here and ends in the catch
            // block with no file written.
            URL url = new URL(RequestSender.serverUrl(sUrl[0]));
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int lenghtOfFile = connection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream(),8192);
            output = new FileOutputStream(outPutFileName);

            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    break;
                }
                // With a 2048-byte length, the first 1024-byte read makes total 1024 and publishes
                // 1024*100/2048 = 50; when the server reports no length (-1), nothing is
                // published.
                total += count;
                // publishing the progress....
                if (lenghtOfFile > 0)
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                // writing data to file
                output.write(data, 0, count);
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
        } catch (Exception e) {
            hasError = e.getMessage() != null ? e.getMessage() : e.toString();
            // This runs on the worker thread, not the UI thread, so overrides must not touch views
            // directly.
            onError(e);
            Log.e("Error: ", hasError);
        } finally {
            // Closing again here releases the streams when an exception skipped the closes above;
            // closing an already closed stream has no effect.
            try {
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    /**
     * Updating progress bar
     * */
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        if (pDialog!=null)
        pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String filePath) {
        // Null checks cover the case where showDialog was false and no dialog was created.
        if (mWakeLock != null)
            mWakeLock.release();
        if (pDialog!=null)
            pDialog.dismiss();
    }

    public String HasError() {
        return hasError;
    }

    /**
     * Empty hook that receives the caught exception on the worker thread.
     */
    protected void onError(Exception e) {
    }
}
