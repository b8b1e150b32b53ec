package com.ixvirex.chuanyin.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.CloudSession;
import com.ixvirex.chuanyin.cloud.FreshAppRunner;
import com.ixvirex.chuanyin.login.SideBar;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.CloudServer;

@RunWith(FreshAppRunner.class)
public class CityActivityTest {
    private final CloudServer server = new CloudServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedCityIsKeptByTheServerAndTheApp() throws Exception {
        server.start();
        CloudSession.register(server, "13900000001");
        CloudSession.login("13900000001", "860000000000001");
        MainActivity main = CloudSession.startMain();
        main.findViewById(R.id.mine_layout).performClick();
        main.findViewById(R.id.mine_city).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        final CityActivity city = Robolectric.buildActivity(CityActivity.class, started).setup().get();
        ListView list = (ListView) city.findViewById(R.id.country_lv_list);
        CitySortAdapter adapter = (CitySortAdapter) list.getAdapter();

        View sideBar = city.findViewById(R.id.country_sidebar); // the letter S
        float y = (Arrays.asList(SideBar.LETTERS).indexOf("S") + 0.5f) * sideBar.getHeight() / SideBar.LETTERS.length;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        int at = list.getSelectedItemPosition();
        assertTrue(((CitySortModel) adapter.getItem(at)).cityName.startsWith("S"));
        assertTrue(!((CitySortModel) adapter.getItem(at - 1)).cityName.startsWith("S"));

        ((EditText) city.findViewById(R.id.country_et_search)).setText("tianj");
        assertEquals(1, adapter.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return city.isFinishing();
            }
        });
        assertEquals("005", Tools.getCityNumber());
        assertEquals("005", CloudSession.loginElsewhere("13900000001", "860000000000002").getString("cityId"));
    }
}
