/*
 * Drives the replay, TV show, football video, player and test screens through Robolectric against
 * the API server. Each flow starts a screen, uses waitFor to poll until its background request has
 * filled the list, and taps a row. It then starts the next screen from the intent the tap
 * recorded, usually ending with the link the player's VideoView was given. The tests share the
 * server's data, the app's profile and the main looper. The helpers at the bottom count and tap
 * rows net of header views.
 */
package com.elvato.flytv.activity.entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.BehindCheck;
import com.elvato.flytv.activity.TestActivity;
import com.elvato.flytv.activity.UserLoginActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.model.Film;
import com.elvato.flytv.model.Replay;
import com.elvato.flytv.model.ReplayCategory;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.ApiDataParser;

import org.json.JSONObject;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/** Replays, TV shows, football videos, the entertainment player, the test screen. */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentTest {
	// EntertainmentFragment's hidden extras for TV shows and football videos, passed on as they are
	private static final String SHOW_CATEGORIES = "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC90dnNob3dfY2F0ZWdvcnlfbGlzdC5waHA=";
	private static final String SHOW_LIST = "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC90dnNob3dfbGlzdC5waHA=";
	private static final String FOOTBALL_CATEGORIES = "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC9mb290YmFsbF92aWRlb19jYXRlZ29yeS5waHA=";
	private static final String FOOTBALL_LIST = "aHR0cDovL3dvYXBsdXMuY29tL2FwcHMvdmluYXR2L2FwaS92NC9mb290YmFsbF92aWRlb19saXN0LnBocA==";

	/** Behind the check: the start-up answer's config, as SplashActivity applies it (the links' key). */
	@Before
	public void up() throws Exception {
		BehindCheck.load();
	}

	@After
	public void down() {
		// Stops the API server after each test, whichever screen's requests it answered.
		ApiServer.stop();
	}

	@Test
	public void replaysByCategoryThenByDatePlay() throws Exception {
		ReplayCategoryActivity categories = Robolectric.setupActivity(ReplayCategoryActivity.class);
		ListView list = list(categories);
		// rows() leaves out header views, so this waits for two real category rows.
		waitFor(() -> rows(list) == 2);
		tap(list, 0);
		ReplayListActivity replays = next(categories, ReplayListActivity.class);
		ListView replayList = list(replays);
		waitFor(() -> rows(replayList) == 1);
		// The action bar title is built from the tapped category's name.
		assertEquals("Replays: Thời sự", replays.getSupportActionBar().getTitle());
		TextView date = replays.findViewById(R.id.spinner_select_type);
		assertEquals("21/05", date.getText().toString());
		// getItemAtPosition counts header views; with one real row, position 1 is that replay,
		// below a header.
		final String firstDay = ((Replay) replayList.getItemAtPosition(1)).getLink();

		pickDate(replays, 1);
		// The row count stays at one after the date changes, so the wait compares links instead to
		// see the second date's list arrive.
		waitFor(() -> !((Replay) replayList.getItemAtPosition(1)).getLink().equals(firstDay));
		assertEquals("20/05", date.getText().toString());

		tap(replayList, 0);
		// Tapping the replay opens the player, which is handed that replay's stream on the server.
		assertEquals(ApiServer.BASE + "/stream/replay2.m3u8", played(next(replays, PlayerEntertainmentActivity.class)));
	}

	/** A date that has no replays (any more) shows "no data", not the other date's list. */
	@Test
	public void replayDateWithoutReplays() throws Exception {
		// The screen is started directly with a category extra rather than from the category
		// screen.
		ReplayListActivity replays = Robolectric.buildActivity(ReplayListActivity.class, new Intent()
				.putExtra("replay_category_key", new ReplayCategory(1, "", "Thời sự", ""))).setup().get();
		waitFor(() -> rows(list(replays)) == 1);
		// Edits the server's live data so the second date has no replay left; the finally block
		// puts the date back even if the wait fails.
		JSONObject second = ApiServer.data().getJSONArray("replays").getJSONObject(1);
		second.put("date_id", 9);
		try {
			pickDate(replays, 1);
			// The notification dialog appearing shows that the empty answer has been handled.
			waitFor(() -> replays.getNotificationDialog() != null);
		} finally {
			second.put("date_id", 2);
		}
		// The list is hidden rather than left showing the first date's replays.
		assertEquals(View.GONE, list(replays).getVisibility());
		assertEquals(replays.getString(R.string.txt_empty_data),
				((TextView) replays.findViewById(R.id.text_not_connect)).getText().toString());
	}

	private static void pickDate(ReplayListActivity replays, int row) {
		// The date label opens a popup window; Robolectric keeps the latest one, and its
		// listview_menu holds the dates.
		replays.findViewById(R.id.spinner_select_type).performClick();
		ListView dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_menu);
		// row is passed as both position and id, with no item view.
		dates.performItemClick(null, row, row);
	}

	@Test
	public void tvShowsPlay() throws Exception {
		// The two extras are the hidden endpoint strings, passed on unchanged; screen_title
		// becomes the action bar title.
		TVShowCategoryActivity categories = Robolectric.buildActivity(TVShowCategoryActivity.class,
				shows(SHOW_CATEGORIES, SHOW_LIST).putExtra("screen_title", "TV show")).setup().get();
		waitFor(() -> rows(list(categories)) == 3);
		assertEquals("TV show", categories.getSupportActionBar().getTitle());
		// Row 1 is the second category; the list screen's title is that category's name.
		tap(list(categories), 1);
		TVShowListActivity shows = next(categories, TVShowListActivity.class);
		waitFor(() -> rows(list(shows)) == 2);
		assertEquals("Gameshow", shows.getSupportActionBar().getTitle());
		tap(list(shows), 1);
		assertEquals(ApiServer.BASE + "/stream/show3.m3u8", played(next(shows, PlayerEntertainmentActivity.class)));
	}

	@Test
	@Config(qualifiers = "h200dp")
	public void footballPagesLoadMoreAndRefreshFromTheStart() throws Exception {
		// Touch mode is switched on so the touch events below are handled as touches, not as focus
		// or selection moves.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		TVShowCategoryActivity categories = Robolectric.buildActivity(TVShowCategoryActivity.class,
				shows(FOOTBALL_CATEGORIES, FOOTBALL_LIST).putExtra("football_video_type", true)).setup().get();
		waitFor(() -> rows(list(categories)) == 3);
		tap(list(categories), 2);
		FootballVideoListActivity videos = next(categories, FootballVideoListActivity.class);
		ListView list = list(videos);
		waitFor(() -> rows(list) == 3);
		// The 200dp-high screen shows only a few rows, so each poll scrolls 8 pixels further until
		// reaching the end loads the next page's fourth video.
		waitFor(() -> {
			list.scrollListBy(8);
			return rows(list) == 4;
		});
		// Position 4 counts the header view, so this is the fourth video, the first from the
		// second page.
		assertEquals("Bàn thắng vòng 4", ((Film) list.getItemAtPosition(4)).getTitle());

		list.setSelection(0);
		idle();
		// A drag from the top of the list 290 pixels down, with the list scrolled back to its
		// first row, refreshes it.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		waitFor(() -> rows(list) != 4);
		// The refresh starts again from the first page, so the list drops back from four rows to
		// three.
		assertEquals(3, rows(list));
		tap(list, 0);
		assertEquals(ApiServer.BASE + "/stream/goal1.m3u8", played(next(videos, PlayerEntertainmentActivity.class)));
	}

	@Test
	public void playerBannerForFreeUsersOnly() throws Exception {
		// Adds a user who is not VIP to the server's users so the login below succeeds.
		ApiServer.data().getJSONArray("users").put(new JSONObject("{id: 50, email: 'ad@flytv.vn', password: 'secret1',"
				+ " full_name: 'Ad', phone: '0', device_name: 'x', is_vip_user: false, end_vip_date: ''}"));
		Context app = RuntimeEnvironment.getApplication();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("replay_category_id", "1"));
		// Fetches category 1's replays through HttpRequestClient and parses them, so the player
		// gets a Replay as the app would pass it; type 1 selects replay playback.
		String body = new HttpRequestClient(app).sendRequest(app.getString(R.string.url_replays_by_category), "POST", params).getBody();
		Intent play = new Intent().putExtra("type", 1)
				.putExtra("replay", ApiDataParser.parseReplays(new JSONObject(body).getJSONArray("replay_data")).get(0));

		login("ad@flytv.vn", "secret1");
		assertTrue(bannerOnPause(play));
		// The user is logged in again after becoming VIP, so the profile read by the player
		// carries the new VIP flag.
		ApiServer.makeVip("ad@flytv.vn");
		login("ad@flytv.vn", "secret1");
		assertFalse(bannerOnPause(play));
	}

	/** Plays, then pauses from the controller: is the banner shown? (Hidden while playing.) */
	private static boolean bannerOnPause(Intent play) {
		PlayerEntertainmentActivity player = Robolectric.buildActivity(PlayerEntertainmentActivity.class, play).setup().get();
		idle();
		View banner = player.findViewById(R.id.adView);
		// The banner is hidden while the video plays.
		assertEquals(View.GONE, banner.getVisibility());
		// A touch on the video shows the MediaController, which is added as the last child of the
		// content view.
		player.findViewById(R.id.video_player).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ViewGroup content = player.findViewById(android.R.id.content);
		((MediaController) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
		return banner.getVisibility() == View.VISIBLE;
	}

	private static void login(String email, String password) throws Exception {
		// Clearing the profile first makes the wait below end only once this login's profile has
		// arrived, not on the previous one.
		AppController.getInstance().setProfile(null);
		UserLoginActivity screen = Robolectric.setupActivity(UserLoginActivity.class);
		((EditText) screen.findViewById(R.id.edit_email)).setText(email);
		((EditText) screen.findViewById(R.id.edit_password)).setText(password);
		// button_register is the login screen's submit button.
		screen.findViewById(R.id.button_register).performClick();
		waitFor(() -> AppController.getInstance().getProfile() != null);
	}

	@Test
	public void testScreenSwipeOnTheRightSetsVolume() {
		TestActivity screen = Robolectric.setupActivity(TestActivity.class);
		shadowOf(Looper.getMainLooper()).idle(); // the stream is prepared: it plays
		assertTrue(((VideoView) screen.findViewById(R.id.video_player)).isPlaying());
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		// The volume starts at zero, so any rise proves the swipe changed it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		long now = SystemClock.uptimeMillis();
		// The touch starts three quarters across, in the right half, and the move goes up 300
		// pixels; an upward swipe there raises the volume.
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 3 / 4, 400, 0));
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 3 / 4 + 5, 100, 0));
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > 0);
		TextView overlay = screen.findViewById(R.id.player_overlay_info);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay shows "volume", a no-break space and the new level.
		assertEquals("volume\u00A0" + volume, overlay.getText().toString());
	}

	private static Intent shows(String categories, String list) {
		return new Intent().putExtra("url_category", categories).putExtra("url_list", list);
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.list_content);
	}

	private static int rows(ListView list) {
		// A list with no adapter yet counts as empty; for example, an adapter count of 3 with 1
		// header view gives 2 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static void tap(ListView list, int row) {
		// The row is offset by the header views to get the list position; the row itself is passed
		// as the id.
		list.performItemClick(null, row + list.getHeaderViewsCount(), row);
	}

	/** Starts the screen that the last tap opened. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The tap only recorded the intent; the screen is built from it after checking its class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String played(PlayerEntertainmentActivity player) {
		// String.valueOf turns a missing URI into "null", so the assertion fails instead of
		// throwing.
		return String.valueOf(((VideoView) player.findViewById(R.id.video_player)).getVideoURI());
	}

	private static void idle() {
		// Advances the main looper's clock by 20 ms, running every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Waits for the screen's background request and its result on the main thread. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 250 rounds of a real 20 ms sleep, which lets the request's background thread run,
		// and 20 ms of looper time, which delivers its result on the main thread. The final call
		// fails the test if the condition still is not met.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", done.call());
	}
}
