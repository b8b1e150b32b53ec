/*
 * Robolectric tests of the account screens (login, country code choice, register by phone or mail,
 * and password reset by phone or mail), run against the AppHost.Cloud server rule. Screens are
 * chained by next, which waits for the started intent, checks its class and builds that activity
 * from it. in finds views inside a screen's fragments, and captcha waits for the pictures to load
 * before requesting a fresh one and reading its text from the server. register creates accounts
 * directly through ShouHuanStore, and two tests swap the server with replaceCloud to force a
 * failing answer or a late one.
 */
package com.ixvirex.chuanyin.login;

import static com.ixvirex.chuanyin.AppHost.result;
import static com.ixvirex.chuanyin.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.guidepage.DeviceSearchFirstActivity;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.Tools;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.ShouHuanStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/** The account jobs from the login screen, through the app's screens and the cloud stand-in. */
@RunWith(FreshApp.class)
public class AccountTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();
    private final Context app = RuntimeEnvironment.getApplication();

    /** The phone, with what the login screen asks for granted. */
    @Before
    public void setUp() {
        // Grants LoginActivity.PERMISSIONS so the login screen does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LoginActivity.PERMISSIONS);
        AppHost.phone(AppHost.IMEI);
    }

    /** An account on the stand-in: by mail, or by phone with the SMS step switched off. */
    private void register(String account, String password) throws Exception {
        ShouHuanStore shs = new ShouHuanStore(app);
        boolean mail = account.contains("@");
        // The captcha key is the message of the genCaptcha result; the server's latest captcha
        // text is used below as the typed answer.
        String key = result(cb -> shs.genCaptcha(mail ? 12 : 22, cb)).getMessage();
        // SMS is closed only around the registration call and opened again right after, so the
        // phone path completes without a code and the UI flows still get the SMS step.
        server.setSmsClosed(true);
        HttpResult result = mail
                ? result(cb -> shs.registerByEmail(account, account.split("@")[0], password, server.lastCaptchaText(), key, cb))
                : result(cb -> shs.getCode(account, "+86", "2", server.lastCaptchaText(), key, password, "China", cb));
        server.setSmsClosed(false);
        // mErrorNo 0 means the account was created; anything else fails the test here.
        assertEquals(0, result.mErrorNo);
    }

    private static View in(Activity host, Class<?> fragment, int id) {
        // Looks through the activity's support fragments for the first instance of the given class
        // and searches that fragment's view; no match throws an AssertionError naming the class.
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(fragment.getName());
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Lets every captcha of the screen arrive, then asks this button for a new one: returns the text a person reads. */
    private String captcha(final View button, final View other) throws Exception {
        // Empty text on both buttons means both pictures have arrived; waiting for the other one
        // too keeps its late picture from becoming the server's last captcha after this click.
        waitFor(() -> ((TextView) button).getText().length() == 0 && ((TextView) other).getText().length() == 0);
        // The background drawable is the picture, so a different object afterwards means the new
        // one is set.
        final Drawable before = button.getBackground();
        button.performClick();
        waitFor(() -> button.getBackground() != before);
        // Read only after the new picture is shown, so it belongs to this click.
        return server.lastCaptchaText();
    }

    private static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        // Peeking first leaves the intent in place until it exists; the next line then takes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the same intent passes its extras to the next screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static Activity openRegister() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.actionbar_right_title).performClick();
        return next(login, RegisterActivity.class);
    }

    private static Activity openForget(String account) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account typed on the login screen goes along to the reset screen, which picks its
        // tab from it.
        type(login.findViewById(R.id.account_login), account);
        login.findViewById(R.id.forget_passwd).performClick();
        return next(login, ForgetPasswdActivity.class);
    }

    /** Back on the login screen, the account logs in with the password. */
    private static void logsInAgain(Activity from, String account, String password) throws Exception {
        // The screen has to lead back to LoginActivity before the login is tried.
        next(from, LoginActivity.class);
        waitFor(AppHost.tapLogin(account, password)::isFinishing);
    }

    @Test
    public void logInStoresTheProfileAndOpensDeviceSearch() throws Exception {
        register("13911112222", "abc123");
        PersonalConfig config = new PersonalConfig();
        // A local height of 150 set before logging in; the login must replace it with 170.
        config.setHeight(150);
        Tools.updatePersonalConfig(config);
        Activity login = AppHost.tapLogin("13911112222", "abc123");
        waitFor(login::isFinishing);
        assertEquals(DeviceSearchFirstActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The profile, goal, name and uid after login are those the server account gives.
        assertEquals(170, Tools.getPersonalConfig().getHeight());
        assertEquals("10000", Tools.getPersonalGoal().toString());
        assertEquals("13911112222", Tools.getUsrName(app));
        assertEquals("10001", Tools.getUserUid());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("13911112222", "abc123");
        Activity login = AppHost.tapLogin("13911112222", "abc999");
        String refused = app.getString(R.string.user_name_or_password_error);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Refusal clears the password field and keeps the login screen open.
        assertEquals("", ((TextView) login.findViewById(R.id.account_passwd)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void pickCountryCode() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().findViewById(R.id.country_code).performClick();
        Activity country = next(controller.get(), CountryActivity.class);
        type(country.findViewById(R.id.country_et_search), "Germ");
        ListView list = (ListView) country.findViewById(R.id.country_lv_list);
        // A null view is enough; the test takes position 0 as the row for the Germ filter.
        list.performItemClick(null, 0, 0);
        assertTrue(country.isFinishing());
        // Pausing and resuming makes the login screen read the stored choice again.
        controller.pause().resume();
        assertEquals("+49", ((TextView) controller.get().findViewById(R.id.code)).getText().toString());
        assertEquals("Germany", ((TextView) controller.get().findViewById(R.id.country)).getText().toString());
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The register and reset screens, built after the choice, start with the same code on
        // their phone tabs.
        assertEquals("+49", ((TextView) in(register, RegisterByPhoneFragment.class, R.id.code)).getText().toString());
        Activity forget = Robolectric.buildActivity(ForgetPasswdActivity.class).setup().get();
        assertEquals("+49", ((TextView) in(forget, ForgetByPhoneFragment.class, R.id.code)).getText().toString());
        for (View captcha : new View[] { in(register, RegisterByPhoneFragment.class, R.id.phone_acquire_bt),
                in(register, RegisterByMailFragment.class, R.id.email_acquire_bt),
                in(forget, ForgetByPhoneFragment.class, R.id.phone_forgot_bt),
                in(forget, ForgetByMailFragment.class, R.id.email_acquire_bt) }) {
            waitFor(() -> ((TextView) captcha).getText().length() == 0); // the screens' requests end here
        }
    }

    @Test
    public void registerByPhone() throws Exception {
        Activity register = openRegister();
        Class<?> tab = RegisterByPhoneFragment.class;
        // Phone, password and captcha go into the phone tab, the one shown first.
        type(in(register, tab, R.id.phone_register_et), "13933334444");
        type(in(register, tab, R.id.phone_register_passwd), "pass1234");
        type(in(register, tab, R.id.security_code_et), captcha(in(register, tab, R.id.phone_acquire_bt),
                in(register, RegisterByMailFragment.class, R.id.email_acquire_bt)));
        in(register, tab, R.id.register_button).performClick();
        Activity sms = next(register, RegisterByPhoneResultActivity.class);
        // The SMS code is the one the server last sent to this number.
        type(sms.findViewById(R.id.register_sms_code_et), server.lastSmsCode("13933334444"));
        sms.findViewById(R.id.register_button).performClick();
        waitFor(sms::isFinishing);
        // A success toast appears as the SMS screen finishes; it then leads to the login screen.
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        logsInAgain(sms, "13933334444", "pass1234");
    }

    @Test
    public void registerByMail() throws Exception {
        Activity register = openRegister();
        // Tapping mail_layout shows the mail tab.
        register.findViewById(R.id.mail_layout).performClick();
        Class<?> tab = RegisterByMailFragment.class;
        type(in(register, tab, R.id.email_register_user_et), "walker7");
        type(in(register, tab, R.id.email_register_num_et), "walker7@mail.example");
        type(in(register, tab, R.id.register_passwd), "pass1234");
        type(in(register, tab, R.id.security_code), captcha(in(register, tab, R.id.email_acquire_bt),
                in(register, RegisterByPhoneFragment.class, R.id.phone_acquire_bt)));
        in(register, tab, R.id.register_button).performClick();
        Activity done = next(register, RegisterByMailResultActivity.class);
        // The register screen finishes when the mail result screen opens.
        assertTrue(register.isFinishing());
        // The result screen's button leads back to the login screen, where the new account logs in
        // with its password.
        done.findViewById(R.id.email_active_bt).performClick();
        logsInAgain(done, "walker7@mail.example", "pass1234");
    }

    @Test
    public void resetPasswordByPhone() throws Exception {
        register("13955556666", "abc123");
        Activity forget = openForget("13955556666");
        Class<?> tab = ForgetByPhoneFragment.class;
        type(in(forget, tab, R.id.phone_forgot_et), "13955556666");
        type(in(forget, tab, R.id.phone_forgot_passwd_et), "new4567x");
        type(in(forget, tab, R.id.security_code), captcha(in(forget, tab, R.id.phone_forgot_bt),
                in(forget, ForgetByMailFragment.class, R.id.email_acquire_bt)));
        in(forget, tab, R.id.register_button).performClick();
        Activity sms = next(forget, ForgetByPhoneResultActivity.class);
        // The reset SMS code comes from the server, as with registration.
        type(sms.findViewById(R.id.security_code_et), server.lastSmsCode("13955556666"));
        sms.findViewById(R.id.next_button).performClick();
        Activity done = next(sms, ForgetPasswdResultActivity.class);
        // The result screen's button leads back to login, where only the new password is tried.
        done.findViewById(R.id.phone_forgot_bt).performClick();
        logsInAgain(done, "13955556666", "new4567x");
    }

    /** The mail reset form, filled in and sent. */
    private static void resetByMail(Activity forget, String address, String code) {
        type(in(forget, ForgetByMailFragment.class, R.id.email_forgot_et), address);
        type(in(forget, ForgetByMailFragment.class, R.id.security_code_et), code);
        in(forget, ForgetByMailFragment.class, R.id.register_button).performClick();
    }

    @Test
    public void resetPasswordByMailRetriesWithTheSamePicture() throws Exception {
        register("runner@mail.example", "abc123");
        Activity forget = openForget("runner@mail.example");
        // Page 1 is the mail tab, chosen because the typed account has an @.
        assertEquals(1, ((ViewPager) forget.findViewById(R.id.reset_viewpager)).getCurrentItem());
        String code = captcha(in(forget, ForgetByMailFragment.class, R.id.email_acquire_bt),
                in(forget, ForgetByPhoneFragment.class, R.id.phone_forgot_bt));
        // One letter is missing from the address, so the server reports that no such mail exists.
        resetByMail(forget, "runer@mail.example", code);
        // The wait box closes when the answer comes, before the toast is read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.email_not_exist), ShadowToast.getTextOfLatestToast());
        // The same picture again, with the right address: the mail goes out and the picture is used up.
        resetByMail(forget, "runner@mail.example", code);
        // The mail result screen opens, so the same code was still accepted after the failed try.
        Activity done = next(forget, RegisterByMailResultActivity.class);
        // A third send with the same picture; the test waits for the box to close and checks
        // nothing else about it.
        resetByMail(forget, "runner@mail.example", code);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        done.findViewById(R.id.email_active_bt).performClick();
        // The new password is the mail's text without its leading label.
        logsInAgain(done, "runner@mail.example", server.lastMail("runner@mail.example").replace("Your new password: ", ""));
    }

    /** Taps the button: the screen's wait box shows, then closes on a server error. */
    private void waitBoxCloses(View button) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        // A different dialog object proves this tap opened a new wait box.
        assertNotSame(before, box);
        waitFor(() -> !box.isShowing());
        // Every tap in the test must end with the server_error toast.
        assertEquals(app.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnlistedAnswerClosesTheWaitBox() throws Exception {
        // Every form is filled while the regular server still answers, since captcha needs it to
        // fetch pictures.
        Activity forget = Robolectric.buildActivity(ForgetPasswdActivity.class).setup().get();
        Class<?> phone = ForgetByPhoneFragment.class, mail = ForgetByMailFragment.class;
        type(in(forget, phone, R.id.phone_forgot_et), "13955556666");
        type(in(forget, phone, R.id.phone_forgot_passwd_et), "new4567x");
        type(in(forget, phone, R.id.security_code), captcha(in(forget, phone, R.id.phone_forgot_bt),
                in(forget, mail, R.id.email_acquire_bt)));
        type(in(forget, mail, R.id.email_forgot_et), "runner@mail.example");
        type(in(forget, mail, R.id.security_code_et), captcha(in(forget, mail, R.id.email_acquire_bt),
                in(forget, phone, R.id.phone_forgot_bt)));
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        phone = RegisterByPhoneFragment.class;
        mail = RegisterByMailFragment.class;
        type(in(register, phone, R.id.phone_register_et), "13933334444");
        type(in(register, phone, R.id.phone_register_passwd), "pass1234");
        type(in(register, phone, R.id.security_code_et), captcha(in(register, phone, R.id.phone_acquire_bt),
                in(register, mail, R.id.email_acquire_bt)));
        type(in(register, mail, R.id.email_register_user_et), "walker7");
        type(in(register, mail, R.id.email_register_num_et), "walker7@mail.example");
        type(in(register, mail, R.id.register_passwd), "pass1234");
        type(in(register, mail, R.id.security_code), captcha(in(register, mail, R.id.email_acquire_bt),
                in(register, phone, R.id.phone_acquire_bt)));
        // Extras for the two SMS screens, which are built directly rather than reached through the
        // forms.
        Intent sent = new Intent().putExtra("phone", "13933334444").putExtra("password", "pass1234").putExtra("countryCode", "+86")
                .putExtra("country", "China");
        Activity resetSms = Robolectric.buildActivity(ForgetByPhoneResultActivity.class, sent).setup().get();
        type(resetSms.findViewById(R.id.security_code_et), "123456");
        Activity registerSms = Robolectric.buildActivity(RegisterByPhoneResultActivity.class, sent).setup().get();
        type(registerSms.findViewById(R.id.register_sms_code_et), "123456");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.account_login), "13955556666");
        type(login.findViewById(R.id.account_passwd), "abc123");

        HttpServer cloud = replaceCloud("/webapp/RlkMars/mars", ex -> { // a status that no screen lists
            // Each request body is read in full before the 200 answer is written, and the exchange
            // is closed after it.
            ex.getRequestBody().readAllBytes();
            byte[] answer = "{\"body\":{\"result\":6103}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        try {
            // Each of the seven submit buttons must open its box, close it and show the server
            // error.
            waitBoxCloses(in(forget, ForgetByPhoneFragment.class, R.id.register_button));
            waitBoxCloses(in(forget, ForgetByMailFragment.class, R.id.register_button));
            waitBoxCloses(in(register, phone, R.id.register_button));
            waitBoxCloses(in(register, mail, R.id.register_button));
            waitBoxCloses(resetSms.findViewById(R.id.next_button));
            waitBoxCloses(registerSms.findViewById(R.id.register_button));
            waitBoxCloses(login.findViewById(R.id.login_in));
        } finally {
            // Stopped in finally so a failed check does not leave port 80 held for later tests.
            cloud.stop(0);
        }
    }

    @Test
    public void leavingBeforeTheCaptchaFailsIsNoCrash() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The handler holds every request until the latch opens, then answers 500 with no body,
        // which the -1 length means.
        HttpServer cloud = replaceCloud("/webapp/RlkAccount/userCenter/api", ex -> {
            ex.getRequestBody().readAllBytes();
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            ActivityController<ForgetPasswdActivity> forget = Robolectric.buildActivity(ForgetPasswdActivity.class).setup();
            ActivityController<RegisterActivity> register = Robolectric.buildActivity(RegisterActivity.class).setup();
            // Both screens are torn down while their captcha requests are still held by the
            // handler.
            forget.pause().stop().destroy();
            register.pause().stop().destroy();
            // No active network, so the failing answers reach a phone that is offline.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            left.countDown(); // the screens' captcha requests fail when they are gone and the network is down
            // About 2 seconds of idling, 100 rounds of 20 ms, lets the late failures reach the
            // destroyed screens; the test passes if none of it throws.
            for (int i = 0; i < 100; i++) {
                AppHost.idle();
                Thread.sleep(20);
            }
        } finally {
            cloud.stop(0);
        }
    }

    /** The stand-in's place taken by a server that answers on this path as told. */
    private HttpServer replaceCloud(String path, HttpHandler answer) throws IOException {
        // The rule's server is stopped first so its address and port are free for the new one.
        server.stop();
        // Port 80 on the address the host name resolves to; a backlog of 0 leaves the system
        // default.
        HttpServer cloud = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
        // Only the given path gets a handler.
        cloud.createContext(path, answer);
        cloud.start();
        return cloud;
    }
}
