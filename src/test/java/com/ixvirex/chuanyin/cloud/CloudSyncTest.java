package com.ixvirex.chuanyin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseContants;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.SubStepsItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.CloudServer;

/**
 * Sport and sleep days go up (MainService's loop, the Sports tab's pull-down) and come back down
 * after a login (MainActivity), against the server stand-in.
 */
@RunWith(FreshAppRunner.class)
public class CloudSyncTest {
    private static final String PHONE = "13900000001";
    private final Context app = RuntimeEnvironment.getApplication();
    private final CloudServer server = new CloudServer();
    private final String today = MainService.getTodayDate();
    private final String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .format(new Date(System.currentTimeMillis() - 86400000L));

    /** Logged in, with today's steps and last night's sleep from the band in the database. */
    @Before
    public void setUp() throws Exception {
        server.start();
        CloudSession.register(server, PHONE);
        CloudSession.login(PHONE, "860000000000001");
        SportSleepItem day = new SportSleepItem();
        day.setDate(today);
        day.setStep(4321);
        DataBaseUtil.insertSportSleepData(app, day);
        SportSleepItem sleep = new SportSleepItem();
        sleep.setDate(today.replace("-", ""));
        sleep.setStartT(yesterday.replace("-", "") + "223000");
        sleep.setEndT(today.replace("-", "") + "063000");
        sleep.setTurnData("5|30|8|4|40|2|1|35|3|6|25|2|9|30|1|50");
        sleep.setSleepT(28800);
        sleep.setDSleepT(18000);
        sleep.setWSleepT(10800);
        DataBaseUtil.insertSleepItem(app, sleep);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadedDaysShowOnAFreshAppAfterItsLogin() throws Exception {
        SportSleepItem day = new SportSleepItem();
        day.setDate(yesterday);
        day.setStep(7000);
        DataBaseUtil.insertSportSleepData(app, day);
        SubStepsItem segment = new SubStepsItem("0800", "0830", 1500, 1100f, 60);
        segment.setmDate(today);
        DataBaseUtil.insertSubSteps(app, segment);
        CloudSession.startMain(); // MainService: server time, then the sport days, then the night
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return download("104004", "20160101").getJSONArray("sleepList").length() == 1;
            }
        });

        CloudSession.end(); // a fresh app of the same account, on another phone
        app.deleteDatabase(DataBaseContants.DB_NAME);
        app.getSharedPreferences("chuanyin_settings", Context.MODE_PRIVATE).edit().clear().commit();
        CloudSession.login(PHONE, "860000000000002");
        MainActivity main = CloudSession.startMain();
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return DataBaseUtil.querySleepAllData(app, today) != null;
            }
        });
        assertEquals("4321", ((TextView) main.findViewById(R.id.steps_sport)).getText().toString());
        assertEquals(7000, DataBaseUtil.querySportSleepData(app, yesterday, yesterday).get(0).getStep());
        SubStepsItem segmentBack = DataBaseUtil.querySubSportSteps(app, today).get(0);
        assertEquals("0800", segmentBack.getStartTime());
        assertEquals(1500, segmentBack.getSteps());
        SportSleepItem sleepBack = DataBaseUtil.querySleepAllData(app, today).get(0);
        assertEquals(yesterday.replace("-", "") + "223000", sleepBack.getStartT());
        assertEquals(18000, sleepBack.getDSleepT());
    }

    @Test
    public void wifiOnlySettingHoldsUploadsBackUntilWifi() throws Exception {
        Tools.setIsOpenWifi(true); // and the phone is on mobile data
        MainActivity main = CloudSession.startMain();
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Tools.getServerTimeResult().equals("success");
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the sleep upload
        Thread.sleep(500);
        assertEquals(0, download("104002", "2016-01-01").getJSONArray("sportsList").length());
        assertEquals(0, download("104004", "20160101").getJSONArray("sleepList").length());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        CloudSession.pull(main.findViewById(R.id.sport_pull_bt), 2); // the Sports tab's "upload"
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return download("104002", "2016-01-01").getJSONArray("sportsList").length() == 1;
            }
        });
    }

    @Test
    public void uploadAfterALoginElsewhereLogsOut() throws Exception {
        final MainActivity main = CloudSession.startMain();
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Tools.getServerLastTime().equals(Tools.getServerCurrentTime());
            }
        });
        CloudSession.loginElsewhere(PHONE, "860000000000009");
        CloudSession.pull(main.findViewById(R.id.sport_pull_bt), 2); // answered 8
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.account_other_place_logout), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    /** What the stand-in keeps for this account, asked as the logged-in phone asks. */
    private JSONObject download(String mcd, String from) throws Exception {
        return CloudSession.post("mcd", mcd, "uid", Tools.getUserUid(), "imei", Tools.getPhoneImei(app), "startDate", from);
    }
}
