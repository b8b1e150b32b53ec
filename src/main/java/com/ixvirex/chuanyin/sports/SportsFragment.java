/*
 * Shows today's steps, distance, goal percentage, calories and a cup equivalent of those calories,
 * read from the local database for today's date. The display is refreshed on resume, on becoming
 * visible, on a READ_DATABASE_DATE broadcast and on a LOGOUT_GET_SPORT_DATA message. The static
 * sportHandler accepts fresh device readings as a SportSleepItem in SYNC_DEVICE_SUCCESSED
 * messages. A pull gesture either starts a device read through uploadDownSportHandle, arming a
 * timeout and broadcasting SYNC_DEVICE_DATA_LOADING to show a loading animation, or starts a cloud
 * upload guarded by cloudSyncDataTimeOut. An AUTO_NOT_TOAST result with code 8 logs the user out
 * and exits the app.
 */
package com.ixvirex.chuanyin.sports;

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
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sleep.SleepFragment;
import com.ixvirex.chuanyin.view.DashedCircularProgress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.math.BigDecimal;
import java.util.List;

@SuppressLint("ValidFragment")
public class SportsFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = "SportsFragment";
	/**
	 * Taken once from the application singleton when the class loads, so receivers, toasts and the
	 * login intent use a context that outlives any single fragment instance.
	 */
	private static final Context sContext = RunningApp.getInstance().getApplicationContext();

    /**
     * Message codes for sportHandler and uploadDownSportHandle.
     */
    public static final int SYNC_DEVICE_SUCCESSED = 1;
    public static final int SYNC_DEVICE_FAILED = 2;
    private static final int UPLOAD_SPORT_DATE = 3;
    private static final int UPLOAD_SLEEP_DATE = 4;
    private static final int DOWNLOAD_SPORT_DATE = 5;
    private static final int DOWNLOAD_SLEEP_DATE = 6;
    private static final int CLOUD_SYNC_FAILED = 7;
    /**
     * Handled by uploadDownSportHandle, where it sends the device read broadcast; the middle pull
     * sends it at once, or 8 seconds later on the first delayed pull.
     */
    private static final int SYNC_DEVICE_DATA_DELAY = 8;
    public static final int SYNC_SPORT_NO_TOAST = 9;
    /**
     * Makes sportHandler re-read today's values from the database.
     */
    public static final int LOGOUT_GET_SPORT_DATA = 11;

	private PersonalGoal mPersonalGoal;
	private TextView goalStepsTextView;
	/**
	 * Action that makes sportDateReceiver reload from the database; that receiver is registered on
	 * the application context.
	 */
	public static String READ_DATABASE_DATE="read_datebase_date";
	/**
	 * LOADING hides the energy row and starts the dot animation; DONE hides the loading row and
	 * shows the energy row again.
	 */
	public static final String SYNC_DEVICE_DATA_LOADING = "com.ixvirex.chuanyin.sync.device.data.loading";
	public static final String SYNC_DEVICE_DATA_DONE = "com.ixvirex.chaunyin.sync.device.data.done";
	private DashedCircularProgress mDashedCircular;
	private ImageView mBarchart;
	private ImageView mShare;
	private int DASHEDCICULAR_DURATIONTIME = 3000;
	private TextView mFoodEnergy, stepsTV, kilometerTV;

	private View mSportsView;
	private TextView goalPercentTV;
	private TextView caloriesTV;
	private ImageView cokeImg;

	/**
	 * Public and static so other code can post device results to it; it is non-null only between
	 * onActivityCreated, which creates it, and onDestroy, which clears it.
	 */
	public static Handler sportHandler;
	private SportSleepItem item = new SportSleepItem();
	/**
	 * Shared dialog reference that checkGattBusyClose dismisses when set; onDestroy clears it.
	 */
	public static ProgressDialog sportProgressDialog;
	/**
	 * Posted on sportHandler 12 seconds after a cloud upload starts; when it runs, any sport or
	 * sleep progress dialog still set is dismissed.
	 */
	public static Runnable cloudSyncDataTimeOut = new Runnable() {
		@Override
		public void run() {
			checkGattBusyClose();
		}
	};



	private RelativeLayout consumeEnergyRL, mSyncDeviceDataRL;
	private TextView syncDeviceDataTV;
	private ImageView mLoadingPointImg;

	/**
	 * Calories expressed as a number of cups, as computed in initData and in the
	 * SYNC_DEVICE_SUCCESSED case.
	 */
	private float multipleCupCoke = 0;
	/**
	 * Becomes true at the end of onCreateView, so setUserVisibleHint refreshes only once the views
	 * that initData writes to exist.
	 */
	private boolean prepared = false;
	private PullToRefreshScrollView mScrollView;

	private int step = 0;
	private List<SportSleepItem> sportList;
	/**
	 * Set in onDestroy; while true, a SYNC_DEVICE_DATA_DELAY message no longer sends the device
	 * read broadcast.
	 */
	private boolean isCloseBackground = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("chenxin", "sprot onAttach");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("chenxin", "sprot onCreate");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i("chenxin", "sprot onCreateView");
		mSportsView = inflater.inflate(R.layout.sports_fragment, container, false);
		// initView must run before initData, because initData writes to the text views and
		// progress ring that initView looks up.
		initView();
		initData();

		// Register Receiver
		IntentFilter readDatabaseFilter = new IntentFilter();
		// sportDateReceiver goes on the application context and updateSyncDeviceDataUIReceiver on
		// the host activity; onDestroy unregisters each from the matching context.
		readDatabaseFilter.addAction(READ_DATABASE_DATE);
		sContext.registerReceiver(sportDateReceiver, readDatabaseFilter);
		IntentFilter updateUIFilter = new IntentFilter();
		updateUIFilter.addAction(SYNC_DEVICE_DATA_LOADING);
		updateUIFilter.addAction(SYNC_DEVICE_DATA_DONE);
		getActivity().registerReceiver(updateSyncDeviceDataUIReceiver, updateUIFilter);
        mScrollView.setPullHeaderColor("#1285d8");
        prepared = true;
		return mSportsView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("SportsFragment", "onDestroy");
		// Drops a pending SYNC_DEVICE_DATA_DELAY message so no device read is requested after
		// destruction.
		if(uploadDownSportHandle != null){
            uploadDownSportHandle.removeMessages(SYNC_DEVICE_DATA_DELAY);
            uploadDownSportHandle.removeCallbacks(MainService.readDeviceDataTimeOut);
        }
        isCloseBackground = true;
		MainService.isToastDeviceTimeOut = true;
		// Clearing the static handler and dialog keeps other code from reaching this destroyed
		// fragment through them.
		sportHandler = null;
		sportProgressDialog = null;
		sContext.unregisterReceiver(sportDateReceiver);

		getContext().unregisterReceiver(updateSyncDeviceDataUIReceiver);
		SportsFragment.checkGattBusyClose();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("chenxin", "sprot onActivityCreated");
		// Replaced on every onActivityCreated; the no-argument Handler binds to the main thread's
		// looper, so each case may update views directly.
		sportHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case SYNC_DEVICE_SUCCESSED:
						// A null payload becomes an empty item, so the case still runs and shows
						// whatever an empty SportSleepItem reports.
						item = (SportSleepItem) msg.obj;
						if (item == null) {
							item = new SportSleepItem();
						}
                        // Stores the device step count through Tools before updating the labels.
                        Tools.setLocalStep(item.getStep());
                        Log.i("hph3211", "step=" + item.getStep());
                        Log.i("hph3211", "setLocalStep=" + Tools.getLocalStep());
						stepsTV.setText(item.getStep() + "");
						kilometerTV.setText(item.getKilometer() + "");
						// Shown as a whole percent, rounded half up: 50.0f shows "50" and 33.3f "33".
						goalPercentTV.setText(new BigDecimal(item.getSportPercent()).setScale(0, BigDecimal.ROUND_HALF_UP) + "");
						caloriesTV.setText(item.getCalories() + "");

						mDashedCircular.setValue(item.getStep());

						// Same cup conversion as in initData: 55 calories shows 0.5 small cups,
						// 330 shows 1.5 big cups.
						if (item.getCalories() >= 0 && item.getCalories() <= 110) {
							multipleCupCoke = (item.getCalories() / 110.0f);
							double multipleCupCokeF = Math.round(multipleCupCoke * 10) / 10.0;
							mFoodEnergy.setText(multipleCupCokeF + " " + getString(R.string.cup_small_coke));
						} else if (item.getCalories() > 110) {
							multipleCupCoke = (item.getCalories() / 220.0f);
							double multipleCupCokeF = Math.round(multipleCupCoke * 10) / 10.0;
							mFoodEnergy.setText(multipleCupCokeF + " " + getString(R.string.cup_big_coke));
						}

						Log.i("333", "onActivityCreated " + "steps=" + item.getStep() + "kilometer="
								+ item.getKilometer() + "calories=" + item.getCalories() + "percent="
								+ item.getSportPercent());
						break;
					// Shows the timeout error toast.
					case DOWNLOAD_SPORT_DATE:
						if (sContext != null) {
							Tools.makeToast(getResources().getString(R.string.timeout_error));
						}
                        break;

                    // Re-reads today's stored values and redraws every label.
                    case LOGOUT_GET_SPORT_DATA:
                        initData();
                        Log.i("hph2", "LOGOUT_SPORT_DATA initData");
                        break;

                    default:
                        break;
                }
            }

		};
        Log.i("hph", "onActivityCreated");
    }

	/**
	 * Looks up every view, wires clicks for the ring, bar chart and share icon, and installs the
	 * pull listener that starts device or cloud sync.
	 */
	private void initView() {
		mDashedCircular = (DashedCircularProgress) mSportsView.findViewById(R.id.dashed_circle);
		mDashedCircular.setInterpolator(new AccelerateInterpolator());
		mDashedCircular.setOnClickListener(this);
		mDashedCircular.setDuration(DASHEDCICULAR_DURATIONTIME);
		mBarchart = (ImageView) mSportsView.findViewById(R.id.barchart);
		mBarchart.setOnClickListener(this);
		mShare = (ImageView) mSportsView.findViewById(R.id.share);
		mShare.setOnClickListener(this);
		goalStepsTextView = (TextView) mSportsView.findViewById(R.id.goals_value);
		stepsTV = (TextView) mSportsView.findViewById(R.id.steps_sport);
		kilometerTV = (TextView) mSportsView.findViewById(R.id.distancevalue);
		goalPercentTV = (TextView) mSportsView.findViewById(R.id.targetvalue);
		caloriesTV = (TextView) mSportsView.findViewById(R.id.calvalue);
		cokeImg = (ImageView) mSportsView.findViewById(R.id.coke_img);
		mFoodEnergy = (TextView) mSportsView.findViewById(R.id.foodenergy);

		syncDeviceDataTV = (TextView) mSportsView.findViewById(R.id.sync_device_data_tv);
		consumeEnergyRL = (RelativeLayout) mSportsView.findViewById(R.id.consume_energy_rl);
		mSyncDeviceDataRL = (RelativeLayout) mSportsView.findViewById(R.id.sync_device_data_rl);
		mLoadingPointImg = (ImageView) mSportsView.findViewById(R.id.sync_device_data_loading_img);

		mScrollView = (PullToRefreshScrollView) mSportsView.findViewById(R.id.sport_pull_bt);

		mScrollView.setOnSelectListener(new PullToRefreshBase.OnSelectListener() {
			@Override
			public void onSelected(int select) {
				// The pull reports a position: 0 only logs, 1 reads from the device, 2 uploads to
				// the cloud.
				switch (select) {
					case 0: // left
						Log.i("hph", "PullToRefreshScrollView.LEFT");
						break;
					case 1: // middle: sync data from the device
                        Log.i("hph", "PullToRefreshScrollView.MIDDLE");
                        // Without a BLE connection only a toast is shown and nothing is scheduled.
                        if(!BleManagerService.getInstance().GetBleConnectState()){
							Tools.makeToast(getString(R.string.ps_connect_device));
						}
                        else{ // gatt connected
                            // While the flag is set, a pull waits 8 seconds before requesting the
                            // read and allows 20 seconds before the read timeout; otherwise the
                            // read is requested at once with a 15-second timeout. Clearing the
                            // flag gives the delay to only one pull.
                            if(BluetoothLeService.firstSyncDeviceDataDelay){
                                Log.i("chenxin","firstSyncDeviceDataDelay = true");
                                uploadDownSportHandle.removeMessages(SYNC_DEVICE_DATA_DELAY);
                                uploadDownSportHandle.sendEmptyMessageDelayed(SYNC_DEVICE_DATA_DELAY,8000);
                                BluetoothLeService.firstSyncDeviceDataDelay = false;
                                sportHandler.removeCallbacks(MainService.readDeviceDataTimeOut);
                                sportHandler.postDelayed(MainService.readDeviceDataTimeOut, 20000);
                            }
                            else{
								Log.i("chenxin","firstSyncDeviceDataDelay = false");
                                uploadDownSportHandle.removeMessages(SYNC_DEVICE_DATA_DELAY);
                                uploadDownSportHandle.sendEmptyMessage(SYNC_DEVICE_DATA_DELAY);
								// Set only on the immediate path; checkGattBusyClose clears it
								// again.
								MainActivity.isReminderToast = true;
                                sportHandler.removeCallbacks(MainService.readDeviceDataTimeOut);
                                sportHandler.postDelayed(MainService.readDeviceDataTimeOut, 15000);
                                Log.i("hph666","sportFragment sportHandler.postDelayed 15000");
                            }
                            // Both paths clear MainService.isToastDeviceTimeOut, which onDestroy
                            // sets back to true, and broadcast LOADING so
                            // updateSyncDeviceDataUIReceiver shows the loading row.
                            MainService.isToastDeviceTimeOut = false;
                            Intent intent = new Intent(SYNC_DEVICE_DATA_LOADING);
                            getActivity().sendBroadcast(intent);
                        }
                        break;
                    case 2: // right: upload data to the cloud
                        Log.i("hph", "PullToRefreshScrollView.RIGHT");

						// getAPNType returning -1 leads to a network toast only, with no upload.
						if (NetUtils.getAPNType(sContext) == -1) {
							Tools.makeToast(getString(R.string.check_network));
						} else {
							// Removing before sending keeps repeated pulls from leaving more than
							// one pending upload message; the 12-second cloud timeout is rearmed
							// the same way.
							uploadDownSportHandle.removeMessages(UPLOAD_SPORT_DATE);
							uploadDownSportHandle.sendEmptyMessage(UPLOAD_SPORT_DATE);
							sportHandler.removeCallbacks(cloudSyncDataTimeOut);
							sportHandler.postDelayed(cloudSyncDataTimeOut, 12000);
							Log.i("111","RIGHT 111");
						}
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Queries the database for the range today to today and shows the first row. Called from
	 * onCreateView, onResume, setUserVisibleHint, the READ_DATABASE_DATE receiver and
	 * LOGOUT_GET_SPORT_DATA.
	 */
	private void initData() {
		Log.i("chenxin", "initData");
        Log.i("hph111","sport getTodayDate="+MainService.getTodayDate());
		sportList = DataBaseUtil.querySportSleepData(sContext, MainService.getTodayDate(),
				MainService.getTodayDate());

		float kilometer;
		int calories;
		float sportPercent;
		// A null result shows zeros and also resets the stored local step to 0; the other branch
		// leaves the stored step as it was.
		if(sportList==null){
            step=0;
			kilometer=0;
			calories=0;
			sportPercent=0;
            Tools.setLocalStep(step);
		}
		else{
            Log.i("hph","sportList==="+sportList);
            step = sportList.get(0).getStep();
            kilometer = sportList.get(0).getKilometer();
            calories = sportList.get(0).getCalories();
            sportPercent = sportList.get(0).getSportPercent();
		}

		stepsTV.setText(step+"");
		kilometerTV.setText(kilometer+"");
		// Rounded to a whole percent half up, as in the SYNC_DEVICE_SUCCESSED case.
		goalPercentTV.setText(new BigDecimal(sportPercent).setScale(0, BigDecimal.ROUND_HALF_UP) + "");
		caloriesTV.setText(calories+"");
		mDashedCircular.setValue(step);

        Log.i("hph111","step="+step);
        Log.i("hph111","kilometer="+kilometer);
        Log.i("hph111","calories="+calories);

        // Up to 110 calories counts in small cups at 110 per cup, above that in big cups at 220
        // per cup, rounded to one decimal: 80 gives 0.727, then 7.27 rounds to 7, shown as 0.7. A
        // negative count matches neither branch and leaves the text unchanged.
        if (calories >= 0 && calories<=110) {
            multipleCupCoke = (calories / 110.0f);
            double multipleCupCokeF = Math.round(multipleCupCoke * 10) / 10.0;
            mFoodEnergy.setText(multipleCupCokeF + " " + getString(R.string.cup_small_coke));
        } else if (calories > 110) {
            multipleCupCoke = (calories / 220.0f);
            double multipleCupCokeF = Math.round(multipleCupCoke * 10) / 10.0;
            mFoodEnergy.setText(multipleCupCokeF + " " + getString(R.string.cup_big_coke));
        }
    }
	
	@Override
	public void onClick(View v) {
		// One intent serves both navigation cases; the share case does not use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.share:
			// Shares through Tools with this image file name and these two sizes.
			Tools.shareMsg(getActivity(), "T-Band_share.jpg",60,48);
			break;
		case R.id.dashed_circle:
			intent.setClass(getActivity(), SportsToDaySectionActivity.class);
			startActivity(intent);
			break;
		case R.id.barchart:
			intent.setClass(getActivity(), SportsDayDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
        // The goal is read again on every resume, so a goal changed elsewhere shows on return,
        // before today's values are reloaded.
        mPersonalGoal = Tools.getPersonalGoal();
        goalStepsTextView.setText(mPersonalGoal.toString());
		initData();
        Log.i("peter", "onResume");
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// prepared guards against this callback arriving before onCreateView, when the views are
		// still null. With a device connected, the sync reminder screen opens once; the stored
		// flag keeps it from opening again.
		if (isVisibleToUser && prepared) {
			Log.i("chenxin", "isVisibleToUser=" + isVisibleToUser);
			initData();
			if (BleManagerService.getInstance().GetBleConnectState()) {
				if (!Tools.getSyncDeviceDataRemind()) {
					Intent intent = new Intent();
					intent.setClass(sContext, SyncDeviceDataReminderActivity.class);
					startActivity(intent);
					Tools.setSyncDeviceDataRemind(true);
				}
			}
		} else {
			Log.i("chenxin", "isVisibleToUser=" + isVisibleToUser);
		}
	}

    /**
     * Handles upload and device-read requests on the main thread. It passes itself to the
     * VolleyTest upload calls and reads a result code from arg1 for AUTO_NOT_TOAST messages.
     */
    private Handler uploadDownSportHandle = new Handler() {
        VolleyTest volleyTest = new VolleyTest();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPLOAD_SPORT_DATE:
                    volleyTest.sportDateUpload(uploadDownSportHandle);
                    Log.i("hph88", "UPLOAD_SPORT_DATE");
                    break;

                case UPLOAD_SLEEP_DATE:
                    // Clears the sync-upload flag before starting the sleep upload.
                    Tools.setSyncUploadData(false);
                    volleyTest.sleepDateUpload(uploadDownSportHandle);
                    break;

                case DOWNLOAD_SPORT_DATE:
                    break;
                case SYNC_DEVICE_DATA_DELAY:
                    Log.i("SportsFragment", "SYNC_DEVICE_DATA_DELAY");
                    // Needs both BLE support and a live connection; otherwise the message is
                    // dropped without effect.
                    if (RunningApp.isBLESupport) {
                        if (BleManagerService.getInstance().GetBleConnectState() == true) {
                            Log.i("SportsFragment", "SYNC_DEVICE_DATA_DELAY  syncDataIntent 1");
                            if (!isCloseBackground) {// 同步数据
                                Intent syncDataIntent = new Intent("com.zhuoyou.running.step.dataread");
                                sContext.sendBroadcast(syncDataIntent);
                                isCloseBackground = false;
                            }
                            // Set whenever a device is connected, even when the broadcast was
                            // skipped after destruction.
                            MainService.issportHandler = true;
                            Log.i("SportsFragment", "SYNC_DEVICE_DATA_DELAY  syncDataIntent 2");

                        }
                    }
                    break;
                case CLOUD_SYNC_FAILED:
                    break;
                case MainService.AUTO_NOT_TOAST:
                    int result = msg.arg1;
                    switch (result) {
                        case 0:
                            Log.i("hph", "sportFragment complete_sync");
                            break;
                        case -1:
                            Log.i("hph66", "checkGattBusyClose 104002");
                            break;
                        // Code 8 marks the account as logged out, opens the login screen and exits
                        // the app. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                        // started from the application context rather than from an activity. Codes
                        // 0 and -1 only log.
                        case 8: // account logged in elsewhere
                            Tools.makeToast(sContext.getString(R.string.account_other_place_logout));
                            Tools.setLogin(sContext, false);
                            Intent intent = new Intent();
                            intent.setClass(sContext, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sContext.startActivity(intent);
                            Log.i("hph","SportsFragment 8");
                            RunningApp.getInstance().AppExit();
                            break;

                    }

                    break;

            }
        }
    };

    /**
     * Reloads the displayed values on READ_DATABASE_DATE; other actions are ignored.
     */
    private BroadcastReceiver sportDateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (READ_DATABASE_DATE.equals(action)) {
				initData();
                Log.i("hph2", "sportFragmwnt READ_DATABASE_DATE");
			}
		}
	};

	/**
	 * Static so the timeout runnable and onDestroy can call it without an instance; it dismisses
	 * whichever sport or sleep progress dialog is set and clears MainActivity.isReminderToast.
	 */
	public static void checkGattBusyClose() {
		if (SportsFragment.sportProgressDialog != null) {
			SportsFragment.sportProgressDialog.dismiss();
			Log.i("111", "SportsFragment.sportProgressDialog.dismiss()");
		}
		if (SleepFragment.sleepProgressDialog != null) {
			SleepFragment.sleepProgressDialog.dismiss();
			Log.i("111", "SleepFragment.sleepProgressDialog.dismiss();");
		}

		if(MainActivity.isReminderToast){
			MainActivity.isReminderToast=false;
		}
        Log.i("hph333", "checkGattBusyClose cloud_sync_failed");
	}

    /**
     * Swaps the energy row for a looping dot animation while a device read runs, and swaps it back
     * on DONE.
     */
    private BroadcastReceiver updateSyncDeviceDataUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            Log.i("hph111","updateSyncDeviceDataUIReceiver action=");
            String action = intent.getAction();
            Log.i("hph111", "action==" + action);

            switch (action){
                case SYNC_DEVICE_DATA_LOADING:
                Log.i("hph111", "sportFragment SYNC_DEVICE_DATA_LOADING");

                consumeEnergyRL.setVisibility(View.GONE);
                mSyncDeviceDataRL.setVisibility(View.VISIBLE);
                syncDeviceDataTV.setText(getString(R.string.sync_device_data_loading));
                mLoadingPointImg.setImageResource(R.drawable.loading_point);

                // Casts the drawable set just above to an animation; setOneShot(false) keeps it
                // looping until the row is hidden.
                AnimationDrawable loadingPointAD = (AnimationDrawable) mLoadingPointImg.getDrawable();
                loadingPointAD.setOneShot(false);
                loadingPointAD.start();
                    break;

                case SYNC_DEVICE_DATA_DONE:
                    Log.i("hph111","sportFragment SYNC_DEVICE_DATA_DONE");

                    mSyncDeviceDataRL.setVisibility(View.GONE);
                    consumeEnergyRL.setVisibility(View.VISIBLE);
                    break;
            }
		}
	};
}
