package cn.galsavo.core.common.constants;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenCoefficient {

    /**
     * Half the longer screen side, in pixels, whatever the orientation.
     */
    public static int getWidthForDialog(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dpi = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        return (int) (dpi * 0.5f);
    }
}
