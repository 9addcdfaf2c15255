package com.galrebex.accounting.webService;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends one HTTP request on a worker thread as soon as it is constructed and hands the answer to
 * a ResponseReceiver. With an API name the request is a GET of address + apiName; with a
 * parameter map it is a POST of the map (form fields, or JSON when the content type says json) to
 * the address. A failed request is retried retryCount times; if all fail the receiver gets the
 * text "invalid".
 */
public class RequestSender {

    /**
     * Called on the worker thread. result is the response body, or "invalid" on failure; the third
     * value holds the response cookies on success and the error text on failure.
     */
    public interface ResponseReceiver {
        void gotResponse(Object sender, StringBuffer result, StringBuffer error);
    }

    /**
     * System property naming a replacement server (e.g. "http://127.0.0.1:8080"). When set, every
     * vendor request goes to it instead of the host the code names; the path is kept.
     */
    public static final String SERVER_PROPERTY = "galrebex.server";

    private static final String TAG = "RequestSender";

    protected Proxy proxy = Proxy.NO_PROXY;

    private final Context context;
    private final String adress;
    private final Serializable params;
    private final ResponseReceiver receiver;
    private final int timeOut;
    private final String message;
    private final String compress;
    private final boolean showErrorMessage;
    private final String contentType;
    private final int retryCount;

    public RequestSender(Context context, String adress, String apiName, ResponseReceiver rsvr, int TimeOut,
                         String lstrMessage, boolean showErrorMessage) {
        this(context, adress, apiName, rsvr, TimeOut, lstrMessage, null, showErrorMessage, null, 0);
    }

    public RequestSender(Context context, String adress, String apiName, ResponseReceiver rsvr, int TimeOut,
                         String lstrMessage, boolean showErrorMessage, String compress) {
        this(context, adress, apiName, rsvr, TimeOut, lstrMessage, compress, showErrorMessage, null, 0);
    }

    public RequestSender(Context context, String adress, String apiName, ResponseReceiver rsvr, int TimeOut,
                         String lstrMessage, boolean showErrorMessage, String compress, int retryCount) {
        this(context, adress, apiName, rsvr, TimeOut, lstrMessage, compress, showErrorMessage, null, retryCount);
    }

    /**
     * @param params      the API name (String, appended to the address) or a Map of POST fields
     * @param lstrMessage text shown to the user when the request fails and showErrorMessage is set
     * @param compress    non-empty to ask for a gzip-compressed answer
     * @param contentType content type of a POST body; form fields when null
     */
    public RequestSender(Context context, String adress, Serializable params, ResponseReceiver rsvr, int TimeOut,
                         String lstrMessage, String compress, boolean showErrorMessage, String contentType,
                         int retryCount) {
        this.context = context;
        this.adress = adress;
        this.params = params;
        this.receiver = rsvr;
        this.timeOut = TimeOut;
        this.message = lstrMessage;
        this.compress = compress;
        this.showErrorMessage = showErrorMessage;
        this.contentType = contentType;
        this.retryCount = Math.max(0, retryCount);
        checkProxy();
        new Thread(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }).start();
    }

    /**
     * Uses the proxy of the system settings (http.proxyHost / http.proxyPort) when one is set.
     */
    protected void checkProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host != null && host.length() > 0) {
            int port = 80;
            try {
                port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            } catch (NumberFormatException ignored) {
            }
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        }
    }

    /**
     * Returns url with its scheme and host replaced by the server named in the SERVER_PROPERTY
     * system property, or url itself when the property is not set.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null)
            return url;
        int hostStart = url.indexOf("://");
        if (hostStart < 0)
            return url;
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart + 3);
            if (i >= 0 && i < pathStart)
                pathStart = i;
        }
        if (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);
        return server + url.substring(pathStart);
    }

    private void send() {
        StringBuffer result = null;
        StringBuffer extra = null;
        for (int attempt = 0; attempt <= retryCount && result == null; attempt++) {
            try {
                StringBuffer cookies = new StringBuffer();
                result = request(cookies);
                extra = cookies;
            } catch (Exception e) {
                Log.w(TAG, "Request failed: " + adress, e);
                extra = new StringBuffer(String.valueOf(e.getMessage()));
            }
        }
        if (result == null) {
            result = new StringBuffer("invalid");
            showError();
        }
        if (receiver != null)
            receiver.gotResponse(this, result, extra);
    }

    private StringBuffer request(StringBuffer cookies) throws IOException {
        boolean post = params instanceof Map;
        String url = post || params == null ? adress : adress + params;
        HttpURLConnection con = (HttpURLConnection) new URL(serverUrl(url)).openConnection(proxy);
        try {
            con.setConnectTimeout(timeOut);
            con.setReadTimeout(timeOut);
            if (compress != null && compress.length() > 0)
                con.setRequestProperty("Accept-Encoding", "gzip");
            if (post) {
                String type = contentType != null && contentType.length() > 0 ? contentType : "application/x-www-form-urlencoded";
                byte[] body = (type.contains("json") ? new JSONObject((Map<?, ?>) params).toString()
                        : formEncode((Map<?, ?>) params)).getBytes("UTF-8");
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", type + "; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = con.getResponseCode();
            if (code < 200 || code >= 300)
                throw new IOException("HTTP " + code);
            InputStream in = con.getInputStream();
            if ("gzip".equalsIgnoreCase(con.getContentEncoding()))
                in = new GZIPInputStream(in);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                bytes.write(buffer, 0, n);
            in.close();
            List<String> setCookies = con.getHeaderFields().get("Set-Cookie");
            if (setCookies != null) {
                for (String cookie : setCookies) {
                    if (cookies.length() > 0)
                        cookies.append("; ");
                    cookies.append(cookie.split(";", 2)[0]);
                }
            }
            return new StringBuffer(bytes.toString("UTF-8"));
        } finally {
            con.disconnect();
        }
    }

    private static String formEncode(Map<?, ?> map) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private void showError() {
        if (!showErrorMessage || !(context instanceof Activity) || message == null || message.length() == 0)
            return;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
