package cn.valnonix.paysdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Starts the SDK server stand-in on domain_host and idles the main looper while answers come. */
public abstract class ServerTestCase {

    @Before
    public void startServer() throws Exception {
        SdkServer.start(RuntimeEnvironment.getApplication().getString(R.string.domain_host));
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets answers that may come arrive for a while, for checks that something did not happen. */
    public static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
