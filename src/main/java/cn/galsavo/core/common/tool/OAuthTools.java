package cn.galsavo.core.common.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Receives the platform app's sign-in broadcast, which carries the user id as extra "userId".
 */
public class OAuthTools {
    public static final String ACTION_OAUTH = "cn.galsavo.core.action.OAUTH";

    public static void registOauthReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ACTION_OAUTH), Context.RECEIVER_EXPORTED);
    }

    public static void unregistOauthReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
