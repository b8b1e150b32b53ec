/*
 * Runs the phone-number branch of password recovery. It shows a captcha image fetched through
 * ShouHuanStore, checks the typed phone number, new password and captcha on the device, then asks
 * the server to send a code and hands the values to ForgetByPhoneResultActivity. onCreateView
 * builds the views and requests the first captcha. Every failed check and every tap on the captcha
 * button requests a fresh one, and each successful captcha reply overwrites the key and
 * expected-code fields that the submit path reads. onResume loads the chosen country from the
 * "countrycode" preferences into mCountryNumber, which is sent with the request.
 */
package com.ixvirex.chuanyin.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.ShouHuanStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class ForgetByPhoneFragment extends Fragment implements View.OnClickListener {
	private View mPhoneView;
	private EditText passwordEt;
	private EditText securityCodeEt;
	private Button securityBt;
	private EditText phoneEt;
	private Button mRegister;
	private RelativeLayout mCountryCode;
	private String mCountryName = null;
	private String mCountryNumber = null;
	/**
	 * Set only at the end of onCreateView. setUserVisibleHint can run before the views exist, and
	 * this flag keeps it from touching a null phoneEt.
	 */
	private boolean prepared = false;
	private TextView mCode, mCountry;
	private SharedPreferences mSharedPreferences;
	/**
	 * Index into R.array.country_code_list_en. onResume replaces it on every resume, using 36 only
	 * as the fallback when no index is saved.
	 */
	private int mCountryIndex = 36;
	private ImageView phoneCodeImg;
	private ProgressDialog loginDialog;

	ShouHuanStore shs;
	private String phoneForgotStr;
	private String passwordStr;
	private String phoneForgotCodeStr;
	/**
	 * Key from the latest captcha reply (result.getMessage()). It is sent back with the typed
	 * captcha in getCode, so it must come from the same reply as checkSecurityStr.
	 */
	private String phoneForgotKeyStr;
	/**
	 * Expected captcha answer from the latest captcha reply (result.getCode()). compareForCode
	 * checks the typed text against it before any network request is made, and it stays null until
	 * the first captcha arrives.
	 */
	private String checkSecurityStr;
	private int status;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mPhoneView = inflater.inflate(R.layout.reset_by_phone, container, false);
        // Same preference file that onResume reads "countryIndex" from.
        mSharedPreferences = getActivity().getSharedPreferences("countrycode",Context.MODE_PRIVATE);
        initview();
        initData();
        prepared = true;
        return mPhoneView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (prepared && isVisibleToUser) {
            phoneEt.setFocusable(true);
            phoneEt.setFocusableInTouchMode(true);
            phoneEt.requestFocus();
        }
    }

	private void initview() {
		phoneEt = (EditText) mPhoneView.findViewById(R.id.phone_forgot_et);
		passwordEt = (EditText) mPhoneView.findViewById(R.id.phone_forgot_passwd_et);
		securityCodeEt = (EditText) mPhoneView.findViewById(R.id.security_code);
		securityBt = (Button) mPhoneView.findViewById(R.id.phone_forgot_bt);
		mCountryCode = (RelativeLayout) mPhoneView.findViewById(R.id.country_code);
		// Opens the country picker. The choice is not read back here but on the next onResume,
		// which rereads countryIndex from preferences.
		mCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CountryActivity.class);
				startActivity(intent);
			}
		});
		mRegister = (Button) mPhoneView.findViewById(R.id.register_button);
		// The captcha button and the submit button share this fragment's onClick, which switches
		// on the view id.
		securityBt.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mCode = (TextView) mPhoneView.findViewById(R.id.code);
		mCountry = (TextView) mPhoneView.findViewById(R.id.country);
		phoneCodeImg = (ImageView) mPhoneView.findViewById(R.id.email_code_img);
	}

	private void initData() {
		shs = new ShouHuanStore(getActivity());
		// A result of -1 from getAPNType is treated as no network: only a toast is shown and no
		// captcha is requested until the button is tapped.
		if (NetUtils.getAPNType(getActivity()) == -1) {
			Tools.makeToast(getString(R.string.check_network));
		} else {
			// On EN_OK the reply's three parts are used together: the message becomes
			// phoneForgotKeyStr, the bitmap replaces the button background and the code becomes
			// checkSecurityStr. The same handler is repeated wherever a new captcha is needed.
			shs.genCaptcha(21, new HttpCallback() {
				@Override
				public void httpResult(HttpResult result) {
					// The reply can arrive after the fragment is detached, when getString would
					// throw, so the result is dropped.
					if (!isAdded()) {
						return;
					}
					switch (result.mErrorNo) {
						case HttpResult.EN_JSON_ERROR:
							Tools.makeToast(getString(R.string.server_error));
							break;
						case HttpResult.EN_NO_NETWORK:
							Tools.makeToast(getString(R.string.check_network));
							break;
						case HttpResult.EN_NULL_RESPONSE:
							Tools.makeToast(getString(R.string.service_delay));
							break;
						case HttpResult.EN_OK:
							phoneForgotKeyStr = result.getMessage();
							securityBt.setBackground(new BitmapDrawable((Bitmap) result.getResultObject()));
							// Clears the label so only the captcha image shows on the button.
							securityBt.setText("");
							checkSecurityStr = result.getCode();
							break;
						case HttpResult.EN_IMAGE_ERROR:
							Tools.makeToast(getString(R.string.graph_parsing_null));
							break;

						default:
							break;
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.register_button: {
				// Kept in fields so the getCode callback can forward them to the next screen once
				// the request finishes.
				phoneForgotStr = phoneEt.getText().toString().trim();
				passwordStr = passwordEt.getText().toString().trim();
				phoneForgotCodeStr = securityCodeEt.getText().toString().trim();

				RunningApp.getMD5(passwordStr);
				boolean codeMatches;
				// The password must be neither all digits nor all letters, and at least 6
				// characters long. For example, "abc123" passes, "123456" fails numMatcher,
				// "abcdef" fails letterMatcher and "ab1" fails on length. Both patterns also match
				// an empty string, but the empty checks below reject that before the matchers are
				// used.
				Pattern numPattern = Pattern.compile("[0-9]*");
				Pattern letterPattern = Pattern.compile("[a-zA-Z]*");
				Matcher numMatcher = numPattern.matcher(passwordStr);
				Matcher letterMatcher = letterPattern.matcher(passwordStr);
				// Empty checks run in the order phone, password, captcha, so only the first
				// missing field is reported.
				if (phoneForgotStr.length() <= 0) {
					Tools.makeToast(getString(R.string.phone_number_empty));
				} else if (passwordStr.length() <= 0) {
					Tools.makeToast(getString(R.string.password_empty));
				} else if (phoneForgotCodeStr.length() <= 0) {
					Tools.makeToast(getString(R.string.graph_security_empty));
				} else {
					// The captcha is checked locally against checkSecurityStr before the password
					// rule or any network call.
					codeMatches = shs.compareForCode(phoneForgotCodeStr, checkSecurityStr);// 验证码
					if (codeMatches) {
						Log.i("hph", "numMatcher=" + numMatcher.matches());
						Log.i("hph", "letterMatcher=" + letterMatcher.matches());
						if (!numMatcher.matches() && !letterMatcher.matches() && passwordStr.length() >= 6) {
							// Leaving the switch here means no dialog is shown and no request is
							// made.
							if (NetUtils.getAPNType(getActivity()) == -1) {
								Tools.makeToast(getString(R.string.check_network));
								break;
							}
							// Not cancelable (last argument false), so it stays until a callback
							// branch dismisses it. Every branch below calls dismiss.
							loginDialog = ProgressDialog.show(getActivity(), getString(R.string.wait_time),
									getString(R.string.wait_time), true, false);
							// Sends the phone, the country code set by onResume, the typed captcha
							// and the key from the same captcha reply. A newer captcha image
							// replaces both the key and the expected answer, so they stay paired.
							shs.getCode(phoneForgotStr, mCountryNumber, "1", phoneForgotCodeStr, phoneForgotKeyStr, null, null, new HttpCallback() {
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
											// Passes the phone, new password and country code
											// under the extra names that
											// ForgetByPhoneResultActivity reads when the user
											// submits the SMS code.
											Intent intent = new Intent();
											intent.putExtra("resetpasswd", "0");
											intent.putExtra("phone", phoneForgotStr);
											intent.putExtra("password", passwordStr);
											intent.putExtra("countryCode", mCountryNumber);
											intent.setClass(getActivity(), ForgetByPhoneResultActivity.class);
											startActivity(intent);
											break;
										case HttpResult.EN_SEVER_ERROR:
											// Server failures are split by status. 6105 clears all
											// three fields, 6101 clears captcha and password and
											// fetches a new captcha, and 6102 clears only the
											// password. Any other status shows the generic error.
											switch (result.getStatus()) {
												case 6105:
													loginDialog.dismiss();
													Tools.makeToast(getString(R.string.phone_not_exist));
													phoneEt.setText("");
													passwordEt.setText("");
													securityCodeEt.setText("");
													break;
												case 6101:
													loginDialog.dismiss();
													Tools.makeToast(getString(R.string.graph_security_error));
													securityCodeEt.setText("");
													passwordEt.setText("");
													// Reuses the captcha button's click path, which
													// checks the network and then requests a new captcha
													// image.
													onClick(securityBt);
													break;
												case 6102:
													loginDialog.dismiss();
													Tools.makeToast(getString(R.string.IP_access_busy));
													passwordEt.setText("");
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
						} else {
							// The password failed the rule, so a new captcha is fetched and the
							// captcha field cleared, and the user retries with a fresh image.
							Tools.makeToast(getString(R.string.password_not_standard));
						passwordEt.setText("");
						shs.genCaptcha(21, new HttpCallback() {
							@Override
							public void httpResult(HttpResult result) {
								if (!isAdded()) {
									return;
								}
								switch (result.mErrorNo) {
									case HttpResult.EN_JSON_ERROR:
										Tools.makeToast(getString(R.string.server_error));
										break;
									case HttpResult.EN_NO_NETWORK:
										Tools.makeToast(getString(R.string.check_network));
										break;
									case HttpResult.EN_NULL_RESPONSE:
										Tools.makeToast(getString(R.string.service_delay));
										break;
									case HttpResult.EN_OK:
										phoneForgotKeyStr = result.getMessage();
										securityBt.setBackground(new BitmapDrawable((Bitmap) result.getResultObject()));
										securityBt.setText("");
										checkSecurityStr = result.getCode();
										break;
									case HttpResult.EN_IMAGE_ERROR:
										Tools.makeToast(getString(R.string.graph_parsing_null));
										break;

									default:
										break;
								}
							}
						});
					securityCodeEt.setText("");
						}
				} else {
					// Wrong captcha: a fresh image is requested and the typed answer cleared.
					Tools.makeToast(getString(R.string.graph_security_error));
						shs.genCaptcha(21, new HttpCallback() {
							@Override
							public void httpResult(HttpResult result) {
								if (!isAdded()) {
									return;
								}
								switch (result.mErrorNo) {
									case HttpResult.EN_JSON_ERROR:
										Tools.makeToast(getString(R.string.server_error));
										break;
									case HttpResult.EN_NO_NETWORK:
										Tools.makeToast(getString(R.string.check_network));
										break;
									case HttpResult.EN_NULL_RESPONSE:
										Tools.makeToast(getString(R.string.service_delay));
										break;
									case HttpResult.EN_OK:
										phoneForgotKeyStr = result.getMessage();
										securityBt.setBackground(new BitmapDrawable((Bitmap) result.getResultObject()));
										securityBt.setText("");
										checkSecurityStr = result.getCode();
										break;
									case HttpResult.EN_IMAGE_ERROR:
										Tools.makeToast(getString(R.string.graph_parsing_null));
										break;

									default:
										break;
								}
							}
						});
					securityCodeEt.setText("");
				}
			}
			}
			break;

			case R.id.phone_forgot_bt:
				// Tapping the captcha image requests a new one, which replaces phoneForgotKeyStr
				// and checkSecurityStr when it arrives.
				if (NetUtils.getAPNType(getActivity()) == -1) {
					Tools.makeToast(getString(R.string.check_network));
					break;
				}
				shs.genCaptcha(21, new HttpCallback() {
					@Override
					public void httpResult(HttpResult result) {
						if (!isAdded()) {
							return;
						}
						switch (result.mErrorNo) {
							case HttpResult.EN_JSON_ERROR:
								Tools.makeToast(getString(R.string.server_error));
								break;
							case HttpResult.EN_NO_NETWORK:
								Tools.makeToast(getString(R.string.check_network));
								break;
							case HttpResult.EN_NULL_RESPONSE:
								Tools.makeToast(getString(R.string.service_delay));
								break;
							case HttpResult.EN_OK:
								phoneForgotKeyStr = result.getMessage();
								securityBt.setBackground(new BitmapDrawable((Bitmap) result.getResultObject()));
								securityBt.setText("");
								checkSecurityStr = result.getCode();
								break;
							case HttpResult.EN_IMAGE_ERROR:
								Tools.makeToast(getString(R.string.graph_parsing_null));
								break;

							default:
								break;
						}
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each entry has the form name*number and is split on a literal '*' (escaped because split
		// takes a regex). The index is read on each resume, so a change saved while another
		// activity was in front shows on return.
		String[] countryList = getResources().getStringArray(R.array.country_code_list_en);
		mCountryIndex = mSharedPreferences.getInt("countryIndex", 36);
		String[] country = countryList[mCountryIndex].split("\\*");
		mCountryName = country[0];
		mCountryNumber = country[1];
		// The label shows the number as stored in the array. The value sent to the server may
		// differ after the step below.
		mCode.setText(mCountryNumber);
		mCountry.setText(mCountryName);
		if (Tools.isAr(getActivity())) {
			// Removes every '+' and prepends one, so the code has exactly one '+' at the front:
			// "12+" becomes "+12", and "+12" stays "+12".
			mCountryNumber = "+" + mCountryNumber.replace("+", "");
		}
	}

}
