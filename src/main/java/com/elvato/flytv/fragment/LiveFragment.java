/*
 * Shows the live channel list held by AppController in a pull-to-refresh list and opens the tapped
 * channel in a player. onCreateView inflates the layout, finds the views, fills the list from
 * AppController's recent channels and then wires the click, empty-text and pull listeners. A
 * refresh posts the app's package name to the live-events URL on a background task. When the reply
 * has status code 100, the result is stored through ApiDataParser or AppController, and
 * loadChannels rebuilds the adapter from AppController. The channels field is shared by the
 * adapter, the click handler and the refresh result.
 */
package com.elvato.flytv.fragment;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.ChannelUndoAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.activity.MainActivity;
import com.elvato.flytv.activity.PlayerActivity;
import com.elvato.flytv.activity.SplashActivity;
import com.elvato.flytv.activity.YoutubePlayerActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.util.StringCodec;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live fragment shows all available live channels
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LiveFragment extends Fragment {

	/**
	 * Views
	 */
	private View rootView;
	private PullToRefreshListView listView;
	private TextView emptyText;
	private ProgressBar progressBar;

	/**
	 * Adapter and data source
	 */
	private ArrayList<Channel> channels;
	private ChannelUndoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container nothing is inflated and none of the setup below runs.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_live, container, false);
		initViews();
		// loadChannels must follow initViews, because updateEmptyView and setAdapter use the views
		// found there.
		loadChannels();
		setListeners();
		return rootView;
	}

	/*
	 * Initialize views and pull to refresh list
	 */
	private void initViews() {
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview_content);
		emptyText = (TextView) rootView.findViewById(R.id.text_no_event);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);

		// Fast scroll stays off on Android 3.x
		int version = AppController.getInstance().getSdkVersion();
		if (version == Build.VERSION_CODES.HONEYCOMB
				|| version == Build.VERSION_CODES.HONEYCOMB_MR1
				|| version == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		} else {
			listView.setFastScrollEnabled(true);
		}

		listView.setShowLastUpdatedText(true);

		// Localization title
		listView.setTextLastUpdate(getString(R.string.txt_last_update));
		listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		listView.setTextRefreshing(getString(R.string.txt_refreshing));
	}

	/*
	 * Restart the app if the fragment is not attached, otherwise show the live
	 * channels kept by AppController in the list view
	 */
	public void loadChannels() {
		// A detached fragment has no activity (getActivity() returns null), so instead of filling
		// the list the app schedules SplashActivity and ends its own process.
		if (!isAdded()) {
			// Schedule a restart through SplashActivity and kill the process
			Intent mStartActivity = new Intent(AppController.getContext(),
					SplashActivity.class);
			int mPendingIntentId = 123456;
			PendingIntent mPendingIntent = PendingIntent.getActivity(AppController
					.getContext(), mPendingIntentId, mStartActivity,
					PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) AppController.getContext()
					.getSystemService(Context.ALARM_SERVICE);
			// The RTC alarm fires one second after now, while System.exit(0) below ends the
			// current process, so SplashActivity comes up in a new one.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					mPendingIntent);
			System.exit(0); 
		} else {
			channels = AppController.getInstance().getRecentChannels();
			// updateEmptyView runs before the adapter is built because it swaps a null list for an
			// empty one, so the adapter and the later size checks never get null.
			updateEmptyView();
			adapter = new ChannelUndoAdapter(getActivity(), channels);
			listView.setAdapter(adapter);
			
			// Stores the list back, so after a null result AppController holds the same empty list
			// the adapter shows.
			AppController.getInstance().setRecentChannels(channels);
		}
	}

	/*
	 * Show empty text view if no data found
	 */
	private void updateEmptyView() {
		if (channels == null || channels.size() == 0) {
			channels = new ArrayList<Channel>();

			emptyText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Set up listeners
	 */
	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((BaseActivity) getActivity())
						.hideKeyboardOnStart(getActivity());
				// Positions outside 0..size-1 are ignored, so a click never indexes past the list.
				if (channels != null && (position < channels.size())
						&& position >= 0) {
					Channel channel = channels.get(position);
					if (channel != null && channel.getUrl() != null
							&& !channel.getUrl().trim().equals("")) {
						Bundle extras = new Bundle();
						extras.putParcelable("channel", channel);
						extras.putInt("category_type", 1);

						// Only the decodeKeyed result is checked: a ytb= marker sends the channel
						// to YoutubePlayerActivity, and any other URL goes to PlayerActivity with
						// the same extras.
						String decodedUrl = StringCodec.decodeKeyed(channel
								.getUrl());
						if (decodedUrl.contains("ytb=")) {
							((BaseActivity) getActivity())
									.launchActivityWithExtras(getActivity(),
											YoutubePlayerActivity.class, extras);
						} else {
							((BaseActivity) getActivity())
									.launchActivityWithExtras(getActivity(),
											PlayerActivity.class, extras);
						}
					}else{
						((MainActivity) getActivity()).showMessageDialog(
								getString(R.string.txt_notification),
								getString(R.string.txt_updating_data_tab_live));
					}
				}
			}
		});

		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the empty text retries only when the network is available; offline it
				// does nothing.
				if (AppController.getInstance().isNetworkAvailable()) {
					progressBar.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					refreshChannels();
				} 
			}
		});

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (AppController.getInstance().isNetworkAvailable()) {
					refreshChannels();
				} else {
					// Ends the refreshing state even though no request is sent.
					listView.onRefreshComplete();
				}
			}

		});

	}

	/*
	 * Refresh channels from server
	 */
	private void refreshChannels() {
		if (!AppController.getInstance().isNetworkAvailable()) {
			((MainActivity) getActivity()).showMessageDialog(
					getString(R.string.txt_notification),
					getString(R.string.txt_check_error_network));
			progressBar.setVisibility(View.GONE);
			listView.onRefreshComplete();
		} else {
			BaseProgressTask<Void, ApiResponse> refreshChannelTask = new BaseProgressTask<Void, ApiResponse>(
					false, getActivity()) {

				@Override
				protected ApiResponse runInBackground(Void... params)
						throws Exception {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new NameValuePair(
							"package_name", LiveFragment.this.getActivity()
									.getPackageName()));

					String url = getString(R.string.url_live_events);
					// Runs off the main thread: one POST parameter, package_name, is sent to the
					// URL from resources, and the ApiResponse goes to deliverResult.
					return new HttpRequestClient(LiveFragment.this.getActivity()).sendRequest(
							url, "POST",
							nameValuePairs);
				}

				@Override
				protected void deliverResult(ApiResponse response) {
					// Both indicators are reset before the response is inspected, so they stop
					// even when the status is not 100 or parsing fails.
					progressBar.setVisibility(View.GONE);
					listView.onRefreshComplete();

					if (response.getStatusCode() == 100) {
						String strResponse = response.getBody();
						// An empty body or an empty JSON array clears the local list and
						// AppController's recent channels, and loadChannels then shows the empty
						// text.
						if (strResponse == null || strResponse.equals("")
								|| strResponse.equals("[]")) {

							if (channels != null) {
								channels.clear();
							}
							AppController.getInstance().setRecentChannels(null);
							loadChannels();

						} else {
							try {
								JSONObject jsonObject = new JSONObject(
										strResponse);
								// A missing error_code throws JSONException; that and any other
								// exception is only printed, and the current list stays on screen.
								int errorCode = jsonObject
										.getInt("error_code");
								// With error_code 1 the event string goes to ApiDataParser and
								// loadChannels re-reads AppController; any other code empties the
								// list as an empty body does.
								if (errorCode == 1) {
									ApiDataParser
											.saveChannelsWithoutSchedule(jsonObject
													.getString("event"));
									loadChannels();

								} else {
									AppController.getInstance().setRecentChannels(
											null);
									loadChannels();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			// From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread pool
			// lets this request run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				refreshChannelTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				refreshChannelTask.execute();
			}
		}
	}

}
