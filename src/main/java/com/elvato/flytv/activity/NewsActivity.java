/*
 * Shows a pull-to-refresh list of news items fetched from a server and opens a detail screen for
 * the item tapped. onCreate sets up the views, starts the first load, then wires the listeners.
 * loadNews shows the spinner and calls fetchNews, which is also reused for retries and pulls.
 * fetchNews posts the app's package name and parses the JSON array body into newsList, which
 * showNews binds through a fade-in animation adapter. newsList is the shared state: each
 * successful fetch replaces it, and the item click listener reads it to pick the tapped entry.
 */
package com.elvato.flytv.activity;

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
import com.elvato.flytv.adapter.NewsAdapter;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.ItemNews;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.AppUtils;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextView emptyText;
	private PullToRefreshListView listView;

	private NewsAdapter newsAdapter;
	/**
	 * Starts as an empty list so the click listener's size check works before any fetch has
	 * completed.
	 */
	private ArrayList<ItemNews> newsList = new ArrayList<ItemNews>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		loadBannerAd();
		initViews();
		// The first load starts before the listeners are wired; the retry and refresh listeners
		// call fetchNews directly, skipping the spinner that loadNews shows.
		loadNews();
		setListeners();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		emptyText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (PullToRefreshListView) findViewById(R.id.list_content);
		//check for fast scroll
		int sdkVersion = AppController.getInstance().getSdkVersion();

		// Fast scroll is turned off when the platform level is Honeycomb (API 11), or when the
		// level reported by AppController is Honeycomb MR1 or MR2 (12 or 13); every other level
		// enables it.
		if (Build.VERSION.SDK_INT
				== Build.VERSION_CODES.HONEYCOMB ||
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 ||
				sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(false);
		} else {
			listView.setFastScrollEnabled(true);
		}
		// pull-to-refresh header labels
		listView.setShowLastUpdatedText(true);
		listView.setTextLastUpdate(getString(R.string.txt_last_update));
		listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		listView.setTextRefreshing(getString(R.string.txt_refreshing));
	}


	/**
	 * Entry point for the initial load: shows the progress bar and hides any earlier message
	 * before fetching.
	 */
	private void loadNews() {
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		fetchNews();
	}


	@SuppressLint("NewApi")
	private void fetchNews() {
		// Offline: the spinner is hidden and the network message shown. onRefreshComplete is
		// called so a pull the user started does not leave the header stuck in its refreshing
		// state.
		if (!AppController.getInstance().isNetworkAvailable()) {
			progressBar.setVisibility(View.GONE);
			emptyText.setText(R.string.txt_unavailable_network);
			emptyText.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			return;
		}
		BaseProgressTask<Void, ApiResponse> newsTask = new BaseProgressTask<Void, ApiResponse>(false, NewsActivity.this) {
			@Override
			protected ApiResponse runInBackground(Void... voids) throws Exception {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// The only POST parameter is the app's package name; the endpoint comes from a
				// string resource.
				param.add(new NameValuePair("package_name", getPackageName()));
				String url = getString(R.string.url_news_list);
				final HttpRequestClient client = new HttpRequestClient(NewsActivity.this);
				return client.sendRequest(url, "POST", param);
			}

			@Override
			protected void deliverResult(ApiResponse result) {
				// The refresh state and spinner are cleared first, so every outcome below leaves
				// them reset.
				listView.onRefreshComplete();
				progressBar.setVisibility(View.GONE);

				// Only status code 100 counts as success. Any other code shows the retry message
				// and leaves the list's visibility as it was.
				if (result.getStatusCode() != 100) {
					emptyText.setText(R.string.txt_not_connect_tryagain);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					String json = result.getBody();
					// A null, empty or literal [] body is treated as no data without parsing; for
					// example, a body of [] goes straight to showEmpty.
					if (json == null || json.equals("") || json.equals("[]")) {
						showEmpty();
					} else {
						try {
							newsList = new ArrayList<ItemNews>();
							JSONArray jsonArray = new JSONArray(json);
							newsList = ApiDataParser.parseNewsList(jsonArray);
							showNews();
						} catch (JSONException e) {
							e.printStackTrace();
							showEmpty();
						} catch (Exception e) {
							e.printStackTrace();
							showEmpty();
						}
					}
				}
			}
		};
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			newsTask.execute();
		}
	}

	private void showNews() {
		// A parsed but empty list, or a null from the parser, falls back to the empty message.
		if (newsList == null || newsList.size() == 0) {
			showEmpty();
		} else {
			emptyText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// A new adapter is built on every successful fetch and wrapped in a fade-in animation
			// adapter, which is told which list view it animates before being set as the list's
			// adapter.
			newsAdapter = new NewsAdapter(NewsActivity.this, newsList);
			AnimationAdapter animationAdapter = new AlphaInAnimationAdapter(newsAdapter);
			animationAdapter.setAbsListView(listView);
			listView.setAdapter(animationAdapter);
		}
	}

	/**
	 * Hides the list and shows the empty-data text, which also acts as a retry button through its
	 * click listener.
	 */
	private void showEmpty() {
		emptyText.setText(getString(R.string.txt_empty_data));
		emptyText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void setListeners() {
		emptyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fetchNews();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The size check stops a position past the end of newsList from throwing. The
				// chosen item is passed as a Parcelable under news_key, the key NewsDetailActivity
				// reads.
				if (newsList != null && newsList.size() > position) {
					final ItemNews news = newsList.get(position);
					Bundle extras = new Bundle();
					extras.putParcelable("news_key", news);
					launchActivityWithExtras(NewsActivity.this, NewsDetailActivity.class, extras);
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// An offline pull ends the refresh animation at once and leaves the list and
				// message untouched.
				if (!AppController.getInstance().isNetworkAvailable()) {
					listView.onRefreshComplete();
					return;
				}
				fetchNews();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up/home closes this screen; the item is still passed on to the superclass afterwards.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
