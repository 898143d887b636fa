/*
 * Reads the device's Wi-Fi MAC address for the guest login's device_id5, trying the wlan0
 * interface first and WifiManager second.
 */
package cn.galsavo.core.common.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

public class MacTools {

    /**
     * The Wi-Fi MAC address: that of interface wlan0, else the one WifiInfo gives; "" when none.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacForAll(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing interface or an empty address both fall through to WifiManager.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address != null && address.length > 0) {
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // Each byte becomes two lower-case hex digits joined by colons, so six bytes
                    // give a 17-character string.
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return mac.toString();
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            // Any failure, including a missing permission or a null WifiManager, yields "" instead
            // of an exception.
            return "";
        }
    }
}
