/*
 * Robolectric tests for the PersonalTnformationSettingActivity wizard, whose steps collect
 * nickname, sex, birth year and month, height and weight behind one next button and one back
 * button. Wheel steps are driven with drag, which plays a finger gesture on a WheelView, or with
 * fling. middle then checks that the settled row is centered and white and returns its text, and
 * number pulls the digits out of it. The first test checks that the last step stores every value
 * through Tools, sends an upload the server keeps, and opens MainActivity; the second walks back
 * from the weight step.
 */
package com.ixvirex.chuanyin.guidepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.view.WheelView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.Band;

@RunWith(FreshApp.class)
public class PersonalTnformationSettingActivityTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();

    private PersonalTnformationSettingActivity open() {
        // The intent comes from AppHost.mineRow for the personal information row.
        return Robolectric.buildActivity(PersonalTnformationSettingActivity.class,
                AppHost.mineRow(R.id.mine_personal_information)).setup().get();
    }

    /** Drags the wheel up by dy pixels with a finger, lets it settle; returns the row now in its middle. */
    private static String drag(WheelView wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // DOWN at the wheel's center, then ten MOVE events 100 ms apart, each a tenth of dy
        // further, then UP at t + 1100 at y - dy; with dy 60 the finger passes y - 6, y - 12 up to
        // y - 60, and a negative dy drags downward.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - dy, 0));
        // Three idleFor units let the wheel finish scrolling and snap before the middle row is
        // read.
        AppHost.idleFor(3);
        return middle(wheel);
    }

    /** The text of the selected row, which must sit in the middle of the wheel, highlighted. */
    private static String middle(WheelView wheel) {
        // Children hold only the visible rows, so the selected row's child index is its position
        // minus the first visible position.
        TextView row = (TextView) wheel.getChildAt(wheel.getSelectedItemPosition() - wheel.getFirstVisiblePosition());
        // Integer halves: the row's vertical center must equal half the wheel's height.
        assertEquals(wheel.getHeight() / 2, (row.getTop() + row.getBottom()) / 2);
        assertEquals(Color.WHITE, row.getCurrentTextColor());
        return row.getText().toString();
    }

    private static int number(String text) {
        // Keeps only the digits, so "170 cm" gives 170; the text must hold at least one digit or
        // parseInt throws.
        return Integer.parseInt(text.replaceAll("[^0-9]", ""));
    }

    @Test
    public void wizardSavesAndUploadsItsValuesAndGoesBackToTheMainScreen() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        AppHost.connect(new Band(AppHost.BAND));
        PersonalTnformationSettingActivity activity = open();
        View next = activity.findViewById(R.id.next_bt);
        ((EditText) activity.findViewById(R.id.nickname_et)).setText(" Lily ");
        next.performClick();
        activity.findViewById(R.id.woman_img).performClick();
        next.performClick();
        AppHost.idle();
        // Birth year starts on 1990; the drag below must move off it.
        assertEquals("1990", middle((WheelView) activity.findViewById(R.id.age_year_select)));
        int year = number(drag((WheelView) activity.findViewById(R.id.age_year_select), -60));
        assertNotEquals(1990, year);
        WheelView monthWheel = (WheelView) activity.findViewById(R.id.age_month_select);
        drag(monthWheel, 90);
        // Positions count from 0, so position 0 is month 1; the later check that month is not 1
        // proves the drag moved the wheel.
        int month = monthWheel.getSelectedItemPosition() + 1;
        next.performClick();
        AppHost.idle();
        WheelView heightWheel = (WheelView) activity.findViewById(R.id.height_select);
        assertEquals("170 cm", middle(heightWheel));
        // A fling rather than a drag, with idleFor(5) to let it slow down and snap.
        heightWheel.fling(1500);
        AppHost.idleFor(5);
        int height = number(middle(heightWheel));
        assertNotEquals(170, height);
        next.performClick();
        AppHost.idle();
        int weight = number(drag((WheelView) activity.findViewById(R.id.weight_select), 30));
        // The second weight wheel holds the part after the point; its row text is kept as a
        // string.
        String point = drag((WheelView) activity.findViewById(R.id.weight_select_small), 120);
        // A one-element array so the request listener lambda can set the flag.
        final boolean[] uploaded = {false};
        RunningApp.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            try {
                // Any finished request whose body contains that text counts as the upload; getBody
                // may throw AuthFailureError, which the listener turns into an AssertionError.
                uploaded[0] |= new String(request.getBody()).contains("mcd=103001");
            } catch (AuthFailureError e) {
                throw new AssertionError(e);
            }
        });
        // The listener is added before this last click so the upload request cannot finish unseen.
        next.performClick();

        // The wizard starts MainActivity at once on the last click.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Android brings the main screen under the wizard back (closing the wizard) rather than stacking a second.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                activity.getPackageManager().resolveActivity(main, 0).activityInfo.launchMode);
        assertEquals("Lily", Tools.getUsrName(RunningApp.getInstance()));
        PersonalConfig config = Tools.getPersonalConfig();
        assertEquals(1, config.getSex());
        assertEquals(year, config.getYear());
        assertNotEquals(1, month);
        assertEquals(month, config.getMonth());
        assertEquals(height, config.getHeight());
        // The stored weight is a string: the integer wheel's number followed by the first two
        // characters of the decimal wheel's row.
        assertEquals(weight + point.substring(0, 2), config.getWeight());
        AppHost.waitFor(() -> uploaded[0]);
        // Logging in with another IMEI returns the profile the server kept; its age field holds
        // the birth year.
        JSONObject kept = AppHost.loginElsewhere(AppHost.PHONE, "860000000000002");
        assertEquals("Lily", kept.getString("name"));
        assertEquals(1, kept.getInt("sex"));
        assertEquals(year, kept.getInt("age"));
        assertEquals(height, kept.getInt("height"));
        assertEquals(config.getWeight(), kept.getString("weight"));
    }

    @Test
    public void backFromTheWeightStepGoesToTheHeightStepThenTheAgeStep() {
        AppHost.loggedIn();
        PersonalTnformationSettingActivity activity = open();
        // Four clicks with no input go from the nickname step through sex, age and height to the
        // weight step.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.next_bt).performClick();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weight_lv).getVisibility());
        activity.findViewById(R.id.pre_bt).performClick();
        AppHost.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.weight_lv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.height_lv).getVisibility());
        // Back on the height step the wheel still shows 170 cm, and one more back shows 1990 on
        // the age step.
        assertEquals("170 cm", middle((WheelView) activity.findViewById(R.id.height_select)));
        activity.findViewById(R.id.pre_bt).performClick();
        AppHost.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.height_lv).getVisibility());
        assertEquals("1990", middle((WheelView) activity.findViewById(R.id.age_year_select)));
    }
}
