/*
 * Wraps a PopupWindow holding a list of menu entries shown as a dropdown under an anchor view.
 * Construction inflates the layout and sizes the window from the SDK version and screen width,
 * then attaches a PopupMenuAdapter. Item click handling is left to callers through getListView and
 * getPopupWindow, and updateItem moves the highlighted row.
 */
package com.elvato.flytv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.PopupMenuAdapter;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.MenuEntry;

import java.util.List;

public class MenuPopup {
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private List<MenuEntry> menuItems = null;
	private ListView listView = null;
	private PopupMenuAdapter adapter = null;

	public MenuPopup(Activity activity, List<MenuEntry> menuItems) {
		super();
		this.activity = activity;
		this.menuItems = menuItems;

		this.setupPopup();
		this.setupAdapter();
	}

	/**
	 * No click listener is set in this class; callers attach one to this list.
	 */
	public ListView getListView() {
		return listView;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	// Popup view setup
	private void setupPopup() {
		DisplayMetrics dim = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dim);

		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(
				R.layout.popup_menu,
				(ViewGroup) activity.findViewById(R.id.layout_root), false);

		// SDK versions below 14 get a fixed width of 200 px. Others get half the screen width plus
		// 10; for example, 1080 px gives 550.
		if (AppController.getInstance().getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The 200 here is raw pixels, not scaled for screen density.
			popupWindow = new PopupWindow(layout, 200, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		} else {
			ScreenMetrics screenMetrics = new ScreenMetrics(activity);
			int bestWidth = screenMetrics.getWidth() / 2 + 10;
			popupWindow = new PopupWindow(layout, bestWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		// Touches outside the window are delivered to it, unlike in the film search popup, which
		// sets this to false.
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(layout);

		// List of menu entries
		listView = (ListView) layout.findViewById(R.id.listview_menu);
	}

	// Setup Adapter
	private void setupAdapter() {
		this.adapter = new PopupMenuAdapter(activity, menuItems);
		listView.setAdapter(adapter);
	}

	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
		}

	}

	/**
	 * The adapter stores the selected position and notifyDataSetChanged redraws the rows so the
	 * highlight moves; the position is not range-checked here.
	 */
	public void updateItem(int position) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
	}
}
