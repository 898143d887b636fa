/*
 * Stand-in for the channel SDK's listener (com.pgame.sdkall, not to be had here). Code 0 is
 * success in every answer.
 */
package com.pgame.sdkall.listener;

public interface SDKListener {
    void onInit(int code);

    void onLogin(Object data, int code);

    void onLogout(int code);

    void onExit(int code);

    void onPay(int code);
}
