/*
 * Shows a list of channels in a drop-down popup below a given view, no taller than half the
 * screen. The constructor runs three steps in a set order. initWindow creates the window and the
 * ListView and sets the height cap. setupAdapter needs that ListView and that cap to size the
 * popup to its rows. setupItemClick wires the taps. Tapping a row closes the popup, hides the
 * keyboard, and opens PlayerActivity for a channel that has a non-blank stream URL; otherwise a
 * toast appears. The activity passed in must be a BaseActivity, because the click handler casts
 * it.
 */
package com.elvato.flytv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.activity.PlayerActivity;
import com.elvato.flytv.adapter.ChannelMenuAdapter;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Channel;

import java.util.ArrayList;

/**
 * Channel search popup menu
 */
public class ChannelSearchPopup {

	/** Main components **/
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	/**
	 * The same list backs the adapter and the click lookup, so a row position is also an index
	 * into this list.
	 */
	private ArrayList<Channel> channels = null;
	/**
	 * Set to half the screen height in initWindow. setupAdapter uses it as the largest height the
	 * popup may take.
	 */
	private int popupHeight = 0;
	
	/** Context View **/
	private ListView listView = null;
	private ChannelMenuAdapter adapter = null;


	/**
	 * Constructor
	 */
	public ChannelSearchPopup(Activity activity, ArrayList<Channel> channels) {
		this.activity = activity;
		this.channels = channels;

		// init popup
		initWindow();

		// bind adapter
		setupAdapter();
		
		// bind event
		setupItemClick();
	}

	/************/
	// Get methods
	/***********/
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	/************/
	// Prepare methods
	/***********/
	private void initWindow() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// inflate menu layout
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the root's layout parameters but not attached to it; the popup window
		// becomes its parent.
		RelativeLayout mainLayout = (RelativeLayout) layoutInflater.inflate(R.layout.popup_search,
				(ViewGroup)activity.findViewById(R.id.layout_root),false);

		ScreenMetrics metrics = new ScreenMetrics(activity);

		
		// A screen 1920 pixels tall gives a cap of 960.
		popupHeight = metrics.getHeight() / 2;
		// Passing true makes the popup focusable, so it receives key input while shown.
		popupWindow = new PopupWindow(mainLayout,ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(mainLayout);

		// get list view
		listView = (ListView) mainLayout.findViewById(R.id.listview_menu);
		
		// API levels 11, 12 and 13 hide fast scroll
		int sdkVersion = AppController.getInstance().getSdkVersion();
		if(sdkVersion == Build.VERSION_CODES.HONEYCOMB
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		} else {
			listView.setFastScrollEnabled(true);
		}
	}

	/**
	 * Finds each row's natural height by measuring it with no size limit, then sizes the popup to
	 * the total.
	 */
	private void setupAdapter() {
		adapter = new ChannelMenuAdapter(activity, channels);
		listView.setAdapter(adapter);
		
		// recalculate popup height
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the reuse view makes the adapter build a fresh view for every row
			// once, just for measuring.
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		
		// Adds 10 pixels of extra room below the last row.
		totalHeight += 10;
		
		// Five rows of 120 pixels give 610, below a 960 cap, so the popup is 610 tall. Ten rows
		// give 1210, so the popup is held at 960 and the list scrolls.
		if(totalHeight >= popupHeight) {
			popupWindow.setHeight(popupHeight);
		} else {
			popupWindow.setHeight(totalHeight);
		}
	}
	
	private void setupItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// dismiss popup
				popupWindow.dismiss();
				
				// hide keyboard
				((BaseActivity)activity).hideKeyboardOnStart(activity);
				
				// Stops early when there is no list or the position is beyond it.
				if(channels == null || position >= channels.size()) return;
				Channel channel = channels.get(position);
				// A null channel, or a missing or whitespace-only stream URL, leads to the
				// "updating data" toast instead of the player.
				if(channel != null && channel.getStreamUrl() != null && channel.getStreamUrl().trim().length() != 0) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("channel", channel);
					// The player gets the channel as a Parcelable under "channel", with "is_event"
					// set to false.
					bundle.putBoolean("is_event", false);

					((BaseActivity)activity).launchActivityWithExtras(activity,
							PlayerActivity.class, bundle);
				} else {
					Toast.makeText(activity, 
							activity.getResources().getString(R.string.txt_updating_data),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/************/
	// Utils methods
	/***********/
	public void show(View parentView) {
		// Anchors the popup just below parentView at the height set in setupAdapter.
		popupWindow.showAsDropDown(parentView);
	}

}
