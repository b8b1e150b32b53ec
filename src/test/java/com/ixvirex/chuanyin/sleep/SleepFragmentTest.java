package com.ixvirex.chuanyin.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.main.MainScreen;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepFragmentTest {
    private final MainScreen screen = new MainScreen();

    @After
    public void tearDown() {
        screen.close();
    }

    private String text(int id) {
        return ((TextView) screen.activity.findViewById(id)).getText().toString();
    }

    private String startedActivity() {
        return shadowOf(screen.app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void lastNightShowsOnSleepTab() throws Exception {
        screen.open(false);
        screen.activity.findViewById(R.id.sleep_layout).performClick();
        // 16 half hours; 11 of them with 22 turns or fewer are deep sleep.
        screen.sendSleep("22:30", "06:30", "5|40|3|0|30|2|1|50|4|4|3|60|2|1|30|10");

        assertEquals("8", text(R.id.sleep_hour));
        assertEquals("0", text(R.id.sleep_minute));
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
        screen.open(false);
        MainScreen.afterStartSync();
        screen.sendSleep("23:00", "07:00", "5|40|3|0|30|2|1|50|4|4|3|60|2|1|30|10");
        String query = "mcd=104004&startDate=20160101&uid=" + Tools.getUserUid() + "&imei=" + Tools.getPhoneImei(screen.app);
        assertTrue(MainScreen.post(query).contains("\"sleepList\":[]"));

        screen.activity.findViewById(R.id.sleep_layout).performClick();
        MainScreen.pull(screen.activity.findViewById(R.id.sleep_pull_bt), 2);
        String night = "\"sleepStartTime\":\"" + MainScreen.day(-1, "yyyyMMdd") + "230000\"";
        assertTrue(MainScreen.cloudAnswer(query, night).contains(night));
    }

    @Test
    public void ringAndChartOpenTheDetailScreens() throws Exception {
        screen.open(false);
        screen.activity.findViewById(R.id.sleep_pull_bt).findViewById(R.id.dashed_circle).performClick();
        assertEquals(SleepToDaySectionActivity.class.getName(), startedActivity());
        screen.activity.findViewById(R.id.sleep_pull_bt).findViewById(R.id.barchart).performClick();
        assertEquals(SleepDayDetailActivity.class.getName(), startedActivity());
    }
}
