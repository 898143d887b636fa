/*
 * Drives H5WebActivity the way its web page and the system would. The first test finds the WebView
 * in the layout, calls methods on the object exposed to the page as PandaPay through reflection,
 * and checks the effects in QYManager's call log and SdkServer's role reports. The second test
 * moves the activity through a fixed lifecycle sequence and compares the channel calls it
 * produces.
 */
package cn.pridatra.fusion.paysdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.pgame.sdkall.QYManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import cn.valnonix.paysdk.core.R;
import cn.valnonix.paysdk.core.ServerTestCase;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class H5WebActivityTest extends ServerTestCase {

    /**
     * Depends on the layout shape: the content frame's first child is a RelativeLayout whose first
     * child is the WebView; a change to that layout breaks these casts.
     */
    private static WebView webView(H5WebActivity activity) {
        RelativeLayout content = (RelativeLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) content.getChildAt(0);
    }

    /**
     * Takes the first public method with the given name and ignores parameter types, so the
     * arguments must fit that method's signature exactly or invoke throws.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void silentLoginThenLoadsGameAndPageReachesSdk() throws Exception {
        H5WebActivity activity = Robolectric.buildActivity(H5WebActivity.class).setup().get();
        WebView webView = webView(activity);
        // Waits until the last URL the WebView loaded is h5_url, the game page, before calling
        // into the page object.
        waitFor(() -> activity.getString(R.string.h5_url).equals(shadowOf(webView).getLastLoadedUrl()));

        Object page = shadowOf(webView).getJavascriptInterface("PandaPay");
        // a double tap: the second call comes while the first pay is open and is ignored
        call(page, "doPay", "H5-1", "元宝", "60元宝", 1, "6");
        call(page, "doPay", "H5-2", "元宝", "60元宝", 1, "6");
        waitFor(() -> QYManager.getInstace().getCalls().stream().anyMatch(c -> c.startsWith("pay order H5-1")));
        // Gives the ignored second call time to show up in the log; the third call then checks
        // that paying works again once the first pay has answered.
        idle(50);
        call(page, "doPay", "H5-3", "元宝", "60元宝", 1, "6");
        waitFor(() -> QYManager.getInstace().getCalls().stream().anyMatch(c -> c.startsWith("pay order H5-3")));
        assertTrue(QYManager.getInstace().getCalls().stream().noneMatch(c -> c.startsWith("pay order H5-2")));

        int reports = SdkServer.roleReports().size();
        // Arguments are positional: role_id comes from the eighth ("role7") and role_level from
        // the int 3, which the server report holds as "3".
        call(page, "updateRoleInfo", "", "", "", "", "", "7", "七区", "role7", "勇者", 3, "1700000000", "1700000100", 1);
        waitFor(() -> SdkServer.roleReports().size() == reports + 1);
        Map<String, String> report = SdkServer.roleReports().get(reports);
        assertEquals("role7", report.get("role_id"));
        assertEquals("3", report.get("role_level"));
    }

    @Test
    public void lifecycleReachesChannelSdk() {
        ActivityController<H5WebActivity> controller = Robolectric.buildActivity(H5WebActivity.class).setup();
        // The log is QYManager's live list, so clearing it drops setup's calls and keeps only
        // those made by the transitions below.
        List<String> calls = QYManager.getInstace().getCalls();
        calls.clear();
        // restart() leads to onReStart then onStart before resume; login and init entries are
        // filtered out because they may still be logged after the clear.
        controller.newIntent(new Intent()).pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(List.of("onNewIntent", "onPause", "onStop", "onReStart", "onStart", "onResume", "onPause", "onStop", "sdkDestroy"),
                calls.stream().filter(c -> !c.startsWith("login") && !c.equals("init")).toList());
    }
}
