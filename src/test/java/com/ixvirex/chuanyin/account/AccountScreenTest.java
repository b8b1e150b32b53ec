package com.ixvirex.chuanyin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixvirex.chuanyin.R;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.ShouHuanStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.CloudServer;

/** The account test screen: each button calls its account operation on the stand-in and shows the outcome. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    private CloudServer server;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static HttpResult call(Consumer<HttpCallback> op) throws Exception {
        final HttpResult[] result = new HttpResult[1];
        op.accept(r -> result[0] = r);
        await(() -> result[0] != null);
        return result[0];
    }

    private String toastAfter(int button) throws Exception {
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private void captchaShows(int button, int image) throws Exception {
        screen.findViewById(button).performClick();
        await(() -> screen.findViewById(image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(button).getVisibility());
    }

    @Test
    public void eachButtonCallsItsOperation() throws Exception {
        // the screen's phone account exists, with its password set through a reset by SMS
        ShouHuanStore shs = new ShouHuanStore(RuntimeEnvironment.getApplication());
        server.setSmsClosed(true);
        String key = call(cb -> shs.genCaptcha(22, cb)).getMessage();
        call(cb -> shs.getCode("13800000000", "86", "2", server.lastCaptchaText(), key, "first1", null, cb));
        String key2 = call(cb -> shs.genCaptcha(21, cb)).getMessage();
        call(cb -> shs.getCode("13800000000", "86", "1", server.lastCaptchaText(), key2, null, null, cb));
        call(cb -> shs.findpasswordByPhone("13800000000", "86", "123456", server.lastSmsCode("13800000000"), cb));

        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        captchaShows(R.id.phone_acquire, R.id.phone_security_code_img);
        captchaShows(R.id.email_acquire, R.id.email_security_code_img);
        ((EditText) screen.findViewById(R.id.email_code_et)).setText(server.lastCaptchaText());
        assertEquals("register_failure", toastAfter(R.id.email_register)); // "123456" is too simple
        assertEquals("login_success", toastAfter(R.id.phone_login));
        assertEquals("register_failure", toastAfter(R.id.phone_register)); // the phone is taken
        assertEquals("login_failure", toastAfter(R.id.email_login)); // no such user
        assertEquals("forgot_failure", toastAfter(R.id.phone_forgot_psd)); // it sends the captcha key as SMS code
        assertEquals("forgot_failure", toastAfter(R.id.email_forgot_psd)); // a user name, not a mail address
    }
}
