/*
 * Lists the football videos of one category in a pull-to-refresh list with paging. loadFilms posts
 * the package name, the current offset and the category id. deliverResult then either replaces the
 * list when offset is 0 or appends the page and refreshes the adapter. Pull to refresh resets
 * offset to 0, and scrolling near the end sets it to the number of films held, so each page starts
 * after the last one. isLoading is set before a request runs and cleared when its result arrives,
 * which keeps the scroll listener from starting another page load in the meantime.
 */
package com.elvato.flytv.activity.entertainment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.FilmMenuGridAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.Film;
import com.elvato.flytv.model.ReplayCategory;
import com.elvato.flytv.util.ApiDataParser;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FootballVideoListActivity extends BaseActivity {

	// View
	private PullToRefreshListView listView;
	private LinearLayout loadMoreLayout;
	private ProgressBar progressBar;
	private TextView emptyText;
	/**
	 * Created by showList for a first page; later pages only notify it, so appending relies on a
	 * first page having been shown.
	 */
	private FilmMenuGridAdapter adapter;
	// Data
	private ReplayCategory category;
	/**
	 * Replaced by each first page and appended to by later ones; its size becomes the next page's
	 * offset.
	 */
	private ArrayList<Film> films = new ArrayList<Film>();
	/**
	 * Start index sent with each request; a value of 0 makes the response replace the list.
	 */
	private int offset = 0;
	private boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// Without a network the activity stays open showing a dialog, and no views or listeners
		// are set up.
		if (!AppController.getInstance().isNetworkAvailable()) {
			showNotificationDialog(
					getString(R.string.txt_check_error_network), true);
			return;
		}
		loadBannerAd();
		category = getIntent().getExtras().getParcelable("tvshow_category_key");
		if (category == null) {
			finish();
			return;
		}

		// init views
		initViews();
		startLoading();
		setupListeners();
	}

	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(category.getTitle());
		// init views
		emptyText = (TextView) findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		loadMoreLayout = (LinearLayout) findViewById(R.id.loadMore);
		listView = (PullToRefreshListView) findViewById(R.id.list_content);
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Fast scroll is off on the Honeycomb releases and on elsewhere.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
				|| sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2)
			listView.setFastScrollEnabled(false);
		else
			listView.setFastScrollEnabled(true);
		listView.setShowLastUpdatedText(true);
		listView.setTextLastUpdate(getString(R.string.txt_last_update));
		listView.setTextPullToRefresh(getString(R.string.txt_pull_to_refresh));
		listView.setTextReleaseToRefresh(getString(R.string.txt_release_to_refresh));
		listView.setTextRefreshing(getString(R.string.txt_refreshing));
	}

	private void startLoading() {
		// The spinner shows only for this first load; deliverResult hides it whatever the outcome.
		progressBar.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.GONE);
		loadFilms();
	}

	private void showList() {
		if (films == null || films.size() == 0) {
			showEmptyState();
			return;
		}

		emptyText.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		adapter = new FilmMenuGridAdapter(this, films);
		AnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listView);
		listView.setAdapter(animAdapter);
	}

	private void showEmptyState() {
		// Applies only when no films are held, so a failed later page keeps the existing list
		// visible.
		if (films == null || films.size() <= 0) {
			emptyText.setText(getString(R.string.txt_empty_data));
			emptyText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	private void setupListeners() {
		emptyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reuses the current offset, which is still 0 if nothing has loaded yet.
				loadFilms();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions beyond the films held are ignored.
				if (films == null || films.size() <= position)
					return;

				Film item = films.get(position);
				// A video with no link shows a toast instead of opening the player.
				if (item.getLink() == null || item.getLink().trim().equals("")) {
					Toast.makeText(FootballVideoListActivity.this, getResources()
							.getString(R.string.txt_updating_data),
							Toast.LENGTH_SHORT).show();
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putInt("type", 5);
				bundle.putParcelable("film", item);
				launchActivityWithExtras(FootballVideoListActivity.this,
						PlayerEntertainmentActivity.class, bundle);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (films == null || films.size() <= position)
					return true;
				
				Film item = films.get(position);
				// A long press opens a dialog only when there is a description, and it always
				// consumes the event.
				if (item.getDescription() == null || item.getDescription().equals(""))
					return true;
				
				showMessageDialog(item.getTitle(), item.getDescription());
				return true;
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// When offline, refresh just closes the refresh indicator without making a
				// request.
				if (!AppController.getInstance().isNetworkAvailable()) {
					listView.onRefreshComplete();
					return;
				}

				offset = 0;
				loadFilms();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page loads when the list moves down, the last visible position is two
				// below the item count, the items do not all fit on screen, and no request is
				// running. Example: with totalItemCount 22, the trigger is a downward scroll that
				// leaves position 20 as the last visible one.
				if (lastFirstVisibleItem < firstVisibleItem
						&& (listView.getLastVisiblePosition() == totalItemCount - 2)
						&& (visibleItemCount != totalItemCount) && !isLoading) {

					// The next page starts after the films already held: with 20 films, start is
					// 20.
					offset = films.size();
					// No page is requested while the notification dialog is showing.
					Dialog dialog = getNotificationDialog();
					if (dialog != null && dialog.isShowing())
						return;

					loadMoreLayout.setVisibility(View.VISIBLE);
					loadFilms();
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

	}

	@SuppressLint("NewApi")
	private void loadFilms() {
		// When offline, this only shows a notification; no request starts, and isLoading is left
		// as it was.
		if (!AppController.getInstance().isNetworkAvailable()) {
			showNotificationDialog(
					getString(R.string.txt_check_error_network), false);
			return;
		}

		BaseProgressTask<Void, ApiResponse> task = new BaseProgressTask<Void, ApiResponse>(
				false, this) {

			@Override
			protected ApiResponse runInBackground(Void... params)
					throws Exception {
				// Runs off the main thread; offset and category are read when the task executes,
				// not when it is created.
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new NameValuePair("package_name",
						getPackageName()));
				postParams.add(new NameValuePair("start", offset
						+ ""));
				postParams.add(new NameValuePair("category_id",
						category.getId() + ""));
				String requestURL = getString(R.string.url_football_videos);
				HttpRequestClient client = new HttpRequestClient(
						FootballVideoListActivity.this);
				return client.sendRequest(requestURL,
						"POST", postParams);
			}

			@Override
			protected void deliverResult(ApiResponse result) {
				// The loading flag and all three progress indicators are cleared before the result
				// is checked, so every later early return still leaves the list ready for another
				// load.
				isLoading = false;
				loadMoreLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				// check query
				if (result.getStatusCode() != 100) {
					// Reached for any status other than 100; the retry text shows only when
					// nothing is listed yet, and otherwise the existing list stays.
					if (films == null || films.size() == 0) {
						emptyText.setText(R.string.txt_not_connect_tryagain);
						emptyText.setVisibility(View.VISIBLE);
					}
					return;
				}

				// check response
				String response = result.getBody();
				// An empty body or an empty JSON array means there is no data.
				if (response == null || response.equals("")
						|| response.equals("[]")) {
					showEmptyState();
					return;
				}

				// parse response
				try {
					JSONObject jObject = new JSONObject(response);
					// An error_code of 1 means success; any other value shows the server's message
					// field and stops.
					int errorCode = jObject.getInt("error_code");

					// check error
					if (errorCode != 1) {
						String message = jObject
								.getString("message");
						showNotificationDialog(message, false);
						return;
					}

					// load from remote data
					ArrayList<Film> results = ApiDataParser.parseSimpleFilms(jObject
							.getJSONArray("data"));
					// An empty page shows an updating-data notice and leaves the current list
					// untouched.
					if (results == null || results.size() == 0) {
						showNotificationDialog(
								getString(R.string.txt_updating_data), false);
					} else {
						// Offset 0 replaces the list and builds a fresh adapter through showList;
						// any other offset appends to the list and notifies the existing adapter.
						if (offset == 0) {
							films = results;
							showList();
						} else {
							films.addAll(results);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showEmptyState();
				} catch (Exception e) {
					e.printStackTrace();
					showEmptyState();
				}
			}

		};

		// Set before the task executes, so the scroll listener skips its triggers until
		// deliverResult clears the flag.
		isLoading = true;
		// On Honeycomb and later the task runs on the thread pool executor; older versions use the
		// default execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		switch (item.getItemId()) {
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
