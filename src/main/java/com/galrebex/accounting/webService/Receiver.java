/*
 * Adapts RequestSender by passing each constructor's arguments unchanged to the matching parent
 * constructor and logging the target, usually the address followed by the API name. The overload
 * with content type but no retry count passes 0 as the retry count. checkProxy and doRequest are
 * overridden with empty bodies, so any call to them on this class does nothing.
 */
package com.galrebex.accounting.webService;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Receiver extends RequestSender {

    public Receiver(Context context, String adress, String apiName, ResponseReceiver rsvr, int TimeOut, String lstrMessage, boolean showErrorMessage) {
        super(context, adress, apiName, rsvr, TimeOut, lstrMessage, showErrorMessage);
        // The tag is URL: and the message is plain concatenation, so a null address or API name
        // prints as null.
        Log.i("URL:",adress+apiName);
    }

    public Receiver(Context context, String adress, String apiName, ResponseReceiver rsvr,
                    int TimeOut, String lstrMessage, String compress, boolean showErrorMessage, String contentType) {
        // Same as the ten-argument form further down but with retryCount fixed at 0.
        super(context, adress, apiName, rsvr, TimeOut, lstrMessage, compress, showErrorMessage, contentType, 0);
        Log.i("URL:",adress+apiName);
    }

    public Receiver(Context context, String adress, String apiName, ResponseReceiver rsvr, int TimeOut, String lstrMessage, boolean showErrorMessage, String compress) {
        super(context, adress, apiName, rsvr, TimeOut, lstrMessage, showErrorMessage, compress);
        Log.i("URL:",adress+apiName);
    }

    public Receiver(Context context, String adress, HashMap<String, Object> params, ResponseReceiver rsvr,
                    int TimeOut, String lstrMessage, String compress, boolean showErrorMessage, String contentType, int retryCount) {
        super(context, adress, params, rsvr, TimeOut, lstrMessage, compress, showErrorMessage, contentType, retryCount);
        // With no API name in this overload, the map's toString is logged after the address.
        Log.i("URL:",adress+params);
    }

    public Receiver(Context context, String adress, String apiName, ResponseReceiver rsvr, int TimeOut, String lstrMessage, boolean showErrorMessage, String compress, int retryCount) {
        super(context, adress, apiName, rsvr, TimeOut, lstrMessage, showErrorMessage, compress, retryCount);
        Log.i("URL:",adress+apiName);
    }

    public Receiver(Context context, String adress, String apiName, ResponseReceiver rsvr,
                    int TimeOut, String lstrMessage, String compress, boolean showErrorMessage, String contentType, int retryCount) {
        super(context, adress, apiName, rsvr, TimeOut, lstrMessage, compress, showErrorMessage, contentType, retryCount);
        Log.i("URL:",adress+apiName);
    }



    /**
     * Overridden as a no-op, so the parent's check does not run for this class.
     */
    @Override
    protected void checkProxy() {}


    /**
     * Empty body: calling it sends no request and never invokes rsvr.
     */
    public void doRequest(String host, String path, String key, String[] value, ResponseReceiver rsvr) {}

}
