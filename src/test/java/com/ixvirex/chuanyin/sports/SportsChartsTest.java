package com.ixvirex.chuanyin.sports;

import static com.ixvirex.chuanyin.AppHost.assertSharesScreen;
import static com.ixvirex.chuanyin.AppHost.openFromTab;
import static com.ixvirex.chuanyin.AppHost.tap;
import static com.ixvirex.chuanyin.AppHost.text;
import static com.ixvirex.chuanyin.AppHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.sleep.SleepDayDetailActivity;
import com.ixvirex.chuanyin.sleep.SleepToDaySectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(FreshApp.class)
public class SportsChartsTest {

    @Before
    public void today() {
        SportSleepItem day = new SportSleepItem();
        day.setDate(MainService.getTodayDate());
        day.setStep(8400);
        day.setKilometer(5.6f);
        day.setCalories(300);
        DataBaseUtil.insertSportSleepData(RuntimeEnvironment.getApplication(), day);
    }

    @Test
    public void historyShowsTheSelectedDayWeekAndMonth() throws Exception {
        SportsDayDetailActivity screen = openFromTab(new SportsFragment(), R.id.barchart, SportsDayDetailActivity.class);
        assertEquals("8400", text(screen, R.id.sports_wholeday_steps));
        assertEquals("5.6", text(screen, R.id.sports_today_mileage));
        assertEquals("300", text(screen, R.id.sports_wholeday_calories));

        tap(screen, R.id.plus, R.id.layout_week);
        assertEquals(screen.getString(R.string.week_sports_info), text(screen, R.id.actionbar_title));
        assertEquals("1200", text(screen, R.id.sports_average_steps));
        assertEquals("42", text(screen, R.id.sports_average_calories));

        tap(screen, R.id.plus, R.id.layout_month);
        assertEquals("280", text(screen, R.id.sports_m_average_steps));
        assertEquals("10", text(screen, R.id.sports_m_average_calories));

        screen.findViewById(R.id.minus).performClick();
        tap(screen, R.id.minus, R.id.layout_today);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_month).getVisibility());

        assertSharesScreen(screen, screen.findViewById(R.id.actionbar_setting_button));

        screen.findViewById(R.id.sport_sign).performClick();
        assertEquals(SleepDayDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void segmentsShowTheTouchedBar() throws Exception {
        SubStepsItem walk = new SubStepsItem("0900", "0930", 2000, 1.53f, 99);
        walk.setmDate(MainService.getTodayDate());
        DataBaseUtil.insertSubSteps(RuntimeEnvironment.getApplication(), walk);
        SportsToDaySectionActivity screen = openFromTab(new SportsFragment(), R.id.dashed_circle, SportsToDaySectionActivity.class);
        assertEquals("8400", text(screen, R.id.sports_wholeday_steps));

        View bars = screen.findViewById(R.id.subSportView);
        touch(screen, bars, MotionEvent.ACTION_DOWN, bars.getWidth() * 555f / 1440);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subStep_lv).getVisibility());
        assertEquals("2000", text(screen, R.id.subStep_tv));
        assertEquals("30", text(screen, R.id.subSportTime_tv));
        assertEquals("1.53", text(screen, R.id.subSportKil_tv));
        touch(screen, bars, MotionEvent.ACTION_UP, bars.getWidth() * 555f / 1440);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.subStep_lv).getVisibility());

        screen.findViewById(R.id.sport_sign).performClick();
        assertEquals(SleepToDaySectionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
