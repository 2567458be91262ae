/*
 * Robolectric tests of SplashActivity's start-up paths, where the server's check refuses or lets
 * the app through, and of push messages becoming notifications. Fields capture the app context,
 * its ConnectivityManager and the network present when the test instance is made, so a test can go
 * offline with setActiveNetworkInfo(null) and return. updateDialog() sets up the update dialog
 * that two tests press through, and push() runs a message from GcmBroadcastReceiver through
 * GcmIntentService and returns the notifications posted so far. Each test starts ApiServer itself
 * after BehindCheck.reset(), and down() stops it.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.gcm.GcmBroadcastReceiver;
import com.elvato.flytv.gcm.GcmIntentService;
import com.elvato.flytv.model.AppUpdateInfo;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.MarketLauncher;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Start-up (refused by the server's licence check, and behind it) and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class StartupPushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Read once per test instance, before any test switches the network off, and set back after
     * each offline stretch.
     */
    private final NetworkInfo network = cm.getActiveNetworkInfo();

    @Before
    public void up() {
        BehindCheck.reset();
    }

    @After
    public void down() {
        ApiServer.stop();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void offlineStartOffersRetryTheRefusedStartOpensTheBetaScreenAndBackAsksToExit() throws Exception {
        ApiServer.start();
        // Offline before the splash is created, so the network-error dialog appears at once, with
        // no wait needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_check_error_network), text(d, R.id.text_content));
        shadowOf(cm).setActiveNetworkInfo(network);
        d.findViewById(R.id.button_right).performClick(); // try again
        // The retry's answer arrives asynchronously; peeking waits for it without taking the
        // intent.
        BehindCheck.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Without BehindCheck.load() the server refuses the start, which leads to the beta screen.
        assertEquals(BetaMainscreenActivity.class.getName(), HomeScreenTest.next().getComponent().getClassName());
        // A null event is enough for the back key to bring up the exit question.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, null); // back asks before leaving
        assertEquals(app.getString(R.string.txt_exit_msg_splash_screen), text(ShadowDialog.getLatestDialog(), R.id.text_content));
    }

    @Test
    public void refusedStartShowsTheServersNoticeAndItsLink() throws Exception {
        ApiServer.start();
        // The server is told to show its notice dialog with a link.
        ApiServer.data().getJSONObject("notify_check").put("is_show_dialog", true).put("link", "http://127.0.0.1:8087/site?id=1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        BehindCheck.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Thông báo", text(d, R.id.text_view_title));
        String message = shadowOf((WebView) d.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data;
        // The dialog's web view gets the server's message text unchanged.
        assertEquals(ApiServer.data().getJSONObject("notify_check").getString("message"), message);
        d.findViewById(R.id.button_yes).performClick();
        assertEquals("http://127.0.0.1:8087/site?id=1", HomeScreenTest.next().getDataString());
    }

    /** Behind the check, with a newer cancelable version on the server: the splash's update dialog. */
    Dialog updateDialog() throws Exception {
        ApiServer.start();
        // Version code 2 is newer than the app's own, so the splash offers an update.
        ApiServer.data().getJSONObject("appVersion").put("versionCode", 2);
        // BehindCheck.load() returns the start-up answer, whose "appVersion" text is parsed into
        // the update info.
        AppUpdateInfo update = ApiDataParser.parseUpdateInfo(ApiDataParser.optionalString(BehindCheck.load(), "appVersion"));
        shadowOf(cm).setActiveNetworkInfo(null); // the splash makes no request of its own
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(network);
        // checkAppVersion is private, so it is called by reflection with the parsed info.
        ReflectionHelpers.callInstanceMethod(splash, "checkAppVersion",
                ReflectionHelpers.ClassParameter.from(AppUpdateInfo.class, update));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Cập nhật", text(d, R.id.text_view_title));
        return d;
    }

    @Test
    public void behindTheCheckAnUpdateDialogThenTheHomeScreenLinksDeviceInfoAndPush() throws Exception {
        // Sent before start-up, so the referrer is included in the device record sent later.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        updateDialog().findViewById(R.id.button_yes).performClick(); // cancelable: the link, then the home screen
        String link = ApiServer.data().getJSONObject("appVersion").getString("url");
        assertEquals(link, HomeScreenTest.next().getDataString());
        // The main looper is idled so the queued move to the home screen runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), HomeScreenTest.next().getComponent().getClassName());
        MarketLauncher.openLink(app, link, false); // from a context that is not an activity
        // The link must start as a new task, since it was opened from a context that is not an
        // activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, HomeScreenTest.next().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        JSONArray devices = ApiServer.data().getJSONArray("devices");
        // Waits until the channel links are fetched, two device records have reached the server
        // and a registration id is stored.
        BehindCheck.await(() -> AppController.getInstance().getChannelLinks().size() == 4 && devices.length() == 2
                && app.getSharedPreferences("gcm", 0).contains("registration_id"));
        assertTrue(devices.toString().contains("\"app_ref\":\"utm_source=store\"")); // the install referrer
        assertTrue(devices.toString().contains("\"info\":\"Brand:"));
        assertEquals(ApiServer.data().getJSONArray("gcm").getJSONObject(0).getString("gcm_regid"),
                app.getSharedPreferences("gcm", 0).getString("registration_id", null));
        // A third device record appears only after the main looper's clock has moved on 45
        // minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45));
        BehindCheck.await(() -> devices.length() == 3);
    }

    @Test
    public void theUpdateDialogsCancelGoesOnToTheHomeScreen() throws Exception {
        updateDialog().findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), HomeScreenTest.next().getComponent().getClassName());
    }

    Notification[] push(boolean enabled) {
        // commit() writes synchronously, so the service reads the new setting.
        app.getSharedPreferences("prefs_setting", 0).edit().putBoolean("enable_notification", enabled).commit();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "1").putExtra("title", "Goal!").putExtra("message", "1-0");
        // The receiver hands the message to GcmIntentService as a started service, which the
        // shadow records rather than runs.
        new GcmBroadcastReceiver().onReceive(app, message);
        Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        // handleIntent runs the service's work at once on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, handed).handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far is returned; push(false) posts none, so push(true)[0]
        // is the new one.
        return shadowOf(nm).getAllNotifications().toArray(new Notification[0]);
    }

    @Test
    public void aPushMessageBecomesANotificationWithTheAppsSoundOnlyWhenEnabled() throws Exception {
        assertEquals(0, push(false).length);
        Notification n = push(true)[0];
        assertEquals("Goal!", shadowOf(n).getContentTitle());
        // The sound is the app's raw resource, addressed through its package name and resource id.
        assertEquals("android.resource://com.elvato.flytv/" + R.raw.notification_sound, n.sound.toString());
        // The resource with this literal id must open.
        assertNotNull(app.getResources().openRawResource(2131099648));
    }
}
