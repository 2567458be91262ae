/*
 * Robolectric tests drive the home screen's live tab and PlayerActivity against the local
 * ApiServer, starting each test from BehindCheck.load() and stopping the server afterwards.
 * Helpers build a channel whose link hides a comma-separated server list, launch a player with
 * setup(), wait for its VideoView to be handed an exact stream URI, and pick a server from the
 * player's popup menu. Each player launched through play() is kept, so down() can finish it before
 * the server stops. The tests cover the link forms the player resolves, failing servers, the ad
 * for free users and the side channel menu.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.MenuEntry;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.viewpager.HomePagerAdapter;

import eu.erikw.PullToRefreshListView;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The live tab and the live player, behind the check. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    /**
     * Filled only by play(); players built some other way are not finished in down().
     */
    private final List<PlayerActivity> players = new ArrayList<PlayerActivity>();

    @Before
    public void up() throws Exception {
        BehindCheck.load();
    }

    @After
    public void down() {
        for (PlayerActivity p : players) p.finish(); // stops its watchdog timer
        ApiServer.stop();
    }

    static String stream(String name) {
        return "http://127.0.0.1:8087/stream/" + name + ".m3u8";
    }

    /** A channel whose link holds these servers, encoded as the server encodes them. */
    static Channel channel(String servers) {
        // The server list is Base64-encoded without line breaks and the result is reversed; for
        // example "ab" encodes to "YWI=" and is stored as "=IWY".
        String hidden = new StringBuilder(Base64.encodeToString(servers.getBytes(), Base64.NO_WRAP)).reverse().toString();
        // The hidden list is followed by the fixed suffix "#k#0", and every other field is
        // constant, so tests differ only in the servers.
        return new Channel(50, 1, "Test", "", hidden + "#k#0", "", 0);
    }

    PlayerActivity play(Channel c, int categoryType) {
        // The same two extras the live tab sets when it opens a player; the live-tab test reads
        // "category_type" back as 1.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("channel", c).putExtra("category_type", categoryType);
        // setup() runs the activity through create, start and resume, so the player starts
        // resolving its first server before this returns.
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, i).setup().get();
        players.add(p);
        return p;
    }

    /** The address the player is handed once the server's answers are in. */
    static String played(PlayerActivity p, String expected) throws Exception {
        final VideoView v = (VideoView) p.findViewById(R.id.video_player);
        // The wait ends only on an exact match, so a different URI handed over earlier does not
        // end it; the lambda reads the view again on each poll because servers answer
        // asynchronously.
        BehindCheck.await(() -> v.getVideoURI() != null && v.getVideoURI().toString().equals(expected));
        return v.getVideoURI().toString();
    }

    /** Picks a server from the player's server menu. */
    static void server(PlayerActivity p, int i) {
        // Clicking the server label opens a popup, and the latest popup window is taken to be that
        // menu.
        p.findViewById(R.id.textview_server).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview_menu);
        // Positions are zero-based, so server(p, 1) picks the menu's second entry.
        menu.performItemClick(null, i, 0);
    }

    static Channel named(String name) {
        // Searches AppController's loaded channels for an exact name match and fails the test with
        // that name when none is found.
        for (Channel c : AppController.getInstance().getChannels()) if (c.getName().equals(name)) return c;
        throw new AssertionError(name);
    }

    @Test
    public void liveTabListsTheEventsRefreshesFromTheServerAndOpensThePlayers() throws Exception {
        MainActivity a = HomeScreenTest.start();
        ViewPager home = (ViewPager) a.findViewById(R.id.pager_home);
        // The live tab is the pager's second page, index 1; its list is found through the
        // fragment's view.
        PullToRefreshListView list = (PullToRefreshListView) ((HomePagerAdapter) home.getAdapter()).getItem(1)
                .getView().findViewById(R.id.listview_content);
        // Header rows are subtracted so that only event rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());

        // The first event row opens PlayerActivity with category type 1, and the second opens
        // YoutubePlayerActivity.
        list.performItemClick(null, 1, 0);
        Intent i = HomeScreenTest.next();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("category_type", 0));
        list.performItemClick(null, 2, 0);
        assertEquals(YoutubePlayerActivity.class.getName(), HomeScreenTest.next().getComponent().getClassName());

        // The JSON is written with unquoted keys and single quotes, which org.json accepts when
        // parsing.
        ApiServer.data().getJSONArray("events").put(new JSONObject("{id:103,categoryId:2,name:'late',title:'Late match',"
                + "description:'',links:['" + stream("late") + "']}"));
        pull(list);
        // The refresh is asynchronous, so the test waits for AppController to hold all three
        // events before reading the list.
        BehindCheck.await(() -> AppController.getInstance().getRecentChannels().size() == 3);
        assertEquals("Late match", ((Channel) list.getAdapter().getItem(3)).getName());

        // with no events left on the server, a refresh shows the empty text and no rows
        ApiServer.data().put("events", new JSONArray());
        final View empty = a.findViewById(R.id.text_no_event);
        pull(list);
        // Only the visibility is awaited, then the list must have no rows left besides its
        // headers.
        BehindCheck.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    /**
     * Fakes a pull-to-refresh: a 290-pixel drag downward from y 10 to y 300 over 100 ms, sent
     * through dispatchTouchEvent so the list receives it as a real gesture.
     */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /** Pauses through the player's controls: the ad comes back for a free user. */
    static int adAfterPause(PlayerActivity p) {
        ((ViewGroup) ReflectionHelpers.getField(p, "mediaController")).getChildAt(1).performClick();
        return p.findViewById(R.id.adView).getVisibility();
    }

    @Test
    public void playsTheFirstServerListsAllAndShowsTheAdToFreeUsersOnly() throws Exception {
        PlayerActivity p = play(named("VTV1"), 0);
        played(p, stream("vtv1"));
        p.findViewById(R.id.textview_server).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview_menu);
        // VTV1 has three servers, listed in order as "Server 1" to "Server 3".
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("Server 3", ((MenuEntry) menu.getAdapter().getItem(2)).getName());
        assertEquals(View.VISIBLE, adAfterPause(p));

        // The server is told which account is VIP before the login is saved, so the profile loaded
        // after start-up is a VIP one.
        ApiServer.makeVip("demo@flytv.vn"); // a VIP, logged in as the home screen does
        AppUtils.saveLogin(RuntimeEnvironment.getApplication(), "demo@flytv.vn", "demo123");
        HomeScreenTest.start();
        // The profile loads asynchronously, and a player opened before it arrives would still
        // treat the user as free.
        BehindCheck.await(() -> AppController.getInstance().getProfile() != null);
        p = play(named("VTV1"), 0);
        played(p, stream("vtv1"));
        assertEquals(View.GONE, adAfterPause(p));
    }

    @Test
    public void linkApiTypeOneAnswersTheStream() throws Exception {
        played(play(channel("lk1:late"), 0), stream("late"));
    }

    @Test
    public void linkApiTypeTwoSaysWhereToScrapeIt() throws Exception {
        played(play(channel("lk2:voh"), 0), stream("voh"));
    }

    @Test
    public void placeholderHostRelaysThroughTheAgentAndIdRequests() throws Exception {
        played(play(channel("http://secondary-host.example/web/vov1"), 0), stream("vov1"));
    }

    @Test
    public void aServerLeftWhileItsPlaceholderHostAnswersIsNotPlayedAfterwards() throws Exception {
        // Two servers: a placeholder-host link that needs several requests to resolve, then a
        // direct stream; the second is picked while the first is still resolving.
        PlayerActivity p = play(channel("http://secondary-host.example/web/vov1," + stream("late")), 0);
        server(p, 1);
        played(p, stream("late"));
        // 50 rounds of 10 ms sleep plus an idle main looper, about half a second, let the first
        // server's late replies come in; the URI must still be the chosen stream afterwards.
        for (int i = 0; i < 50; i++) { // time for the chain's late answers
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(stream("late"), ((VideoView) p.findViewById(R.id.video_player)).getVideoURI().toString());
    }

    @Test
    public void vhtv1ScrapesThePageWithTheConfigAgent() throws Exception {
        played(play(channel("vhtv1=sport"), 0), stream("sport"));
    }

    @Test
    public void vhtv2TakesTheChannelLinksFetchedAtStartUp() throws Exception {
        // The private fetchChannelList is called by reflection on a splash that was never set up,
        // which fills AppController's channel links without running a full start-up.
        ReflectionHelpers.callInstanceMethod(Robolectric.buildActivity(SplashActivity.class).get(), "fetchChannelList");
        BehindCheck.await(() -> AppController.getInstance().getChannelLinks().size() == 4);
        played(play(channel("vhtv2=vtv3"), 0), stream("vtv3"));
    }

    @Test
    public void talktvReadsTheStreamPath() throws Exception {
        played(play(channel("talktv=vov1"), 0), stream("vov1"));
    }

    @Test
    public void aFailingServerGivesWayToTheNextAndTheLastWrapsToTheFirst() throws Exception {
        // Three servers, where the first and third fail; the first failure moves playback on to
        // the second.
        PlayerActivity p = play(channel("lk1:gone," + stream("late") + ",talktv=gone"), 0);
        played(p, stream("late"));
        VideoView v = (VideoView) p.findViewById(R.id.video_player);
        // Kept to compare by reference, so the wait ends on any newly set URI object, even one
        // with the same text.
        Object before = v.getVideoURI();
        // Picking the third server fails, the player wraps to the first, which fails too, and ends
        // on the second.
        server(p, 2);
        BehindCheck.await(() -> v.getVideoURI() != before); // past the last and the first: the second again
        assertEquals(stream("late"), v.getVideoURI().toString());
    }

    @Test
    public void sideMenuSwitchesChannel() throws Exception {
        PlayerActivity p = play(named("VTV1"), 0);
        played(p, stream("vtv1"));
        // The side menu's adapter is set asynchronously, hence the wait before counting its two
        // channels.
        ListView side = (ListView) p.findViewById(R.id.listview_content);
        BehindCheck.await(() -> side.getAdapter() != null);
        assertEquals(2, side.getAdapter().getCount());
        side.performItemClick(null, 1, 0);
        played(p, stream("vtv3"));
    }
}
