/*
 * Connects the Cocos JavaScript layer to a native account and payment SDK held in mSDK. JS calls
 * these static methods for login, logout, role reporting, payment and exit. Most SDK calls are
 * posted to the activity's UI thread, and results return to JS by evaluating window.NativeUtils
 * functions on the game thread. init must run first: it stores the activity weakly and builds
 * mSDK. Login keeps the caller's id in loginCId so that one pending result can be routed back and
 * then cleared.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import cn.valnonix.paysdk.core.PandaSDK;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtils {
    /**
     * Log tag for log(); every message from this class goes to Logcat at info level under it.
     */
    static String TAG = "TSMsg";

    /**
     * Weak so this static holder does not keep the activity alive; set by both init and initSDK.
     */
    private static WeakReference<Activity> mActivity;

    /**
     * Returns null before init runs or once the activity has been collected; callers here use the
     * result directly.
     */
    private static Activity getActivity() {
        return mActivity.get();
    }

    /**
     * Created in initSDK; the lifecycle forwarders check it for null, the JS-facing methods do
     * not.
     */
    private static PandaSDK mSDK;

    // ------------------ JS Method
    // 游戏启动
    static void init(Activity activity) {
        mActivity = new WeakReference<>(activity);
        initSDK(activity);
    }

    static void log(String text) {
        Log.i(TAG, text);
    }

    static void copyTextToClipboard(String text) {
        // The older android.text.ClipboardManager stores the text as plain clipboard content.
        ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    static void initSDK(Activity activity) {
        mActivity = new WeakReference<>(activity);
        // This handler receives account events for the life of mSDK; its logout path shows a toast
        // and then notifies JS through onLogout.
        mSDK = new PandaSDK(activity, new SwitchAccountHandler() {
            @Override
            public void switchAccount(String s) {
                // 账号切换成功
                log("账号切换成功");
            }
            @Override
            public void logout() {
                // 注销成功
                Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_SHORT).show();
                log("注销成功");
                onLogout();
            }
        });
        // Gives the SDK the create-stage lifecycle call; later stages arrive through the
        // forwarders below.
        mSDK.onCreate(activity); //SDK生命周期管理
    }

    // 登录
    private static String loginCId;
    /**
     * Records cId so onLoginResult can pass it back as the first argument of nativeHandler; a
     * second call before the result arrives overwrites the first id, so only one login can be
     * pending.
     */
    static void startLogin(String cId) {
        loginCId = cId;
        Activity activity = getActivity();
	    // The SDK login call is posted to the UI thread rather than made on the calling thread.
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            mSDK.CallLogin(getActivity(), new LoginHandler(){
					@Override
					public void onResultSuccess(String message, String uid) {
						// 登录成功
						log("登录成功: " + uid);
						// On success JS receives ret true, the uid and an empty token.
						onLoginResult(true, uid, "", "");
					}
					@Override
					public void onResultFail(String message, String errorMessage) {
						// 登录失败
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						log("登录失败");
						// On failure JS receives ret false with empty uid and token.
						onLoginResult(false, "", "", "");
					}
				});
	        }
	    });
    }

    // 注销账号
    static void startLogout(String cId) {
		Activity activity = getActivity();
	    activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            // Only asks the SDK to log out; JS hears of it later, when the handler's logout
	            // callback runs onLogout.
	            mSDK.CallLogout(getActivity()); // 注销成功做游戏角色退出
	        }
	    });
    }

    // 登录回调
    static void onLoginResult(Boolean ret, final String uid, String extra, String token) {
    	// With no stored id there is no JS request to answer, so the result is dropped; this also
    	// drops any result arriving after loginCId was cleared.
    	if (loginCId == null){
    		log("onLoginResult: loginCId is null");
    		return;
    	}
		// evalString runs on the game thread, where the JS engine runs.
		CocosHelper.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject();
					object.put("ret", ret);
					object.put("uid", uid);
					object.put("token", token);

					// escape for embedding in a single-quoted JS string literal
					String msg = object.toString().replace("\\", "\\\\").replace("'", "\\'");
					// Example: a uid of a'b is placed in the literal as a\'b, which JS reads back
					// as a'b, so the JSON string reaches nativeHandler intact.
					CocosJavascriptJavaBridge.evalString(String.format("window.NativeUtils.nativeHandler('%s', '%s')", loginCId, msg));
					// Cleared after dispatch so a later result without a new startLogin stops at
					// the null check.
					loginCId = null;
				} catch (JSONException e) {
					log("onLoginResult JSONObject Error: " + e.toString());
				}
			}
		});
    }

    // 纯注销回调
    static void onLogout(){
		CocosHelper.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				CocosJavascriptJavaBridge.evalString("window.NativeUtils.sdkLogout()");
			}
		});
    }

    // 切换账号回调
    static void onSwitchAccount(String type, String result, String extra){

    }


    // 设置游戏角色信息
    static void setGameRoleInfo(String roleEventName, String jsonData) {
        try{
            // getString throws JSONException for any missing key, so one absent field skips the
            // whole submission and only logs.
            JSONObject object = new JSONObject(jsonData);
            String serverId = object.getString("serverId");
            String serverName = object.getString("serverName");
            String roleId = object.getString("roleId");
            String roleName = object.getString("roleName");
            String roleCTime = object.getString("roleCreateTime");
            String roleLevel = object.getString("roleLevel");
            String vipLevel = object.getString("vipLevel");
            String rolePower = object.getString("rolePower");
            String balance = object.getString("balance");
            String guildId = object.getString("guildId");
            String guildName = object.getString("guildName");
            // The level-change time is taken as now, not read from the JSON.
            long roleLevelMTime = System.currentTimeMillis();
            // Maps the event name to a type: #role_create gives 2, #enter_game 1, #track_levelup
            // 3, and any other name keeps 1.
            int eventType = 1;
            if (roleEventName.equals("#role_create")){
                eventType = 2;
            }else if (roleEventName.equals("#enter_game")){
                eventType = 1;
            }else if (roleEventName.equals("#track_levelup")){
                eventType = 3;
            }
            //call method
            long ctime = Long.parseLong(roleCTime);
            // The SDK receives server, role name and id, level, and the two times with the event
            // type.
            mSDK.SubmitGameRoleData(serverId, serverName, roleId, roleName, roleLevel, ctime, roleLevelMTime, eventType, new SubmitGameRoleDataHandler() {
                @Override
                public void onResultSuccess() {
                    //提交成功
                }
                @Override
                public void onResultFail() {
                    //提交失败
                }
            });
        } catch (JSONException | NumberFormatException e) {
            log("setGameRoleInfo JSONParse Error: " + e.toString());
        }
    }

    // 调起支付
    static void startPay(String cId, String jsonData) {
        // Captured once so the runnable below uses the same activity as this call.
        final Activity activity = getActivity();
        // JSON parsing happens on the calling thread; only the SDK call is posted.
        try {
            JSONObject object = new JSONObject(jsonData);
            String payCode = object.getString("payCode");
            String orderId = object.getString("orderId");
            String productId = object.getString("goodsId");
            String productName = object.getString("goodsName");
            String productCount = object.getString("count");
            String productPrice = object.getString("price");
            String serverId = object.getString("serverId");
            String orderTime = object.getString("orderTime");
            String sign = object.getString("sign");
            //call method
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // These parses run inside the runnable on the UI thread, e.g. "3" gives 3 and
                    // "6.00" gives 6.0f.
                    int count = Integer.parseInt(productCount);
                    float price = Float.parseFloat(productPrice);
                    // The SDK receives the order id, product name, server id, count and price.
                    mSDK.CallPayItem(activity, orderId, productName, serverId, count, price, new SubscribeHandler() {
                        @Override
                        public void onResult(OrderStatusCode codeEnum, String msg, String orderId) {
                            //支付回调函数
                        }
                    });
                }
            });
        } catch (JSONException e) {
            log("startPay JSONParse Error: " + e.toString());
        }
    }

    /**
     * Runs the SDK exit flow on the UI thread; success calls gameEnd, while fail leaves the game
     * running.
     */
    static void exit(){
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDK.CallExitGame(activity, new ExitHandler() {
                    @Override
                    public void success() {
                        // 退出成功
                        gameEnd();
                    }
                    @Override
                    public void fail() {
                        // 退出取消
                    }
                });
            }
        });
    }

    static void gameEnd(){
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Tells JS that the exit was confirmed.
                CocosJavascriptJavaBridge.evalString("window.NativeUtils.sdkGameEnd()");
            }
        });
    }


    // ----------------Activity Life Cycle
    static void onResume() {
        // Each forwarder skips the call until initSDK has created mSDK, so lifecycle events before
        // init are dropped.
        if(mSDK != null)
            mSDK.onResume(getActivity());
    }

    static void onPause() {
        if(mSDK != null)
            mSDK.onPause(getActivity());
    }

    static void onDestroy() {
        if(mSDK != null)
            mSDK.onDestroy(getActivity());
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mSDK != null)
            mSDK.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    static void onNewIntent(Intent intent) {
        if(mSDK != null)
            mSDK.onNewIntent(getActivity(), intent);
    }

    static void onRestart() {
        if(mSDK != null)
            mSDK.onRestart(getActivity());
    }

    static void onStop() {
        if(mSDK != null)
            mSDK.onStop(getActivity());
    }

    static void onStart() {
        if(mSDK != null)
            mSDK.onStart(getActivity());
    }

    static void onBackPressed() {
        if(mSDK != null)
            mSDK.onBackPressed(getActivity());
    }

    static void onConfigurationChanged(Configuration newConfig) {
        // Unlike the others, the configuration and permission forwarders pass no activity.
        if(mSDK != null)
            mSDK.onConfigurationChanged(newConfig);
    }

    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mSDK != null)
            mSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    static void onKeyCodeBack(){
        // The back key goes through the same SDK exit flow as exit().
        exit();
    }


}
