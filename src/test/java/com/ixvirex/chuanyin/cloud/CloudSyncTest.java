/*
 * In each fresh sandbox, setUp registers and logs in a phone account and stores 4321 steps for
 * today and a night's sleep from 22:30 to 06:30. AppHost.openMain starts MainService, whose
 * uploads are checked either through the server's records or through the request bodies
 * themselves. Waits loop idleFor inside waitFor, because requests run on the app's request queue,
 * off the test thread, and their responses are handled on the main looper.
 */
package com.ixvirex.chuanyin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseContants;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.SubStepsItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sport and sleep days go up (MainService's loop, the Sports tab's pull-down) and come back down
 * after a login (MainActivity), against the server stand-in.
 */
@RunWith(FreshApp.class)
public class CloudSyncTest {
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();
    /**
     * today and yesterday are both in yyyy-MM-dd form. yesterday is the current time minus
     * 86400000 ms, which is 24 hours.
     */
    private final String today = MainService.getTodayDate();
    private final String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .format(new Date(System.currentTimeMillis() - 86400000L));

    /** Logged in, with today's steps and last night's sleep from the band in the database. */
    @Before
    public void setUp() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        SportSleepItem day = new SportSleepItem();
        day.setDate(today);
        day.setStep(4321);
        DataBaseUtil.insertSportSleepData(app, day);
        SportSleepItem sleep = new SportSleepItem();
        // Sleep rows use dates without dashes and times as yyyyMMddHHmmss, so startT is
        // yesterday's date followed by 223000, that is 22:30:00.
        sleep.setDate(today.replace("-", ""));
        sleep.setStartT(yesterday.replace("-", "") + "223000");
        sleep.setEndT(today.replace("-", "") + "063000");
        sleep.setTurnData("5|30|8|4|40|2|1|35|3|6|25|2|9|30|1|50");
        // 28800 s is the 8 hours from 22:30 to 06:30, and the deep and other sleep values set
        // below, 18000 + 10800, add up to it.
        sleep.setSleepT(28800);
        sleep.setDSleepT(18000);
        sleep.setWSleepT(10800);
        DataBaseUtil.insertSleepItem(app, sleep);
    }

    @Test
    public void uploadedDaysShowOnAFreshAppAfterItsLogin() throws Exception {
        SportSleepItem day = new SportSleepItem();
        day.setDate(yesterday);
        day.setStep(7000);
        DataBaseUtil.insertSportSleepData(app, day);
        SubStepsItem segment = new SubStepsItem("0800", "0830", 1500, 1099.5f, 60);
        segment.setmDate(today);
        DataBaseUtil.insertSubSteps(app, segment);
        AppHost.openMain(); // MainService: server time, then the sport days, then the night
        // Per the order above, the night goes up last, so one stored night means the sport days
        // were sent before it.
        AppHost.waitFor(() -> {
            AppHost.idleFor(1);
            return AppHost.nights().length() == 1;
        });

        // The app's process ends; a fresh app of the same account, on another phone.
        MainService.getInstance().onDestroy();
        // Deleting the database and clearing chuanyin_settings leaves no local copy, so every
        // value asserted afterwards must have come down from the server.
        app.deleteDatabase(DataBaseContants.DB_NAME);
        app.getSharedPreferences("chuanyin_settings", Context.MODE_PRIVATE).edit().clear().commit();
        // Logging in with a different IMEI plays the other phone on the same account.
        AppHost.login(AppHost.PHONE, "860000000000002");
        MainActivity main = AppHost.openMain().get();
        AppHost.waitFor(() -> {
            AppHost.idleFor(1);
            return DataBaseUtil.querySleepAllData(app, today) != null;
        });
        // Today's 4321 shown on the main screen can only have come back from the server, since the
        // local row was deleted.
        assertEquals("4321", AppHost.text(main, R.id.steps_sport));
        assertEquals(7000, DataBaseUtil.querySportSleepData(app, yesterday, yesterday).get(0).getStep());
        SubStepsItem segmentBack = DataBaseUtil.querySubSportSteps(app, today).get(0);
        assertEquals("0800", segmentBack.getStartTime());
        assertEquals(1500, segmentBack.getSteps());
        assertEquals(1099.5f, segmentBack.getKilometer(), 0f);
        SportSleepItem sleepBack = DataBaseUtil.querySleepAllData(app, today).get(0);
        assertEquals(yesterday.replace("-", "") + "223000", sleepBack.getStartT());
        assertEquals(18000, sleepBack.getDSleepT());
    }

    /** Two sleeps of one day go up as the day's sum; the night goes up with each half-hour block. */
    @Test
    public void sameDaySleepsAreSummedAndTheNightsBlocksAllGoUp() throws Exception {
        SportSleepItem nap = new SportSleepItem();
        nap.setDate(today.replace("-", ""));
        nap.setStartT(today.replace("-", "") + "130000");
        nap.setEndT(today.replace("-", "") + "140000");
        nap.setTurnData("5|30");
        // The nap's 3600 s plus the night's 28800 s gives the 32400 that the day's summed upload
        // must carry.
        nap.setSleepT(3600);
        DataBaseUtil.insertSleepItem(app, nap);
        List<String> sent = new ArrayList<String>(); // the day's two uploads race: read what each sent
        // The listener is called for every request the queue finishes, successful or not, and
        // getBody returns what was sent. Matching its text on the mcd field picks out the uploads.
        RunningApp.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            try {
                sent.add(new String(request.getBody(), "UTF-8"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        AppHost.openMain();
        AppHost.waitFor(() -> {
            AppHost.idleFor(1);
            // Both uploads of the day must have finished before checking. Their order is not
            // fixed, so anyMatch looks for the summed one among them.
            return sent.stream().filter(body -> body.contains("mcd=104003")).count() == 2;
        });
        assertTrue(sent.stream().anyMatch(body -> body.contains("mcd=104003") && body.contains("sleepTime=32400")));

        // The query runs straight against the server with an early startDate, so the night's
        // blocks are returned whatever today is.
        JSONArray blocks = AppHost.cloud("mcd", "104004", "startDate", "20160101", "uid", Tools.getUserUid(),
                "imei", Tools.getPhoneImei(app)).getJSONArray("subSleepList");
        assertEquals(16, blocks.length()); // 22:30 to 06:30
        for (int i = 0; i < blocks.length(); i++) {
            assertEquals(30, blocks.getJSONObject(i).getInt("sleepTime"));
        }
    }

    /** Held back on mobile data, today goes up with the Sports tab's pull-down once on Wi-Fi. */
    @Test
    public void wifiOnlySettingHoldsUploadsBackUntilWifi() throws Exception {
        Tools.setIsOpenWifi(true); // and the phone is on mobile data
        MainActivity main = AppHost.openMain().get();
        // The server-time call comes first in MainService's sequence. The extra idling and the
        // sleep give any upload that was not held back time to reach the server before the counts
        // below.
        AppHost.waitFor(() -> Tools.getServerTimeResult().equals("success"));
        AppHost.idleFor(2); // past the sleep upload
        Thread.sleep(500);
        // Zero days and zero nights show that the Wi-Fi-only setting held back both kinds of
        // upload.
        assertEquals(0, AppHost.sportDays().length());
        assertEquals(0, AppHost.nights().length());

        // Making connected Wi-Fi the active network lets the pull-down upload below go ahead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        AppHost.pull(main.findViewById(R.id.sport_pull_bt), 2); // the Sports tab's "upload"
        AppHost.waitFor(() -> AppHost.sportDays().length() == 1);
        // The row from setUp arrives on the server with its step count unchanged.
        assertEquals(4321, AppHost.sportDays().getJSONObject(0).getInt("step"));
    }

    @Test
    public void uploadAfterALoginElsewhereLogsOut() throws Exception {
        MainActivity main = AppHost.openMain().get();
        // The wait ends once MainService's startup sync has recorded the server time, so the login
        // elsewhere comes after that sync.
        AppHost.waitFor(() -> Tools.getServerLastTime().equals(Tools.getServerCurrentTime()));
        AppHost.loginElsewhere(AppHost.PHONE, "860000000000009");
        AppHost.pull(main.findViewById(R.id.sport_pull_bt), 2); // answered 8
        // On that answer the app must finish the main screen, toast the other-place logout message
        // and start LoginActivity, and the three checks after this cover each of these.
        AppHost.waitFor(main::isFinishing);
        assertEquals(app.getString(R.string.account_other_place_logout), ShadowToast.getTextOfLatestToast());
        assertNotNull(AppHost.started(LoginActivity.class));
    }
}
