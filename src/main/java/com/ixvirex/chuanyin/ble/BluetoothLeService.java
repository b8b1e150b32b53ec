package com.ixvirex.chuanyin.ble;

import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixvirex.chuanyin.bluetooth.service.BluetoothService;
import com.ixvirex.chuanyin.main.MainActivity;

/**
 * Bound by MainActivity. While it runs it takes the app's band requests (read the data, relink,
 * drop the bound band, the phone was found) and the phone's ringing calls and incoming SMS, and
 * hands them to BleManagerService, which holds the link.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    public static final String ACTION_DATA_READ = "com.zhuoyou.running.step.dataread";
    public static final String ACTION_DISCONNECT_BINDED_DEVICE = "com.zhuoyou.plugin.disconnect.binded.device";
    public static final String ACTION_DONE_FIND_PHONE = "com.zhuoyou.running.done.find.phone";

    /**
     * Set on each new connection: the first sync after it waits, since the band is still busy
     * with the sync the connection started. The fragments clear it.
     */
    public static boolean firstSyncDeviceDataDelay = false;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BroadcastReceiver mRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive " + action);
            BleManagerService manager = BleManagerService.getInstance();
            if (ACTION_DATA_READ.equals(action)) {
                manager.readDeviceData();
            } else if (MainActivity.ACTION_RELINK_DEVICE.equals(action)) {
                manager.relinkDevice();
            } else if (ACTION_DISCONNECT_BINDED_DEVICE.equals(action)) {
                manager.disconnectBindedDevice(intent.getStringExtra("BINDED_DEVICE_ADDRESS"));
            } else if (ACTION_DONE_FIND_PHONE.equals(action)) {
                manager.doneFindPhone();
            } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
                manager.remind("sms");
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
                    && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                manager.remind("call");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_DATA_READ);
        filter.addAction(MainActivity.ACTION_RELINK_DEVICE);
        filter.addAction(ACTION_DISCONNECT_BINDED_DEVICE);
        filter.addAction(ACTION_DONE_FIND_PHONE);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(mRequestReceiver, filter);
        startService(new Intent(this, BluetoothService.class));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mRequestReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * False when the phone has no Bluetooth. MainActivity calls it once bound, when it listens: a
     * band linked before (by the device search) gets the sync request its connection sent too early.
     */
    public boolean initialize() {
        BleManagerService manager = BleManagerService.getInstance();
        if (manager.GetBleConnectState() && !manager.IsSupportedServicesListEmpty()) {
            sendBroadcast(new Intent(MainActivity.ACTION_SYNC_DEVICE_DATA));
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager != null && bluetoothManager.getAdapter() != null;
    }
}
