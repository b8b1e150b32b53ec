package com.ixvirex.chuanyin.running;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.ixvirex.chuanyin.database.DBOpenHelper;
import com.ixvirex.chuanyin.sports.PersonalGoal;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * App-wide helpers: settings and account values kept in SharedPreferences, toasts, unit and
 * date helpers and sharing a picture of the screen.
 */
public class Tools {
	private static final String PREFS = "chuanyin_settings";

	private static SharedPreferences prefs() {
		return RunningApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	private static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	private static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	private static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void makeToast(String msg) {
		Toast.makeText(RunningApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void makeLongToast(String msg) {
		Toast.makeText(RunningApp.getInstance(), msg, Toast.LENGTH_LONG).show();
	}

	public static boolean isAr(Context context) {
		return "ar".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	public static boolean ArLanguageModify(Context context) {
		return isAr(context);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// Metres walked: a stride of 0.45 of the height (cm).
	public static int calcDistance(int steps, int height) {
		return (int) (steps * height * 0.45f / 100);
	}

	// Kilocalories for a distance (m) walked at a weight (kg).
	public static int calcCalories(int distance, float weight) {
		return (int) (weight * distance / 1000 * 1.036f);
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
	}

	// The day before a date, in the date's own format.
	private static String getDayBefore(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(date));
		} catch (java.text.ParseException e) {
			return date;
		}
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return sdf.format(cal.getTime());
	}

	// "yyyy-MM-dd" to the day before it.
	public static String getServerLastSecondSportDate(String lastDate) {
		return getDayBefore(lastDate, "yyyy-MM-dd");
	}

	// "yyyyMMdd" to the sleep start key (yyyyMMdd210000) of the day before it.
	public static String getServerLastSecondSleepDate(String lastDate) {
		return getDayBefore(lastDate, "yyyyMMdd") + "210000";
	}

	public static PersonalConfig getPersonalConfig() {
		PersonalConfig config = new PersonalConfig();
		config.setSex(getInt("sex", config.getSex()));
		config.setYear(getInt("year", config.getYear()));
		config.setMonth(getInt("month", config.getMonth()));
		config.setHeight(getInt("height", config.getHeight()));
		config.setWeight(getString("weight", config.getWeight()));
		config.setSleepGoalHour(getInt("sleep_goal_hour", config.getSleepGoalHour()));
		config.setmSleepGoalMin(getInt("sleep_goal_min", config.getSleepGoalMin()));
		return config;
	}

	public static void updatePersonalConfig(PersonalConfig config) {
		prefs().edit().putInt("sex", config.getSex()).putInt("year", config.getYear())
				.putInt("month", config.getMonth()).putInt("height", config.getHeight())
				.putString("weight", config.getWeight())
				.putInt("sleep_goal_hour", config.getSleepGoalHour())
				.putInt("sleep_goal_min", config.getSleepGoalMin()).commit();
	}

	public static PersonalGoal getPersonalGoal() {
		PersonalGoal goal = new PersonalGoal();
		goal.setStep(getInt("goal_step", goal.getStep()));
		return goal;
	}

	public static void updatePersonalGoal(PersonalGoal goal) {
		putInt("goal_step", goal.getStep());
	}

	public static int getLocalStep() {
		return getInt("local_step", 0);
	}

	public static void setLocalStep(int step) {
		putInt("local_step", step);
	}

	public static boolean getSyncDeviceDataRemind() {
		return getBoolean("sync_device_data_remind", false);
	}

	public static void setSyncDeviceDataRemind(boolean remind) {
		putBoolean("sync_device_data_remind", remind);
	}

	public static void setSyncUploadData(boolean upload) {
		putBoolean("sync_upload_data", upload);
	}

	public static boolean getLoginDownloadData() {
		return getBoolean("login_download_data", false);
	}

	public static void setLoginDownloadData(boolean download) {
		putBoolean("login_download_data", download);
	}

	public static void setLogin(Context context, boolean login) {
		putBoolean("login", login);
	}

	public static int getSleepAlgorithmType() {
		return getInt("sleep_algorithm_type", 0);
	}

	public static void setSleepAlgorithmType(int type) {
		putInt("sleep_algorithm_type", type);
	}

	public static boolean getIsOpenWifi() {
		return getBoolean("is_open_wifi", false);
	}

	public static void setIsOpenWifi(boolean open) {
		putBoolean("is_open_wifi", open);
	}

	public static void setConnectNotVibtation(boolean notVibration) {
		putBoolean("connect_not_vibration", notVibration);
	}

	public static void setClickConnectDeviceName(String name) {
		putString("click_connect_device_name", name);
	}

	public static void setFirmwear(boolean firmware) {
		putBoolean("firmware", firmware);
	}

	public static String getCityNumber() {
		return getString("city_number", "000");
	}

	public static void setCityNumber(String number) {
		putString("city_number", number);
	}

	public static void setCityName(String name) {
		putString("city_name", name);
	}

	public static String getPhoneImei(Context context) {
		return getString("phone_imei", "");
	}

	public static void setPhoneImei(String imei) {
		putString("phone_imei", imei);
	}

	public static String getUserToken() {
		return getString("user_token", "");
	}

	public static void setUserToken(String token) {
		putString("user_token", token);
	}

	public static String getUserUid() {
		return getString("user_uid", "");
	}

	public static void setUserUid(String uid) {
		putString("user_uid", uid);
	}

	public static String getUsrName(Context context) {
		return getString("user_name", "");
	}

	public static void setUsrName(Context context, String name) {
		putString("user_name", name);
	}

	public static void setLoginName(Context context, String name) {
		putString("login_name", name);
	}

	public static String getAccountName() {
		return getString("account_name", "");
	}

	public static void setAccountName(String name) {
		putString("account_name", name);
	}

	public static String getAccountPasswordMD5() {
		return getString("account_password_md5", "");
	}

	public static void setAccountPasswordMD5(String password) {
		putString("account_password_md5", password);
	}

	public static String getCountryCode() {
		return getString("country_code", "");
	}

	public static void setCountryCode(String code) {
		putString("country_code", code);
	}

	public static String getLikeSportsIndex(Context context) {
		return getString("like_sports_index", "");
	}

	public static void setLikeSportsIndex(Context context, String index) {
		putString("like_sports_index", index);
	}

	public static String getSignature(Context context) {
		return getString("signature", "");
	}

	public static void setSignature(Context context, String signature) {
		putString("signature", signature);
	}

	public static String getUserIconUrl() {
		return getString("user_icon_url", "");
	}

	public static void saveUesrIconUrl(String url) {
		putString("user_icon_url", url);
	}

	public static String getServerTimeResult() {
		return getString("server_time_result", "fail");
	}

	public static void saveServerTimeResult(String result) {
		putString("server_time_result", result);
	}

	public static String getServerCurrentTime() {
		return getString("server_current_time", "0");
	}

	public static void saveServerCurrentTime(String time) {
		putString("server_current_time", time);
	}

	public static String getServerLastTime() {
		return getString("server_last_time", "0");
	}

	public static void saveServerLastTime(String time) {
		putString("server_last_time", time);
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static Bitmap convertFileToBitmap(String path) {
		return BitmapFactory.decodeFile(getSDPath() + path);
	}

	public static DisplayImageOptions getUpdateImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static void clearFeedTable(String table, Context context) {
		new DBOpenHelper(context).getWritableDatabase().delete(table, null, null);
	}

	// Hands a picture of the activity's screen below its title bar (titleDp high), stored in the
	// media store as a JPEG named fileName at the given quality, to the share chooser.
	public static void shareMsg(Activity activity, String fileName, int quality, int titleDp) {
		View view = activity.findViewById(android.R.id.content);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		int top = Math.min(dip2px(activity, titleDp), bitmap.getHeight() - 1);
		bitmap = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			OutputStream out = activity.getContentResolver().openOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (Exception e) {
			uri = null;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		activity.startActivity(Intent.createChooser(intent, fileName));
	}
}
