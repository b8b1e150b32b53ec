/*
 * Sets up the service and checks how band data is stored. A sleep record's start hour picks the
 * date it is filed under, two step broadcasts for one day end in one row, and a step broadcast
 * sent from another package stores nothing.
 */
package com.ixvirex.chuanyin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.running.SportSleepItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(FreshApp.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startService() {
        Robolectric.setupService(MainService.class);
    }

    @Test
    public void sleepFrom21CountsForTheNextDay() {
        // The first eight characters are the date prefix that stored start times begin with, ahead
        // of the six-digit time.
        String yesterday = MainService.getSleepPreDate().substring(0, 8);
        String today = MainService.getSleepTodayDate().substring(0, 8);
        // The boundary is 21:00: a night starting then is filed under today, while 20:59 stays
        // under yesterday, though both start times carry yesterday's date.
        AppHost.bandNight("21:00", "06:00", "5|40|3");
        AppHost.bandNight("20:59", "06:00", "5|40|3");
        List<SportSleepItem> todays = DataBaseUtil.querySleepData(app, today, today);
        List<SportSleepItem> yesterdays = DataBaseUtil.querySleepData(app, yesterday, yesterday);
        assertEquals(1, todays.size());
        assertEquals(yesterday + "210000", todays.get(0).getStartT());
        assertEquals(1, yesterdays.size());
        assertEquals(yesterday + "205900", yesterdays.get(0).getStartT());
    }

    @Test
    public void secondRecordOfTheDayUpdatesTheFirst() {
        // Each broadcast carries "steps|date" for today, and the looper is run after each so they
        // are handled in order.
        for (String steps : new String[] {"1000", "2500"}) {
            Intent sport = new Intent("com.zhuoyou.plugin.running.sport");
            sport.putExtra("statistics", 2);
            sport.putExtra("content", steps + "|" + MainService.getTodayDate());
            app.sendBroadcast(sport);
            AppHost.idle();
        }
        List<SportSleepItem> days = DataBaseUtil.querySportAllData(app, MainService.getTodayDate());
        assertEquals(1, days.size());
        // The second record replaces the first rather than adding to it: 2500, not 3500.
        assertEquals(2500, days.get(0).getStep());
    }

    @Test
    public void anotherAppsRecordIsNotStored() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent sport = new Intent("com.zhuoyou.plugin.running.sport");
        sport.putExtra("statistics", 2);
        sport.putExtra("content", "1000|" + MainService.getTodayDate());
        // The same broadcast, sent from another installed package's context, leaves no sport data
        // at all; the query gives null rather than an empty list.
        app.createPackageContext(other.packageName, 0).sendBroadcast(sport);
        AppHost.idle();
        assertNull(DataBaseUtil.querySportAllData(app, MainService.getTodayDate()));
    }
}
