/*
 * The play/pause click reads and drives the VideoView handed over through setPlayer, so
 * VideoView.setMediaController must come before any click or show.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;

/**
 * Stand-in for the Vitamio fork's MediaController: a bar laid over the bottom of the screen with
 * the title, a play/pause and a zoom button. VideoView shows and hides it on a touch.
 */
public class MediaController extends LinearLayout {
    private final TextView title;
    private final Button playPause;
    private VideoView player;
    private boolean htmlTitle;
    private OnZoomStretchListener zoomListener;
    private OnPlayPauseListener playPauseListener;
    private OnHiddenListener hiddenListener;
    private OnShownListener shownListener;

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnShownListener {
        void onShown();
    }

    /** The flag the app passes (false for live channels, true for films) changes nothing here. */
    public MediaController(Context context, boolean flag) {
        super(context);
        setVisibility(GONE);
        title = new TextView(context);
        addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        playPause = new Button(context);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean playing = !player.isPlaying();
                if (playing) player.start();
                else player.pause();
                updatePlayPause();
                if (playPauseListener != null) playPauseListener.setOnClickPlayPauseListener(playing);
            }
        });
        addView(playPause);
        Button zoom = new Button(context);
        zoom.setText("Zoom");
        zoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomListener != null) zoomListener.setOnClickZoomStretchListener();
            }
        });
        addView(zoom);
    }

    void setPlayer(VideoView player) {
        this.player = player;
    }

    private void updatePlayPause() {
        playPause.setText(player.isPlaying() ? "Pause" : "Play");
    }

    /**
     * The bar is added to the window's content frame on the first show; if that frame is not a
     * FrameLayout, it stays hidden and the listener isn't called. Vitamio's controller hides
     * itself after a timeout, but this one stays until hide().
     */
    void show() {
        if (getParent() == null) {
            View content = player.getRootView().findViewById(android.R.id.content);
            if (!(content instanceof FrameLayout)) return;
            ((FrameLayout) content).addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        updatePlayPause();
        setVisibility(VISIBLE);
        if (shownListener != null) shownListener.onShown();
    }

    void hide() {
        if (!isShowing()) return;
        setVisibility(GONE);
        if (hiddenListener != null) hiddenListener.onHidden();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getParent() != null;
    }

    public void setIsHtmlFileName(boolean html) {
        htmlTitle = html;
    }

    /**
     * The HTML flag is read here, so setIsHtmlFileName must come first to take effect.
     */
    public void setFileName(String name) {
        title.setText(htmlTitle ? Html.fromHtml(name) : name);
    }

    public void setOnZoomStretchListener(OnZoomStretchListener l) {
        zoomListener = l;
    }

    public void setOnPlayPauseListener(OnPlayPauseListener l) {
        playPauseListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        hiddenListener = l;
    }

    public void setOnShownListener(OnShownListener l) {
        shownListener = l;
    }
}
