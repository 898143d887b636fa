/*
 * Sends the SDK's server requests. Each method builds a form body of key=value pairs joined by &
 * and posts it through one MyHttpClient to an endpoint URL taken from Config, and the reply goes
 * to the caller's handler. The client is static, so every instance shares the one made by the
 * first constructor call. Values are appended as given: only the zone and role names in
 * updateRoleInfo pass through Uri.encode, and StringBuffer writes a null value as the text null.
 */
package cn.valnonix.paysdk.core.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;

import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;

public  class FusionHttpUtil {
	private Context context;

	/**
	 * Shared by every instance and created only once, with the Context of whichever instance was
	 * constructed first.
	 */
	private  static MyHttpClient client;

	public FusionHttpUtil(Context context) {
		this.context = context;
		if (client == null) {
			client = new MyHttpClient(context);
		}
	}


	/**
	 * 发送用户ID到服务器
	 *
	 * @param userId
	 * @param appNo
	 * @param handler
	 */
	public void sendFusionUserId(String userId, String appNo,
								 MyHttpResponseHandler handler) {

		// For example, userId "u1" and appNo "a9" give fusion_user_id=u1&fusion_app_no=a9.
		StringBuffer map = new StringBuffer();
		map.append("fusion_user_id").append("=").append(userId);
		map.append("&fusion_app_no").append("=").append(appNo);

		client.postForm(Request.Method.POST, Config.getApiSendUserid(), map,
				handler);
	}
	/**
	 * 应用初始化
	 * @param appNo
	 * @param imei
	 * @param imsi
	 * @param network_device_id
	 * @param wifiMac
	 * @param android_id
	 * @param handler
     */
	public void myInit(String appNo,String imei,String imsi, String network_device_id, String wifiMac,
					 String android_id,MyHttpResponseHandler handler) {
		StringBuffer map = new StringBuffer();
		map.append("app_no");
		map.append("=");
		map.append(appNo);
		// Each device identifier is added only when it is non-empty, so empty ones leave no key at
		// all; for example, appNo "a9" with only imsi "x" set gives app_no=a9&device_id2=x.
		if (!TextUtils.isEmpty(imei)) {
			map.append("&device_id1");
			map.append("=");
			map.append(imei);
		}
		if (!TextUtils.isEmpty(imsi)) {
			map.append("&device_id2");
			map.append("=");
			map.append(imsi);
		}
		if (!TextUtils.isEmpty(network_device_id)) {
			map.append("&device_id3");
			map.append("=");
			map.append(network_device_id);
		}
		if (!TextUtils.isEmpty(wifiMac)) {
			map.append("&device_id4");
			map.append("=");
			map.append(wifiMac);
		}
		if (!TextUtils.isEmpty(android_id)) {
			map.append("&device_id5");
			map.append("=");
			map.append(android_id);
		}

		client.postForm(Request.Method.POST,
				Config.getInit(), map, handler);
	}
	/**
	 * 应用状态
	 *
	 * @param appNo
	 * @param imei
	 * @param imsi
	 * @param network_device_id
	 * @param wifiMac
	 * @param android_id
	 * @param handler
	 */
	public void getAppState(String appNo, String imei,String imsi, String network_device_id, String wifiMac,
				   String android_id, MyHttpResponseHandler handler) {
		// Builds the same body as myInit, field for field; only the endpoint differs.
		StringBuffer map = new StringBuffer();
		map.append("app_no");
		map.append("=");
		map.append(appNo);
		if (!TextUtils.isEmpty(imei)) {
			map.append("&device_id1");
			map.append("=");
			map.append(imei);
		}
		if (!TextUtils.isEmpty(imsi)) {
			map.append("&device_id2");
			map.append("=");
			map.append(imsi);
		}
		if (!TextUtils.isEmpty(network_device_id)) {
			map.append("&device_id3");
			map.append("=");
			map.append(network_device_id);
		}
		if (!TextUtils.isEmpty(wifiMac)) {
			map.append("&device_id4");
			map.append("=");
			map.append(wifiMac);
		}
		if (!TextUtils.isEmpty(android_id)) {
			map.append("&device_id5");
			map.append("=");
			map.append(android_id);
		}

		client.postForm(Request.Method.POST,
				Config.getAppState(), map, handler);

	}

	/**
	 * 绑定开关
	 *
	 * @param appNo
	 * @param handler
	 */
	public void bindSwitch(String appNo,
						   MyHttpResponseHandler handler) {

		StringBuffer map = new StringBuffer();
		// The body has this single pair, for example app_no=a9.
		map.append("app_no").append("=").append(appNo);

		client.postForm(Request.Method.POST,
				Config.bindSwitch(), map, handler);
	}

	/**
	 * 游戏统计上报
	 */
	public void updateRoleInfo(String appNo, String userId,
							   String zoneId, String zoneName, String roleId, String roleName,
							   String roleLevel, long roleCTime, long roleLevelMTime,
							   int eventType, MyHttpResponseHandler handler) {

		StringBuffer map = new StringBuffer();
		map.append("app_no").append("=").append(appNo);
		map.append("&user_id").append("=").append(userId);
		map.append("&zone_id").append("=").append(zoneId);
		// Uri.encode escapes characters such as spaces and &, so a name like "S 1" becomes S%201
		// and cannot split the body; the ids beside it are sent as given.
		map.append("&zone_name").append("=").append(Uri.encode(zoneName));
		map.append("&role_id").append("=").append(roleId);
		map.append("&role_name").append("=").append(Uri.encode(roleName));
		map.append("&role_level").append("=").append(roleLevel);
		// Both long times are written as plain decimal digits in whatever unit the caller
		// supplied.
		map.append("&role_c_time").append("=").append(roleCTime);
		map.append("&role_level_m_time").append("=").append(roleLevelMTime);
		map.append("&event_type").append("=").append(eventType);

		client.postForm(Request.Method.POST,
				Config.updateRoleInfo(), map, handler);
	}

	/**
	 * 发送用户ID、平台用户ID及签名到服务器 用于验证
	 *
	 * @param appNo
	 * @param userId
	 * @param platformUserId
	 * @param platformId
	 * @param timestamp
	 * @param sign
	 * @param handler
	 */
	public void sendTokenVerify(String appNo, String userId,
								String platformUserId, String platformId,
								String timestamp, String sign, MyHttpResponseHandler handler) {

		StringBuffer map = new StringBuffer();
		// userId goes into the body twice, under fusion_user_id and userId, and appNo also picks
		// the endpoint URL through Config.sendTokenVerify.
		map.append("fusion_user_id").append("=").append(userId);
		map.append("&fusion_app_no").append("=").append(appNo);
		map.append("&userId").append("=").append(userId);
		map.append("&platfortUserId").append("=").append(platformUserId);
		map.append("&platformId").append("=").append(platformId);
		map.append("&timestamp").append("=").append(timestamp);
		map.append("&sign").append("=").append(sign);

		client.postForm(Request.Method.POST,
				Config.sendTokenVerify(appNo), map, handler);
	}

	/**
	 * 检查包名
	 *
	 * @param pvc
	 * @param appNo
	 * @param handler
	 */
	public void checkPackage(String pvc, String appNo, MyHttpResponseHandler handler) {

		StringBuffer map = new StringBuffer();
		// The pvc value is sent under the key package.
		map.append("package").append("=").append(pvc);
		map.append("&app_no").append("=").append(appNo);

		client.postForm(Request.Method.POST,
				Config.checkPackage(), map, handler);
	}

	/**
	 * 创建预订单，商品名称固定发送
	 *
	 * @param goodsName
	 * @param totalAmount
	 * @param appTradeNo
	 * @param appNo
	 * @param fusionUserId
	 * @param handler
	 */
	public void createPreOrder(String goodsName, String totalAmount,
							   String appTradeNo, String appNo, String fusionUserId,
							   MyHttpResponseHandler handler) {

		StringBuffer map = new StringBuffer();
		map.append("goods_name").append("=").append("商品名称");
		// totalAmount is sent exactly as the caller formatted it, with no parsing or rounding.
		map.append("&total_amount").append("=").append(totalAmount);
		map.append("&app_trade_no").append("=").append(appTradeNo);
		map.append("&app_no").append("=").append(appNo);
		map.append("&fusion_user_id").append("=").append(fusionUserId);

		client.postForm(Request.Method.POST,
				Config.createPreOrder(), map, handler);
	}

	/**
	 * 查询是否未成年人
	 * @param userId
	 * @param handler
     */
	public void isAdult(String userId,
						MyHttpResponseHandler handler) {

		StringBuffer map = new StringBuffer();
		// The body has this single pair, for example user_id=u1.
		map.append("user_id").append("=").append(userId);

		client.postForm(Request.Method.POST,
				Config.isAdult(), map, handler);
	}

}
