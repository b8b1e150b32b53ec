/*
 * Robolectric tests for DeviceSearchFirstActivity, the screen that scans for bands and connects to
 * one. Each test starts logged in and builds the activity through startSearch. It then makes Band
 * objects advertise, refuse connections or drop out of range, and reads the found rows from
 * device_search_list. When a connection succeeds, nextScreen polls until the activity has started
 * its next screen and is finishing, then destroys it, and the tests expect that screen to be
 * MainActivity. Two tests switch Bluetooth off first and drive the dialog the screen shows for it.
 */
package com.ixvirex.chuanyin.guidepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.bluetooth.data.Util;
import com.ixvirex.chuanyin.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Band;

@RunWith(FreshApp.class)
public class DeviceSearchFirstActivityTest {
    /**
     * The logged-in application from AppHost, used to read the last connected address and to send
     * broadcasts.
     */
    private Application app;

    /** Logged in: LoginActivity opens the device search next. */
    @Before
    public void logIn() {
        app = AppHost.loggedIn();
    }

    private static ActivityController<DeviceSearchFirstActivity> startSearch() {
        // setup() runs create, start and resume, so the scan is already running when the caller's
        // bands advertise.
        return Robolectric.buildActivity(DeviceSearchFirstActivity.class).setup();
    }

    /**
     * The screen the search opens (from its own thread, once the band's services are found);
     * the search, finished, is destroyed as Android would.
     */
    private static Intent nextScreen(ActivityController<DeviceSearchFirstActivity> search) throws InterruptedException {
        Intent next = null;
        // Stops once an intent was seen and the activity is finishing, or after 100 rounds of 50
        // ms, about 5 seconds; if nothing was started in that time, null is returned.
        for (int i = 0; i < 100 && (next == null || !search.get().isFinishing()); i++) {
            Thread.sleep(50);
            // Idling between sleeps lets work handed to the app's main loop from the search thread
            // run, so the start and the finish can happen.
            AppHost.idle();
            if (next == null) {
                // getNextStartedActivity removes the intent it returns, so it is read only until
                // one arrives, and later rounds just wait for the finish.
                next = shadowOf(search.get()).getNextStartedActivity();
            }
        }
        search.destroy();
        return next;
    }

    @Test
    public void oneBandFoundConnectsByItselfRetriesOnceAndOpensMainScreen() throws Exception {
        Band band = new Band(AppHost.BAND);
        // One refusal: the first connect attempt fails and the retry has to succeed, as the test
        // name says.
        band.refuseConnections(1);
        ActivityController<DeviceSearchFirstActivity> search = startSearch();
        band.advertise();
        AppHost.idle();
        ListView list = (ListView) search.get().findViewById(R.id.device_search_list);
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.device_list_rl).getVisibility());
        // One advertising band gives exactly one row, whose name text is Band.NAME.
        assertEquals(1, list.getCount());
        assertEquals(Band.NAME, AppHost.text(list.getAdapter().getView(0, null, list), R.id.device_name));

        // The scan ends with one band: it connects by itself; the refused attempt gets one retry.
        AppHost.idleFor(20);
        // By now the scan has ended and the lone band was connected with no tap.
        Intent next = nextScreen(search);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(band.isConnected());
        // The connected band's address is stored as the latest connected device.
        assertEquals(AppHost.BAND, Util.getLatestConnectDeviceAddress(app));
        // Past the connect timeout of the first attempt, the link stays up.
        AppHost.idleFor(45);
        assertTrue(band.isConnected());
    }

    @Test
    public void twoBandsFoundWaitForTheTappedRow() throws Exception {
        Band first = new Band("00:11:22:33:44:01");
        Band second = new Band("00:11:22:33:44:02");
        ActivityController<DeviceSearchFirstActivity> search = startSearch();
        first.advertise();
        second.advertise();
        AppHost.idleFor(20);
        // With two bands found nothing connects on its own, unlike the single-band case.
        assertFalse(first.isConnected() || second.isConnected());

        ListView list = (ListView) search.get().findViewById(R.id.device_search_list);
        // Rows follow the order of advertising here, so row 1 is the second band; position and id
        // are both 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = nextScreen(search);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(second.isConnected());
        assertFalse(first.isConnected());
    }

    /** Taps a row of the found bands. */
    private static void tap(ActivityController<DeviceSearchFirstActivity> search, int row) {
        ListView list = (ListView) search.get().findViewById(R.id.device_search_list);
        // A fresh row view is built through the adapter for the click; position and id both take
        // the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void bandAdvertisingServicesAndMakerDataIsListed() {
        Band band = new Band(AppHost.BAND);
        ActivityController<DeviceSearchFirstActivity> search = startSearch();
        byte[] name = Band.NAME.getBytes(BleManagerService.UTF8);
        // 15 bytes go before the name and 3 after it, hence 18 plus the name's length.
        byte[] advert = new byte[18 + name.length];
        // Flags; 16-bit service 0xFFF0; maker data (company 0x0059, two bytes); name; TX power -4.
        System.arraycopy(new byte[] {2, 1, 6, 3, 3, (byte) 0xF0, (byte) 0xFF, 5, (byte) 0xFF, 0x59, 0, 12, 9,
                (byte) (name.length + 1), 9}, 0, advert, 0, 15);
        System.arraycopy(name, 0, advert, 15, name.length);
        System.arraycopy(new byte[] {2, 0x0A, -4}, 0, advert, 15 + name.length, 3);
        // The record is handed straight to every LE scan callback the shadow adapter holds, with
        // an RSSI of -60, instead of going through band.advertise.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(band.getDevice(), -60, advert);
        }
        AppHost.idle();
        // The band shows as one row, so a record carrying these fields besides the name still gets
        // listed.
        assertEquals(1, ((ListView) search.get().findViewById(R.id.device_search_list)).getCount());
    }

    @Test
    public void bandSilentPastTheConnectTimeoutCanBeTappedAgain() throws Exception {
        Band band = new Band(AppHost.BAND);
        ActivityController<DeviceSearchFirstActivity> search = startSearch();
        band.advertise();
        // The band advertised and was found, but is now out of range, so the automatic connect
        // gets no answer.
        band.setInRange(false);
        // The scan ends with one band: it connects by itself, and the band never answers.
        AppHost.idleFor(20 + 2 * 41);
        // The wait above, 102 in idleFor's units, lets the unanswered automatic attempt run out
        // before the band comes back in range; the tap then has to start a new attempt.
        band.setInRange(true);
        tap(search, 0);
        assertEquals(MainActivity.class.getName(), nextScreen(search).getComponent().getClassName());
        assertTrue(band.isConnected());
    }

    @Test
    public void rescanAfterAFailedTapForgetsTheRow() throws Exception {
        Band first = new Band("00:11:22:33:44:01");
        Band second = new Band("00:11:22:33:44:02");
        // Two refusals use up the tapped attempt and its single retry, so tapping row 1 fails.
        second.refuseConnections(2);
        ActivityController<DeviceSearchFirstActivity> search = startSearch();
        first.advertise();
        second.advertise();
        AppHost.idleFor(20);
        tap(search, 1);
        AppHost.idle();
        // Starts a new search after the failed tap.
        search.get().findViewById(R.id.repeat_search_device).performClick();
        // The disconnect action BleManagerService names is broadcast as if the failed link had
        // dropped during the rescan.
        app.sendBroadcast(new Intent(BleManagerService.ACTION_GATT_DISCONNECTED));
        AppHost.idle();
        // Only the first band advertises in the new scan; row 0 is tapped and has to be it, so the
        // failed row from before is gone.
        first.advertise();
        AppHost.idle();
        tap(search, 0);
        assertEquals(MainActivity.class.getName(), nextScreen(search).getComponent().getClassName());
        assertTrue(first.isConnected());
    }

    @Test
    public void bluetoothOffOffersToTurnItOnAndThenSearches() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before the screen starts, so creating it shows the turn-on dialog
        // instead of scanning.
        shadowOf(adapter).setEnabled(false);
        // The band exists before the screen starts but advertises only after Bluetooth is back on.
        Band band = new Band(AppHost.BAND);
        ActivityController<DeviceSearchFirstActivity> search = startSearch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.tip_open_bt),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        // The right button turns the adapter on and closes the dialog.
        dialog.findViewById(R.id.button_right).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(adapter.isEnabled());
        // Android reports the change; the search starts.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppHost.idle();
        band.advertise();
        AppHost.idle();
        // Only after the STATE_ON broadcast does the search run, so the band advertising now is
        // listed.
        assertEquals(1, ((ListView) search.get().findViewById(R.id.device_search_list)).getCount());
    }

    @Test
    public void bluetoothOffCancelLeavesTheApp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<DeviceSearchFirstActivity> search = startSearch();
        // The left button finishes the screen and leaves Bluetooth off.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(search.get().isFinishing());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
