package com.ixvirex.chuanyin.guidepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FreshApp.class)
public class PersonalTnformationSettingActivityTest {

    private PersonalTnformationSettingActivity open() {
        AppHost.loggedIn();
        return Robolectric.buildActivity(PersonalTnformationSettingActivity.class,
                AppHost.mineRow(R.id.mine_personal_information)).setup().get();
    }

    /** Drags the wheel up by dy pixels with a finger, lets it settle; returns the row now in its middle. */
    private static String drag(WheelView wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - dy, 0));
        AppHost.idleFor(3);
        return middle(wheel);
    }

    /** The text of the selected row, which must sit in the middle of the wheel, highlighted. */
    private static String middle(WheelView wheel) {
        TextView row = (TextView) wheel.getChildAt(wheel.getSelectedItemPosition() - wheel.getFirstVisiblePosition());
        assertEquals(wheel.getHeight() / 2, (row.getTop() + row.getBottom()) / 2);
        assertEquals(Color.WHITE, row.getCurrentTextColor());
        return row.getText().toString();
    }

    private static int number(String text) {
        return Integer.parseInt(text.replaceAll("[^0-9]", ""));
    }

    @Test
    public void wizardSavesItsValuesAndOpensTheMainScreen() {
        PersonalTnformationSettingActivity activity = open();
        View next = activity.findViewById(R.id.next_bt);
        ((EditText) activity.findViewById(R.id.nickname_et)).setText(" Lily ");
        next.performClick();
        activity.findViewById(R.id.woman_img).performClick();
        next.performClick();
        AppHost.idle();
        assertEquals("1990", middle((WheelView) activity.findViewById(R.id.age_year_select)));
        int year = number(drag((WheelView) activity.findViewById(R.id.age_year_select), -60));
        assertNotEquals(1990, year);
        WheelView monthWheel = (WheelView) activity.findViewById(R.id.age_month_select);
        drag(monthWheel, 90);
        int month = monthWheel.getSelectedItemPosition() + 1;
        next.performClick();
        AppHost.idle();
        WheelView heightWheel = (WheelView) activity.findViewById(R.id.height_select);
        assertEquals("170 cm", middle(heightWheel));
        heightWheel.fling(1500);
        AppHost.idleFor(5);
        int height = number(middle(heightWheel));
        assertNotEquals(170, height);
        next.performClick();
        AppHost.idle();
        int weight = number(drag((WheelView) activity.findViewById(R.id.weight_select), 30));
        String point = drag((WheelView) activity.findViewById(R.id.weight_select_small), 120);
        next.performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Lily", Tools.getUsrName(RunningApp.getInstance()));
        PersonalConfig config = Tools.getPersonalConfig();
        assertEquals(1, config.getSex());
        assertEquals(year, config.getYear());
        assertNotEquals(1, month);
        assertEquals(month, config.getMonth());
        assertEquals(height, config.getHeight());
        assertEquals(weight + point.substring(0, 2), config.getWeight());
    }

    @Test
    public void backFromTheWeightStepGoesToTheHeightStepThenTheAgeStep() {
        PersonalTnformationSettingActivity activity = open();
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.next_bt).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weight_lv).getVisibility());
        activity.findViewById(R.id.pre_bt).performClick();
        AppHost.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.weight_lv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.height_lv).getVisibility());
        assertEquals("170 cm", middle((WheelView) activity.findViewById(R.id.height_select)));
        activity.findViewById(R.id.pre_bt).performClick();
        AppHost.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.height_lv).getVisibility());
        assertEquals("1990", middle((WheelView) activity.findViewById(R.id.age_year_select)));
    }
}
