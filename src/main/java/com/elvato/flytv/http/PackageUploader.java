package com.elvato.flytv.http;

import android.content.Context;

import com.elvato.flytv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the app's referrer to the server in the background; the answer is not read.
 */
public class PackageUploader {
	private Context context;

	public PackageUploader(Context context) {
		this.context = context;
	}

	public void upload(final String appRef) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new NameValuePair("package_name", context.getPackageName()));
				params.add(new NameValuePair("app_ref", appRef));
				new HttpRequestClient(context).sendRequest(context.getString(R.string.url_app_ref), "POST", params);
			}
		}).start();
	}
}
