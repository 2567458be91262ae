package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the YouTube player API's player (a renderer): it plays nothing. It records every
 * video id it is told to load (getLoadedVideos) and, on the main looper, calls the state-change
 * listener with loading, loaded and started for an 11-character id of letters, digits, '-' and
 * '_', or with an error for any other id; the playback listener then hears that it plays.
 */
public class YouTubePlayer {

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public enum ErrorReason {
        NOT_PLAYABLE
    }

    public enum PlayerStyle {
        CHROMELESS
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> loadedVideos = new ArrayList<String>();
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;

    public void loadVideo(final String videoId) {
        loadedVideos.add(videoId);
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) stateListener.onLoading();
                if (videoId == null || !videoId.matches("[A-Za-z0-9_-]{11}")) {
                    if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                if (stateListener != null) {
                    stateListener.onLoaded(videoId);
                    stateListener.onVideoStarted();
                }
                if (playbackListener != null) playbackListener.onPlaying();
            }
        });
    }

    /** Every video id the player was told to load, in order (for tests). */
    public List<String> getLoadedVideos() {
        return loadedVideos;
    }

    public void setPlaybackEventListener(PlaybackEventListener l) {
        playbackListener = l;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener l) {
        stateListener = l;
    }

    public void setPlayerStyle(PlayerStyle style) {
    }

    public void setFullscreen(boolean fullscreen) {
    }
}
