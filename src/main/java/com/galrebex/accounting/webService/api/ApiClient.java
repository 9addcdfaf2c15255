/*
 * Builds the Retrofit instance for the wallet REST API and caches it. BankApiClient builds its
 * instance through create as well, so both clients use the same Gson setup and main-thread
 * callbacks.
 */
package com.galrebex.accounting.webService.api;

import android.os.Handler;
import android.os.Looper;

import com.galrebex.accounting.webService.RequestSender;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the online wallet's REST API (user details, bank messages).
 */
public class ApiClient {
    public static final String BASE_URL = "https://wallet.example/api/";

    private static Retrofit retrofit;
    private static String retrofitUrl;

    public static synchronized Retrofit getApiClient() {
        String url = RequestSender.serverUrl(BASE_URL);
        // The cached instance is rebuilt whenever serverUrl returns a different address, for
        // example after SERVER_PROPERTY is set. Because the method is synchronized, two threads
        // never build at the same time.
        if (retrofit == null || !url.equals(retrofitUrl)) {
            retrofit = create(url);
            retrofitUrl = url;
        }
        return retrofit;
    }

    /**
     * A Retrofit with a lenient Gson converter whose callbacks run on the main thread.
     */
    static Retrofit create(String baseUrl) {
        // Lenient parsing accepts slightly malformed JSON, such as unquoted names.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Every Retrofit callback is posted to the main looper, so callbacks may
                        // update views directly.
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }
}
