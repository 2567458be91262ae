/*
 * Shows a list of replay dates in a drop-down popup anchored below a view. The constructor calls
 * initWindow and then bindAdapter, because the adapter needs the ListView that initWindow finds in
 * the inflated layout. The popup is three quarters of the screen wide plus 20 pixels, and its
 * height wraps the content. No item click handler is set here; callers reach the list through
 * getListView to attach one, and close the popup with dismiss.
 */
package com.elvato.flytv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.ReplayDateAdapter;
import com.elvato.flytv.model.ReplayDate;

import java.util.List;

/**
 * Popup menu
 */
public class ReplayDatePopup {

	/** Main components **/
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	/**
	 * The same list is handed to the adapter, so row positions index into it.
	 */
	private List<ReplayDate> replayDates = null;
	
	/** Context View **/
	private ListView listView = null;
	private ReplayDateAdapter adapter = null;
	
    /**
     * Constructor
     */
    public ReplayDatePopup(Activity activity, List<ReplayDate> replayDates) {
    	this.activity = activity;
    	this.replayDates = replayDates;
    	
    	// init popup
    	initWindow();
    	
    	// bind adapter
    	bindAdapter();
    }
    
    /************/
    // Get methods
    /***********/
    public ListView getListView() {
    	// Lets the caller attach its own row handling, because this class sets none.
    	return listView;
    }
    
    /************/
    // Prepare methods
    /***********/
    private void initWindow() {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// inflate menu layout
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the root's layout parameters but not attached; the popup window becomes
		// its parent.
		RelativeLayout mainLayout = (RelativeLayout) layoutInflater.inflate(R.layout.popup_select_type,
				(ViewGroup)activity.findViewById(R.id.layout_root),false);
		
		ScreenMetrics metrics = new ScreenMetrics(activity);
		
		// create and setup popup
		popupWindow = new PopupWindow(mainLayout, metrics.getWidth() * 3 / 4 + 20,ViewGroup.LayoutParams.WRAP_CONTENT, true );
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		// Unlike the channel search popup, this one turns on outside touches.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(mainLayout);
		
		// get list view
		listView = (ListView) mainLayout.findViewById(R.id.listview_menu);
		// Gives rows the app's default pressed and selected background.
		listView.setSelector(R.drawable.bg_default_listview);
    }
    
    private void bindAdapter() {
    	adapter = new ReplayDateAdapter(activity, replayDates);
		listView.setAdapter(adapter);
    }
    
    /************/
    // Utils methods
    /***********/
    public void show(View parentView) {
    	// Opens the popup directly below parentView.
    	popupWindow.showAsDropDown(parentView);
    }
    
    public void dismiss() {
    	// PopupWindow.dismiss does nothing when the popup is not showing, so this can be called
    	// either way.
    	if(popupWindow != null) {
    		popupWindow.dismiss();
    	}
    }
	
}
