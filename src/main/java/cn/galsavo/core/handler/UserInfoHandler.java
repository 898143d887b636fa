/*
 * User-info result. getUser passes the raw response body as userInfo.
 */
package cn.galsavo.core.handler;

public interface UserInfoHandler {
    void onResultSuccess(String resultDesc, String userInfo);

    void onResultFail(String resultDesc);
}
