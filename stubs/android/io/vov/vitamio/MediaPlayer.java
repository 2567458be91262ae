package io.vov.vitamio;

import android.view.SurfaceHolder;

/**
 * Stand-in for Vitamio's MediaPlayer (a renderer): it decodes nothing. It carries the constants and
 * listener interfaces the app uses and ignores the settings it is given; VideoView reports through it.
 */
public class MediaPlayer {
    public static final int VIDEOQUALITY_HIGH = 16;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public void setPlaybackSpeed(float speed) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /** The stand-in reports a 16:9 picture. */
    public int getVideoWidth() {
        return 640;
    }

    public int getVideoHeight() {
        return 360;
    }
}
