package com.elvato.flytv.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elvato.flytv.server.ApiServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationHelperTest {

    @Test
    public void sendsTheIdToTheServerAndStoresIt() throws Exception {
        ApiServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        new GcmRegistrationHelper(activity.getApplicationContext(), activity).register();

        SharedPreferences prefs = activity.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        for (int i = 0; i < 100 && !prefs.contains("registration_id"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("regid-YOUR_GCM_SENDER_ID", prefs.getString("registration_id", ""));
        assertEquals(1, prefs.getInt("appVersion", 0));
        JSONArray registered = ApiServer.data().getJSONArray("gcm");
        assertEquals("regid-YOUR_GCM_SENDER_ID", registered.getJSONObject(registered.length() - 1).getString("gcm_regid"));
        assertEquals("358240051111110", registered.getJSONObject(registered.length() - 1).getString("serial_number"));
    }
}
