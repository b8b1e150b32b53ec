/*
 * Screen with one anti-loss warning switch whose on/off state is kept in the static
 * isAntiLostSwitch, so it outlives any single instance of the screen. Each tap flips the flag and
 * swaps the switch background between warn_on and warn_off. onResume rebinds the view and applies
 * the on state.
 */
package com.ixvirex.chuanyin.antilost;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;

public class BluetoothAntiLost extends Activity implements View.OnClickListener {
	private TextView titleTextView, antiLostTextView;
	/**
	 * Static, so the state survives this screen being destroyed and recreated for as long as the
	 * process lives.
	 */
	public static boolean isAntiLostSwitch = false;
	private ImageView backImageView, antiLostSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_anti_lost);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume after onCreate has set the layout, so the lookups find the views
		// and the listener is reattached each time.
		initView();
		// Only the on state is applied here; when the flag is off, the switch keeps the background
		// the layout gives it.
		if (isAntiLostSwitch) {
			antiLostSwitch.setBackgroundResource(R.drawable.warn_on);
		}
	}

	private void initView() {
		antiLostTextView = (TextView) findViewById(R.id.anti_lost_tv);
		antiLostSwitch = (ImageView) findViewById(R.id.anti_lost_switch);
		antiLostSwitch.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anti_lost_switch:
			if (!isAntiLostSwitch) {
				antiLostSwitch.setBackgroundResource(R.drawable.warn_on);
				isAntiLostSwitch = true;
			} else {
				antiLostSwitch.setBackgroundResource(R.drawable.warn_off);
				isAntiLostSwitch = false;
			}
			break;
		default:
			break;
		}
	}

}
