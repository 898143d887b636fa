/*
 * Account-switch callbacks. The user centre's switch button calls only logout().
 */
package cn.galsavo.core.handler;

public interface SwitchAccountHandler {
    void switchAccount(String gameUserId);

    void logout();
}
