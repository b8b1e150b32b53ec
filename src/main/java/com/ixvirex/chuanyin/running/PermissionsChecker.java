package com.ixvirex.chuanyin.running;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether any of the given runtime permissions is not granted yet.
 */
public class PermissionsChecker {
	private final Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context.getApplicationContext();
	}

	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
