/*
 * Stand-in for the channel SDK's request setup (com.pgame.sdkall): it keeps the application, where
 * the channel SDK keeps its signed-in account.
 */
package com.pgame.sdkall.sdk.activity;

import android.content.Context;

public class RequestInctence {
    private static final RequestInctence instance = new RequestInctence();
    private Context mApp;

    public static RequestInctence getInstance() {
        return instance;
    }

    public void initApp(Context context) {
        mApp = context.getApplicationContext();
    }

    public Context getApp() {
        return mApp;
    }
}
