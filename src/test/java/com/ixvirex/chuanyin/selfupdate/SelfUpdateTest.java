package com.ixvirex.chuanyin.selfupdate;

import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.cloud.CloudSession;
import com.ixvirex.chuanyin.cloud.FreshAppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.CloudServer;

@RunWith(FreshAppRunner.class)
public class SelfUpdateTest {
    private final CloudServer server = new CloudServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startTellsOfTheNewerVersionTheServerOffers() throws Exception {
        server.start();
        server.offerApp(2, "2.0", "Faster sync", null);
        CloudSession.startMain();
        final String told = RuntimeEnvironment.getApplication().getString(R.string.mine_new_version, "2.0");
        CloudSession.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return told.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
