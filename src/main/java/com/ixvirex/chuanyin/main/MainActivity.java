/*
 * Hosts a four-page main screen (pages 0 to 3, built in that order as sports, sleep, rank and
 * mine) in a ViewPager with a tab row and a sliding indicator line, and drives device and cloud
 * syncing around it. onCreate builds the pages, checks for an app update unless one is already
 * downloading, binds BluetoothLeService, queues a cloud download of sport then sleep data after a
 * login, stores the device id and registers a receiver for ACTION_SYNC_DEVICE_DATA. Reads from the
 * band start from that receiver or from onResume after onStop marked the app as backgrounded. Both
 * paths are gated by the static isSyncDeviceDataDone flag, which they clear and nothing in this
 * class sets back to true. Cloud download results come back to mHandler as
 * DOWNLOAD_SPORT_SLEEP_DATA messages whose arg1 decides which progress dialogs close.
 */
package com.ixvirex.chuanyin.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.mine.MineFragment;
import com.ixvirex.chuanyin.rank.RankFragment;
import com.ixvirex.chuanyin.receiver.ConnectionChangeReceiver;
import com.ixvirex.chuanyin.running.PermissionsChecker;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.selfupdate.MyHandler;
import com.ixvirex.chuanyin.selfupdate.SelfUpdateMain;
import com.ixvirex.chuanyin.sleep.SleepFragment;
import com.ixvirex.chuanyin.sports.SportsFragment;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Tab显示内容TextView
     */
    private Context mCtx = RunningApp.getInstance().getApplicationContext();
    private PullToRefreshScrollView mScrollView;
    private TextView sportsTextView;
    private TextView sleepTextView;
    private TextView rankTextView;
    private TextView mineTextView;

    private LinearLayout mAll_rl;
    private LinearLayout backgroundLV;

    /**
     * Tab的那个引导线
     */
    private ImageView mTabLine;
    /**
     * Fragment
     */
    private List<Fragment> fragmentList;
    private ViewPager mViewPager;
    /**
     * The four pages are created in initViews, and their order in fragmentList fixes the indices 0
     * to 3 used by onClick, onPageSelected and onResume.
     */
    SportsFragment sportsFragment;
    SleepFragment sleepFragment;
    RankFragment rankFragment;
    MineFragment mineFragment;
    private FragmentPagerAdapter mAdapter;

    /**
     * 屏幕宽度 Tabline横向偏移
     */
    private int screenWidth;

    /**
     * Tab
     */
    private LinearLayout sportsLinearLayout;
    private LinearLayout sleepLinearLayout;
    private LinearLayout rankLinearLayout;
    private LinearLayout mineLinearLayout;

    /**
     * connectReceiver listens for ACTION_SYNC_DEVICE_DATA, and onResume sends ACTION_RELINK_DEVICE
     * when no BLE link is up.
     */
    public static final String ACTION_SYNC_DEVICE_DATA = "main.activity.sync.device.data";
    public static final String ACTION_RELINK_DEVICE = "main.activity.relink.device";
    /**
     * mHandler's what codes: 1 starts the sport download and queues 2, the sleep download, 500 ms
     * later, while 3 carries a download result in arg1.
     */
    private static final int SYNC_SPORT_DATA   = 1;
    private static final int SYNC_SLEEP_DATA   = 2;
    public static final int DOWNLOAD_SPORT_SLEEP_DATA   = 3;
    private static final String TAG = "MainActivity";

    public static boolean SYNC_DEVICE_DATA_FIRST_REMINDER = false;
    public static String DOWNLOAD_SPORT_DATA_LOGIN = "download_sport_data_login";
    public static boolean isReminderToast = false;
    private static final int REQUEST_CODE = 0; // 请求码
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    public static byte[] photoCache=null;
    private BluetoothLeService mBluetoothLeService = null;
    private boolean newState;

    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{

            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,

            Manifest.permission.READ_CONTACTS,

            Manifest.permission.WRITE_CONTACTS,

            Manifest.permission.RECEIVE_SMS,//接收短信权限
            Manifest.permission.READ_SMS,//阅读短信

            Manifest.permission.READ_EXTERNAL_STORAGE,//读存储
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写存储
            Manifest.permission.CAMERA,//打开系统相机
            Manifest.permission.READ_CALL_LOG,//读通话记录
            Manifest.permission.WRITE_CALL_LOG //写通话记录
    };

    private AppOpsManager mAppOpsManager;
    private String androidSDK;
    private String phoneImei = "";
    TelephonyManager telephonyManager;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		/**
		 * UI
		 */
		mViewPager = (ViewPager)findViewById(R.id.main_viewpage);
		// initViews later sets a MyFragmentStatePageAdapter on the same pager, so that adapter is
		// the one the pager keeps.
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new TabOnPageChangeListener());
		// With four pages, a limit of 4 keeps every page attached once created, so swiping never
		// destroys a fragment.
		mViewPager.setOffscreenPageLimit(4);
		// Must come after mViewPager is assigned, because initViews sets the adapter on it.
		initViews();
		initTabLine();
		// Called only for its side effect; the returned instance is discarded.
		MainService.getInstance();
		RunningApp.getInstance().addActivity(this);
		Log.i("hph999", "SelfUpdateMain="+SelfUpdateMain.isDownloading);
		// The version check is skipped while SelfUpdateMain reports a download in progress, so a
		// second check does not start during the download.
		if (!SelfUpdateMain.isDownloading) {
            MyHandler h = new MyHandler(this, false);
            VolleyTest updateVolleyTest = new VolleyTest();
            updateVolleyTest.appVersionUpdate(h);
		}
        volleyTest = new VolleyTest();

        mAppOpsManager = (AppOpsManager)mCtx.getSystemService(mCtx.APP_OPS_SERVICE);
        try {
            // The four-argument setMode(String, int, String, int) is looked up by name; if the
            // lookup or the call throws, the catch below absorbs it.
            Method method = AppOpsManager.class.getMethod("setMode", new Class[]{String.class, Integer.TYPE,String.class, Integer.TYPE});
            method.setAccessible(true);
            // Calls AppOpsManager.setMode through reflection for the overlay op, for this app's
            // uid and package, with mode AppOpsManager.MODE_ALLOWED. Any failure is
            // only printed, so startup continues whatever the outcome.
            method.invoke(mAppOpsManager, new Object[]{AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Integer.valueOf(getAppUid(mCtx)), mCtx.getPackageName(), Integer.valueOf(AppOpsManager.MODE_ALLOWED)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SDK is the API level as a string, so values above 22 mean API 23 and up.
        // canDrawOverlay's boolean is discarded here, so the call only logs the op mode.
        androidSDK = android.os.Build.VERSION.SDK;
        if(Integer.parseInt(androidSDK)>22) {
            canDrawOverlay(mCtx.getPackageName());
        }
        // BIND_AUTO_CREATE creates the service if needed. mServiceConnection fills
        // mBluetoothLeService once it binds, and onDestroy unbinds.
        Intent gattServiceIntent = new Intent(MainActivity.this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // A single SYNC_SPORT_DATA message starts both downloads, because its handler chains the
        // sleep one. The flag is cleared so a later onCreate does not download again.
        if (Tools.getLoginDownloadData()) {
            Message msg = new Message();
            msg.what = SYNC_SPORT_DATA;
            mHandler.sendMessage(msg);
            Tools.setLoginDownloadData(false);
        }
        // getDeviceId can return null. The value is handed to Tools as is, so other code reads it
        // from there.
        telephonyManager= (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        phoneImei = telephonyManager.getDeviceId();
        Log.i(TAG, "imei=" + phoneImei);
        Tools.setPhoneImei(phoneImei);

        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(ACTION_SYNC_DEVICE_DATA);
        // The anonymous subclass runs ConnectionChangeReceiver's own handling first, then checks
        // the sync gate 100 ms later on mHandler's thread.
        connectReceiver = new ConnectionChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                Log.i("chenxin", "onReceive connect");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same gate as onResume: it starts a read only if the previous one is
                        // marked done, then clears both flags so a repeat broadcast during the
                        // read is ignored.
                        if (isSyncDeviceDataDone) {
                            Intent mIntent = new Intent("com.zhuoyou.running.step.dataread");
                            sendBroadcast(mIntent);
                            Intent mIntent2 = new Intent("com.ixvirex.chuanyin.sync.device.data.loading");
                            sendBroadcast(mIntent2);
                            // Removing before posting leaves at most one pending timeout, so a new
                            // trigger restarts the 15 * 1000 = 15000 ms window instead of stacking
                            // a second one.
                            SportsFragment.sportHandler.removeCallbacks(MainService.readDeviceDataTimeOut);
                            SportsFragment.sportHandler.postDelayed(MainService.readDeviceDataTimeOut, 15 * 1000);
                            isBackground = false;
                            isSyncDeviceDataDone = false;
                        }
                    }
                }, 100);
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(connectReceiver, connectFilter);
	}
	/**
     * 初始化控件
     */
	private void initViews() {
        mAll_rl = (LinearLayout) findViewById(R.id.all_rl);
        backgroundLV = (LinearLayout) findViewById(R.id.background_lv);
		// Each tab layout gets a click listener, and onClick maps the clicked layout to its page
		// index.
		sportsLinearLayout = (LinearLayout)findViewById(R.id.sports_layout);
		sleepLinearLayout = (LinearLayout)findViewById(R.id.sleep_layout);
		rankLinearLayout = (LinearLayout)findViewById(R.id.rank_layout);
		mineLinearLayout = (LinearLayout)findViewById(R.id.mine_layout);

		sportsTextView = (TextView)findViewById(R.id.sports_tv);
		sleepTextView = (TextView)findViewById(R.id.sleep_tv);
		rankTextView = (TextView)findViewById(R.id.rank_tv);
		mineTextView = (TextView)findViewById(R.id.mine_tv);

		sportsLinearLayout.setOnClickListener(this);
		sleepLinearLayout.setOnClickListener(this);
		rankLinearLayout.setOnClickListener(this);
		mineLinearLayout.setOnClickListener(this);

		fragmentList = new ArrayList<Fragment>();
		sportsFragment = new SportsFragment();
		sleepFragment = new SleepFragment();
		rankFragment = new RankFragment();
		mineFragment = new MineFragment();

		fragmentList.add(sportsFragment);
		fragmentList.add(sleepFragment);
		fragmentList.add(rankFragment);
		fragmentList.add(mineFragment);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The adapter serves the prebuilt instances from fragmentList, so pager position equals
		// list index.
		mViewPager.setAdapter(new MyFragmentStatePageAdapter(getSupportFragmentManager()));
	}
	/**
     * 初始化Tab引导线，再次通过密度适配
     */
	private void initTabLine() {
		// Only the indicator view and the screen width are set here, and the width overwrites the
		// one from initViews. Its margin is set later in onPageScrolled.
		mTabLine = (ImageView)findViewById(R.id.tab_line);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}
	/**
     * 重置Tab文字颜色
     */
	private void resetTextView() {
		// All four labels go back to size_base so that onPageSelected can then highlight just the
		// selected one with size_external.
		sportsTextView.setTextColor(getResources().getColor(R.color.size_base));
		sleepTextView.setTextColor(getResources().getColor(R.color.size_base));
		rankTextView.setTextColor(getResources().getColor(R.color.size_base));
		mineTextView.setTextColor(getResources().getColor(R.color.size_base));
	}

	@Override
	public void onClick(View v) {
		// Only the sports and sleep tabs recolor backgroundLV here. onPageSelected also fires on a
		// real page change and applies the same colors, plus text and mAll_rl.
		switch (v.getId()) {
		case R.id.sports_layout:
			changeFragment(0);
            backgroundLV.setBackgroundColor(Color.parseColor("#1285d8"));
            Log.i("hph1", "changeFragment(0)");
			break;
		case R.id.sleep_layout:
			changeFragment(1);
            backgroundLV.setBackgroundColor(Color.parseColor("#6a70e8"));
            Log.i("hph1", "changeFragment(1)");
			break;
		case R.id.rank_layout:
			changeFragment(2);
			break;
		case R.id.mine_layout:
			changeFragment(3);
			break;
		default:
			break;
		}
	}
	/**
     * 改变fragment
     */
	private void changeFragment(int tabs) {
		// false jumps without smooth scrolling. If the page is already current, onPageSelected
		// does not fire again.
		mViewPager.setCurrentItem(tabs,false);
	}

	private VolleyTest volleyTest;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                IBinder service) {
        	// The cast holds only for an in-process binder from BluetoothLeService. If initialize
        	// fails, it is logged, and the reference stays set.
        	mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize BluetoothLeService");
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        	// Runs only when the service's connection is lost unexpectedly, not on unbindService.
        	mBluetoothLeService = null;
            Log.i(TAG, "BluetoothLeService disconnected");
        }
    };

    /**
     * Created without a Looper argument during construction on the main thread, so all these
     * messages and the receiver's delayed runnable run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SYNC_SPORT_DATA:
                    volleyTest.sportDataDownload(mHandler);
                    // Removing first keeps at most one sleep download queued, 500 ms after the
                    // latest sport download started.
                    mHandler.removeMessages(SYNC_SLEEP_DATA);
                    mHandler.sendEmptyMessageDelayed(SYNC_SLEEP_DATA, 500);
                    Log.i(TAG, "SYNC_SPORT_DATA=sportDataDownload");
                    break;
                case SYNC_SLEEP_DATA:
                    volleyTest.sleepDataDownload(mHandler);
                    Log.i(TAG, "SYNC_SLEEP_DATA=sleepDataDownload");
                    break;
                case DOWNLOAD_SPORT_SLEEP_DATA:
                    // Results 0 and -1 stop the cloud-sync timeout and close both progress
                    // dialogs. Results 2, 5 and 8 call checkGattBusyClose, and any other value
                    // does nothing.
                    final int result = msg.arg1;
                    switch (result) {
                        case 0:
                            if (SportsFragment.sportHandler != null) {
                                SportsFragment.sportHandler.removeCallbacks(SportsFragment.cloudSyncDataTimeOut);
                            }
                            if (SportsFragment.sportProgressDialog != null) {
                                SportsFragment.sportProgressDialog.dismiss();
                            }
                            if (SleepFragment.sleepProgressDialog != null) {
                                SleepFragment.sleepProgressDialog.dismiss();
                            }
                            break;
                        case 2:
                            SportsFragment.checkGattBusyClose();
                            break;
                        case 5:
                            SportsFragment.checkGattBusyClose();
                            break;
                        case 8:
                            SportsFragment.checkGattBusyClose();
                            break;
                        case -1:
                            if (SportsFragment.sportHandler != null) {
                                SportsFragment.sportHandler.removeCallbacks(SportsFragment.cloudSyncDataTimeOut);
                            }
                            if (SportsFragment.sportProgressDialog != null) {
                                SportsFragment.sportProgressDialog.dismiss();
                            }
                            if (SleepFragment.sleepProgressDialog != null) {
                                SleepFragment.sleepProgressDialog.dismiss();
                            }
                            Log.i("hph", "checkGattBusyClose 104004");
                            break;
                    }
                    break;
                // A what of 5 is separate from the arg1 codes above and shows the timeout toast.
                case 5:
                    Tools.makeToast(MainActivity.this.getResources().getString(
                    R.string.timeout_error));
                    break;
            }
        }
    };

    private BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DOWNLOAD_SPORT_DATA_LOGIN.equals(action)) {
            }
        }
    };

    /**
     * Starts true so the first trigger after launch can start a read.
     */
    public static boolean isSyncDeviceDataDone = true;
    private BroadcastReceiver connectReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("yuanZ", "Main onResume");
        // Only pages 0 and 1 have a backgroundLV color, so on pages 2 and 3 the last color stays.
        if (mViewPager.getCurrentItem() == 0) {
            backgroundLV.setBackgroundColor(Color.parseColor("#1285d8"));
        } else if (mViewPager.getCurrentItem() == 1) {
            backgroundLV.setBackgroundColor(Color.parseColor("#6a70e8"));
        }
        try {
            // A relink is broadcast whenever this is false, which covers both no BLE support and a
            // dropped connection.
            if (RunningApp.isBLESupport && BleManagerService.getInstance().GetBleConnectState()) {
                Log.i("hph111", "isBackground="+isBackground);
                Log.i("hph111", "isSyncDeviceDataDone="+isSyncDeviceDataDone);
                // A read runs only when onStop saw the app leave the foreground and no read is
                // pending.
                if (isBackground && isSyncDeviceDataDone) {
                    Intent mIntent = new Intent("com.zhuoyou.running.step.dataread");
                    sendBroadcast(mIntent);
                    Intent mIntent2 = new Intent(
                            "com.ixvirex.chuanyin.sync.device.data.loading");
                    sendBroadcast(mIntent2);
                    SportsFragment.sportHandler.removeCallbacks(MainService.readDeviceDataTimeOut);
                    SportsFragment.sportHandler.postDelayed(MainService.readDeviceDataTimeOut, 15 * 1000);
                    isBackground = false;
                    isSyncDeviceDataDone = false;
                    Log.i("hph111", "onResume="+isBackground);
                }

            } else {
                Intent intent = new Intent(ACTION_RELINK_DEVICE);
                sendBroadcast(intent);
                Log.i("hph111", "MainActivity BACK_CONNECT_DELAY");
            }
        } catch (Exception e) {
            RunningApp.getInstance().AppExit();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("chenxin", "main onDestroy");
        // Undoes the bind and registration made in onCreate, before the superclass teardown.
        unbindService(mServiceConnection);
        unregisterReceiver(connectReceiver);
        super.onDestroy();
    }

    /**
     * 内容Fragment的切换改变事件监听
     *
     */
    public class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            // The margin centers the line under the current tab: (position + offset) * W / 4 + W /
            // 8 - lineWidth / 2. With W = 1080, lineWidth 100, position 1 and offset 0.5, that
            // gives 405 + 135 - 50 = 490. The layout params must be RelativeLayout's for the cast
            // to hold.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLine.getLayoutParams();
            lp.setMarginStart(
                    (int)((positionOffset + position) * screenWidth / 4.0f)
            			+ screenWidth/8 - (mTabLine.getWidth()/2));
            mTabLine.setLayoutParams(lp);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @SuppressLint({ "ResourceAsColor", "NewApi" })
        @Override
        public void onPageSelected(int position) {
            // Pages 2 and 3 set no backgroundLV color, so it keeps whichever one page 0 or 1 last
            // applied.
            resetTextView();
            switch (position) {
                case 0:
                    sportsTextView.setTextColor(getResources().getColor(R.color.size_external));
                    mAll_rl.setBackgroundResource(R.color.sports_circle_bg);
                    backgroundLV.setBackgroundColor(Color.parseColor("#1285d8"));
                    Log.i("hph1", "onPageScrolled 0");
                    break;
                case 1:
                    sleepTextView.setTextColor(getResources().getColor(R.color.size_external));
                    mAll_rl.setBackgroundResource(R.color.sleep_circle_bg);
                    backgroundLV.setBackgroundColor(Color.parseColor("#6a70e8"));
                    Log.i("hph1", "onPageScrolled 1");
                    break;
                case 2:
                    rankTextView.setTextColor(getResources().getColor(R.color.size_external));
                    mAll_rl.setBackgroundResource(R.color.sports_circle_bg);
                    break;
                case 3:
                    mineTextView.setTextColor(getResources().getColor(R.color.size_external));
                    mAll_rl.setBackgroundResource(R.color.sports_circle_bg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
            // Sends the whole task to the background instead of finishing the activity, so onStop
            // runs and the next onResume can trigger a sync.
            moveTaskToBack(true);
            // Asks the activity listening for this action to close, while this activity stays
            // alive in the background.
            Intent intent = new Intent("close.login.activity");
            sendBroadcast(intent);
    }

    /**
     * The state adapter may destroy off-screen fragments, but with the offscreen limit of 4 none
     * are destroyed, and getItem always returns the same instances.
     */
    class MyFragmentStatePageAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

		@Override
	    public void finishUpdate(ViewGroup container) {
	        // Only delegates to the superclass.
	        super.finishUpdate(container);
	    }
    }

    private boolean canDrawOverlay(String pkgName) {
        // noteOpNoThrow returns the mode instead of throwing on a denied op, and it records the
        // check with AppOps.
        int result = mAppOpsManager.noteOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, getAppUid(mCtx), pkgName);
        Log.i("hph123", "result asd=" + result);
        // 只有在成功获得弹窗授权，result是 0 ，其它情况下要么识别为错误，要么是无法进行判断。
        return result == AppOpsManager.MODE_ALLOWED;

    }

    /**
     * Looks up the package of mCtx, not the passed context. appUid is only logged; the return
     * value is read straight from ai.
     */
    private int getAppUid(Context context){
        int appUid = 0;
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(mCtx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            appUid = ai.uid;
            Log.d("hph123", "appUid=" + appUid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai.uid;
    }
    private boolean isBackground = false;
    /**
     * Scans the running processes for one named after this package with IMPORTANCE_FOREGROUND. A
     * null list counts as not foreground.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("hph111", "isAppOnForeground="+isAppOnForeground());
        // When another activity of the app covers this one, the process usually stays foreground
        // and the flag stays false. After Home or back, it becomes true, and onResume clears it
        // once it starts a read.
        if (!isAppOnForeground()) {
            isBackground = true;
        }
    }
}
