package com.ixvirex.chuanyin.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.antilost.BluetoothAntiLost;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.guidepage.PersonalTnformationSettingActivity;
import com.ixvirex.chuanyin.info.CityActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.resideMenu.FrequentlyQuestionsActivity;
import com.ixvirex.chuanyin.resideMenu.SettingActivity;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Starts the main screen as login and the band search leave it (logged in; Android binds
     * BluetoothLeService for it) and taps the Mine tab.
     */
    public static MainActivity showMineTab() {
        Application app = RuntimeEnvironment.getApplication();
        Tools.setLogin(app, true);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the given row of the Mine tab; returns what it starts. */
    public static Intent openRow(int rowId) {
        MainActivity main = showMineTab();
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreens() {
        int[] rows = {R.id.mine_personal_information, R.id.mine_city, R.id.mine_anti_lost,
                R.id.mine_setting, R.id.mine_questions};
        Class<?>[] screens = {PersonalTnformationSettingActivity.class, CityActivity.class,
                BluetoothAntiLost.class, SettingActivity.class, FrequentlyQuestionsActivity.class};
        MainActivity main = showMineTab();
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent)
                    .setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
