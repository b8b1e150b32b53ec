package com.ixvirex.chuanyin.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.RunningApp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import standin.CloudServer;

/**
 * Help for the cloud tests: an account on the server stand-in, a log-in through the app's login
 * screen, another user's phone talking to the stand-in, and waiting for replies.
 */
public class CloudSession {
    public static final String PASSWORD = "run123";
    private static ServiceController<MainService> service;

    /** Registers a phone number on the stand-in as a person would (key, then the code request). */
    public static void register(CloudServer server, String phone) throws Exception {
        server.setSmsClosed(true);
        String key = post("mcd", "109008", "model", "22").getString("key");
        post("mcd", "109005", "phone", phone, "password", PASSWORD, "useType", "2", "key", key,
                "imageCode", "");
    }

    /** Logs in through the login screen on a phone with this IMEI; the screen closes on success. */
    public static void login(String phone, String imei) throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(TelephonyManager.class)).setDeviceId(imei);
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_login)).setText(phone);
        ((EditText) login.findViewById(R.id.account_passwd)).setText(PASSWORD);
        login.findViewById(R.id.login_in).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /**
     * Opens the main screen as Android would after the band search: the Bluetooth service it binds
     * answers, and MainService, which it starts, is created.
     */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (MainService.class.getName().equals(started.getComponent().getClassName())) {
                service = Robolectric.buildService(MainService.class, started).create();
            }
        }
        return main;
    }

    /** Ends MainService as the app's process ending would, before another app starts in a test. */
    public static void end() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** The same account logs in on another phone; the app's session there ends. */
    public static JSONObject loginElsewhere(String phone, String imei) throws Exception {
        return post("mcd", "101003", "username", phone, "password", RunningApp.getMD5(PASSWORD), "imei", imei);
    }

    /** Pulls a pull-to-refresh view down from its top and lets go over a choice (0, 1 or 2). */
    public static void pull(View view, int choice) {
        float x = view.getWidth() * (2 * choice + 1) / 6f;
        float[] ys = {5, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], x, ys[i], 0));
        }
    }

    /** A form post to the stand-in, as another user's phone sends it; returns the body. */
    public static JSONObject post(String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webapp/RlkMars/mars").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        return reply.has("body") ? reply.getJSONObject("body") : reply;
    }

    /** Runs the main looper (where Volley answers) until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("no answer in 10 s");
        }
    }
}
