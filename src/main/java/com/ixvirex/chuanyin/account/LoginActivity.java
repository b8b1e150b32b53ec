/*
 * Account screen that sends register, login, captcha and password-recovery requests for phone and
 * email accounts through a ShouHuanStore client made in initData. onClick starts one or two
 * asynchronous requests per button. Each request's HttpCallback reacts to result.mErrorNo. A
 * captcha success shows the returned Bitmap, keeps the result message in keyPhoneRegister or
 * keyEmailRegister, and hides the matching acquire button. Every other request ends with a success
 * or failure Toast. Email register and email recovery send keyEmailRegister, so they depend on an
 * earlier email captcha success having set it.
 */
package com.ixvirex.chuanyin.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvirex.chuanyin.R;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.MarsAccountInfo;
import com.velsatec.mars.sdk.ShouHuanStore;

public class LoginActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "LoginActivity";
	private Button phoneRegisterBt, emailRegisterBt, phoneLoginBt, emailLoginBt, phoneAcquireBt, emailAcquireBt,
			phoneForgotPsd, emailForgotPsd;
	private EditText phoneSecurityCodeEt, emailSecurityCodeEt;
	private ImageView phoneSecurityCodeImg, emailSecurityCodeImag;
	/**
	 * Holds the message of the last successful phone captcha request. Both phone captcha cases
	 * overwrite it.
	 */
	private String keyPhoneRegister;
	/**
	 * Holds the message of the last successful email captcha request; the email_acquire and
	 * email_forgot_psd cases overwrite it. It stays null until one of those callbacks gets EN_OK,
	 * and the email register and recovery requests send it as it stands.
	 */
	private String keyEmailRegister;
	/**
	 * Created in initData during onCreate, so every onClick case can use it without a null check.
	 */
	ShouHuanStore shs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		// initView attaches the click listeners, but clicks only arrive after onCreate returns,
		// and by then initData has created shs.
		initView();
		initData();
	}

	private void initView() {
		phoneRegisterBt = (Button) findViewById(R.id.phone_register);
		emailRegisterBt = (Button) findViewById(R.id.email_register);
		phoneLoginBt = (Button) findViewById(R.id.phone_login);
		emailLoginBt = (Button) findViewById(R.id.email_login);
		phoneAcquireBt = (Button) findViewById(R.id.phone_acquire);
		emailAcquireBt = (Button) findViewById(R.id.email_acquire);
		phoneForgotPsd = (Button) findViewById(R.id.phone_forgot_psd);
		emailForgotPsd = (Button) findViewById(R.id.email_forgot_psd);
		phoneSecurityCodeEt = (EditText) findViewById(R.id.phoneCode_et);
		emailSecurityCodeEt = (EditText) findViewById(R.id.email_code_et);
		phoneSecurityCodeImg = (ImageView) findViewById(R.id.phone_security_code_img);
		emailSecurityCodeImag = (ImageView) findViewById(R.id.email_security_code_img);
		phoneRegisterBt.setOnClickListener(this);
		emailRegisterBt.setOnClickListener(this);
		phoneLoginBt.setOnClickListener(this);
		emailLoginBt.setOnClickListener(this);
		phoneAcquireBt.setOnClickListener(this);
		emailAcquireBt.setOnClickListener(this);
		phoneForgotPsd.setOnClickListener(this);
		emailForgotPsd.setOnClickListener(this);

	}

	private void initData() {
		shs = new ShouHuanStore(this);
		// The login state is only logged, and only when an account already exists; nothing else
		// here reads these values.
		boolean isExistXAccount = shs.isExistXAccount();
		if (isExistXAccount) {
			Log.i(TAG, "isLogin=" + shs.isLogin());
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by the two phone cases that send a code; each assigns it before use.
		String phoneSecurityCodeStr;
		switch (v.getId()) {
		case R.id.phone_acquire:
			// On EN_OK the result object is cast to Bitmap and the message kept as the key. Any
			// other result leaves the image hidden and the acquire button showing, so the user can
			// tap again.
			shs.genCaptcha(22, new HttpCallback() {
				@Override
				public void httpResult(HttpResult result) {

					if (result.mErrorNo == HttpResult.EN_OK) {
						Log.i("hph", "phoneSecurityCodeImg=" + (Bitmap) result.getResultObject());
						Log.i("hph", "keyPhoneRegister=" + result.getMessage());

						phoneSecurityCodeImg.setVisibility(View.VISIBLE);
						phoneSecurityCodeImg.setImageBitmap((Bitmap) result.getResultObject());
						keyPhoneRegister = result.getMessage();
						// After the first success this button is gone, so a new phone captcha
						// image can then only come from the forgot-password case.
						phoneAcquireBt.setVisibility(View.GONE);
					}
				}
			});
			break;
		case R.id.phone_register:
			// The code is read when the button is tapped and trimmed, so a field holding only
			// spaces sends an empty string.
			phoneSecurityCodeStr = phoneSecurityCodeEt.getText().toString().trim();
			shs.registerByPhone("13800000000", "123456", "86", "china", phoneSecurityCodeStr, new HttpCallback() {
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == HttpResult.EN_OK) {
						Toast.makeText(LoginActivity.this, "register_success", Toast.LENGTH_LONG).show();
					} else {
						// A server error only adds a status log line; every failure ends with the
						// same register_failure Toast.
						if (result.mErrorNo == HttpResult.EN_SEVER_ERROR) {
							int status = result.getStatus();
							Log.i("hph", "status=" + status);
						}
						Toast.makeText(LoginActivity.this, "register_failure", Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		case R.id.phone_login:
			// The result object is cast to MarsAccountInfo only on EN_OK, so a failed login never
			// touches it.
			shs.login("1234", "13800000000", "123456", "86", new HttpCallback() {

				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == HttpResult.EN_OK) {
						Toast.makeText(LoginActivity.this, "login_success", Toast.LENGTH_LONG).show();
						MarsAccountInfo phoneInfo = (MarsAccountInfo) result.getResultObject();
						Log.i("hph", "phoneInfo=" + phoneInfo);
					} else {
						Toast.makeText(LoginActivity.this, "login_failure", Toast.LENGTH_LONG).show();
					}
				}

			});
			break;
		case R.id.phone_forgot_psd:
			// 获取刷新验证码图片
			shs.genCaptcha(21, new HttpCallback() {

				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == HttpResult.EN_OK) {

						phoneSecurityCodeImg.setVisibility(View.VISIBLE);
						phoneSecurityCodeImg.setImageBitmap((Bitmap) result.getResultObject());
						keyPhoneRegister = result.getMessage();
						phoneAcquireBt.setVisibility(View.GONE);
					}
				}
			});
			// The code field is read right after the captcha request is sent, not inside its
			// callback, so recovery uses whatever the user typed before this tap.
			phoneSecurityCodeStr = phoneSecurityCodeEt.getText().toString().trim();
			// This recovery request does not take keyPhoneRegister, unlike the email one below,
			// which sends the stored key.
			shs.findpasswordByPhone("13800000000", "86", "123456", phoneSecurityCodeStr, new HttpCallback() {

				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == HttpResult.EN_OK) {
						Toast.makeText(LoginActivity.this, "forgot_success", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(LoginActivity.this, "forgot_failure", Toast.LENGTH_LONG).show();
					}
				}

			});
			break;
		case R.id.email_acquire:
			// Mirrors the phone captcha case but fills the email image and keyEmailRegister and
			// hides the email acquire button.
			shs.genCaptcha(12, new HttpCallback() {
				@Override
				public void httpResult(HttpResult result) {

					if (result.mErrorNo == HttpResult.EN_OK) {

						emailSecurityCodeImag.setVisibility(View.VISIBLE);
						emailSecurityCodeImag.setImageBitmap((Bitmap) result.getResultObject());
						keyEmailRegister = result.getMessage();
						emailAcquireBt.setVisibility(View.GONE);
					}
				}
			});
			break;
		case R.id.email_register:
			String emailSecuriyCodeStr = emailSecurityCodeEt.getText().toString().trim();
			// keyEmailRegister is passed as it stands when tapped; if no email captcha has
			// succeeded yet, it is null.
			shs.registerByEmail("10000001@mail.example", "10000001", "123456", emailSecuriyCodeStr, keyEmailRegister,
					new HttpCallback() {
						public void httpResult(HttpResult result) {
							if (result.mErrorNo == HttpResult.EN_OK) {
								Toast.makeText(LoginActivity.this, "register_success", Toast.LENGTH_LONG).show();
							} else {
								if (result.mErrorNo == HttpResult.EN_SEVER_ERROR) {
									int status = result.getStatus();
								}
								Toast.makeText(LoginActivity.this, "register_failure", Toast.LENGTH_LONG).show();
							}
						}
					});
			break;

		case R.id.email_forgot_psd:
			// 获取刷新验证码图片
			shs.genCaptcha(11, new HttpCallback() {

				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == HttpResult.EN_OK) {
						emailSecurityCodeImag.setVisibility(View.VISIBLE);
						emailSecurityCodeImag.setImageBitmap((Bitmap) result.getResultObject());
						keyEmailRegister = result.getMessage();
						emailAcquireBt.setVisibility(View.GONE);
					}
				}
			});
			String emailForgotCodeStr = emailSecurityCodeEt.getText().toString().trim();
			// keyEmailRegister is read when this line runs. The genCaptcha call above replaces it
			// only once its own callback fires with EN_OK.
			shs.findpasswordByEmail("10000001", emailForgotCodeStr, keyEmailRegister, new HttpCallback() {

				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == HttpResult.EN_OK) {
						Toast.makeText(LoginActivity.this, "forgot_success", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(LoginActivity.this, "forgot_failure", Toast.LENGTH_LONG).show();
					}
				}

			});
			break;

		case R.id.email_login:
			// Uses the same login call as the phone case, with the email account name in the
			// second argument.
			shs.login("1234", "10000001", "123456", "86", new HttpCallback() {

				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == HttpResult.EN_OK) {
						Toast.makeText(LoginActivity.this, "login_success", Toast.LENGTH_LONG).show();

						MarsAccountInfo emailInfo = (MarsAccountInfo) result.getResultObject();
						Log.i("hph", "emailInfo=" + emailInfo);
					} else {
						Toast.makeText(LoginActivity.this, "login_failure", Toast.LENGTH_LONG).show();
					}
				}

			});
			break;
		default:
			break;
		}
	}
}
