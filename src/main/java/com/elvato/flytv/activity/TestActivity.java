/*
 * Plays a fixed RTMP stream in a Vitamio VideoView and turns vertical swipes into volume or
 * brightness changes. onTouchEvent records the start point and starting volume on ACTION_DOWN. On
 * mostly vertical moves it sends the right half of the screen to adjustVolume and the left half to
 * adjustBrightness. touchAction locks the gesture to whichever kind first changed something, until
 * the next down event. Each change shows a short text overlay, and ActivityHandler hides it when
 * the delayed OVERLAY_HIDE message arrives.
 */
package com.elvato.flytv.activity;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppLogger;
import com.elvato.flytv.util.WeakHandler;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

public class TestActivity extends AppCompatActivity {

    private float touchStartY;
    private float touchStartX;
    private AudioManager audioManager;
    private int maxVolume;
    private float startVolume;
    private float startBrightness;
    private int screenMinSize;
    private int touchAction;

    private boolean isFirstBrightnessChange = true;

    private TextView overlayInfoView;
    private VideoView videoView;

    /**
     * Handle messages which creates on UI
     */
    private static class ActivityHandler extends WeakHandler<TestActivity> {
        public ActivityHandler(TestActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference may be null once the activity is gone, and then the message is
            // ignored.
            TestActivity activity = getReference();
            if (activity != null)
                switch (msg.what) {
                    case TestActivity.OVERLAY_HIDE:
                        activity.hideOverlayInfo();
                        break;

                    case TestActivity.LAST_PLAYED_MEDIA:
                        activity.finish();
                        break;
                }
        }
    }

    private final static int OVERLAY_HIDE = 4;
    private final static int LAST_PLAYED_MEDIA = 6;
    /**
     * Built during construction, so it uses the looper of the thread that constructs the activity.
     */
    private final Handler overlayHandler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initPlayer();
    }

    private void initPlayer() {
        overlayInfoView = (TextView) findViewById(R.id.player_overlay_info);
        videoView = (VideoView) findViewById(R.id.video_player);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The maximum music-stream volume is the scale that swipe distance is mapped onto.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        String linkPlay = "rtmp://203.0.113.58/vod//mp4:premier28072015.mp4";

        videoView.setVideoURI(Uri.parse(linkPlay));
        videoView.requestFocus();

        // Playback starts only after the player reports it is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });


    }

    /**
     * Do volume touch.
     */
    private void adjustVolume(float yChanged) {
        if (touchAction == TOUCH_NONE
                || touchAction == TOUCH_VOLUME) {
            // Uses total movement since the down event added to startVolume, not accumulated
            // steps. With screenMinSize 1080 and maxVolume 15, a swipe up of 360 px gives delta 5,
            // and the result is clamped to 0..15. The gesture locks to volume only once delta is
            // non-zero.
            int delta = -(int) (yChanged / screenMinSize * maxVolume);
            int vol = (int) Math.min(
                    Math.max(startVolume + delta, 0), maxVolume);
            if (delta != 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

                touchAction = TOUCH_VOLUME;

                showOverlayInfo("volume\u00A0" + vol, 1000);
            }

        }

    }

    /**
     * brightness touch.
     */
    private void adjustBrightness(float yChanged) {
        AppLogger.log("doBrightnessTouch", "mTouchAction = " + touchAction + " _y_changed= "
                + yChanged);

        /* Only in the touch action these are allowed change the brightness */
        if (touchAction == TOUCH_BRIGHTNESS
                || touchAction == TOUCH_NONE) {

            // The first brightness change in this activity's life copies the system brightness
            // (0..255 scaled to 0..1) into the window. The starting value then matches the screen
            // instead of the window's default of no override.
            if (isFirstBrightnessChange)
                saveBrightness();

            // startBrightness is read only on the first move of a gesture, so later moves measure
            // from the same base.
            if (touchAction == TOUCH_NONE)
                startBrightness = getWindow().getAttributes().screenBrightness;
            touchAction = TOUCH_BRIGHTNESS;
            // For example, with screenMinSize 1080, a 1080 px swipe up gives delta 0.07, so 0.5
            // becomes 0.57 within the 0.01..1 clamp. The overlay then shows round(0.57 * 15) = 9.
            float delta = -yChanged / screenMinSize * 0.07f;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            float brightness = Math
                    .min(Math.max(startBrightness + delta, 0.01f), 1);
            lp.screenBrightness = brightness;
            getWindow().setAttributes(lp);
            showOverlayInfo("brightness\u00A0"
                    + Math.round(lp.screenBrightness * 15), 1000);
        }

    }

    private void saveBrightness() {
        float brightness;
        try {
            brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Settings.SettingNotFoundException e) {
            // If the system setting is missing, 0.01 is used, the lowest value the clamp allows.
            brightness = 0.01f;
            e.printStackTrace();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);

        this.isFirstBrightnessChange = false;
    }

    /**
     * Show text in the info view for "duration" milliseconds
     */
    private void showOverlayInfo(String text, int duration) {
        if (overlayInfoView != null) {
            overlayInfoView.setVisibility(View.VISIBLE);
            overlayInfoView.setText(text);
            // Clearing any pending hide before sending a new one keeps the overlay up until
            // duration ms after the last change.
            overlayHandler.removeMessages(OVERLAY_HIDE);
            overlayHandler.sendEmptyMessageDelayed(OVERLAY_HIDE, duration);
        }
    }

    /**
     * hide the info view with "fade out" transition
     */
    private void hideOverlayInfo() {
        // The fade plays only when the view is currently visible. Either way the view ends
        // invisible.
        if (overlayInfoView.getVisibility() == View.VISIBLE)
            overlayInfoView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        overlayInfoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DisplayMetrics screen = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screen);
        // The shorter screen side is measured once, on the first touch, and then reused.
        if (this.screenMinSize == 0) {
            this.screenMinSize = Math.min(screen.widthPixels,
                    screen.heightPixels);
        }

        // Computed before the switch, so on ACTION_DOWN these values use the previous gesture's
        // start point, but they are read only on moves. With xChanged 0, float division gives
        // Infinity and counts as vertical, while 0/0 gives NaN and fails the test.
        float yChanged = event.getRawY() - touchStartY;
        float xChanged = event.getRawX() - touchStartX;
        float tan = Math.abs(yChanged / xChanged);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                touchAction = TOUCH_NONE;
                touchStartX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A ratio above 2 means vertical movement more than twice the horizontal. A start
                // exactly at the middle column matches neither half.
                if (tan > 2) {
                    // vertical move: right half changes volume, left half brightness
                    if ((int) touchStartX > screen.widthPixels / 2) {
                        adjustVolume(yChanged);
                    }
                    if ((int) touchStartX < screen.widthPixels / 2) {
                        adjustBrightness(yChanged);
                    }
                }
                break;
        }

        // Reports the event as handled once a volume or brightness gesture has taken over.
        return touchAction != TOUCH_NONE;

    }

    /**
     * States for touchAction: reset to TOUCH_NONE on each down, and set to one of the other two by
     * the first effective change.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
}
