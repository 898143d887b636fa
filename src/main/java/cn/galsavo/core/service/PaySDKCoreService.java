/*
 * Keeps one process-wide service that owns an OldPaySDKCore and a MyHttpClient, and sends the
 * phone bind and unbind requests. Each request form starts with the stored user_id. init must run
 * first, since getInstance returns null until it has.
 */
package cn.galsavo.core.service;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;

import cn.galsavo.core.OldPaySDKCore;
import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.OldPaySDKCoreHandler;

/**
 * The SDK's one service: it holds the own-platform core and sends the phone bind requests of the
 * signed-in user.
 */
public class PaySDKCoreService {
    private static PaySDKCoreService instance;
    private final OldPaySDKCore mOldPaySDKCore;
    private final MyHttpClient mClient;

    private PaySDKCoreService(Activity activity) {
        mClient = new MyHttpClient(activity);
        mOldPaySDKCore = new OldPaySDKCore(activity);
    }

    /**
     * Only the first call builds the service, so later activities reuse objects created from the
     * first one. The handler is still called every time, always with the same core.
     */
    public static void init(Activity activity, OldPaySDKCoreHandler handler) {
        if (instance == null) {
            instance = new PaySDKCoreService(activity);
        }
        handler.initCallback(instance.mOldPaySDKCore);
    }

    public static PaySDKCoreService getInstance() {
        return instance;
    }

    public void rebindVerCode(Context context, String mobile, MyHttpResponseHandler handler) {
        // Bodies are plain concatenation, so for user "u1" and mobile "138" this sends
        // user_id=u1&mobile=138 without encoding.
        mClient.postForm(Request.Method.POST, Config.rebindVerCode(), userForm(context).append("&mobile=").append(mobile), handler);
    }

    public void rebindMobile(Context context, String mobile, String code, MyHttpResponseHandler handler) {
        mClient.postForm(Request.Method.POST, Config.rebindMobile(), userForm(context).append("&mobile=").append(mobile).append("&code=").append(code), handler);
    }

    public void unbindVerCode(Context context, MyHttpResponseHandler handler) {
        mClient.postForm(Request.Method.POST, Config.unbindVerCode(), userForm(context), handler);
    }

    public void unbindMobile(Context context, String code, MyHttpResponseHandler handler) {
        mClient.postForm(Request.Method.POST, Config.unbindMobile(), userForm(context).append("&code=").append(code), handler);
    }

    /**
     * A new StringBuffer per call matters because the callers append to it. An unwritten user_id
     * gives user_id= with no value.
     */
    private StringBuffer userForm(Context context) {
        return new StringBuffer("user_id=").append(SharedPreferUtil.read(context, "user_id"));
    }
}
