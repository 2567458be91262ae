/*
 * Shows one category's list of replays fetched from the server, and lets the user pull to refresh,
 * tap the message text to retry, or open an item in the player. onCreate reads the category and a
 * Base64-encoded list URL from the intent. initViews then finds the views before startLoading
 * triggers fetchReplays. The background task POSTs the package name and category id. On return,
 * deliverResult either passes the body to parseReplays, which fills replays and calls showReplays,
 * or shows the empty or retry text. The replays field is shared between the parsed result and the
 * item click handler, which indexes it by position.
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
import com.elvato.flytv.adapter.TvShowAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.Replay;
import com.elvato.flytv.model.ReplayCategory;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.AppUtils;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVShowListActivity extends BaseActivity {

	private ReplayCategory category;
	private PullToRefreshListView contentList;
	private TvShowAdapter adapter;
	private TextView notConnectText;
	private ProgressBar progressBar;
	/**
	 * Replaced as a whole on each successful parse; the adapter is built from this same list, so
	 * click positions map straight onto it.
	 */
	private ArrayList<Replay> replays = new ArrayList<Replay>();
	/**
	 * Holds a Base64 string that is decoded only inside the background request.
	 */
	private String listUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_news);

		Bundle extras = getIntent().getExtras();
		category = extras.getParcelable("tvshow_category_key");
		listUrl = extras.getString("url_list");

		// Both extras are needed for the title and the request, so the screen closes at once
		// without them.
		if (category == null || listUrl == null) {
			finish();
			return;
		}

		loadBannerAd();
		// initViews must run before startLoading, which touches progressBar and notConnectText
		// found there.
		initViews();
		startLoading();
		setListeners();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(category.getName());

		notConnectText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		contentList = (PullToRefreshListView) findViewById(R.id.list_content);
		int sdk = AppController.getInstance().getSdkVersion();
		// Fast scrolling is off on API levels 11 to 13 and on for every other level; both checks
		// read the same SDK_INT value.
		if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) || (sdk == Build.VERSION_CODES.HONEYCOMB_MR1) || (sdk == Build.VERSION_CODES.HONEYCOMB_MR2)) {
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

	@SuppressLint("NewApi")
	private void fetchReplays() {
		// Without a network no task starts and a dialog is shown instead.
		if (!AppController.getInstance().isNetworkAvailable()) {
			showNotificationDialog(getString(R.string.txt_check_error_network), true);
			return;
		}

		BaseProgressTask<Void, ApiResponse> task = new BaseProgressTask<Void, ApiResponse>(false, TVShowListActivity.this) {
			@Override
			protected ApiResponse runInBackground(Void... params) throws Exception {
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new NameValuePair("package_name", TVShowListActivity.this.getPackageName()));
				// The id becomes a string by concatenation, e.g. 7 becomes "7".
				postParameters.add(new NameValuePair("category_id", category.getId() + ""));

				String requestUrl = AppUtils.decodeBase64(listUrl);
				return new HttpRequestClient(TVShowListActivity.this).sendRequest(requestUrl, "POST", postParameters);
			}

			@Override
			protected void deliverResult(ApiResponse result) {
				// Ends the pull-to-refresh header whether the fetch came from a pull, a tap or
				// startup.
				contentList.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				// Only code 100 leads to parsing; any other code shows the retry text, whose tap
				// listener calls fetchReplays again.
				if (result.getCode() == 100) {
					String body = result.getBody();
					// A null, empty or "[]" body counts as no data and is not parsed.
					if (body != null && !body.equals("") && !body.equals("[]")) {
						parseReplays(body);
					} else {
						showEmpty();
					}
				} else {
					notConnectText.setText(R.string.txt_not_connect_tryagain);
					notConnectText.setVisibility(View.VISIBLE);
				}
			}
		};

		// From Honeycomb on, the task runs on the shared thread pool instead of the serial
		// default, so it need not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Any parse failure is logged and shows the empty text, which retries on a tap.
	 */
	private void parseReplays(String body) {
		try {
			JSONObject response = new JSONObject(body);
			int errorCode = response.getInt("error_code");
			// Only error_code 1 reads the data array; any other value shows the reply's message
			// field in a dialog.
			if (errorCode != 1) {
				String message = response.getString("message");
				showNotificationDialog(message, true);
			} else {
				JSONArray data = response.getJSONArray("data");
				replays = ApiDataParser.parseReplays(data);
				showReplays();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			showEmpty();
		} catch (Exception e) {
			e.printStackTrace();
			showEmpty();
		}
	}

	private void showReplays() {
		if (replays != null && replays.size() != 0) {
			notConnectText.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);

			// A new adapter is built on each load and wrapped so rows fade in; setAbsListView
			// gives the animation wrapper the list it animates.
			adapter = new TvShowAdapter(this, replays);
			AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
			animAdapter.setAbsListView(contentList);
			contentList.setAdapter(animAdapter);
		} else {
			showEmpty();
		}
	}

	private void showEmpty() {
		notConnectText.setText(getString(R.string.txt_empty_data));
		notConnectText.setVisibility(View.VISIBLE);
		contentList.setVisibility(View.GONE);
	}

	private void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		notConnectText.setVisibility(View.GONE);
		fetchReplays();
	}

	private void setListeners() {
		notConnectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchReplays();
			}
		});

		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position past the end of replays is ignored.
				if (replays == null || replays.size() <= position) {
					return;
				}

				Replay replay = replays.get(position);
				// A replay with a null or blank link only shows a short toast and does not open
				// the player.
				if (replay.getLink() == null || replay.getLink().trim().equals("")) {
					Toast.makeText(TVShowListActivity.this, getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
					return;
				}

				Bundle bundle = new Bundle();
				// PlayerEntertainmentActivity receives type 1 and the Parcelable replay.
				bundle.putInt("type", 1);
				bundle.putParcelable("replay", replay);
				TVShowListActivity.this.launchActivityWithExtras(TVShowListActivity.this, PlayerEntertainmentActivity.class, bundle);
			}
		});

		contentList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Offline, the pull ends at once so the header does not stay in its refreshing
				// state.
				if (!AppController.getInstance().isNetworkAvailable()) {
					contentList.onRefreshComplete();
				} else {
					fetchReplays();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home arrow closes this screen; the item is still passed on to the
				// superclass.
				finish();
				break;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
