package com.ixvirex.chuanyin.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleDeviceInfo;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.bluetooth.service.BluetoothService;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sleep.SleepFragment;
import com.ixvirex.chuanyin.sports.SportsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import sun.misc.Unsafe;

import standin.Band;
import standin.CloudServer;

/**
 * Test helper: the app from its start (login on the cloud stand-in, the band connected as the
 * search screen leaves it) to the main screen. It plays Android's part where Robolectric leaves
 * it undone: the phone's IMEI, and creating the services the app starts or binds.
 */
public class MainScreen {
    public static final String PHONE = "13800000001";
    public final CloudServer server = new CloudServer();
    public final Application app = RuntimeEnvironment.getApplication();
    public final Band band = new Band("00:11:22:33:44:55");
    public MainActivity activity;

    public MainScreen() {
        newProcess();
    }

    /**
     * Robolectric makes a new application for each test but the app's statics stay: a new process
     * is mimicked by pointing the contexts they keep at this test's application and dropping the
     * singletons.
     */
    public void newProcess() {
        try {
            Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
            for (Class<?> c : new Class<?>[] {MainService.class, SportsFragment.class, SleepFragment.class, VolleyTest.class}) {
                Field context = Class.forName(c.getName()).getDeclaredField("sContext");
                unsafe.putObject(unsafe.staticFieldBase(context), unsafe.staticFieldOffset(context), app);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ReflectionHelpers.setStaticField(MainService.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BleManagerService.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BluetoothService.class, "mInstance", null);
        MainActivity.isSyncDeviceDataDone = true;
        // A phone with Bluetooth LE, as RunningApp reads it when it starts.
        RunningApp.isBLESupport = true;
    }

    /**
     * An account on the cloud, logged in on the login screen, the band connected (or not) as the
     * device search leaves it, and MainActivity opened as the search opens it.
     */
    public MainScreen open(boolean connected) throws Exception {
        server.start();
        server.setSmsClosed(true);
        String key = post("mcd=109008&model=22").replaceAll(".*\"key\":\"([^\"]*)\".*", "$1");
        post("mcd=109005&useType=2&phone=" + PHONE + "&password=abc123&imageCode=x&key=" + key);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_login)).setText(PHONE);
        ((EditText) login.findViewById(R.id.account_passwd)).setText("abc123");
        login.findViewById(R.id.login_in).performClick();
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            idle();
            Thread.sleep(20);
        }
        if (!login.isFinishing()) {
            throw new AssertionError("not logged in: " + ShadowToast.getTextOfLatestToast());
        }
        if (connected) {
            BleManagerService.getInstance().ConnectToDevice(new BleDeviceInfo(band.getDevice(), 0));
            idle();
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class),
                    intent).create().startCommand(0, 1);
        }
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the search and permission screens the login screen opened
        }
        return this;
    }

    /** Waits (bounded) for the cloud's answers, which Volley delivers on the main looper. */
    public static void waitFor(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 20) {
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for MainService's first cloud sync: the server time, then the sport upload and, a
     * second later, the sleep upload.
     */
    public static void afterStartSync() throws InterruptedException {
        for (int i = 0; i < 500 && "0".equals(Tools.getServerCurrentTime()); i++) {
            idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(1000);
    }

    /** A pull down on the view, released over its left (0), middle (1) or right (2) third. */
    public static void pull(View view, int third) {
        float x = view.getWidth() * (2 * third + 1) / 6f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {10, 60, 600, 600};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** The band's broadcast of one night, from HH:mm of the day before to HH:mm today. */
    public void sendSleep(String from, String to, String turns) {
        Intent sleep = new Intent("com.zhuoyou.plugin.running.sleep");
        sleep.putExtra("type", 0);
        sleep.putExtra("startTime", Long.parseLong(day(-1, "yyyyMMdd") + from.replace(":", "") + "00"));
        sleep.putExtra("endTime", Long.parseLong(day(0, "yyyyMMdd") + to.replace(":", "") + "00"));
        sleep.putExtra("subString", turns);
        app.sendBroadcast(sleep);
        idle();
    }

    public static String day(int offset, String format) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(format).format(c.getTime());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() {
        server.stop();
    }

    /** The cloud stand-in's answer to the form once it holds the text (waiting up to 10 s). */
    public static String cloudAnswer(String form, String text) throws Exception {
        String answer = post(form);
        for (int i = 0; i < 100 && !answer.contains(text); i++) {
            waitFor(100);
            answer = post(form);
        }
        return answer;
    }

    /** A form POST to the cloud stand-in; the answer's text. */
    public static String post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/webapp/RlkMars/mars").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
