/*
 * Checks that a next-alarm-clock change broadcast writes to change_time how long it has been since
 * onPause_time, both kept in the gaode_location_info preferences.
 */
package com.ixvirex.chuanyin.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmChangeReceiverTest {

    @Test
    public void nextAlarmChangeKeepsTheTimeSinceThePause() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("gaode_location_info", Context.MODE_PRIVATE);
        long before = System.currentTimeMillis();
        // paused 90 s ago
        prefs.edit().putLong("onPause_time", before - 90000).commit();
        app.sendBroadcast(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        // The receiver only runs when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        long kept = prefs.getLong("change_time", -1);
        // The kept value is at least 90000 ms and at most 90000 plus the time the test took: if
        // the test takes 5 ms, it lies in [90000, 90005].
        assertTrue(kept >= 90000 && kept <= System.currentTimeMillis() - before + 90000);
    }
}
