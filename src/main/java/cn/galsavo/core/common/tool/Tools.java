/*
 * Reads the app number from resource com_pakage_num, which the login, cashier and order-status
 * requests send as app_no.
 */
package cn.galsavo.core.common.tool;

import android.content.Context;

import cn.valnonix.paysdk.core.R;

public class Tools {

    public static String getAppNo(Context context) {
        return context.getString(R.string.com_pakage_num);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
