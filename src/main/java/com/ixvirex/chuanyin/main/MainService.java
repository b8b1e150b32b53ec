/*
 * Runs a started service that turns band data broadcasts into sport and sleep rows in the local
 * database and drives a recurring cloud upload cycle. On creation it registers a receiver for
 * three data actions and posts a server-time request to its handler. The sport upload case
 * schedules the sleep upload one second later, and the sleep case schedules the next sport upload
 * an hour later. The receiver derives distance, calories, goal percentage and sleep splits, writes
 * them, then wakes the sports or sleep fragment through their static handlers and dismisses their
 * progress dialogs. Static helpers build today's date and the sleep window bounds used in queries,
 * and a timeout runnable closes dialogs when a device read stalls.
 */
package com.ixvirex.chuanyin.main;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.database.DataBaseUtil;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.SportSleepItem;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sleep.SleepFragment;
import com.ixvirex.chuanyin.sleep.SleepItem;
import com.ixvirex.chuanyin.sleep.SleepTools;
import com.ixvirex.chuanyin.sports.PersonalGoal;
import com.ixvirex.chuanyin.sports.SportsFragment;
import com.ixvirex.chuanyin.sports.SportsItem;
import com.ixvirex.chuanyin.sports.SubStepsItem;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainService extends Service{
	private static final String TAG = "MainService";
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null from the moment a start is requested
	 * until the system actually runs onCreate.
	 */
	private static MainService mInstance = null;
	private ContentResolver mContentResolver;
	/**
	 * Resolved once at class load, so the application instance must already exist before this
	 * class is first touched.
	 */
	private static final Context sContext = RunningApp.getInstance().getApplicationContext();
	public static final int AUTO_CLOUD_SYNC_SPORT_DATA = 2;
	public static final int AUTO_CLOUD_SYNC_SLEEP_DATA = 3;
	public static final int GET_SERVER_CURRENT_TIME = 4; // 同步服务器当前时间
	public static final int AUTO_NOT_TOAST = 10;
	public static Boolean syncnow = false;
	/**
	 * One instance reused by every sport and sleep broadcast; fields a branch does not set keep
	 * the values from an earlier broadcast, and the same object is handed to the sports fragment
	 * in a message.
	 */
	SportSleepItem sportSleepItem = new SportSleepItem();
	private List<SportSleepItem> sportSleepList;
	private VolleyTest volleyTest;
	public static boolean issportHandler = false;
	private List<SubStepsItem> subStepsItemList = new ArrayList<SubStepsItem>();
	SubStepsItem subSportItem = new SubStepsItem();
	private SubStepsItem qureyStepItem = null;
	SleepItem subSleepItem = new SleepItem();
	
	private List<SportsItem> sportList;
	private List<SportSleepItem> sleepList;
	private List<SleepItem> subSleepList;
	public static String startDate = "2016-01-01";
	public static String sleepStartDate = "20160101";
	
	public static boolean isToastDeviceTimeOut = false;

	private static final int SYNC_DATA_FAILED = 1;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mContentResolver = getContentResolver();

		registerBc();
		
    	Message msg = new Message();
		msg.what = GET_SERVER_CURRENT_TIME;
		// The handler hands itself to VolleyTest, so replies from the server can come back as
		// messages on this same handler.
		autoCloudSyncData.sendMessage(msg);
		
		Log.i(TAG, "onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mInstance = null;
		// Drops any pending upload, including the hourly cycle, so no handler work runs after the
		// service is gone.
		autoCloudSyncData.removeCallbacksAndMessages(null);
		Log.i(TAG, "onDestroy");
		unRegisterBc();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * startService is asynchronous, so when the service is not running this call returns null and
	 * onCreate fills the instance later on the main thread; callers must cope with null.
	 */
	public static MainService getInstance() {
		if (mInstance == null)
			startMainService();
		return mInstance;
	}

	private static void startMainService() {
		Intent intent = new Intent(sContext, MainService.class);
		sContext.startService(intent);
	}
	
	/**
	 * Built with no Looper argument while the service is being created, so it binds to the main
	 * thread's Looper and every case runs there.
	 */
	private Handler autoCloudSyncData = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh VolleyTest is made for each message; the field only keeps the latest one.
            volleyTest = new VolleyTest();
        	switch (msg.what) {
			case AUTO_CLOUD_SYNC_SPORT_DATA:
				volleyTest.sportDateUpload(autoCloudSyncData);
	        	// Removing any queued sleep upload before queueing a new one keeps at most one
	        	// pending, so two quick sport triggers still yield a single sleep upload one
	        	// second later.
	        	autoCloudSyncData.removeMessages(AUTO_CLOUD_SYNC_SLEEP_DATA);
	        	autoCloudSyncData.sendEmptyMessageDelayed(AUTO_CLOUD_SYNC_SLEEP_DATA, 1000);
	        	Log.i(TAG, "AUTO_CLOUD_SYNC_SPORT_DATA");
				break;
			case AUTO_CLOUD_SYNC_SLEEP_DATA:
				Tools.setSyncUploadData(true);
				volleyTest.sleepDateUpload(autoCloudSyncData);
	        	autoCloudSyncData.removeMessages(AUTO_CLOUD_SYNC_SPORT_DATA);
	        	// 3600000 ms is one hour, which makes the sport/sleep pair repeat hourly while the
	        	// service lives.
	        	autoCloudSyncData.sendEmptyMessageDelayed(AUTO_CLOUD_SYNC_SPORT_DATA, 3600000);
	        	Log.i(TAG, "AUTO_CLOUD_SYNC_SLEEP_DATA");
				break;
			case GET_SERVER_CURRENT_TIME:
				volleyTest.getServerCurrentTime(autoCloudSyncData);
				Log.i(TAG, "GET_SERVER_CURRENT_TIME");
				break;
			case AUTO_NOT_TOAST:
				// arg1 is a result code: 0 and -1 stop the sports timeout and dismiss both dialogs
				// with no toast, 2, 5 and 8 go through SportsFragment.checkGattBusyClose, and any
				// other value does nothing.
				int result = msg.arg1;
				switch (result) {
				case 0:
					if(SportsFragment.sportHandler != null){
						SportsFragment.sportHandler.removeCallbacks(SportsFragment.cloudSyncDataTimeOut);
					}
					if(SportsFragment.sportProgressDialog != null){
						SportsFragment.sportProgressDialog.dismiss();
					}
					if(SleepFragment.sleepProgressDialog != null){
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
					if(SportsFragment.sportHandler != null){
						SportsFragment.sportHandler.removeCallbacks(SportsFragment.cloudSyncDataTimeOut);
					}
					if(SportsFragment.sportProgressDialog != null){
						SportsFragment.sportProgressDialog.dismiss();
					}
					if(SleepFragment.sleepProgressDialog != null){
						SleepFragment.sleepProgressDialog.dismiss();
					}
					Log.i("hph66", "checkGattBusyClose 104002");
					break;
				}
				break;
			}
        }
	};

	private BroadcastReceiver mGetDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A sport summary cancels the pending read timeout first, so readDeviceDataTimeOut
			// cannot close the dialogs after data has arrived.
			if (intent.getAction().equals("com.zhuoyou.plugin.running.sport")) {
				if(SportsFragment.sportHandler != null){
					SportsFragment.sportHandler.removeCallbacks(readDeviceDataTimeOut);
				}
				int type = intent.getIntExtra("statistics", -1);
				String from = intent.getStringExtra("from");
				PersonalConfig personal = Tools.getPersonalConfig();
				if (type == 2) {
					String content = intent.getStringExtra("content");
					// The bar is escaped because split takes a regex and a bare bar means
					// alternation; content alternates steps and date, so only the first pair, at
					// indexes 0 and 1, is read.
					String contents[] = content.split("\\|");
					int size = contents.length / 2;

					for (int index = 0; index < 1; index++) {
						int steps = Integer.parseInt(contents[index * 2 + 0]);
						int distance = Tools.calcDistance(steps, personal.getHeight());
						// Dividing by 1000 treats distance as metres, e.g. 1234 becomes 1.234 and
						// is rounded below to 1.23.
						float kilometers = (float) distance / 1000f;
						int totalCalories = Tools.calcCalories(distance, personal.getWeightNum());
						PersonalGoal goals = Tools.getPersonalGoal();
						// The goal comes from PersonalGoal's text, so non-numeric text throws
						// NumberFormatException, and a goal of 0 gives an infinite percent that
						// BigDecimal rejects; e.g. 7500 steps against 10000 gives 75.0, rounded to
						// 75.
						int goal = Integer.valueOf(goals.toString());
						float sportPercent =  steps / (float) goal * 100f;				
						BigDecimal kilometersDecimal = new BigDecimal(kilometers);  
						BigDecimal percentDecimal = new BigDecimal(sportPercent);
						float roundedKilometers = kilometersDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue(); 
						float roundedPercent= percentDecimal.setScale(0,BigDecimal.ROUND_HALF_UP).floatValue(); 
						sportSleepItem.setStep(steps);
						sportSleepItem.setKilometer(roundedKilometers);
						sportSleepItem.setCalories(totalCalories);
						sportSleepItem.setDate(contents[index * 2 + 1]);
						sportSleepItem.setSPortPercent(roundedPercent);
                          Log.i("111", "sportPercent="+sportPercent);
                          Log.i("111", "sportPercent1="+roundedPercent);

						// An insert result of -1 is taken to mean a row for that date already
						// exists, so the same item is written as an update instead.
						if(DataBaseUtil.insertSportSleepData(sContext, sportSleepItem) == -1){
							DataBaseUtil.updateSportSleepData(sContext, sportSleepItem);
							Log.i("hph", "DataBaseUtil.updateSportSleepData service");
						}
					}
					syncnow = false;
					if(SportsFragment.sportProgressDialog != null){
						SportsFragment.sportProgressDialog.dismiss();
					}
					if(SleepFragment.sleepProgressDialog != null){
						SleepFragment.sleepProgressDialog.dismiss();
					}
					Tools.makeToast(getResources().getString(R.string.get_complete));
					// The flag and the done broadcast tell other screens that the device read
					// finished.
					MainActivity.isSyncDeviceDataDone = true;
					Intent intent1 = new Intent("com.ixvirex.chaunyin.sync.device.data.done");
					sendBroadcast(intent1);
					if (SportsFragment.sportHandler != null) {
						sportSleepList = DataBaseUtil.querySportSleepData(sContext, getTodayDate(), getTodayDate());
						Message msg = new Message();
						msg.what = SportsFragment.SYNC_DEVICE_SUCCESSED;
						// The fragment gets the shared item itself, not a copy.
						msg.obj = sportSleepItem;
						SportsFragment.sportHandler.sendMessage(msg);
						Log.i("hph", "sportsItem SYNC_DEVICE_SUCCESSED="+sportSleepItem);
					}
					// The server time is only refreshed when a network type is reported, that is,
					// when getAPNType is not -1.
					if (autoCloudSyncData != null && NetUtils.getAPNType(sContext) != -1) { 
						autoCloudSyncData.sendEmptyMessage(GET_SERVER_CURRENT_TIME);
					}
				} else if (type == 0) {
					int steps = intent.getIntExtra("step", -1);
					String date = intent.getStringExtra("date");
					String start = intent.getStringExtra("start");
					String end = intent.getStringExtra("end");
					int distance = Tools.calcDistance(steps, personal.getHeight());
					int totalCalories = Tools.calcCalories(distance, personal.getWeightNum());
				}
			} else if(intent.getAction().equals("com.zhuoyou.plugin.running.sport.sub")){
				Log.i("hph111", "com.zhuoyou.plugin.running.sport.sub");
				// A sub-sport broadcast carries one step segment with its own date, start and end,
				// stored with state 0.
				int steps = intent.getIntExtra("step", -1);
				String date = intent.getStringExtra("date");
				String start = intent.getStringExtra("start");
				String end = intent.getStringExtra("end");
				PersonalConfig personal = Tools.getPersonalConfig();
				int distance = Tools.calcDistance(steps, personal.getHeight());

				int totalCalories = Tools.calcCalories(distance, personal.getWeightNum());
				subSportItem.setmDate(date);
				subSportItem.setStartTime(start);
				subSportItem.setEndTime(end);
				subSportItem.setSteps(steps);
				subSportItem.setKilometer(distance);
				subSportItem.setCalories(totalCalories);
				subSportItem.setState(0);
				Log.i("hph234", "date="+date);
				Log.i("hph234", "startTime="+start);
				Log.i("hph234", "endTime="+end);
				Log.i("hph234", "steps="+steps);

				subStepsItemList = DataBaseUtil.querySubSportSteps(sContext, getTodayDate());

				Log.i("subsync", "date=="+date);
				Log.i("subsync", "getTodayDate()=="+getTodayDate());
				// When no segment for today is found, the whole sub-steps table is emptied first,
				// so segments from earlier days are dropped before the new one is written.
				if(subStepsItemList == null){
					Log.i("subsync", "delete old data");
					DataBaseUtil.deleteSubSportStepsTableData(sContext);
				}

				if(DataBaseUtil.insertSubSteps(sContext, subSportItem) == -1){
					DataBaseUtil.updateSubStepsData(sContext, subSportItem);
					Log.i("hph234", "updateSubStepsData=");
				}

			} else if(intent.getAction().equals("com.zhuoyou.plugin.running.sleep")){
				// 执行插入睡眠数据和更新睡眠数据
				Log.i("321", "com.zhuoyou.plugin.running.sleep mainService");
				// Algorithm type 0 splits the night into 1800-second blocks and type 4 into
				// 720-second blocks; any other type leaves all sleep totals at 0 and the date
				// unset.
				int sleepdatatype = intent.getIntExtra("type", 0);
				Long startTime = intent.getLongExtra("startTime", System.currentTimeMillis());
				Long endTime = intent.getLongExtra("endTime", System.currentTimeMillis());
				String subString = intent.getStringExtra("subString");
				Log.i("hphtyd", "type="+sleepdatatype);
				Log.i("hphtyd", "startTime="+startTime);
				Log.i("hphtyd", "endTime="+endTime);
				Log.i("hphtyd", "subString="+subString);
				Tools.setSleepAlgorithmType(sleepdatatype); // 保存算法类型
				Calendar startTimeCarendar = SleepTools.getCalendar(startTime);
				Calendar endTimeCarendar = SleepTools.getCalendar(endTime);
				long sleepsubtime = endTimeCarendar.getTimeInMillis() - startTimeCarendar.getTimeInMillis();
				String sleepdate = null;
				int deepsleep = 0;
				int lightsleep = 0;
				int sleep = 0;
				if(sleepdatatype==0){
					// Eight hours is 28800000 ms, i.e. 28800 s, giving 16 blocks here or 40 blocks
					// for type 4.
					int blocks = (int) sleepsubtime/1000/1800;
					List<Integer> data = SleepTools.getData(subString, blocks);
					deepsleep = SleepTools.getDeepSleep(data);
					// Light sleep is whatever is not deep, in seconds: 28800 total with 7200 deep
					// gives 21600 light and 28800 overall.
					lightsleep = (int) (sleepsubtime/1000 - deepsleep);
					sleep = lightsleep + deepsleep;
					// The start time's decimal digits are treated as yyyyMMddHHmmss, which the
					// date logic below depends on.
					sleepdate = String.valueOf(startTime);
				}else if(sleepdatatype==4){
					int blocks = (int) sleepsubtime/1000/720;
					List<Integer> data = SleepTools.getData(subString, blocks);
					deepsleep = SleepTools.getDeepSleep4(data);
					lightsleep = (int) (sleepsubtime/1000 - deepsleep);
					sleep = lightsleep + deepsleep;
					sleepdate = String.valueOf(startTime);
					Log.i("hphtyd", "startTime="+startTime);
					Log.i("hphtyd", "startTimetemp="+sleepdate);
				}
				if(sleepdate != null && !sleepdate.equals("0") && sleepdate.length()>0){
					// 取 yyyyMMddHH,21 点及以后入睡的记录计入下一天
					int dateHour = Integer.valueOf(sleepdate.substring(0, 10));
					// The second test always holds for an hour below 100, so only hour >= 21
					// matters; 2016010322 gives 2016010321 as the bound, 22 >= 21, so the night
					// counts for 20160104, while 2016010301 stays on 20160103.
					if(dateHour >= ((dateHour/100)*100+21) && dateHour < (((dateHour/100)+1)*100+21)){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						Calendar c = Calendar.getInstance();
						try {
							Date date = sdf.parse(sleepdate);
							c.setTime(date);
							// Calendar rolls month and year, so a start at 23:00 on 20161231 is
							// filed under 20170101.
							c.add(Calendar.DATE, 1);
							date = c.getTime();	        
							sportSleepItem.setDate(sdf.format((date)).substring(0, 8));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						sportSleepItem.setDate(sleepdate.substring(0, 8));
					}
				}
				sportSleepItem.setStartT(String.valueOf(startTime));
				sportSleepItem.setEndT(String.valueOf(endTime));
				sportSleepItem.setTurnData(subString);
				sportSleepItem.setSleepT(sleep);
				sportSleepItem.setDSleepT(deepsleep);
				sportSleepItem.setWSleepT(lightsleep);
				Log.i("321", "startTime=" + sportSleepItem.getStartT() + "endTime=" + sportSleepItem.getEndT() + "subString=" + sportSleepItem.getTurnData());
				DataBaseUtil.insertSleepItem(sContext, sportSleepItem);

				// A -1 from the insert leads to an update of the existing sleep row.
				if(DataBaseUtil.insertSleepItem(sContext, sportSleepItem) == -1){
					DataBaseUtil.updateSleepData(sContext, sportSleepItem);
				}

			    // Reads the current night window, yesterday 21:00 to today 09:00, in the same
			    // yyyyMMddHHmmss text as stored start times.
			    sleepList = DataBaseUtil.getSleepItem(sContext, getTodayDateSleepStart(), getTodayDateSleepeEnd());
				if(sleepList!=null){
					subSleepList = SleepTools.getSubSleepList(sleepList);
				}
				// The message has no payload; the sleep fragment is only told that new data is
				// stored.
				if (SleepFragment.sleepHandler != null) {
					Message msg = new Message();
					msg.what = SleepFragment.SYNC_DEVICE_SUCCESSED;
					SleepFragment.sleepHandler.sendMessage(msg);
					Log.i("321", "SleepFragment.sleepHandler");
				}
			}
		}
	};

	
	/**
	 * Subtracts 24 hours of milliseconds from now, so on 20160105 it returns 20160104210000.
	 */
	public static String getSleepPreDate(){
		Long currentDate = System.currentTimeMillis();     
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);     
		Date date = new Date(currentDate-24*60*60*1000);         
		Log.i("datelog111", "format="+sdf.format(date)+"210000");  
		return sdf.format(date)+"210000";       
	}

	/**
	 * Dashed yyyy-MM-dd form, the one used for sport date queries above.
	 */
	public static String getTodayDate(){
		Long currentDate = System.currentTimeMillis();     
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);     
		Date date = new Date(currentDate);         
		Log.i("datelog", "format="+sdf.format(date));  
		return sdf.format(date);       
	}

	/**
	 * Today's 21:00, e.g. 20160105210000.
	 */
	public static String getSleepTodayDate(){
		Long currentDate = System.currentTimeMillis();     
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);     
		Date date = new Date(currentDate);         
		Log.i("datelog111", "format="+sdf.format(date)+"210000");  
		return sdf.format(date)+"210000";   
	}

	/**
	 * Calendar handles month and leap boundaries, so on 20160301 the start is 20160229210000.
	 */
	public static String getTodayDateSleepStart(){  
		Long currentDate = System.currentTimeMillis();     
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");     
		Date date = new Date(currentDate);
		cal.setTime(date);
		cal.add(Calendar.DATE, -1);
		date = cal.getTime();
		String startDate = sdf.format(date)+"210000";
		Log.i("sleeprange", "getTodayDateSleepStart:"+startDate);
		return sdf.format(date)+"210000";
	}

	/**
	 * Today's 09:00, e.g. 20160105090000, the end of the night window.
	 */
	public static String getTodayDateSleepeEnd(){  
		Long currentDate = System.currentTimeMillis();     
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");     
		Date date = new Date(currentDate);
		String startDate = sdf.format(date)+"090000";
		Log.i("sleeprange", "getTodayDateSleepStart:"+startDate);
		return sdf.format(date)+"090000";
	}

	/**
	 * Must be paired with unRegisterBc in onDestroy; registering again without unregistering would
	 * add a second delivery of each broadcast.
	 */
	private void registerBc(){
		IntentFilter personalBc = new IntentFilter();
		personalBc.addAction("com.zhuoyou.plugin.running.sync.personal");
		IntentFilter getData = new IntentFilter();
		getData.addAction("com.zhuoyou.plugin.running.sport");
		getData.addAction("com.zhuoyou.plugin.running.sport.sub");
		getData.addAction("com.zhuoyou.plugin.running.sleep");
		// Only senders signed as this app (BleManagerService) hold the permission.
		registerReceiver(mGetDataReceiver, getData, "com.ixvirex.chuanyin.permission.BAND_DATA", null);
		IntentFilter battery = new IntentFilter();
		battery.addAction("com.tyd.bt.device.battery");
	}
	
	private void unRegisterBc(){
		unregisterReceiver(mGetDataReceiver);
	}
	
	/**
	 * Static so timeouts can call it without the instance; it dismisses dialogs and shows a Toast,
	 * so call it on the main thread.
	 */
	public static void checkGattBusyClose(){
		if(SportsFragment.sportProgressDialog != null){
			SportsFragment.sportProgressDialog.dismiss();
		}
		if(SleepFragment.sleepProgressDialog != null){
			SleepFragment.sleepProgressDialog.dismiss();
		}
		Toast.makeText(sContext, R.string.connect_time_out, Toast.LENGTH_SHORT).show();
		Intent intent1 = new Intent("com.ixvirex.chaunyin.sync.device.data.done");
		sContext.sendBroadcast(intent1);
	}
	
	/**
	 * When run it closes both dialogs, shows the timeout toast, sends the done broadcast and marks
	 * the device sync done, so the UI stops waiting.
	 */
	public static Runnable readDeviceDataTimeOut = new Runnable() {
		@Override
		public void run() {
			Log.i("hph666", "readDeviceDataTimeOut MainService");
			checkGattBusyClose();
			MainActivity.isSyncDeviceDataDone = true;
		}
	};
}
