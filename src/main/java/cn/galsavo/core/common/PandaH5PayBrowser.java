/*
 * Opens the server's H5 cashier in a WebView activity, and when that activity finishes it asks the
 * server for the order's status and tells the SubscribeHandler. jumpToH5Pay keeps the handler in a
 * static field and passes the URL and trade number as intent extras. onDestroy takes the handler
 * out of the field before the status request, so one cashier visit reports once. A later
 * jumpToH5Pay replaces any handler that has not yet reported.
 */
package cn.galsavo.core.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.valnonix.paysdk.core.R;

/**
 * The SDK server's H5 cashier for one order. When the user leaves it, the server is asked whether
 * the order is paid and the handler is told once.
 */
public class PandaH5PayBrowser extends Activity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_OUT_TRADE_NO = "out_trade_no";
    /**
     * Static so the started activity can reach a callback that an intent cannot carry; only one
     * pending handler exists at a time.
     */
    private static SubscribeHandler mSubscribeHandler;

    public static void jumpToH5Pay(Activity activity, String userId, String outTradeNo, String goodsName, String goodsDesc,
                                   float totalFee, SubscribeHandler handler) {
        mSubscribeHandler = handler;
        // appendQueryParameter URL-encodes every value. total_fee goes through String.valueOf on a
        // float, so 6f is sent as "6.0".
        Uri url = Uri.parse(activity.getString(R.string.domain_host) + Config.h5Pay()).buildUpon()
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("out_trade_no", outTradeNo)
                .appendQueryParameter("goods_name", goodsName)
                .appendQueryParameter("goods_desc", goodsDesc)
                .appendQueryParameter("total_fee", String.valueOf(totalFee))
                .appendQueryParameter("app_no", Tools.getAppNo(activity))
                .build();
        // The caller's activity stays underneath. The intent carries the URL for onCreate and the
        // order number for onDestroy.
        Intent intent = new Intent(activity, PandaH5PayBrowser.class);
        intent.putExtra(EXTRA_URL, url.toString());
        intent.putExtra(EXTRA_OUT_TRADE_NO, outTradeNo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing it
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish reports. A destroy caused by a configuration change leaves the
        // handler in place for the recreated activity, and a null handler means this visit has
        // already reported.
        if (!isFinishing() || mSubscribeHandler == null) {
            return;
        }
        final SubscribeHandler handler = mSubscribeHandler;
        // Cleared before the request, so a second destroy cannot report a second time.
        mSubscribeHandler = null;
        final String outTradeNo = getIntent().getStringExtra(EXTRA_OUT_TRADE_NO);
        // The status form pairs out_trade_no with this app's number, appended without URL
        // encoding.
        StringBuffer map = new StringBuffer("out_trade_no=").append(outTradeNo).append("&app_no=").append(Tools.getAppNo(this));
        new MyHttpClient(this).postForm(Request.Method.POST, Config.orderStatus(), map, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Only resultCode 100 with data.paid true counts as paid. Any other answer, a
                    // missing field or unreadable JSON falls through to FAIL.
                    if (result.getInt("resultCode") == 100 && result.getJSONObject("data").getBoolean("paid")) {
                        handler.onResult(OrderStatusCode.SUCCESS, "支付成功", outTradeNo);
                        return;
                    }
                } catch (Exception e) {
                }
                handler.onResult(OrderStatusCode.FAIL, "支付未完成", outTradeNo);
            }

            @Override
            public void onFailure(VolleyError error, String error_msg) {
                // A network error also reports FAIL rather than ERR, so the caller sees the same
                // result as for an unpaid order.
                handler.onResult(OrderStatusCode.FAIL, "支付未完成", outTradeNo);
            }
        });
    }
}
