/*
 * Outcome passed to SubscribeHandler; PandaH5PayBrowser reports only SUCCESS or FAIL.
 */
package cn.galsavo.core.common;

public enum OrderStatusCode {
    SUCCESS,
    FAIL,
    ERR
}
