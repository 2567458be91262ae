/*
 * The open state lives in one flag that toggle() flips, and slideContent() reads it together with
 * mode and behindWidth. Width and mode changes therefore reposition open content at once, but
 * nothing slides until attachToActivity has set the content.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Working replacement for the SlidingMenu library: it takes the activity's window content and
 * keeps a menu view beside it, on the left or the right. Showing the menu slides the content
 * aside by the menu's width; toggle() shows or hides it and tells the listeners. Swiping,
 * shadow and fading are not reproduced.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuFrame;
    private View content;
    private int mode = LEFT;
    private int behindWidth;
    private boolean showing;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(GONE);
        addView(menuFrame);
        setBehindWidth(context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
    }

    /**
     * The library's setMode throws for a mode other than LEFT, RIGHT or LEFT_RIGHT; this one
     * accepts any value and treats every value but LEFT as right.
     */
    public void setMode(int mode) {
        this.mode = mode;
        setBehindWidth(behindWidth);
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        menuFrame.setLayoutParams(new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                mode == LEFT ? Gravity.LEFT : Gravity.RIGHT));
        slideContent();
    }

    /** The menu leaves this much of the screen to the content. */
    public void setBehindOffsetRes(int resId) {
        setBehindWidth(getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(resId));
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, true);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    /**
     * The library's toggle animates the slide, while this one moves the content at once and calls
     * the listener immediately.
     */
    public void toggle() {
        showing = !showing;
        menuFrame.setVisibility(showing ? VISIBLE : GONE);
        slideContent();
        if (showing && openedListener != null) openedListener.onOpened();
        if (!showing && closedListener != null) closedListener.onClosed();
    }

    private void slideContent() {
        if (content != null)
            content.setTranslationX(!showing ? 0 : mode == LEFT ? behindWidth : -behindWidth);
    }

    public void setOnOpenedListener(OnOpenedListener l) {
        openedListener = l;
    }

    public void setOnClosedListener(OnClosedListener l) {
        closedListener = l;
    }
}
