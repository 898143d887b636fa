package cn.valnonix.paysdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * What the shell starts share: Robolectric, the Android host here, runs only under a JUnit runner,
 * so a start's main() runs its one run() method there, with the SDK server stand-in and the log
 * printed.
 */
public abstract class ShellStart {

    protected static void main(Class<?> start) {
        Result result = new JUnitCore().run(Request.method(start, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    protected static void startServer() throws Exception {
        ShadowLog.stream = System.out;
        SdkServer.start(RuntimeEnvironment.getApplication().getString(R.string.domain_host));
    }

    /** Keeps the main looper going until the condition holds, ten seconds at most. */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static void say(String line) {
        System.out.println(">>> " + line);
    }
}
