package com.ixvirex.chuanyin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    @After
    public void endProcess() {
        AppHost.newProcess();
    }

    @Test
    public void pullDownOnSportsTabReadsTheBandIntoTheDatabase() throws Exception {
        Application app = AppHost.loggedIn();
        String today = MainService.getTodayDate();
        String lastNight = MainService.getTodayDateSleepStart();
        String thisMorning = MainService.getTodayDateSleepeEnd();
        String asleep = lastNight.substring(0, 8) + "223000";
        Band band = new Band(AppHost.BAND_ADDRESS);
        band.setSteps(4321, today);
        band.addSegment(300, today, "0800", "0830");
        band.addSleep(0, Long.parseLong(asleep), Long.parseLong(thisMorning.substring(0, 8) + "063000"),
                "30|2|1|0|1|3|25|2|0|0|1|4|28|3|2|40");
        MainActivity main = AppHost.openMain(AppHost.searchAndConnect(app, band)).get();

        pullDown(main.findViewById(R.id.sport_pull_bt));
        // The first read after connecting starts 8 s after the pull.
        AppHost.idleFor(8);
        assertEquals(Arrays.asList(BleManagerService.COMMAND_READ), band.getCommands());
        Context db = AppHost.database();
        assertEquals(4321, DataBaseUtil.querySportSleepData(db, today, today).get(0).getStep());
        assertEquals(300, DataBaseUtil.querySubSportSteps(db, today).get(0).getSteps());
        assertEquals(asleep, DataBaseUtil.getSleepItem(db, lastNight, thisMorning).get(0).getStartT());
        assertEquals("4321", ((TextView) main.findViewById(R.id.steps_sport)).getText().toString());
        // The read's timeout was called off.
        AppHost.idleFor(20);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.get_complete)));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connect_time_out)));
    }

    @Test
    public void mainScreenRelinksTheLostBandOnResumeAndSyncs() throws Exception {
        Application app = AppHost.loggedIn();
        String today = MainService.getTodayDate();
        Band band = new Band(AppHost.BAND_ADDRESS);
        ActivityController<MainActivity> main = AppHost.openMain(AppHost.searchAndConnect(app, band));
        band.setInRange(false);
        AppHost.idle();
        assertFalse(BleManagerService.getInstance().GetBleConnectState());
        main.pause();
        band.setInRange(true);
        band.setSteps(1234, today);
        // Back on screen, MainActivity asks for a relink; once linked, the band asks for a sync.
        main.resume();
        AppHost.idleFor(1);
        assertTrue(band.isConnected());
        assertEquals(Arrays.asList(BleManagerService.COMMAND_READ), band.getCommands());
        assertEquals(1234, DataBaseUtil.querySportSleepData(AppHost.database(), today, today).get(0).getStep());
        AppHost.idleFor(15);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connect_time_out)));
    }

    /** A finger pulls the view down from its top, in the middle, and lets go. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 400, 0));
    }
}
