/*
 * Shows the fixed password-reset success screen, with the success image, the first message text
 * and a visible second text line. Its single button sends the user back to LoginActivity. The
 * button reuses the intent that started this screen, so any extras it carried pass on to the login
 * screen. The RunningApp exit call runs only after that start request.
 */
package com.ixvirex.chuanyin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.view.MyActionBar;
import com.velsatec.mars.sdk.ShouHuanStore;

public class ForgetPasswdResultActivity extends Activity implements View.OnClickListener {

    private MyActionBar actionbar;
    private ImageView mResult;
    private Button forgotBt;
    private TextView mText1;
    private TextView mText2;
    private static final boolean SUCCESS = true;
    private static final boolean FAIL = false;
    /**
     * Evaluated once when the class loads, so RunningApp's instance must already exist when this
     * class is first used; the store below is built on that application context, not on this
     * activity.
     */
    private static Context sContext = RunningApp.getInstance().getApplicationContext();
    private ShouHuanStore shs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_passwd_result);
        RunningApp.getInstance().addActivity(this);
        initview();
        initData();
    }

    private void initview() {
        mResult = (ImageView) findViewById(R.id.result);
        forgotBt = (Button) findViewById(R.id.phone_forgot_bt);
        forgotBt.setOnClickListener(this);
        mText1 = (TextView) findViewById(R.id.text1);
        mText2 = (TextView) findViewById(R.id.text2);
        mResult.setImageResource(R.drawable.reset_passwd_success);
        mText1.setText(R.string.reset_passwd_text1);
        mText2.setVisibility(View.VISIBLE);
    }

    private void initData() {
        shs = new ShouHuanStore(sContext);
    }

    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.phone_forgot_bt:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                RunningApp.getInstance().AppExit();
                break;
        }
    }

}
