/*
 * Tests the sports detail screens opened from the Sports tab and the chart views they draw. The
 * @Before method stores one day for today with 8400 steps, 5.6 km and 300 kcal, which the history
 * and section screens read when they open. The other tests build a view on its own, size it with
 * laidOut, and drive it with gesture and drawn. They check that labels stay stable across redraws,
 * that each view scales its own data, and which column ends up centred after a drag.
 */
package com.ixvirex.chuanyin.sports;

import static com.ixvirex.chuanyin.AppHost.assertSharesScreen;
import static com.ixvirex.chuanyin.AppHost.drawn;
import static com.ixvirex.chuanyin.AppHost.gesture;
import static com.ixvirex.chuanyin.AppHost.openFromTab;
import static com.ixvirex.chuanyin.AppHost.tap;
import static com.ixvirex.chuanyin.AppHost.text;
import static com.ixvirex.chuanyin.AppHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.entity.SportsData;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.sleep.SleepDayDetailActivity;
import com.ixvirex.chuanyin.sleep.SleepToDaySectionActivity;
import com.ixvirex.chuanyin.view.MySportsColumnar;
import com.lemon.cx.histogra.MiHistogramSleepData;
import com.lemon.cx.histogra.MiHistogramSportView;
import com.lemon.cx.micolumnar.MiSportSectionColumnarData;
import com.lemon.cx.micolumnar.MiSportSectionColumnarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(FreshApp.class)
public class SportsChartsTest {

    @Before
    public void today() {
        SportSleepItem day = new SportSleepItem();
        day.setDate(MainService.getTodayDate());
        day.setStep(8400);
        day.setKilometer(5.6f);
        day.setCalories(300);
        // The day is stored before every test, including those that use only a view and never read
        // it.
        DataBaseUtil.insertSportSleepData(RuntimeEnvironment.getApplication(), day);
    }

    /** The view measured and laid out at this size, as its screen's layout does. */
    private static <V extends View> V laidOut(V view, int width, int height) {
        // EXACTLY specs force the given size, and layout at the origin sets the getWidth and
        // getHeight values that drawing and touch handling read.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void historyShowsTheSelectedDayWeekAndMonth() throws Exception {
        SportsDayDetailActivity screen = openFromTab(new SportsFragment(), R.id.barchart, SportsDayDetailActivity.class);
        assertEquals("8400", text(screen, R.id.sports_wholeday_steps));
        assertEquals("5.6", text(screen, R.id.sports_today_mileage));
        assertEquals("300", text(screen, R.id.sports_wholeday_calories));

        tap(screen, R.id.plus, R.id.layout_week);
        assertEquals(screen.getString(R.string.week_sports_info), text(screen, R.id.actionbar_title));
        // The week's averages are 8400 steps over 7 days, which is 1200, and 300 kcal over 7,
        // which is 42.86, shown as 42.
        assertEquals("1200", text(screen, R.id.sports_average_steps));
        assertEquals("42", text(screen, R.id.sports_average_calories));
        View chart = ((ViewGroup) screen.findViewById(R.id.mview)).getChildAt(0);
        // This week, the last column, sits under the mark at the middle.
        ShadowCanvas weeks = drawn(chart);
        // The last text drawn is taken to be the label of this week, the last column. Its centre,
        // x plus half its measured width, must lie within 1 px of the chart's middle.
        ShadowCanvas.TextHistoryEvent thisWeek = weeks.getDrawnTextEvent(weeks.getTextHistoryCount() - 1);
        assertEquals(chart.getWidth() / 2f, thisWeek.x + thisWeek.paint.measureText(thisWeek.text) / 2, 1);

        tap(screen, R.id.plus, R.id.layout_month);
        // The month's averages are 8400 steps over 30 days, which is 280, and 300 kcal over 30,
        // which is 10.
        assertEquals("280", text(screen, R.id.sports_m_average_steps));
        assertEquals("10", text(screen, R.id.sports_m_average_calories));

        // Two minus taps step back from month to week and then to today, and the month layout is
        // then hidden.
        screen.findViewById(R.id.minus).performClick();
        tap(screen, R.id.minus, R.id.layout_today);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_month).getVisibility());

        // On this screen the share button is actionbar_setting_button.
        assertSharesScreen(screen, screen.findViewById(R.id.actionbar_setting_button));

        screen.findViewById(R.id.sport_sign).performClick();
        assertEquals(SleepDayDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Switching to the sleep history finishes this screen, as the sleep screen does in the
        // other direction.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void segmentsShowTheTouchedBar() throws Exception {
        // The segment runs from 09:00 to 09:30 with 2000 steps and 1.53 km.
        SubStepsItem walk = new SubStepsItem("0900", "0930", 2000, 1.53f, 99);
        walk.setmDate(MainService.getTodayDate());
        DataBaseUtil.insertSubSteps(RuntimeEnvironment.getApplication(), walk);
        SportsToDaySectionActivity screen = openFromTab(new SportsFragment(), R.id.dashed_circle, SportsToDaySectionActivity.class);
        assertEquals("8400", text(screen, R.id.sports_wholeday_steps));

        View bars = screen.findViewById(R.id.subSportView);
        // The bars' width spans the 1440 minutes of a day, so x at 555/1440 is minute 555, 9:15,
        // inside the 9:00 to 9:30 segment.
        touch(screen, bars, MotionEvent.ACTION_DOWN, bars.getWidth() * 555f / 1440);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subStep_lv).getVisibility());
        assertEquals("2000", text(screen, R.id.subStep_tv));
        // The shown time is the segment's length in minutes: 09:00 to 09:30 is 30.
        assertEquals("30", text(screen, R.id.subSportTime_tv));
        assertEquals("1.53", text(screen, R.id.subSportKil_tv));
        // Lifting the finger hides the panel again.
        touch(screen, bars, MotionEvent.ACTION_UP, bars.getWidth() * 555f / 1440);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.subStep_lv).getVisibility());

        screen.findViewById(R.id.sport_sign).performClick();
        assertEquals(SleepToDaySectionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void columnsKeepTheirDatesOverRedraws() {
        SportsData day = new SportsData();
        day.date = "2016-05-12";
        day.score = 500;
        MySportsColumnar columns = laidOut(new MySportsColumnar(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(day)), new Handler(Looper.getMainLooper())), 480, 200);
        String label = drawn(columns).getDrawnTextEvent(0).text;
        // Drawing twice must give the same first label and must leave the data's date field as it
        // was, so drawing does not rewrite its input.
        assertEquals(label, drawn(columns).getDrawnTextEvent(0).text);
        assertEquals("2016-05-12", day.date);
    }

    @Test
    public void eachViewScalesItsOwnNight() {
        Context context = RuntimeEnvironment.getApplication();
        MiHistogramSportView first = laidOut(new MiHistogramSportView(context), 496, 100);
        MiHistogramSportView second = laidOut(new MiHistogramSportView(context), 496, 100);
        first.setSleepData(new ArrayList<>(Arrays.asList(new MiHistogramSleepData(0, 60, false),
                new MiHistogramSleepData(60, 120, true))));
        // The first view's night lasts 120 minutes and the second's 480. If the scale were shared,
        // the first view's blocks would be sized against 480 minutes.
        second.setSleepData(new ArrayList<>(Arrays.asList(new MiHistogramSleepData(0, 480, true))));
        MiHistogramSleepData[] touched = new MiHistogramSleepData[1];
        // Only the first view gets a listener, so any touch report comes from it.
        first.setSleepListener(new MiHistogramSportView.SleepListener() {
            @Override
            public void getData(MiHistogramSleepData block) {
                touched[0] = block;
            }

            @Override
            public void onTouchUp() {
            }
        });
        // The second hour of the first view's two fills the right half of its bars' width.
        gesture(first, new int[] {MotionEvent.ACTION_DOWN}, 300);
        drawn(first);
        // A start time of 60 shows that the second block, the one from minute 60 to minute 120,
        // was hit at x 300 of 496.
        assertEquals(60, touched[0].getStartTime());
    }

    @Test
    public void sectionColumnsDrawBeforeTheirData() {
        MiSportSectionColumnarView columns = laidOut(new MiSportSectionColumnarView(RuntimeEnvironment.getApplication()), 1080, 400);
        // With no data set, the view still draws and shows this zero range as its first label.
        assertEquals("00:00~00:00", drawn(columns).getDrawnTextEvent(0).text);
    }

    @Test
    public void sectionColumnsFollowAFingerBackFromTheLeftEnd() {
        MiSportSectionColumnarView columns = new MiSportSectionColumnarView(RuntimeEnvironment.getApplication());
        // Three columns are set before the layout; the second, with 1000 steps, is the one the
        // drag should centre.
        columns.setData(new ArrayList<>(Arrays.asList(new MiSportSectionColumnarData("0900", "0930", 2000, 1.53f, 99),
                new MiSportSectionColumnarData("1000", "1030", 1000, 0.7f, 50),
                new MiSportSectionColumnarData("1100", "1130", 3000, 2.1f, 150))));
        laidOut(columns, 1080, 400);
        MiSportSectionColumnarData[] centred = new MiSportSectionColumnarData[1];
        columns.setListener(column -> centred[0] = column);
        // The first column stops 382 px in; the finger goes on past that and comes back 10 px,
        // which leaves the second column under the centre.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        gesture(columns, actions, 100, 400, 600, 590);
        drawn(columns);
        // The centred column is identified by its step count.
        assertEquals(1000, centred[0].getStep());
    }
}
