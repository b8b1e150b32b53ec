/*
 * Drives the band's find-phone signal from a connected band into BluetoothAntiLostDialog. FreshApp
 * gives each test its own sandbox, so the receiver's static player and the login state of one test
 * never reach the other. Both tests log in, connect the band and open the main screen before
 * calling findPhone. The first grants overlay permission up front and checks that the alarm rings
 * and is released on OK. The second starts without the permission and passes through the overlay
 * settings screen first.
 */
package com.ixvirex.chuanyin.antilost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.TextView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.Band;

@RunWith(FreshApp.class)
public class BluetoothAntiLostDialogTest {

    @Test
    public void bandFindsThePhoneItRingsUntilOk() throws Exception {
        Application app = AppHost.loggedIn();
        // The phone holds the alarm tune, and the app may draw over other apps.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/manman.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The permission is granted before the dialog activity is built, so, unlike the second
        // test, no settings request is expected here.
        ShadowSettings.setCanDrawOverlays(true);
        Band band = new Band(AppHost.BAND);
        AppHost.connect(band);
        AppHost.openMain();

        band.findPhone();
        // Running the looper delivers what findPhone set off, so started() can find the intent for
        // the alert activity.
        AppHost.idle();
        Intent alert = AppHost.started(BluetoothAntiLostDialog.class);
        // The player is started asynchronously, so it is polled. The reference is kept because the
        // static field may change after release, and shadowOf must inspect this same player.
        AppHost.waitFor(() -> player() != null && player().isPlaying());
        MediaPlayer ringing = player();
        assertTrue(ringing.isPlaying());
        Activity activity = Robolectric.buildActivity(BluetoothAntiLostDialog.class, alert).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.find_phone_remind),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        dialog.findViewById(R.id.button_right).performClick();
        AppHost.idle();
        // END is the state a MediaPlayer enters only after release(), not after stop() alone.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
        assertTrue(activity.isFinishing());
        // After the read the connection asked for, the band is told the phone was found.
        assertEquals(Arrays.asList(BleManagerService.COMMAND_READ, BleManagerService.COMMAND_FOUND), band.getCommands());
    }

    @Test
    public void overlayAllowedInSettingsShowsTheAlertOnItsScreen() throws Exception {
        AppHost.loggedIn();
        Band band = new Band(AppHost.BAND);
        AppHost.connect(band);
        AppHost.openMain();

        band.findPhone();
        AppHost.idle();
        Activity activity = Robolectric.buildActivity(BluetoothAntiLostDialog.class,
                AppHost.started(BluetoothAntiLostDialog.class)).setup().get();
        // Without overlay permission the activity asks for it with startActivityForResult, which
        // is recorded instead of being run.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result is delivered, so whatever check runs on
        // return sees it allowed.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_right).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }

    /** The alarm's player, which PlayMusicBroadcastReceiver keeps between broadcasts. */
    private static MediaPlayer player() {
        return ReflectionHelpers.getStaticField(PlayMusicBroadcastReceiver.class, "mediaPlayer");
    }
}
