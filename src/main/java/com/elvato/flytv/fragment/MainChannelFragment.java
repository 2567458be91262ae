/*
 * Shows every channel from AppController on the home screen, either as one tab per category in a
 * ViewPager or as a single grid split into category sections. onCreateView reads whether the adult
 * category may be shown, copies AppController's categories and channels, and picks the layout from
 * the display_type preference. Both layouts also collect the user's favourite channels from
 * ChannelFavorites and pass them to MainActivity. A tap on a grid channel opens PlayerActivity, a
 * long press opens ChannelContextMenu, and a tap on the empty-data message restarts the app when
 * the network is available.
 */
package com.elvato.flytv.fragment;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.elvato.flytv.R;
import com.elvato.flytv.adapter.ChannelGridAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.activity.MainActivity;
import com.elvato.flytv.activity.PlayerActivity;
import com.elvato.flytv.activity.SplashActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.listener.ChannelActionListener;
import com.elvato.flytv.model.Category;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.util.ChannelContextMenu;
import com.elvato.flytv.util.ChannelFavorites;
import com.elvato.flytv.viewpager.CategoryPagerAdapter;

import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Main fragment shows all channels at home screen
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainChannelFragment extends Fragment {

	/**
	 * Views
	 */
	private View rootView;
	private ProgressBar progressBar;
	private TextView networkText;
	private GridView gridView;

	/**
	 * Adapter and data sources
	 */
	private ChannelGridAdapter gridAdapter;
	private ArrayList<Channel> channels;
	private ArrayList<Category> categories;
	/**
	 * Read from AppController.isAdultEnabled in loadSettings; when false, category 9 and its
	 * channels are kept out of the tabs, the grid and the favourites.
	 */
	private boolean showAllCategories = false;
	/**
	 * Reused by every setupGrid call, which clears it first; each entry marks the grid position
	 * where a category header goes.
	 */
	private ArrayList<SimpleSectionedGridAdapter.Section> sections = new ArrayList<SimpleSectionedGridAdapter.Section>();

	/**
	 * Views for tabs with View Pager
	 */
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ArrayList<String> tabTitles;
	private CategoryPagerAdapter pagerAdapter;
	/**
	 * setupTabs replaces this and tabTitles with new lists on each run; page i belongs to title i.
	 */
	private List<Fragment> fragments = new Vector<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_main_channel, container,
				false);
		// Any exception during setup is only printed, so the returned view may be only partly
		// configured, for example with no listeners if loadData throws.
		try {
			checkRestart();
			initViews();
			loadSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/*
	 * Schedule a restart through SplashActivity and kill the process if the
	 * fragment is not attached
	 */
	private void checkRestart() {
		// A detached fragment has no activity to load data into, so the app schedules
		// SplashActivity one second ahead with a replacing PendingIntent and ends its process;
		// otherwise setup goes on.
		if (!isAdded()) {
			Intent mStartActivity = new Intent(AppController.getContext(),
					SplashActivity.class);
			int mPendingIntentId = 123456;
			PendingIntent mPendingIntent = PendingIntent.getActivity(AppController
					.getContext(), mPendingIntentId, mStartActivity,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) AppController.getContext()
					.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					mPendingIntent);
			System.exit(0);
		}
	}

	/*
	 * Init Views
	 */
	private void initViews() {
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		networkText = (TextView) rootView.findViewById(R.id.textview_network);
		gridView = (GridView) rootView.findViewById(R.id.grid_content);

		// Fast scroll stays off on Android 3.x
		int version = AppController.getInstance().getSdkVersion();
		if (version == Build.VERSION_CODES.HONEYCOMB
				|| version == Build.VERSION_CODES.HONEYCOMB_MR1
				|| version == Build.VERSION_CODES.HONEYCOMB_MR2) {
			gridView.setFastScrollEnabled(false);
		} else {
			gridView.setFastScrollEnabled(true);
		}

		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.channels_tabs);
		viewPager = (ViewPager) rootView.findViewById((R.id.channel_pager));

		// Set tab strip views
		tabStrip.setIndicatorColorResource(R.color.color_tab_strip_indicator);
		tabStrip.setIndicatorHeight(6);
		tabStrip.setTextColorResource(R.color.color_tabs_item);
		tabStrip.setAllCaps(false);
	}

	/*
	 * Load current settings
	 */
	private void loadSettings() {
		// Must be read before updateViews, since loadData, setupTabs and setupGrid all branch on
		// it.
		showAllCategories = AppController.getInstance().isAdultEnabled();
		updateViews();
	}

	/*
	 * Show progress bar + set up listener
	 */
	private synchronized void updateViews() {
		progressBar.setVisibility(View.VISIBLE);
		networkText.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);

		progressBar.setVisibility(View.GONE);
		loadData();
		// setListeners comes after loadData because the grid listener can only be attached once
		// setupGrid has created gridAdapter.
		setListeners();
	}

	/*
	 * Find the category from list of categories according to id
	 */
	public Category findCategory(int id) {
		// Linear scan that returns the first category with the id, or null when the list is unset
		// or nothing matches.
		if (categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getId() == id) {
					return categories.get(i);
				}
			}

		}
		return null;
	}

	/*
	 * Load categories and channels from AppController and show them as tabs or
	 * as a grid, depending on the display type in the settings
	 */
	private void loadData() {
		ArrayList<Category> currentCategories = AppController.getInstance()
				.getCategories();
		ArrayList<Channel> currentChannels = AppController.getInstance().getChannels();
		// If either source is null or empty, the tabs and grid stay hidden and only the empty-data
		// message shows.
		if (currentCategories == null || currentChannels == null
				|| currentCategories.size() == 0 || currentChannels.size() == 0) {
			gridView.setVisibility(View.GONE);
			showEmptyMessage();
		} else {
			// Copying into new lists lets setupTabs reverse and remove entries without changing
			// the lists AppController holds.
			categories = new ArrayList<Category>();
			channels = new ArrayList<Channel>();
			
			categories.addAll(currentCategories);
			channels.addAll(currentChannels);

			if (categories == null || channels == null || categories.size()==0 || channels.size()==0) {
				gridView.setVisibility(View.GONE);
				showEmptyMessage();
			} else {

			// Category 9 is the adult (18+) category
			if (!showAllCategories) {
				// Because of the break, only the first category with id 9 is removed.
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).getId() == 9) {
						categories.remove(i);
						break;
					}
				}
			}

			SharedPreferences pref = getActivity().getSharedPreferences(
					"prefs_setting", Context.MODE_PRIVATE);
			// display_type is 1 when it was never saved; 1 selects tabs, and any other value
			// selects the grid.
			int displayType = pref.getInt(
					"display_type",
					1);
			if (displayType == 1) {
				tabStrip.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				setupTabs();
			} else {
				gridView.setVisibility(View.VISIBLE);
				setupGrid();
			}
			}
		}
	}

	/*
	 * Setup tabs, each tab is a fragment
	 */
	private void setupTabs() {
		tabStrip.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);

		tabTitles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();

		// The list is reversed and then walked from its last index down to 0, so channels are
		// visited in AppController's order, while channels.remove(k) drops matches without
		// shifting the indexes still to be visited.
		Collections.reverse(channels);
		ArrayList<Channel> favoriteChannels = new ArrayList<Channel>();
		ChannelFavorites favs = new ChannelFavorites(getActivity());
		ArrayList<Integer> favorite_ids = favs.getChannelIds();
		List<Channel> filteredChannels;
		for (int i = 0; i < categories.size(); i++) {
			Category category = categories.get(i);
			ChannelFragment fragment;
			Bundle args;
			if (showAllCategories) { // every category, the adult one too
				tabTitles.add(category.getName());
				filteredChannels = new ArrayList<Channel>();
				// Each matched channel is removed, so it lands in at most one tab and later
				// categories scan fewer channels.
				for (int k = channels.size() - 1; k >= 0; k--) {
					Channel channel = channels.get(k);
					// Check favorites tab
					if (favorite_ids != null) {
						// A found id is removed from favorite_ids, so a favourite is added once
						// even though the check repeats on every category pass; for example, ids
						// [5, 7] become [5] once channel 7 is seen in the first pass.
						for (int j = 0; j < favorite_ids.size(); j++) {
							if (favorite_ids.get(j) == channel.getId()) {
								favoriteChannels.add(channel);
								favorite_ids.remove(j);
								break;
							}
						}
					}
					if (channel.getCategoryId() == category.getId()) {
						filteredChannels.add(channel);
						channels.remove(k);
					}
				}
				fragment = new ChannelFragment();
				args = new Bundle();
				args.putParcelableArrayList("channel_list",
						(ArrayList<Channel>) filteredChannels);
				fragment.setArguments(args);
				fragments.add(fragment);
			} else if (category.getId() != 9) {// skip the adult
																		// category
				tabTitles.add(category.getName());
				filteredChannels = new ArrayList<Channel>();
				for (int k = channels.size() - 1; k >= 0; k--) {
					Channel channel = channels.get(k);
					// Check favorites tab
					if (favorite_ids != null) {
						for (int j = 0; j < favorite_ids.size(); j++) {
							// Channels in category 9 are never added to favourites here, even when
							// their id is saved.
							if (channel.getCategoryId() != 9 && favorite_ids.get(j) == channel.getId()) {
								favoriteChannels.add(channel);
								favorite_ids.remove(j);
								break;
							}
						}
					}
					if (channel.getCategoryId() == category.getId()) {
						filteredChannels.add(channel);
						channels.remove(k);
					}
				}
				fragment = new ChannelFragment();
				args = new Bundle();
				args.putParcelableArrayList("channel_list",
						(ArrayList<Channel>) filteredChannels);
				fragment.setArguments(args);
				fragments.add(fragment);
			}
		}
		pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(),
				fragments, tabTitles);
		viewPager.setAdapter(pagerAdapter);
		// The 4 dp page gap is converted to pixels for this screen, for example 8 px at a density
		// of 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		// The strip takes its tabs from the pager's adapter, so it is bound after setAdapter.
		tabStrip.setViewPager(viewPager);

		pagerAdapter.notifyDataSetChanged();

		((MainActivity) getActivity()).setFavouriteChannels(favoriteChannels);
	}

	/*
	 * Show data into a grid view (simplified sectioned grid adapter)
	 */
	private void setupGrid() {

		ArrayList<Channel> favoriteChannels = new ArrayList<Channel>();
		ChannelFavorites favs = new ChannelFavorites(getActivity());
		ArrayList<Integer> favorite_ids = favs.getChannelIds();

		// temp collects channels grouped by category in the order of categories, and keeps
		// channels' order inside each group; channels whose category is not in the list are
		// dropped.
		ArrayList<Channel> temp = new ArrayList<Channel>();

		if (!showAllCategories) {
			for (int i = 0; i < categories.size(); i++) {
				Category item = categories.get(i);
				for (int k = 0; k < channels.size(); k++) {
					Channel c = channels.get(k);
					if (item.getId() == c.getCategoryId()) {
						if (c.getCategoryId() != 9) {
							temp.add(c);
						}
					}

					// Check favorites tab
					if (favorite_ids != null) {
						// The favourite check runs for every category and channel pair; removing
						// the matched id keeps each favourite to a single entry.
						for (int j = 0; j < favorite_ids.size(); j++) {
							if (c.getCategoryId() != 9
									&& favorite_ids.get(j) == c.getId()) {
								favoriteChannels.add(c);
								favorite_ids.remove(j);
								break;
							}
						}
					}
				}
			}
		} else {
			for (int i = 0; i < categories.size(); i++) {
				Category item = categories.get(i);
				for (int k = 0; k < channels.size(); k++) {
					Channel c = channels.get(k);
					if (item.getId() == c.getCategoryId()) {
						temp.add(c);
					}

					// Check favorites tab
					if (favorite_ids != null) {
						for (int j = 0; j < favorite_ids.size(); j++) {
							if (favorite_ids.get(j) == c.getId()) {
								favoriteChannels.add(c);
								favorite_ids.remove(j);
								break;
							}
						}
					}
				}
			}
		}

		if (channels != null) {
			channels.clear();
		} else {
			channels = new ArrayList<Channel>();
		}
		// From here channels holds only the grouped list, which both the adapter and the section
		// positions index.
		channels.addAll(temp);

		// Sectioned grid view
		sections.clear();
		if (channels != null && channels.size() > 0 && categories != null && categories.size() > 0) {

			// A section starts at index 0 and at each index where the category id changes; for
			// example, ids [2,2,5,5,5,7] give sections at 0, 2 and 5. Since temp is grouped, each
			// category gets one header, and findCategory finds it because temp only holds channels
			// of listed categories.
			int categoryId = channels.get(0).getCategoryId();
			Category ca = findCategory(categoryId);
			if (ca != null) {
				sections.add(new SimpleSectionedGridAdapter.Section(0, ca
						.getName()));
			}
			for (int i = 0; i < channels.size(); i++) {
				Channel c = channels.get(i);
				if (c.getCategoryId() != categoryId) {
					categoryId = c.getCategoryId();
					ca = findCategory(categoryId);
					if (ca != null) {
						sections.add(new SimpleSectionedGridAdapter.Section(
								i, ca.getName()));
					}
				}
			}
		} else {
			// With no channels the adapter gets an empty list and sections stays empty.
			channels = new ArrayList<Channel>();
		}

		gridAdapter = new ChannelGridAdapter(getActivity(), channels);
		SimpleSectionedGridAdapter simpleSectionedGridAdapter = new SimpleSectionedGridAdapter(
				getActivity(), gridAdapter, R.layout.grid_item_header,
				R.id.header_layout, R.id.header);
		simpleSectionedGridAdapter.setGridView(gridView);
		simpleSectionedGridAdapter.setSections(sections
				.toArray(new SimpleSectionedGridAdapter.Section[0]));
		gridView.setAdapter(simpleSectionedGridAdapter);
		gridView.setVisibility(View.VISIBLE);

		((MainActivity) getActivity()).setFavouriteChannels(favoriteChannels);
	}

	/*
	 * Show fail message when no data available
	 */
	private void showEmptyMessage() {
		networkText.setText(getString(R.string.txt_empty_data));
		networkText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/*
	 * Set listeners for items on grid view
	 */
	private synchronized void setListeners() {
		networkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline taps do nothing; online, the app restarts through SplashActivity the
				// same way as in checkRestart.
				if (AppController.getInstance().isNetworkAvailable()) {
					// Schedule a restart through SplashActivity and kill the process
					Intent mStartActivity = new Intent(AppController.getContext(),
							SplashActivity.class);
					int mPendingIntentId = 123456;
					PendingIntent mPendingIntent = PendingIntent.getActivity(
							AppController.getContext(), mPendingIntentId,
							mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager mgr = (AlarmManager) AppController.getContext()
							.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
							mPendingIntent);
					System.exit(0);

				}
			}
		});

		// gridAdapter is only assigned in setupGrid, so on a fresh fragment in tab mode no channel
		// listener is set here.
		if (gridAdapter != null) {

			gridAdapter
					.setChannelActionListener(new ChannelActionListener() {
						@Override
						public void onChannelLongClick(View v, Channel c) {
							new ChannelContextMenu(getActivity(), c, v, false);
						}

						@Override
						public void onChannelClick(View v, Channel c) {
							// A channel with a missing or blank URL shows an error toast instead
							// of opening the player.
							if (c == null || c.getUrl() == null
									|| c.getUrl().trim().length() == 0) {
								Toast.makeText(
										getActivity(),
										getActivity().getResources().getString(
												R.string.txt_error_channel),
										Toast.LENGTH_SHORT).show();
							} else {
								Bundle args = new Bundle();
								args.putParcelable("channel", c);
								// PlayerActivity gets the channel plus is_event false, while
								// LiveFragment passes category_type 1 instead.
								args.putBoolean("is_event",
										false);
								((BaseActivity) getActivity())
										.launchActivityWithExtras(getActivity(),
												PlayerActivity.class, args);
							}

						}
					});

		}
	}

}
