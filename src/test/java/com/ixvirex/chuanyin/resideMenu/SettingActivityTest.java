package com.ixvirex.chuanyin.resideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleDeviceInfo;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.bluetooth.service.BluetoothService;
import com.ixvirex.chuanyin.mine.MineTabTest;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class, MineTabTest.openRow(R.id.mine_setting))
                .setup().get();
    }

    @Test
    public void settingsSwitchesAndRows() {
        SettingActivity settings = openSettings();
        // BluetoothLeService asked Android to start BluetoothService; the band is linked.
        ServiceController<BluetoothService> status = Robolectric.buildService(BluetoothService.class).create();
        Band band = new Band("00:11:22:33:AA:BB");
        BleManagerService.getInstance().ConnectToDevice(new BleDeviceInfo(band.getDevice(), -60));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) RunningApp.getInstance()
                .getSystemService(RunningApp.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        settings.findViewById(R.id.show_enable_status).performClick();
        assertEquals(0, shadowOf(notifications).size());
        settings.findViewById(R.id.show_enable_status).performClick();
        assertEquals(1, shadowOf(notifications).size());

        settings.findViewById(R.id.sync_data_wifi_switch_bt).performClick();
        assertTrue(Tools.getIsOpenWifi());
        settings.findViewById(R.id.sync_data_wifi_switch_bt).performClick();
        assertFalse(Tools.getIsOpenWifi());

        settings.findViewById(R.id.show_accessibility_menu).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());

        BleManagerService.getInstance().disconnectBindedDevice(band.getDevice().getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        status.destroy();
    }

    @Test
    public void callAndSmsRowsKeepTheirReminderSwitches() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.enable_call_service).performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        Robolectric.buildActivity(SettingReminderActivity.class, call).setup().get()
                .findViewById(R.id.light_status).performClick();
        settings.findViewById(R.id.enable_sms_service).performClick();
        Robolectric.buildActivity(SettingReminderActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get().findViewById(R.id.vibrate_status).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunningApp.getInstance());
        assertTrue(prefs.getBoolean("enable_call_light", false));
        assertFalse(prefs.getBoolean("enable_sms_vibrate", true));
        assertFalse(prefs.contains("enable_sms_light") || prefs.contains("enable_call_vibrate"));
        ImageView light = (ImageView) Robolectric.buildActivity(SettingReminderActivity.class, call)
                .setup().get().findViewById(R.id.light_status);
        assertEquals(R.drawable.alarm_button_openon, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void faqPageShows() {
        FrequentlyQuestionsActivity faq = Robolectric.buildActivity(FrequentlyQuestionsActivity.class,
                MineTabTest.openRow(R.id.mine_questions)).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals("Frequently asked questions", title.getText().toString());
        assertTrue(title.isShown());
    }
}
