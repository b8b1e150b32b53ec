/*
 * Edits the light and vibrate reminder switches for either calls or sms, as chosen by the "type"
 * extra. onCreate inflates the layout, finds the views, opens the app's default preferences, then
 * loads one pair of keys into isLightOpen and isVibrateOpen and the switch images. Each tap in
 * onClick flips one flag, redraws its image and commits it under the key for the current type.
 */
package com.ixvirex.chuanyin.resideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.view.MyActionBar;

public class SettingReminderActivity extends Activity implements View.OnClickListener {
	
	/**
	 * In-memory copies of the two stored switches for the current type; onClick flips and writes
	 * them back, so they match what is stored.
	 */
	private boolean isLightOpen,isVibrateOpen;
	private MyActionBar actionBar;
	private ImageView imageLigth,imageVibrate;
	private String type;
	private SharedPreferences sp;
	private Context sContext = RunningApp.getInstance().getApplicationContext();
	private TextView tvSmsLightTrip,tvSmsVibrateTrip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_reminder);
		// initView must come first because initCalldata and initSmsData draw into the views it
		// finds, and sp must be set before they read it.
		initView();
		sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		// Both launches in SettingActivity set this to "call" or "sms"; any other value loads
		// nothing and leaves the layout's images, while onClick would still write the sms keys.
		type = getIntent().getStringExtra("type");
		if (type.equals("call")) {
			initCalldata();
		}else if (type.equals("sms")) {
			initSmsData();
		}
		
	}

	private void initView() {
		actionBar = (MyActionBar) findViewById(R.id.actionbar);
		imageLigth = (ImageView) findViewById(R.id.light_status);
		imageVibrate = (ImageView) findViewById(R.id.vibrate_status);
		imageLigth.setOnClickListener(this);
		imageVibrate.setOnClickListener(this);
		tvSmsLightTrip = (TextView) findViewById(R.id.light_open_on_device);
		tvSmsVibrateTrip = (TextView) findViewById(R.id.vibrate_on_device);
	}

	private void initCalldata() {
		actionBar.setTitle(R.string.call_preference_summary);
		// Missing keys give light off and vibrate on, so an empty preferences file shows the light
		// switch closed and the vibrate switch open.
		isLightOpen = sp.getBoolean("enable_call_light", false);
		isVibrateOpen = sp.getBoolean("enable_call_vibrate", true);
		if (isLightOpen) {
			imageLigth.setImageResource(R.drawable.alarm_button_openon);
		}else {
			imageLigth.setImageResource(R.drawable.alarm_button_closeoff);
		}
		if (isVibrateOpen) {
			imageVibrate.setImageResource(R.drawable.alarm_button_openon);
		}else {
			imageVibrate.setImageResource(R.drawable.alarm_button_closeoff);
		}
	}
	private void initSmsData() {
		actionBar.setTitle(R.string.sms_preference_summary);
		// Only the sms screen replaces the two hint texts; the call screen keeps the layout's
		// text.
		tvSmsLightTrip.setText(R.string.sms_light_open_on_device);
		tvSmsVibrateTrip.setText(R.string.sms_vibrate_on_device);
		isLightOpen = sp.getBoolean("enable_sms_light", false);
		isVibrateOpen = sp.getBoolean("enable_sms_vibrate", true);
		if (isLightOpen) {
			imageLigth.setImageResource(R.drawable.alarm_button_openon);
		}else {
			imageLigth.setImageResource(R.drawable.alarm_button_closeoff);
		}
		if (isVibrateOpen) {
			imageVibrate.setImageResource(R.drawable.alarm_button_openon);
		}else {
			imageVibrate.setImageResource(R.drawable.alarm_button_closeoff);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_status:
			// Example: on the call screen with no stored keys, isLightOpen starts false; one tap
			// makes it true, shows the open image and commits enable_call_light as true.
			isLightOpen = !isLightOpen;
			if (isLightOpen) {
				imageLigth.setImageResource(R.drawable.alarm_button_openon);
			}else {
				imageLigth.setImageResource(R.drawable.alarm_button_closeoff);
			}
			SharedPreferences.Editor editor = sp.edit();
			if (type.equals("call")) {
				editor.putBoolean("enable_call_light",isLightOpen);
			}else {
				editor.putBoolean("enable_sms_light", isLightOpen);
			}
			editor.commit();
			break;
		case R.id.vibrate_status:
			// Same steps as the light switch, using enable_call_vibrate or enable_sms_vibrate.
			isVibrateOpen = !isVibrateOpen;
			if (isVibrateOpen) {
				imageVibrate.setImageResource(R.drawable.alarm_button_openon);
			}else {
				imageVibrate.setImageResource(R.drawable.alarm_button_closeoff);
			}
			SharedPreferences.Editor edit = sp.edit();
			if (type.equals("call")) {
				edit.putBoolean("enable_call_vibrate", isVibrateOpen);
			}else {
				edit.putBoolean("enable_sms_vibrate", isVibrateOpen);
			}
			edit.commit();
			break;
			
		}
	}
}
