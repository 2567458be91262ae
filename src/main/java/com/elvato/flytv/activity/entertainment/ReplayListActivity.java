/*
 * Shows the replays of the category passed in through the intent, fetched from the server with a
 * POST and shown in a pull-to-refresh list. Each load runs as a background task whose result comes
 * back in deliverResult, where a status of 100 leads to JSON parsing and anything else to a
 * tap-to-retry message. The first response carries both the list of dates and the replays. The
 * dates fill a popup selector, and picking a date fetches that day's replays, replacing the
 * replays field and the adapter. The replays field is shared by the list, its click handler and
 * both fetch paths.
 */
package com.elvato.flytv.activity.entertainment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.ReplayAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.Replay;
import com.elvato.flytv.model.ReplayCategory;
import com.elvato.flytv.model.ReplayDate;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.ReplayDatePopup;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayListActivity extends BaseActivity {
	private TextView notConnectText;
	private ProgressBar progressBar;
	private PullToRefreshListView contentList;
	private ReplayAdapter adapter;
	/**
	 * Read from the intent in onCreate; its id goes into both requests and its name into the
	 * title.
	 */
	private ReplayCategory category;
	/**
	 * Replaced whole by each successful parse; the item click handler indexes into it by list
	 * position, so it has to match the list the adapter shows.
	 */
	private ArrayList<Replay> replays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replay_list);
		Bundle extras = getIntent().getExtras();
		category = extras.getParcelable("replay_category_key");
		// Without a category nothing can be requested, so the screen closes before any view is set
		// up.
		if (category == null) {
			finish();
		} else {
			loadBannerAd();
			// Views have to be bound before startLoading, which touches the progress bar and the
			// message text.
			initViews();
			startLoading();
			setListeners();
		}
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The title resource is a format string that takes the category name.
		getSupportActionBar().setTitle(String.format(Locale.ENGLISH, getString(R.string.txt_replay_list_title), category.getName()));
		notConnectText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		contentList = (PullToRefreshListView) findViewById(R.id.list_content);
		int api = AppController.getInstance().getSdkVersion();
		// Fast scroll stays off on Honeycomb devices
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || api == Build.VERSION_CODES.HONEYCOMB_MR1
			|| api == Build.VERSION_CODES.HONEYCOMB_MR2) {
			contentList.setFastScrollEnabled(false);
		} else {
			contentList.setFastScrollEnabled(true);
		}
		contentList.setShowLastUpdatedText(true);
		contentList.setTextLastUpdate(getString(R.string.txt_last_update));
		contentList.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		contentList.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		contentList.setTextRefreshing(getString(R.string.txt_refreshing));
	}

	private void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		notConnectText.setVisibility(View.GONE);
		fetchReplayList();
	}

	@SuppressLint("NewApi")
	private void fetchReplayList() {
		// Offline, only a dialog is shown and no task starts, so the progress bar made visible by
		// startLoading is not hidden here.
		if (!AppController.getInstance().isNetworkAvailable()) {
			showNotificationDialog(getString(R.string.txt_check_error_network), true);
		} else {
			BaseProgressTask<Void, ApiResponse> task = new BaseProgressTask<Void, ApiResponse>(false, this) {
				@Override
				protected ApiResponse runInBackground(Void... data) throws Exception {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("package_name", getPackageName()));
					params.add(new NameValuePair("replay_category_id", category.getId() + ""));
					String url = getString(R.string.url_replays_by_category);
					return new HttpRequestClient(ReplayListActivity.this).sendRequest(url, "POST", params);
				}

				@Override
				protected void deliverResult(ApiResponse result) {
					// The refresh header is ended first because this load may have come from a
					// pull-to-refresh.
					contentList.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// 100 marks a successful request
					if (result.getStatusCode() == 100) {
						String rawData = result.getBody();
						// An empty body and a bare empty JSON array both count as no data; for
						// example a body of "[]" shows the empty message without being parsed.
						if (rawData == null || rawData.equals("") || rawData.equals("[]")) {
							showEmptyState();
						} else {
							parseReplayList(rawData);
						}
					} else {
						notConnectText.setText(R.string.txt_not_connect_tryagain);
						notConnectText.setVisibility(View.VISIBLE);
					}
				}
			};
			// From Honeycomb on, the thread pool executor lets this task run alongside other
			// background tasks; older versions use execute because executeOnExecutor is not
			// available there, hence the NewApi suppression.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				task.execute(new Void[] {});
			}
		}
	}

	/**
	 * Expects a JSON object whose error_code is 1 on success, with a replay_date array and a
	 * replay_data array; any other code shows the server's message.
	 */
	private void parseReplayList(String rawData) {
		try {
			JSONObject object = new JSONObject(rawData);
			if (object.getInt("error_code") != 1) {
				showNotificationDialog(object.getString("message"), true);
			} else { 
				ArrayList<ReplayDate> dates = ApiDataParser.parseReplayDates(object.getJSONArray("replay_date"));
				// An empty date list stops here, and the replays in the same response are not
				// parsed.
				if (dates == null || dates.size() == 0) {
					showNotificationDialog(getString(R.string.txt_updating_data), true);
				} else {
					// The selector is built before the replays are parsed, so the date label
					// appears even when the replay list turns out empty.
					setupDateSelector(dates);
					replays = ApiDataParser.parseReplays(object.getJSONArray("replay_data"));
					if (replays == null || replays.size() == 0) {
						showNotificationDialog(getString(R.string.txt_updating_data), true);
					} else {
						showReplayList();
					}
				}
			}
		} catch (JSONException e) {
			// A malformed body is only logged; the progress bar is already hidden and the list and
			// message keep their earlier state.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new adapter around the current replays field on each call, wrapped so rows fade in;
	 * the empty check repeats the callers' own check.
	 */
	private void showReplayList() {
		if (replays == null || replays.size() == 0) {
			showEmptyState();
		} else {
			notConnectText.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			adapter = new ReplayAdapter(this, replays);
			AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
			animationAdapter.setAbsListView(contentList);
			contentList.setAdapter(animationAdapter);
		}
	}

	/**
	 * The empty message reuses the retry text view, so tapping it starts a fresh load.
	 */
	private void showEmptyState() {
		notConnectText.setText(getString(R.string.txt_empty_data));
		notConnectText.setVisibility(View.VISIBLE);
		contentList.setVisibility(View.GONE);
	}

	private void setListeners() {
		notConnectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying reloads the whole category, which rebuilds the date selector and resets
				// its label to the first date.
				fetchReplayList();
			}
		});

		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is checked against the replay count before indexing, so a position past
				// the last replay is ignored.
				if (replays.size() > position) {
					Replay replay = replays.get(position);
					// A replay with a missing or blank URL only gets a short toast; otherwise the
					// player opens with type 1 and the replay itself.
					if (replay.getUrl() == null || replay.getUrl().trim().equals("")) {
						Toast.makeText(ReplayListActivity.this, getResources().getString(R.string.txt_updating_data),
							Toast.LENGTH_SHORT).show();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);
						bundle.putParcelable("replay", replay);
						launchActivityWithExtras(ReplayListActivity.this, PlayerEntertainmentActivity.class, bundle);
					}
				}
			}
		});
		contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Offline, the header is closed with no dialog, unlike a direct fetchReplayList
				// call; a pull always reloads the category list, not the selected date.
				if (!AppController.getInstance().isNetworkAvailable()) {
					contentList.onRefreshComplete();
				} else {
					fetchReplayList();
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void fetchReplaysByDate(final int dateId) {
		if (!AppController.getInstance().isNetworkAvailable()) {
			showNotificationDialog(getString(R.string.txt_check_error_network), false);
		} else {
			BaseProgressTask<Void, ApiResponse> task = new BaseProgressTask<Void, ApiResponse>(true, this) {
				@Override
				protected ApiResponse runInBackground(Void... data) throws Exception {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("package_name", getPackageName()));
					params.add(new NameValuePair("replay_date_id", dateId + ""));
					params.add(new NameValuePair("replay_category_id", category.getId() + ""));
					String url = getString(R.string.url_replays_by_date);
					return new HttpRequestClient(ReplayListActivity.this).sendRequest(url, "POST", params);
				}

				@Override
				protected void deliverResult(ApiResponse result) {
					contentList.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					if (result.getStatusCode() == 100) {
						String rawData = result.getBody();
						if (rawData == null || rawData.equals("") || rawData.equals("[]")) {
							showEmptyState();
						} else {
							try {
								JSONObject object = new JSONObject(rawData);
								if (object.getInt("error_code") != 1) {
									String message = object.getString("message");
									showNotificationDialog(message, false);
								} else {
									JSONArray data = object.getJSONArray("replay_data");
									replays = ApiDataParser.parseReplays(data);
									// An empty day shows the dialog and also hides the list, so
									// the previous day's rows do not stay on screen.
									if (replays == null || replays.size() == 0) {
										showNotificationDialog(getString(R.string.txt_updating_data), false);
										showEmptyState();
									} else {
										showReplayList();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						notConnectText.setText(R.string.txt_not_connect_tryagain);
						notConnectText.setVisibility(View.VISIBLE);
					}
				}
			};
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				task.execute(new Void[] {});
			}
		}
	}
	
	private void setupDateSelector(final ArrayList<ReplayDate> dates) {
		final TextView selectedDateView = (TextView) findViewById(R.id.spinner_select_type);
		// Callers pass a non-empty list, since the first date becomes the initial label; appending
		// an empty string makes a null label show as the text null.
		selectedDateView.setText(dates.get(0).getLabel() + "");
		selectedDateView.setVisibility(View.VISIBLE);

		// A new popup and listeners are created on every call, replacing those from the previous
		// load.
		final ReplayDatePopup popup = new ReplayDatePopup(this, dates);
		selectedDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show(v);
			}
		});
		popup.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				popup.dismiss();
				// The popup's row position maps directly onto the dates list it was built from.
				ReplayDate date = dates.get(position);
				selectedDateView.setText(date.getLabel() + "");
				fetchReplaysByDate(date.getDay());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button closes the screen, and the event still goes to the superclass afterward.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
