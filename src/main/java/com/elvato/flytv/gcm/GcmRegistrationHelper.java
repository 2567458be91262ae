/*
 * Makes sure the device has a GCM registration id that the app's server has accepted, and keeps
 * that id in the "gcm" SharedPreferences together with the app version it was saved under.
 * register first checks that Play services are available. It then reads the stored id, which
 * counts as missing when the app version has changed, and only in that case starts
 * registerInBackground. The background task gets a new id from GCM and posts it with device
 * details to the url_gcm_register endpoint. The id is stored only when the server answers code 100
 * with result 1, so any other outcome leads to a new attempt on the next register call.
 */
package com.elvato.flytv.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elvato.flytv.R;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GcmRegistrationHelper {
    private String senderId;
    /**
     * Written on the background thread by registerInBackground and read later by
     * sendRegistrationToServer and deliverResult, so these all see the id from the latest
     * gcm.register call.
     */
    private String registrationId;
    private Context appContext;
    private Activity activity;
    private GoogleCloudMessaging gcm;
    private BaseProgressTask<Void, ApiResponse> registerTask;
    private HttpRequestClient serverClient;

    public GcmRegistrationHelper(Context appContext, Activity activity) {
        senderId = "YOUR_GCM_SENDER_ID";
        this.appContext = appContext;
        this.activity = activity;
    }

    public void register() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);
            registrationId = getStoredRegistrationId(appContext);
            // An empty id means either no id was stored or it was stored under a different app
            // version.
            if (registrationId.equals("")) {
                // GCM registration key not exists
                registerInBackground();
            }
        }
    }

    public boolean checkPlayServices() {
        int playStoreStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        return (playStoreStatus == ConnectionResult.SUCCESS);
    }

    private void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // commit writes synchronously, so the id and its version are saved before this method
        // returns.
        editor.commit();
    }

    private String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String storedRegId = prefs.getString("registration_id", "");
        if (storedRegId.equals("")) {
            return "";
        }

        // The default Integer.MIN_VALUE stands in for a missing version and will not match a
        // normal positive versionCode. For example, an id stored under version 5 is treated as
        // missing once the app is at version 6.
        int storedAppVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        if (storedAppVersion != getAppVersion(context)) {
            // Stored for another app version, so the registration Id is no longer valid.
            storedRegId = "";
        }
        return storedRegId;
    }

    /**
     * Registers the application with GCM servers asynchronously, sends the registration Id
     * to the server and stores it in the application's SharedPreferences once the server accepts it.
     */
    @SuppressLint("NewApi")
    private void registerInBackground() {
        registerTask = new BaseProgressTask<Void, ApiResponse>(false, activity) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                ApiResponse response = null;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(appContext);
                    }

                    registrationId = gcm.register(senderId);
                    response = sendRegistrationToServer();

                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any exception from GCM or the server request ends up as a null response, which
                // deliverResult ignores; nothing is stored, so the next register call tries again.
                return response;
            }

            @Override
            protected void deliverResult(ApiResponse response) {
                // Nothing to do
                if (response == null || response.getCode() != 100) {
                    return;
                }

                String result = response.getResult();
                if (result == null || result.equals("") || result.equals("[]")) {
                    return;
                }

                try {
                    // The result must parse to exactly 1 for the id to be kept. A result of "0" is
                    // ignored, and text such as "ok" fails to parse and is only logged.
                    int regResult = Integer.parseInt(result);
                    if (regResult == 1) {
                        // Registration succeeded
                        storeRegistrationId(appContext, registrationId);
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            registerTask.execute();
        }
    }

    // Get app version from AndroidManifest
    private static int getAppVersion(Context context) {
        // Returned when the package lookup fails, so a stored id is still compared against a
        // concrete version.
        int version = 1;

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    private SharedPreferences getGcmPreferences(Context context) {
        // The context argument is not used; the preferences always come from the activity, under
        // the name "gcm" in private mode.
        return activity.getSharedPreferences("gcm",
                Context.MODE_PRIVATE);
    }

    /**
     * Sends the registration Id to the server.
     */
    private ApiResponse sendRegistrationToServer() {

        // Parameters for send request
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id read from the TelephonyManager is sent as the serial_number parameter.
        String serial = telephonyManager.getDeviceId();

        params.add(new NameValuePair("package_name", activity.getPackageName()));
        params.add(new NameValuePair("manufacturer", Build.MANUFACTURER));
        params.add(new NameValuePair("serial_number", serial));
        params.add(new NameValuePair("gcm_regid", registrationId));

        // Send request
        String serverUrl = appContext.getString(R.string.url_gcm_register);
        // A new client is created for each request and kept in the field; the request is sent as a
        // POST with the four parameters above.
        serverClient = new HttpRequestClient(appContext);
        return serverClient.sendRequest(serverUrl, "POST", params);
    }
}
