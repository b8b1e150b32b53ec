package com.ixvirex.chuanyin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvirex.chuanyin.antilost.BluetoothAntiLost;
import com.ixvirex.chuanyin.antilost.BluetoothAntiLostDialog;
import com.ixvirex.chuanyin.antilost.PlayMusicBroadcastReceiver;
import com.ixvirex.chuanyin.bluetooth.data.Util;
import com.ixvirex.chuanyin.bluetooth.service.BluetoothService;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.running.RunningApp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Holds the one GATT link to the band: DeviceSearchFirstActivity connects through it, MainActivity
 * and the fragments ask it for the link state, and BluetoothLeService hands it the app's requests.
 *
 * The band's GATT layout, the Nordic UART service, which carries text:
 * - service 6e400001-b5a3-f393-e0a9-e50e24dcca9e;
 * - command characteristic 6e400002-... (write): one command a write, as UTF-8 text:
 *   "READ" asks for the records, "FOUND" says the phone was found,
 *   "REMIND|light|vibrate" a call rings or an SMS came in (light, vibrate: 1 on, 0 off);
 * - data characteristic 6e400003-... (notify, with the 0x2902 descriptor): UTF-8 text lines, each
 *   ending in '\n', cut into as many notifications as they need:
 *   "SUB|steps|date|start|end" one step segment,
 *   "SLEEP|type|startTime|endTime|turn data" one night (type 0 or 4, times as yyyyMMddHHmmss),
 *   "SPORT|steps|date" the day's total (date as yyyy-MM-dd), sent last since it ends a read,
 *   "FIND" when the band asks the phone to ring.
 */
public class BleManagerService {
    private static final String TAG = "BleManagerService";

    public static final UUID BAND_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BAND_COMMAND_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BAND_DATA_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String COMMAND_READ = "READ";
    public static final String COMMAND_FOUND = "FOUND";
    public static final String COMMAND_REMIND = "REMIND";
    public static final String RECORD_SUB = "SUB";
    public static final String RECORD_SLEEP = "SLEEP";
    public static final String RECORD_SPORT = "SPORT";
    public static final String RECORD_FIND = "FIND";
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static final String ACTION_GATT_CONNECTED = "com.zhuoyou.running.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.zhuoyou.running.ble.ACTION_GATT_DISCONNECTED";

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private static BleManagerService mInstance = null;

    private volatile BluetoothGatt mBluetoothGatt = null;
    private volatile int mConnectionState = STATE_DISCONNECTED;
    /**
     * The band's service once discovered; null while there is none.
     */
    private volatile BluetoothGattService mBandService = null;
    /**
     * Set when the app itself ends the link, so that only a lost link counts for anti-lost.
     */
    private volatile boolean mDisconnectRequested = false;
    private final ByteArrayOutputStream mRecordBuffer = new ByteArrayOutputStream();

    public static synchronized BleManagerService getInstance() {
        if (mInstance == null) {
            mInstance = new BleManagerService();
        }
        return mInstance;
    }

    private static Context getContext() {
        return RunningApp.getInstance().getApplicationContext();
    }

    /**
     * Starts connecting; the outcome comes as ACTION_GATT_CONNECTED or ACTION_GATT_DISCONNECTED. A
     * link held before is closed first.
     */
    public boolean ConnectToDevice(BleDeviceInfo deviceInfo) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBandService = null;
        mDisconnectRequested = false;
        mRecordBuffer.reset();
        mConnectionState = STATE_CONNECTING;
        mBluetoothGatt = deviceInfo.getBluetoothDevice().connectGatt(getContext(), false, mGattCallback);
        if (mBluetoothGatt == null) {
            mConnectionState = STATE_DISCONNECTED;
        }
        return mBluetoothGatt != null;
    }

    public void disConnectDevice(BleDeviceInfo deviceInfo) {
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice().equals(deviceInfo.getBluetoothDevice())) {
            mDisconnectRequested = true;
            mBluetoothGatt.disconnect();
        }
    }

    public boolean GetBleConnectState() {
        return mConnectionState == STATE_CONNECTED;
    }

    public boolean IsSupportedServicesListEmpty() {
        return mBandService == null;
    }

    /**
     * Connects again to the band connected last, unless a link is up or on its way.
     */
    public void relinkDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = Util.getLatestConnectDeviceAddress(getContext());
        if (mConnectionState == STATE_DISCONNECTED && adapter != null && adapter.isEnabled()
                && !TextUtils.isEmpty(address)) {
            ConnectToDevice(new BleDeviceInfo(adapter.getRemoteDevice(address), 0));
        }
    }

    /**
     * Ends the link if it is up to the band with this address.
     */
    public void disconnectBindedDevice(String address) {
        if (mConnectionState == STATE_CONNECTED && mBluetoothGatt != null
                && mBluetoothGatt.getDevice().getAddress().equals(address)) {
            mDisconnectRequested = true;
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Asks the band for its records; they come back through onCharacteristicChanged.
     */
    public boolean readDeviceData() {
        return writeCommand(COMMAND_READ);
    }

    /**
     * The user confirmed the alarm: it stops and the band is told.
     */
    public void doneFindPhone() {
        Intent intent = new Intent(PlayMusicBroadcastReceiver.END_MUSIC);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
        writeCommand(COMMAND_FOUND);
    }

    /**
     * A call rings ("call") or an SMS came in ("sms"): the band is told to light and/or vibrate as
     * SettingReminderActivity stored it, with its defaults; nothing when both are off.
     */
    public void remind(String type) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean light = sp.getBoolean("enable_" + type + "_light", false);
        boolean vibrate = sp.getBoolean("enable_" + type + "_vibrate", true);
        if (light || vibrate) {
            writeCommand(COMMAND_REMIND + "|" + (light ? 1 : 0) + "|" + (vibrate ? 1 : 0));
        }
    }

    private boolean writeCommand(String command) {
        BluetoothGattService service = mBandService;
        BluetoothGatt gatt = mBluetoothGatt;
        if (service == null || gatt == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BAND_COMMAND_UUID);
        characteristic.setValue(command.getBytes(UTF8));
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Shows the find-phone alert and rings.
     */
    private void findPhone() {
        Intent intent = new Intent(getContext(), BluetoothAntiLostDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        new MusicThread().start();
    }

    /**
     * Turns one line from the band into the broadcast MainService stores.
     */
    private void onBandRecord(String record) {
        Log.i(TAG, "record=" + record);
        String[] fields = record.split("\\|", 5);
        Intent intent;
        if (RECORD_SUB.equals(fields[0])) {
            intent = new Intent("com.zhuoyou.plugin.running.sport.sub");
            intent.putExtra("step", Integer.parseInt(fields[1]));
            intent.putExtra("date", fields[2]);
            intent.putExtra("start", fields[3]);
            intent.putExtra("end", fields[4]);
        } else if (RECORD_SLEEP.equals(fields[0])) {
            intent = new Intent("com.zhuoyou.plugin.running.sleep");
            intent.putExtra("type", Integer.parseInt(fields[1]));
            intent.putExtra("startTime", Long.parseLong(fields[2]));
            intent.putExtra("endTime", Long.parseLong(fields[3]));
            intent.putExtra("subString", fields[4]);
        } else if (RECORD_SPORT.equals(fields[0])) {
            intent = new Intent("com.zhuoyou.plugin.running.sport");
            intent.putExtra("statistics", 2);
            intent.putExtra("content", record.substring(RECORD_SPORT.length() + 1));
        } else if (RECORD_FIND.equals(fields[0])) {
            findPhone();
            return;
        } else {
            return;
        }
        getContext().sendBroadcast(intent);
    }

    private void updateConnectionStatus() {
        BluetoothService service = BluetoothService.getInstance();
        if (service != null) {
            service.updateConnectionStatus(false, 0, 0, 0);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                Util.saveLatestConnectDeviceAddress(getContext(), gatt.getDevice().getAddress());
                BluetoothLeService.firstSyncDeviceDataDelay = true;
                getContext().sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean lost = mConnectionState == STATE_CONNECTED && !mDisconnectRequested;
                mConnectionState = STATE_DISCONNECTED;
                mBandService = null;
                gatt.close();
                if (gatt == mBluetoothGatt) {
                    mBluetoothGatt = null;
                }
                getContext().sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
                if (lost && BluetoothAntiLost.isAntiLostSwitch) {
                    findPhone();
                }
            }
            updateConnectionStatus();
        }

        /**
         * Keeps the band's service and turns on its data notifications.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(BAND_SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            BluetoothGattCharacteristic data = service.getCharacteristic(BAND_DATA_UUID);
            gatt.setCharacteristicNotification(data, true);
            BluetoothGattDescriptor descriptor = data.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            mBandService = service;
        }

        /**
         * Notifications are on, so the band can be read: MainActivity is asked to sync.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                getContext().sendBroadcast(new Intent(MainActivity.ACTION_SYNC_DEVICE_DATA));
            }
        }

        /**
         * Gathers the notified text; each '\n' ends a record.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (byte b : characteristic.getValue()) {
                if (b == '\n') {
                    onBandRecord(new String(mRecordBuffer.toByteArray(), UTF8));
                    mRecordBuffer.reset();
                } else {
                    mRecordBuffer.write(b);
                }
            }
        }
    };

    /**
     * Starts the alarm music (PlayMusicBroadcastReceiver plays it).
     */
    public static class MusicThread extends Thread {

        @Override
        public void run() {
            Intent intent = new Intent(PlayMusicBroadcastReceiver.START_MUSIC);
            intent.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(intent);
        }
    }
}
