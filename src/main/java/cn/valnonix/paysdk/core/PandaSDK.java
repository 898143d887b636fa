/*
 * Adapts a game to two login and payment back ends: the older core SDK reached through
 * OldPaySDKCore, used when isPandaSDK is true, and the channel SDK driven through QYManager
 * otherwise. The constructor stores the app number, starts device-registration and app-state
 * requests through FusionHttpUtil and builds the floating user-center button. onCreate then starts
 * the core service and the channel SDK, so both must run before any Call method. Activity
 * lifecycle events are forwarded to the channel SDK. Channel logins arrive in mSDKListener and are
 * verified with the server by sendUserId, channel payments are preceded by a package check and a
 * server pre-order, and core-path results pass through pandaHandler messages that update the
 * floating button.
 */
package cn.valnonix.paysdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import cn.valnonix.paysdk.core.net.FusionHttpUtil;
import cn.galsavo.core.OldPaySDKCore;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.common.PandaCenterView;
import cn.galsavo.core.common.PandaH5PayBrowser;
import cn.galsavo.core.common.bean.UserCenterBean;
import cn.galsavo.core.common.tool.IMEITool;
import cn.galsavo.core.common.tool.MacTools;
import cn.galsavo.core.common.tool.MyFileUtils;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.OAuthTools;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.LogoutHandler;
import cn.galsavo.core.handler.OldPaySDKCoreHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;
import cn.galsavo.core.handler.UserInfoHandler;
import cn.galsavo.core.service.PaySDKCoreService;
import cn.galsavo.core.widget.CustomeMovebutton;
import com.android.volley.VolleyError;

import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.CallbackInfo;
import com.pgame.sdkall.entity.QYPayInfo;
import com.pgame.sdkall.entity.RoleInfos;
import com.pgame.sdkall.entity.SdkInitInfo;
import com.pgame.sdkall.listener.SDKListener;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class PandaSDK implements PandaSDKInterface{

	private static final String TAG = "PandaSDK";

	/**
	 * Taken from the "is_invited" preference in myInit, then overwritten by the server's
	 * need_invite_code flag when that request answers with resultCode "100".
	 */
	public static boolean IS_INVITED = false;
	/**
	 * Selects the core-SDK path when true; each Call method and the receiver registration branch
	 * on it.
	 */
	private boolean isPandaSDK = false;	
	private Activity mActivity;
	/**
	 * Created in the constructor before myInit and getAppState, which call it without a null
	 * check.
	 */
	private FusionHttpUtil fusionHttp = null;
	private SwitchAccountHandler mSwitchAccountHandler;
	
	/**
	 * Static, so the id from the latest successful login on either path is what
	 * mySubmitGameRoleData sends with role updates.
	 */
	private static String mUserId;
	private static String mMyAppNo;
    private LoginHandler mLoginHandler;
	/**
	 * The app_status read at construction; 0 when no status is stored.
	 */
	private static int mAppState;	
	private Context appContext;
	
	private MyBroadcastReceiver mMyBroadcastReceiver;
	/**
	 * Filled asynchronously by mOldPaySDKCoreHandler after PaySDKCoreService.init; login, logout
	 * and subscribe dereference it, so they need that callback to have fired.
	 */
	private OldPaySDKCore mOldPaySDKCore = null;
	
	/**
	 * 初始化回调
	 */
	OldPaySDKCoreHandler mOldPaySDKCoreHandler = new OldPaySDKCoreHandler() {
		
		// Receives the core instance once the service finishes initialising; onCreate skips
		// re-initialising while this field is non-null.
		@Override
		public void initCallback(OldPaySDKCore oldPaySDKCore) {
			mOldPaySDKCore = oldPaySDKCore;
		}
	};
	
	public PandaSDK(Activity activity	,SwitchAccountHandler _switchAccountHandler) {		
		new MyFileUtils();
		Log.i(TAG,"PandaSDK 初始化");

		initFloatView(activity);
		// mMyAppNo is written to the "app_id" preference before myInit and getAppState, because
		// both read the app id back from that preference rather than from the field.
		mMyAppNo =  Tools.getAppNo(activity);
		SharedPreferUtil.write(activity, "app_id", mMyAppNo);
		if (fusionHttp == null) {
			fusionHttp = new FusionHttpUtil(activity);
		}
		// appContext must be set before myInit, which reads "is_invited" through it.
		appContext = activity.getApplicationContext();
		myInit(activity);
		getAppState(activity);
		// Reads whatever app_status is stored at this moment; the getAppState callback writes a
		// new value only when its response arrives.
		mAppState = readAppState(activity);	

        mSwitchAccountHandler= _switchAccountHandler;
        
	}

	@Override
	public void onCreate(Activity act) {
		mActivity = act;
		appContext = act.getApplicationContext();
		Log.i(TAG,"PandaSDK onCreate");
		// Skipped once the init callback has stored the core instance.
		if(mOldPaySDKCore == null){
			PaySDKCoreService.init(act, mOldPaySDKCoreHandler);
		}
		if (isPandaSDK) {
			if (mMyBroadcastReceiver == null) {
				mMyBroadcastReceiver = new MyBroadcastReceiver();
			}
			// The OAuth receiver hands the authorised user id to MyBroadcastReceiver, which
			// continues the core-path login.
			OAuthTools.registOauthReceiver(act.getApplicationContext(),mMyBroadcastReceiver);
		}
		
		//初始化渠道SDK
		initSDK(mActivity);
	}

	@Override
	public void onDestroy(Activity act) {
		Log.i(TAG,"PandaSDK onDestroy");
		// Mirrors the registration in onCreate, made under the same isPandaSDK condition.
		if (isPandaSDK) {
			OAuthTools.unregistOauthReceiver(act.getApplicationContext(),mMyBroadcastReceiver);
		}
		//渠道SDK销毁
		QYManager.getInstace().sdkDestroy();
	}

	@Override
	public void onPause(Activity act) {
		Log.i(TAG,"PandaSDK onPause");
		if (mCustomeMovebutton!=null) {
			// Remembers whether the button was visible before hiding it, so onResume re-shows it
			// only in that case.
			isShowPanda = mCustomeMovebutton.isShowPanda();
			mCustomeMovebutton.hideButton();			
		}
		//渠道SDK 生命周期回调
		QYManager.getInstace().onPause(act);
	}

	@Override
	public void onResume(Activity act) {
		Log.i(TAG, "PandaSDK onResume");
		if (mCustomeMovebutton!=null  && isShowPanda) {
			mCustomeMovebutton.showButton();
		}
		//渠道SDK 生命周期回调
		QYManager.getInstace().onResume(act);
	}

	@Override
	public void onStart(Activity act) {
		Log.i(TAG,"PandaSDK onStart");
		//渠道SDK 生命周期回调
		QYManager.getInstace().onStart(act);
	}

	@Override
	public void onNewIntent(Activity act,Intent intent) {
		Log.i(TAG,"PandaSDK onNewIntent");
		//渠道SDK 生命周期回调
		QYManager.getInstace().onNewIntent(act,intent);		
	}

	@Override
	public void onStop(Activity act) {
		Log.i(TAG,"PandaSDK onStop");
		//渠道SDK 生命周期回调
		QYManager.getInstace().onStop(act);
	}

	@Override
	public void onActivityResult(Activity act,int requestCode, int resultCode, Intent data) {
		Log.i(TAG,"PandaSDK onActivityResult");
		//渠道SDK 生命周期回调
		QYManager.getInstace().onActivityResult(act,requestCode, resultCode, data);
	}

	@Override
	public void onRestart(Activity act) {
		Log.i(TAG,"PandaSDK onRestart");
		//渠道SDK 生命周期回调
		QYManager.getInstace().onReStart(act);
	}


	/**
	 * Back press goes straight to the channel exit flow; the process is ended by
	 * mSDKListener.onExit when the channel reports code 0.
	 */
	@Override
	public void onBackPressed(Activity act) {
		Log.i(TAG,"PandaSDK onBackPressed");
		exitSDK();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG,"PandaSDK onConfigurationChanged");
	}

	@Override
	public void CallLogin(Activity act,LoginHandler _loginHandler) {
		Log.i(TAG,"PandaSDK CallLogin");

		// A missing APPLICATION_KEY preference fails the login at once with a setup message,
		// before either back end is touched.
		String app_key = SharedPreferUtil.read(act, "APPLICATION_KEY");
		if(TextUtils.isEmpty(app_key)){
			_loginHandler.onResultFail("请先配置 cn.valnonix.paysdk.core.PandaSDKApplication","");
			return;
		}
		if (isPandaSDK) {
			login(act,_loginHandler);
		}else {
			loginSDK(act,_loginHandler);
		}
	}

	@Override
	public void CallExitGame(Activity act, final ExitHandler exitHandler) {
		// The core path asks the user and reports the choice to exitHandler; the channel path
		// hands over to the channel exit and does not call exitHandler, as termination comes from
		// mSDKListener.onExit.
		if (isPandaSDK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("提示");
			builder.setMessage("是否退出游戏？");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitHandler.success();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exitHandler.fail();
					dialog.dismiss();
				}
			});
			builder.show();
		}else {
			exitSDK();
		}
		
	}

	@Override
	public void CallPayItem(Activity act, String out_trade_no, String goodsName, String goodsDesc, int quantity, float total_fee,
			SubscribeHandler handler) {
		Log.i(TAG,"PandaSDK CallPayItem");
		// The core path pays through the old SDK; the channel path first checks package limits and
		// creates a server pre-order in startChannelPay.
		if (isPandaSDK) {
			subscribe(act,out_trade_no,goodsName,goodsDesc,quantity,total_fee,handler);
		}else {
			startChannelPay(act,out_trade_no,goodsName,goodsDesc,quantity,total_fee,handler);
		}
	}

	
	@Override
	public void CallLogout(Activity act) {
		Log.i(TAG,"PandaSDK CallLogout");
		// Core logout reports back through pandaHandler; channel logout reports through
		// mSDKListener.onLogout.
		if (isPandaSDK) {
			logout(act);
		}else {
			logoutSDK();
		}
	}

	@Override
	public void CallShowCenter(Activity act) {
		Log.i(TAG,"PandaSDK CallShowCenter");
		// Only the core path has a user center; on the channel path this call does nothing.
		if (isPandaSDK) {
			showInfo(act);
		}		
	}
	
	/**
	 * Normalises role data into the my* fields that uploadGameInfo and subscribeSDK read, then
	 * reports it to the channel SDK and to the server. Spaces are stripped from the names and role
	 * id, an empty level becomes "0", an empty zone id gives server id "0", and a zone id such as
	 * "12&s1" becomes server id "12".
	 */
	@Override
	public void SubmitGameRoleData(String zoneId, String zoneName, String roleId, String roleName, 
			String roleLevel, long roleCTime, long roleLevelMTime, int eventType, final SubmitGameRoleDataHandler submitGameRoleDataHandler) {
		String serverId = zoneId;
		myCTime = String.valueOf(roleCTime);
		myMTime = String.valueOf(roleLevelMTime);
		if (!TextUtils.isEmpty(zoneName)) {
			myPartyName = zoneName.replaceAll(" ", "");
		} else {
			myPartyName = "";
		}
		if (!TextUtils.isEmpty(roleName)) {
			myRoleName = roleName.replaceAll(" ", "");
		} else {
			myRoleName = "";
		}
		if (!TextUtils.isEmpty(roleId)) {
			myRoleId = roleId.replaceAll(" ", "");
		} else {
			myRoleId = "";
		}
		if (!TextUtils.isEmpty(roleLevel)) {
			myrolelevel = roleLevel;
		} else {
			myrolelevel = "0";
		}
		if (!TextUtils.isEmpty(zoneId)) {
			try {
				//区服ID带有&时只取&之前的部分
				if (zoneId.contains("&")) {
					serverId = zoneId.split("&")[0];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			myServerId = serverId;
		} else {
			myServerId = "0";
		}
		if (!TextUtils.isEmpty(zoneName)) {
			myServerName = zoneName.replaceAll(" ", "");
		} else {
			myServerName = "";
		}
		myRoleType = eventType;
		// uploadGameInfo reads the fields just assigned, so it must run after them.
		uploadGameInfo();
		// The server call gets the trimmed server id but the original zoneName, roleId, roleName
		// and roleLevel, not the space-stripped copies.
		mySubmitGameRoleData(serverId, zoneName, roleId, roleName, roleLevel, roleCTime, roleLevelMTime, eventType, submitGameRoleDataHandler);
	}
	
	/**
	 * Verifies a channel login with the server and turns it into the game's user id. On resultCode
	 * 100 it takes data.userid, or data.fusion_user_id when userid is empty, stores it in mUserId
	 * and under both "user_id" and "GFAN_USERID", then reports success. startChannelPay later
	 * requires the "user_id" entry. A different code, unparsable JSON or a network failure report
	 * "登录失败". Results are posted to the main looper, so handlers run on the UI thread.
	 */
	private void sendUserId(final Activity activity, String userid, String platformUserId, final String platformId, String timestamp, String sign, final LoginHandler handler){
		final String appID = SharedPreferUtil.read(activity, "app_id");
		if (fusionHttp == null) {
			fusionHttp = new FusionHttpUtil(activity);
		}
		fusionHttp.sendTokenVerify(appID, userid, platformUserId, platformId, timestamp, sign, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(final String response) {
				Log.e("devlog_aa", "sendTokenVerify response=" + response);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject result = new JSONObject(response);
							if (100==result.getInt("resultCode")) {								
								String userId = result.getJSONObject("data").optString("userid");
								if(TextUtils.isEmpty(userId)){
									//没有userid时取fusion_user_id
									userId = result.getJSONObject("data").optString("fusion_user_id");
								}
								mUserId = userId;

								SharedPreferUtil.write(activity, "user_id", userId);
								SharedPreferUtil.write(activity, "GFAN_USERID", userId);
								handler.onResultSuccess("登录成功",userId);	
							} else if(handler != null){
								handler.onResultFail("登录失败","");
							}
						} catch (Exception e) {
							if(handler != null){
								handler.onResultFail("登录失败","");
							}
						}
						
					}
				});
			}

			@Override
			public void onFailure(VolleyError error, String error_msg) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(handler != null){
							handler.onResultFail("登录失败","");
						}
					}
				});
			}
		});
	}

	/**
	 * Sends hashed device identifiers, OAID and MAC with the app id to the server. Until the
	 * answer comes, IS_INVITED reflects the cached preference. A resultCode "100" answer replaces
	 * both flag and preference with data.need_invite_code, while failures and parse errors keep
	 * the cached value.
	 */
	private void myInit(Activity activity){
		String is_invited = SharedPreferUtil.read(appContext, "is_invited");
		if (!TextUtils.isEmpty(is_invited) && is_invited.equalsIgnoreCase("true")) {
			IS_INVITED = true;
		}else {
			IS_INVITED = false;
		}
		String appId = SharedPreferUtil.read(activity, "app_id");	
		fusionHttp.myInit(appId, IMEITool.getMD5IMEI1(activity.getApplicationContext()), IMEITool.getMD5AndroidId(activity.getApplicationContext()), IMEITool.getMD5IMEI2(activity.getApplicationContext()), IMEITool.getOAID(activity.getApplicationContext()), MacTools.getMacForAll(activity.getApplicationContext()), new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject =new JSONObject(response);
					String resultCode =   jsonObject.getString("resultCode");
					if (resultCode.equalsIgnoreCase("100")) {
						IS_INVITED = jsonObject.optJSONObject("data").optBoolean("need_invite_code");
						SharedPreferUtil.write(appContext, "is_invited", IS_INVITED? "true":"false");
					}
				} catch (Exception e) {}
			}
			@Override
			public void onFailure(VolleyError error, String error_msg) {
			}
		});		
	}
	
	/**
	 * Fetches app_status and the bind-warning switch in two independent requests. Each stores its
	 * result in preferences ("app_status" as a decimal string, "bind_switch" as "true"/"false")
	 * only on resultCode "100", and keeps the previous value on failure.
	 */
	private void getAppState(final Activity activity){
		String appId = SharedPreferUtil.read(activity, "app_id");
		fusionHttp.getAppState(appId, IMEITool.getMD5IMEI1(activity.getApplicationContext()), IMEITool.getMD5AndroidId(activity.getApplicationContext()), IMEITool.getMD5IMEI2(activity.getApplicationContext()), IMEITool.getOAID(activity.getApplicationContext()), MacTools.getMacForAll(activity.getApplicationContext()), new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject =new JSONObject(response);
					String resultCode =   jsonObject.getString("resultCode");
					if (resultCode.equalsIgnoreCase("100")) {
						int app_status = jsonObject.getJSONObject("data").getInt("app_status");
						SharedPreferUtil.write(activity, "app_status", app_status + "");
					}
				} catch (Exception e) {}
			}
			@Override
			public void onFailure(VolleyError error, String error_msg) {
			}
		});	
		
		fusionHttp.bindSwitch(appId, new MyHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String resultCode =   jsonObject.getString("resultCode");
					if (resultCode.equalsIgnoreCase("100")) {
						boolean is_show_bind_warning = jsonObject.getJSONObject("data").getBoolean("is_show_bind_warning");
					    SharedPreferUtil.write(activity, "bind_switch", is_show_bind_warning?"true":"false");
					}
				} catch (Exception e) {	}
			}
			
			@Override
			public void onFailure(VolleyError error, String error_msg) {
			}
		});
		
	}

	/**
	 * Returns 0 when app_status is absent or blank; a stored "3" gives 3.
	 */
	private int readAppState(Activity activity){
		int result = 0;
		String appState = SharedPreferUtil.read(activity, "app_status");
		if (appState!=null&&appState.trim().length()>=1) {			
			result = Integer.parseInt(appState);
		}
		return result;
	}

    ///支付，走旧版支付SDK
	private void subscribe(final Activity activity, final String out_trade_no, String goodsName, String goodsDesc, int quantity, float total_fee, final SubscribeHandler handler){
		// Delegates payment to the core SDK and re-posts its result on the activity's main looper,
		// so the game's handler runs on the UI thread.
		mOldPaySDKCore.subscribeOld(activity, out_trade_no, goodsName, goodsDesc, quantity, total_fee, new SubscribeHandler() {
			
			@Override
			public void onResult(final OrderStatusCode resultCode, final String resultDesc,final String out_trade_no) {
				new Handler(activity.getMainLooper()).post(new Runnable() {
					public void run() {
						handler.onResult(resultCode, resultDesc, out_trade_no);
					}
				});
				Log.e("devlog","resultCode="+ resultCode.name() + " resultDesc="+  resultDesc + " out_trade_no="+ out_trade_no);
			}
		});
	}

	////登录，走旧版支付SDK
	private void login(final Activity mActivity,final LoginHandler handler)
	{
		// Core-path login; the wrapper kept in mLoginHandler is reused by MyBroadcastReceiver and
		// HANDLER_OAUTH_FAIL, so OAuth results get the same adult check. A core success is
		// accepted only if isAdult returns resultCode "100" with is_adult true; the id is then
		// stored, the game told, and the profile fetched and sent to pandaHandler as
		// HANDLER_FINISH_GET_USER. Minors get a toast and a failure, and other codes pass the
		// core's description and id on.
		this.mActivity = mActivity;
		mLoginHandler = new LoginHandler() {
			
			
			@Override
			public void onResultSuccess(final String resultDesc,final String userid) {
				fusionHttp.isAdult(userid, new MyHttpResponseHandler() {
					
					@Override
					public void onSuccess(final String response) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONObject result = new JSONObject(response);
									if (result.optString("resultCode").equalsIgnoreCase("100")) {
										boolean is_adult = result.optJSONObject("data").optBoolean("is_adult");
										if (is_adult) {
											SharedPreferUtil.write(PandaSDK.this.mActivity, "user_id", userid);
											mUserId = userid;							
											handler.onResultSuccess(resultDesc,userid);
											// The profile is requested after success is reported,
											// so the game may already proceed while the floating
											// button is still hidden.
											mOldPaySDKCore.getUser(PandaSDK.this.mActivity, new UserInfoHandler() {

												@Override
												public void onResultSuccess(String resultDesc, final String userInfo) {
																											
													Message msg = pandaHandler.obtainMessage();
													msg.what = HANDLER_FINISH_GET_USER;
													msg.obj = userInfo;
													msg.sendToTarget();
													
												}

												@Override
												public void onResultFail(String resultDesc) {
													
												}
											});
										}else {
											Toast.makeText(PandaSDK.this.mActivity, "未成年玩家暂时无法进行游戏", Toast.LENGTH_SHORT).show();
											handler.onResultFail("未成年玩家暂时无法进行游戏", "");
											return;
										}
									}else {
										handler.onResultFail(resultDesc, userid);
									}
								} catch (Exception e) {
									handler.onResultFail("登录失败", "");
								}
							}
						});
					}
					
					@Override
					public void onFailure(VolleyError error, String error_msg) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								handler.onResultFail("登录失败", "");
							}
						});
					}
				});
				
			}
			
			@Override
			public void onResultFail(String resultDesc, String userid) {
				handler.onResultFail(resultDesc, userid);
			}
		};
		
		mOldPaySDKCore.loginOld(mActivity, mLoginHandler);
	}
	
	/**
	 * Message codes dispatched by pandaHandler.
	 */
	private final int HANDLER_FINISH_GET_USER = 0;
	private final int HANDLER_LOGOUT = 1;
	private final int HANDLER_OAUTH_FAIL = 2;
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs PandaSDK;
	 * messages sent from SDK callbacks on other threads are handled there.
	 */
	@SuppressLint("HandlerLeak")
	Handler pandaHandler = new Handler() {

		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			    case HANDLER_LOGOUT: 
			    {
			    	if (mCustomeMovebutton!=null) {
			    		mCustomeMovebutton.hideButton();
			    	}
			    	break;
			    }
				case HANDLER_FINISH_GET_USER: 
				{
					try 
					{
						// Builds the user-center bean only for resultCode 100. Any missing key
						// throws and is swallowed, which leaves the previous bean and button state
						// unchanged. channel_no is also saved to its preference.
						String userInfo = msg.obj.toString();
						JSONObject jsonObject =new JSONObject(userInfo);
						int resultCode = jsonObject.getInt("resultCode");
						JSONObject data = jsonObject.getJSONObject("data");
						if (resultCode == 100 && data!=null) 
						{
							mUserCenterBean = new UserCenterBean();
							mUserCenterBean.setCoin_count(data.getInt("coin_count"));
							mUserCenterBean.setId_card_no(data.getString("id_card_no"));
							mUserCenterBean.setLogin_type(data.getInt("login_type"));
							mUserCenterBean.setUser_id(data.getString("user_id"));
							mUserCenterBean.setNick_name(data.getString("nick_name"));
							mUserCenterBean.setMobile(data.getString("mobile"));
							mUserCenterBean.setVer_status(data.getInt("ver_status"));
							mUserCenterBean.setReal_name(data.getString("real_name"));
							mUserCenterBean.setCoupon_count(data.getInt("coupon_count"));
							mUserCenterBean.setChannel_no(data.getString("channel_no"));
							SharedPreferUtil.write(appContext, "channel_no", mUserCenterBean.getChannel_no());
							if (mCustomeMovebutton != null) 
							{								
								mCustomeMovebutton.showButton();
							}
						}else 
						{
							// A non-100 profile result hides the button, and showInfo keeps
							// refusing until a profile loads.
							if (mCustomeMovebutton != null) 
							{
								mCustomeMovebutton.hideButton();
							}
						}
					} catch (Exception e) 
					{
						
					}
					break;
				}
				case HANDLER_OAUTH_FAIL:
				{
					//授权没有返回userId时，走旧版登录流程
					mOldPaySDKCore.loginOld(mActivity, mLoginHandler);
					break;
				}
				default:
					break;
			}
		};
	};
	
	/**
	 * Moves this app's task to the front first. An empty userId extra then restarts core login via
	 * HANDLER_OAUTH_FAIL, and a non-empty one goes through mLoginHandler's adult check as if the
	 * core login had succeeded. It relies on mLoginHandler having been set by an earlier core-path
	 * login.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {			
			setTopApp(context);
			String userId = intent.getStringExtra("userId");
			if (TextUtils.isEmpty(userId)) 
			{
				pandaHandler.sendEmptyMessage(HANDLER_OAUTH_FAIL);
			}else 
			{
				mLoginHandler.onResultSuccess("授权登录完成", userId);				
			}	
		}
	}

	
	/**
	 * On a successful core logout, notifies the game's switch-account handler, then hides the
	 * floating button through pandaHandler so the view change runs on that handler's thread.
	 * Logout failures are ignored.
	 */
	private void logout(Activity act){
		mOldPaySDKCore.logoutOld(act, new LogoutHandler() {
			
			@Override
			public void onResultSuccess(String resultDesc, String userinfo) {
				if (mSwitchAccountHandler!=null) {
					mSwitchAccountHandler.logout();
				}	
				Message msg = pandaHandler.obtainMessage();
				msg.what = HANDLER_LOGOUT;
				msg.sendToTarget();
				
			}
			
			@Override
			public void onResultFail(String resultDesc) {
				
			}
		});
	}
	
	////显示悬浮框
	private void showInfo(Activity activity){
		// The bean is set only by a successful HANDLER_FINISH_GET_USER, so a non-null bean means
		// the profile has loaded.
		if(mUserCenterBean != null)
			mCustomeMovebutton.showButton();	
			else {
				Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
			}		
	}
	
	/**
	 * Floating button, the center view it opens and the profile shown there; isShowPanda carries
	 * the button's visibility across pause and resume.
	 */
	CustomeMovebutton mCustomeMovebutton;
	PandaCenterView mPandaCenterView;	
	UserCenterBean mUserCenterBean;
	boolean isShowPanda = false;
	/**
	 * Builds each view only once. A click hides the button, refreshes the coin and coupon counts
	 * from the "user_icon" and "user_coupon" preferences, then opens the center view; cancelling
	 * that view shows the button again. Non-numeric counts raise a NumberFormatException, which is
	 * caught, and the view still opens.
	 */
	private void initFloatView(final Context mContext) {
		if (mCustomeMovebutton == null) {
			mCustomeMovebutton = new CustomeMovebutton(mContext, "http://assets.example/image/touch_icon_small.png", false);

			mCustomeMovebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCustomeMovebutton.hideButton();		
					try 
					{
						String user_icon = SharedPreferUtil.read(mContext, "user_icon");
						if(!TextUtils.isEmpty(user_icon)){
							int coin = Integer.parseInt(user_icon);
							// Refreshed counts apply only when a profile bean exists.
							if (mUserCenterBean != null) 
							{	
								mUserCenterBean.setCoin_count(coin);
							}	
						}
						String user_coupon = SharedPreferUtil.read(mContext, "user_coupon");
						if(!TextUtils.isEmpty(user_coupon)){
							int coupon = Integer.parseInt(user_coupon);
							if (mUserCenterBean != null) 
							{	
								mUserCenterBean.setCoupon_count(coupon);							
							}	
						}					
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					// Account switch and logout from the center view are forwarded to the game's
					// handler when one was given.
					mPandaCenterView.showView(mUserCenterBean, new SwitchAccountHandler() {							
							@Override
							public void switchAccount(String gameUserID) {
								if(mSwitchAccountHandler != null)
									mSwitchAccountHandler.switchAccount(gameUserID);							
							}



							@Override
							public void logout() {
								if(mSwitchAccountHandler != null)
									mSwitchAccountHandler.logout();								
							}
						}, new DialogInterface.OnCancelListener() {							
							@Override
							public void onCancel(DialogInterface dialog) {
								mCustomeMovebutton.showButton();								
							}
						});
					
				}
			});
		}

		if (mPandaCenterView == null) {
			mPandaCenterView = new PandaCenterView(mContext);
		}

	}
	
	/**
	 * Posts role data with the app number and the static mUserId. Success requires resultCode
	 * "100", while any other answer or a network failure calls onResultFail. When fusionHttp is
	 * null no request is made and the handler is never called.
	 */
	public void mySubmitGameRoleData(final String zoneId,final String zoneName,final String roleId,final String roleName,final String roleLevel,final long roleCTime,final long roleLevelMTime, final int eventType, final SubmitGameRoleDataHandler submitGameRoleDataHandler){		
		Log.e("devlog", "44444444");
		if(fusionHttp != null){
			Log.e("devlog", "5555555");
			fusionHttp.updateRoleInfo(mMyAppNo, mUserId, zoneId, zoneName, roleId, roleName, roleLevel, roleCTime, roleLevelMTime, eventType, new MyHttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					Log.e("devlog", "onSuccess response=" + response);
					if (submitGameRoleDataHandler != null) {
						if (isCreatePreSuccess(response)) {
							submitGameRoleDataHandler.onResultSuccess();
						} else {
							submitGameRoleDataHandler.onResultFail();
						}
					}
				}
				
				@Override
				public void onFailure(VolleyError error, String error_msg) {
					Log.e("devlog", "onFailure errMsg=" + error_msg);
					if (submitGameRoleDataHandler != null) {
						submitGameRoleDataHandler.onResultFail();
					}
				}
			});
		}
	}
	
	/**
	 * Asks for up to 100 running tasks, listed from the top down, and moves the first whose top
	 * activity belongs to this package to the front; when none matches it does nothing.
	 */
	public static void setTopApp(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);// 集合中的第0位即是位于栈顶的Activity，越往后所处Activity越靠近栈底
		for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {

			if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
				activityManager.moveTaskToFront(runningTaskInfo.id, 0);
				return;
			}

		}
	}
	
	/**
	 * Channel-path payment; a stored "user_id" is required, otherwise ERR "请先登录". The server's
	 * limit_status picks the route: 0 creates a pre-order and opens the channel pay only on
	 * resultCode "100", 1 refuses with ERR, and 2 opens H5 payment. Any other value reports
	 * nothing to the handler.
	 */
	private void startChannelPay(final Activity act, final String out_trade_no, final String goodsName, final String goodsDesc, final int quantity, final float total_fee, final SubscribeHandler handler){		
		final String userId = SharedPreferUtil.read(act.getApplicationContext(), "user_id");
		if (TextUtils.isEmpty(userId)) {
			if(handler != null){
				handler.onResult(OrderStatusCode.ERR,"请先登录","");
			}
			return;
		}

		// packageName and appNo identify this build to checkPackage.
		final String packageName = Tools.getPackageName(act.getApplicationContext());
		final String appNo = Tools.getAppNo(act);
		
		fusionHttp.checkPackage(packageName, appNo, new MyHttpResponseHandler() {	
			@Override
			public void onSuccess(final String response) {
				Log.e("devlog_aa","checkPackage onSuccess="+response);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						int limitStatus = getLimitStatus(response);
						if (limitStatus==0) {
							createPreOrder(act, out_trade_no, goodsName, goodsDesc, quantity, total_fee, userId, new MyHttpResponseHandler() {								
								@Override
								public void onSuccess(String response) {
									if(isCreatePreSuccess(response)){
										subscribeSDK(act,out_trade_no,goodsName,goodsDesc,quantity,total_fee, handler);
									}else{
										if(handler != null){
											handler.onResult(OrderStatusCode.FAIL,"创建订单失败",out_trade_no);
										}
									}
								}								
								@Override
								public void onFailure(VolleyError error, String error_msg) {
									if(handler != null){
										handler.onResult(OrderStatusCode.FAIL,"创建订单失败",out_trade_no);
									}
								}
							});
						}else if (limitStatus==1) {
							if(handler!=null)
							{
								handler.onResult(OrderStatusCode.ERR,"禁止充值",out_trade_no);
							}
						}else if (limitStatus==2) {
							PandaH5PayBrowser.jumpToH5Pay(act,userId,out_trade_no,goodsName,goodsDesc,total_fee,handler);
						}
					}
				});
			}			
			@Override
			public void onFailure(VolleyError error, String error_msg) {
				Log.e("devlog_aa","checkPackage onFailure="+error_msg);
				if(handler != null){
					handler.onResult(OrderStatusCode.FAIL,"支付失败：网络错误",out_trade_no);	
				}
			}
		});		
	}
	/**
	 * Defaults to 0, the normal pay route, when the response fails to parse, lacks limit_status or
	 * has another result code; {"resultCode":"100","data":{"limit_status":2}} gives 2.
	 */
	private int getLimitStatus(String response){
		int limit_status = 0;
		try {
			JSONObject result = new JSONObject(response);
			if(result.getString("resultCode").equalsIgnoreCase("100")){
				JSONObject data = result.getJSONObject("data");
				if (data!=null) {
					limit_status = data.getInt("limit_status");
				}
			}
		} catch (Exception e) {}
		return limit_status;
	}
	
	/**
	 * True only for resultCode "100". getString also turns a numeric 100 into "100", so both forms
	 * pass, and any parse error yields false.
	 */
	private boolean isCreatePreSuccess(String response){
		try {
			JSONObject result = new JSONObject(response);
			if(result.getString("resultCode").equalsIgnoreCase("100")){
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * Sends goods name, the fee as text (6.0f becomes "6.0"), order number, app number and user
	 * id; quantity and description are not sent. Both outcomes are re-posted on the main looper,
	 * so startChannelPay's inner handler runs on the UI thread.
	 */
	private void createPreOrder(final Activity act, final String out_trade_no, final String goodsName, final String goodsDesc, final int quantity, final float total_fee, String userId,final MyHttpResponseHandler handler){
		fusionHttp.createPreOrder(goodsName, String.valueOf(total_fee), out_trade_no, mMyAppNo, userId, new MyHttpResponseHandler() {			
			@Override
			public void onSuccess(final String response) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if(handler != null){
							handler.onSuccess(response);
						}
					}
				});
				
			}
			
			@Override
			public void onFailure(final VolleyError error, final String error_msg) {
				Log.e("devlog_aa","createPreOrder onFailure="+error_msg);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if(handler != null){
							handler.onFailure(error, error_msg);
						}
					}
				});
			}
		});
	}
	

	/**
	 * 	渠道SDK代码
	 */

	private String myCTime = System.currentTimeMillis() / 1000 + "";
	/**
	 * Role data from the latest SubmitGameRoleData. Until that is called, payment and role reports
	 * use these initial strings and the construction-time seconds.
	 */
	private String myMTime = System.currentTimeMillis() / 1000 + "";
	private String myPartyName = "partyName";
	private String myRoleName = "roleName";
	private String myRoleId = "Role_id";
	private String myrolelevel = "0";
	private String myServerId = "Server_id";
	private String myServerName = "serverName";
	/**
	 * Event type as passed by the game; uploadGameInfo maps 1, 2 and 3 to channel info types 1, 0
	 * and 2.
	 */
	private int myRoleType = 1;
	
	/**
	 * Channel SDK callbacks; in every branch code 0 is treated as success.
	 */
	private SDKListener mSDKListener = new SDKListener() {
		
		@Override
		public void onInit(int code) {
			Log.e("devlog_aa","onInit statusCode="+code);
			if (code == 0) {
				isInited = true;
			}
		}
		
		@Override
		public void onLogin(Object data, int code) {		
			Log.e("devlog_aa","onLogin statusCode="+code);
			// A successful channel login carries a CallbackInfo, whose signed fields go to
			// sendUserId for server verification before the game's login handler is told.
			if(code == 0){
				CallbackInfo cbInfo = (CallbackInfo) data;
				sendUserId(mActivity, cbInfo.userId, cbInfo.platformUserId, cbInfo.platformId, cbInfo.timestamp, cbInfo.sign, mSDKLoginHandler);
			}else{
				if(mSDKLoginHandler != null){
					mSDKLoginHandler.onResultFail("登陆失败："+code,"");
				}
			}
		}
		
		@Override
		public void onLogout(int code) {		
			Log.e("devlog_aa","1111 onLogout="+code);
			if (code == 0) {
				if(mSwitchAccountHandler != null){
					mSwitchAccountHandler.logout();
				}
			}	
		}
		
		@Override
		public void onExit(int code) {
			Log.e("devlog_aa"," onExit="+code);
			if (code==0) {//退出SDK 触发			
				// Channel exit confirmed, so the process is killed; CallExitGame and onBackPressed
				// depend on this to end the game.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		// Payment results carry an empty order number because the channel reports only a code; the
		// handler is the one stored by the latest subscribeSDK.
		@Override
		public void onPay(int code) {
			if(mSDKSubscribeHandler != null){
				if(code == 0){
					mSDKSubscribeHandler.onResult(OrderStatusCode.SUCCESS,"支付完成", "");
				}else{
					mSDKSubscribeHandler.onResult(OrderStatusCode.ERR,"支付失败或者退出支付页面", "");
				}
			}
		}
		
	};
	
	/**
	 * Static flag set true only by onInit with code 0; initSDK clears it before each init.
	 */
	private static boolean isInited = false;
	
	/**
	 * Stores the activity that later channel callbacks, such as onLogin passing it to sendUserId,
	 * use.
	 */
	private void initSDK(Activity activity) {
		mActivity = activity;
		isInited = false;	
		SdkInitInfo initInfo = new SdkInitInfo();
		initInfo.setmCtx(mActivity);
		QYManager.getInstace().init(initInfo, mSDKListener);	
	}
	/**
	 * Handlers for the latest channel login and payment; a newer call replaces the older handler.
	 */
	private LoginHandler mSDKLoginHandler;
	private SubscribeHandler mSDKSubscribeHandler;
	private void loginSDK(Activity act,LoginHandler _loginHandler){
		mSDKLoginHandler = _loginHandler;
		QYManager.getInstace().login();
	}
	/**
	 * Builds the channel payment from the order and the last submitted role. out_trade_no serves
	 * as order id, callback string and extra string, and goodsName as both product id and name.
	 * Money is the fee cast to int, so 6.99 becomes 6.
	 */
	private void subscribeSDK(Activity act, String out_trade_no, String goodsName, String goodsDesc, int quantity, float total_fee, SubscribeHandler _handler) {
		mSDKSubscribeHandler = _handler;
		int cashBackRate = 100;
		int more_charge = 0;
		QYPayInfo payInfo = new QYPayInfo();
		payInfo.setCpOrderId(out_trade_no);
		payInfo.setRoleId(myRoleId);
		payInfo.setRoleName(myRoleName);		
		payInfo.setCallBackStr(out_trade_no);
		payInfo.setProductId(goodsName);
		payInfo.setMoney((int)total_fee);
		payInfo.setPayType(1);
		payInfo.setMoreCharge(more_charge);
		payInfo.setProductName(goodsName);
		payInfo.setRate(cashBackRate);
		payInfo.setGameGold("元宝");
		payInfo.setExStr(out_trade_no);
		QYManager.getInstace().pay(payInfo);
	}
	
	/**
	 * Reports the stored role to the channel SDK. Event types 1, 2 and 3 map to info types 1, 0
	 * and 2, and any other type sends nothing. VIP, balance and fight power are fixed strings.
	 */
	private void uploadGameInfo() {
		RoleInfos roleInfos = new RoleInfos();
		if(myRoleType == 1) {
			roleInfos.setInfoType(1);
		} else if(myRoleType == 2) {
			roleInfos.setInfoType(0);
		} else if(myRoleType == 3) {
			roleInfos.setInfoType(2);
		} else {
			return;
		}
		roleInfos.setRoleId(myRoleId);
		roleInfos.setRoleName(myRoleName);
		roleInfos.setRoleLevel(myrolelevel);
		roleInfos.setServerId(myServerId);
		roleInfos.setServerName(myServerName);
		roleInfos.setCreateRoleTime(myCTime);
		roleInfos.setRoleUpLevelTime(myMTime);
		roleInfos.setPartyName(myPartyName);
		roleInfos.setVip("1");
		roleInfos.setBalance("0");
		roleInfos.setFightPower("0");
		QYManager.getInstace().sdkRoleInfo(roleInfos);
	}

	
	/**
	 * Starts the channel exit; actual termination happens in mSDKListener.onExit.
	 */
	private void exitSDK(){
		QYManager.getInstace().sdkExit();
	}
	
	/**
	 * Channel logout; the game's switch-account handler hears of it in mSDKListener.onLogout when
	 * the code is 0.
	 */
	private void logoutSDK()
	{
		Log.e("devlog_aa","-------- logoutSDK" );
		QYManager.getInstace().logout();
	}


	public String getSDKVersion(){
		return "2.1.7";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

}
