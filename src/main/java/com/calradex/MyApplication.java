/*
 * Stores the application context statically in onCreate for getContext; before onCreate runs,
 * getContext returns null.
 */
package com.calradex;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;

public class MyApplication extends Application {
    public static ProgressDialog mProgressDialog;
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
