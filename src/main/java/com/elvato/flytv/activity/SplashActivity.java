/*
 * Gates app start-up and then hands off to the main screen. onCreate relaxes the StrictMode thread
 * policy and then does one of three things: it closes the activity, warns about an emulator, or
 * runs startAppFlow. startAppFlow needs a network and loads the adult-content preference before
 * checkAuthentication posts the startup request. That request's result is handled in
 * deliverResult. An authenticated reply stores categories, channels, events and config and may
 * show an update dialog, an unauthenticated reply shows a server-driven notice, and failures offer
 * a retry that reruns startAppFlow. goToMainScreen launches MainActivity and starts the follow-up
 * work, and finish cancels outstanding tasks and the repeating post before ending the process.
 */
package com.elvato.flytv.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.gcm.GcmRegistrationHelper;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.CategoryRequester;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.HttpRequester;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.http.PackageUploader;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.model.AppUpdateInfo;
import com.elvato.flytv.model.pair.StringPair;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.util.DialogFactory;
import com.elvato.flytv.util.MarketLauncher;
import com.elvato.flytv.util.StringCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created during construction, so it posts to the looper of the constructing thread. Its only
     * job is rescheduling refreshRunnable, and finish removes those callbacks.
     */
    private Handler handler = new Handler();

    // TASK
    private BaseProgressTask<Void, Void> channelListTask;
    private BaseProgressTask<Void, Void> deviceInfoTask;
    /**
     * authTask is reassigned on every retry from the error dialogs, so finish can cancel only the
     * most recent startup request.
     */
    private BaseProgressTask<Void, ApiResponse> authTask;

    // CLIENT
    private CategoryRequester channelClient;
    /**
     * The background tasks assign these clients when they run, so each stays null until its task
     * starts. finish disconnects whichever ones exist so an in-flight request can end.
     */
    private HttpRequester deviceInfoClient;
    private HttpRequestClient authClient;

    // GCM
    private GcmRegistrationHelper gcmRegistrar;

    // OTHER
    private PackageUploader tracker;

    /**
     * Each run posts device info at once and then schedules itself again 45 * 60 * 1000 =
     * 2,700,000 ms later. The chain repeats until finish removes it. goToMainScreen calls run()
     * directly, so the first post starts on the caller's thread rather than through the handler.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            sendDeviceInfo();
            handler.postDelayed(this, 45 * 60 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        /**
         * Allow network access on the main thread
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // The guard admits API levels above GINGERBREAD. A failure while building or applying
            // the policy is only logged, so start-up continues.
            try {
                StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().permitAll();
                StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The package check comes first, so a wrong package closes without any dialog. The
        // emulator check is next, and only a device passing both starts the normal flow. finish
        // here goes through the override below and ends the process.
        if (!StringCodec.isOfficialPackage(this)) {
            finish();
        } else if (StringCodec.isEmulator()) {
            showEmulatorDialog();
        } else {
            startAppFlow();
        }
    }

    /**
     * display prompt dialog to warn user that emulator is not supported
     */
    protected void showEmulatorDialog() {
        // The dialog's onConfirm does nothing, and onDismiss finishes the activity, which ends the
        // process through the overridden finish.
        String message = getString(R.string.txt_not_support_virtual);

        DialogFactory.createAlertDialog(SplashActivity.this,
                getString(R.string.txt_notification),
                getString(R.string.txt_ok),
                null,
                message, false,
                false,
                new ActionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
    }

    /**
     * start program flow
     */
    private void startAppFlow() {
        // Entry point for both the first start and every retry from the error dialogs. An offline
        // device gets the retry dialog instead of a request.
        if (!AppController.getInstance().isNetworkAvailable()) {
            showNetworkErrorDialog();
        } else {
            // Reads is_showed_category_18 from the private prefs_setting file, defaulting to false
            // when it is missing. The value goes into AppController before the startup request, so
            // later screens see it.
            SharedPreferences prefs = getSharedPreferences("prefs_setting", MODE_PRIVATE);
            boolean isShowCategory18 = prefs.getBoolean("is_showed_category_18", false);
            AppController.getInstance().setAdultEnabled(isShowCategory18);

            checkAuthentication();
        }
    }

    /**
     * fetch channel list, executing after authentication was done
     */
    @SuppressLint("NewApi")
    private void fetchChannelList() {
        // Does nothing when offline. On API 11 and later the thread-pool executor is used, so the
        // task runs alongside the other tasks instead of queueing behind them on AsyncTask's
        // serial default.
        if (AppController.getInstance().isNetworkAvailable()) {
            channelListTask = new BaseProgressTask<Void, Void>(false, this) {
                @Override
                protected Void runInBackground(Void... params) throws Exception {
                    String urlChannelList = getString(R.string.url_channel_list);
                    channelClient = new CategoryRequester();
                    // Channel links reach AppController only when the parse gives a non-null,
                    // non-empty list. A failed or empty parse leaves any previously stored links
                    // in place.
                    ApiResponse resp = channelClient.requestByCategory(urlChannelList, "POST", -1);
                    ArrayList<StringPair> listChannelLinks = parseChannels(resp);
                    if (listChannelLinks != null && listChannelLinks.size() > 0) {
                        AppController.getInstance().setChannelLinks(listChannelLinks);
                    }
                    return null;
                }

                @Override
                protected void deliverResult(Void result) {
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                channelListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                channelListTask.execute();
        }
    }

    /**
     * Parse channels
     */
    private ArrayList<StringPair> parseChannels(ApiResponse resp) {
        // Returns null for a status other than 100, an empty or "[]" body, a missing "data" key,
        // or any exception. Otherwise it returns a list that may be empty. For example, a data
        // array of three channels where one lacks "id" yields two pairs.
        if (resp.getStatusCode() == 100) {
            String response = resp.getResponse();
            ArrayList<StringPair> channels = null;

            if (response == null || response.equals("") || response.equals("[]")) {
                // channels is still null at this point, so an empty body returns null rather than
                // an empty list.
                return channels;
            }

            channels = new ArrayList<StringPair>();

            try {
                JSONObject jsonObj = new JSONObject(response);

                if (!ApiDataParser.hasNonNull(jsonObj, "data")) {
                    return null;
                }

                // Android's org.json getString returns the text form of a nested array as well as
                // of a plain string, so "data" works either way before JSONArray re-parses it.
                String data = jsonObj.getString("data");
                JSONArray dataArray = new JSONArray(data);

                for (int i = 0; i < dataArray.length(); i++) {
                    StringPair s;
                    JSONObject chObj = dataArray.getJSONObject(i);
                    if (!ApiDataParser.hasNonNull(chObj, "id")) {
                        continue;
                    }
                    String id = chObj.getString("id");

                    if (!ApiDataParser.hasNonNull(chObj, "link_play")) {
                        continue;
                    }
                    String linkPlayStr = chObj.getString("link_play");
                    // link_play is re-parsed the same way, and only its first element is used. A
                    // channel with an empty link_play array is still added, paired with an empty
                    // link.
                    JSONArray linkPlayArray = new JSONArray(linkPlayStr);
                    String linkPlay = "";

                    if (linkPlayArray.length() > 0) {
                        // If the first link_play element lacks the key looked up here, or holds
                        // null, the whole channel is skipped instead of being added without a
                        // link.
                        if (!ApiDataParser.hasNonNull(linkPlayArray.getJSONObject(0), "")) {
                            continue;
                        }
                        linkPlay = linkPlayArray.getJSONObject(0).getString("");
                    }

                    s = new StringPair(id, linkPlay);
                    channels.add(s);
                }

                return channels;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception, because a completed parse already returned the list
            // above.
            return null;
        } else {
            return null;
        }
    }


    /**
     * Send device info to the server
     */
    @SuppressLint("NewApi")
    private void sendDeviceInfo() {
        // When offline nothing is sent, but refreshRunnable has already rescheduled itself, so the
        // next attempt comes 45 minutes later.
        if (AppController.getInstance().isNetworkAvailable()) {
            // For example, brand "acme", model "M1", product "m1p" and incremental build "123"
            // give "Brand:acme+model:M1-m1p+api:123". INCREMENTAL is the build's incremental
            // string, not the API level.
            final String info = "Brand:" + Build.BRAND + "+model:"
                    + Build.MODEL + "-" + Build.PRODUCT + "+api:" + Build.VERSION.INCREMENTAL;

            deviceInfoTask = new BaseProgressTask<Void, Void>(false, this) {
                @Override
                protected Void runInBackground(Void... params) throws Exception {
                    List<NameValuePair> params_req = new ArrayList<NameValuePair>();
                    params_req.add(new NameValuePair("info", info));

                    // A new client is made on each run and overwrites the field, so finish
                    // disconnects only the latest one. The request's return value is ignored.
                    deviceInfoClient = new HttpRequester();
                    String url = getString(R.string.url_device_info);
                    deviceInfoClient.requestWithUserAgent(url, "POST", params_req, AppUtils.decodeBase64(""));
                    return null;
                }

                @Override
                protected void deliverResult(Void result) {
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                deviceInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                deviceInfoTask.execute();
        }
    }

    /**
     * Show network error dialog.
     */
    private void showNetworkErrorDialog() {
        // onConfirm reruns startAppFlow, which rechecks the network and posts the startup request
        // again. onDismiss finishes and ends the process.
        DialogFactory.createAlertDialog(
                SplashActivity.this,
                getString(R.string.txt_notification),
                getString(R.string.txt_exit),
                getString(R.string.txt_tryagain),
                getString(R.string.txt_check_error_network),
                false,
                false,
                new ActionListener() {

                    @Override
                    public void onConfirm() {
                        startAppFlow();
                    }

                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });

    }

    /**
     * Show error dialog.
     */
    private void showErrorDialog() {
        // Same retry or exit behaviour as the network dialog. It is used when the server answered
        // with status 100 but its content was rejected or failed to parse.
        DialogFactory.createAlertDialog(
                SplashActivity.this,
                getString(R.string.txt_notification),
                getString(R.string.txt_exit),
                getString(R.string.txt_tryagain),
                getString(R.string.txt_msg_error_occurred),
                false,
                false,
                new ActionListener() {

                    @Override
                    public void onConfirm() {
                        startAppFlow();
                    }

                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
    }

    /**
     * Check authentication by using HTTPRequestClient.
     */
    @SuppressLint("NewApi")
    private synchronized void checkAuthentication() {
        // The request carries only this app's package name. deliverResult branches on the
        // transport status first, then on the JSON body.
        authTask = new BaseProgressTask<Void, ApiResponse>(false, this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                List<NameValuePair> params_req = new ArrayList<NameValuePair>();
                params_req.add(new NameValuePair("package_name", SplashActivity.this.getPackageName()));
                String url = getString(R.string.url_startup);
                authClient = new HttpRequestClient(SplashActivity.this);
                return authClient.sendRequest(url, "POST", params_req);
            }

            @Override
            protected void deliverResult(ApiResponse resp) {
                // Status 100 is the only value accepted as success. Any other status is handled as
                // a network failure with a retry.
                if (resp.getStatusCode() != 100) {
                    showNetworkErrorDialog();
                } else {
                    String response = resp.getResponse();

                    // An empty or "[]" body closes the app with no dialog and no retry.
                    if (response == null || response.equals("") || response.equals("[]")) {
                        finish();
                        return;
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        // errorCode is assigned only after both reads succeed. If "authentic" is
                        // missing or not a boolean, errorCode stays 0 even when "error_code" was
                        // 1, and the flow falls through to the error dialog.
                        int errorCode = 0;
                        boolean authentic = false;
                        try {
                            int code = jsonObj.getInt("error_code");
                            authentic = jsonObj.getBoolean("authentic");
                            errorCode = code;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // error_code 1 with authentic true stores the data. error_code 1 with
                        // authentic false shows the notify_check notice. Any other code shows the
                        // retry dialog.
                        if (errorCode == 1) {
                            if (authentic) {
                                // parse category
                                String category = ApiDataParser.optionalString(jsonObj, "category");
                                // Categories and channels are required: failing either stops here,
                                // before the later steps. The event and config results are not
                                // checked.
                                if (!ApiDataParser.saveCategories(category)) {
                                    showErrorDialog();
                                    return;
                                }
                                // parse channel
                                String channel = ApiDataParser.optionalString(jsonObj, "channel");
                                if (!ApiDataParser.saveChannels(channel)) {
                                    showErrorDialog();
                                    return;
                                }

                                // parse sport event
                                String event = ApiDataParser.optionalString(jsonObj, "event");
                                ApiDataParser.saveChannelsWithoutSchedule(event);

                                // parse config
                                String config = ApiDataParser.optionalString(jsonObj, "config");
                                ApiDataParser.applyAppConfig(config);

                                // parse app update info
                                String appVersion = ApiDataParser.optionalString(jsonObj, "appVersion");
                                // A null result skips the update dialog and goes straight to the
                                // main screen.
                                AppUpdateInfo appUpdate = ApiDataParser.parseUpdateInfo(appVersion);

                                if (appUpdate != null) {
                                    // check app update
                                    checkAppVersion(appUpdate);
                                } else {
                                    // go to Mainscreen
                                    goToMainScreen();
                                }
                            } else {
                                // getString throws when notify_check is missing, and the catch
                                // below turns that into the retry dialog.
                                String notifyCheck = jsonObj.getString("notify_check");
                                handleNotification(notifyCheck);
                            }
                        } else {
                            showErrorDialog();
                        }
                    } catch (JSONException e) {
                        // Any exception from parsing, the save calls or the dialogs lands here or
                        // below and offers the retry dialog.
                        e.printStackTrace();
                        showErrorDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                }
            }
        };
        // API level 11 is HONEYCOMB, the same executor choice as the other tasks.
        if (Build.VERSION.SDK_INT >= 11)
            authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            authTask.execute();
    }

    /**
     * Handle notification message
     */
    private void handleNotification(String notifyCheck) {
        // notify_check is reversed and then Base64-decoded before being parsed as JSON. Malformed
        // JSON is only logged, so the user stays on the splash screen with no dialog.
        String base64ReverseDecode = StringCodec.base64Decode(StringCodec.reverseString(notifyCheck));
        try {
            JSONObject jsNotifiCheck = new JSONObject(base64ReverseDecode);
            boolean bIsShowDialog = jsNotifiCheck.getBoolean("is_show_dialog");
            // With is_show_dialog false, BetaMainscreenActivity opens directly and the splash
            // activity is left running.
            if (!bIsShowDialog) {
                Intent intent = new Intent(this, BetaMainscreenActivity.class);
                startActivity(intent);
            } else {
                String title = jsNotifiCheck.getString("title");
                String message = jsNotifiCheck.getString("message");
                String link = jsNotifiCheck.getString("link");
                if (link != null) {
                    link = link.trim();
                }
                // The finish flag decides what the dialog's OK button does.
                boolean finish = jsNotifiCheck.getBoolean("finish");
                showNotifyDialog(title, message, link, finish);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the notification dialog with the given title and HTML content.
     */
    public void showNotifyDialog(String title, String content, final String link, final boolean finish) {
        // The dialog cannot be cancelled by back or an outside touch, and its cancel button is
        // hidden, so OK is the only control. The window is stretched to full width.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_update_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        Button buttonOk = (Button) dialog.findViewById(R.id.button_yes);
        Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
        buttonCancel.setVisibility(View.GONE);
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.text_view_title);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_content);
        textViewTitle.setText(Html.fromHtml(title));
        // The content is loaded as HTML with a null base URL, while the title goes through
        // Html.fromHtml.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With finish true, OK dismisses and ends the process. Otherwise a non-empty link
                // is opened, and with no link BetaMainscreenActivity is started. In both of those
                // cases the dialog stays open.
                if (finish) {
                    dialog.dismiss();
                    SplashActivity.this.finish();
                } else {
                    if (link != null && !link.equals("")) {
                        SplashActivity.this.openUrl(link);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, BetaMainscreenActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // A failure while showing the dialog is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. When no app handles it, or anything else fails, a toast is
     * shown instead of letting the exception escape.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.txt_market_uninstall, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.txt_market_uninstall, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check app version.
     * To check existing update info. If any needed update, App will display
     * update dialog with the update information.
     */
    private void checkAppVersion(final AppUpdateInfo appUpdateInfo) {
        // For example, installed version 12 against latest 14 shows the dialog, while 14 against
        // 14 goes to the main screen. If either lookup throws, both become 0, and 0 >= 0 also goes
        // to the main screen.
        if (appUpdateInfo != null) {
            int currentVersion = 0;
            int latestVersion = 0;
            try {
                currentVersion = AppController.getInstance().getVersionCode(this);
                latestVersion = appUpdateInfo.getVersionCode();
            } catch (Exception e) {
                e.printStackTrace();
                currentVersion = 0;
                latestVersion = 0;
            }

            if (currentVersion >= latestVersion) {
                goToMainScreen();
            } else {

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Whether back cancels comes from the update info, but an outside touch never
                // cancels.
                dialog.setCancelable(appUpdateInfo.isCancelable());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.layout_update_dialog);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);

                Button buttonOk = (Button) dialog.findViewById(R.id.button_yes);
                Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
                TextView textViewTitle = (TextView) dialog.findViewById(R.id.text_view_title);
                WebView webView = (WebView) dialog.findViewById(R.id.webview_content);

                textViewTitle.setText(Html.fromHtml(appUpdateInfo.getTitle()));
                webView.loadDataWithBaseURL(null, appUpdateInfo.getContent(), "text/html", "utf-8", null);

                /* set sự kiện click cho button */
                buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A forced exit ends the process. An empty link cancels, which leads to
                        // the main screen through the cancel listener. Otherwise the dialog is
                        // cancelled first only when cancelable, then the market link opens, so a
                        // non-cancelable dialog remains when the user returns.
                        if (appUpdateInfo.isForceExit()) {
                            finish();
                        } else if (appUpdateInfo.getLink().equals("")) {
                            dialog.cancel();
                        } else {
                            if (appUpdateInfo.isCancelable()) {
                                dialog.cancel();
                            }

                            // open market link
                            MarketLauncher.openLink(SplashActivity.this, appUpdateInfo.getLink(), false);
                        }

                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // cancel also hands off to the cancel listener below. For an update that
                        // is not cancelable, the process is then ended.
                        dialog.cancel();
                        if (!appUpdateInfo.isCancelable()) {
                            System.exit(0);
                        }
                    }
                });

                // Every cancel path, whether back on a cancelable dialog, either button or the
                // empty-link case, leads to goToMainScreen.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        goToMainScreen();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Every finish call in this class comes here. It disconnects each client before cancelling its
     * task so a blocked request can return, removes the repeating device-info post, and then ends
     * the process with System.exit(0).
     */
    @Override
    public void finish() {
        // cancel tasks if need to
        if (channelListTask != null && !channelListTask.isCancelled()) {
            if (channelClient != null) channelClient.disconnect();
            channelListTask.cancel(true);
        }

        if (deviceInfoTask != null && !deviceInfoTask.isCancelled()) {
            if (deviceInfoClient != null) deviceInfoClient.disconnect();
            deviceInfoTask.cancel(true);
        }

        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }

        if (authTask != null && !authTask.isCancelled()) {
            if (authClient != null) authClient.closeConnection();
            authTask.cancel(true);
        }

        System.exit(0);
        super.finish();
    }

    /**
     * Go to Mainscreen. This one do:
     * <ul>
     * <li>display Mainscreen</li>
     * <li>fetch the channel list</li>
     * <li>upload the app ref</li>
     * <li>send device information periodically</li>
     * <li>register GCM</li>
     * </ul>
     */
    private void goToMainScreen() {
        // MainActivity is started without finishing the splash activity. The follow-up work below
        // then runs in order.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // start fetching channel list
        fetchChannelList();

        // upload app ref
        String appRef = AppController.getInstance().getAppRef();
        // A null or blank referral value skips the upload.
        if (appRef != null && !appRef.trim().equals("")) {
            tracker = new PackageUploader(this);
            tracker.upload(appRef);
        }

        // send device information now and every 45 minutes
        refreshRunnable.run();

        try {
            registerGcm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show dialog to alert closing app
     */
    private void showExitDialog() {
        // show confirm exit dialog
        Dialog exitDialog = DialogFactory.createAlertDialog(
                SplashActivity.this,
                getString(R.string.txt_exit_title_splash_screen),
                getString(R.string.txt_exit),
                getString(R.string.txt_cancel),
                getString(R.string.txt_exit_msg_splash_screen),
                false,
                false,
                new ActionListener() {

                    // Confirming does nothing beyond what the dialog does itself. onDismiss
                    // finishes and ends the process.
                    @Override
                    public void onConfirm() {
                        // do nothing
                    }

                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });
        // The returned dialog is shown here, and any failure to show it is ignored without
        // logging.
        try {
            exitDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Register for GCM service
     */
    private void registerGcm() {
        try {
            // Gets the application context along with the activity. Exceptions are caught here and
            // again in goToMainScreen.
            gcmRegistrar = new GcmRegistrationHelper(this.getApplicationContext(), this);
            gcmRegistrar.register();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling never runs; it opens
        // the exit dialog instead. Other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
