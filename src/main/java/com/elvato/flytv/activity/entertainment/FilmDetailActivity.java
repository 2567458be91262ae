/*
 * Shows one film's details: title, description, poster and HTML content in a web view, with a play
 * button and a favorite toggle. For a film without episodes, the play button opens
 * PlayerEntertainmentActivity with the film itself. For a film with episodes, it opens a dialog
 * that lists them, and each entry opens the player with a film built from that episode. Favorite
 * state is read once at start and toggled in place. finish compares it with the starting value and
 * returns RESULT_OK with a change code only if it differs.
 */
package com.elvato.flytv.activity.entertainment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.EpisodeAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Film;
import com.elvato.flytv.model.TapFilm;
import com.elvato.flytv.util.FilmFavorites;
import com.elvato.flytv.widget.TouchWebview;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FilmDetailActivity extends BaseActivity {

	// View
	private TouchWebview contentWebView;
	private ImageView favoriteButton;
	private ImageView posterView;
	private TextView titleView;
	private TextView descriptionView;
	private Button playButton;
	private Dialog tapDialog;
	// Data
	private Film film;
	/**
	 * Set only when the film has episodes; the play click and setupTapDialog both check it for
	 * null or empty before using it.
	 */
	private ArrayList<TapFilm> tapFilms;
	private FilmFavorites favoriteManager;
	/**
	 * Current favorite state, flipped by each click on the favorite button.
	 */
	private boolean isFavorite;
	/**
	 * Favorite state at open, kept unchanged so finish can report only a net change.
	 */
	private boolean wasFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_film_detail);
		// The film arrives as a parcel under the film key; without it the activity closes before
		// any view is set up.
		film = getIntent().getExtras().getParcelable("film");
		if (film == null) {
			finish();
			return;
		}
		
		// init views
		initViews();
		// setupPlayClick must follow initViews, because its listener relies on playButton,
		// tapFilms and tapDialog, which initViews prepares.
		setupFavorite();
		setupPlayClick();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(film.getTitle());
		// init views
		playButton = (Button) findViewById(R.id.buttonPlay);
		descriptionView = (TextView) findViewById(R.id.textDescription);
		titleView = (TextView) findViewById(R.id.textFilmTitle);
		posterView = (ImageView) findViewById(R.id.imageFilm);
		contentWebView = (TouchWebview) findViewById(R.id.webContent);

		// load view
		titleView.setText(Html.fromHtml(film.getTitle()));
		descriptionView.setText(Html.fromHtml(film.getDescription()));

		// load image
		if (film.getImageUrl() != null && !film.getImageUrl().equals("")) {
			// The poster is fetched only for a non-empty URL, using the app-wide display options.
			ImageLoader.getInstance().displayImage(film.getImageUrl(), posterView,
					AppController.getInstance().getDisplayOptions());
		}

		// play button and episode list
		setupEpisodes();

		// load content
		contentWebView.setWebViewClient(new DetailWebViewClient());
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);
		contentWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		contentWebView.setScrollbarFadingEnabled(false);
		// The content is prefixed with a style block that justifies text and scales images down to
		// the view width while keeping their aspect ratio.
		contentWebView
				.loadDataWithBaseURL(
						null,
						"<style>*{text-align: justify; text-justify: inter-word;} img{display: inline;height: auto;max-width: 100%;}</style>"
								+ film.getContent(), "text/html",
						"utf-8", null);
	}

	private void setupEpisodes() {
		// Films without episodes play directly; the others get an episode-picker dialog and a
		// matching button label.
		if (!film.hasEpisodes()) {
			playButton.setText(R.string.txt_play_movie);
		} else {
			playButton.setText(R.string.txt_chon_tap);
			tapFilms = film.getEpisodes();
			setupTapDialog();
		}
	}

	private void setupTapDialog() {
		// No dialog is built for a missing or empty list, which leaves tapDialog null; the play
		// click checks the same condition before calling show.
		if (tapFilms == null || tapFilms.size() == 0)
			return;

		// init dialog
		tapDialog = new Dialog(this);
		tapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tapDialog.setCancelable(true);
		tapDialog.setCanceledOnTouchOutside(true);
		// content view
		tapDialog.setContentView(R.layout.layout_chon_tap_film_dialog);
		TextView titleText = (TextView) tapDialog.findViewById(R.id.txt_title);
		ListView listView = (ListView) tapDialog.findViewById(R.id.list_content);
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Fast scroll is turned off on the three Honeycomb releases and on for every other
		// version.
		if (sdkVersion == Build.VERSION_CODES.HONEYCOMB || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2)
			listView.setFastScrollEnabled(false);
		else
			listView.setFastScrollEnabled(true);

		// add content
		titleText.setText(String.valueOf(film.getTitle()));
		EpisodeAdapter adapter = new EpisodeAdapter(this, tapFilms);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TapFilm item = tapFilms.get(position);
				// Episodes without a usable link show an updating-data toast instead of opening
				// the player.
				if (item == null || item.getLink() == null
						|| item.getLink().trim().equals("")) {
					showToast(getResources().getString(R.string.txt_updating_data));
					return;
				}

				// The episode is wrapped in a new Film that carries only its title and link, with
				// id 0, and is sent with the same type 5 used for a single film.
				Film partFilm = new Film(0, "", item.getTitle(), "", item.getLink(), "",
						null, true);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 5);
				bundle.putParcelable("film", partFilm);
				launchActivityWithExtras(FilmDetailActivity.this,
						PlayerEntertainmentActivity.class, bundle);
			}
		});
	}

	private void setupPlayClick() {
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three cases: no episodes opens the player with this film; episodes expected but
				// none loaded shows a toast; otherwise the episode dialog opens.
				if (!film.hasEpisodes()) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 5);
					bundle.putParcelable("film", film);
					launchActivityWithExtras(FilmDetailActivity.this,
							PlayerEntertainmentActivity.class, bundle);
				} else if (tapFilms == null || tapFilms.size() == 0) {
					showToast(getResources().getString(R.string.txt_updating_data));
				} else {
					tapDialog.show();
				}
			}
		});
	}

	private void setupFavorite() {
		favoriteButton = (ImageView) findViewById(R.id.imageAddFavorite);
		favoriteManager = new FilmFavorites(this);
		// The stored state sets only the initial icon; the button is made visible whatever that
		// state is.
		isFavorite = favoriteManager.isFavorite(film.getId());
		wasFavorite = isFavorite;
		favoriteButton.setVisibility(View.VISIBLE);
		if (isFavorite) {
			favoriteButton.setBackgroundResource(R.drawable.ic_favorite_activated);
		} else {
			favoriteButton.setBackgroundResource(R.drawable.ic_favorite_normal);
		}

		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click updates the stored favorites, isFavorite and the icon together, so
				// all three stay in step.
				if (isFavorite) {
					favoriteManager.removeFilm(film.getId());
					isFavorite = false;
					favoriteButton.setBackgroundResource(R.drawable.ic_favorite_normal);
					showToastResId(R.string.txt_removed_film_favorite);
				} else {
					favoriteManager.addFilm(film.getId());
					isFavorite = true;
					favoriteButton.setBackgroundResource(R.drawable.ic_favorite_activated);
					showToastResId(R.string.txt_added_film_favorite);
				}
			}
		});
		
		favoriteButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long click only hints at the action a click would take, and returning true
				// consumes the event so no click follows.
				if (isFavorite) {
					showToastResId(R.string.txt_remove_film_favorite_hint);
				} else {
					showToastResId(R.string.txt_add_film_favorite_hint);
				}
				return true;
			}
		});
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// Unchanged state, including a toggle made twice, returns RESULT_CANCELED with an empty
		// intent. This also covers finishing from onCreate, where both flags are still false.
		if (wasFavorite == isFavorite) {
			setResult(RESULT_CANCELED, data);
			super.finish();
			return;
		}
		
		Bundle bundle = new Bundle();
		// Change code 2 means the film was removed from favorites and 1 that it was added; the
		// caller also receives the film parcel.
		if (wasFavorite == true && isFavorite == false) {
			bundle.putInt("film_favorite_type_change", 2);
		} else {
			bundle.putInt("film_favorite_type_change", 1);
		}

		bundle.putParcelable("film", film);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes through finish so the favorite result is set before closing.
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// ----------------- Sub-classes -----------------

	private class DetailWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Links clicked in the content load in this same web view instead of being handed to
			// another app; returning true marks the URL as handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(final WebView webView, final String url) {
			super.onPageFinished(webView, url);
		}

		@Override
		public void onPageStarted(final WebView webView, final String url,
				Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
		}
	}

}
