/*
 * Sends the user to an app store page. openLink opens this app's store listing or a given web
 * link, and openDeveloperPage searches the store by publisher name. Both take their ids from
 * AppController's update info when it exists and use built-in defaults otherwise. Both route any
 * failure to start the intent into openWebFallback, which shows a toast and opens the matching
 * https store page.
 */
package com.elvato.flytv.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.AppUpdateInfo;

public class MarketLauncher {

	public static void openLink(final Context context, String webLink, boolean marketAvailable) {
		AppUpdateInfo appInfo = AppController.getInstance().getAppUpdateInfo();
		String packageName = null;
		if (appInfo == null) {
			packageName = context.getPackageName();
		} else {
			packageName = appInfo.getPackageName();
		}
		
		String link = null;
		if(marketAvailable) {
			link = "market://details?id=" + packageName;
		} else {
			link = webLink;
		}
		
		// Any failure to start the intent goes to the web store page.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		try {
			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			openWebFallback(context, packageName, true);
		} catch (Exception e) {
			e.printStackTrace();
			openWebFallback(context, packageName, true);
		}
	}

	public static void openDeveloperPage(final Context context) {
		AppUpdateInfo appInfo = AppController.getInstance().getAppUpdateInfo();
		String developerName = null;
		if (appInfo == null) {
			developerName = "SamplePublisher";
		} else {
			developerName = appInfo.getDeveloperName();
		}
		String link = "market://search?q=pub:" + developerName;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		try {
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			openWebFallback(context, developerName, false);
		} catch (Exception e) {
			e.printStackTrace();
			openWebFallback(context, developerName, false);
		}
	}

	/**
	 * Shows a notice, then opens the web store page. isPackage picks an app page over a developer
	 * page, and storeId holds the package name, or with false the developer name.
	 */
	private static void openWebFallback(final Context context, String storeId, boolean isPackage) {
		Toast.makeText(context, context.getString(R.string.txt_market_uninstall), Toast.LENGTH_SHORT).show();
		String link = null;
		if (isPackage) {
			link = "https://play.google.com/store/apps/details?id=" + storeId;
		} else {
			link = "https://play.google.com/store/apps/developer?id=" + storeId;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// This call is not inside a try, so a failure here reaches the caller of openLink or
		// openDeveloperPage.
		context.startActivity(intent);
	}

}
