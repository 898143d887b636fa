/*
 * Runs the Cocos game flow end to end under Robolectric and prints what happens instead of
 * asserting it. After startServer and the AppActivity setup, it calls GameUtils in the order the
 * game scripts would: login, role info, pay, logout, exit. After each step it idles the main
 * looper with runUntil until the expected effect shows. runUntil gives up silently after ten
 * seconds, so a step that never completes does not stop the run and shows only in the printed
 * summary.
 */
package com.cocos.game;

import android.os.Process;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.pgame.sdkall.QYManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import cn.valnonix.paysdk.core.ShellStart;
import sdkserver.SdkServer;

/**
 * Starts the Cocos shell: the SDK server stand-in, then PandaSDKApplication and AppActivity; then
 * it does the game scripts' part, calling GameUtils as they would, and prints what JS received.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosShellStart extends ShellStart {

    /**
     * Hands this class to ShellStart.main, which runs run() through JUnitCore, prints any failure
     * traces and exits with 1 if it failed.
     */
    public static void main(String[] args) {
        main(CocosShellStart.class);
    }

    @Test
    public void run() throws Exception {
        startServer();
        // The bridge returns its live list, so scripts evaluated later appear here without another
        // call; login should add the first script and logout the second.
        List<String> js = CocosJavascriptJavaBridge.getScripts();
        Robolectric.buildActivity(AppActivity.class).setup();

        say("JS calls startLogin('login-1')");
        GameUtils.startLogin("login-1");
        runUntil(() -> js.size() == 1);

        // Takes the count before the call so the wait below only ends on a report made by this
        // call.
        int reports = SdkServer.roleReports().size();
        say("JS calls setGameRoleInfo('#enter_game', ...)");
        GameUtils.setGameRoleInfo("#enter_game", "{\"serverId\":\"2\",\"serverName\":\"二区\",\"roleId\":\"c1\","
                + "\"roleName\":\"剑客\",\"roleCreateTime\":\"1700000000\",\"roleLevel\":\"8\",\"vipLevel\":\"0\","
                + "\"rolePower\":\"500\",\"balance\":\"0\",\"guildId\":\"1\",\"guildName\":\"青云\"}");
        runUntil(() -> SdkServer.roleReports().size() > reports);

        // A time-based order id lets the wait match only the pay entry made by this run in
        // QYManager's call log.
        String orderId = "C-" + System.currentTimeMillis();
        say("JS calls startPay('pay-1', {orderId: " + orderId + ", price: 30, ...})");
        GameUtils.startPay("pay-1", "{\"payCode\":\"p1\",\"orderId\":\"" + orderId + "\",\"goodsId\":\"g1\","
                + "\"goodsName\":\"金币\",\"count\":\"1\",\"price\":\"30\",\"serverId\":\"2\",\"orderTime\":\"0\",\"sign\":\"-\"}");
        runUntil(() -> QYManager.getInstace().getCalls().stream().anyMatch(c -> c.startsWith("pay order " + orderId)));

        say("JS calls startLogout('logout-1')");
        GameUtils.startLogout("logout-1");
        runUntil(() -> js.size() == 2);

        say("JS calls exit()");
        GameUtils.exit();
        // Exit counts as done once Robolectric records the current process as killed.
        runUntil(() -> ShadowProcess.wasKilled(Process.myPid()));

        say("channel SDK calls: " + QYManager.getInstace().getCalls());
        say("process ended by the channel's exit: " + ShadowProcess.wasKilled(Process.myPid()));
        for (String script : js) {
            say("JS received: " + script);
        }
    }
}
