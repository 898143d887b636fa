/*
 * Stand-in for the Cocos engine's helper (com.cocos.lib): there is no game thread here, so work
 * for it runs on the main looper.
 */
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
