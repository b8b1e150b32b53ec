/*
 * Runs a first-launch Bluetooth LE search screen. It scans for devices named exactly "T-Band"
 * whose advertised TX power byte parses to -4, and lists them. When the scan timer ends with
 * exactly one hit it connects automatically; otherwise the user taps a row. Each attempt first
 * disconnects the last bound device, then arms a connect timer. A GATT-connected broadcast starts
 * a background thread that polls the BleManagerService for discovered services before opening
 * MainActivity. A first GATT disconnect after an attempt retries the same row once; a second marks
 * that row as failed.
 */
package com.ixvirex.chuanyin.guidepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleDeviceInfo;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.ble.CustomTimer;
import com.ixvirex.chuanyin.ble.CustomTimerCallback;
import com.ixvirex.chuanyin.bluetooth.data.Util;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.view.MyAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the scan, connect and service-wait stages in activity fields read by the broadcast
 * receiver, the scan callback, the list adapter and the timers. Scan results, timer timeouts and
 * the service thread hand their UI work to runOnUiThread, so those fields are mostly read and
 * written on the UI thread. The exceptions are the success branch of WaitGetServiceRunnable and
 * its polling.
 */
public class DeviceSearchFirstActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "DeviceSearchActivity";
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * The three limits are in units chosen by CustomTimer for the scan and connect timers.
     * GETTING_SERVICE_TIMEOUT is instead a count of 500 ms polls in WaitGetServiceRunnable: 60
     * polls is at most 30 seconds.
     */
    private final static int SCAN_TIMEOUT = 20;
    private final static int CONNECT_TIMEOUT = 40;
    private final static int GETTING_SERVICE_TIMEOUT = 60;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private boolean isSupportBle = false;
    /**
     * Exact, case-sensitive name match in checkDeviceFilter. A null or zero-length array would let
     * every device through.
     */
    private String[] mDeviceFilter = {"T-Band"};
    private Button mRepeatSearchDeviceBt, mRepeatSearchDeviceFirstBt;
    private RelativeLayout mDeviceSearchRL, mDeviceListRL;
    private BleManagerService mBleDeviceManagerService = null;
    private ImageView deviceSearchImg;

    private ListView mDeviceListView;
    private DeviceSearchListAdapter mDeviceSearchListAdapter;
    /**
     * Count of distinct rows added in the current scan, raised in
     * DeviceSearchListAdapter.addDevice and reset by startScan. autoChoiceByScanResult branches on
     * it being 0 or 1.
     */
    private int mNumDevs = 0;
    /**
     * Row to connect or retry. startScan resets it to -1, and the disconnect handler's retry only
     * runs while it is 0 or more.
     */
    private int clickItemPosition = -1;
    /**
     * Attempt stage: 1 after a tap, 2 after the one automatic retry, 0 after GATT connect or a
     * final failure. The disconnect handler gives up only when this is 2 and isClickConn is set.
     */
    private int clickItemCount = 0;
    /**
     * Row drawing state: 3 makes the highlighted row show the failed icon and text. Every received
     * broadcast first resets it to -1, and so does each connect call.
     */
    private int connState = -1;
    /**
     * Row that getView highlights with the connecting animation or failure state. It is separate
     * from clickItemPosition, so the highlight survives startScan unless the repeat_search_device
     * button clears it.
     */
    private int clickposition = -1;

    private boolean isClickConn = false;
    private boolean mScanning = false;
    private boolean mBTEnadble = false;
    private boolean mIsConnected = false;
    /**
     * Guard that lets only one connect attempt run at a time, tested and set in
     * connectDeviceByListPosition.
     */
    private boolean is_conneting = false;

    private CustomTimer mScanTimer = null;
    private CustomTimer mConnectTimer = null;
    private Thread checkServiceThread = null;
    private BleDeviceInfo curConnectingDevice;
    /**
     * Address to the parsed advertising value, filled only for rows that were added.
     * connectDeviceByListPosition reads it to refuse devices marked -5.
     */
    private HashMap<String, Integer> mBoundDevices = new HashMap<String, Integer>();
    /**
     * Value read for the device being connected. getView shows the failed state on the highlighted
     * row while it is -5.
     */
    private int boundFlags = -4;
    private BluetoothLeService mBluetoothLeService = null;
    /**
     * Static, so it is shared by every instance of this activity; it holds whatever
     * Util.getConnectDevice returned on the last attempt.
     */
    private static BluetoothDevice connectDevice = null;

    private Animation deviceSearchAnim;

    /**
     * Scan device callback
     */
    private CustomTimerCallback mScanCallback = new CustomTimerCallback() {

        @Override
        public void onTick(int remainingTimeInMS) {
        }

        // Called when the scan timer ends; onScanTimeout moves the stop-and-choose work onto the
        // UI thread.
        @Override
        public void onTimeout() {
            Log.d(TAG, "onTimeout");
            onScanTimeout();
        }
    };


    /**
     * Connect device callback
     */
    private CustomTimerCallback mConnectCallback = new CustomTimerCallback() {

        @Override
        public void onTick(int remainingTimeInMS) {
        }

        // If no GATT-connected broadcast arrives in time, the pending connection is dropped and
        // the guard is cleared so the user can tap again. It does not mark the row failed; only a
        // later disconnect broadcast does.
        @Override
        public void onTimeout() {
            Log.d(TAG, "Connecting TimeOut,disconnect the devices");
            stopPBAnimator();
            disconnectCurrentDevice();
            is_conneting = false;
        }
    };

    /**
     * Handles adapter on/off and the GATT connect and disconnect broadcasts that BleManagerService
     * sends. It is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared on every broadcast, so a failed state set earlier lasts only until the next
            // broadcast and a redraw.
            connState = -1;
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                Log.d(TAG, "ACTION_STATE_CHANGED :" + state);

                // Turning Bluetooth off disables both buttons and reruns initData, which shows the
                // enable-Bluetooth dialog because the adapter is off. Turning it on reruns
                // initData, which rebuilds the adapter and list and starts a fresh scan.
                if (BluetoothAdapter.STATE_OFF == state) {
                    mNumDevs = 0;
                    setScanButtonClickable(false);
                    initData();
                } else if (BluetoothAdapter.STATE_ON == state) {
                    setScanButtonClickable(true);
                    initData();
                }
            }

            // Connect succeeded at the GATT level: the scan and connect timers are cancelled so
            // neither can disconnect now. The attempt counters reset before services are awaited
            // off the UI thread.
            if (BleManagerService.ACTION_GATT_CONNECTED.equals(action)) {
                mIsConnected = true;
                stopTimers();
                stopPBAnimator();
                checkServiceThread = new Thread(WaitGetServiceRunnable);
                checkServiceThread.start();
                is_conneting = false;
                clickItemCount = 0;
            }

            // Two outcomes. After the one retry (clickItemCount 2), the attempt is failed, the row
            // redraws with connState 3, and any service wait is interrupted. Otherwise, if a row
            // was chosen, the same row is tried once more with clickItemCount set to 2. Example:
            // tap row 1 (count 1), disconnect, retry row 1 (count 2), disconnect again, so row 1
            // shows failed.
            if (BleManagerService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (isClickConn && clickItemCount == 2) {
                    mIsConnected = false;
                    Log.d(TAG, "ACTION_GATT_DISCONNECTED");
                    setScanButtonClickable(true);
                    stopTimers();
                    stopPBAnimator();
                    clickItemCount = 0;
                    connState = 3;
                    mDeviceSearchListAdapter.notifyDataSetChanged();
                    is_conneting = false;
                    Log.i("777", "clickItemCount=111=" + clickItemCount);
                    if (checkServiceThread != null) {
                        checkServiceThread.interrupt();
                        checkServiceThread = null;
                    }
                } else if (clickItemPosition >= 0) {
                    is_conneting = false;
                    Tools.setConnectNotVibtation(false);
                    // Retries the row tapped last in this scan. If the scan auto-connected, this is
                    // row 0.
                    connectDeviceByListPosition(clickItemPosition);
                    isClickConn = true;
                    clickItemCount = 2;
                    Log.i("777", "clickItemCount=" + clickItemCount);
                }
            }

        }

        private void refresh() {
            finish();
            Intent intent = new Intent(DeviceSearchFirstActivity.this, DeviceSearchFirstActivity.class);
            startActivity(intent);
            onCreate(null);
        }

    };


    /**
     * Views are bound before initData, because initBluetoothView needs the list and buttons and
     * may start scanning at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_first);
        initView();
        initData();
        // The filter covers the three actions the receiver checks; other broadcasts never reach
        // it.
        IntentFilter mFilter = new IntentFilter(BleManagerService.ACTION_GATT_CONNECTED);
        mFilter.addAction(BleManagerService.ACTION_GATT_DISCONNECTED);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, mFilter);
    }

    private void initView() {
        deviceSearchImg = (ImageView) findViewById(R.id.device_search_img);
        mDeviceListView = (ListView) findViewById(R.id.device_search_list);
        mRepeatSearchDeviceBt = (Button) findViewById(R.id.repeat_search_device);
        mRepeatSearchDeviceFirstBt = (Button) findViewById(R.id.repeat_search_device_first);
        mDeviceSearchRL = (RelativeLayout) findViewById(R.id.device_search_rl);
        mDeviceListRL = (RelativeLayout) findViewById(R.id.device_list_rl);
        mRepeatSearchDeviceBt.setOnClickListener(this);
        mRepeatSearchDeviceFirstBt.setOnClickListener(this);
    }

    private void initData() {
        // Initializes Bluetooth adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initBluetoothView();
    }

    private void initNotSupportView() {
        mDeviceListView.setAdapter(null);
    }

    /**
     * Returns true when the device name equals any filter entry; the loop stops at the first
     * match. A device with a null or empty name never matches a non-empty filter.
     */
    private boolean checkDeviceFilter(BluetoothDevice device) {
        int filterCount = 0;
        boolean found = false;
        if (null != mDeviceFilter) {
            filterCount = mDeviceFilter.length;
        }
        if (filterCount > 0) {
            for (int i = 0; i < filterCount && !found; i++) {
                if (!TextUtils.isEmpty(device.getName())) {
                    found = (device.getName()).equals(mDeviceFilter[i]);
                    String deviceName = device.getName();
                    Log.i(TAG, "deviceName=" + deviceName);
                }
            }
            Log.d(TAG, "found = " + found);
        } else {
            found = true;
        }
        return found;
    }

    private BleDeviceInfo createDeviceInfo(BluetoothDevice device, int rssi) {
        return new BleDeviceInfo(device, rssi);
    }

    /**
     * Linear scan of the adapter rows by MAC address. findDeviceInfo below uses the same loop but
     * returns the row, or null when absent.
     */
    private boolean deviceInfoExists(String address) {
        for (int i = 0; i < mDeviceSearchListAdapter.getCount(); i++) {
            if (mDeviceSearchListAdapter.getDevice(i).getBluetoothDevice().getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    private BleDeviceInfo findDeviceInfo(BluetoothDevice device) {
        for (int i = 0; i < mDeviceSearchListAdapter.getCount(); i++) {
            if (mDeviceSearchListAdapter.getDevice(i).getBluetoothDevice().getAddress()
                    .equals(device.getAddress())) {
                return mDeviceSearchListAdapter.getDevice(i);
            }
        }
        return null;
    }

    /**
     * mNumDevs is raised inside the adapter. The first row added swaps the searching layout for
     * the device list layout.
     */
    private void addDevice(BleDeviceInfo device) {
        mDeviceSearchListAdapter.addDevice(device);
        if (mNumDevs >= 1) {
            mDeviceSearchRL.setVisibility(View.GONE);
            mDeviceListRL.setVisibility(View.VISIBLE);
        }
        Log.i("hph111", "device=" + device);
    }

    private void addBoundDevice(String address, int flags) {
        mDeviceSearchListAdapter.addBoundDevice(address, flags);
    }


    private void initCallback() {
        Log.i(TAG, "initCallback");
        // Scan results can arrive on a thread other than the UI thread. Each result is reposted
        // with runOnUiThread, because the adapter list, its count and the views are only changed
        // there.
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi,
                                 final byte[] scanRecord) {
                Log.i("hph121", "getName=" + device.getName());
                Log.i("hph121", "getAddress=" + device.getAddress());
                Log.i("hph121", "scanRecord=" + scanRecord);
                Log.i("hph121", "rssi=" + rssi);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "onLeScan Thread");

                        if (!checkDeviceFilter(device)) {
                            return;
                        }

                        BleDeviceInfo deviceInfo;
                        // A new address becomes a row only if parseData on its advertising record
                        // returns -4. Each parseData call wraps the array anew and parses from the
                        // start, so the repeated calls return the same value. An address already
                        // listed only gets its signal strength updated.
                        if (!deviceInfoExists(device.getAddress())) {
                            deviceInfo = createDeviceInfo(device, rssi);
                            if (parseData(scanRecord) == -4) {
                                addDevice(deviceInfo);
                                addBoundDevice(device.getAddress(), parseData(scanRecord));
                            }

                            Log.i("hph111", "parseData(scanRecord)=" + parseData(scanRecord));
                        } else {
                            deviceInfo = findDeviceInfo(device);
                            deviceInfo.updateRssi(rssi);
                        }
                        mDeviceSearchListAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    private void initBluetooth() {
        mBleDeviceManagerService = BleManagerService.getInstance();
        mDeviceSearchListAdapter = new DeviceSearchListAdapter();
        mDeviceListView.setAdapter(mDeviceSearchListAdapter);
        // A tap records the row for a later retry and starts the attempt. Setting clickItemCount
        // to 1 marks the first try, so the next disconnect retries instead of failing.
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickItemPosition = position;
                Tools.setConnectNotVibtation(false);
                connectDeviceByListPosition(position);
                isClickConn = true;
                clickItemCount = 1;
                Log.d(TAG, "sendBroadcast ACTION_DISCONNECT_BINDED_DEVICE");
            }
        });
        mRepeatSearchDeviceBt.setVisibility(View.VISIBLE);
    }

    public void onScanTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopScan();
                autoChoiceByScanResult();
            }
        });

    }

    /**
     * AutoChoice device when the scan timer task hits.
     */
    private void autoChoiceByScanResult() {
        // Automatic connection happens only when the scan found exactly one matching device. With
        // two or more, the list stays for the user to choose; with none, the search animation
        // stops.
        if (mNumDevs == 1) {
            clickItemPosition = 0;
            connectDeviceByListPosition(0);
        }
        if (mNumDevs == 0) {
            deviceSearchImg.clearAnimation();
            Log.i("hph111", "mNumDevs == 0");
        }

    }

    /**
     * Resets per-scan state, meaning the retry row, the click flag, the count and the rows, before
     * starting the adapter scan. mBoundDevices is not cleared, so flags from earlier scans stay in
     * the map.
     */
    private void startScan() {
        isClickConn = false;
        clickItemPosition = -1;
        mNumDevs = 0;
        mDeviceSearchListAdapter.clear();
        scanLeDevice(true);
        // The scan timer only runs if the adapter really started scanning. The timer of an earlier
        // scan is stopped first.
        if (mScanning) {
            startPBAnimator();
            if (mScanTimer != null) {
                mScanTimer.stop();
            }
            mScanTimer = new CustomTimer(SCAN_TIMEOUT, mScanCallback);
        } else {
            Log.d(TAG, "Device discovery start failed");
        }

    }

    private void stopScan() {
        mScanning = false;
        scanLeDevice(false);
        stopPBAnimator();
    }

    /**
     * mScanning follows the return value of startLeScan, so a refused start leaves it false and
     * startScan skips the timer.
     */
    private boolean scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
            Log.i("hph111", "mScanning mLeScanCallback enable=" + enable);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        return mScanning;
    }

    private void startPBAnimator() {
        Log.i("hello", "start startPBAnimator");
    }

    private void stopPBAnimator() {
        Log.i("hello", "stop stopPBAnimator");
    }

    /**
     * Caches one row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView mDeviceIcon;
        TextView mDeviceAddress;
        TextView mDeviceName;
        ImageView mDeviceRssi;
        TextView mConnectionFailedTV;
    }

    /**
     * Adapter for holding devices found through scanning.
     */
    private class DeviceSearchListAdapter extends BaseAdapter {
        private ArrayList<BleDeviceInfo> mLeDevices;
        private LayoutInflater mInflator;

        public DeviceSearchListAdapter() {
            super();
            mLeDevices = new ArrayList<BleDeviceInfo>();
            mInflator = DeviceSearchFirstActivity.this.getLayoutInflater();
        }

        /**
         * Duplicate check relies on ArrayList.contains, that is BleDeviceInfo.equals. The callers
         * already skip known addresses through deviceInfoExists, and the count rises only for an
         * added row.
         */
        public void addDevice(BleDeviceInfo device) {
            if (!mLeDevices.contains(device)) {
                mNumDevs++;

                mLeDevices.add(device);
                Log.i("hph111", "mLeDevices=" + mLeDevices);
            }
        }

        /**
         * Writes into the activity's mBoundDevices map; a repeated address overwrites its earlier
         * flag.
         */
        public void addBoundDevice(String deviceAddress, int flags) {
            mBoundDevices.put(deviceAddress, flags);
        }

        public BleDeviceInfo getDevice(int position) {
            return mLeDevices.get(position);
        }

        /**
         * Clears the rows and redraws at once; the activity's mNumDevs is reset separately by
         * startScan.
         */
        public void clear() {
            mLeDevices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View view = convertView;
            // General ListView optimization code.
            if (convertView == null) {
                view = mInflator.inflate(R.layout.device_search_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mDeviceIcon = (ImageView) view.findViewById(R.id.device_icon);
                viewHolder.mDeviceAddress = (TextView) view
                        .findViewById(R.id.device_address);
                viewHolder.mDeviceName = (TextView) view.findViewById(R.id.device_name);
                viewHolder.mDeviceRssi = (ImageView) view.findViewById(R.id.device_rssi);
                viewHolder.mConnectionFailedTV = (TextView) view.findViewById(R.id.bt_disconnected);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            BleDeviceInfo device = mLeDevices.get(i);
            String deviceName = device.getBluetoothDevice().getName();
            Log.i("hph111", "deviceName=" + deviceName);

            String deviceAddress = device.getBluetoothDevice().getAddress();
            Log.i("hph111", "deviceAddress=" + deviceAddress);

            // A missing or empty name shows the unknown_device string. The null name still goes to
            // Util.getLuna5ProductIcon below.
            if (deviceName != null && deviceName.length() > 0) {
                viewHolder.mDeviceName.setText(deviceName);
            } else {
                viewHolder.mDeviceName.setText(R.string.unknown_device);
            }
            viewHolder.mDeviceIcon.setImageResource(Util
                    .getLuna5ProductIcon(deviceName, true));
            viewHolder.mDeviceAddress.setText(device.getBluetoothDevice().getAddress());

            // The clicked item shows the connecting animation or the failed state.
            if (i == clickposition) {
                // Failed state (connState 3) shows the disconnected icon and text. Any other state
                // loops the frame animation from bluetooth_singal_bg, which must be an
                // AnimationDrawable for the cast below.
                if (connState == 3) {
                    viewHolder.mDeviceRssi.setImageResource(R.drawable.equip_disconnected);
                    viewHolder.mConnectionFailedTV.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mDeviceRssi.setImageResource(R.drawable.bluetooth_singal_bg);
                    AnimationDrawable animationdrawable = (AnimationDrawable) viewHolder.mDeviceRssi.getDrawable();
                    animationdrawable.setOneShot(false);
                    animationdrawable.start();
                    viewHolder.mConnectionFailedTV.setVisibility(View.GONE);
                }
                // Checked after connState, so a -5 value wins and shows the failed look even while
                // connState is not 3.
                if (boundFlags == -5) {
                    viewHolder.mDeviceRssi.setImageResource(R.drawable.equip_disconnected);
                    viewHolder.mConnectionFailedTV.setVisibility(View.VISIBLE);
                }

            } else {
                // Rows other than the highlighted one show a signal icon picked from their last
                // RSSI.
                viewHolder.mDeviceRssi.setImageResource(getRssiImage(mLeDevices.get(i).getRssi()));
                viewHolder.mConnectionFailedTV.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Maps RSSI in dBm to one of three icons. Example: -50 gives wifi_4, -60 gives wifi_3, and
         * -80 gives wifi_2.
         */
        private int getRssiImage(int rssi) {
            int imageID = R.drawable.wifi_2;

            if (rssi > -70 && rssi < -55) {
                imageID = R.drawable.wifi_3;
            } else if (rssi > -55) {
                imageID = R.drawable.wifi_4;
            }

            return imageID;
        }
    }

    /**
     * Null checks let this run from the receiver before or after the views are bound.
     */
    private void setScanButtonClickable(boolean state) {
        if (mRepeatSearchDeviceBt != null) {
            mRepeatSearchDeviceBt.setClickable(state);
        }
        if (mRepeatSearchDeviceFirstBt != null) {
            mRepeatSearchDeviceFirstBt.setClickable(state);
        }
    }

    /**
     * Sets the scan buttons' clickability from the adapter's current enabled state, read fresh
     * from getDefaultAdapter.
     */
    private void updateBtStatusAndUI() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            mBTEnadble = true;
        } else {
            mBTEnadble = false;
        }
        if (mBTEnadble) {
            setScanButtonClickable(true);
        } else {
            setScanButtonClickable(false);
        }
    }

    /**
     * Three paths. Adapter on with BLE support: the callback is built before initBluetooth and
     * startScan, since startLeScan needs it. Adapter on without BLE support: the list is emptied
     * and a toast is shown. Adapter off: a dialog either enables Bluetooth, and the STATE_ON
     * broadcast then reruns initData, or exits the app.
     */
    private void initBluetoothView() {
        if (mBluetoothAdapter.isEnabled()) {
            if (!RunningApp.isBLESupport) {
                initNotSupportView();
                isSupportBle = false;
                String NotSupportBleTip = getResources().getString(R.string.not_support_ble_tip);
                Tools.makeToast(NotSupportBleTip);
            } else {
                isSupportBle = true;
                Log.i(TAG, "initBluetoothView true");
                initCallback();
                initBluetooth();
                startScan();

                deviceSearchAnim = AnimationUtils.loadAnimation(this, R.anim.device_search_img_anim);

                deviceSearchAnim.setInterpolator(new LinearInterpolator());
                deviceSearchImg.startAnimation(deviceSearchAnim);
                updateBtStatusAndUI();
            }

        } else {
            // The repeat-search button is hidden while Bluetooth is off. The BLE-supported path
            // makes it visible again in initBluetooth.
            if (mRepeatSearchDeviceBt != null) {
                mRepeatSearchDeviceBt.setVisibility(View.GONE);
            }
            MyAlertDialog builder = new MyAlertDialog(this, true);
            builder.setTitle(R.string.alert_title);
            String tips = getResources().getString(R.string.tip_open_bt);
            builder.setMessage(tips);
            builder.setRightButton(R.string.open_bluetooth, new MyAlertDialog.OnClickListener() {
                @Override
                public void onClick(int witch) {
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.enable();
                    }

                }
            });

            builder.setLeftButton(R.string.cancle, new MyAlertDialog.OnClickListener() {
                @Override
                public void onClick(int witch) {
                    finish();
                    RunningApp.getInstance().AppExit();
                }
            });
            builder.show();
        }
    }

    /**
     * Re-enables scanning and asks BleManagerService to drop curConnectingDevice. That field is
     * only set after a connect call returned true, so before any such success this only re-enables
     * the buttons.
     */
    private void disconnectCurrentDevice() {
        // enable paring button when disconnect current device
        setScanButtonClickable(true);

        if ((null != curConnectingDevice)
                && (null != curConnectingDevice.getBluetoothDevice().getAddress())) {
            mBleDeviceManagerService.disConnectDevice(curConnectingDevice);
        }
    }

    /**
     * Stops and forgets both timers so their timeouts cannot fire later. Each is nulled so the
     * next start creates a fresh one.
     */
    private void stopTimers() {
        if (mScanTimer != null) {
            Log.d(TAG, "stopScanTimers");
            mScanTimer.stop();
            mScanTimer = null;
        }
        if (mConnectTimer != null) {
            Log.d(TAG, "stopConnectTimers");
            mConnectTimer.stop();
            mConnectTimer = null;
        }
    }

    /**
     * Before every attempt it broadcasts a request to drop the last bound device and removes the
     * classic bond reported by Util. It then highlights the row and redraws. These steps run even
     * when an attempt is already in progress; only the connect itself is guarded by is_conneting.
     */
    private void connectDeviceByListPosition(int position) {

        String BleAddress = Util.getLatestConnectDeviceAddress(this);
        Intent DisconnectDevicesIntent = new Intent(BluetoothLeService.ACTION_DISCONNECT_BINDED_DEVICE);
        DisconnectDevicesIntent.putExtra("BINDED_DEVICE_ADDRESS", BleAddress);
        sendBroadcast(DisconnectDevicesIntent);
        // clean classic bluetooth bind state
        connectDevice = Util.getConnectDevice();
        if (connectDevice != null) {
            String ClassicAddress = connectDevice.getAddress();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(ClassicAddress);
            Util.removeBond(device);
        }
        connState = -1;
        clickposition = position;
        mDeviceSearchListAdapter.notifyDataSetChanged();

        Log.i(TAG, " =" + is_conneting);
        // Only one connection attempt at a time. The flag is cleared on GATT connect, on
        // disconnect, on a bound-device refusal and on a connect or service timeout.
        if (!is_conneting) {
            is_conneting = true;
            Log.i(TAG, "position=" + position);
            if (position >= 0) {
                BleDeviceInfo device = mDeviceSearchListAdapter.getDevice(position);
                boolean result = false;

                // A device whose stored value is -5 is refused with the device_been_bound toast.
                // The redraw lets getView show the failed look, since boundFlags now holds -5.
                if (!mBoundDevices.isEmpty()) {
                    boundFlags = mBoundDevices.get(device.getBluetoothDevice().getAddress());
                    Log.i(TAG, "boundFlags=" + boundFlags);
                    if (boundFlags == -5) {
                        Tools.makeLongToast(getString(R.string.device_been_bound));
                        is_conneting = false;
                        mDeviceSearchListAdapter.notifyDataSetChanged();
                        return;
                    }

                }

                Log.d(TAG, "device" + device);
                Log.d(TAG, "mBleDeviceManagerService" + mBleDeviceManagerService);
                // result stays false if the device has no address or the service is missing. The
                // activity result is then RESULT_CANCELED.
                if ((device != null) && (mBleDeviceManagerService != null)) {
                    Log.d(TAG, "onClick:Connect device :" + device.getBluetoothDevice().getName() + ";address ="
                            + device.getBluetoothDevice().getAddress());

                    Tools.setClickConnectDeviceName(device.getBluetoothDevice().getName());
                    if (null != device.getBluetoothDevice().getAddress()) {
                        // disable paring button when start paring
                        setScanButtonClickable(false);

                        // The timer starts before the connect call, so a call that never reports
                        // back still ends in disconnectCurrentDevice after the timeout. The timer
                        // of an earlier attempt (before a retry) is stopped first.
                        if (mConnectTimer != null) {
                            mConnectTimer.stop();
                        }
                        mConnectTimer = new CustomTimer(CONNECT_TIMEOUT,
                                mConnectCallback);
                        result = mBleDeviceManagerService.ConnectToDevice(device);
                    }

                    // curConnectingDevice is updated only when ConnectToDevice accepted the
                    // request, so disconnectCurrentDevice targets the latest accepted device.
                    if (result) {
                        Log.d(TAG, "connect sussec");
                        curConnectingDevice = device;
                        setResult(Activity.RESULT_OK);
                    } else {
                        Log.d(TAG, "connect failed");
                        setResult(Activity.RESULT_CANCELED);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first-screen button restarts the scan and reloads the search image animation.
            // The list-screen button first clears the highlighted row, so no row keeps a
            // connecting or failed look.
            case R.id.repeat_search_device_first:
                startScan();
                deviceSearchAnim = AnimationUtils.loadAnimation(this, R.anim.device_search_img_anim);
                deviceSearchImg.startAnimation(deviceSearchAnim);
                break;
            case R.id.repeat_search_device:
                clickposition = -1;
                startScan();
                break;
            default:
                break;
        }

    }

    /**
     * Scan and timer cleanup runs only when BLE was supported, since otherwise no scan or timer
     * was started. The receiver is always unregistered because onCreate always registers it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != deviceSearchAnim) {
            deviceSearchAnim.cancel();
        }

        if (isSupportBle) {
            if (mScanning) {
                stopScan();
                mScanning = false;
            }
            stopTimers();
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Polls every 500 ms until the service reports supported services or the count runs out.
     * Example: services found after 3 seconds means about 6 polls. If none appear within 60 polls,
     * the connection is dropped on the UI thread and another attempt is allowed.
     */
    Runnable WaitGetServiceRunnable = new Runnable() {
        @Override
        public void run() {
            int count = GETTING_SERVICE_TIMEOUT;
            if (mBleDeviceManagerService != null) {
                // This runs on checkServiceThread, not the UI thread. An interrupt (a failed
                // connection) ends it.
                while (mBleDeviceManagerService.IsSupportedServicesListEmpty() && count > 0) {
                    count--;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Checked again after the loop because the loop also ends when count reaches 0.
                // Only a non-empty list leads to MainActivity.
                if (mBleDeviceManagerService.IsSupportedServicesListEmpty()) {
                    Log.d(TAG, "Get Service TimeOut,disconnect the devices");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disconnectCurrentDevice();
                            stopPBAnimator();
                            is_conneting = false;
                        }
                    });
                } else {
                    // This branch runs on checkServiceThread: it starts MainActivity and finishes
                    // this screen from there.
                    Log.d(TAG, "Get Service OK");
                    stopPBAnimator();
                    setResult(Activity.RESULT_OK);
                    Intent intent = new Intent(DeviceSearchFirstActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }
    };

    /**
     * Back exits the whole app through RunningApp after the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RunningApp.getInstance().AppExit();
    }

    /**
     * Walks the advertising record as a chain of length-type-data structures and returns the last
     * TX Power byte as a signed value, or 0 when none is present. Example: bytes 02 0A FC give
     * length 2, type 0x0A, and data byte 0xFC read as -4.
     */
    public int parseData(byte[] adv_data) {
        int powerLevel = 0;
        ByteBuffer buffer = ByteBuffer.wrap(adv_data).order(ByteOrder.LITTLE_ENDIAN);

        // Needs more than two bytes for a length, a type and at least one data byte. A zero length
        // marks the padding after the last structure and stops parsing.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0)
                break;

            byte type = buffer.get();
            // The length byte counts the type byte too, so one is taken off to leave the data
            // length.
            length -= 1;

            switch (type) {
                // Reads a single data byte. The rest of a longer flags field would then be read as
                // the next length byte.
                case (byte) 0x01: // Flags
                    int flags = buffer.get();
                    length--;
                    Log.i("hph121", "flags 0x01=" + flags);
                    break;
                case (byte) 0x02: // Partial list of 16-bit UUIDs
                case (byte) 0x03: // Complete list of 16-bit UUIDs
                case (byte) 0x14: // List of 16-bit Service Solicitation UUIDs
                    // UUID lists are skipped in whole-sized steps bounded by both the field length
                    // and the bytes left. A truncated record cannot read past the end.
                    while (length >= 2 && buffer.remaining() >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                    break;
                case (byte) 0x04: // Partial list of 32 bit service UUIDs
                case (byte) 0x05: // Complete list of 32 bit service UUIDs
                    while (length >= 4 && buffer.remaining() >= 4) {
                        buffer.getInt();
                        length -= 4;
                    }
                    break;
                case (byte) 0x06: // Partial list of 128-bit UUIDs
                case (byte) 0x07: // Complete list of 128-bit UUIDs
                case (byte) 0x15: // List of 128 bit Service Solicitation UUIDs
                    while (length >= 16 && buffer.remaining() >= 16) {
                        buffer.getLong();
                        buffer.getLong();
                        length -= 16;
                    }
                    break;
                case (byte) 0x08: // Short local device name
                case (byte) 0x09: // Complete local device name
                    // Lengths beyond the remaining bytes end parsing with the power level found so
                    // far, instead of throwing.
                    if (length < 0 || length > buffer.remaining()) {
                        return powerLevel;
                    }
                    byte[] bytes = new byte[length];
                    buffer.get(bytes, 0, length);
                    break;
                case (byte) 0x0A: // TX Power
                    // Reads one signed byte without checking the field length, so the loop
                    // continues at the next byte.
                    powerLevel = buffer.get();
                    Log.i("hph121", "powerLevel 0x0A=" + powerLevel);
                    break;
                // Manufacturer data and any unknown type are skipped by moving the position past
                // the field, with the same bounds check as the name case.
                case (byte) 0xFF: // Manufacturer data
                default: // skip
                    if (length < 0 || length > buffer.remaining()) {
                        return powerLevel;
                    }
                    buffer.position(buffer.position() + length);
                    break;
            }
        }
        return powerLevel;
    }

}
