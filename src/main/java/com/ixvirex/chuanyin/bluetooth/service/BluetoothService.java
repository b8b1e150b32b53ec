package com.ixvirex.chuanyin.bluetooth.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.bluetooth.data.Util;

/**
 * Shows in the status bar that the band is connected, with its name, while the setting
 * "show_connection_status_preference" (on by default) allows it. BluetoothLeService starts it;
 * getInstance() is null until then.
 */
public class BluetoothService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "connection_status";
    private static BluetoothService mInstance = null;

    public static BluetoothService getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        updateConnectionStatus(false, 0, 0, 0);
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows or removes the status entry after the setting or the link changed. The arguments are
     * not read: every caller passes false and zeros, and the state comes from BleManagerService.
     */
    public void updateConnectionStatus(boolean alert, int arg1, int arg2, int arg3) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean show = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("show_connection_status_preference", true);
        if (!show || !BleManagerService.getInstance().GetBleConnectState()) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(BluetoothAdapter.getDefaultAdapter()
                        .getRemoteDevice(Util.getLatestConnectDeviceAddress(this)).getName())
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
