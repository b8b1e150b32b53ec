/*
 * Tests the settings screen, which each test opens from the mine tab's settings row with a user
 * logged in. It covers the notification and Wi-Fi switches and the accessibility row. It also
 * covers the call and SMS reminder screens, whose light and vibrate choices are kept in the
 * default preferences. A ringing call then sends those choices to the linked band as a remind
 * command.
 */
package com.ixvirex.chuanyin.resideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import standin.Band;

@RunWith(FreshApp.class)
public class SettingActivityTest {
    /**
     * A new settings screen is built before each test, so no state carries over between tests.
     */
    private SettingActivity settings;

    @Before
    public void openSettings() {
        AppHost.loggedIn();
        settings = Robolectric.buildActivity(SettingActivity.class, AppHost.mineRow(R.id.mine_setting)).setup().get();
    }

    @Test
    public void settingsSwitchesAndRows() {
        // BluetoothService, which BluetoothLeService started, shows the linked band.
        AppHost.connect(new Band(AppHost.BAND));
        NotificationManager notifications = (NotificationManager) RunningApp.getInstance()
                .getSystemService(RunningApp.NOTIFICATION_SERVICE);
        // Linking the band shows one notification; the first tap on the status row removes it and
        // the second brings it back.
        assertEquals(1, shadowOf(notifications).size());
        settings.findViewById(R.id.show_enable_status).performClick();
        assertEquals(0, shadowOf(notifications).size());
        settings.findViewById(R.id.show_enable_status).performClick();
        assertEquals(1, shadowOf(notifications).size());

        // Two taps turn Wi-Fi-only upload on and off again, and the label still reads as the
        // switch's title.
        settings.findViewById(R.id.sync_data_wifi_switch_bt).performClick();
        assertTrue(Tools.getIsOpenWifi());
        settings.findViewById(R.id.sync_data_wifi_switch_bt).performClick();
        assertFalse(Tools.getIsOpenWifi());
        assertEquals("Upload data over Wi-Fi only", AppHost.text(settings, R.id.sync_data_wifi_tv));

        settings.findViewById(R.id.show_accessibility_menu).performClick();
        // The accessibility row opens the system accessibility settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void callAndSmsRowsKeepTheirReminderSwitches() {
        // The call row starts a reminder screen; tapping its light switch turns call light on.
        settings.findViewById(R.id.enable_call_service).performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        Robolectric.buildActivity(SettingReminderActivity.class, call).setup().get()
                .findViewById(R.id.light_status).performClick();
        // One tap on the SMS vibrate switch turns it off, so SMS vibrate starts on.
        reminder(R.id.enable_sms_service).findViewById(R.id.vibrate_status).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RunningApp.getInstance());
        assertTrue(prefs.getBoolean("enable_call_light", false));
        assertFalse(prefs.getBoolean("enable_sms_vibrate", true));
        // Untouched switches write no key at all; only the tapped ones are stored.
        assertFalse(prefs.contains("enable_sms_light") || prefs.contains("enable_call_vibrate"));
        // A new reminder screen from the same call intent reads the saved choice and shows the
        // light switch as on.
        ImageView light = (ImageView) Robolectric.buildActivity(SettingReminderActivity.class, call)
                .setup().get().findViewById(R.id.light_status);
        assertEquals(R.drawable.alarm_button_openon, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ringingCallSendsTheBandTheCallRowsChoices() {
        Band band = new Band(AppHost.BAND);
        AppHost.connect(band);
        SettingReminderActivity call = reminder(R.id.enable_call_service);
        call.findViewById(R.id.light_status).performClick();
        call.findViewById(R.id.vibrate_status).performClick();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        List<String> commands = band.getCommands();
        // The last command is light then vibrate: the light tap turned it on (1) and the vibrate
        // tap turned it off (0).
        assertEquals(BleManagerService.COMMAND_REMIND + "|1|0", commands.get(commands.size() - 1));
    }

    @Test
    public void noReminderWithoutBandWithBothSwitchesOffOrWhenNotRinging() {
        Band band = new Band(AppHost.BAND);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING); // no band linked yet: nothing fails
        AppHost.connect(band);
        // SMS light is off by default; vibrate is turned off.
        reminder(R.id.enable_sms_service).findViewById(R.id.vibrate_status).performClick();
        // An SMS arrives with both SMS switches off, then the phone goes idle.
        RunningApp.getInstance().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // Across every command the band received, none is a remind command.
        assertFalse(band.getCommands().toString().contains(BleManagerService.COMMAND_REMIND));
    }

    /** Taps a reminder row of Settings and opens the screen it starts. */
    private SettingReminderActivity reminder(int row) {
        // The row click starts the screen, and the intent it started is the one used to build it.
        settings.findViewById(row).performClick();
        return Robolectric.buildActivity(SettingReminderActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
    }

    /** The phone's call state changes, as Android broadcasts it. */
    private static void phoneState(String state) {
        RunningApp.getInstance().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Running the looper lets the phone-state receiver handle the broadcast before the test
        // checks.
        AppHost.idle();
    }
}
