/*
 * Prepares a phone account on the local server through ShouHuanStore, then clicks LoginActivity's
 * buttons in turn and reads each outcome from the toast it shows. The server rule wraps each test.
 * Both helpers click and then poll with waitFor, because the screen's server calls finish later
 * than the click returns.
 */
package com.ixvirex.chuanyin.account;

import static com.ixvirex.chuanyin.AppHost.result;
import static com.ixvirex.chuanyin.AppHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.R;
import com.velsatec.mars.sdk.ShouHuanStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account test screen: each button calls its account operation on the stand-in and shows the outcome. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();
    private Activity screen;

    /**
     * The count is taken before the click, so an older toast with the same text cannot end the
     * wait. Once the count grows, the newest toast's text is returned.
     */
    private String toastAfter(int button) throws Exception {
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(button).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A captcha request has succeeded when its image view turns VISIBLE and the acquire button
     * that was clicked is GONE.
     */
    private void captchaShows(int button, int image) throws Exception {
        screen.findViewById(button).performClick();
        waitFor(() -> screen.findViewById(image).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(button).getVisibility());
    }

    @Test
    public void eachButtonCallsItsOperation() throws Exception {
        // the screen's phone account exists, with an SMS code sent for a reset
        ShouHuanStore shs = new ShouHuanStore(RuntimeEnvironment.getApplication());
        server.setSmsClosed(true);
        // genCaptcha's message is the captcha key. Each getCode call is given its own fresh key
        // together with the captcha text read back from the server, which is why a genCaptcha
        // precedes every getCode.
        String key = result(cb -> shs.genCaptcha(22, cb)).getMessage();
        result(cb -> shs.getCode("13800000000", "86", "2", server.lastCaptchaText(), key, "first1", null, cb));
        String key2 = result(cb -> shs.genCaptcha(21, cb)).getMessage();
        result(cb -> shs.getCode("13800000000", "86", "1", server.lastCaptchaText(), key2, null, null, cb));

        // The screen is built only after the account and its SMS code exist, so the phone buttons
        // below act on that account.
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        captchaShows(R.id.phone_acquire, R.id.phone_security_code_img);
        captchaShows(R.id.email_acquire, R.id.email_security_code_img);
        ((EditText) screen.findViewById(R.id.email_code_et)).setText(server.lastCaptchaText());
        assertEquals("register_failure", toastAfter(R.id.email_register)); // "123456" is too simple
        ((EditText) screen.findViewById(R.id.phoneCode_et)).setText(server.lastSmsCode("13800000000"));
        assertEquals("forgot_success", toastAfter(R.id.phone_forgot_psd)); // the typed code sets the password
        // This relies on order: the forgot click just before it set the phone's password from the
        // typed code.
        assertEquals("login_success", toastAfter(R.id.phone_login));
        assertEquals("register_failure", toastAfter(R.id.phone_register)); // the phone is taken
        assertEquals("login_failure", toastAfter(R.id.email_login)); // no such user
        assertEquals("forgot_failure", toastAfter(R.id.email_forgot_psd)); // a user name, not a mail address
    }
}
