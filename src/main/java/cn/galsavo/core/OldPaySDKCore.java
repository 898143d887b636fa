/*
 * Runs the SDK's own account and payment calls against its server through one MyHttpClient. It
 * covers a guest login built from device ids, a logout that only clears the stored user id, a raw
 * user-info fetch and a hand-off to the H5 cashier. getUser and subscribeOld read the user id from
 * SharedPreferUtil under "user_id". loginOld passes the id to its handler but never stores it, so
 * until something writes it those later calls send an empty user_id. Each server answer arrives
 * through a MyHttpResponseHandler and is mapped onto the caller's own handler.
 */
package cn.galsavo.core;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import cn.galsavo.core.common.BindDialog;
import cn.galsavo.core.common.PandaH5PayBrowser;
import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.IMEITool;
import cn.galsavo.core.common.tool.MacTools;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.BindForPayHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.LogoutHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.UserInfoHandler;

/**
 * The SDK's own platform: guest login, logout, user info and the H5 cashier. PandaSDK uses it only
 * when isPandaSDK is set.
 */
public class OldPaySDKCore {
    /**
     * One client serves every request from this core, and each request goes to the host read from
     * R.string.domain_host.
     */
    private final MyHttpClient mClient;

    public OldPaySDKCore(Context context) {
        mClient = new MyHttpClient(context);
    }

    /**
     * Signs this device in as a guest and hands the user id on.
     */
    public void loginOld(Activity activity, final LoginHandler handler) {
        Context ctx = activity.getApplicationContext();
        // The form is joined by hand as key=value pairs with no URL encoding. Each IMEITool id is
        // an MD5 hex string, or "" when it can't be read, so an unreadable id is sent as an empty
        // value such as device_id1=.
        StringBuffer map = new StringBuffer("app_no=").append(Tools.getAppNo(ctx));
        map.append("&device_id1=").append(IMEITool.getMD5IMEI1(ctx));
        map.append("&device_id2=").append(IMEITool.getMD5AndroidId(ctx));
        map.append("&device_id3=").append(IMEITool.getMD5IMEI2(ctx));
        // getOAID returns "", so device_id4 is always sent empty.
        map.append("&device_id4=").append(IMEITool.getOAID(ctx));
        // The MAC goes out as colon-separated lower-case hex, as WifiInfo reports it, or "" when
        // neither source can be read.
        map.append("&device_id5=").append(MacTools.getMacForAll(ctx));
        mClient.postForm(Request.Method.POST, Config.guestLogin(), map, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Only resultCode 100 counts as success. A body that isn't JSON, a missing
                    // resultCode or a missing data.user_id throws into the catch below. An
                    // exception thrown by the handler's own onResultSuccess is caught there too,
                    // and it becomes an onResultFail call.
                    if (result.getInt("resultCode") == 100) {
                        handler.onResultSuccess("登录成功", result.getJSONObject("data").getString("user_id"));
                    } else {
                        // A server-side refusal passes on resultDesc, which optString turns into
                        // "" when it is absent, together with an empty code.
                        handler.onResultFail(result.optString("resultDesc"), "");
                    }
                } catch (Exception e) {
                    handler.onResultFail("登录失败", "");
                }
            }

            @Override
            public void onFailure(VolleyError error, String error_msg) {
                // Network and HTTP errors give the same fixed message as an unreadable answer, so
                // the handler can't tell the two apart.
                handler.onResultFail("登录失败", "");
            }
        });
    }

    /**
     * Logs out only on this device. Overwriting user_id with "" makes later reads look like a
     * device that never signed in. No server call is made, and success is reported at once.
     */
    public void logoutOld(Activity activity, LogoutHandler handler) {
        SharedPreferUtil.write(activity, "user_id", "");
        handler.onResultSuccess("注销成功", "");
    }

    /**
     * Hands on the user-info endpoint's raw answer for the signed-in user.
     */
    public void getUser(Activity activity, final UserInfoHandler handler) {
        // An empty stored user_id is still sent, as user_id= with no value.
        StringBuffer map = new StringBuffer("user_id=").append(SharedPreferUtil.read(activity, "user_id"));
        mClient.postForm(Request.Method.POST, Config.getUserInfo(), map, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The body is passed on unparsed, so an error answer from the server also arrives
                // through onResultSuccess and the caller must check resultCode itself.
                handler.onResultSuccess("", response);
            }

            @Override
            public void onFailure(VolleyError error, String error_msg) {
                handler.onResultFail(error_msg);
            }
        });
    }

    /**
     * Pays through the H5 cashier, first offering to bind a phone when the server asks for it and
     * none is bound.
     */
    public void subscribeOld(final Activity activity, final String out_trade_no, final String goodsName, final String goodsDesc,
                             int quantity, final float total_fee, final SubscribeHandler handler) {
        // Read once, before any dialog opens, so the cashier gets the id that was stored at the
        // moment of this call.
        final String userId = SharedPreferUtil.read(activity, "user_id");
        // The bind offer appears only when bind_switch holds exactly "true" and bind_number is
        // empty. An unwritten key reads as "", which disables the switch but counts as no bound
        // phone.
        if ("true".equals(SharedPreferUtil.read(activity, "bind_switch")) && SharedPreferUtil.read(activity, "bind_number").isEmpty()) {
            // Both ways out of the dialog lead to the same cashier call, so binding is offered but
            // never required before paying.
            new BindDialog(activity).showDialogForPay(new BindForPayHandler() {
                @Override
                public void finish() {
                    PandaH5PayBrowser.jumpToH5Pay(activity, userId, out_trade_no, goodsName, goodsDesc, total_fee, handler);
                }

                @Override
                public void cancel() {
                    PandaH5PayBrowser.jumpToH5Pay(activity, userId, out_trade_no, goodsName, goodsDesc, total_fee, handler);
                }
            });
        } else {
            PandaH5PayBrowser.jumpToH5Pay(activity, userId, out_trade_no, goodsName, goodsDesc, total_fee, handler);
        }
    }
}
