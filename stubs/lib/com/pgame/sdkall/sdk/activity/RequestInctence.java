/*
 * Stand-in for the channel SDK's request setup (com.pgame.sdkall): there is no channel server to
 * set up here, so it only logs that the application started it.
 */
package com.pgame.sdkall.sdk.activity;

import android.content.Context;
import android.util.Log;

public class RequestInctence {
    private static final RequestInctence instance = new RequestInctence();

    public static RequestInctence getInstance() {
        return instance;
    }

    public void initApp(Context context) {
        Log.i("RequestInctence", "initApp " + context.getPackageName());
    }
}
