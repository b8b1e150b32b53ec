/*
 * Runs the mail registration page: it loads an image captcha when its view is created and whenever
 * the captcha button is tapped, checks the form locally, then submits it through
 * ShouHuanStore.registerByEmail. Every successful captcha reply overwrites two fields: a key that
 * is sent with the registration and a code that the local check compares against. Validation stops
 * at the first failing rule, showing a toast and clearing some fields. When all rules pass and a
 * network is reported, a blocking progress dialog is shown until the registration reply arrives;
 * success opens RegisterByMailResultActivity and closes the hosting activity.
 */
package com.ixvirex.chuanyin.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
public class RegisterByMailFragment extends Fragment implements
		View.OnClickListener {
	private EditText emailNumEt;
	private EditText userNameEt;
	private EditText passwordEt;
	private EditText securityEt;
	private ImageView securityCodeImg;
	private Button securityCodeBt;
	private Button mRegister;
	/**
	 * Created in initData from onCreateView, so it exists before any button on this view can be
	 * clicked.
	 */
	ShouHuanStore shs;

	private String userNameStr;
	private String emailNumStr;
	private String passwordStr;
	/**
	 * Stays null until the first captcha reply succeeds, and that null is then what the local
	 * comparison receives.
	 */
	private String checkSecurityStr;
	/**
	 * Captcha key from the last successful reply, passed to registerByEmail alongside the typed
	 * code.
	 */
	private String emailKeyStr;
	private String emailCodeStr;

	private ProgressDialog loginDialog;
	private static boolean isError = false;

	private View mMailView;
	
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
		mMailView = inflater.inflate(R.layout.register_by_mail, container,
				false);
		initview();
		initData();
		return mMailView;
	}

	private void initview() {
		userNameEt = (EditText) mMailView.findViewById(R.id.email_register_user_et);
		emailNumEt = (EditText) mMailView.findViewById(R.id.email_register_num_et);
		passwordEt = (EditText) mMailView.findViewById(R.id.register_passwd);
		// When Tools.ArLanguageModify reports true, password text is aligned to the end of the
		// field.
		if(Tools.ArLanguageModify(getContext())){
			passwordEt.setGravity(Gravity.END);
		}
		securityEt = (EditText) mMailView.findViewById(R.id.security_code);
		securityCodeImg = (ImageView) mMailView.findViewById(R.id.security_code_img);
		securityCodeBt = (Button) mMailView.findViewById(R.id.email_acquire_bt);
		securityCodeBt.setOnClickListener(this);
		mRegister = (Button) mMailView.findViewById(R.id.register_button);
		mRegister.setOnClickListener(this);
	}
	
	private void initData() {
		shs = new ShouHuanStore(getActivity());
		// An APN type of -1 is treated as no connection; no captcha is requested and the button
		// keeps its text until tapped.
		if(NetUtils.getAPNType(getActivity()) == -1){
			Tools.makeToast(getString(R.string.check_network));
		}
		else{
			shs.genCaptcha(12, new HttpCallback() {
				
				@Override
				public void httpResult(HttpResult result) {
					// getString needs the fragment to be attached, and the reply can arrive after
					// it has been detached.
					if (!isAdded()) {
						return;
					}
					switch (result.mErrorNo)
					{
					case HttpResult.EN_NO_NETWORK:
						Tools.makeToast(getString(R.string.check_network));//判断网络是否开启
						break;
					case HttpResult.EN_JSON_ERROR:
						Tools.makeToast(getString(R.string.server_error));
						break;
					case HttpResult.EN_NULL_RESPONSE:
						Tools.makeToast(getString(R.string.service_delay));
						break;
					case HttpResult.EN_IMAGE_ERROR:
						Tools.makeToast(getString(R.string.graph_parsing_null));
						break;
					case HttpResult.EN_OK:
						emailKeyStr = result.getMessage();
						// The returned bitmap becomes the button's background and its text is
						// cleared, so the button itself shows the captcha.
						securityCodeBt.setBackground(new BitmapDrawable((Bitmap) result.getResultObject()));
						securityCodeBt.setText("");
						checkSecurityStr = result.getCode();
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
		case R.id.email_acquire_bt:
			// Tapping the captcha button fetches a new image and replaces both the stored key and
			// the stored code.
			if(NetUtils.getAPNType(getActivity()) == -1){
				Tools.makeToast(getString(R.string.check_network));
			}
			else{
				shs.genCaptcha(12, new HttpCallback() {
					
					@Override
					public void httpResult(HttpResult result) {
						if (!isAdded()) {
							return;
						}
						switch (result.mErrorNo)
						{
						case HttpResult.EN_NO_NETWORK:
							Tools.makeToast(getString(R.string.check_network));//判断网络是否开启
							break;
						case HttpResult.EN_JSON_ERROR:
							Tools.makeToast(getString(R.string.server_error));
							break;
						case HttpResult.EN_NULL_RESPONSE:
							Tools.makeToast(getString(R.string.service_delay));
							break;
						case HttpResult.EN_IMAGE_ERROR:
							Tools.makeToast(getString(R.string.graph_parsing_null));
							break;
						case HttpResult.EN_OK:
							emailKeyStr = result.getMessage();
							securityCodeBt.setBackground(new BitmapDrawable((Bitmap) result.getResultObject()));
							securityCodeBt.setText("");
							checkSecurityStr = result.getCode();
							break;
						default:
							break;
						}
					}
				});
			}
			break;
		case R.id.register_button:
			// Inputs are trimmed, so leading and trailing spaces never count toward lengths or
			// patterns.
			userNameStr = userNameEt.getText().toString().trim();
			emailNumStr = emailNumEt.getText().toString().trim();
			passwordStr = passwordEt.getText().toString().trim();
			emailCodeStr = securityEt.getText().toString().trim();
			RunningApp.getMD5(passwordStr);
			// These matchers are built now but only evaluated in later branches, after the empty
			// checks have passed.
			Pattern numPattern = Pattern.compile("[0-9]*"); // 数字
			Pattern letterPattern = Pattern.compile("[a-zA-Z]*"); // 字母
			Pattern emailPattern = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 邮箱正则表达
			// Needs 3 to 15 ASCII letters or digits: "ab" and "user_1" fail, "user1" passes.
			Pattern userNamePattern = Pattern.compile("[a-zA-Z0-9]{3,15}");
			Matcher userNameMatcher = userNamePattern.matcher(userNameStr);
			boolean userNameValid = userNameMatcher.matches();
			Matcher numMatcher = numPattern.matcher(passwordStr);
			Matcher letterMatcher = letterPattern.matcher(passwordStr);
			Matcher emailMatcher = emailPattern.matcher(emailNumStr);
			
			// Checks run in order: name empty, name pattern, email empty, password empty, captcha
			// empty, captcha match, email pattern, password rules, network; the first failure ends
			// the click. An invalid name shows the same message as an empty one but also clears
			// the name and password fields.
			if(userNameStr.length() <= 0){//不允许没有用户名
				Tools.makeToast(getString(R.string.user_name_empty));
				break;
			}else if(!userNameValid){
				Tools.makeToast(getString(R.string.user_name_empty));
				userNameEt.setText("");
				passwordEt.setText("");
				break;
					
			}else if (emailNumStr.length() <= 0) {//判断邮箱号码是否为空
				Tools.makeToast(getString(R.string.email_number_empty));
				break;
			}else if (passwordStr.length() <= 0) {//判断密码是否为空
				Tools.makeToast(getString(R.string.password_empty));
				break;
			}else if (emailCodeStr.length() <= 0) {//判断验证码是否为空
				Tools.makeToast(getString(R.string.graph_security_empty));
				break;
				
			}else {
				Log.i("RegisterByMailFragment", "emailCodeStr="+emailCodeStr);
				// Compares the typed captcha with the code stored from the last captcha reply,
				// before the email and password formats are checked.
				if(!shs.compareForCode(emailCodeStr, checkSecurityStr)){
					Tools.makeToast(getString(R.string.graph_security_error));
					// A mismatch fetches a new captcha and clears the input, so the next attempt
					// works against a fresh key and code.
					shs.genCaptcha(12, new HttpCallback() {
						
						@Override
						public void httpResult(HttpResult result) {
							if (!isAdded()) {
								return;
							}
							switch (result.mErrorNo)
							{
							case HttpResult.EN_NO_NETWORK:
								Tools.makeToast(getString(R.string.check_network));//判断网络是否开启
								break;
							case HttpResult.EN_JSON_ERROR:
								Tools.makeToast(getString(R.string.server_error));
								break;
							case HttpResult.EN_NULL_RESPONSE:
								Tools.makeToast(getString(R.string.service_delay));
								break;
							case HttpResult.EN_IMAGE_ERROR:
								Tools.makeToast(getString(R.string.graph_parsing_null));
								break;
							case HttpResult.EN_OK:
								emailKeyStr = result.getMessage();
								securityCodeBt.setBackground(new BitmapDrawable((Bitmap) result.getResultObject()));
								securityCodeBt.setText("");
								checkSecurityStr = result.getCode();
								break;
							default:
								break;
							}
						}
					});
					securityEt.setText("");
					break;
				}else if (!emailMatcher.matches()) {//判断用户输入邮箱是否规范
					Tools.makeToast(getString(R.string.email_not_standard));
					emailNumEt.setText("");
					passwordEt.setText("");
					break;
				}else if (numMatcher.matches() || letterMatcher.matches() || passwordStr.length() < 6) {
					// 验证密码是否合理
					Tools.makeToast(getString(R.string.password_not_standard));
					passwordEt.setText("");
					break;
				}else if(NetUtils.getAPNType(getActivity()) == -1){
					Tools.makeToast(getString(R.string.check_network));
				}
				else {
					// The dialog cannot be cancelled by the user, so each branch of the reply
					// handler dismisses it.
					loginDialog = ProgressDialog.show(getActivity(), getString(R.string.wait_time),getString(R.string.wait_time), true, false);
					shs.registerByEmail(emailNumStr, userNameStr, passwordStr, emailCodeStr, emailKeyStr, new HttpCallback() {
						
						@Override
						public void httpResult(HttpResult result) {
							switch (result.mErrorNo)
							{
							case HttpResult.EN_NO_NETWORK:
								loginDialog.dismiss();
								Tools.makeToast(getString(R.string.check_network));//判断网络是否开启
								break;
							case HttpResult.EN_JSON_ERROR:
								loginDialog.dismiss();
								Tools.makeToast(getString(R.string.server_error));
								break;
							case HttpResult.EN_NULL_RESPONSE:
								loginDialog.dismiss();
								Tools.makeToast(getString(R.string.service_delay));
								break;
							case HttpResult.EN_SEVER_ERROR:
								// Server status codes choose the message and which fields are
								// cleared; any code not listed falls back to the generic server
								// error.
								switch (result.getStatus()) {
								case 6101:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.graph_security_error));
									passwordEt.setText("");
									securityEt.setText("");
									break;
									
								case 6113:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.user_name_repeat));
									userNameEt.setText("");
									passwordEt.setText("");
									break;
				
								case 6111:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.email_number_repeat));
									emailNumEt.setText("");
									passwordEt.setText("");
									break;
									
								case 6106:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.password_not_standard));
									passwordEt.setText("");
									break;
								default:
									loginDialog.dismiss();
									Tools.makeToast(getString(R.string.server_error));
									break;
								}
								break;
							case HttpResult.EN_OK:
								loginDialog.dismiss();

								Intent intent = new Intent(getActivity(), RegisterByMailResultActivity.class);
								startActivity(intent);
								// Finishing the host activity closes the whole registration
								// screen, both tabs included.
								getActivity().finish();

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
		}
	}
	
	
}
