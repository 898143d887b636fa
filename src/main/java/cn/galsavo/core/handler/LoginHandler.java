/*
 * Login result. OldPaySDKCore passes "" as resultCode whenever login fails.
 */
package cn.galsavo.core.handler;

public interface LoginHandler {
    void onResultSuccess(String resultDesc, String userId);

    void onResultFail(String resultDesc, String resultCode);
}
