package io.vov.vitamio.utils;

/** Stand-in for the Vitamio fork's play/pause-button callback of its MediaController. */
public interface OnPlayPauseListener {
    void setOnClickPlayPauseListener(boolean playing);
}
