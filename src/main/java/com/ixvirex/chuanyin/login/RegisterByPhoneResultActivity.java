/*
 * Completes phone sign-up by sending the SMS code the user typed, together with the phone,
 * password, dialing code and country that arrived as intent extras. The launching intent is both
 * the source of those values and the intent reused to move on. Its extras therefore travel to
 * LoginActivity on success, or to RegisterActivity when the server reports status 6107 or 6106.
 * Every branch of the registerByPhone callback dismisses the progress dialog opened before the
 * call.
 */
package com.ixvirex.chuanyin.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class RegisterByPhoneResultActivity extends Activity implements
        View.OnClickListener {

    private EditText registerSmsEt;
    private ShouHuanStore shs;
    private Button registerBt;
    private String securityStr;
    private int status;
    private String mIntentvalue;
    private ProgressDialog loginDialog;
    /**
     * Application context taken from RunningApp when the class is loaded. The ShouHuanStore is
     * built with it rather than with this activity.
     */
    private static final Context sContext = RunningApp.getInstance()
            .getApplicationContext();
    private MyActionBar actionbar;
    private Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.registerbyphoneresult);
        // Registers this activity with RunningApp, whose AppExit is called after a successful
        // registration.
        RunningApp.getInstance().addActivity(this);
        shs = new ShouHuanStore(sContext);
        initView();
    }

    public void initView() {
        mIntentvalue = getIntent().getStringExtra("resetpasswd");
        actionbar = (MyActionBar) findViewById(R.id.actionbar);

        registerSmsEt = (EditText) findViewById(R.id.register_sms_code_et);
        registerBt = (Button) findViewById(R.id.register_button);
        registerBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Declared final so the callback can reuse it. setClass changes only the target, so the
        // phone, password, countryCode, country and resetpasswd extras go along to the next
        // screen.
        final Intent intent = this.getIntent();
        switch (v.getId()) {
            case R.id.register_button:
                String phone = intent.getStringExtra("phone");
                String password = intent.getStringExtra("password");
                final String registerSmsStr = registerSmsEt.getText().toString()
                        .trim();
                String countryCode = intent.getStringExtra("countryCode");
                String country = intent.getStringExtra("country");
                Log.i("hph", "country="+country);
                // An empty SMS code stops here with a toast, before any network check or request.
                if (registerSmsStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.sms_security_empty));
                    break;
                } else {
                    if (NetUtils.getAPNType(this) == -1) {
                        Tools.makeToast(getString(R.string.check_network));
                    } else {
                        // Not cancelable, so it stays up until a callback branch dismisses it.
                        loginDialog = ProgressDialog.show(this,
                                getString(R.string.wait_time),
                                getString(R.string.wait_time), true, false);
                        // Arguments go in the order phone, password, dialing code, country, SMS
                        // code; the first four come straight from the extras.
                        shs.registerByPhone(phone, password, countryCode,
                        		country, registerSmsStr, new HttpCallback() {
                                    public void httpResult(HttpResult result) {
                                        switch (result.mErrorNo) {
                                            case HttpResult.EN_OK:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getResources().getString(R.string.register_success));
                                                // On success, LoginActivity starts with the same
                                                // extras, then RunningApp.AppExit runs and this
                                                // screen finishes.
                                                intent.setClass(RegisterByPhoneResultActivity.this,
                                                		LoginActivity.class);
                                                startActivity(intent);
                                                RunningApp.getInstance().AppExit();
                                                RegisterByPhoneResultActivity.this.finish();
                                                break;
                                            case HttpResult.EN_NO_NETWORK:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.check_network));
                                                break;
                                            case HttpResult.EN_NULL_RESPONSE:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.service_delay));
                                                break;
                                            case HttpResult.EN_JSON_ERROR:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.server_error));
                                                break;
                                            case HttpResult.EN_SEVER_ERROR:
                                                switch (result.getStatus()) {
                                                    case 6108:
                                                        // sms security is error
                                                        loginDialog.dismiss();
                                                    	if(registerSmsStr.length()>0)Tools.makeToast(getString(R.string.phone_security_error));
                                                        // Status 6108 clears the code so the user can type
                                                        // it again on this same screen.
                                                        registerSmsEt.setText("");
                                                        break;
                                                    case 6107:
                                                        // sms security check is
                                                        // overdue, get SMS again
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.sms_security_overdue));
                                                        registerSmsEt.setText("");
                                                        // Status 6107 goes back to RegisterActivity carrying
                                                        // the same extras, without finishing this activity.
                                                        intent.setClass(
                                                        		RegisterByPhoneResultActivity.this,
                                                                RegisterActivity.class);
                                                        startActivity(intent);
                                                        break;
                                                    case 6106:
                                                        // password is not
                                                        // standard
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.password_not_standard));
                                                        registerSmsEt.setText("");
                                                        // Status 6106 is routed back to RegisterActivity the
                                                        // same way as 6107.
                                                        intent.setClass(
                                                        		RegisterByPhoneResultActivity.this,
                                                                RegisterActivity.class);
                                                        startActivity(intent);
                                                        break;
                                                    case 6104:
                                                        // account already
                                                        // exist,change number
                                                        // mobile number again
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.phone_repeat));
                                                        registerSmsEt.setText("");
                                                        break;
                                                    // Status 2014 shows parameter_error and leaves the
                                                    // typed code in place.
                                                    case 2014:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.parameter_error));
                                                        break;
                                                    default:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.server_error));
                                                        break;
                                                }
                                                break;

                                            // Any other error kind is reported with the generic
                                            // server_error toast.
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
