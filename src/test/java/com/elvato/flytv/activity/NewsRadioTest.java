/*
 * Robolectric tests of the news list, news detail and radio screens against the local ApiServer,
 * which up() starts after BehindCheck.reset() and down() stops. Helpers read a text from a freshly
 * built adapter row, fake a pull-to-refresh with two touch events, and read a view's text. The
 * news test covers refresh, the detail page, links opened outside the app, retrying after an
 * offline start and the server-down and empty states. The radio tests cover search filtering, play
 * and pause, favourites, player errors, and retrying after the server was down.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.RadioFavorites;

import eu.erikw.PullToRefreshListView;
import io.vov.vitamio.widget.VideoView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsRadioTest {

	@Before
	public void up() {
		BehindCheck.reset();
		ApiServer.start();
	}

	@After
	public void down() {
		ApiServer.stop();
	}

	/**
	 * Asks the adapter to build the row anew with no view to reuse, so it reads what position pos
	 * would show whether or not the list has laid that row out.
	 */
	static String row(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Unlike the live tab's pull, this calls onTouchEvent directly with a down at y 10 and an up
	 * at y 900 and no move between them, an 890-pixel jump.
	 */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	/**
	 * Throws ClassCastException when v is not a TextView.
	 */
	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void newsListRefreshDetailAndRetry() throws Exception {
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final PullToRefreshListView list = a.findViewById(R.id.list_content);
		// The news list loads asynchronously; the adapter is null until the first answer arrives.
		BehindCheck.await(() -> list.getAdapter() != null);
		int head = list.getHeaderViewsCount();
		assertEquals(3, list.getAdapter().getCount() - head);
		assertEquals("Lịch phát sóng mới", row(list, head + 1, R.id.text_name));

		// A refresh replaces the adapter, so the reference comparison shows the reload finished.
		final ListAdapter before = list.getAdapter();
		pull(list);
		BehindCheck.await(() -> list.getAdapter() != before);

		// head + 1 is the second news row, the one whose title was checked above.
		list.performItemClick(null, head + 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen is built from the exact intent the list started, so it receives the
		// same extras.
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
		final View date = d.findViewById(R.id.text_date);
		BehindCheck.await(() -> date.getVisibility() == View.VISIBLE);
		assertEquals("21/05/2024 09:30", text(date));
		assertEquals("Lịch phát sóng mới", d.getSupportActionBar().getTitle());
		WebView web = d.findViewById(R.id.web_content);
		// The article body is loaded as HTML, and its closing paragraph links to the local site
		// page.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
				.endsWith("<p>Xem <a href='http://127.0.0.1:8087/site?id=1'>chi tiết</a>.</p>"));
		// a link in the article opens outside the app
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8087/site?id=1"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
		// opened offline, a tap on the text once online shows the article
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back after the detail screen starts
		// offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Built with no active network, so this screen shows its not-connected text and no
		// article.
		NewsDetailActivity offline = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
		// The network comes back before the tap, so the retry reaches the server.
		shadowOf(cm).setActiveNetworkInfo(network);
		offline.findViewById(R.id.text_not_connect).performClick();
		BehindCheck.await(() -> offline.findViewById(R.id.text_date).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.web_content).getVisibility());

		// With the server down, a pull makes the list screen show its retry text.
		ApiServer.stop();
		final View error = a.findViewById(R.id.text_not_connect);
		pull(list);
		BehindCheck.await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.txt_not_connect_tryagain), text(error));
		// tapping the text retries; with no news the list gives way to the empty text
		ApiServer.start();
		// The server restarts with an empty news array, so the retry succeeds but has nothing to
		// list.
		ApiServer.data().put("news", new JSONArray());
		error.performClick();
		BehindCheck.await(() -> list.getVisibility() == View.GONE);
		// The same text view first shows the retry message and then the empty-data message.
		assertEquals(a.getString(R.string.txt_empty_data), text(error));
	}

	@Test
	public void radioFilterPlayAndFavourites() throws Exception {
		RadioActivity a = Robolectric.buildActivity(RadioActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.list_content);
		// Two stations on the server; the wait covers the asynchronous load.
		BehindCheck.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// a free user's banner leaves the station list room for its rows
		assertTrue(list.getHeight() > 0);

		EditText search = a.findViewById(R.id.editSearch);
		// The filter runs as soon as the text changes, with no wait, and "Oh" keeps VOH, so
		// matching ignores case.
		search.setText("Oh");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("VOH", row(list, 0, R.id.text_name));

		list.performItemClick(null, 0, 0);
		// The main looper is idled so the playback start posted by the click can run.
		shadowOf(Looper.getMainLooper()).idle();
		VideoView player = a.findViewById(R.id.surface_view);
		assertEquals(ApiServer.BASE + "/stream/voh.m3u8", player.getVideoURI().toString());
		assertEquals("VOH", text(a.findViewById(R.id.text_name)));
		assertTrue(player.isPlaying());
		// The play button toggles between playing and paused.
		View play = a.findViewById(R.id.button_play);
		play.performClick();
		assertFalse(player.isPlaying());
		play.performClick();
		assertTrue(player.isPlaying());

		View star = a.findViewById(R.id.buttonFavorite);
		ListView favourites = a.findViewById(R.id.listFavoriteFilm);
		// VOH is stored as favourite id 2 and also appears in the favourites list.
		star.performClick();
		assertTrue(new RadioFavorites(a).contains(2));
		assertEquals("VOH", row(favourites, 0, R.id.text_name));
		star.performClick();
		assertFalse(new RadioFavorites(a).contains(2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.textEmptyFavorite).getVisibility());

		// The star is set again so that clearing all has an entry to remove.
		star.performClick();
		a.findViewById(R.id.textClearAll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
		// After clearing, the stored ids are null rather than an empty list.
		assertNull(new RadioFavorites(a).getFavoriteIds());
		assertEquals(0, favourites.getAdapter().getCount());

		// a player error hides the spinner and says so
		a.onError(null, 1, 0);
		assertEquals(View.GONE, a.findViewById(R.id.progressbar_player).getVisibility());
		assertEquals(a.getString(R.string.txt_msg_cannot_play_radio),
				text(ShadowDialog.getLatestDialog().findViewById(R.id.text_content)));
	}

	@Test
	public void radioServerDownAsksToRetry() throws Exception {
		// The server is down before the screen starts, so the first station request fails and
		// brings up the network-error dialog.
		ApiServer.stop();
		RadioActivity a = Robolectric.buildActivity(RadioActivity.class).setup().get();
		BehindCheck.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.txt_check_error_network), text(dialog.findViewById(R.id.text_content)));
		ApiServer.start();
		// The dialog's right button retries, and this time the stations load.
		dialog.findViewById(R.id.button_right).performClick();
		final ListView list = a.findViewById(R.id.list_content);
		BehindCheck.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// with nothing chosen, play asks for a station
		a.findViewById(R.id.button_play).performClick();
		assertEquals(a.getString(R.string.txt_msg_error_empty_radio_selected), ShadowToast.getTextOfLatestToast());
	}
}
