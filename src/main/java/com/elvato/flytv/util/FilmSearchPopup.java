/*
 * Shows a dropdown list of films whose height fits its rows but never exceeds half the screen
 * height. Construction inflates the layout, attaches a FilmMenuAdapter and measures every row to
 * pick the window height, then wires the list handlers. A tap dismisses the popup, hides the
 * keyboard and opens the detail screen for films with a non-blank link; a long press shows the
 * film's content text in a dialog. The hosting activity must be a BaseActivity, because the tap
 * handler casts to it.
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
import com.elvato.flytv.activity.entertainment.FilmDetailActivity;
import com.elvato.flytv.adapter.FilmMenuAdapter;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.model.Film;

import java.util.ArrayList;

/**
 * A popup listing film search results below an anchor view. The constructor builds it completely;
 * show displays it.
 */
public class FilmSearchPopup {
	/**
	 * Created in setupPopup and resized in setupAdapter, so the constructor must call setupPopup
	 * first.
	 */
	private PopupWindow popupWindow = null;
	private Activity activity = null;
	private ArrayList<Film> films = null;
	private ListView listView = null;
	private FilmMenuAdapter adapter = null;

	/**
	 * Upper bound for the window height, set in setupPopup.
	 */
	private int popupHeight = 0;

	public FilmSearchPopup(Activity activity, ArrayList<Film> films) {
		super();
		this.activity = activity;
		this.films = films;

		this.setupPopup();
		this.setupAdapter();
		this.setupListeners();
	}

	// Popup view setup
	private void setupPopup() {
		DisplayMetrics dim = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dim);

		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
				R.layout.popup_search,
				(ViewGroup) activity.findViewById(R.id.layout_root), false);

        ScreenMetrics screenMetrics = new ScreenMetrics(activity);
        int screenHeight = screenMetrics.getHeight();

		// For example, a screen height of 1920 px gives a cap of 960 px.
		popupHeight = screenHeight / 2;

		// The last argument makes the window focusable, so it takes input focus while shown.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				popupHeight, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(layout);

		// List of found films
		listView = (ListView) layout.findViewById(R.id.listview_menu);

		// Fast scroll is turned off on API levels 11, 12 and 13
		final int sdkVersion = AppController.getInstance().getSdkVersion();
		switch (sdkVersion) {
		case Build.VERSION_CODES.HONEYCOMB:
		case Build.VERSION_CODES.HONEYCOMB_MR1:
		case Build.VERSION_CODES.HONEYCOMB_MR2:
			listView.setFastScrollEnabled(false);
			break;
		default:
			listView.setFastScrollEnabled(true);
			break;
		}
	}

	// Setup Adapter
	private void setupAdapter() {
		this.adapter = new FilmMenuAdapter(activity, films);
		listView.setAdapter(adapter);

		int totalHeight = 0;

		// Every row is created and measured with UNSPECIFIED specs, giving its natural height;
		// this work grows with the number of films.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED));

			totalHeight += listItem.getMeasuredHeight();
		}

		totalHeight += 10;// extra padding

		// For example, three rows of 120 px give 360 + 10 = 370, used as is under a 960 px cap;
		// rows adding up past 960 are capped and the list scrolls.
		if (totalHeight >= popupHeight) {
			popupWindow.setHeight(popupHeight);
		} else {
			popupWindow.setHeight(totalHeight);
		}
	}

	// Setup Listeners
	private void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// dismiss Popup menu
				popupWindow.dismiss();

				// hide keyboard
				((BaseActivity) activity).hideKeyboardOnStart(activity);

				// Launch Entertainment details activity
				if (films != null && films.size() > position) {
					// The size check skips taps when films is null or shorter than the adapter's
					// rows.
					Film film = films.get(position);

					// A null or blank link shows an "updating data" toast instead of opening the
					// detail screen.
					if (film.getLink() != null
							&& !film.getLink().trim().equals("")) {
						// add selected film to bundle
						final Bundle bundle = new Bundle();
						bundle.putParcelable("film", film);

						// launch new activity
						((BaseActivity) activity).launchActivityForResultWithExtras(
								activity,
								FilmDetailActivity.class, bundle,
								102);
					}

					else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.txt_updating_data),
										Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The handler returns true in every case, so the long press is consumed even when
				// no dialog appears.
				if (films != null && films.size() > position) {
					Film film = films.get(position);
					String message = film.getContent();
					String title = film.getTitle();

					// Films without content text, such as those built by parseSimpleFilms with
					// null content, show no dialog.
					if (message != null && !message.equals("")) {
						showMessageDialog(title, message);
					}
				}

				return true;
			}
		});
	}

	/**
	 * Call after construction; the anchor must be attached to a window.
	 */
	public void show(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	private void showMessageDialog(String dialogTitle, String dialogContent) {
		// Only a confirm button is given and both callbacks are empty, so the dialog just closes.
		DialogFactory.createAlertDialog(activity, dialogTitle, null,
				activity.getString(R.string.txt_ok), dialogContent,
				false, true, new ActionListener() {

			@Override
			public void onDismiss() {
			}

			@Override
			public void onConfirm() {
			}
		});
	}
}
