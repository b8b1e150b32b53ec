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

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.AppHost;
import com.ixvirex.chuanyin.bluetooth.data.Util;
import com.ixvirex.chuanyin.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.Band;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchFirstActivityTest {

    @After
    public void endProcess() {
        AppHost.newProcess();
    }

    @Test
    public void oneBandFoundConnectsByItselfRetriesOnceAndOpensMainScreen() throws Exception {
        Application app = AppHost.loggedIn();
        Band band = new Band(AppHost.BAND_ADDRESS);
        band.refuseConnections(1);
        ActivityController<DeviceSearchFirstActivity> search = AppHost.startSearch(app);
        band.advertise();
        AppHost.idle();
        ListView list = (ListView) search.get().findViewById(R.id.device_search_list);
        assertEquals(View.VISIBLE, search.get().findViewById(R.id.device_list_rl).getVisibility());
        assertEquals(1, list.getCount());
        assertEquals(Band.NAME, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.device_name)).getText().toString());

        // The scan ends with one band: it connects by itself; the refused attempt gets one retry.
        AppHost.idleFor(20);
        Intent next = AppHost.nextScreen(search);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(band.isConnected());
        assertEquals(AppHost.BAND_ADDRESS, Util.getLatestConnectDeviceAddress(app));
        // Past the connect timeout of the first attempt, the link stays up.
        AppHost.idleFor(45);
        assertTrue(band.isConnected());
    }

    @Test
    public void twoBandsFoundWaitForTheTappedRow() throws Exception {
        Application app = AppHost.loggedIn();
        Band first = new Band("00:11:22:33:44:01");
        Band second = new Band("00:11:22:33:44:02");
        ActivityController<DeviceSearchFirstActivity> search = AppHost.startSearch(app);
        first.advertise();
        second.advertise();
        AppHost.idleFor(20);
        assertFalse(first.isConnected() || second.isConnected());

        ListView list = (ListView) search.get().findViewById(R.id.device_search_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = AppHost.nextScreen(search);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(second.isConnected());
        assertFalse(first.isConnected());
    }

    @Test
    public void bluetoothOffOffersToTurnItOnAndThenSearches() throws Exception {
        Application app = AppHost.loggedIn();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        Band band = new Band(AppHost.BAND_ADDRESS);
        ActivityController<DeviceSearchFirstActivity> search = AppHost.startSearch(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.tip_open_bt),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        dialog.findViewById(R.id.button_right).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(adapter.isEnabled());
        // Android reports the change; the search starts.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppHost.idle();
        band.advertise();
        AppHost.idle();
        assertEquals(1, ((ListView) search.get().findViewById(R.id.device_search_list)).getCount());
    }

    @Test
    public void bluetoothOffCancelLeavesTheApp() {
        Application app = AppHost.loggedIn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<DeviceSearchFirstActivity> search = AppHost.startSearch(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(search.get().isFinishing());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
