/*
 * Lists the categories behind a category URL passed in through the intent and opens either a
 * football video list or a TV show list for the tapped one. onCreate reads the category URL, the
 * list URL, the title and the football flag, and closes the screen if either URL is missing. The
 * category URL is Base64-decoded and fetched with a POST in a background task; a status of 100
 * leads to JSON parsing into the categories field, which backs the adapter, the click handlers and
 * the empty state. The list URL is not requested here and is forwarded to whichever screen opens
 * next.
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

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.ReplayCategoryAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.ReplayCategory;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.AppUtils;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TVShowCategoryActivity extends BaseActivity {
	private TextView notConnectText;
	private ProgressBar progressBar;
	private PullToRefreshListView listView;
	private ReplayCategoryAdapter adapter;
	/**
	 * Starts empty rather than null, but the parsed value replaces it, so readers still check for
	 * null.
	 */
	private ArrayList<ReplayCategory> categories = new ArrayList<ReplayCategory>();
	/**
	 * Reassigned with a new client on each fetch, from the background thread.
	 */
	private HttpRequestClient httpClient;
	private String categoryUrl;
	/**
	 * Overwritten in onCreate by the url_list extra; a missing extra makes it null and closes the
	 * screen.
	 */
	private String listUrl = "";
	private boolean isFootballVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			categoryUrl = extras.getString("url_category");
			listUrl = extras.getString("url_list");
			// A missing flag reads as false, which routes taps to the TV show list.
			isFootballVideo = extras.getBoolean("football_video_type");
			String screenTitle = extras.getString("screen_title");
			// Appending an empty string turns a missing title into the text null.
			getSupportActionBar().setTitle(screenTitle + "");
			if (categoryUrl == null || listUrl == null) {
				finish();
			} else {
				loadBannerAd();
				initViews();
				startLoading();
				setListeners();
			}
		}
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		notConnectText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (PullToRefreshListView) findViewById(R.id.list_content);
		int api = AppController.getInstance().getSdkVersion();
		// Fast scroll stays off on Honeycomb devices
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || api == Build.VERSION_CODES.HONEYCOMB_MR1
			|| api == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		} else {
			listView.setFastScrollEnabled(true);
		}
		listView.setShowLastUpdatedText(true);
		listView.setTextLastUpdate(getString(R.string.txt_last_update));
		listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		listView.setTextRefreshing(getString(R.string.txt_refreshing));
	}

	private void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		notConnectText.setVisibility(View.GONE);
		fetchCategories();
	}

	@SuppressLint("NewApi")
	private void fetchCategories() {
		if (!AppController.getInstance().isNetworkAvailable()) {
			showNotificationDialog(getString(R.string.txt_check_error_network), true);
		} else {
			BaseProgressTask<Void, ApiResponse> task = new BaseProgressTask<Void, ApiResponse>(false, this) {
				@Override
				protected ApiResponse runInBackground(Void... data) throws Exception {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("package_name", getPackageName()));
					String url = categoryUrl;
					// The stored URL is Base64 and is decoded here, off the main thread, just
					// before the request.
					url = AppUtils.decodeBase64(url);
					httpClient = new HttpRequestClient(TVShowCategoryActivity.this);
					return httpClient.sendRequest(url, "POST", params);
				}

				@Override
				protected void deliverResult(ApiResponse result) {
					// The refresh header is ended first, whether this load came from a pull or
					// from startLoading.
					listView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					// 100 marks a successful request
					if (result.getStatusCode() == 100) {
						String rawData = result.getBody();
						if (rawData == null || rawData.equals("") || rawData.equals("[]")) {
							showEmptyState();
						} else {
							parseCategories(rawData);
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

	private void parseCategories(String rawData) {
		try {
			JSONObject object = new JSONObject(rawData);
			// An error_code other than 1 shows the server's message; on success the data array
			// replaces the categories and the list is rebuilt.
			if (object.getInt("error_code") != 1) {
				showNotificationDialog(object.getString("message"), true);
			} else {
				categories = ApiDataParser.parseReplayCategories(object.getJSONArray("data"));
				showCategoryList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty result shows the empty message; otherwise a fresh fade-in adapter is built
	 * over the new list.
	 */
	private void showCategoryList() {
		if (categories == null || categories.size() == 0) {
			showEmptyState();
		} else {
			notConnectText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new ReplayCategoryAdapter(this, categories);
			AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
			animationAdapter.setAbsListView(listView);
			listView.setAdapter(animationAdapter);
		}
	}

	private void showEmptyState() {
		// The empty message reuses the retry text, so tapping it reloads the categories.
		notConnectText.setText(getString(R.string.txt_empty_data));
		notConnectText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void setListeners() {
		notConnectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchCategories();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is checked before indexing, so taps past the last category do
				// nothing.
				if (categories != null && categories.size() > position) {
					ReplayCategory category = categories.get(position);
					Bundle bundle = new Bundle();
					// The list URL goes on exactly as received, together with the tapped category.
					bundle.putString("url_list", listUrl);
					bundle.putParcelable("tvshow_category_key", category);
					if (isFootballVideo) {
						launchActivityWithExtras(TVShowCategoryActivity.this, FootballVideoListActivity.class, bundle);
					} else {
						launchActivityWithExtras(TVShowCategoryActivity.this, TVShowListActivity.class, bundle);
					}
				}
			}
		});
		// Shows the category description in a dialog only when one is present; returning true in
		// every case consumes the long press so it is not also handled as a tap.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (categories != null && categories.size() > position) {
					ReplayCategory category = categories.get(position);
					if (category.getDescription() != null && !category.getDescription().equals("")) {
						showMessageDialog(category.getName(), category.getDescription());
					}
				}
				return true;
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Offline, the pull ends quietly instead of showing the network dialog that
				// fetchCategories would show.
				if (!AppController.getInstance().isNetworkAvailable()) {
					listView.onRefreshComplete();
				} else {
					fetchCategories();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up closes the screen and still lets the superclass see the event.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
