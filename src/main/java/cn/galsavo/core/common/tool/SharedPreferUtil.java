package cn.galsavo.core.common.tool;

import android.content.Context;

/**
 * The SDK's own key-value store: one private preferences file.
 */
public class SharedPreferUtil {
    private static final String FILE_NAME = "panda_sdk";

    public static void write(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never written.
     */
    public static String read(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
