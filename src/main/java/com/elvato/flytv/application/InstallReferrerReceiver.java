package com.elvato.flytv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer that the store's INSTALL_REFERRER broadcast hands the app when it is
 * installed; AppController.getAppRef() reads it at the next start-up.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	public static final String PREFS_NAME = "prefs_app_ref";
	public static final String KEY_REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences(PREFS_NAME, 0).edit().putString(KEY_REFERRER, referrer).commit();
		}
	}
}
