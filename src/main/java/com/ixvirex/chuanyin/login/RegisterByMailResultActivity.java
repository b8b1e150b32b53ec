/*
 * Confirms a completed mail registration: it adds itself to RunningApp's activity tracking and
 * shows one button that opens LoginActivity.
 */
package com.ixvirex.chuanyin.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.view.MyActionBar;

public class RegisterByMailResultActivity extends Activity {

	private Button emailActiveBt;
	private MyActionBar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerbymailresult);
		RunningApp.getInstance().addActivity(this);
		initview();
	}

	public void initview() {
		emailActiveBt = (Button) findViewById(R.id.email_active_bt);
		emailActiveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterByMailResultActivity.this,LoginActivity.class);
				startActivity(intent);
				// Finishing here keeps Back on the login screen from returning to this
				// confirmation.
				finish();
			}
		});
	}
}
