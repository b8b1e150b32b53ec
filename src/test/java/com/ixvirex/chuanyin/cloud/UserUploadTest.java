package com.ixvirex.chuanyin.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.running.PersonalConfig;
import com.ixvirex.chuanyin.running.RunningApp;
import com.ixvirex.chuanyin.running.Tools;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** The profile (103001) and the head icon (109006, multipart through Apache HttpClient). */
@RunWith(FreshApp.class)
public class UserUploadTest {
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();
    private int answer = 0;

    @Test
    public void profileAndHeadIconUploadsAreKept() throws Exception {
        AppHost.register(server, AppHost.PHONE);
        AppHost.login(AppHost.PHONE, AppHost.IMEI);
        Context app = RuntimeEnvironment.getApplication();
        Tools.setUsrName(app, "Runner");
        PersonalConfig config = Tools.getPersonalConfig();
        config.setHeight(182);
        Tools.updatePersonalConfig(config);
        final int[] finished = {0};
        RunningApp.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished[0]++);
        new VolleyTest().uploadUserInformation();
        AppHost.waitFor(() -> finished[0] == 1);

        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        File icon = new File(Tools.getSDPath() + "/T-Band/download/temp/temp.jpg");
        icon.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(jpeg);
        }
        VolleyTest.postUserIconFile(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                answer = msg.what;
            }
        });
        AppHost.waitFor(() -> answer != 0);
        assertEquals(1, answer);
        assertArrayEquals(jpeg, new URL(Tools.getUserIconUrl()).openStream().readAllBytes());
        JSONObject kept = AppHost.loginElsewhere(AppHost.PHONE, "860000000000002");
        assertEquals("Runner", kept.getString("name"));
        assertEquals("182", kept.getString("height"));
        assertEquals(Tools.getUserIconUrl(), kept.getString("icon"));
    }
}
