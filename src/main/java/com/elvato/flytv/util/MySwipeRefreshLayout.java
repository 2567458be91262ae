package com.elvato.flytv.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Swipe layout whose pull gesture never triggers a refresh; refreshing can still be started from
 * code.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	public MySwipeRefreshLayout(Context context) {
		super(context);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Always reports that the child can scroll up, so the pull gesture never starts a refresh.
	@Override
	public boolean canChildScrollUp() {
		return true;
	}

}
