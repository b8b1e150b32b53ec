/*
 * Shows today's sleep summary: total, deep and light sleep time, the asleep and awake clock times,
 * the deep-sleep percentage and the sleep goal. The figures come from sleep records in the local
 * database, and the user can pull to refresh to sync the band over BLE or upload sleep data to the
 * cloud. initData reads the records and fills the views. It runs when the view is created, on
 * resume, when the tab becomes visible, and when the static sleepHandler receives message 1. A
 * device sync posts SYNC_DEVICE_DATA_DELAY to uploadDownSportHandle, arms a timeout on
 * SportsFragment's handler and broadcasts the loading action. The fragment's own receiver then
 * swaps in the loading panel until the done action arrives. The receiver is registered in
 * onCreateView and unregistered in onDestroy.
 */
package com.ixvirex.chuanyin.sleep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BleManagerService;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.guidepage.SyncDeviceDataReminderActivity;
import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.main.MainActivity;
import com.ixvirex.chuanyin.main.MainService;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.SportsFragment;
import com.ixvirex.chuanyin.view.DashedCircularProgress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class SleepFragment extends Fragment implements View.OnClickListener {
    /**
     * Application context taken once when the class loads. It is used for toasts, broadcasts, the
     * database query and starting LoginActivity, so none of these need the fragment to be
     * attached.
     */
    private static final Context sContext = RunningApp.getInstance().getApplicationContext();
    public static Handler sleepHandler;
    public static ProgressDialog sleepProgressDialog;
    private View mSleepView;
    private ImageView mBarchart;
    private ImageView mShare;
    private DashedCircularProgress mDashedCircular;
    private TextView sleepHourTV;
    private TextView sleepMinTV;
    private TextView deepSleepHourTV;
    private TextView deepSleepMinTV;
    private TextView asleepTimeTV;
    private TextView awakeTimeTV;
    private TextView lightSleepHourTV;
    private TextView lightSleepMinTV;
    private List<SportSleepItem> sleepList;
    SportSleepItem item;
    private TextView sleepEfficencyTV;
    private TextView mSleepGoalHourTV;
    private TextView mSleepGoalMinTV;
    private TextView mSyncDeviceDataTV;
    private RelativeLayout mSleepDataRL;
    private RelativeLayout mSyncDeviceDataRL;
    private TextView wakeTimeTV;
    private PullToRefreshScrollView mScrollView;
    /**
     * Milliseconds the dashed circle takes to animate to a new value, passed to setDuration in
     * initView.
     */
    private int DASHEDCICULAR_DURATIONTIME = 3000;
    private static final int DOWNLOAD_SPORT_DATE = 3;
    private static final int DOWNLOAD_SLEEP_DATE = 4;
    private static final int UPLOAD_SPORT_DATE = 5;
    private static final int UPLOAD_SLEEP_DATE = 6;
    private static final int CLOUD_SYNC_FAILED = 7;
    /**
     * Posted by the pull-to-sync action, either after 8000 ms on the first sync or at once on
     * later ones.
     */
    private static final int SYNC_DEVICE_DATA_DELAY = 8;
    private PersonalConfig mPersonalConfig;
    /**
     * Set to true only at the end of onCreateView. setUserVisibleHint can be called before the
     * views exist, and this flag keeps it from calling initData on null views.
     */
    private boolean prepared = false;
    /**
     * Public codes for sleepHandler and uploadDownSportHandle: 1 makes sleepHandler reload the
     * data, and 9 is handled by uploadDownSportHandle with its result in arg1.
     */
    public static final int SYNC_DEVICE_SUCCESSED = 1;
    public static final int SYNC_DEVICE_FAILED = 2;
    public static final int SYNC_SLEEP_NO_TOAST = 9;
    @SuppressLint("HandlerLeak")
    private Handler uploadDownSportHandle = new Handler() {
        // One VolleyTest per handler, reused for every upload request.
        VolleyTest volleyTest = new VolleyTest();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int result;
            switch (msg.what) {
                case UPLOAD_SLEEP_DATE:
                    // The handler itself is passed in, which gives the uploader a handler to post
                    // its results to.
                    volleyTest.sleepDateUpload(uploadDownSportHandle);
                    break;
                case SYNC_DEVICE_DATA_DELAY:
                    // Nothing is requested unless BLE is supported and the band is connected. In
                    // that case the loading panel already shown stays until another broadcast or
                    // the timeout changes it.
                    if (RunningApp.isBLESupport) {
                        if (BleManagerService.getInstance().GetBleConnectState()) {
                            Intent syncDataIntent = new Intent("com.zhuoyou.running.step.dataread");
                            sContext.sendBroadcast(syncDataIntent);
                            MainService.issportHandler = true;
                        }
                    }
                    break;
                case SYNC_SLEEP_NO_TOAST:
                    result = msg.arg1;
                    Log.i("hph1111", "result=SYNC_SLEEP_NO_TOAST=" + result);
                    switch (result) {
                        // Result 8 shows the "account logged in elsewhere" message, clears the
                        // login flag and starts LoginActivity before exiting the app. NEW_TASK is
                        // required because sContext is the application context, not an activity.
                        case 8:
                            Tools.makeToast(sContext.getString(R.string.account_other_place_logout));
                            Tools.setLogin(sContext, false);
                            Intent intent = new Intent();
                            intent.setClass(sContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sContext.startActivity(intent);
                            Log.i("hph", "SleepsFragment 8");
                            RunningApp.getInstance().AppExit();
                            break;
                        // Result -1 is only logged, with no toast or UI change.
                        case -1:
                            Log.i("hph66", "checkGattBusyClose 104002");
                            break;
                    }
                    break;
            }
        }
    };
    private ImageView mLoadingPointImg;
    /**
     * Switches between the sleep data panel and the sync-loading panel. Action strings are matched
     * literally, so each must equal the string added to the filter in onCreateView and the one the
     * sender uses.
     */
    private BroadcastReceiver updataSyncDeviceDataReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.ixvirex.chuanyin.sync.device.data.loading":
                    mSleepDataRL.setVisibility(View.GONE);
                    mSyncDeviceDataRL.setVisibility(View.VISIBLE);
                    mSyncDeviceDataTV.setText(getString(R.string.sync_device_data_loading));
                    mLoadingPointImg.setImageResource(R.drawable.loading_point);
                    // The drawable is the animation list set on the line above. setOneShot(false)
                    // makes the dots loop until the panel is hidden by the done action.
                    AnimationDrawable loadingPointAD = (AnimationDrawable) mLoadingPointImg.getDrawable();
                    loadingPointAD.setOneShot(false);
                    loadingPointAD.start();
                    break;
                case "com.ixvirex.chaunyin.sync.device.data.done":
                    mSyncDeviceDataRL.setVisibility(View.GONE);
                    mSleepDataRL.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSleepView = inflater.inflate(R.layout.sleep_fragment, container, false);
        // initView must run before initData, because initData writes straight into the views it
        // finds.
        initView();
        initData();
        IntentFilter updateUIFilter = new IntentFilter();
        updateUIFilter.addAction("com.ixvirex.chuanyin.sync.device.data.loading");
        updateUIFilter.addAction("com.ixvirex.chaunyin.sync.device.data.done");
        // Registered on the hosting activity, so onDestroy must unregister it through the same
        // activity.
        getActivity().registerReceiver(updataSyncDeviceDataReceive, updateUIFilter);

        prepared = true;
        return mSleepView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment resumes. On first display, initData
        // therefore runs twice: once in onCreateView and once here.
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Public and static so code outside this fragment can post to it: what 1 reloads the sleep
        // data, what 5 shows the timeout toast. It is null until the activity has been created and
        // again after onDestroy.
        sleepHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SYNC_DEVICE_SUCCESSED:
                        initData();
                        break;
                    case 5:
                        if (sContext != null)
                            Tools.makeToast(getResources().getString(R.string.timeout_error));
                        break;

                }
            }
        };
    }

    private void initView() {
        mDashedCircular = (DashedCircularProgress) mSleepView.findViewById(R.id.dashed_circle);
        mDashedCircular.setInterpolator(new AccelerateInterpolator());
        mDashedCircular.setOnClickListener(this);
        // Animation length of 3000 ms, taken from DASHEDCICULAR_DURATIONTIME.
        mDashedCircular.setDuration(DASHEDCICULAR_DURATIONTIME);
        mDashedCircular.setType(1);

        mBarchart = (ImageView) mSleepView.findViewById(R.id.barchart);
        mBarchart.setOnClickListener(this);

        mShare = (ImageView) mSleepView.findViewById(R.id.share);
        mShare.setOnClickListener(this);

        sleepHourTV = (TextView) mSleepView.findViewById(R.id.sleep_hour);
        sleepMinTV = (TextView) mSleepView.findViewById(R.id.sleep_minute);
        deepSleepHourTV = (TextView) mSleepView.findViewById(R.id.deep_sleep_hour);
        deepSleepMinTV = (TextView) mSleepView.findViewById(R.id.deep_sleep_minute);
        asleepTimeTV = (TextView) mSleepView
                .findViewById(R.id.asleep_time);
        awakeTimeTV = (TextView) mSleepView
                .findViewById(R.id.awake_time);

        lightSleepHourTV = (TextView) mSleepView
                .findViewById(R.id.light_sleep_hour);
        lightSleepMinTV = (TextView) mSleepView
                .findViewById(R.id.light_sleep_minute);

        sleepEfficencyTV = (TextView) mSleepView
                .findViewById(R.id.sleep_efficency);

        mSleepGoalHourTV = (TextView) mSleepView.findViewById(R.id.sleep_goal_hour_tv);
        mSleepGoalMinTV = (TextView) mSleepView.findViewById(R.id.sleep_goal_min_tv);

        mSyncDeviceDataTV = (TextView) mSleepView.findViewById(R.id.sync_device_data_tv);

        mSleepDataRL = (RelativeLayout) mSleepView.findViewById(R.id.sleep_data_rl);
        mSyncDeviceDataRL = (RelativeLayout) mSleepView.findViewById(R.id.sync_device_data_rl);
        mLoadingPointImg = (ImageView) mSleepView.findViewById(R.id.loading_point_img);

        //ScrollView下拉刷新
        mScrollView = (PullToRefreshScrollView) mSleepView.findViewById(R.id.sleep_pull_bt);
        // Select value 1 starts a device sync and 2 starts a cloud upload; other values are
        // ignored.
        mScrollView.setOnSelectListener(new PullToRefreshBase.OnSelectListener() {
            @Override
            public void onSelected(int select) {
                switch (select) {
                    case 1:
                        // Returns before posting any message or broadcast, so a pull while
                        // disconnected never shows the loading panel.
                        if (!BleManagerService.getInstance().GetBleConnectState()) {
                            Tools.makeToast(getString(R.string.ps_connect_device));
                            return;
                        }
                        // The first sync after the flag is set waits 8000 ms before reading, with
                        // a 20000 ms timeout. Clearing the flag gives later pulls an immediate
                        // read with a 15000 ms timeout. Pending messages and callbacks are removed
                        // first, so repeated pulls restart the wait instead of stacking reads or
                        // timeouts.
                        if (BluetoothLeService.firstSyncDeviceDataDelay) {
                            uploadDownSportHandle.removeMessages(SYNC_DEVICE_DATA_DELAY);
                            uploadDownSportHandle.sendEmptyMessageDelayed(SYNC_DEVICE_DATA_DELAY, 8000);
                            BluetoothLeService.firstSyncDeviceDataDelay = false;
                            // Uses the static handler of SportsFragment, so that handler must
                            // already have been created when the user pulls here.
                            SportsFragment.sportHandler.removeCallbacks(MainService.readDeviceDataTimeOut);
                            SportsFragment.sportHandler.postDelayed(MainService.readDeviceDataTimeOut, 20000);
                        } else {
                            uploadDownSportHandle.removeMessages(SYNC_DEVICE_DATA_DELAY);
                            uploadDownSportHandle.sendEmptyMessage(SYNC_DEVICE_DATA_DELAY);
                            SportsFragment.sportHandler.removeCallbacks(MainService.readDeviceDataTimeOut);
                            SportsFragment.sportHandler.postDelayed(MainService.readDeviceDataTimeOut, 15000);
                        }
                        // Caught by this fragment's own receiver, which shows the loading panel.
                        Intent intent = new Intent("com.ixvirex.chuanyin.sync.device.data.loading");
                        getActivity().sendBroadcast(intent);
                        break;
                    case 2:
                        // A value of -1 is treated as no network, and the upload is skipped with a
                        // toast.
                        if (NetUtils.getAPNType(sContext) == -1) {
                            Toast.makeText(sContext, R.string.check_network, Toast.LENGTH_SHORT).show();
                        } else {
                            uploadDownSportHandle.removeMessages(UPLOAD_SLEEP_DATE);
                            uploadDownSportHandle.sendEmptyMessage(UPLOAD_SLEEP_DATE);
                            MainActivity.isReminderToast = true;

                            SportsFragment.sportHandler.removeCallbacks(SportsFragment.cloudSyncDataTimeOut);
                            // The cloud timeout is 12000 ms, restarted on each pull.
                            SportsFragment.sportHandler.postDelayed(SportsFragment.cloudSyncDataTimeOut, 12000);
                        }
                        break;
                }
            }
        });
    }

    private void initData() {
        Date date = new Date();
        long dayStartDate = (date.getYear() + 1900) * 10000000000L + (date.getMonth() + 1) * 100000000L + date.getDate() * 1000000L;
        long dayEndDate = (date.getYear() + 1900) * 10000000000L + (date.getMonth() + 1) * 100000000L + (date.getDate() + 1) * 1000000L;

        // Records between MainService's previous and current sleep dates. A null result leaves
        // every total at 0 and both times at "0".
        sleepList =   DataBaseUtil.getSleepItem(sContext,MainService.getSleepPreDate(), MainService.getSleepTodayDate());
        Log.i("hph00", "getSleepPreDate=" +MainService.getSleepPreDate());
        Log.i("hph00", "getSleepTodayDate=" +MainService.getSleepTodayDate());
        int sleepTime = 0;
        int dSleepTime = 0;
        int lSleepTime = 0;
        String startTime = "0";
        String endTime = "0";
        if (sleepList != null) {
            // The first record's start and the last record's end become the asleep and awake
            // times, so the records are expected in time order.
            startTime = sleepList.get(0).getStartT();
            endTime = sleepList.get(sleepList.size() - 1).getEndT();
            Log.i("hph00", "sleepList.size=" + sleepList.size());
            Log.i("hph00", "startTime=" + startTime);
            Log.i("hph00", "endTime=" + endTime);

            for (int i = 0; i < sleepList.size(); i++) {
                sleepTime += sleepList.get(i).getSleepT();
                dSleepTime += sleepList.get(i).getDSleepT();
                // The light-sleep total is summed from getWSleepT.
                lSleepTime += sleepList.get(i).getWSleepT();
                Log.i("hph00", "sleepTime=" + sleepTime);
                Log.i("hph00", "dSleepTime=" + dSleepTime);
                Log.i("hph00", "lSleepTime=" + lSleepTime);
            }
        }
        // The circle is given total sleep in seconds.
        mDashedCircular.setValue(sleepTime);
        Log.i("hph111", "sleepTime1=" + sleepTime);

        // Seconds are split into hours and leftover minutes. For example, 27000 s gives 27000 /
        // 3600 = 7 h and 27000 % 3600 / 60 = 30 min.
        int sleepHour = sleepTime / 3600;
        int sleepMin = sleepTime % 3600 / 60;

        int deepHour = dSleepTime / 3600;
        int deepMin = dSleepTime % 3600 / 60;

        int lightHour = lSleepTime / 3600;
        int lightMin = lSleepTime % 3600 / 60;

        Log.i("hph00", "sleepHour=" + sleepHour);
        Log.i("hph00", "sleepMin=" + sleepMin);
        Log.i("hph00", "deepHour=" + deepHour);
        Log.i("hph00", "deepMin=" + deepMin);
        Log.i("hph00", "lightHour=" + lightHour);
        Log.i("hph00", "lightMin=" + lightMin);

        sleepHourTV.setText(sleepHour + "");
        sleepMinTV.setText(sleepMin + "");

        deepSleepHourTV.setText(deepHour + "");
        deepSleepMinTV.setText(deepMin + "");

        lightSleepHourTV.setText(lightHour + "");
        lightSleepMinTV.setText(lightMin + "");

        // Deep sleep as a whole-number percentage of total sleep: 9000 of 27000 s is 33.33,
        // rounded to 33. With no sleep the division is 0/0, which is NaN, and Math.round returns
        // 0.
        float sleepPercentTemp = Math.round(((float) dSleepTime / (float) sleepTime) * 100);
        Log.i("hph111", "sleepPercentTemp=" + sleepPercentTemp);
        //保留两位小数位

        float sleepPercent;
        BigDecimal sleepPercentDecimal = new BigDecimal(sleepPercentTemp);
        // The value is already whole, so scale 2 leaves it unchanged, and the float text reads
        // like "33.0".
        sleepPercent = sleepPercentDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        sleepEfficencyTV.setText(sleepPercent + "");


        // The default "0" means no records were loaded, so both times show 0:0.
        if (startTime.equals("0") || startTime == null || startTime.length() == 0 || endTime.equals("0") || endTime == null || endTime.length() == 0) {
            asleepTimeTV.setText("0:0");
            awakeTimeTV.setText("0:0");
        } else {
            // The times are parsed as 14-character yyyyMMddhhmmss strings. Characters 8–9 are the
            // hour and 10–11 the minute, so a value ending in "233015" shows 23:30, with any
            // leading zeros kept.
            String startTimeHour = startTime.substring("yyyyMMdd".length(), startTime.length() - 4);
            String startTimeMinute = startTime.substring("yyyyMMddhh".length(), startTime.length() - "ss".length());
            String endTimeHour = endTime.substring("yyyyMMdd".length(), endTime.length() - 4);
            String endTimeMinute = endTime.substring("yyyyMMddhh".length(), endTime.length() - "ss".length());
            asleepTimeTV.setText(startTimeHour + ":" + startTimeMinute);
            awakeTimeTV.setText(endTimeHour + ":" + endTimeMinute);
        }
        // The sleep goal is reread on every call, so a goal changed elsewhere appears on the next
        // refresh.
        mPersonalConfig = Tools.getPersonalConfig();
        mSleepGoalHourTV.setText(mPersonalConfig.getSleepGoalHour() + "");
        mSleepGoalMinTV.setText(mPersonalConfig.getSleepGoalMin() + "");
    }

    @Override
    public void onClick(View v) {
        // One Intent serves both activity launches; the share case does not use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.dashed_circle:
                intent.setClass(getActivity(), SleepToDaySectionActivity.class);
                startActivity(intent);
                break;
            case R.id.barchart:
                intent.setClass(getActivity(), SleepDayDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.share:
                Tools.shareMsg(getActivity(), "T-Band_share.jpg", 60, 48);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible after the view exists, the pull header is recolored
        // and the data reloaded.
        if (isVisibleToUser && prepared) {
            Log.i("peter", "isVisibleToUser=" + isVisibleToUser);
            mScrollView.setPullHeaderColor("#6a70e8");
            initData();

            // The sync reminder opens only while the band is connected and the remind flag is
            // false. The flag is set right after the launch, so later visits skip the reminder.
            if (BleManagerService.getInstance().GetBleConnectState() && !Tools.getSyncDeviceDataRemind()) {

                Intent intent = new Intent();
                intent.setClass(sContext, SyncDeviceDataReminderActivity.class);
                startActivity(intent);

                Tools.setSyncDeviceDataRemind(true);
            }

        } else {
            Log.i("peter", "isVisibleToUser=" + isVisibleToUser);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(updataSyncDeviceDataReceive);
        // Cleared so outside code that checks sleepHandler does not post to a fragment that has
        // been destroyed.
        sleepHandler = null;
    }
}
