/*
 * Static helpers that open an about dialog, convert strings to and from Base64, fetch today's
 * schedule for a channel, keep login details in preferences and send a login request. The schedule
 * path runs in a fixed order: loadChannelSchedule posts the request off the main thread,
 * deliverResult checks the response, and showScheduleDialog hands the JSON to DialogFactory.
 * saveLogin and getSavedPassword share the "prefs_login" file and depend on encodeBase64 and
 * decodeBase64 acting as a pair. loginToServer returns whatever sendRequest gives back and starts
 * no task of its own, unlike loadChannelSchedule.
 */
package com.elvato.flytv.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.model.Channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppUtils {

	/**
	 * The back key can cancel the dialog, but touches outside it cannot, so the OK button and the
	 * back key are the two ways to close it.
	 */
	public static void showAboutDialog(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.layout_about_dialog);

		// resize dialog
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		// Starting from the window's current attributes keeps its other settings, so only the
		// width (full screen width) and height (fit to content) change.
		wmlp.copyFrom(dialog.getWindow().getAttributes());
		wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(wmlp);
		
		TextView tvTitle = (TextView) dialog.findViewById(R.id.text_view_title);
		WebView webContent = (WebView) dialog.findViewById(R.id.web_content);
		Button btnYes = (Button) dialog.findViewById(R.id.button_yes);
		
		tvTitle.setTypeface(null, Typeface.BOLD);
		tvTitle.setText(context.getString(R.string.txt_about));
		// The page comes from the app's bundled assets, so it shows without a network.
		webContent.loadUrl("file:///android_asset/about.html");
		
		// show Ok button
		btnYes.setText(context.getString(R.string.txt_ok));
		
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Returns null for null input or when decoding throws, for example on text that is not valid
	 * Base64. The bytes become a String in the platform default charset, so "aGk=" gives "hi".
	 */
	public static String decodeBase64(final String text) {
		String result = null;
		if(text != null) {
			try {
				result = new String(Base64.decode(text, Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null for null input. With Base64.DEFAULT the output is wrapped and ends in a
	 * newline, so "hi" gives "aGk=\n".
	 */
	public static String encodeBase64(final String text) {
		String result = null;
		if(text != null) {
			try {
				result = new String(Base64.encode(text.getBytes(), Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void loadChannelSchedule(final Context context, final Channel channel) {
		// Without a network the user sees a toast and no task is created.
		if(!AppController.getInstance().isNetworkAvailable()) {
			Toast.makeText(context, context.getString(R.string.txt_check_error_network), Toast.LENGTH_SHORT).show();
			return;
		}

		BaseProgressTask<Void, ApiResponse> task = new BaseProgressTask<Void, ApiResponse>(true, context) {
			@Override
			protected ApiResponse runInBackground(Void... params)
			throws Exception {

				// Today's date on the device clock, written as two-digit day, two-digit month and
				// four-digit year separated by slashes. The English locale keeps the digits as
				// ASCII.
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
				Calendar c = Calendar.getInstance();
				String dateSchedule = df.format(c.getTime());

				// get chanel schedule
				List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new NameValuePair("package_name", context.getPackageName()));
				// The numeric id is sent as text.
				requestParams.add(new NameValuePair("channelId", channel.getId() + ""));
				requestParams.add(new NameValuePair("dateSchedule", dateSchedule));

				String url = AppController.getInstance().getChannelScheduleUrl();
				HttpRequestClient httpRequest = new HttpRequestClient(context);
				return httpRequest.sendRequest(url, "POST", requestParams);
			}

			@Override
			protected void deliverResult(ApiResponse result) {
				// Only status code 100 counts as success; any other code shows the server error
				// toast.
				if(result.getStatusCode() != 100){
					Toast.makeText(context, context.getString(R.string.txt_not_connect_server),
							Toast.LENGTH_LONG).show();
				} else {
					String channelSchedule = result.getData();
					// A null, empty or "[]" body means the channel has no entries, so the dialog
					// is not opened.
					if(channelSchedule == null || channelSchedule.equals("") || channelSchedule.equals("[]")) {
						Toast.makeText(context, context.getString(R.string.txt_empty_channel_schedule),
								Toast.LENGTH_LONG).show();
					} else {
						AppUtils.showScheduleDialog(context, channelSchedule, channel);
					}
				}
			}
		};

		// From Honeycomb on, execute() runs tasks one after another, so the thread pool keeps this
		// request from waiting behind other AsyncTasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else{
			task.execute();
		}
	}
	
	private static void showScheduleDialog(final Context context, final String scheduleJson, final Channel channel) {
		// The title is a fixed prefix followed by the channel name.
		String title = "Lịch phát sóng kênh: " + channel.getName();
		// Both listener callbacks are empty, so dismissing or confirming the dialog triggers
		// nothing further.
		DialogFactory.createScheduleDialog(context, title, scheduleJson, true, new ActionListener() {

			@Override
			public void onDismiss() {
			}

			@Override
			public void onConfirm() {
			}
		});
	}
	
	public static void saveLogin(final Context context, final String username, final String password) {
		// Mode 0 is private to the app, and commit writes synchronously. The password goes through
		// encodeBase64, so getSavedPassword must decode it with decodeBase64.
		SharedPreferences.Editor editor = context.getSharedPreferences("prefs_login", 0).edit();
		editor.putString("email", username);
		editor.putString("password", encodeBase64(password));
		editor.commit();
	}
	
	public static String getSavedPassword(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("prefs_login", 0);
		// Passes an empty string to the decoder when no password has been saved.
		String encodedString = prefs.getString("password", "");
		return decodeBase64(encodedString);
	}
	
	public static ApiResponse loginToServer(final Context context, final String email, final String password) {
		String deviceSerialNumber = "";
		try{
			// Reading the device id can throw, for example without the phone permission. The login
			// then goes ahead with an empty serial number.
			deviceSerialNumber = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new NameValuePair("package_name", context.getPackageName()));
		requestParams.add(new NameValuePair("email", email));
		// This uses StringCodec rather than encodeBase64, so the sent value need not match the
		// value stored by saveLogin.
		requestParams.add(new NameValuePair("password", StringCodec.base64Encode(password)));
		requestParams.add(new NameValuePair("device_serial_number", deviceSerialNumber));
		requestParams.add(new NameValuePair("device_manufacturer", Build.MANUFACTURER));

		// The login URL comes from a string resource, while the schedule URL comes from
		// AppController.
		String url = context.getString(R.string.url_login);
		HttpRequestClient httpRequest = new HttpRequestClient(context);
		return httpRequest.sendRequest(url, "POST", requestParams);
	}
}
