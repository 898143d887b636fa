/*
 * Returns the endpoint paths that callers append to the host. Each method returns a fixed string
 * except sendTokenVerify, which adds the app number as a path segment.
 */
package cn.galsavo.core.common.constants;

/**
 * The paths of the SDK server's endpoints, each relative to R.string.domain_host.
 */
public class Config {

    public static String getApiSendUserid() {
        return "/api/fusion/send_userid";
    }

    public static String getInit() {
        return "/api/app/init";
    }

    public static String getAppState() {
        return "/api/app/state";
    }

    public static String bindSwitch() {
        return "/api/app/bind_switch";
    }

    public static String updateRoleInfo() {
        return "/api/role/update";
    }

    /**
     * The app number is appended raw, so "A1" gives "/api/fusion/token_verify/A1", and a value
     * containing / would add more segments.
     */
    public static String sendTokenVerify(String appNo) {
        return "/api/fusion/token_verify/" + appNo;
    }

    public static String checkPackage() {
        return "/api/app/check_package";
    }

    public static String createPreOrder() {
        return "/api/order/create_pre";
    }

    public static String isAdult() {
        return "/api/user/is_adult";
    }

    public static String guestLogin() {
        return "/api/user/guest_login";
    }

    public static String getUserInfo() {
        return "/api/user/info";
    }

    public static String rebindVerCode() {
        return "/api/mobile/bind_code";
    }

    public static String rebindMobile() {
        return "/api/mobile/bind";
    }

    public static String unbindVerCode() {
        return "/api/mobile/unbind_code";
    }

    public static String unbindMobile() {
        return "/api/mobile/unbind";
    }

    /**
     * A page rather than an API path: PandaH5PayBrowser loads it in a WebView with the order in
     * the query string.
     */
    public static String h5Pay() {
        return "/h5/pay";
    }

    /**
     * Asked after the cashier closes; the caller expects resultCode 100 and a boolean data.paid.
     */
    public static String orderStatus() {
        return "/api/order/status";
    }
}
