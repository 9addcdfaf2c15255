package com.galrebex.accounting.webService.api;

import com.galrebex.accounting.webService.RequestSender;

import retrofit2.Retrofit;

/**
 * Retrofit client of the online wallet's bank service (bank list with SMS parsers, store payment
 * log).
 */
public class BankApiClient {
    public static final String BASE_URL = "https://wallet.example/api/bank/";

    private static Retrofit retrofit;
    private static String retrofitUrl;

    public static synchronized Retrofit getApiClient() {
        String url = RequestSender.serverUrl(BASE_URL);
        if (retrofit == null || !url.equals(retrofitUrl)) {
            retrofit = ApiClient.create(url);
            retrofitUrl = url;
        }
        return retrofit;
    }
}
