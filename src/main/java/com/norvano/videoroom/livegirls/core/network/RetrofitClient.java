/*
 * Builds a fresh Retrofit on every getClient call, so a changed AppConfig.apiUrl takes effect for
 * the next client. Retrofit rejects a base URL that doesn't end with a slash.
 */
package com.norvano.videoroom.livegirls.core.network;

import android.os.Handler;
import android.os.Looper;

import com.norvano.videoroom.livegirls.core.config.AppConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Built on the current AppConfig.apiUrl; callbacks arrive on the main thread.
     */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.apiUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}
