package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's VideoView (a renderer): it plays nothing. It records the URI it is handed
 * (getVideoURI) and, on the main looper, reports prepared, buffering and info to its listeners for
 * a URI with a scheme, or an error for an empty one or one without a scheme.
 */
public class VideoView extends SurfaceView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer player = new MediaPlayer();
    private Uri uri;
    private int session;
    private boolean prepared, playing;
    private MediaController controller;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnBufferingUpdateListener onBuffering;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnInfoListener onInfo;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        stopPlayback();
        this.uri = uri;
        final int current = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                report(current);
            }
        });
    }

    /** The URI last handed to the player (for tests). */
    public Uri getVideoURI() {
        return uri;
    }

    private void report(int current) {
        boolean wellFormed = uri != null && !TextUtils.isEmpty(uri.getScheme())
                && !TextUtils.isEmpty(uri.getSchemeSpecificPart());
        if (!wellFormed) {
            if (onError != null) onError.onError(player, 1, 0);
            return;
        }
        prepared = true;
        if (onPrepared != null) onPrepared.onPrepared(player);
        if (current == session && onInfo != null) onInfo.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        if (current == session && onBuffering != null) onBuffering.onBufferingUpdate(player, 100);
        if (current == session && onInfo != null) onInfo.onInfo(player, MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED, 0);
        if (current == session && onInfo != null) onInfo.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
    }

    public void setVideoQuality(int quality) {
    }

    public void setVideoLayout(int layout, float aspectRatio) {
    }

    public void setMediaController(MediaController controller) {
        if (this.controller != null && this.controller != controller) this.controller.hide();
        this.controller = controller;
        if (controller != null) controller.setPlayer(this);
    }

    public void start() {
        playing = prepared;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        session++;
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
    }

    /** A touch shows or hides the controller; the touch stays with the screen below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null && prepared && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controller.isShowing()) controller.hide();
            else controller.show();
        }
        return false;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    /** A stream in the stand-in never ends, so it never reports completion. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfo = l;
    }
}
