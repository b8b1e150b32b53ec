package com.ixvirex.chuanyin.bluetooth.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.running.RunningApp;

import java.util.TimeZone;

/**
 * Bluetooth helpers: the band connected last (kept in preferences), bonds, the band's icon and the
 * time zone offset.
 */
public class Util {
    private static final String PREFS_NAME = "bluetooth_device";
    private static final String KEY_LATEST_CONNECT_DEVICE_ADDRESS = "latest_connect_device_address";

    /**
     * The address of the band connected last, or "" before the first connection.
     */
    public static String getLatestConnectDeviceAddress(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LATEST_CONNECT_DEVICE_ADDRESS, "");
    }

    public static void saveLatestConnectDeviceAddress(Context context, String address) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LATEST_CONNECT_DEVICE_ADDRESS, address).commit();
    }

    /**
     * The band connected last if the phone holds a bond with it, else null.
     */
    public static BluetoothDevice getConnectDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = getLatestConnectDeviceAddress(RunningApp.getInstance().getApplicationContext());
        if (adapter == null || TextUtils.isEmpty(address)) {
            return null;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (address.equals(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    /**
     * BluetoothDevice.removeBond() is hidden from apps, so it is called by reflection.
     */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The icon shown next to a band in the search list; there is one product, so one icon.
     */
    public static int getLuna5ProductIcon(String deviceName, boolean isBle) {
        return R.drawable.ic_launcher;
    }

    /**
     * The local time zone's offset from UTC at that moment, in milliseconds.
     */
    public static int getUtcTimeZone(long timeMillis) {
        return TimeZone.getDefault().getOffset(timeMillis);
    }
}
