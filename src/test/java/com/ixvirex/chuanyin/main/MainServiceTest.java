package com.ixvirex.chuanyin.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.running.SportSleepItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final MainScreen screen = new MainScreen();

    @Test
    public void sleepFrom21CountsForTheNextDay() {
        Robolectric.setupService(MainService.class);
        screen.sendSleep("21:00", "06:00", "5|40|3");
        screen.sendSleep("20:59", "06:00", "5|40|3");
        List<SportSleepItem> today = DataBaseUtil.querySleepData(screen.app, MainScreen.day(0, "yyyyMMdd"),
                MainScreen.day(0, "yyyyMMdd"));
        List<SportSleepItem> yesterday = DataBaseUtil.querySleepData(screen.app, MainScreen.day(-1, "yyyyMMdd"),
                MainScreen.day(-1, "yyyyMMdd"));
        assertEquals(1, today.size());
        assertEquals(MainScreen.day(-1, "yyyyMMdd") + "210000", today.get(0).getStartT());
        assertEquals(1, yesterday.size());
        assertEquals(MainScreen.day(-1, "yyyyMMdd") + "205900", yesterday.get(0).getStartT());
    }

    @Test
    public void secondRecordOfTheDayUpdatesTheFirst() {
        Robolectric.setupService(MainService.class);
        for (String steps : new String[] {"1000", "2500"}) {
            Intent sport = new Intent("com.zhuoyou.plugin.running.sport");
            sport.putExtra("statistics", 2);
            sport.putExtra("content", steps + "|" + MainService.getTodayDate());
            screen.app.sendBroadcast(sport);
            MainScreen.idle();
        }
        List<SportSleepItem> days = DataBaseUtil.querySportAllData(screen.app, MainService.getTodayDate());
        assertEquals(1, days.size());
        assertEquals(2500, days.get(0).getStep());
    }
}
