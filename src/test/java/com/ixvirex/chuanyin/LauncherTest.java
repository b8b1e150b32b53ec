/*
 * Reads the launch intent from the merged manifest and checks that it names LoginActivity and that
 * the application object is a RunningApp. It then builds that screen through create, start and
 * resume, and checks that each of its five account and login views is visible.
 */
package com.ixvirex.chuanyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvirex.chuanyin.login.LoginActivity;
import com.ixvirex.chuanyin.running.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensLoginScreenThroughManifest() throws Exception {
        // getLaunchIntentForPackage returns null when no activity has the launcher filter, so the
        // next line would then throw instead of failing an assertion.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof RunningApp);
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // An id that is missing from the inflated layout makes findViewById return null and ends
        // the test with a NullPointerException.
        for (int id : new int[] {R.id.account_login, R.id.account_passwd, R.id.country_code, R.id.forget_passwd, R.id.login_in}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
