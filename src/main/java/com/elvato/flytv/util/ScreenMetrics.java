/*
 * Reads the default display's pixel width and height once, in the constructor, and returns them
 * through getters. A later rotation or resize is not reflected in the stored values.
 */
package com.elvato.flytv.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {

	private Context context = null;

	private int width;
	private int height;

	public ScreenMetrics(Context context) {
		this.context = context;
		WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
