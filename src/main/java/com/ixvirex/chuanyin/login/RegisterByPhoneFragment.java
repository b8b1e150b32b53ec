/*
 * Drives the first step of phone-number sign-up: a country picker, phone, password and
 * image-captcha fields that are checked before the server is asked for an SMS code. A captcha is
 * fetched as soon as the view is built, and again when its button is tapped or a local check
 * fails. Each fetch stores its key and expected answer in keyStr and checkSecurityStr and paints
 * the image onto phoneSecurityBt. onResume loads the chosen country from the "countrycode"
 * preferences. The register click sends phone, country, captcha answer, key and password through
 * shs.getCode, then moves on to LoginActivity or to RegisterByPhoneResultActivity with the entered
 * values as extras.
 */
package com.ixvirex.chuanyin.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.running.Tools;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.ShouHuanStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment itself handles clicks for the register and captcha buttons through onClick; the
 * country row gets its own anonymous listener.
 */
@SuppressLint("ValidFragment")
public class RegisterByPhoneFragment extends Fragment implements
        View.OnClickListener {

    private RelativeLayout mCountryCode;

    private Button mRegister;

    /**
     * Name and dialing code of the selected country. Both stay null until onResume fills them from
     * the country list, and the register click reads both.
     */
    private String mCountryName = null;
    private String mCountryNumber = null;
    /**
     * Key returned with the latest captcha. It is sent back with getCode, so it must belong to the
     * captcha the user actually answered.
     */
    private String keyStr;

    private EditText phoneEt;
    private EditText passwordEt;
    private EditText securityEt;

    private ImageView securityImg;

    private Button phoneSecurityBt;

    private TextView mCode;
    private TextView mCountry;

    private SharedPreferences mSharedPreferences;

    private View mPhoneView;
    private ShouHuanStore shs;

    private String phoneStr;
    private String passwordStr;
    private String securityStr;
    /**
     * Expected answer from the latest genCaptcha result. It is compared with the typed text before
     * any getCode request is made.
     */
    private String checkSecurityStr;

    /**
     * Shown while getCode runs and dismissed in every branch of its callback.
     */
    private ProgressDialog loginDialog;
    /**
     * Set only after onCreateView has found the views. setUserVisibleHint checks it so it never
     * touches phoneEt before it exists.
     */
    private boolean prepared = false;

    /**
     * Position in country_code_list_en. onResume replaces it with the stored countryIndex, whose
     * fallback is the same 36.
     */
    private int mCountryIndex = 36;

    /**
     * 当Fragment与Activity发生关联时调用。
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 初始化Fragment。可通过参数savedInstanceState获取之前保存的状态。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化Fragment的布局。加载布局和findViewById的操作通常在此函数内完成，但是不建议执行耗时的操作。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView must run before initData, because the first captcha reply writes to
        // phoneSecurityBt, which initView looks up.
        mPhoneView = inflater.inflate(R.layout.register_by_phone, container,
                false);
        // Private preferences file from which onResume reads the saved countryIndex.
        mSharedPreferences = getActivity().getSharedPreferences(
                "countrycode", Activity.MODE_PRIVATE);
        initView();
        initData();
        prepared = true;
        return mPhoneView;
    }

    private void initView() {

        mCountryCode = (RelativeLayout) mPhoneView
                .findViewById(R.id.country_code);
        // Opens CountryActivity. onResume runs again when the user comes back, so the country
        // labels are re-read from preferences then.
        mCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CountryActivity.class);
                startActivity(intent);
            }
        });

        mRegister = (Button) mPhoneView.findViewById(R.id.register_button);
        mRegister.setOnClickListener(this);

        phoneEt = (EditText) mPhoneView.findViewById(R.id.phone_register_et);
        passwordEt = (EditText) mPhoneView
                .findViewById(R.id.phone_register_passwd);

        // Where Tools.ArLanguageModify reports true, the password text is aligned to the end.
        if(Tools.ArLanguageModify(getContext())){
        	passwordEt.setGravity(Gravity.END);
        }
        
        securityEt = (EditText) mPhoneView
                .findViewById(R.id.security_code_et);
        securityImg = (ImageView) mPhoneView
                .findViewById(R.id.security_code_img);
        // This button both shows the captcha image (as its background) and requests a new captcha
        // when tapped.
        phoneSecurityBt = (Button)mPhoneView
        		.findViewById(R.id.phone_acquire_bt);
        phoneSecurityBt.setOnClickListener(this);
        mCode = (TextView)mPhoneView.findViewById(R.id.code);
        mCountry = (TextView)mPhoneView.findViewById(R.id.country);
    }

    private void initData() {
    	 shs = new ShouHuanStore(getActivity());
    	 // A getAPNType result of -1 is treated as no network. No captcha is fetched then, so the
    	 // user must tap the captcha button later.
    	 if(NetUtils.getAPNType(getActivity())==-1){
			 Tools.makeToast(getString(R.string.check_network));
		 }else{
            shs.genCaptcha(22, new HttpCallback() {
                public void httpResult(HttpResult result) {
                    // The reply can arrive after the fragment is detached, when getString and
                    // getResources would throw, so such a reply is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    switch (result.mErrorNo) {
                        case HttpResult.EN_OK:
                            // getMessage carries the captcha key, the result object is the image
                            // bitmap and getCode is the expected answer. The button text is
                            // cleared so only the image shows.
                            keyStr = result.getMessage();
                            phoneSecurityBt.setBackground(new BitmapDrawable((Bitmap)result.getResultObject()));
                            phoneSecurityBt.setText("");
                            checkSecurityStr = result.getCode();
                            break;
                        case HttpResult.EN_NO_NETWORK:
                            Tools.makeToast(getResources().getString(R.string.check_network));
                            break;
                        case HttpResult.EN_JSON_ERROR:
                            Tools.makeToast(getResources().getString(R.string.server_error));
                            break;
                        case HttpResult.EN_NULL_RESPONSE:
                        	if(isAdded())Tools.makeToast(getResources().getString(R.string.service_delay));
                            break;
                        case HttpResult.EN_IMAGE_ERROR:
                            Tools.makeToast(getResources().getString(R.string.graph_parsing_null));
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
            case R.id.register_button:
                // Inputs are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                phoneStr = phoneEt.getText().toString().trim();
                passwordStr = passwordEt.getText().toString().trim();
                securityStr = securityEt.getText().toString().trim();
                // The password passes only if it is not all digits, not all letters, and at least
                // 6 characters long. For example, "abc123" passes, while "123456", "abcdef" and
                // "ab1" all fail and reach the final else branch.
                Pattern numPattern = Pattern.compile("[0-9]*");
                Matcher numMatcher = numPattern.matcher(passwordStr);
                Pattern letterPattern = Pattern.compile("[a-zA-Z]*");
                Matcher letterMatcher = letterPattern.matcher(passwordStr);
                Pattern emailPattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
                Matcher emailMatcher = emailPattern.matcher(phoneStr);
                Log.i("hph", "securityStr=" + securityStr + "  phoneStr=" + phoneStr);
                // Checks run in order: empty phone, empty password, empty captcha, then the
                // password rule. The first failure shows its own toast and stops.
                if (phoneStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.phone_number_empty));
                    break;
                } else if (passwordStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.password_empty));
                    break;
                } else if (securityStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.graph_security_empty));
                    break;
                } else if ((!numMatcher.matches() && !letterMatcher.matches())
                        && (passwordStr.length() >= 6)) {
                    if(emailMatcher.matches()){
                    	Tools.makeToast(getString(R.string.phone_not_standard));
                    	 phoneEt.setText("");
                    	 phoneEt.setText("");
                    }else if(!shs.compareForCode(securityStr, checkSecurityStr)){
                        // the pictureSecurity is error
                        Tools.makeToast(getString(R.string.graph_security_error));
                        // A wrong answer retires the current captcha: a fresh one is requested and
                        // handled as in initData, and the typed answer is cleared.
                        shs.genCaptcha(22, new HttpCallback() {
                            public void httpResult(HttpResult result) {
                                if (!isAdded()) {
                                    return;
                                }
                                switch (result.mErrorNo) {
                                    case HttpResult.EN_OK:
                                        keyStr = result.getMessage();
                                        phoneSecurityBt.setBackground(new BitmapDrawable((Bitmap)result.getResultObject()));
                                        phoneSecurityBt.setText("");
                                        checkSecurityStr = result.getCode();
                                        Log.i("hph", "keyStr=" + keyStr);
                                        break;
                                    case HttpResult.EN_NO_NETWORK:
                                        Tools.makeToast(getString(R.string.check_network));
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
                                    default:
                                        break;
                                }
                            }
                        });
                        securityEt.setText("");
                    }else {
                       // The network check comes before the dialog, so no dialog is left open when
                       // nothing is sent.
                       if(NetUtils.getAPNType(getActivity())==-1){
	                    	Tools.makeToast(getString(R.string.check_network));
	                   }else{
                        // Indeterminate and not cancelable, so it stays up until a callback branch
                        // dismisses it.
                        loginDialog = ProgressDialog.show(getActivity(),
                                getString(R.string.wait_time),
	                            getString(R.string.wait_time), true, false);
		                // Spaces are stripped from the country name sent to getCode, so "New Land"
		                // becomes "NewLand". The extras passed on later keep the original
		                // mCountryName.
		                String countryName=removeAllSpace(mCountryName).trim();
		                Log.i("hph","countryName="+countryName);
		                Log.i("hph","mCountryName="+mCountryName);
                        // Sends the trimmed dialing code, the fixed "2", the typed captcha, the
                        // keyStr of the last captcha, the password and the space-free country
                        // name.
                        shs.getCode(phoneStr, mCountryNumber.trim(), "2",
                                securityStr, keyStr, passwordStr, countryName, new HttpCallback() {
                                    public void httpResult(HttpResult result) {
                                        Log.i("hph", "mErrorNo="
                                                + result.mErrorNo);
                                        switch (result.mErrorNo) {
                                            case HttpResult.EN_OK:
                                                // A result code of "1" sends the user to
                                                // LoginActivity and finishes the host activity. Any
                                                // other code continues to the SMS-code step.
                                                String code = result.getCode();
                                                Intent intent = new Intent();
                                                Log.i("hph", "code=mErrorNo=0"
                                                        + code);
                                                if (code.equals("1")) {
                                                    loginDialog.dismiss();
                                                    intent.setClass(
                                                    		getActivity(),
                                                            LoginActivity.class);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                } else {
                                                    loginDialog.dismiss();
                                                    // Passes resetpasswd "0" along with the entered
                                                    // phone, password, dialing code and country to
                                                    // RegisterByPhoneResultActivity, which reads them
                                                    // back to complete registration. The host activity
                                                    // is not finished here and stays on the stack.
                                                    intent.putExtra(
                                                            "resetpasswd", "0");
                                                    intent.putExtra("phone",
                                                            phoneStr);
                                                    intent.putExtra("password",
                                                            passwordStr);
                                                    intent.putExtra("countryCode", mCountryNumber);
                                                    intent.putExtra("country", mCountryName);
                                                    intent.setClass(
                                                    		getActivity(),
                                                            RegisterByPhoneResultActivity.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                            case HttpResult.EN_NO_NETWORK:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.check_network));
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
                                                Log.i("hph",
                                                        "result.getStatus()="
                                                                + result.getStatus());
                                                // Each server status dismisses the dialog and shows
                                                // its own message. Some statuses also clear fields
                                                // for re-entry, and any unlisted status falls to the
                                                // generic server_error toast.
                                                switch (result.getStatus()) {
                                                    case 13:
                                                        loginDialog.dismiss();
                                                        // Status 13 clears only the password field.
                                                        passwordEt.setText("");
                                                        Tools.makeToast(getString(R.string.server_error));
                                                        break;
                                                    case 2014:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.parameter_error));
                                                        break;
                                                    case 6104:
                                                        // account already
                                                        // exist,change number
                                                        // mobile number again
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.phone_repeat));
                                                        phoneEt.setText("");
                                                        passwordEt.setText("");
                                                        securityEt.setText("");
                                                        break;
                                                    // Status 6101 clears the captcha and password fields
                                                    // but does not request a new captcha image.
                                                    case 6101:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.graph_security_error));
                                                        securityEt .setText("");
                                                        passwordEt.setText("");
                                                        break;
                                                    case 6102:
                                                        // request access is
                                                        // busy resend getcode
                                                        // again
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.IP_access_busy));
                                                        passwordEt.setText("");
                                                        break;
                                                    // Status 6107 keeps every field as typed.
                                                    case 6107:
                                                        // sms security check
                                                        // is overdue, get SMS
                                                        // again
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.sms_security_overdue));
                                                        break;
                                                    case 6106:
                                                        // password is not
                                                        // standard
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
                                            default:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.server_error));
                                                break;
                                        }

                                    }
                                });
                       }
                    }
                } else {
                    // On a password-rule failure the password is cleared, a new captcha is
                    // requested and the typed answer is cleared, so each attempt needs a fresh
                    // captcha.
                    Tools.makeToast(getString(R.string.password_not_standard));
                    passwordEt.setText("");
                    shs.genCaptcha(22, new HttpCallback() {
                        public void httpResult(HttpResult result) {
                            if (!isAdded()) {
                                return;
                            }
                            switch (result.mErrorNo) {
                                case HttpResult.EN_OK:
                                    keyStr = result.getMessage();
                                    phoneSecurityBt.setBackground(new BitmapDrawable((Bitmap)result.getResultObject()));
                                    phoneSecurityBt.setText("");
                                    checkSecurityStr = result.getCode();
                                    Log.i("hph", "keyStr=" + keyStr);
                                    break;
                                case HttpResult.EN_NO_NETWORK:
                                	Tools.makeToast(getString(R.string.check_network));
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
                                default:
                                    break;
                            }
                        }
                    });
                    securityEt.setText("");
                }
                break;

            case R.id.phone_acquire_bt:
               // Manual refresh: same network check and result handling as the captcha fetch in
               // initData.
               if(NetUtils.getAPNType(getActivity())==-1){
            	   Tools.makeToast(getString(R.string.check_network));
                }else{
                    shs.genCaptcha(22, new HttpCallback() {
                        public void httpResult(HttpResult result) {
                            if (!isAdded()) {
                                return;
                            }
                            switch (result.mErrorNo) {
                                case HttpResult.EN_OK:
                                    keyStr = result.getMessage();
                                    phoneSecurityBt.setBackground(new BitmapDrawable((Bitmap)result.getResultObject()));
                                    phoneSecurityBt.setText("");
                                    checkSecurityStr = result.getCode();
                                    Log.i("hph", "keyStr=" + keyStr);
                                    break;
                                case HttpResult.EN_NO_NETWORK:
                                	Tools.makeToast(getString(R.string.check_network));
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
                                default:
                                	break;
                            }
                        }
                    });
             }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each entry of country_code_list_en holds a name and a dialing code joined by '*'. The
        // '*' is escaped because split takes a regex, so "Xland*+99" gives "Xland" and "+99".
        String[]countryList = getResources().getStringArray(R.array.country_code_list_en);
        // Falls back to index 36 when no countryIndex has been saved.
        mCountryIndex = mSharedPreferences.getInt("countryIndex", 36);
        String[] country = countryList[mCountryIndex].split("\\*");
        mCountryName = country[0];
        mCountryNumber = country[1];
        // The labels are set before the Arabic adjustment below, so the TextView shows the code
        // exactly as listed.
        mCode.setText(mCountryNumber);
        mCountry.setText(mCountryName);
        if(Tools.isAr(getActivity())){//Arabic
        	// Under Arabic, every "+" is removed and a single one is put in front, so "99+"
        	// becomes "+99". This adjusted value is what getCode and the extras receive.
        	mCountryNumber ="+"+ mCountryNumber.replace("+", "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onCreateView, so prepared guards against a null phoneEt. Once
        // the page is visible, focus moves to the phone field.
        if (prepared && isVisibleToUser) {
        	phoneEt.setFocusable(true);
        	phoneEt.setFocusableInTouchMode(true);
        	phoneEt.requestFocus();
        }
    }
    
    /**
     * Removes only the plain space character, not tabs or other whitespace. A null argument throws
     * NullPointerException.
     */
    public String removeAllSpace(String str) {
	   return str.replace(" ", "");
	}
}
