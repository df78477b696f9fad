package com.dalrora.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One shared Retrofit for the app's server. The base URL is the system property
 * "estimation.server.url" (ending in "/"), else the app's own host; the instance is rebuilt when
 * the property changes.
 */
public class RetrofitClientInstance {

    private static final String DEFAULT_BASE_URL = "https://estimations-app.example/";

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getRetrofitInstance() {
        String baseUrl = System.getProperty("estimation.server.url", DEFAULT_BASE_URL);
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            // Callbacks are posted to the main thread, as Retrofit does on a device; on the JVM it
            // would run them on OkHttp's threads.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
