package com.ixvirex.chuanyin.selfupdate;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshApp.class)
public class SelfUpdateTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();

    @Test
    public void startTellsOfTheNewerVersionTheServerOffers() throws Exception {
        server.offerApp(2, "2.0", "Faster sync", null);
        AppHost.openMain();
        String told = RuntimeEnvironment.getApplication().getString(R.string.mine_new_version, "2.0");
        AppHost.waitFor(() -> told.equals(ShadowToast.getTextOfLatestToast()));
    }
}
