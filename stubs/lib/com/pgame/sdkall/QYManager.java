/*
 * Stand-in for the channel SDK (com.pgame.sdkall, its sign-in and billing: not to be had here).
 * Login signs in one local channel account whose id is kept per install, and signs its answer with
 * the hex hash of that id and the timestamp, as the server stand-in checks; billing answers unpaid
 * unless a test's own call says the next payment is paid. Every answer comes on the main thread,
 * and each call is logged and kept.
 */
package com.pgame.sdkall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QYManager {
    private static final String TAG = "QYManager";
    private static QYManager instance;
    private static boolean failNextLogin;
    private static boolean badSignNextLogin;
    private static boolean nextPayPaid;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<String> mCalls = new ArrayList<>();
    private Context mContext;
    private SDKListener mListener;
    private RoleInfos mRoleInfos;

    public static QYManager getInstace() {
        if (instance == null) {
            instance = new QYManager();
        }
        return instance;
    }

    /** For a test: the next login answers failure. */
    public static void failNextLogin() {
        failNextLogin = true;
    }

    /** For a test: the next login answers success with a signature the server can't verify. */
    public static void badSignNextLogin() {
        badSignNextLogin = true;
    }

    /** For a test: the next payment answers paid. */
    public static void payNextAsPaid() {
        nextPayPaid = true;
    }

    public void init(SdkInitInfo initInfo, final SDKListener listener) {
        record("init");
        mContext = initInfo.getmCtx().getApplicationContext();
        mListener = listener;
        mMain.post(() -> listener.onInit(0));
    }

    public void login() {
        record("login");
        final SDKListener listener = mListener;
        if (failNextLogin) {
            failNextLogin = false;
            mMain.post(() -> listener.onLogin(null, -1));
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("qy_channel", Context.MODE_PRIVATE);
        String account = prefs.getString("account_id", null);
        if (account == null) {
            account = "qy" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            prefs.edit().putString("account_id", account).apply();
        }
        final CallbackInfo info = new CallbackInfo();
        info.userId = account;
        info.platformUserId = account;
        info.platformId = "qy";
        info.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        info.sign = Integer.toHexString((account + info.timestamp).hashCode()) + (badSignNextLogin ? "0" : "");
        badSignNextLogin = false;
        mMain.post(() -> listener.onLogin(info, 0));
    }

    public void logout() {
        record("logout");
        final SDKListener listener = mListener;
        mMain.post(() -> listener.onLogout(0));
    }

    public void pay(QYPayInfo payInfo) {
        final int code = nextPayPaid ? 0 : 1;
        nextPayPaid = false;
        record("pay " + payInfo + (code == 0 ? " -> paid" : " -> unpaid"));
        final SDKListener listener = mListener;
        mMain.post(() -> listener.onPay(code));
    }

    public void sdkRoleInfo(RoleInfos roleInfos) {
        record("sdkRoleInfo " + roleInfos);
        mRoleInfos = roleInfos;
    }

    public RoleInfos getRoleInfos() {
        return mRoleInfos;
    }

    public void sdkExit() {
        record("sdkExit");
        final SDKListener listener = mListener;
        mMain.post(() -> listener.onExit(0));
    }

    public void sdkDestroy() {
        record("sdkDestroy");
    }

    public void onStart(Activity activity) {
        record("onStart");
    }

    public void onReStart(Activity activity) {
        record("onReStart");
    }

    public void onResume(Activity activity) {
        record("onResume");
    }

    public void onPause(Activity activity) {
        record("onPause");
    }

    public void onStop(Activity activity) {
        record("onStop");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        record("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("onActivityResult");
    }

    /** The calls this SDK has had, oldest first. */
    public List<String> getCalls() {
        return mCalls;
    }

    private void record(String call) {
        Log.i(TAG, call);
        mCalls.add(call);
    }
}
