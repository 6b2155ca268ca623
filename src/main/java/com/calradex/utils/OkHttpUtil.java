/*
 * Runs HTTP GET requests asynchronously on one shared OkHttp client and delivers each outcome on
 * the Android main thread through a main-looper Handler. Every request carries the same tag
 * object, so cancelAll stops all pending calls at once. The response body is read to a String on
 * the network thread, and only that String is passed to the callback.
 */
package com.calradex.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkHttpUtil {
    private static final OkHttpClient mClient = new OkHttpClient();
    private static final Object TAG = new Object();

    public static void get(String url, final ResultCallback callback) {
        Request request = new Request.Builder().url(url).tag(TAG).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Reached for any HTTP status, so an error page's body still goes to onResponse;
                // only failures to complete the call reach onError.
                final String body = response.body().string();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body);
                    }
                });
            }
        });
    }

    public static void cancelAll() {
        mClient.cancel(TAG);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public abstract static class ResultCallback {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(Object response);
    }
}
