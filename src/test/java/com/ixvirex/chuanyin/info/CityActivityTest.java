/*
 * Robolectric test for CityActivity: it logs in, jumps the city list with the letter sidebar,
 * narrows the list with the search field and taps the one match. It then checks that the picked
 * city number is kept both by Tools and by the server account.
 */
package com.ixvirex.chuanyin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.login.SideBar;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

@RunWith(FreshApp.class)
public class CityActivityTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();

    @Test
    public void pickedCityIsKeptByTheServerAndTheApp() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        CityActivity city = Robolectric.buildActivity(CityActivity.class, AppHost.mineRow(R.id.mine_city)).setup().get();
        ListView list = (ListView) city.findViewById(R.id.country_lv_list);
        CitySortAdapter adapter = (CitySortAdapter) list.getAdapter();

        View sideBar = city.findViewById(R.id.country_sidebar); // the letter S
        // The vertical center of the S band: with, say, S at index 18 of 27 letters on a 540-pixel
        // bar, (18 + 0.5) × 540 / 27 = 370.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf("S") + 0.5f) * sideBar.getHeight() / SideBar.LETTERS.length;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        int at = list.getSelectedItemPosition();
        // The touch selects the first S city: the selected row starts with S and the row above
        // does not.
        assertTrue(((CitySortModel) adapter.getItem(at)).cityName.startsWith("S"));
        assertTrue(!((CitySortModel) adapter.getItem(at - 1)).cityName.startsWith("S"));

        ((EditText) city.findViewById(R.id.country_et_search)).setText("tianj");
        // The search text filters the adapter in place to a single match.
        assertEquals(1, adapter.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.waitFor(city::isFinishing);
        // Tapping it finishes the screen after saving "005" locally; a login with another IMEI
        // shows the server kept the same value.
        assertEquals("005", Tools.getCityNumber());
        assertEquals("005", AppHost.loginElsewhere(AppHost.PHONE, "860000000000002").getString("cityId"));
    }
}
