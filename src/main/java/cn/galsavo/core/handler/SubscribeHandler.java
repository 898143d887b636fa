/*
 * Payment result with the order number, delivered after the cashier closes.
 */
package cn.galsavo.core.handler;

import cn.galsavo.core.common.OrderStatusCode;

public interface SubscribeHandler {
    void onResult(OrderStatusCode resultCode, String resultDesc, String outTradeNo);
}
