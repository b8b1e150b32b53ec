/*
 * Tests the Sleep tab of the main screen after a real register and login against the AppHost.Cloud
 * server. One test checks that a night read from the band fills in the tab's figures. The other
 * checks that a pull on the tab uploads the stored night to the server. The @Before method opens
 * the main screen and taps sleep_layout, so every test starts on the Sleep tab.
 */
package com.ixvirex.chuanyin.sleep;

import static org.junit.Assert.assertEquals;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshApp.class)
public class SleepFragmentTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();
    private MainActivity main;

    @Before
    public void openSleepTab() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        // The login needs the account that the register call just created on the server.
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        main = AppHost.openMain().get();
        main.findViewById(R.id.sleep_layout).performClick();
    }

    private String text(int id) {
        // Ids are looked up in the whole main activity.
        return AppHost.text(main, id);
    }

    @Test
    public void lastNightShowsOnSleepTab() throws Exception {
        // 16 half hours; 11 of them with 22 turns or fewer are deep sleep.
        AppHost.bandNight("22:30", "06:30", "5|40|3|0|30|2|1|50|4|4|3|60|2|1|30|10");

        // 22:30 to 06:30 is 8 hours, the same as the 8 h goal checked below.
        assertEquals("8", text(R.id.sleep_hour));
        assertEquals("0", text(R.id.sleep_minute));
        // 11 deep half-hours give 5 h 30 min, and the other 5 give the 2 h 30 min of light sleep.
        assertEquals("5", text(R.id.deep_sleep_hour));
        assertEquals("30", text(R.id.deep_sleep_minute));
        assertEquals("2", text(R.id.light_sleep_hour));
        assertEquals("30", text(R.id.light_sleep_minute));
        assertEquals("69.0", text(R.id.sleep_efficency));
        assertEquals("22:30", text(R.id.asleep_time));
        assertEquals("06:30", text(R.id.awake_time));
        assertEquals("8", text(R.id.sleep_goal_hour_tv));
        assertEquals("0", text(R.id.sleep_goal_min_tv));
    }

    @Test
    public void pullRightUploadsLastNightToTheCloud() throws Exception {
        // MainService's first sync: the server's time, then the sport upload and, a second later, the sleep upload.
        AppHost.waitFor(() -> !"0".equals(Tools.getServerCurrentTime()));
        // Two seconds let the first sync's sport and sleep uploads finish before the night is
        // stored, so that sync cannot be what sends it.
        AppHost.idleFor(2);
        AppHost.bandNight("23:00", "07:00", "5|40|3|0|30|2|1|50|4|4|3|60|2|1|30|10");
        // The server has no nights yet, so any night seen later must come from the pull.
        assertEquals(0, AppHost.nights().length());

        // The 2 asks for the pull that uploads, as the test's name says; SportsFragmentTest uses 1
        // for the middle pull that reads the band.
        AppHost.pull(main.findViewById(R.id.sleep_pull_bt), 2);
        // The expected JSON fragment is the previous sleep date's yyyyMMdd followed by the 230000
        // start time. The upload runs off the main thread, so the test polls for it.
        String night = "\"sleepStartTime\":\"" + MainService.getSleepPreDate().substring(0, 8) + "230000\"";
        AppHost.waitFor(() -> AppHost.nights().toString().contains(night));
    }
}
