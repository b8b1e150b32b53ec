/*
 * Signs the user in from an account, a password and a country dialing code. The dialing code is
 * read on every resume from the "countrycode" preferences index into a string array. Each resume
 * also checks a fixed permission list and opens PermissionsActivity if any permission is missing.
 * A login click runs local checks, reads the device IMEI, tests the network and sends the request
 * through ShouHuanStore. Its callback maps each result code to a toast. On success it stores the
 * returned profile, the credentials and the settings through Tools, then opens
 * DeviceSearchFirstActivity and finishes this screen.
 */
package com.ixvirex.chuanyin.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.NetUtils;
import com.ixvirex.chuanyin.cloud.VolleyTest;
import com.ixvirex.chuanyin.guidepage.DeviceSearchFirstActivity;
import com.ixvirex.chuanyin.running.PermissionsActivity;
import com.ixvirex.chuanyin.running.PermissionsChecker;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;
import com.ixvirex.chuanyin.sports.PersonalGoal;
import com.ixvirex.chuanyin.view.MyActionBar;
import com.ixvirex.chuanyin.view.MyAlertDialog;
import com.velsatec.mars.http.HttpCallback;
import com.velsatec.mars.http.HttpResult;
import com.velsatec.mars.sdk.MarsAccountInfo;
import com.velsatec.mars.sdk.ShouHuanStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements View.OnClickListener {
    private String mCountryName = null;
    private String mCountryNumber = null;
    /**
     * Fallback index into country_code_list_en, used by onResume when the preferences hold no
     * "countryIndex" yet.
     */
    private int mCountryIndex = 36;
    private EditText accountEt;
    private String accountStr;
    private EditText passwordEt;
    private String passwordStr;
    private RelativeLayout mCountryCode;
    private Button mLoginin;
    private TextView mForget;
    private MyActionBar actionbar;
    ShouHuanStore shs;
    private TextView mCode;
    private TextView mCountry;
    /**
     * Filled from the server's account info on a successful login, then saved through
     * Tools.updatePersonalConfig; personalGoal below is handled the same way with
     * Tools.updatePersonalGoal.
     */
    private PersonalConfig personalConfig = new PersonalConfig();
    private PersonalGoal personalGoal = new PersonalGoal();
    private ProgressDialog loginDialog;
    private SharedPreferences mSharedPreferences;
    /**
     * Request code used to start PermissionsActivity; onActivityResult only acts on results that
     * arrive under this code.
     */
    private final static int REQUEST_CODE = 0;
    private String imei = "";
    TelephonyManager telephonyManager;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private boolean needPermission;
    /**
     * Checked on every onResume; if any one of them is not granted, the permission screen opens.
     * READ_PHONE_STATE is what the IMEI read in the login branch needs.
     */
    static final String[] PERMISSIONS = new String[] {
            "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS", "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
            "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Private preferences file whose "countryIndex" key selects the row of
        // country_code_list_en shown and sent with the login.
        mSharedPreferences = getSharedPreferences("countrycode", Context.MODE_PRIVATE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        initview();
        initData();
    }

    private void initview() {
        mCountryCode = (RelativeLayout) findViewById(R.id.country_code);
        mForget = (TextView) findViewById(R.id.forget_passwd);
        mCountryCode.setOnClickListener(this);
        mForget.setOnClickListener(this);
        actionbar = (MyActionBar) findViewById(R.id.actionbar);
        actionbar.setOnRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                // Registration is started with request code 1, which onActivityResult does not act
                // on.
                startActivityForResult(intent, 1);
            }
        });
        mCode = (TextView) findViewById(R.id.code);
        mCountry = (TextView) findViewById(R.id.country);
        accountEt = (EditText) findViewById(R.id.account_login);
        passwordEt = (EditText) findViewById(R.id.account_passwd);
        // When Tools.ArLanguageModify returns true, the password field's text is aligned
        // right/end.
        if (Tools.ArLanguageModify(this)) {
            passwordEt.setGravity(Gravity.RIGHT | Gravity.END);
        }
        mLoginin = (Button) findViewById(R.id.login_in);
        mLoginin.setOnClickListener(this);

        mPermissionsChecker = new PermissionsChecker(this);
    }

    private void initData() {
        shs = new ShouHuanStore(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String countryCodeList[] = getResources()
                .getStringArray(R.array.country_code_list_en);
        // Read on every resume rather than once in onCreate, so a choice saved while another
        // screen was on top shows up when the user comes back.
        mCountryIndex = mSharedPreferences.getInt("countryIndex", 36);
        // Each array entry has the form name*number, split on a literal asterisk; index 0 becomes
        // the shown country name and index 1 the dialing code sent to the server.
        final String country[] = countryCodeList[mCountryIndex]
                .split("\\*");
        mCountryName = country[0];
        mCountryNumber = country[1];

        // The views take the code as read from the array, before the adjustment below, so that
        // adjustment changes only the value sent with the login.
        mCode.setText(mCountryNumber);
        mCountry.setText(mCountryName);
        if (Tools.isAr(this) == true) {
            // Removes every plus sign and then puts one in front, so the code ends up with exactly
            // one leading plus; for example, "12+" becomes "+12".
            mCountryNumber = mCountryNumber.replace("+", "");
            mCountryNumber = "+" + mCountryNumber;
        }
        // Runs on each resume, so the permission screen opens again whenever a listed permission
        // is still missing.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity(); // 启动权限页面
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限页面返回结果为1时退出应用
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            RunningApp.getInstance().AppExit();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.country_code:
                intent.setClass(this, CountryActivity.class);
                startActivity(intent);
                break;
            case R.id.forget_passwd:
                // An account containing "@" adds intentId 1, so ForgetPasswdActivity opens on its
                // mail page; otherwise no extra is sent and it opens on the phone page.
                if (accountEt.getText().toString().contains("@")) {
                    intent.setClass(this, ForgetPasswdActivity.class);
                    intent.putExtra("intentId", 1);
                    startActivityForResult(intent, 0);
                } else {
                    intent.setClass(this, ForgetPasswdActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.login_in:
                // The IMEI is read and stored through Tools before any input check, so it is saved
                // even when validation then stops the login.
                imei = telephonyManager.getDeviceId();
                Tools.setPhoneImei(imei);
                Log.i("hph11", "imei===111" + imei);
                accountStr = accountEt.getText().toString().trim();
                passwordStr = passwordEt.getText().toString().trim();
                // The digest is built from the trimmed password but only saved after a successful
                // login; the login request itself gets the trimmed plain password.
                final String passwordMD5 = RunningApp.getMD5(passwordStr);

                // matches() must cover the whole string, so "123456" fits the digit pattern and
                // "abcdef" fits the letter pattern; both patterns also accept an empty string, but
                // empty input is already caught above.
                final Pattern numPattern = Pattern.compile("[0-9]*");
                final Pattern letterPattern = Pattern.compile("[a-zA-Z]*");
                Matcher numMatcher = numPattern.matcher(passwordStr);
                Matcher letterMatcher = letterPattern.matcher(passwordStr);
                // Empty input gets only a toast and sends nothing; both values were trimmed first,
                // so all-space input also counts as empty.
                if (accountStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.please_input_account));
                } else if (passwordStr.length() <= 0) {
                    Tools.makeToast(getString(R.string.password_empty));
                } else {
                    if (!TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(passwordStr)) {
                        // 密码不能只含数字或只含字母, 且至少6位
                        if (numMatcher.matches() || letterMatcher.matches() || passwordStr.length() < 6) {
                            MyAlertDialog dialog = new MyAlertDialog(this, true);
                            dialog.setTitle(R.string.alert_title);
                            dialog.setMessage(R.string.password_not_standard);
                            dialog.setRightButton(R.string.ok, new MyAlertDialog.OnClickListener() {

                                @Override
                                public void onClick(int witch) {

                                }
                            });
                            dialog.show();
                            passwordEt.setText("");
                            // Leaves the switch, so no request is sent and the user must retype
                            // the cleared password; for example, "abc12" fails on length and
                            // "abc123" passes all three checks.
                            break;
                        }
                    } else {
                        MyAlertDialog dialog = new MyAlertDialog(this, true);
                        dialog.setTitle(R.string.alert_title);
                        dialog.setMessage(R.string.edit_no_empty);
                        dialog.setRightButton(R.string.ok, new MyAlertDialog.OnClickListener() {

                            @Override
                            public void onClick(int witch) {

                            }
                        });
                        dialog.show();
                        break;
                    }

                    // NetUtils.getAPNType returning -1 is treated as no connection, so only a
                    // toast is shown and no progress dialog opens.
                    if (NetUtils.getAPNType(this) == -1) {
                        Tools.makeToast(getString(R.string.check_network));
                    } else {
                        // The dialog is indeterminate and cannot be cancelled by the user, so
                        // every branch of the callback below dismisses it itself.
                        loginDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.wait_time), true, false);
                        // Arguments are IMEI, trimmed account, trimmed plain password and the
                        // dialing code adjusted in onResume; the result comes back through
                        // httpResult.
                        shs.login(imei, accountStr, passwordStr, mCountryNumber,
                                new HttpCallback() {
                                    @Override
                                    public void httpResult(HttpResult result) {
                                        switch (result.mErrorNo) {
                                            case HttpResult.EN_OK:
                                                loginDialog.dismiss();
                                                Tools.makeToast(getResources().getString(R.string.login_success));
                                                // After success the password field stops taking
                                                // focus, since this screen finishes at the end of
                                                // the branch.
                                                passwordEt.setFocusable(false);
                                                MarsAccountInfo accountinfo = (MarsAccountInfo) result.getResultObject();
                                                Log.i("wangchao", "accountinfo=="
                                                        + accountinfo.getIcon() + accountinfo.getName());
                                                // An icon URL ending in "headId=default" is saved as
                                                // an empty string; any other URL is saved as given.
                                                if (!accountinfo.getIcon().endsWith(
                                                        "headId=default")) {
                                                    Tools.saveUesrIconUrl(accountinfo.getIcon());
                                                } else {
                                                    Tools.saveUesrIconUrl("");
                                                }
                                                // The server sends the literal text "null" for a
                                                // missing favourite sport or signature; in that case
                                                // the value stored before is left unchanged.
                                                if (!accountinfo.getFavoriteSport().equals("null")) {
                                                    Tools.setLikeSportsIndex(LoginActivity.this,
                                                            accountinfo.getFavoriteSport());
                                                }
                                                if (!accountinfo.getSignature().equals("null")) {
                                                    Tools.setSignature(LoginActivity.this,
                                                            accountinfo.getSignature());
                                                }
                                                // Every personalConfig setter runs before
                                                // updatePersonalConfig, so the saved config holds
                                                // all of the sex, age, height, weight and sleep-goal
                                                // fields; the height goes through Integer.valueOf
                                                // first.
                                                personalConfig.setSex(accountinfo.getSex());
                                                personalConfig.setYear(accountinfo.getAge());
                                                personalConfig.setHeight(Integer.valueOf(accountinfo.getHeight()));
                                                personalGoal.setStep(accountinfo.getGoalStep());
                                                personalConfig.setWeight(accountinfo.getWeight());
                                                personalConfig.setSleepGoalHour(accountinfo.getHour());
                                                personalConfig.setmSleepGoalMin(accountinfo.getMin());
                                                Tools.setUserToken(accountinfo.getToken());
                                                Tools.setUserUid(accountinfo.getUid());
                                                Tools.setUsrName(LoginActivity.this,
                                                        accountinfo.getName());
                                                Tools.setLoginName(LoginActivity.this, accountinfo.getName());
                                                Tools.updatePersonalConfig(personalConfig);

                                                // The account name, the password digest and the
                                                // dialing code are saved only on this success
                                                // branch, so a failed attempt keeps the earlier
                                                // stored values.
                                                Tools.setAccountName(accountStr);
                                                Tools.setAccountPasswordMD5(passwordMD5);
                                                Tools.setCountryCode(mCountryNumber);
                                                // The login flag and the server's last-sync time are
                                                // set before the user-information download is
                                                // started below.
                                                Tools.setLogin(LoginActivity.this, true);
                                                Tools.updatePersonalGoal(personalGoal);
                                                Tools.setCityNumber(accountinfo.getCityId());
                                                Tools.saveServerLastTime(accountinfo.getLast_date());
                                                VolleyTest mVolleyTest = new VolleyTest();
                                                mVolleyTest.downloadUserInformation();
                                                Log.i("hph11", "uid=" + accountinfo.getUid());
                                                Log.i("hph11", "name=" + accountinfo.getName());
                                                Log.i("hph11", "sex=" + accountinfo.getSex());
                                                Log.i("hph11", "age=" + accountinfo.getAge());
                                                Log.i("hph11", "heigth=" + accountinfo.getHeight());
                                                Log.i("hph11", "weight=" + accountinfo.getWeight());
                                                Log.i("hph11", "favourite=" + accountinfo.getFavoriteSport());
                                                Log.i("hph11", "signature=" + accountinfo.getSignature());
                                                Log.i("hph11", "goalStep=" + accountinfo.getGoalStep());
                                                Log.i("hph11", "getIcon=" + accountinfo.getIcon());
                                                Log.i("hph11", "last_date=" + accountinfo.getLast_date());
                                                Log.i("hph11", "CityId=" + accountinfo.getCityId());
                                                Log.i("hph11", "sleepGoalHour=" + accountinfo.getHour());
                                                Log.i("hph11", "sleepGoalMin" + accountinfo.getMin());
                                                // Marks that data must be downloaded after login,
                                                // before moving on to DeviceSearchFirstActivity.
                                                Tools.setLoginDownloadData(true);
                                                Intent mainIntent = new Intent();
                                                mainIntent.setClass(LoginActivity.this, DeviceSearchFirstActivity.class);
                                                LoginActivity.this.startActivity(mainIntent);
                                                // Finishing removes the login screen from the back
                                                // stack, so Back on the next screen does not return
                                                // here.
                                                LoginActivity.this.finish();
                                                break;
                                            // Each non-success branch dismisses the progress
                                            // dialog and shows a toast, leaving the typed fields
                                            // as they are unless a case below clears them.
                                            case HttpResult.EN_NO_NETWORK:
                                                Tools.makeToast(getString(R.string.check_network));
                                                loginDialog.dismiss();
                                                break;
                                            case HttpResult.EN_JSON_ERROR:
                                                Tools.makeToast(getString(R.string.server_error));
                                                loginDialog.dismiss();
                                                break;
                                            case HttpResult.EN_NULL_RESPONSE:
                                                Tools.makeToast(getString(R.string.service_delay));
                                                loginDialog.dismiss();
                                                break;
                                            case HttpResult.EN_SEVER_ERROR:
                                                // Server errors are told apart by status: 6112
                                                // clears only the password, 6110 clears both account
                                                // and password, and any other status shows the
                                                // generic server error.
                                                switch (result.getStatus()) {
                                                    case 6112:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.user_name_or_password_error));
                                                        passwordEt.setText("");
                                                        break;
                                                    case 6110:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.account_not_exist));
                                                        accountEt.setText("");
                                                        passwordEt.setText("");
                                                        break;
                                                    default:
                                                        loginDialog.dismiss();
                                                        Tools.makeToast(getString(R.string.server_error));
                                                        break;
                                                }
                                                break;
                                            // Any result number not listed above is reported as a
                                            // server error, and the dialog is still dismissed.
                                            default:
                                                Tools.makeToast(getString(R.string.server_error));
                                                loginDialog.dismiss();
                                                break;
                                        }
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("hph", " LoginActivity onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("hph", " LoginActivity onBackPressed");
        // Back runs the default handling first and then calls RunningApp's exit, as the
        // permission-refusal path does.
        RunningApp.getInstance().AppExit();
    }
}
