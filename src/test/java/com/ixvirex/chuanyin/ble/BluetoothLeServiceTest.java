/*
 * Connects a band reporting 1000 steps, opens the main screen, then takes the band out of range
 * until the BLE service reports no connection. While MainActivity is paused, the band comes back
 * with 1234 steps. Resuming must relink and read it again, leaving 1234 in the database. idle and
 * idleFor advance the main looper, so the time-dependent steps run without real waiting.
 */
package com.ixvirex.chuanyin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Band;

@RunWith(FreshApp.class)
public class BluetoothLeServiceTest {

    @Test
    public void mainScreenRelinksTheLostBandOnResumeAndSyncs() throws Exception {
        Application app = AppHost.loggedIn();
        String today = MainService.getTodayDate();
        Band band = new Band(AppHost.BAND);
        band.setSteps(1000, today);
        AppHost.connect(band);
        ActivityController<MainActivity> main = AppHost.openMain();
        band.setInRange(false);
        AppHost.idle();
        assertFalse(BleManagerService.getInstance().GetBleConnectState());
        main.pause();
        // The band returns only while the screen is paused, so the relink being checked is the one
        // that follows resume.
        band.setInRange(true);
        band.setSteps(1234, today);
        // Back on screen, MainActivity asks for a relink; once linked, the band is read again.
        main.resume();
        AppHost.idleFor(1);
        assertTrue(band.isConnected());
        // There are exactly two reads, one from the first connection and one after the relink. Any
        // other command sent to the band makes the lists differ.
        assertEquals(Arrays.asList(BleManagerService.COMMAND_READ, BleManagerService.COMMAND_READ), band.getCommands());
        assertEquals(1234, DataBaseUtil.querySportSleepData(app, today, today).get(0).getStep());
        // Advancing further covers the later time-out window, so a connection time-out toast left
        // pending by the relink would have appeared by now.
        AppHost.idleFor(15);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.connect_time_out)));
    }
}
