package com.ixvirex.chuanyin.running;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: a singleton that keeps the open activities, the Volley queue and the
 * device's Bluetooth LE support.
 */
public class RunningApp extends Application {
	private static RunningApp instance;
	public static boolean isBLESupport;
	private List<Activity> activityList = new LinkedList<Activity>();
	private RequestQueue mRequestQueue;

	public static RunningApp getInstance() {
		return instance;
	}

	// Set before any activity, service or receiver class loads: their static fields read it.
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isBLESupport = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// Finishes every recorded activity.
	public void AppExit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public static String getMD5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
