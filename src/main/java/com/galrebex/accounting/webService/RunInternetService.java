/*
 * Runs one SOAP 1.1 call per Do invocation and reports its text through a
 * RequestSender.ResponseReceiver. The JSONObject overload copies the JSON fields into a map and
 * passes them to the map overload. The map overload wraps the call in a FutureTask, and a
 * controller thread starts that task on a daemon worker and waits for it up to the timeout. If the
 * wait ends in any exception the task is cancelled, and the receiver is then called with
 * dataObject as its sender. The service address first goes through RequestSender.serverUrl, so the
 * SERVER_PROPERTY system property can redirect it.
 */
package com.galrebex.accounting.webService;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Calls one operation of a .NET SOAP web service (ksoap2, SOAP 1.1) on a worker thread. Each
 * parameter becomes a property of the request; the answer's text goes to the ResponseReceiver
 * (on the worker thread), or "invalid" when the call fails or takes longer than the timeout.
 */
public class RunInternetService {

    private static final String TAG = "RunInternetService";
    private static final String DEFAULT_NAMESPACE = "http://tempuri.org/";

    public RunInternetService() {
    }

    public void Do(Context context, String nameSpace, String url, String method, JSONObject params,
                   RequestSender.ResponseReceiver receiver, Object dataObject, int timeout) {
        // A LinkedHashMap keeps the order in which keys() yields the fields, so the request
        // properties are added in that same order.
        HashMap<String, Object> map = new LinkedHashMap<>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns the raw value, and the map overload turns it into text with
                // String.valueOf, so JSONObject.NULL is sent as the text "null".
                map.put(key, params.opt(key));
            }
        }
        Do(context, nameSpace, url, method, map, receiver, dataObject, timeout);
    }

    /**
     * @param nameSpace  the service's namespace; "" or null means http://tempuri.org/
     * @param dataObject handed back to the receiver as its first argument
     * @param timeout    milliseconds to wait for the answer
     */
    public void Do(Context context, String nameSpace, final String url, final String method,
                   final HashMap<String, Object> params, final RequestSender.ResponseReceiver receiver,
                   final Object dataObject, final int timeout) {
        final String ns = nameSpace == null || nameSpace.length() == 0 ? DEFAULT_NAMESPACE : nameSpace;
        final FutureTask<String> call = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                SoapObject request = new SoapObject(ns, method);
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet())
                        request.addProperty(entry.getKey(), String.valueOf(entry.getValue()));
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 serialize the request in the form .NET ASMX services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transport = new HttpTransportSE(RequestSender.serverUrl(url));
                transport.call(ns + method, envelope);
                Object response = envelope.getResponse();
                // A missing response body gives null, which the controller thread turns into
                // "invalid".
                return response == null ? null : response.toString();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread worker = new Thread(call);
                // As a daemon, the worker does not keep the JVM alive if the call hangs.
                worker.setDaemon(true);
                worker.start();
                StringBuffer result;
                StringBuffer error = null;
                try {
                    // A timeout of zero or less waits without limit. A TimeoutException or an
                    // ExecutionException that wraps the SOAP failure both go to the catch below.
                    String text = call.get(timeout > 0 ? timeout : Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    result = new StringBuffer(text == null ? "invalid" : text);
                } catch (Exception e) {
                    // cancel(true) interrupts the worker if it is still running; on a task that
                    // has already finished it does nothing.
                    call.cancel(true);
                    Log.w(TAG, method + " failed", e);
                    result = new StringBuffer("invalid");
                    // For an ExecutionException the error text is the exception the SOAP call
                    // threw; a TimeoutException has no cause, so its own text is used. On success
                    // error stays null.
                    error = new StringBuffer(String.valueOf(e.getCause() != null ? e.getCause() : e));
                }
                // The receiver runs on this controller thread, not on the main thread.
                if (receiver != null)
                    receiver.gotResponse(dataObject, result, error);
            }
        }).start();
    }
}
