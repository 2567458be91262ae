package io.vov.vitamio.utils;

/** Stand-in for the Vitamio fork's zoom-button callback of its MediaController. */
public interface OnZoomStretchListener {
    void setOnClickZoomStretchListener();
}
