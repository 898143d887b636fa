/*
 * Logout result. OldPaySDKCore's local logout always calls onResultSuccess with an empty userInfo.
 */
package cn.galsavo.core.handler;

public interface LogoutHandler {
    void onResultSuccess(String resultDesc, String userInfo);

    void onResultFail(String resultDesc);
}
