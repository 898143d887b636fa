/*
 * Stand-in for the channel SDK's application class (com.pgame.sdkall): a plain Application.
 */
package com.pgame.sdkall.sdk.activity;

import android.app.Application;

public class QYApplication extends Application {
}
