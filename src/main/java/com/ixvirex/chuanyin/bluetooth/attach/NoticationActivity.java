package com.ixvirex.chuanyin.bluetooth.attach;

import android.content.Intent;
import android.provider.Settings;

public class NoticationActivity {

    /**
     * Opens Android's accessibility settings, where the user lets the app read notifications.
     */
    public static final Intent ACCESSIBILITY_INTENT = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
}
