/*
 * Boots the app against the local ApiServer the way a launcher would and prints, each line
 * prefixed "[FlyTV]", what the first screen shows. After the splash is set up it waits for either
 * a dialog or a started activity. For a dialog it prints the title, the HTML the dialog loaded and
 * the button text; otherwise it builds the started activity as a BaseActivity and prints each page
 * of its beta_pager with the page's URL and the text fetched from that URL.
 */
package com.elvato.flytv.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.server.ApiServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): starts the server replacement, launches SplashActivity as
 * the launcher does and prints what each screen it reaches shows. Not a test: surefire runs it
 * only when named, `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static void say(String s) {
        System.out.println("[FlyTV] " + s);
    }

    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token, and an empty body
            // makes next() throw; tags become spaces, whitespace runs collapse and ends are
            // trimmed, so "<p>Hi</p>\n<b>x</b>" prints as "Hi x".
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
        }
    }

    @Test
    public void start() throws Exception {
        ApiServer.start();
        // Taken from the package manager, so the splash gets the same intent the launcher would
        // send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        say("SplashActivity: " + splash.getString(R.string.app_name) + ", asking the server " + splash.getString(R.string.url_startup));
        // Whichever comes first ends the wait; peeking leaves the started intent in place for the
        // branch below.
        BehindCheck.await(() -> ShadowDialog.getLatestDialog() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) {
            say("Notice dialog: " + ((TextView) d.findViewById(R.id.text_view_title)).getText());
            say("  " + shadowOf((WebView) d.findViewById(R.id.webview_content)).getLastLoadDataWithBaseURL().data);
            say("  [" + ((TextView) d.findViewById(R.id.button_yes)).getText() + "]");
        } else {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // asSubclass throws ClassCastException when the started activity is not a
            // BaseActivity.
            Class<? extends BaseActivity> type = Class.forName(next.getComponent().getClassName()).asSubclass(BaseActivity.class);
            say(type.getSimpleName() + ":");
            BaseActivity screen = Robolectric.buildActivity(type, next).setup().get();
            // The started screen is expected to hold a beta_pager with a web view on each page.
            FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.beta_pager)).getAdapter();
            for (int i = 0; i < pages.getCount(); i++) {
                String url = shadowOf((WebView) pages.getItem(i).getView().findViewById(R.id.web_content)).getLastLoadedUrl();
                say("  page \"" + pages.getPageTitle(i) + "\" (" + url + "): " + page(url));
            }
        }
        ApiServer.stop();
    }
}
