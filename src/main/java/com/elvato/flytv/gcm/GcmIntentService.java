/*
 * Turns incoming GCM messages into system notifications on the IntentService worker thread.
 * onHandleIntent returns early unless the "enable_notification" setting (default true) is on and
 * the intent is a non-empty data message; it then hands the extras to dispatchMessage. The "type"
 * extra picks either a plain notification that opens SplashActivity or a link notification whose
 * large icon is first downloaded from the "icon" URL on a background task. Both kinds take their
 * ids from the shared static counter notificationId, so each new notification is added alongside
 * the earlier ones.
 */
package com.elvato.flytv.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.MainActivity;
import com.elvato.flytv.activity.SplashActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GcmIntentService extends IntentService {
    /**
     * Static, so the count carries over between service runs within one process; it starts again
     * at 1 when the process restarts.
     */
    public static int notificationId = 1;
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = getSharedPreferences("prefs_setting", Context.MODE_PRIVATE);
        // A missing setting counts as enabled, so notifications show until the user turns them
        // off.
        boolean notifEnable = preferences.getBoolean("enable_notification", true);

        if (notifEnable) {
            // Get intent
            Bundle bundle = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // Show notification
            if (!bundle.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                try {
                    // Any exception while building a notification is caught and logged here, so
                    // the wakeful completion below still runs.
                    dispatchMessage(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs whether or not a notification was shown, so every delivered intent reaches this
        // completion call.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void dispatchMessage(Bundle bundle) {
        // Stays 1 when "type" is not a number. For example "2" gives the icon notification, "abc"
        // fails to parse and gives the simple one, and a missing or blank type returns before any
        // notification is made.
        int notifType = 1;

        try {
            String inputType = bundle.getString("type");

            if (inputType == null || inputType.trim().equals("")) {
                // Input type is null
                return;
            }

            notifType = Integer.parseInt(bundle.getString("type"));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (notifType == 1) {
            showSimpleNotification(bundle);
        } else {
            showRemoteIconNotification(bundle);
        }
    }

    @SuppressLint("NewApi")
    private void showRemoteIconNotification(final Bundle bundle) {

        // Allow network access on the current thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Get url icon server
        final String iconUrl = bundle.getString("icon");

        // The download runs on a background thread and onPostExecute runs on the main thread. A
        // failed download returns null, and the link notification is then shown without a large
        // icon.
        AsyncTask<Void, Void, Bitmap> taskLoadIcon = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap icon = null;
                HttpURLConnection urlConnection = null;

                try {
                    URL url = new URL(iconUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setDoInput(true);
                    // The connect timeout is in milliseconds: 20 * 1000 is 20 seconds.
                    urlConnection.setConnectTimeout(20 * 1000);
                    urlConnection.connect();

                    InputStream input = urlConnection.getInputStream();
                    icon = BitmapFactory.decodeStream(input);
                    input.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return icon;
            }

            @Override
            protected void onPostExecute(Bitmap icon) {
                onIconLoaded(icon);
            }

            protected void onIconLoaded(Bitmap icon) {
                super.onPostExecute(icon);
                showLinkNotification(bundle, icon);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later the thread pool executor is used explicitly, so this download
            // can run in parallel with other AsyncTasks.
            taskLoadIcon.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            taskLoadIcon.execute();
        }
    }

    private void showSimpleNotification(Bundle bundle) {
        String title = bundle.getString("title");

        // A missing or empty title means no notification; the message itself may be null.
        if (title == null || title.equals("")) {
            return;
        }

        String message = bundle.getString("message");

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Uri soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099648");
        // The light blinks blue 500 ms on and 500 ms off. The vibration pattern waits 600 ms,
        // vibrates 100 ms, pauses 600 ms and then vibrates 300 ms.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(Color.BLUE, 500, 500)
                .setVibrate(new long[]{600, 100, 600, 300})
                .setSound(soundUri);

        // A tap opens SplashActivity only when MainActivity.getInstance() returns null; otherwise
        // the notification carries no content intent.
        if (MainActivity.getInstance() == null) {
            builder.setContentIntent(pendingIntent);
        }

        notificationManager.notify(notificationId, builder.build());
        // Incrementing after each notify gives the next notification a new id, so it does not
        // replace this one.
        ++notificationId;
    }

    private void showLinkNotification(Bundle bundle, Bitmap icon) {

        String title = bundle.getString("title");
        String link = bundle.getString("link");

        // Both a title and a link are required; if either is missing or empty, nothing is shown.
        if (title == null || title.equals("") || link == null || link.equals("")) {
            return;
        }

        String message = bundle.getString("message");
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Add intent to get link
        Intent linkIntent = null;
        try {
            linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        PendingIntent pendingIntent;
        // The intent's data is its link URL, so notifications with different links get separate
        // PendingIntents even though they share request code 0.
        pendingIntent = PendingIntent.getActivity(GcmIntentService.this, 0, linkIntent, 0);

        Uri soundUri;
        NotificationCompat.Builder builder;

        soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/2131099648");
        builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true)
                .setLights(Color.BLUE, 500, 500)
                .setVibrate(new long[] {600, 100, 600, 300})
                .setSound(soundUri);

        builder.setContentIntent(pendingIntent);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }

        notificationManager.notify(notificationId, builder.build());
        ++notificationId;
    }
}
