/*
 * Tests BindDialog's phone binding through its rendered views against SdkServer. Each test first
 * sets up H5WebActivity and waits until a user_id is stored. It then shows a dialog, fills its
 * EditText fields by position, clicks buttons found by their leading text and waits for the
 * expected toast. Verification codes are read back with SdkServer.lastCode for a random mobile
 * number, so real send and check requests go to the server. The tests cover binding and unbinding,
 * empty or wrong input, the resend countdown and the pay variant's handler reports.
 */
package cn.galsavo.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.handler.BindForPayHandler;
import cn.pridatra.fusion.paysdk.demo.H5WebActivity;
import cn.valnonix.paysdk.core.ServerTestCase;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BindDialogTest extends ServerTestCase {
    private H5WebActivity activity;
    private Dialog dialog;
    /**
     * A random 11-digit number starting with 139: nextInt gives 0 to 89999998, so the suffix runs
     * from 10000000 to 99999998 and always has eight digits (e.g. 13910000000). This makes a phone
     * the server has already seen unlikely.
     */
    private final String mobile = "139" + (10000000 + new Random().nextInt(89999999));

    @Before
    public void signIn() {
        activity = Robolectric.buildActivity(H5WebActivity.class).setup().get();
        // No dialog is shown before the server-issued user id is stored in preferences.
        waitFor(() -> !SharedPreferUtil.read(activity, "user_id").isEmpty());
    }

    private void show(boolean isBind) {
        new BindDialog(activity).showDialog(isBind);
        // Taken from Robolectric's record of the latest dialog, so every helper below acts on the
        // most recently shown one.
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first walk of the view tree that collects every view of the type in layout order; the
     * indexes used by edit(0) and edit(1) therefore follow the order of the fields in the dialog.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private EditText edit(int index) {
        return views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(index);
    }

    /**
     * Matches by prefix because the code button's label changes during the countdown to a text
     * starting with the seconds left, which is why button("5") finds it later.
     */
    private Button button(String prefix) {
        for (Button button : views(dialog.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (button.getText().toString().startsWith(prefix)) {
                return button;
            }
        }
        throw new AssertionError("no button " + prefix);
    }

    private void click(String button) {
        button(button).performClick();
        // Runs the work the click posted to the main looper before the caller checks toasts or
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String requestCode() {
        click("获取验证码");
        waitForToast("验证码发送成功，请注意查收短信");
        // The code the server recorded for this mobile, or null if none was sent.
        return SdkServer.lastCode(mobile);
    }

    @Test
    public void bindsThenUnbindsPhone() {
        show(true);
        edit(0).setText(mobile);
        edit(1).setText(requestCode());
        click("绑定");
        waitForToast("绑定成功");
        assertEquals(mobile, SharedPreferUtil.read(activity, "bind_number"));
        assertFalse(dialog.isShowing());

        show(false);
        // In the unbind mode the code goes into the field at index 0.
        edit(0).setText(requestCode());
        click("解绑");
        waitForToast("解绑成功");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyFieldsSendNothingAndServerRefusalsShowItsDesc() {
        show(false);
        click("获取验证码");
        waitForToast("未绑定手机号");

        show(true);
        click("获取验证码");
        assertEquals("请正确输入手机号码", ShadowToast.getTextOfLatestToast());
        edit(0).setText(mobile);
        click("绑定");
        assertEquals("请正确输入验证码", ShadowToast.getTextOfLatestToast());
        // Leaves time for any request the clicks might have sent to arrive, then expects that no
        // code was issued for this mobile.
        idle(100);
        assertNull(SdkServer.lastCode(mobile));

        String code = requestCode();
        // Picks a code that is sure to differ from the real one: "111111" if the server sent
        // "000000", otherwise "000000".
        edit(1).setText(code.equals("000000") ? "111111" : "000000");
        click("绑定");
        waitForToast("验证码错误");
        assertEquals("", SharedPreferUtil.read(activity, "bind_number"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void codeButtonIsLockedWhileCountdownRuns() {
        show(true);
        edit(0).setText(mobile);
        requestCode();
        // Five seconds into the countdown the label should show a number in the fifties; the regex
        // accepts 50 to 59, so exact timing does not matter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(button("5").getText().toString().matches("5\\d秒后重新获取"));
        click("5");
        assertTrue(ShadowToast.getTextOfLatestToast().matches("5\\d秒后才可重新获取"));
        // Sixty more seconds take the countdown past its end, after which the label is back to its
        // first text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button("获取验证码").getText().toString());
    }

    @Test
    public void payVariantReportsCancelOnCloseAndFinishOnBind() {
        // Picasso's singleton can be set only once per process, so IllegalStateException is
        // ignored; the downloader fails every load so the dialog's images never reach the network.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(activity).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("no network in tests: " + uri);
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
        }
        List<String> reports = new ArrayList<>();
        BindForPayHandler handler = new BindForPayHandler() {
            @Override
            public void finish() {
                reports.add("finish");
            }

            @Override
            public void cancel() {
                reports.add("cancel");
            }
        };
        new BindDialog(activity).showDialogForPay(handler);
        dialog = ShadowDialog.getLatestDialog();
        // The first ImageButton in the pay dialog is clicked as its close control, which should
        // report cancel.
        views(dialog.getWindow().getDecorView(), ImageButton.class, new ArrayList<>()).get(0).performClick();
        assertEquals(List.of("cancel"), reports);

        new BindDialog(activity).showDialogForPay(handler);
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit(0).setText(mobile);
        edit(1).setText(requestCode());
        click("绑定");
        waitForToast("绑定成功");
        // One handler served both dialogs, so the list holds the first dialog's cancel and then
        // the second one's finish.
        assertEquals(List.of("cancel", "finish"), reports);
    }
}
