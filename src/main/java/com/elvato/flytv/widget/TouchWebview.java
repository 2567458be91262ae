package com.elvato.flytv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that the film detail layout holds for the film's content; the screen uses only the
 * WebView API on it.
 */
public class TouchWebview extends WebView {

	public TouchWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
