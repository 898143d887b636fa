/*
 * Tests PandaSDK's public calls on a bare Activity against SdkServer and QYManager. Each test
 * builds the SDK with startSdk, which also counts logout callbacks, and most tests then log in.
 * Callbacks from login, pay and role submission are added as strings to one results list, and
 * result() waits for the oldest and removes it, so each request must be read before the next one
 * is made. Server behaviour is switched with SdkServer settings and QYManager's next-call flags,
 * and tests that change server state restore it in a finally block.
 */
package cn.valnonix.paysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.RoleInfos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.galsavo.core.common.PandaH5PayBrowser;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PandaSDKTest extends ServerTestCase {
    private Activity activity;
    private PandaSDK sdk;
    private int logouts;
    /**
     * Queue of callback outcomes such as "ok:123", "fail:登录失败" or "SUCCESS:支付完成", filled on the
     * main looper by the handlers below.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void startSdk() {
        sdk = new PandaSDK(activity, new SwitchAccountHandler() {
            @Override
            public void switchAccount(String gameUserId) {
            }

            @Override
            public void logout() {
                logouts++;
            }
        });
        sdk.onCreate(activity);
    }

    private String result() {
        waitFor(() -> !results.isEmpty());
        // Removes the entry instead of peeking at it, so the next wait needs a new callback.
        return results.remove(0);
    }

    private String login() {
        sdk.CallLogin(activity, new LoginHandler() {
            @Override
            public void onResultSuccess(String resultDesc, String userId) {
                results.add("ok:" + userId);
            }

            @Override
            public void onResultFail(String resultDesc, String resultCode) {
                results.add("fail:" + resultDesc);
            }
        });
        return result();
    }

    private void payAsync(String tradeNo) {
        // Count 1 and amount 6f; QYManager's log shows the order as "元宝 x 6", as checked further
        // down.
        sdk.CallPayItem(activity, tradeNo, "元宝", "60元宝", 1, 6f, (code, desc, no) -> results.add(code + ":" + desc));
    }

    private String pay(String tradeNo) {
        payAsync(tradeNo);
        return result();
    }

    private static String tradeNo() {
        // A fresh UUID on every call, so an order number repeats only when a test reuses one on
        // purpose.
        return UUID.randomUUID().toString();
    }

    private String submitRole(String zoneId, String roleId, int type) {
        // Zone, role id and role name include characters that the tests below expect to be
        // stripped before the data reaches the channel and the server.
        sdk.SubmitGameRoleData(zoneId, "一 区", roleId, "勇 者", "10", 1700000000L, 1700000100L, type, new SubmitGameRoleDataHandler() {
            @Override
            public void onResultSuccess() {
                results.add("ok");
            }

            @Override
            public void onResultFail() {
                results.add("fail");
            }
        });
        return result();
    }

    @Test
    public void startReportsDeviceAndKeepsServerAnswers() {
        // Marks this app as invite-only on the server, so the stored is_invited flag should become
        // "true".
        SdkServer.setInviteOnly(Tools.getAppNo(activity));
        startSdk();
        waitFor(() -> SharedPreferUtil.read(activity, "is_invited").equals("true")
                && SharedPreferUtil.read(activity, "app_status").equals("1")
                && SharedPreferUtil.read(activity, "bind_switch").equals("true"));
        assertTrue(PandaSDK.IS_INVITED);
        assertTrue(QYManager.getInstace().getCalls().contains("init"));
    }

    @Test
    public void loginExchangesChannelAccountForServerUserId() {
        startSdk();
        String first = login();
        // The result is passed as the assertion message so a failure shows what came back; success
        // has the form "ok:" followed by digits.
        assertTrue(first, first.matches("ok:\\d+"));
        assertEquals(first.substring(3), SharedPreferUtil.read(activity, "user_id"));
        // QYManager keeps its channel account id in preferences, so a second login should map to
        // the same server user id.
        assertEquals(first, login());
    }

    @Test
    public void loginFailsWithoutAppKeyChannelOrServer() throws Exception {
        startSdk();
        // An empty application key should fail before the channel is asked; the key is then set
        // back to "start".
        SharedPreferUtil.write(activity, "APPLICATION_KEY", "");
        assertEquals("fail:请先配置 cn.valnonix.paysdk.core.PandaSDKApplication", login());
        SharedPreferUtil.write(activity, "APPLICATION_KEY", "start");

        // QYManager answers the next login with code -1, which appears in the failure message.
        QYManager.failNextLogin();
        assertEquals("fail:登陆失败：-1", login());

        // QYManager appends "0" to the next sign, so it no longer equals the hex hash of account
        // and timestamp.
        QYManager.badSignNextLogin();
        assertEquals("fail:登录失败", login());

        // With the server down, login fails with the same message; finally restarts the server
        // through the inherited @Before method so later tests find it running.
        SdkServer.stop();
        try {
            assertEquals("fail:登录失败", login());
        } finally {
            startServer();
        }
    }

    @Test
    public void logoutTellsSwitchAccountHandler() {
        startSdk();
        sdk.CallLogout(activity);
        waitFor(() -> logouts == 1);
    }

    @Test
    public void payNeedsLoginAndAnOpenPackage() {
        startSdk();
        // Paying before login is refused on the SDK side with an ERR result.
        assertEquals("ERR:请先登录", pay(tradeNo()));
        login();
        // Limit status 1 should block pay, and 2 (used further down) routes it to the H5 cashier;
        // 0 is restored afterwards.
        SdkServer.setLimitStatus(activity.getPackageName(), 1);
        try {
            assertEquals("ERR:禁止充值", pay(tradeNo()));
        } finally {
            SdkServer.setLimitStatus(activity.getPackageName(), 0);
        }
    }

    @Test
    public void channelPayAnswersUnpaidUnlessPaidAndRefusesRepeatedOrder() {
        startSdk();
        login();
        String unpaid = tradeNo();
        // QYManager answers pay with code 1 unless payNextAsPaid was called first.
        assertEquals("ERR:支付失败或者退出支付页面", pay(unpaid));
        assertTrue(QYManager.getInstace().getCalls().stream().anyMatch(c -> c.startsWith("pay order " + unpaid + ": 元宝 x 6")));
        QYManager.payNextAsPaid();
        assertEquals("SUCCESS:支付完成", pay(tradeNo()));
        // Reusing the first trade number should be refused when the order is created.
        assertEquals("FAIL:创建订单失败", pay(unpaid));
    }

    /**
     * Plays the user in the H5 cashier: it waits for the SDK to start PandaH5PayBrowser, checks
     * that the loaded URL is under domain_host and carries the trade number, and marks the order
     * paid on the server if asked. It then finishes and destroys the cashier and returns the SDK's
     * answer.
     */
    private String payInCashier(String tradeNo, boolean paid) {
        payAsync(tradeNo);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PandaH5PayBrowser.class.getName(), intent.getComponent().getClassName());
        ActivityController<PandaH5PayBrowser> cashier = Robolectric.buildActivity(PandaH5PayBrowser.class, intent).setup();
        ViewGroup content = cashier.get().findViewById(android.R.id.content);
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(activity.getString(R.string.domain_host) + "/h5/pay?") && url.contains("out_trade_no=" + tradeNo));
        if (paid) {
            SdkServer.markPaid(tradeNo);
        }
        cashier.get().finish();
        cashier.pause().stop().destroy();
        return result();
    }

    @Test
    public void limitStatusTwoPaysThroughH5Cashier() {
        startSdk();
        login();
        SdkServer.setLimitStatus(activity.getPackageName(), 2);
        try {
            assertEquals("FAIL:支付未完成", payInCashier(tradeNo(), false));
            assertEquals("SUCCESS:支付成功", payInCashier(tradeNo(), true));
        } finally {
            SdkServer.setLimitStatus(activity.getPackageName(), 0);
        }
    }

    @Test
    public void roleDataReachesChannelAndServer() {
        startSdk();
        String userId = login().substring(3);
        int reports = SdkServer.roleReports().size();
        // The zone "5&s1" should reach both channel and server as "5", and event type 2 should map
        // to channel info type 0.
        assertEquals("ok", submitRole("5&s1", "r 1", 2));
        RoleInfos info = QYManager.getInstace().getRoleInfos();
        assertEquals(0, info.getInfoType());
        assertEquals("5", info.getServerId());
        // The spaces in "r 1" and "勇 者" are gone in the channel's copy.
        assertEquals("type 0: role r1 勇者 level 10 on server 5", info.toString());
        assertEquals("5", SdkServer.roleReports().get(reports).get("zone_id"));
        assertEquals(userId, SdkServer.roleReports().get(reports).get("user_id"));
    }

    @Test
    public void roleEventTypesMapToChannelInfoTypesAndRefusedReportFails() {
        startSdk();
        login();
        // Type mapping checked here: 1 to 1 and 3 to 2 (2 to 0 above). Type 9 leaves the previous
        // RoleInfos object in place, which shows nothing reached the channel.
        submitRole("1", "r1", 1);
        assertEquals(1, QYManager.getInstace().getRoleInfos().getInfoType());
        submitRole("1", "r1", 3);
        RoleInfos levelUp = QYManager.getInstace().getRoleInfos();
        assertEquals(2, levelUp.getInfoType());
        submitRole("1", "r1", 9);
        assertSame(levelUp, QYManager.getInstace().getRoleInfos());
        // An empty role id makes the report fail.
        assertEquals("fail", submitRole("1", "", 1));
    }

    @Test
    public void exitGoesThroughChannelAndEndsProcess() {
        startSdk();
        sdk.CallExitGame(activity, new ExitHandler() {
            @Override
            public void success() {
            }

            @Override
            public void fail() {
            }
        });
        // The test passes once Robolectric records the process as killed; the ExitHandler
        // callbacks are not checked.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
