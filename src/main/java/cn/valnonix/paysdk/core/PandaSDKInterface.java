/*
 * Declares the calls a game makes into the SDK: login, logout, payment with a result callback, the
 * user centre, role data reporting and exit. It also has one method per Activity lifecycle event,
 * which the host activity forwards. H5WebActivity calls methods with these names on its SDK
 * object, with onCreate first, CallLogin next, and later lifecycle events forwarded as they
 * happen.
 */
package cn.valnonix.paysdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;

public interface PandaSDKInterface {
    //Activity onCreate时调用
	void onCreate(Activity activity);

	//调用登陆
	void CallLogin(Activity activity,LoginHandler mLoginHandler);

    //调用登出
	void CallLogout(Activity activity);

    //调用支付,返回和支付结果 SubscribeHandler
	void CallPayItem(Activity activity,String appTradeNo,String goodsName,String goodsInfo,int count,float salePrice,SubscribeHandler mSubscribeHandler);

    //显示个人中心
	void CallShowCenter(Activity activity);

    //提交游戏角色信息
	void SubmitGameRoleData(String zoneId, String zoneName, String roleId, String roleName, String roleLevel, long roleCTime, long roleLevelMTime, int eventType,SubmitGameRoleDataHandler mSubmitGameRoleDataHandler);

    //调用退出接口
	void CallExitGame(Activity activity,ExitHandler mExitHandler);

	//activity对应的生命周期函数
	void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);
	void onNewIntent(Activity activity,Intent intent);
	void onStart(Activity activity);
	void onResume(Activity activity);

	void onPause(Activity activity);
	void onStop(Activity activity);

	void onRestart(Activity activity);
	void onBackPressed(Activity activity);

	void onDestroy(Activity activity);

	/**
	 * Unlike the other methods, these two take no Activity, so callers pass only the framework's
	 * own arguments.
	 */
	void onConfigurationChanged(Configuration newConfig);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
