/*
 * Activity that shows a find-phone alert dialog, first checking draw-overlay permission on newer
 * Android. onCreate registers a receiver that finishes the activity on either stop action, then
 * picks a path. On API 22 or lower it shows the dialog at once. Otherwise it shows it if
 * permission was recorded and no dialog is flagged as started, or it checks and requests
 * permission. The static flags isStartActivity and isOpenPermisson carry that state across
 * instances, and stopMusic clears isStartActivity. Confirming the dialog stops music and
 * broadcasts both a stop-activity and a done-find-phone action.
 */
package com.ixvirex.chuanyin.antilost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.ble.BluetoothLeService;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.view.MyAlertDialog;

public class BluetoothAntiLostDialog extends Activity {
	public static final String STOP_BLUETOOTH_ANTI_LOST_ACTIVITY = "stop.bluetooth.anti.lost.activity";
	public static final String STOP_BLUETOOTH_ANTI_LOST_DIALOG = "stop.bluetooth.anti.lost.dialog";
	/**
	 * Resolved when the class first loads, so RunningApp.getInstance() must already return an
	 * instance by then.
	 */
	private static final Context sContext = RunningApp.getInstance().getApplicationContext();
	/**
	 * Static and shared between MusicThread and stopMusic, so any instance's stopMusic releases
	 * the same player.
	 */
	private static MediaPlayer media = null;
	/**
	 * Set when a dialog is shown on API 23 and up, and cleared only by stopMusic. While it is
	 * true, a new instance that already has permission shows no dialog.
	 */
	public static boolean isStartActivity = false;
	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
	public static boolean isOpenPermisson = false;
	private String androidSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_anti_lost_dialog);
		IntentFilter filter = new IntentFilter();
		filter.addAction(STOP_BLUETOOTH_ANTI_LOST_ACTIVITY);
		filter.addAction(STOP_BLUETOOTH_ANTI_LOST_DIALOG);
		// Registered here and unregistered in onDestroy, so the two calls pair over the activity's
		// lifetime.
		registerReceiver(mStopBroadcastReceiver, filter);
		androidSDK = Build.VERSION.SDK;
		// Build.VERSION.SDK is a string and is parsed to int. For example, API 21 gives 21 <= 22,
		// and the dialog shows without any flag or permission check.
		if (Integer.parseInt(androidSDK) <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			showDialog();
		} else if (!isStartActivity && isOpenPermisson) {
			isStartActivity = true;
			showDialog();
			Log.i("hph1", "isOpenPermisson=true");
		} else if (!isOpenPermisson) {
			Log.i("hph1", "isOpenPermisson=false");
			checkDrawOverlayPermission();
		}
	}

	/**
	 * Only reached from onCreate on API 23 and up. It opens the overlay settings for this package
	 * only when permission is missing, and the answer returns in onActivityResult; with the
	 * permission already granted the dialog shows at once.
	 */
	@SuppressLint("NewApi")
	public void checkDrawOverlayPermission() {
		if (!Settings.canDrawOverlays(this)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName()));
			Log.i("hph1", "checkDrawOverlayPermission=isOpenPermisson = true");
			startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
		} else {
			isOpenPermisson = true;
			isStartActivity = true;
			showDialog();
		}
	}

	private BroadcastReceiver mStopBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Both actions simply finish this activity; any other action is ignored.
			if (STOP_BLUETOOTH_ANTI_LOST_ACTIVITY.equals(action)) {
				finish();
			}
			if (STOP_BLUETOOTH_ANTI_LOST_DIALOG.equals(action)) {
				finish();
			}
		}

	};

	private void showDialog() {
		new MusicThread().start();
		MyAlertDialog builder = new MyAlertDialog(this, true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.find_phone_remind);
		builder.setRightButton(R.string.ok, new MyAlertDialog.OnClickListener() {
			@Override
			public void onClick(int witch) {
				stopMusic();
				// This broadcast also reaches this activity's own receiver, which finishes it
				// after the dialog is confirmed.
				Intent stopActivityIntent = new Intent(STOP_BLUETOOTH_ANTI_LOST_ACTIVITY);
				sendBroadcast(stopActivityIntent);
				Intent noticeDoneFindPhoneIntent = new Intent(BluetoothLeService.ACTION_DONE_FIND_PHONE);
				sendBroadcast(noticeDoneFindPhoneIntent);
			}
		});
		// Cancel has no listener, so it neither stops music nor sends either broadcast.
		builder.setLeftButton(R.string.cancel, null);
		builder.show();
	}

	public static void stopMusic() {
		if (media != null) {
			if (media.isPlaying()) {
				media.stop();
			}
			// The player is released and nulled, so a later stopMusic skips it but still clears
			// isStartActivity.
			media.release();
			media = null;
		}
		isStartActivity = false;
	}

	static class MusicThread extends Thread {

		@Override
		public void run() {
			if (media == null) {
			}
			// Starts looping playback only if media has been set and is idle; otherwise the thread
			// ends at once.
			if (media != null) {
				if (!media.isPlaying()) {
					media.start();
					media.setLooping(true);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mStopBroadcastReceiver);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored.
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {

			// Permission is checked again here rather than read from resultCode.
			if (android.provider.Settings.canDrawOverlays(this)) {
				isOpenPermisson = true;
				isStartActivity = true;
				showDialog();
				Log.i("hph1", "showDialog();");
			} else {
				Log.i("hph1", "checkDrawOverlayPermission() activityResult;");
			}

		}
	}
}
