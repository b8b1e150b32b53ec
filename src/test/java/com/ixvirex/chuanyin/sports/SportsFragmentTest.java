/*
 * Tests the Sports tab against a Band that lives in Robolectric's Bluetooth shadows, with a cloud
 * rule for the account. The tests cover a band found by the search screen and read without a pull,
 * the middle pull that reads the band into the database and the tab, a pull with no band, and the
 * sync reminder. Records given to the band through setSteps, addSegment and addSleep are sent only
 * when the app writes COMMAND_READ, and band.getCommands shows how many reads the app made. The
 * band answers through the main looper, so each test runs idle or idleFor before it asserts.
 */
package com.ixvirex.chuanyin.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.guidepage.DeviceSearchFirstActivity;
import com.ixvirex.chuanyin.guidepage.SyncDeviceDataReminderActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Band;

@RunWith(FreshApp.class)
public class SportsFragmentTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once when the test object is built, in the same form setSteps and the database queries
     * use.
     */
    private final String today = MainService.getTodayDate();
    private final Band band = new Band(AppHost.BAND);
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
    }

    /** The Sports tab (the Sleep tab has views of the same ids). */
    private View tab() {
        return main.findViewById(R.id.sport_pull_bt);
    }

    private int visibility(int id) {
        // The lookup starts from the Sports tab because the Sleep tab has views with the same ids.
        return tab().findViewById(id).getVisibility();
    }

    @Test
    public void bandConnectedByTheSearchIsReadWithoutAPull() throws Exception {
        band.setSteps(1234, today);
        // The night runs from 22:30 on the previous sleep date to 06:30 on today's, with the turn
        // data SleepFragmentTest uses.
        band.addSleep(0, Long.parseLong(MainService.getSleepPreDate().substring(0, 8) + "223000"),
                Long.parseLong(MainService.getSleepTodayDate().substring(0, 8) + "063000"),
                "5|40|3|0|30|2|1|50|4|4|3|60|2|1|30|10");
        // setup() carries the search screen through create, start and resume, using the intent
        // AppHost.started returns for it.
        ActivityController<DeviceSearchFirstActivity> search = Robolectric.buildActivity(DeviceSearchFirstActivity.class,
                AppHost.started(DeviceSearchFirstActivity.class)).setup();
        band.advertise();
        // One advert, then 20 seconds of idling, give the search time to scan, connect and finish.
        AppHost.idleFor(20);
        AppHost.waitFor(search.get()::isFinishing);
        search.destroy();
        main = AppHost.openMain().get();
        AppHost.idleFor(1);
        // The app wrote exactly one READ, the one that follows the connection, with no pull
        // involved.
        assertEquals(Arrays.asList(BleManagerService.COMMAND_READ), band.getCommands());
        assertEquals(1234, DataBaseUtil.querySportSleepData(app, today, today).get(0).getStep());
        assertEquals("1234", AppHost.text(tab(), R.id.steps_sport));
        main.findViewById(R.id.sleep_layout).performClick();
        AppHost.idle();
        // The night read together with the steps also reaches the Sleep tab.
        assertEquals("22:30", AppHost.text(main, R.id.asleep_time));
    }

    @Test
    public void pullMiddleReadsTheBandIntoTheDatabaseAndTheTab() throws Exception {
        String lastNight = MainService.getTodayDateSleepStart();
        String thisMorning = MainService.getTodayDateSleepeEnd();
        String asleep = lastNight.substring(0, 8) + "223000";
        // The connection's own read picks up 1000 steps. The count is then changed to 1234, so
        // only the pull's read can show 1234.
        band.setSteps(1000, today);
        AppHost.connect(band);
        main = AppHost.openMain().get();
        // The connection's own read.
        AppHost.idleFor(1);
        band.setSteps(1234, today);
        band.addSegment(300, today, "0800", "0830");
        band.addSleep(0, Long.parseLong(asleep), Long.parseLong(thisMorning.substring(0, 8) + "063000"),
                "30|2|1|0|1|3|25|2|0|0|1|4|28|3|2|40");
        // The 1 asks for the middle pull, the one that reads the band.
        AppHost.pull(tab(), 1);
        assertEquals(View.VISIBLE, visibility(R.id.sync_device_data_rl));
        assertEquals(View.GONE, visibility(R.id.consume_energy_rl));
        // While that read is pending, the loading panel replaces the energy panel.
        assertEquals(app.getString(R.string.sync_device_data_loading), AppHost.text(tab(), R.id.sync_device_data_tv));

        // The first pull after connecting asks for a read 8 s later.
        AppHost.idleFor(8);
        assertEquals(Arrays.asList(BleManagerService.COMMAND_READ, BleManagerService.COMMAND_READ), band.getCommands());
        assertEquals(View.GONE, visibility(R.id.sync_device_data_rl));
        assertEquals(View.VISIBLE, visibility(R.id.consume_energy_rl));
        // 1234 steps of 170 * 0.45 cm: 944 m; 60 kg over 944 m: 58 kcal; 12 % of 10000.
        assertEquals("1234", AppHost.text(tab(), R.id.steps_sport));
        // 944 m is shown in kilometres with two decimals.
        assertEquals("0.94", AppHost.text(tab(), R.id.distancevalue));
        assertEquals("58", AppHost.text(tab(), R.id.calvalue));
        // 1234 of a 10000 goal is 12.34 %, shown as 12.
        assertEquals("12", AppHost.text(tab(), R.id.targetvalue));
        assertEquals("10000", AppHost.text(tab(), R.id.goals_value));
        assertEquals(1234, Tools.getLocalStep());
        assertEquals(1234, DataBaseUtil.querySportSleepData(app, today, today).get(0).getStep());
        assertEquals(300, DataBaseUtil.querySubSportSteps(app, today).get(0).getSteps());
        // Both segment queries, the plain one and the one for the view, return the segment the
        // band sent.
        assertEquals(300, DataBaseUtil.querySubSportStepsForView(app, today).get(0).getSteps());
        assertEquals(asleep, DataBaseUtil.getSleepItem(app, lastNight, thisMorning).get(0).getStartT());
        // The read's timeout was called off.
        AppHost.idleFor(20);
        // Another 20 seconds pass, yet only the completion toast appears and no timeout toast.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.get_complete)));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connect_time_out)));
    }

    @Test
    public void pullMiddleWithoutBandAsksToConnect() throws Exception {
        main = AppHost.openMain().get();
        AppHost.pull(tab(), 1);
        assertEquals(app.getString(R.string.ps_connect_device), ShadowToast.getTextOfLatestToast());
        // With no band, the pull shows only the toast and never shows the loading panel.
        assertEquals(View.GONE, visibility(R.id.sync_device_data_rl));
    }

    @Test
    public void syncReminderShowsOnceWhileConnected() throws Exception {
        AppHost.connect(band);
        main = AppHost.openMain().get();
        main.findViewById(R.id.sleep_layout).performClick();
        AppHost.idle();
        // The first visit to the Sleep tab while the band is connected starts the reminder.
        assertNotNull(AppHost.started(SyncDeviceDataReminderActivity.class));
        main.findViewById(R.id.sports_layout).performClick();
        AppHost.idle();
        // Going back to the Sports tab starts no further reminder.
        assertNull(AppHost.started(SyncDeviceDataReminderActivity.class));
    }
}
