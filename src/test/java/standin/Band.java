package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.ixvirex.chuanyin.ble.BleManagerService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the band, a device: the fitness band the app pairs with over Bluetooth LE. It lives
 * in Robolectric's Bluetooth shadows. It advertises to the phone's LE scans with the name and TX
 * power DeviceSearchFirstActivity looks for, accepts GATT connections, offers the service laid out
 * in BleManagerService, answers the app's READ command with the records a test gave it, and can
 * ask the phone to ring. Its radio is the main looper: what it sends arrives when that looper runs.
 */
public class Band {
    /** The name DeviceSearchFirstActivity.mDeviceFilter holds. */
    public static final String NAME = "T-Band";
    private static final byte TX_POWER = -4;
    private static final int RSSI = -60;
    /** The default ATT payload: longer text goes in several notifications. */
    private static final int CHUNK = 20;
    private static final int GATT_ERROR = 133;

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic data;
    private final Handler radio = new Handler(Looper.getMainLooper());

    private final List<String> segments = new ArrayList<String>();
    private final List<String> sleeps = new ArrayList<String>();
    private String sport = null;
    private final List<String> commands = new ArrayList<String>();
    private int refusals = 0;
    private boolean inRange = true;

    /** The connected link and the phone's callback on it; null while not connected. */
    private BluetoothGatt link = null;
    private BluetoothGattCallback phone = null;
    private boolean notifying = false;

    public Band(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                onConnect(gatt);
            }
        });
        service = new BluetoothGattService(BleManagerService.BAND_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(BleManagerService.BAND_COMMAND_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        data = new BluetoothGattCharacteristic(BleManagerService.BAND_DATA_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.addDescriptor(new BluetoothGattDescriptor(BleManagerService.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(data);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The day's total, "steps" on "yyyy-MM-dd". */
    public void setSteps(int steps, String date) {
        sport = BleManagerService.RECORD_SPORT + "|" + steps + "|" + date;
    }

    public void addSegment(int steps, String date, String start, String end) {
        segments.add(BleManagerService.RECORD_SUB + "|" + steps + "|" + date + "|" + start + "|" + end);
    }

    /** One night: type 0 or 4, times as yyyyMMddHHmmss digits, the turn data as the app reads it. */
    public void addSleep(int type, long startTime, long endTime, String turnData) {
        sleeps.add(BleManagerService.RECORD_SLEEP + "|" + type + "|" + startTime + "|" + endTime + "|" + turnData);
    }

    /** The commands the app wrote, in order. */
    public List<String> getCommands() {
        return commands;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** The next count connection attempts fail, as a band does when it is busy. */
    public void refuseConnections(int count) {
        refusals = count;
    }

    /** Out of range the band is not heard: no adverts, no answer to a connection, and a link drops. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && link != null) {
            shadowOf(link).notifyDisconnection(device.getAddress());
        }
    }

    /** One advert, heard by every LE scan the phone is running. */
    public void advertise() {
        if (!inRange) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] advert = advert();
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, advert);
        }
    }

    /** The band asks the phone to ring. */
    public void findPhone() {
        send(Arrays.asList(BleManagerService.RECORD_FIND));
    }

    /** Flags, complete local name, TX power. */
    private byte[] advert() {
        byte[] name = NAME.getBytes(BleManagerService.UTF8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        out.write(2);
        out.write(0x0A);
        out.write(TX_POWER);
        return out.toByteArray();
    }

    /**
     * Called inside connectGatt: the band puts itself between the link and the phone's callback,
     * shows its service and answers a moment later.
     */
    private void onConnect(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        if (!inRange) {
            return;
        }
        radio.post(new Runnable() {
            @Override
            public void run() {
                if (refusals > 0) {
                    refusals--;
                    app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    link = gatt;
                    phone = app;
                    notifying = false;
                    shadow.notifyConnection(device.getAddress());
                }
            }
        });
    }

    /** Sends text lines on the data characteristic, if the phone turned its notifications on. */
    private void send(final List<String> lines) {
        radio.post(new Runnable() {
            @Override
            public void run() {
                if (link == null || !notifying) {
                    return;
                }
                for (String line : lines) {
                    byte[] bytes = (line + "\n").getBytes(BleManagerService.UTF8);
                    for (int i = 0; i < bytes.length; i += CHUNK) {
                        byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(i + CHUNK, bytes.length));
                        data.setValue(piece);
                        phone.onCharacteristicChanged(link, data, piece);
                    }
                }
            }
        });
    }

    private void onCommand(String command) {
        commands.add(command);
        if (BleManagerService.COMMAND_READ.equals(command)) {
            List<String> records = new ArrayList<String>(segments);
            records.addAll(sleeps);
            if (sport != null) {
                records.add(sport);
            }
            send(records);
        }
    }

    /** What the phone's GATT calls pass through on their way to the app's callback. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == link) {
                link = null;
                phone = null;
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            onCommand(new String(characteristic.getValue(), BleManagerService.UTF8));
        }
    }
}
