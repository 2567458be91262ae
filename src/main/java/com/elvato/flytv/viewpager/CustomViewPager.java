/*
 * Turns finger paging on or off at runtime; setSwipeEnable flips a flag that both touch hooks read
 * on every event.
 */
package com.elvato.flytv.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be turned off; setCurrentItem still works.
 */
public class CustomViewPager extends ViewPager {
	private boolean swipeEnable = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeEnable(boolean swipeEnable) {
		this.swipeEnable = swipeEnable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With swipe off, false short-circuits before ViewPager sees the event, so the pager
		// neither steals drags from its children nor scrolls itself.
		return swipeEnable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnable && super.onTouchEvent(event);
	}
}
