package com.ixvirex.chuanyin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirex.chuanyin.ble.BleDeviceInfo;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.PersonalGoal;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import standin.Band;
import standin.CloudServer;

/**
 * What the tests need of the app's host: the part of Android that Robolectric leaves to a test
 * (the phone, the services the app starts or binds, drawing frames), what a person does (logging
 * in, pulling, tapping), and the stand-ins (the cloud server and the band).
 */
public class AppHost {
    public static final String PHONE = "13900000001";
    private static final String PASSWORD = "run123";
    public static final String IMEI = "860000000000001";
    public static final String BAND = "00:11:22:33:44:55";

    /** The cloud stand-in, running around each test (a rule). */
    public static class Cloud extends CloudServer implements TestRule {
        @Override
        public Statement apply(final Statement test, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    start();
                    try {
                        test.evaluate();
                    } finally {
                        stop();
                    }
                }
            };
        }
    }

    /**
     * The phone: it has Bluetooth LE (RunningApp reads the feature when it starts), switched on,
     * and this IMEI.
     */
    public static void phone(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        RunningApp.isBLESupport = true;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    /** Logged in as LoginActivity leaves the app before it opens the device search, without the cloud. */
    public static Application loggedIn() {
        phone(IMEI);
        Application app = RuntimeEnvironment.getApplication();
        PersonalConfig config = Tools.getPersonalConfig();
        config.setHeight(170);
        config.setWeight("60.0");
        Tools.updatePersonalConfig(config);
        PersonalGoal goal = new PersonalGoal();
        goal.setStep(8000);
        Tools.updatePersonalGoal(goal);
        Tools.setUserUid("1");
        Tools.setUserToken("token");
        Tools.setLogin(app, true);
        Tools.setLoginDownloadData(true);
        return app;
    }

    /** Registers a phone number on the cloud stand-in as a person would (captcha key, then the code request). */
    public static void register(CloudServer server, String phone) throws Exception {
        server.setSmsClosed(true);
        String key = cloud("mcd", "109008", "model", "22").getString("key");
        cloud("mcd", "109005", "phone", phone, "password", PASSWORD, "useType", "2", "key", key, "imageCode", "");
    }

    /** Logs in through the login screen on the phone with this IMEI; the screen closes on success. */
    public static void login(String phone, String imei) throws Exception {
        phone(imei);
        waitFor(tapLogin(phone, PASSWORD)::isFinishing);
    }

    /** The login screen, with the account and password typed in and log in tapped. */
    public static Activity tapLogin(String account, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_login)).setText(account);
        ((EditText) login.findViewById(R.id.account_passwd)).setText(password);
        login.findViewById(R.id.login_in).performClick();
        return login;
    }

    /** The same account logs in on another phone; the stand-in's answer (the profile it keeps). */
    public static JSONObject loginElsewhere(String phone, String imei) throws Exception {
        return cloud("mcd", "101003", "username", phone, "password", RunningApp.getMD5(PASSWORD), "imei", imei);
    }

    /** Connects the band as the device search does, and lets the link come up. */
    public static void connect(Band band) {
        BleManagerService.getInstance().ConnectToDevice(new BleDeviceInfo(band.getDevice(), 0));
        idle();
    }

    /**
     * Opens the main screen as the device search does, and plays Android's part: the Bluetooth
     * service it binds answers, and the services the app starts are created.
     */
    public static ActivityController<MainActivity> openMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // Created as Android does, before the screen's first frames (whose animations move the clock on).
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> service = ReflectionHelpers.loadClass(app.getClassLoader(), started.getComponent().getClassName());
            if (service != BluetoothLeService.class) { // the bound one, created above
                Robolectric.buildService(service.asSubclass(Service.class), started).create();
            }
        }
        main.start().postCreate(null).resume().visible().topActivityResumed(true);
        idle();
        return main;
    }

    /** Taps a row of the main screen's Mine tab; returns what it starts. */
    public static Intent mineRow(int row) {
        return mineRow(openMain().get(), row);
    }

    public static Intent mineRow(MainActivity main, int row) {
        main.findViewById(R.id.mine_layout).performClick();
        idle();
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The next started screen of that class, passing over others (e.g. the sync reminder). */
    public static Intent started(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, screen).equals(next.getComponent())) {
                return next;
            }
        }
        return null;
    }

    /** The band's broadcast of one night, from HH:mm yesterday to HH:mm today. */
    public static void bandNight(String from, String to, String turns) {
        Intent night = new Intent("com.zhuoyou.plugin.running.sleep");
        night.putExtra("type", 0);
        night.putExtra("startTime", Long.parseLong(MainService.getSleepPreDate().substring(0, 8) + from.replace(":", "") + "00"));
        night.putExtra("endTime", Long.parseLong(MainService.getSleepTodayDate().substring(0, 8) + to.replace(":", "") + "00"));
        night.putExtra("subString", turns);
        RuntimeEnvironment.getApplication().sendBroadcast(night);
        idle();
    }

    /** A pull down on the view, released over its left (0), middle (1) or right (2) third. */
    public static void pull(View view, int third) {
        float x = view.getWidth() * (2 * third + 1) / 6f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 60, 600, 600};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], x, ys[i], 0));
        }
        idle();
    }

    /** A form POST to the cloud stand-in, as another phone sends it; the answer's body. */
    public static JSONObject cloud(String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webapp/RlkMars/mars").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return reply.has("body") ? reply.getJSONObject("body") : reply;
    }

    /** The sport days the stand-in keeps for the logged-in account. */
    public static JSONArray sportDays() throws Exception {
        return cloud("mcd", "104002", "startDate", "2016-01-01", "uid", Tools.getUserUid(),
                "imei", Tools.getPhoneImei(RuntimeEnvironment.getApplication())).getJSONArray("sportsList");
    }

    /** The nights the stand-in keeps for the logged-in account. */
    public static JSONArray nights() throws Exception {
        return cloud("mcd", "104004", "startDate", "20160101", "uid", Tools.getUserUid(),
                "imei", Tools.getPhoneImei(RuntimeEnvironment.getApplication())).getJSONArray("sleepList");
    }

    /** A call of the cloud SDK, waited for; its result. */
    public static HttpResult result(Consumer<HttpCallback> call) throws Exception {
        final HttpResult[] result = new HttpResult[1];
        call.accept(r -> result[0] = r);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Runs the main looper (where the cloud's answers are delivered) until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("not so after 10 s");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hosts a tab as MainActivity's pager does. */
    public static FragmentActivity host(Fragment tab) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host;
    }

    /** Hosts the tab, taps one of its icons and opens the screen it starts. */
    public static <T extends Activity> T openFromTab(Fragment tab, int icon, Class<T> screen) {
        FragmentActivity host = host(tab);
        host.findViewById(icon).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        frames(activity);
        return activity;
    }

    /** Taps the view and lets the screen's charts scroll; the screen shows the layout. */
    public static void tap(Activity screen, int id, int layout) {
        screen.findViewById(id).performClick();
        frames(screen);
        assertEquals(View.VISIBLE, screen.findViewById(layout).getVisibility());
    }

    /** A touch on the view at x, near its bottom; the screen's charts follow. */
    public static void touch(Activity screen, View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() - 1, 0));
        frames(screen);
    }

    /** A finger's events on the view at these x positions, 10 ms apart. */
    public static void gesture(View view, int[] actions, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 10, 0));
        }
    }

    /** What one draw of the view puts on a canvas. */
    public static ShadowCanvas drawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** Lets the charts' scrolling run for a while, drawing the window each frame as Android would. */
    public static void frames(Activity screen) {
        View window = screen.getWindow().getDecorView();
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Taps a share button and checks the chooser got a JPEG of the screen below its 48 dp title. */
    public static void assertSharesScreen(Activity screen, View share) throws Exception {
        share.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap picture;
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            picture = BitmapFactory.decodeStream(in);
        }
        View content = screen.findViewById(android.R.id.content);
        assertEquals(content.getWidth(), picture.getWidth());
        assertEquals(content.getHeight() - Tools.dip2px(screen, 48), picture.getHeight());
    }
}
