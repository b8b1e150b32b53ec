/*
 * Lets a user ask for a password reset by email, using an email field, a captcha image drawn on a
 * button and a code field. Entries are checked locally before the request goes to the server
 * through shs. onCreateView inflates the layout, binds the views and fetches a first captcha, and
 * each tap on the captcha button fetches a new one. Every successful captcha reply sets two values
 * that the submit path reads: checkSecurityStr, compared locally with the typed code, and
 * emailForgotKeyStr, sent with the reset request. A successful reset opens
 * RegisterByMailResultActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.running.Tools;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.ShouHuanStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own click listener; both buttons go to onClick, which branches on the view
 * id.
 */
@SuppressLint("ValidFragment")
public class ForgetByMailFragment extends Fragment implements View.OnClickListener {

    private View mMailView;
    private EditText emailEt, securityCodeEt;
    private ImageView securityCodeImg;
    private ProgressDialog loginDialog;
    private Button mRegister;
    /**
     * emailStr and securityStr hold the trimmed entries read on submit; checkSecurityStr is the
     * code from the latest captcha reply.
     */
    private String emailStr, securityStr, checkSecurityStr;
    private Button securityBt;
    /**
     * Key taken from the latest captcha reply's message and passed to findpasswordByEmail; it is
     * null until a captcha reply succeeds.
     */
    private String emailForgotKeyStr;
    private RelativeLayout mCountryCode;
    /**
     * Created in initData, so onClick depends on onCreateView having already run.
     */
    ShouHuanStore shs;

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
        mMailView = inflater.inflate(R.layout.reset_by_mail, container, false);
        // initview must run before initData, because the captcha callback writes to securityBt.
        initview();
        initData();
        return mMailView;

    }

    private void initview() {
        emailEt = (EditText) mMailView.findViewById(R.id.email_forgot_et);
        securityCodeEt = (EditText) mMailView
                .findViewById(R.id.security_code_et);
        securityCodeImg = (ImageView) mMailView
                .findViewById(R.id.security_code_img);
        mRegister = (Button) mMailView.findViewById(R.id.register_button);
        securityBt = (Button) mMailView.findViewById(R.id.email_acquire_bt);
        mRegister.setOnClickListener(this);
        securityBt.setOnClickListener(this);
    }

    private void initData() {
        shs = new ShouHuanStore(getActivity());
        // -1 from getAPNType is handled as no network: a toast is shown and no captcha is
        // requested.
        if (NetUtils.getAPNType(getActivity()) == -1) {
            Tools.makeToast(getString(R.string.check_network));
        } else {
            shs.genCaptcha(11, new HttpCallback() {

                @Override
                public void httpResult(HttpResult result) {
                    // Replies can arrive after the fragment has been detached, and getString needs
                    // an attached fragment, so such replies are dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // Each error case only shows a toast, and the stored key and code keep their
                    // previous values.
                    switch (result.mErrorNo) {
                        case HttpResult.EN_NULL_RESPONSE:
                            if (isAdded()) {
                                Tools.makeToast(getString(R.string.service_delay));
                            }
                            break;
                        case HttpResult.EN_JSON_ERROR:
                            Tools.makeToast(getString(R.string.server_error));
                            break;
                        case HttpResult.EN_NO_NETWORK:
                            Tools.makeToast(getString(R.string.check_network));
                            break;
                        case HttpResult.EN_IMAGE_ERROR:
                            Tools.makeToast(getString(R.string.graph_parsing_null));
                            break;
                        case HttpResult.EN_OK:
                            // On success the message becomes the reset key and the bitmap becomes
                            // the button's background. The label is cleared so only the image
                            // shows, and the code is kept for the local comparison.
                            emailForgotKeyStr = result.getMessage();
                            securityBt.setBackground(new BitmapDrawable(
                                    (Bitmap) result.getResultObject()));
                            securityBt.setText("");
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
            case R.id.register_button:
                emailStr = emailEt.getText().toString().trim();
                securityStr = securityCodeEt.getText().toString().trim();
                // Accepts word characters optionally joined by - + or ., then @, then a domain
                // with at least one dot. "a.b@c-d.com" matches, but "a@b" fails because there is
                // no dot after the @.
                String check = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
                Pattern regex = Pattern.compile(check);
                // The matcher is built here, but matches() only runs after the empty-field and
                // captcha checks have passed.
                Matcher matcher = regex.matcher(emailStr);
                // Checks run in this order and each failure returns early: empty email, empty
                // code, wrong captcha, bad email format. Only after all of them come the network
                // check and the request.
                if (emailStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.email_number_empty));
                    return;
                } else if (securityStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.graph_security_empty));
                    return;
                } else if (!shs.compareForCode(securityStr, checkSecurityStr)) {
                    Tools.makeToast(getString(R.string.graph_security_error));
                    shs.genCaptcha(11, new HttpCallback() {

                        @Override
                        public void httpResult(HttpResult result) {
                            if (!isAdded()) {
                                return;
                            }
                            switch (result.mErrorNo) {
                                case HttpResult.EN_NULL_RESPONSE:
                                    Tools.makeToast(getString(R.string.service_delay));
                                    break;
                                case HttpResult.EN_JSON_ERROR:
                                    Tools.makeToast(getString(R.string.server_error));
                                    break;
                                case HttpResult.EN_NO_NETWORK:
                                    Tools.makeToast(getString(R.string.check_network));
                                    break;
                                case HttpResult.EN_IMAGE_ERROR:
                                    Tools.makeToast(getString(R.string.graph_parsing_null));
                                    break;
                                case HttpResult.EN_OK:
                                    emailForgotKeyStr = result.getMessage();
                                    securityBt.setBackground(new BitmapDrawable(
                                            (Bitmap) result.getResultObject()));
                                    securityBt.setText("");
                                    checkSecurityStr = result.getCode();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
                    // Cleared right away, before the new captcha reply arrives.
                    securityCodeEt.setText("");
                    return;
                } else if (!matcher.matches()) {
                    // A badly formed address clears both fields, not only the email field.
                    Tools.makeToast(getString(R.string.email_not_standard));
                    emailEt.setText("");
                    securityCodeEt.setText("");
                    return;
                } else {
                    if (NetUtils.getAPNType(getActivity()) == -1) {
                        Tools.makeToast(getString(R.string.check_network));
                    } else {
                        // Not cancelable; every branch of the reply below dismisses it.
                        loginDialog = ProgressDialog.show(getActivity(),
                                getString(R.string.wait_time),
                                getString(R.string.wait_time), true, false);

                        // Sends the trimmed email, the typed code and the key from the latest
                        // captcha reply.
                        shs.findpasswordByEmail(emailStr, securityStr,
                                emailForgotKeyStr, new HttpCallback() {

                                    @Override
                                    public void httpResult(HttpResult result) {
                                        switch (result.mErrorNo) {
                                            case HttpResult.EN_NULL_RESPONSE:
                                                Log.i("hph", "result.mErrorNo="
                                                        + result.mErrorNo);
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.service_delay));
                                                break;
                                            case HttpResult.EN_SEVER_ERROR:
                                                // Server errors branch on getStatus: 6114 shows the
                                                // email-not-exist message and clears both fields,
                                                // 6101 only replaces the captcha image, and any
                                                // other status shows a generic server error.
                                                switch (result.getStatus()) {
                                                    case 6114:
                                                        Log.i("hph",
                                                                "result.getStatus()="
                                                                        + result.getStatus());
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.email_not_exist));
                                                        emailEt.setText("");
                                                        securityCodeEt
                                                                .setText("");
                                                        break;
                                                    // Only the button image is replaced from the result;
                                                    // checkSecurityStr and emailForgotKeyStr keep their
                                                    // earlier values and no toast is shown.
                                                    case 6101:
                                                        loginDialog.dismiss();
                                                        securityBt
                                                                .setBackground(new BitmapDrawable(
                                                                        (Bitmap) result
                                                                                .getResultObject()));
                                                        break;
                                                    default:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.server_error));
                                                        break;
                                                }
                                                break;
                                            case HttpResult.EN_JSON_ERROR:
                                                Log.i("hph", "result.mErrorNo="
                                                        + result.mErrorNo);
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.server_error));
                                                break;
                                            case HttpResult.EN_NO_NETWORK:
                                                Log.i("hph", "result.mErrorNo="
                                                        + result.mErrorNo);
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.check_network));
                                                break;
                                            case HttpResult.EN_OK:
                                                Log.i("hph", "result.mErrorNo="
                                                        + result.mErrorNo);
                                                loginDialog.dismiss();
                                                // On success the result screen is started while this
                                                // fragment stays in place.
                                                Intent intent = new Intent();
                                                intent.setClass(getActivity(),
                                                        RegisterByMailResultActivity.class);

                                                startActivity(intent);
                                                break;
                                            default:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getString(R.string.server_error));
                                                break;
                                        }

                                    }
                                });
                        // This break leaves the switch on the request path; the break below ends
                        // it for the early-return and no-network paths.
                        break;
                    }
                }
                break;
            case R.id.email_acquire_bt:
                // Manual refresh: handled the same way as the first captcha fetch in initData, so
                // a new image replaces both the stored key and the stored code.
                if (NetUtils.getAPNType(getActivity()) == -1) {
                    Tools.makeToast(getString(R.string.check_network));
                } else {
                    shs.genCaptcha(11, new HttpCallback() {

                        @Override
                        public void httpResult(HttpResult result) {
                            if (!isAdded()) {
                                return;
                            }
                            switch (result.mErrorNo) {
                                case HttpResult.EN_NULL_RESPONSE:
                                    Tools.makeToast(getString(R.string.service_delay));
                                    break;
                                case HttpResult.EN_JSON_ERROR:
                                    Tools.makeToast(getString(R.string.server_error));
                                    break;
                                case HttpResult.EN_NO_NETWORK:
                                    Tools.makeToast(getString(R.string.check_network));
                                    break;
                                case HttpResult.EN_IMAGE_ERROR:
                                    Tools.makeToast(getString(R.string.graph_parsing_null));
                                    break;
                                case HttpResult.EN_OK:
                                    emailForgotKeyStr = result.getMessage();
                                    securityBt.setBackground(new BitmapDrawable(
                                            (Bitmap) result.getResultObject()));
                                    securityBt.setText("");
                                    checkSecurityStr = result.getCode();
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

}
