/*
 * Shows a fixed grid of five entertainment sections and opens the matching screen for a tapped
 * one. setupItems builds the items with type codes 1 to 5 and binds them through an adapter. The
 * click listener reads the tapped item's type and launches the replay or film screen directly, or
 * launches the shared category screen with a title and two encoded URL strings for its category
 * and list requests. Long presses are consumed with no action. The host must be MainActivity,
 * because clicks cast the activity to it.
 */
package com.elvato.flytv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.EntertainmentAdapter;
import com.elvato.flytv.activity.MainActivity;
import com.elvato.flytv.activity.entertainment.FilmListActivity;
import com.elvato.flytv.activity.entertainment.ReplayCategoryActivity;
import com.elvato.flytv.activity.entertainment.TVShowCategoryActivity;
import com.elvato.flytv.model.EntertainmentItem;

import java.util.ArrayList;

public class EntertainmentFragment extends Fragment {
	private View rootView;
	private GridView gridView;
	private ArrayList<EntertainmentItem> items;
	private EntertainmentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is built, and rootView and gridView stay null.
		if (container == null){
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_entertainment, container, false);
		bindViews();
		setupItems();
		setupListeners();
		return rootView;
	}

	private void bindViews() {
		gridView = (GridView) rootView.findViewById(R.id.grid_content);
	}

	private void setupItems() {
		// The first constructor argument is the type code that the click switch reads; list order
		// sets grid position, so position 0 holds type 1.
		items = new ArrayList<EntertainmentItem>();
		items.add(new EntertainmentItem(1, getActivity().getString(R.string.txt_entertainment_replay),
				R.drawable.ic_replay, R.drawable.bg_entertainment_item_1));

		items.add(new EntertainmentItem(2, getActivity().getString(R.string.txt_entertainment_film),
				R.drawable.ic_film, R.drawable.bg_entertainment_item_2));

		items.add(new EntertainmentItem(3, getActivity().getString(R.string.txt_entertainment_cartoon),
				R.drawable.ic_cartoon, R.drawable.bg_entertainment_item_3));

		items.add(new EntertainmentItem(4, getActivity().getString(R.string.txt_entertainment_tv_show),
				R.drawable.ic_tv_show, R.drawable.bg_entertainment_item_4));

		items.add(new EntertainmentItem(5, getActivity().getString(R.string.txt_entertainment_football_video),
				R.drawable.ic_football, R.drawable.bg_entertainment_item_5));

		adapter = new EntertainmentAdapter(getActivity(), items);
		gridView.setAdapter(adapter);
	}

	private void setupListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions past the list: with five items, position 5 returns at once.
				if (items.size() <= position) {
					return;
				}
				int type = items.get(position).getType();
				// The bundle is created for every click but filled only for types 3 to 5; types 1
				// and 2 launch without extras.
				Bundle data = new Bundle();
				switch (type) {
				case 1:
					((MainActivity) getActivity()).launchActivity(getActivity(), ReplayCategoryActivity.class);
					break;

				case 2:
					((MainActivity) getActivity()).launchActivity(getActivity(), FilmListActivity.class);
					break;

				case 3:
					// Cartoon, TV show and football video all open TVShowCategoryActivity and
					// differ only in the title and the two URL strings.
					data.putString("screen_title", getString(R.string.txt_entertainment_cartoon));
					// The URL strings are stored encoded and passed on unchanged.
					data.putString("url_category", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC9jYXJ0b29uX2NhdGVnb3J5X2xpc3QucGhw");
					data.putString("url_list", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC9jYXJ0b29uX2xpc3QucGhw");
					((MainActivity) getActivity()).launchActivityWithExtras(getActivity(), TVShowCategoryActivity.class, data);
					break;

				case 4:
					data.putString("screen_title", getString(R.string.txt_entertainment_tv_show));
					data.putString("url_category", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC90dnNob3dfY2F0ZWdvcnlfbGlzdC5waHA=");
					data.putString("url_list", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC90dnNob3dfbGlzdC5waHA=");
					((MainActivity) getActivity()).launchActivityWithExtras(getActivity(), TVShowCategoryActivity.class, data);
					break;

				case 5:
					data.putString("screen_title", getString(R.string.txt_entertainment_football_video));
					data.putString("url_category", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC9mb290YmFsbF92aWRlb19jYXRlZ29yeS5waHA=");
					data.putString("url_list", "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC9mb290YmFsbF92aWRlb19saXN0LnBocA==");
					// Only the football section sets this flag, which lets the shared screen tell
					// it apart.
					data.putBoolean("football_video_type", true);
					((MainActivity) getActivity()).launchActivityWithExtras(getActivity(), TVShowCategoryActivity.class, data);
					break;

				// An unknown type code does nothing.
				default:
					break;
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true marks the long press as handled, with no action taken.
				return true;
			}
		});
	}

}
