/*
 * Robolectric run that drives the H5 shell end to end. It starts the server, builds H5WebActivity
 * and waits for its WebView to load a URL after login. It then calls the page's PandaPay methods
 * by reflection, waiting until the channel SDK records the payment and the server records a role
 * report. Progress is printed through say().
 */
package cn.pridatra.fusion.paysdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.pgame.sdkall.QYManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.valnonix.paysdk.core.ShellStart;
import sdkserver.SdkServer;

/**
 * Starts the H5 shell: the SDK server stand-in, then PandaSDKApplication and H5WebActivity; once
 * the silent login has loaded the game, it does the page's part through the PandaPay interface.
 */
@RunWith(RobolectricTestRunner.class)
public class H5ShellStart extends ShellStart {

    public static void main(String[] args) {
        main(H5ShellStart.class);
    }

    @Test
    public void run() throws Exception {
        startServer();
        H5WebActivity activity = Robolectric.buildActivity(H5WebActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the WebView is the first child of the content view's first child; a layout
        // change there breaks this cast.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        runUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        say("login: user id " + SharedPreferUtil.read(activity, "user_id"));
        say("WebView loaded " + shadowOf(webView).getLastLoadedUrl());

        Object page = shadowOf(webView).getJavascriptInterface("PandaPay");
        // A time-based trade number keeps each run's order distinct, so the wait below matches
        // this order only.
        String tradeNo = "H5-" + System.currentTimeMillis();
        say("page calls PandaPay.doPay('" + tradeNo + "', '元宝', '60元宝', 1, '6')");
        // The 1 is boxed to Integer, which invoke unboxes for an int parameter; an argument of the
        // wrong type throws IllegalArgumentException.
        call(page, "doPay", tradeNo, "元宝", "60元宝", 1, "6");
        runUntil(() -> QYManager.getInstace().getCalls().stream().anyMatch(c -> c.startsWith("pay order " + tradeNo)));
        say("channel SDK calls: " + QYManager.getInstace().getCalls());

        // The count is taken before the call, so the wait ends only when a new report arrives.
        int reports = SdkServer.roleReports().size();
        say("page calls PandaPay.updateRoleInfo(..., '1', '一区', 'role1', '勇者', 5, ..., 1)");
        call(page, "updateRoleInfo", "", "", "", "", "", "1", "一区", "role1", "勇者", 5, "1700000000", "1700000000", 1);
        runUntil(() -> SdkServer.roleReports().size() > reports);
        say("channel SDK role info: " + QYManager.getInstace().getRoleInfos());
        say("server role reports: " + SdkServer.roleReports());
    }

    private static void call(Object page, String name, Object... args) throws Exception {
        // Invokes every public method with this name, so an overloaded name runs once per
        // overload, and a wrong argument count throws.
        for (Method method : page.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // setAccessible lets invoke through even when the interface's class is not public.
                method.setAccessible(true);
                method.invoke(page, args);
            }
        }
    }
}
