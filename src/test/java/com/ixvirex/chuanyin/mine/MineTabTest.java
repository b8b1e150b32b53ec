package com.ixvirex.chuanyin.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.antilost.BluetoothAntiLost;
import com.ixvirex.chuanyin.guidepage.PersonalTnformationSettingActivity;
import com.ixvirex.chuanyin.info.CityActivity;
import com.ixvirex.chuanyin.resideMenu.FrequentlyQuestionsActivity;
import com.ixvirex.chuanyin.resideMenu.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FreshApp.class)
public class MineTabTest {

    @Test
    public void rowsOpenTheirScreens() {
        int[] rows = {R.id.mine_personal_information, R.id.mine_city, R.id.mine_anti_lost,
                R.id.mine_setting, R.id.mine_questions};
        Class<?>[] screens = {PersonalTnformationSettingActivity.class, CityActivity.class,
                BluetoothAntiLost.class, SettingActivity.class, FrequentlyQuestionsActivity.class};
        AppHost.loggedIn();
        Activity screen = null;
        for (int i = 0; i < rows.length; i++) {
            Intent intent = AppHost.mineRow(rows[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
        // The last, the FAQ page, shows.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals("Frequently asked questions", title.getText().toString());
        assertTrue(title.isShown());
    }
}
