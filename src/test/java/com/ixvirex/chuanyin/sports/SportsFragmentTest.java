package com.ixvirex.chuanyin.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.guidepage.SyncDeviceDataReminderActivity;
import com.ixvirex.chuanyin.main.MainScreen;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SportsFragmentTest {
    private final MainScreen screen = new MainScreen();

    @After
    public void tearDown() {
        screen.close();
    }

    /** A view of the Sports tab (the Sleep tab has views of the same ids). */
    private View view(int id) {
        return screen.activity.findViewById(R.id.sport_pull_bt).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    private String startedActivity() {
        Intent next = shadowOf(screen.app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void bandRecordsShowOnSportsTab() throws Exception {
        screen.open(false);
        String today = MainService.getTodayDate();
        Intent sub = new Intent("com.zhuoyou.plugin.running.sport.sub");
        sub.putExtra("step", 300);
        sub.putExtra("date", today);
        sub.putExtra("start", "0800");
        sub.putExtra("end", "0830");
        screen.app.sendBroadcast(sub);
        Intent sport = new Intent("com.zhuoyou.plugin.running.sport");
        sport.putExtra("statistics", 2);
        sport.putExtra("content", "1234|" + today);
        screen.app.sendBroadcast(sport);
        MainScreen.idle();

        // 1234 steps of 170 * 0.45 cm: 944 m; 60 kg over 944 m: 58 kcal; 12 % of 10000.
        assertEquals("1234", text(R.id.steps_sport));
        assertEquals("0.94", text(R.id.distancevalue));
        assertEquals("58", text(R.id.calvalue));
        assertEquals("12", text(R.id.targetvalue));
        assertEquals("10000", text(R.id.goals_value));
        assertEquals(1234, Tools.getLocalStep());
        assertEquals(300, DataBaseUtil.querySubSportStepsForView(screen.app, today).get(0).getSteps());
    }

    @Test
    public void pullMiddleSyncsFromTheBand() throws Exception {
        screen.band.setSteps(4321, MainService.getTodayDate());
        screen.open(true);
        shadowOf(screen.app).clearBroadcastIntents();
        MainScreen.pull(view(R.id.sport_pull_bt), 1);
        assertEquals(View.VISIBLE, visibility(R.id.sync_device_data_rl));
        assertEquals(View.GONE, visibility(R.id.consume_energy_rl));
        assertEquals(screen.app.getString(R.string.sync_device_data_loading), text(R.id.sync_device_data_tv));

        // The first read after connecting is asked for 8 s after the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        boolean asked = false;
        for (Intent sent : shadowOf(screen.app).getBroadcastIntents()) {
            asked |= "com.zhuoyou.running.step.dataread".equals(sent.getAction());
        }
        assertTrue(asked);
        assertEquals(View.GONE, visibility(R.id.sync_device_data_rl));
        assertEquals(View.VISIBLE, visibility(R.id.consume_energy_rl));
        assertEquals("4321", text(R.id.steps_sport));
    }

    @Test
    public void pullMiddleWithoutBandAsksToConnect() throws Exception {
        screen.open(false);
        MainScreen.pull(view(R.id.sport_pull_bt), 1);
        assertEquals(screen.app.getString(R.string.ps_connect_device), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.sync_device_data_rl));
    }

    @Test
    public void pullRightUploadsTodayToTheCloud() throws Exception {
        screen.open(false);
        MainScreen.afterStartSync();
        SportSleepItem day = new SportSleepItem();
        day.setDate(MainService.getTodayDate());
        day.setStep(777);
        DataBaseUtil.insertSportSleepData(screen.app, day);
        String query = "mcd=104002&startDate=2016-01-01&uid=" + Tools.getUserUid() + "&imei=" + Tools.getPhoneImei(screen.app);
        assertTrue(MainScreen.post(query).contains("\"sportsList\":[]"));

        MainScreen.pull(view(R.id.sport_pull_bt), 2);
        assertTrue(MainScreen.cloudAnswer(query, "\"step\":777").contains("\"step\":777"));
    }

    @Test
    public void syncReminderShowsOnceWhileConnected() throws Exception {
        screen.open(true);
        screen.activity.findViewById(R.id.sleep_layout).performClick();
        MainScreen.idle();
        assertEquals(SyncDeviceDataReminderActivity.class.getName(), startedActivity());
        screen.activity.findViewById(R.id.sports_layout).performClick();
        MainScreen.idle();
        assertNull(startedActivity());
    }

    @Test
    public void ringAndChartOpenTheDetailScreens() throws Exception {
        screen.open(false);
        view(R.id.dashed_circle).performClick();
        assertEquals(SportsToDaySectionActivity.class.getName(), startedActivity());
        view(R.id.barchart).performClick();
        assertEquals(SportsDayDetailActivity.class.getName(), startedActivity());
    }
}
