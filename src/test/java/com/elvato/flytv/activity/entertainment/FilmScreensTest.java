/*
 * Tests the film catalogue, its search and favourites, and the film detail screen against a
 * freshly started API server. catalogue() opens FilmListActivity and waits for its progress bar to
 * go away. open() taps an item and builds the detail screen from the intent the catalogue started
 * for result. played() starts the player from the detail screen's next intent and reads its video
 * URI. Favourites go through the detail screen, with its result handed back to the catalogue.
 */
package com.elvato.flytv.activity.entertainment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.BehindCheck;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.server.ApiServer;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The film catalogue, its search and favourites, and the film detail, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FilmScreensTest {

	@Before
	public void up() {
		// Resets the state that decodes channel links, then starts the server, before every test.
		BehindCheck.reset();
		ApiServer.start();
	}

	@After
	public void down() {
		ApiServer.stop();
	}

	/** The catalogue once the server's films have arrived. */
	static FilmListActivity catalogue() throws Exception {
		FilmListActivity a = Robolectric.setupActivity(FilmListActivity.class);
		// The loop polls for up to 20 seconds; it does not fail on a timeout, so a catalogue still
		// loading shows up in the test's own assertions.
		long end = System.currentTimeMillis() + 20000;
		while (a.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	static String title(AdapterView<?> list, int position) {
		// Builds a fresh row view from the adapter and reads its name, so the item need not be
		// laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_name)).getText().toString();
	}

	/** Taps the film and opens the detail screen the catalogue asked for. */
	static FilmDetailActivity open(FilmListActivity a, AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
		IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The catalogue starts the detail screen for a result, with request code 102.
		assertEquals(102, next.requestCode);
		return Robolectric.buildActivity(FilmDetailActivity.class, next.intent).setup().get();
	}

	/** The link that the player started from the detail screen plays. */
	static String played(FilmDetailActivity d) {
		Intent intent = shadowOf(d).getNextStartedActivity();
		assertEquals(PlayerEntertainmentActivity.class.getName(), intent.getComponent().getClassName());
		PlayerEntertainmentActivity p = Robolectric.buildActivity(PlayerEntertainmentActivity.class, intent).setup().get();
		return ((VideoView) p.findViewById(R.id.video_player)).getVideoURI().toString();
	}

	static <T> T find(View v, Class<T> type) {
		// A depth-first search that returns v itself if it matches, else the first match among its
		// descendants in child order, else null.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	@Test
	public void catalogueListsTheServersFilmsAndSearchOpensOne() throws Exception {
		FilmListActivity a = catalogue();
		AdapterView<?> grid = a.findViewById(R.id.grid_content);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Phim lẻ", title(grid, 0));
		assertEquals("Phim bộ", title(grid, 1));

		SearchView search = find(a.getWindow().getDecorView(), SearchView.class);
		// Submitting a query that matches no film shows the not-found toast.
		search.setQuery("nothing", true);
		assertEquals(a.getString(R.string.txt_film_not_found), ShadowToast.getTextOfLatestToast());
		// An upper-case query still finds "Phim bộ", and the single result is listed in a popup
		// window.
		search.setQuery("BỘ", true);
		ListView results = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_menu);
		assertEquals(1, results.getAdapter().getCount());
		FilmDetailActivity d = open(a, results, 0);
		assertEquals("Phim bộ", ((TextView) d.findViewById(R.id.textFilmTitle)).getText().toString());
	}

	@Test
	public void detailPlaysAFilmOrTheChosenEpisode() throws Exception {
		// Sets the API token to the server config's my_key, as applyAppConfig does at start-up,
		// before the catalogue loads.
		AppController.getInstance().setApiToken(ApiServer.data().getJSONObject("config").getString("my_key"));
		FilmListActivity a = catalogue();
		AdapterView<?> grid = a.findViewById(R.id.grid_content);

		FilmDetailActivity single = open(a, grid, 0);
		TextView play = single.findViewById(R.id.buttonPlay);
		assertEquals(single.getString(R.string.txt_play_movie), play.getText().toString());
		play.performClick();
		assertEquals(ApiServer.BASE + "/stream/film1.m3u8", played(single));

		FilmDetailActivity series = open(a, grid, 1);
		play = series.findViewById(R.id.buttonPlay);
		// A film with episodes shows the choose-episode label, and its play button opens a dialog
		// listing the episodes.
		assertEquals(series.getString(R.string.txt_chon_tap), play.getText().toString());
		play.performClick();
		ListView episodes = ShadowDialog.getLatestDialog().findViewById(R.id.list_content);
		assertEquals("Tập 2", title(episodes, 1));
		// Picks the second episode, whose own stream is then played.
		episodes.performItemClick(null, 1, 1);
		assertEquals(ApiServer.BASE + "/stream/film2ep2.m3u8", played(series));
	}

	/** Taps the favourite button in the film's detail and returns to the catalogue. */
	static void toggleFavourite(FilmListActivity a, AdapterView<?> list, int position) {
		FilmDetailActivity d = open(a, list, position);
		View star = d.findViewById(R.id.imageAddFavorite);
		star.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // a long press only hints
		// Two seconds of looper time keep the press down past the long-press timeout, so only the
		// hint appears and the favourite does not change yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		star.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The click toggles the favourite.
		star.performClick();
		d.finish();
		// Hands the detail screen's result back to the catalogue, as its onActivityResult would
		// get it after the detail finishes.
		shadowOf(a).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	@Test
	public void favouriteChangedInTheDetailShowsInTheCatalogue() throws Exception {
		FilmListActivity a = catalogue();
		ListView favourites = a.findViewById(R.id.list_favorite);
		assertEquals(0, favourites.getAdapter().getCount());

		toggleFavourite(a, (AdapterView<?>) a.findViewById(R.id.grid_content), 1);
		// The favourites menu action shows the favourites list.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
		assertEquals(View.VISIBLE, favourites.getVisibility());
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("Phim bộ", title(favourites, 0));
		// A newly opened catalogue also lists the favourite, so it is kept beyond the first
		// activity.
		assertEquals(1, ((ListView) catalogue().findViewById(R.id.list_favorite)).getAdapter().getCount());

		// Toggling again from the favourites list removes the film, and that list refreshes to
		// empty.
		toggleFavourite(a, favourites, 0);
		assertEquals(0, favourites.getAdapter().getCount());
	}
}
