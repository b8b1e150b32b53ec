package com.ixvirex.chuanyin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixvirex.chuanyin.guidepage.DeviceSearchFirstActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.PersonalGoal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Band;

/**
 * Helper of the band tests: puts the app in the state LoginActivity leaves it in, and does the
 * part of Android that Robolectric leaves to a test (Bluetooth on, starting the services the app
 * starts or binds, destroying a finished screen).
 */
public class AppHost {
    public static final String BAND_ADDRESS = "00:11:22:33:44:55";

    /**
     * A new process: Robolectric makes a new application for each test, but the app's statics
     * stay, so the service and link singletons are dropped here.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(MainService.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BleManagerService.class, "mInstance", null);
        MainActivity.isSyncDeviceDataDone = true;
    }

    /**
     * Logged in, as LoginActivity leaves the app before it opens the device search, on a phone
     * with Bluetooth LE, switched on.
     */
    public static Application loggedIn() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // RunningApp reads the feature when it starts.
        RunningApp.isBLESupport = true;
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

    /** The device search, started as LoginActivity starts it. */
    public static ActivityController<DeviceSearchFirstActivity> startSearch(Application app) {
        return Robolectric.buildActivity(DeviceSearchFirstActivity.class,
                new Intent(app, DeviceSearchFirstActivity.class)).setup();
    }

    /** Search, the band the only one found, and the screen the search opens. */
    public static Intent searchAndConnect(Application app, Band band) throws InterruptedException {
        ActivityController<DeviceSearchFirstActivity> search = startSearch(app);
        band.advertise();
        idleFor(20);
        return nextScreen(search);
    }

    /**
     * The screen the search opens (from its own thread, once the band's services are found);
     * the search, finished, is destroyed as Android would.
     */
    public static Intent nextScreen(ActivityController<DeviceSearchFirstActivity> search) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && (next == null || !search.get().isFinishing()); i++) {
            Thread.sleep(50);
            idle();
            if (next == null) {
                next = shadowOf(search.get()).getNextStartedActivity();
            }
        }
        search.destroy();
        return next;
    }

    /** MainActivity from the intent, with the services it binds and starts. */
    public static ActivityController<MainActivity> openMain(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService bound = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), bound.onBind(intent));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(started.getComponent().getClassName());
            if (service != BluetoothLeService.class) {
                Robolectric.buildService(service.asSubclass(Service.class), started).create().startCommand(0, 1);
            }
        }
        idle();
        return main;
    }

    /**
     * The context MainService writes the database through: a static it took from the first
     * application of this JVM.
     */
    public static Context database() {
        return ReflectionHelpers.getStaticField(MainService.class, "sContext");
    }

    /** The next started screen of that class, skipping others (e.g. the sync reminder). */
    public static Intent startedActivity(Class<? extends Activity> activity) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
