/*
 * Checks that the anti-lost switch flips the static BluetoothAntiLost.isAntiLostSwitch and the
 * switch's background colour. It also checks that a newly built screen shows the state that was
 * left. FreshApp keeps the static flag from carrying over from another test.
 */
package com.ixvirex.chuanyin.antilost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(FreshApp.class)
public class BluetoothAntiLostTest {
    /**
     * These are opaque ARGB colours compared with the switch's GradientDrawable fill, so any
     * change to those colours in the app must be matched here.
     */
    private static final int ON = 0xff43a047;
    private static final int OFF = 0xffbdbdbd;

    private static int shown(ActivityController<BluetoothAntiLost> screen) {
        View view = screen.get().findViewById(R.id.anti_lost_switch);
        // The cast fails if the background is not a GradientDrawable. getDefaultColor reads the
        // fill's colour state list.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void switchTogglesAndShowsAgainOnResume() {
        AppHost.loggedIn();
        Intent intent = AppHost.mineRow(R.id.mine_anti_lost);
        ActivityController<BluetoothAntiLost> screen = Robolectric.buildActivity(BluetoothAntiLost.class, intent).setup();
        assertEquals(OFF, shown(screen));
        screen.get().findViewById(R.id.anti_lost_switch).performClick();
        assertTrue(BluetoothAntiLost.isAntiLostSwitch);
        assertEquals(ON, shown(screen));
        screen.pause().stop().destroy();

        // A second instance, built after the first is destroyed, must get its state from the
        // stored flag rather than from the old views.
        screen = Robolectric.buildActivity(BluetoothAntiLost.class, intent).setup();
        assertEquals(ON, shown(screen));
        screen.get().findViewById(R.id.anti_lost_switch).performClick();
        assertFalse(BluetoothAntiLost.isAntiLostSwitch);
        assertEquals(OFF, shown(screen));
    }
}
