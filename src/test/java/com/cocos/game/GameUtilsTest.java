/*
 * Tests GameUtils, the static entry points the Cocos scripts call, against AppActivity, SdkServer
 * and QYManager. Results meant for the scripts are read from CocosJavascriptJavaBridge's script
 * list, which is cleared before each test. This lets a test wait on the list's size and compare
 * exact script text. The tests cover login and logout callbacks, role info, pay, exit, rejected
 * role info and the clipboard.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Process;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.pgame.sdkall.QYManager;
import com.pgame.sdkall.entity.RoleInfos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.valnonix.paysdk.core.ServerTestCase;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest extends ServerTestCase {
    /**
     * Role JSON with a %s slot after guildId; filling it with a guildName entry completes the
     * object, and filling it with "" leaves that key out.
     */
    private static final String ROLE = "{\"serverId\":\"3\",\"serverName\":\"三区\",\"roleId\":\"g1\",\"roleName\":\"剑客\","
            + "\"roleCreateTime\":\"1700000000\",\"roleLevel\":\"12\",\"vipLevel\":\"1\",\"rolePower\":\"900\",\"balance\":\"0\","
            + "\"guildId\":\"9\"%s}";
    /**
     * The bridge's live list, so scripts evaluated later show up here without reading it again.
     */
    private final List<String> js = CocosJavascriptJavaBridge.getScripts();
    private AppActivity activity;

    @Before
    public void startGame() {
        js.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private String login() {
        GameUtils.startLogin("cb1");
        waitFor(() -> !js.isEmpty());
        return js.get(0);
    }

    @Test
    public void loginResultAndLogoutReachJs() {
        String script = login();
        String uid = SharedPreferUtil.read(activity, "user_id");
        // Login answers the JS callback id "cb1" with ret true, the stored uid and an empty token.
        assertEquals("window.NativeUtils.nativeHandler('cb1', '{\"ret\":true,\"uid\":\"" + uid + "\",\"token\":\"\"}')", script);

        // A login result with no pending request produces no script, so the count stays at 1.
        GameUtils.onLoginResult(true, "late", "", "");
        idle(50);
        assertEquals(1, js.size());

        GameUtils.startLogout("cb2");
        waitFor(() -> js.size() == 2);
        assertEquals("window.NativeUtils.sdkLogout()", js.get(1));
    }

    @Test
    public void roleInfoPayAndExitReachSdk() {
        login();
        int reports = SdkServer.roleReports().size();
        // a creation time in milliseconds
        GameUtils.setGameRoleInfo("#role_create", String.format(ROLE, ",\"guildName\":\"青云\"").replace("1700000000", "1700000000123"));
        // Checked before any wait: "#role_create" reaches the channel at once as info type 0,
        // while the server report comes later.
        assertEquals(0, QYManager.getInstace().getRoleInfos().getInfoType());
        waitFor(() -> SdkServer.roleReports().size() == reports + 1);
        assertEquals("g1", SdkServer.roleReports().get(reports).get("role_id"));
        assertEquals("1700000000123", SdkServer.roleReports().get(reports).get("role_c_time"));

        String orderId = "G" + System.nanoTime();
        GameUtils.startPay("cb3", "{\"payCode\":\"p\",\"orderId\":\"" + orderId + "\",\"goodsId\":\"1\",\"goodsName\":\"金币\","
                + "\"count\":\"1\",\"price\":\"30\",\"serverId\":\"3\",\"orderTime\":\"0\",\"sign\":\"s\"}");
        // The wait needs the whole log line, so count, price, role id g1 from the role set above
        // and the unpaid answer must all match.
        waitFor(() -> QYManager.getInstace().getCalls().contains("pay order " + orderId + ": 金币 x 30 for role g1 -> unpaid"));

        GameUtils.exit();
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void roleInfoWithMissingKeyOrBadCreationTimeSubmitsNothing() {
        RoleInfos before = QYManager.getInstace().getRoleInfos();
        int reports = SdkServer.roleReports().size();
        // The first call leaves out guildName; the second sets the creation time to "昨天", which is
        // not a number.
        GameUtils.setGameRoleInfo("#enter_game", String.format(ROLE, ""));
        GameUtils.setGameRoleInfo("#enter_game", String.format(ROLE, ",\"guildName\":\"青云\"").replace("1700000000", "昨天"));
        // Waits long enough for a report to arrive, then expects the same RoleInfos object and no
        // new server report.
        idle(100);
        assertSame(before, QYManager.getInstace().getRoleInfos());
        assertEquals(reports, SdkServer.roleReports().size());
    }

    @Test
    public void copiesTextToClipboard() {
        GameUtils.copyTextToClipboard("邀请码 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().equals("邀请码 42"));
    }
}
