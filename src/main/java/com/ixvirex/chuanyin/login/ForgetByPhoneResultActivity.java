/*
 * Second step of phone-number password recovery: it submits the SMS code the user types through
 * ShouHuanStore.findpasswordByPhone. The phone, country code and new password come from the Intent
 * extras set by ForgetByPhoneFragment, and they are read at click time, not stored. Success opens
 * ForgetPasswdResultActivity. Status 6107 sends the user to ForgetPasswdActivity, and 6108 clears
 * the code for another try.
 */
package com.ixvirex.chuanyin.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.view.MyActionBar;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.ShouHuanStore;

public class ForgetByPhoneResultActivity extends Activity implements View.OnClickListener {
	/**
	 * Taken from the RunningApp instance when the class is first loaded, so that instance must
	 * already exist. The store below is built with this application context, not with the
	 * activity.
	 */
	private static final Context sContext = RunningApp.getInstance().getApplicationContext();
	private EditText forgetSmsEt;
	private Button registerBt;
	private Button mSend;
	private MyActionBar actionbar;
	private String mIntentvalue;
	private ShouHuanStore shs = new ShouHuanStore(sContext);
	private ProgressDialog loginDialog;
	private String securityStr;
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetbyphoneresult);
		RunningApp.getInstance().addActivity(this);
		initview();

	}

	public void initview() {
		mIntentvalue = getIntent().getStringExtra("resetpasswd");
		actionbar = (MyActionBar) findViewById(R.id.actionbar);
		forgetSmsEt = (EditText) findViewById(R.id.security_code_et);
		registerBt = (Button) findViewById(R.id.next_button);
		registerBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.next_button: {
				String phone, countryCode, password;
				// Extras are read from the launching Intent on each tap, and a missing extra
				// arrives as null.
				Intent intent = getIntent();
				phone = intent.getStringExtra("phone");
				countryCode = intent.getStringExtra("countryCode");
				password = intent.getStringExtra("password");
				String forgetSmsStr = forgetSmsEt.getText().toString().trim();
				if (forgetSmsStr.length() <= 0) {
					Tools.makeToast(getString(R.string.sms_security_empty));
				} else {
					// A result of -1 is treated as no network, and break skips both the dialog and
					// the request.
					if (NetUtils.getAPNType(this) == -1) {
						Tools.makeToast(getString(R.string.check_network));
						break;
					}
					// Not cancelable, so it stays up until a callback branch dismisses it. Each
					// branch below calls dismiss.
					loginDialog = ProgressDialog.show(this, getString(R.string.wait_time), getString(R.string.wait_time), true, false);
					shs.findpasswordByPhone(phone, countryCode, password, forgetSmsStr, new HttpCallback() {
						@Override
						public void httpResult(HttpResult result) {
							switch (result.mErrorNo) {
								case HttpResult.EN_NULL_RESPONSE:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.service_delay));
									break;
								case HttpResult.EN_JSON_ERROR:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.server_error));
									break;
								case HttpResult.EN_NO_NETWORK:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.check_network));
									break;
								case HttpResult.EN_OK:
									loginDialog.dismiss();
									Intent intent = new Intent(ForgetByPhoneResultActivity.this, ForgetPasswdResultActivity.class);
									startActivity(intent);

									break;
								case HttpResult.EN_SEVER_ERROR:
									switch (result.getStatus()) {
										// 6107 shows the overdue message, clears the code and
										// opens ForgetPasswdActivity. 6108 only clears the code so
										// the user can type it again.
										case 6107:
											loginDialog.dismiss();
											Tools.makeToast(getString(R.string.sms_security_overdue));
											forgetSmsEt.setText("");
											Intent intent2 = new Intent(ForgetByPhoneResultActivity.this, ForgetPasswdActivity.class);
											startActivity(intent2);
											break;
										case 6108:
											loginDialog.dismiss();
											Tools.makeToast(getString(R.string.phone_security_error));
											forgetSmsEt.setText("");
											break;

										default:
											loginDialog.dismiss();
											Tools.makeToast(getString(R.string.server_error));
											break;

									}
									break;

								default:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.server_error));
									break;
							}
						}
					});
				}
			}
			break;

			default:
				break;
		}
	}
}
