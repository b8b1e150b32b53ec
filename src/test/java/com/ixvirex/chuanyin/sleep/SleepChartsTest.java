/*
 * Tests the sleep screens reached from the Sleep tab. SleepDayDetailActivity shows day, week and
 * month history, SleepToDaySectionActivity shows last night's half-hour blocks, and the scrolling
 * MiSleepColumnarView and MiSleepSectionColumnarView charts are tested on their own. Most tests
 * store a night with lastNight before openFromTab launches a screen, so the screen finds that
 * night in the database when it is created. Touches go in through AppHost.gesture and touch, and
 * the test runs frames or drawn before reading a result, so animations and listener calls have
 * happened.
 */
package com.ixvirex.chuanyin.sleep;

import static com.ixvirex.chuanyin.AppHost.assertSharesScreen;
import static com.ixvirex.chuanyin.AppHost.drawn;
import static com.ixvirex.chuanyin.AppHost.frames;
import static com.ixvirex.chuanyin.AppHost.gesture;
import static com.ixvirex.chuanyin.AppHost.openFromTab;
import static com.ixvirex.chuanyin.AppHost.tap;
import static com.ixvirex.chuanyin.AppHost.text;
import static com.ixvirex.chuanyin.AppHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.SportsDayDetailActivity;
import com.ixvirex.chuanyin.sports.SportsToDaySectionActivity;
import com.lemon.cx.micolumnar.MiSleepColumnarData;
import com.lemon.cx.micolumnar.MiSleepColumnarView;
import com.lemon.cx.micolumnar.MiSleepSectionColumnarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(FreshApp.class)
public class SleepChartsTest {

    /** Last night, from start (HHmmss) yesterday to end today, as the band's sync stores it. */
    private static void lastNight(String start, String end, String turns, int sleep, int deep, int light) {
        SportSleepItem night = new SportSleepItem();
        // substring(0, 8) keeps the yyyyMMdd digits. The record is dated today's sleep date,
        // starts on the previous sleep date and ends on today's, so it is the night that ended
        // this morning.
        night.setDate(MainService.getSleepTodayDate().substring(0, 8));
        night.setStartT(MainService.getSleepPreDate().substring(0, 8) + start);
        night.setEndT(MainService.getSleepTodayDate().substring(0, 8) + end);
        // The turn data is pipe-separated values. segmentsShowTheTouchedBlock relies on the
        // pattern "5|40" giving a deep block followed by a light one.
        night.setTurnData(turns);
        // The three durations are in seconds: for example 27000 is 7 h 30 min, 10800 is 3 h and
        // 16200 is 4 h 30 min.
        night.setSleepT(sleep);
        night.setDSleepT(deep);
        night.setWSleepT(light);
        DataBaseUtil.insertSleepItem(RuntimeEnvironment.getApplication(), night);
    }

    @Test
    public void historyShowsTheSelectedDayWeekAndMonth() throws Exception {
        // 23:15 to 06:45 is 7.5 hours, which matches 27000 s of sleep: 10800 s of deep sleep plus
        // 16200 s of light sleep.
        lastNight("231500", "064500", "5|40|5|40", 27000, 10800, 16200);
        SleepDayDetailActivity screen = openFromTab(new SleepFragment(), R.id.barchart, SleepDayDetailActivity.class);
        assertEquals("7", text(screen, R.id.sleep_time_hour));
        assertEquals("30", text(screen, R.id.sleep_time_minute));
        // Deep sleep is exactly 3 hours, so only its hour field is checked.
        assertEquals("3", text(screen, R.id.deep_sleep_time_hour));
        assertEquals("4", text(screen, R.id.light_sleep_time_hour));
        assertEquals("30", text(screen, R.id.light_sleep_time_minute));
        assertEquals("23", text(screen, R.id.gosleep_time_hour));
        assertEquals("15", text(screen, R.id.gosleep_time_min));
        assertEquals("6", text(screen, R.id.wakeup_time_hour));
        assertEquals("45", text(screen, R.id.wakeup_time_min));
        // The chart draws its target line, the dashed orange one.
        ShadowCanvas chart = drawn(screen.findViewById(R.id.mview));
        boolean targetLine = false;
        for (int i = 0; i < chart.getPathPaintHistoryCount(); i++) {
            // Every path paint is scanned, and |= keeps the flag true once one path has the target
            // colour.
            targetLine |= chart.getDrawnPathPaint(i).getColor() == 0xFFFFA500;
        }
        assertTrue(targetLine);

        tap(screen, R.id.plus, R.id.layout_week);
        assertEquals(screen.getString(R.string.sleep_week_detect_title), text(screen, R.id.actionbar_title));
        // The week's average is 27000 s over 7 days, 3857 s, which gives 1 h 4 min.
        assertEquals("1", text(screen, R.id.sleep_average_time_hour));
        assertEquals("4", text(screen, R.id.sleep_average_time_minute));

        tap(screen, R.id.plus, R.id.layout_month);
        // The month's average is 27000 s over 30 days, 900 s, which gives 15 minutes with a zero
        // hour, so only the minutes are checked.
        assertEquals("15", text(screen, R.id.sleep_m_average_time_minute));

        // minus steps back from the month view to the week view.
        tap(screen, R.id.minus, R.id.layout_week);

        screen.findViewById(R.id.sleep_sign).performClick();
        assertEquals(SportsDayDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Switching to the sports history finishes this screen, so the two detail screens do not
        // pile up on the back stack.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void historyLeavesOutANightWithNoStartTime() throws Exception {
        // This record has a date but no start time. It is stored before the real night, and the
        // assertions show the day view still uses the real night.
        SportSleepItem noStart = new SportSleepItem();
        noStart.setDate(MainService.getSleepTodayDate().substring(0, 8));
        DataBaseUtil.insertSleepItem(RuntimeEnvironment.getApplication(), noStart);
        lastNight("231500", "064500", "5|40|5|40", 27000, 10800, 16200);
        SleepDayDetailActivity screen = openFromTab(new SleepFragment(), R.id.barchart, SleepDayDetailActivity.class);
        assertEquals("7", text(screen, R.id.sleep_time_hour));
        assertEquals("23", text(screen, R.id.gosleep_time_hour));
    }

    @Test
    public void newDaysShowInTheShownWeek() throws Exception {
        SleepDayDetailActivity screen = openFromTab(new SleepFragment(), R.id.barchart, SleepDayDetailActivity.class);
        tap(screen, R.id.plus, R.id.layout_week);
        MiSleepColumnarView chart = screen.findViewById(R.id.mview);
        // No night is stored in this test, so the data goes straight into the chart: 50400 s (14
        // h) of sleep today, which averages 7200 s, 2 h, over the 7-day week.
        chart.setData(new ArrayList<>(Arrays.asList(new MiSleepColumnarData(Calendar.getInstance(), 50400, 25200, 25200, 0, 0))));
        // Running frames lets the chart pass the new data on to the screen's average fields.
        frames(screen);
        assertEquals("2", text(screen, R.id.sleep_average_time_hour));
    }

    @Test
    public void aTouchHoldsFlyingBarsWhereTheyAre() throws Exception {
        lastNight("231500", "064500", "5|40|5|40", 27000, 10800, 16200);
        SleepDayDetailActivity screen = openFromTab(new SleepFragment(), R.id.barchart, SleepDayDetailActivity.class);
        // A quick swipe towards earlier days, a finger put on the flying bars and moved a pixel.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE};
        gesture(screen.findViewById(R.id.mview), actions, 200, 225, 250, 250, 200, 201);
        frames(screen);
        // After the animation frames the screen still shows last night's 7 hours, so the held bars
        // did not move the selection to another day.
        assertEquals("7", text(screen, R.id.sleep_time_hour));
    }

    @Test
    public void sectionBarsFollowAFingerBackFromTheLeftEnd() {
        MiSleepSectionColumnarView bars = new MiSleepSectionColumnarView(RuntimeEnvironment.getApplication());
        // This view is not inside a layout, so it is measured and laid out by hand at 1080 by 400
        // px.
        bars.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bars.layout(0, 0, 1080, 400);
        MiSleepColumnarData[] centred = new MiSleepColumnarData[1];
        // The listener gets the day under the centre. A one-element array lets the lambda store
        // that day.
        bars.setListener(day -> centred[0] = day);
        // The first bar stops 478 px in; the finger goes on past that and comes back 10 px, which
        // leaves the third of the 30 days (27 days ago) under the centre.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        gesture(bars, actions, 100, 400, 700, 690);
        drawn(bars);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -27);
        // Only the day of the year is compared, so the time of day in either Calendar does not
        // matter.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), centred[0].getDate().get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void segmentsShowTheTouchedBlock() throws Exception {
        // 30-minute blocks (algorithm type 0): deep 23:00, light 23:30, deep 0:00, ... until 2:00.
        assertEquals(0, Tools.getSleepAlgorithmType());
        // 23:00 to 02:00 is 3 hours, six half-hour blocks, one for each of the six turn values.
        // 10800 s of sleep splits into 5400 s of deep sleep and 5400 s of light sleep.
        lastNight("230000", "020000", "5|40|5|40|5|40", 10800, 5400, 5400);
        SleepToDaySectionActivity screen = openFromTab(new SleepFragment(), R.id.dashed_circle, SleepToDaySectionActivity.class);
        assertEquals("3", text(screen, R.id.sleep_time_hour));
        assertEquals("1", text(screen, R.id.deep_sleep_time_hour));
        assertEquals("30", text(screen, R.id.deep_sleep_time_minute));
        // The stored start and end times are shown as HH:mm text.
        assertEquals("23:00", text(screen, R.id.gosleep_describe));
        assertEquals("02:00", text(screen, R.id.wakeup_describe));

        View blocks = screen.findViewById(R.id.subSLeepView);
        int margin = Tools.dip2px(screen, 16);
        // The block strip starts after a 16 dp margin, and its remaining width covers the 180
        // minutes. An x at 45 of those minutes is 23:45, which falls in the second block, the
        // light one from 23:30 to 0:00.
        touch(screen, blocks, MotionEvent.ACTION_DOWN, margin + (blocks.getWidth() - margin) * 45f / 180);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subSleepType_lv).getVisibility());
        assertEquals(screen.getString(R.string.light_sleep), text(screen, R.id.subSleepType_tv));
        assertEquals("23:30", text(screen, R.id.subSleepSHour_tv) + ":" + text(screen, R.id.subSleepSMin_tv));
        // Hour and minute sit in separate views, and the end hour shows as "0", not "00".
        assertEquals("0:00", text(screen, R.id.subSleepEHour_tv) + ":" + text(screen, R.id.subSleepEMin_tv));
        // ACTION_UP hides the panel whatever its x, so 0 is enough here.
        touch(screen, blocks, MotionEvent.ACTION_UP, 0);
        // The panel becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.subSleepType_lv).getVisibility());

        // The sleep_sign button switches to the sports section screen; unlike the history screen,
        // this test does not check that the screen finishes.
        screen.findViewById(R.id.sleep_sign).performClick();
        assertEquals(SportsToDaySectionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabSharesItsScreen() throws Exception {
        FragmentActivity host = AppHost.host(new SleepFragment());
        // On the Sleep tab the share button is R.id.share inside the tab's own host.
        assertSharesScreen(host, host.findViewById(R.id.share));
    }
}
