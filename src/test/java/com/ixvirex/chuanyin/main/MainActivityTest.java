/*
 * Checks that the main screen's pager, tab label colours, background colour and sliding tab line
 * follow both a tap on a tab row and a finger drag across the pager, with a logged-in user.
 */
package com.ixvirex.chuanyin.main;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshApp.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchByTapAndSwipe() {
        AppHost.loggedIn();
        MainActivity main = AppHost.openMain().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpage);
        View line = main.findViewById(R.id.tab_line);
        int width = main.getResources().getDisplayMetrics().widthPixels;

        main.findViewById(R.id.sleep_layout).performClick();
        AppHost.idle();
        assertEquals(1, pager.getCurrentItem());
        // Page 1 gets its own background colour, and only the selected tab's label takes the
        // size_external colour.
        assertEquals(0xFF6A70E8, ((ColorDrawable) main.findViewById(R.id.background_lv).getBackground()).getColor());
        assertEquals(main.getColor(R.color.size_external), ((TextView) main.findViewById(R.id.sleep_tv)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.size_base), ((TextView) main.findViewById(R.id.sports_tv)).getCurrentTextColor());
        // The four tabs are each width/4 wide, so tab 1's centre sits at width/4 + width/8, and
        // half the line's width is taken off to centre it there; on a 1080 px screen that is 270 +
        // 135 - line/2.
        assertEquals(width / 4 + width / 8 - line.getWidth() / 2,
                ((RelativeLayout.LayoutParams) line.getLayoutParams()).getMarginStart());

        pager.beginFakeDrag();
        // A negative drag moves the content left, toward page 2; 0.6 of a screen from page 1 is
        // position 1.6, so the line tracks it mid-drag at 1.6 * width/4.
        pager.fakeDragBy(-width * 0.6f);
        assertEquals((int) (1.6f * width / 4) + width / 8 - line.getWidth() / 2,
                ((RelativeLayout.LayoutParams) line.getLayoutParams()).getMarginStart());
        // Released past the half-way point, the pager settles on page 2 once the looper runs.
        pager.endFakeDrag();
        AppHost.idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getColor(R.color.size_external), ((TextView) main.findViewById(R.id.rank_tv)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.size_base), ((TextView) main.findViewById(R.id.sleep_tv)).getCurrentTextColor());
    }
}
