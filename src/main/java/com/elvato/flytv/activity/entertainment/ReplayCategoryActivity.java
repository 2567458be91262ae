/*
 * Lists replay categories fetched from the server and opens ReplayListActivity for the tapped one.
 * onCreate sets up the views and starts a background POST carrying the package name. The result
 * callback hides the loading indicators, then shows an error or an empty state, or parses the JSON
 * into the categories field and binds it through a fade-in adapter. The error text doubles as a
 * retry button, and pull-to-refresh repeats the same request.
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
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayCategoryActivity extends BaseActivity {

	private PullToRefreshListView categoryList;
	/**
	 * Replaced by each successful parse; item clicks index into it, so it must match the list the
	 * adapter shows.
	 */
	private ArrayList<ReplayCategory> categories = new ArrayList<>();
	private ReplayCategoryAdapter adapter;

	private TextView errorText;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		loadBannerAd();
		initViews();
		startLoading();
		setupListeners();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		errorText = (TextView) findViewById(R.id.text_not_connect);
		loadingBar = (ProgressBar) findViewById(R.id.progressbar);
		categoryList = (PullToRefreshListView) findViewById(R.id.list_content);
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Fast scroll is turned off on Honeycomb releases: the first check uses the platform
		// SDK_INT, the other two the value from AppController.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			categoryList.setFastScrollEnabled(false);
		} else {
			categoryList.setFastScrollEnabled(true);
		}
		categoryList.setShowLastUpdatedText(true);
		categoryList.setTextLastUpdate(getString(R.string.txt_last_update));
		categoryList.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		categoryList.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		categoryList.setTextRefreshing(getString(R.string.txt_refreshing));
	}

	private void startLoading() {
		loadingBar.setVisibility(View.VISIBLE);
		errorText.setVisibility(View.GONE);
		loadCategories();
	}

	@SuppressLint("NewApi")
	private void loadCategories() {
		if (!AppController.getInstance().isNetworkAvailable()) {
			showNotificationDialog(getString(R.string.txt_check_error_network), true);
		} else {
			// runInBackground performs the HTTP request off the main thread; deliverResult
			// receives its ApiResponse and updates the views.
			BaseProgressTask<Void, ApiResponse> task = new BaseProgressTask<Void, ApiResponse>(false, this) {
				@Override
				protected ApiResponse runInBackground(Void... voids) throws Exception {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("package_name", getPackageName()));
					String url = getString(R.string.url_replay_categories);
					return new HttpRequestClient(ReplayCategoryActivity.this).sendRequest(url, "POST",
                            params);
				}

				@Override
				protected void deliverResult(ApiResponse response) {
					// The refresh indicator is cleared on every result, so a pull-to-refresh ends
					// whether the call succeeded or not.
					categoryList.onRefreshComplete();
					loadingBar.setVisibility(View.GONE);
					// 100 marks a successful request
					if (response.getStatusCode() != 100) {
						errorText.setText(R.string.txt_not_connect_tryagain);
						errorText.setVisibility(View.VISIBLE);
					} else {
						String body = response.getBody();
						// An empty body or an empty JSON array counts as no data rather than a
						// parse error.
						if (body == null || body.equals("") || body.equals("[]")) {
							showEmptyState();
						} else {
							parseResponse(body);
						}
					}
				}
			};
			// From Honeycomb on, the thread-pool executor lets this task run in parallel with
			// other AsyncTasks instead of on the serial default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}

	private void parseResponse(String jsonData) {
		try {
			JSONObject object = new JSONObject(jsonData);
			int errorCode = object.getInt("error_code");
			// The body must be a JSON object whose error_code is 1; any other code shows the
			// server's message field. Missing keys throw JSONException and lead to the empty
			// state.
			if (errorCode != 1) {
				String message = object.getString("message");
				showNotificationDialog(message, true);
			} else {
				JSONArray array = object.getJSONArray("data");
				// A new list replaces categories, so earlier results are dropped before the new
				// ones are shown.
				categories = ApiDataParser.parseReplayCategories(array);
				showCategories();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showEmptyState();
		} catch (Exception ex) {
			ex.printStackTrace();
			showEmptyState();
		}
	}

	private void showCategories() {
		// A null or empty parsed list shows the empty message instead of an adapter; otherwise a
		// new adapter is created on every load.
		if (categories == null || categories.size() == 0) {
			showEmptyState();
		} else {
			errorText.setVisibility(View.GONE);
			categoryList.setVisibility(View.VISIBLE);
			adapter = new ReplayCategoryAdapter(this, categories);
			AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
			animAdapter.setAbsListView(categoryList);
			categoryList.setAdapter(animAdapter);
		}
	}

	private void showEmptyState() {
		// The error text is reused for the empty message and stays clickable, so tapping it
		// retries.
		errorText.setText(getString(R.string.txt_empty_data));
		errorText.setVisibility(View.VISIBLE);
		categoryList.setVisibility(View.GONE);
	}

	private void setupListeners() {
		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries call loadCategories directly, so the loading bar is not shown again.
				loadCategories();
			}
		});

		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is checked against the list size before indexing, so out-of-range
				// positions are ignored.
				if (categories != null && categories.size() > position) {
					ReplayCategory category = categories.get(position);
					Bundle bundle = new Bundle();
					bundle.putParcelable("replay_category_key", category);
					launchActivityWithExtras(ReplayCategoryActivity.this, ReplayListActivity.class, bundle);
				}
			}
		});

		categoryList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without network the refresh indicator is just closed, instead of reaching
				// loadCategories and its network dialog.
				if (!AppController.getInstance().isNetworkAvailable()) {
					categoryList.onRefreshComplete();
				} else {
					loadCategories();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation simply finishes this screen.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
