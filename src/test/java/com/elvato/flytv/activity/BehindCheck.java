package com.elvato.flytv.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.ApiDataParser;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Per-test state: load() starts the server and runs SplashActivity's authentic-branch parsing on
 * its start-up answer; reset() clears the static state a test leaves behind.
 */
public final class BehindCheck {
    public static JSONObject load() throws Exception {
        reset();
        ApiServer.start();
        Context c = RuntimeEnvironment.getApplication();
        JSONObject a = new JSONObject(new HttpRequestClient(c).sendRequest(c.getString(R.string.url_startup), "POST",
                new ArrayList<NameValuePair>(Collections.singletonList(new NameValuePair("package_name", c.getPackageName())))).getResponse());
        assertTrue(ApiDataParser.saveCategories(ApiDataParser.optionalString(a, "category")));
        assertTrue(ApiDataParser.saveChannels(ApiDataParser.optionalString(a, "channel")));
        ApiDataParser.saveChannelsWithoutSchedule(ApiDataParser.optionalString(a, "event"));
        ApiDataParser.applyAppConfig(ApiDataParser.optionalString(a, "config"));
        ApiDataParser.parseUpdateInfo(ApiDataParser.optionalString(a, "appVersion"));
        return a;
    }

    /**
     * AppController's state, the home screen's instance and the animation library's running
     * animations (whose frames the looper's reset dropped) are static and outlive a test: each
     * test starts without them.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(AppController.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        ValueAnimator.clearAllAnimations();
    }

    /** Idles the main looper until done (background tasks run on real threads). */
    public static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
