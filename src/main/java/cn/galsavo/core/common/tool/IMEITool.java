package cn.galsavo.core.common.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Device ids for the SDK server, each sent as the MD5 hex of the raw id, or "" when unreadable.
 */
public class IMEITool {

    public static String getMD5IMEI1(Context context) {
        return md5(imei(context, 0));
    }

    public static String getMD5IMEI2(Context context) {
        return md5(imei(context, 1));
    }

    public static String getMD5AndroidId(Context context) {
        return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * No OAID provider is in this build, so there is no OAID to send.
     */
    public static String getOAID(Context context) {
        return "";
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    private static String imei(Context context, int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei(slot);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
