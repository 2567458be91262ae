/*
 * Exercises MainActivity against the local ApiServer, seeded with the start-up answer that
 * BehindCheck.load parses. It covers category tabs and the adult and grid display options, tap and
 * search to start PlayerActivity, the channel menu's favourites and schedule, drawer favourites
 * and swipe removal, the entertainment grid's targets, the saved login and logout, and the
 * drawer's sites, about and exit dialogs. Helpers build the activity, switch channel tabs, read
 * text and take the next started intent. Checks that depend on network replies go through
 * BehindCheck.await because requests run on real threads.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.ChannelFavorites;
import com.elvato.flytv.activity.entertainment.FilmListActivity;
import com.elvato.flytv.activity.entertainment.ReplayCategoryActivity;
import com.elvato.flytv.activity.entertainment.TVShowCategoryActivity;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.viewpager.CategoryPagerAdapter;
import com.elvato.flytv.viewpager.HomePagerAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import dev.dworks.libs.astickyheader.SimpleSectionedGridAdapter;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen behind the check: channels, search, favourites, entertainment, login, drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Before
    public void up() throws Exception {
        // Resets static state, starts the server and stores its categories, channels and config as
        // the splash screen would, before any screen starts.
        BehindCheck.load();
    }

    @After
    public void down() {
        // Stopping the server lets the next test start a fresh one with unmodified data, which
        // matters after a test empties the schedule.
        ApiServer.stop();
    }

    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers what the activity posted while starting, so its pages and lists are
        // filled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static ListView tab(MainActivity a, int i) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        // The tab fragment's root view is the channel list itself, so it is cast directly.
        return (ListView) ((CategoryPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent next() {
        // Takes the oldest intent not yet read and removes it, so successive calls see successive
        // starts, and null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void channelsTabHasATabPerCategoryHidesAdultAndFollowsTheDisplayType() {
        // Favouriting the adult channel before start shows that it stays out of the favourites
        // while adult content is off.
        new ChannelFavorites(RuntimeEnvironment.getApplication()).addChannel(4); // the adult channel
        MainActivity a = start();
        assertTrue(a.getChannels().isEmpty());
        ViewPager pager = (ViewPager) a.findViewById(R.id.channel_pager);
        // Two tabs with adult off; turning it on below adds the 18+ tab as a third.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("VTV", pager.getAdapter().getPageTitle(0));
        assertEquals("VTV3", ((Channel) tab(a, 0).getAdapter().getItem(1)).getName());
        assertEquals("Thể thao TV", ((Channel) tab(a, 1).getAdapter().getItem(0)).getName());

        AppController.getInstance().setAdultEnabled(true);
        pager = (ViewPager) start().findViewById(R.id.channel_pager);
        assertEquals("18+", pager.getAdapter().getPageTitle(2));

        // the drawer's display type dialog: grid, then its notice
        a.findViewById(R.id.text_display_type).performClick();
        // Choosing the grid layout shows a notice; the new layout only appears on the next
        // MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutGridType).performClick();
        assertEquals(a.getString(R.string.txt_show_category_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_content));
        MainActivity grid = start();
        GridView g = (GridView) grid.findViewById(R.id.grid_content);
        assertEquals(View.VISIBLE, g.getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.channel_pager).getVisibility());
        // With adult on, the grid holds four channels under three section headers, matching the
        // three tabs.
        assertEquals(4, count(g, Channel.class));
        assertEquals(3, count(g, SimpleSectionedGridAdapter.Section.class));

        // back to the home screen: its pages and the grid's headers show once each
        Fragment home = grid.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Detaching and re-attaching rebuilds the home fragment's views, which must not add pages
        // or header rows a second time.
        grid.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        grid.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) grid.findViewById(R.id.pager_home)).getAdapter().getCount());
        assertEquals(3, count((GridView) grid.findViewById(R.id.grid_content), SimpleSectionedGridAdapter.Section.class));
    }

    /**
     * Counts adapter items of one class, since the sectioned adapter mixes Section headers and
     * channels in one list.
     */
    static int count(GridView g, Class<?> type) {
        int n = 0;
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (type.isInstance(g.getAdapter().getItem(i))) n++;
        }
        return n;
    }

    @Test
    public void aTappedOrFoundChannelStartsThePlayer() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().recreate().get(); // turned
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = tab(a, 0);
        // Position 1 of the first tab is VTV3, whose Channel is passed to the player as a
        // parcelable extra.
        list.performItemClick(null, 1, 0);
        Intent i = next();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("VTV3", ((Channel) i.getParcelableExtra("channel")).getName());

        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // Submitting "tv" shows its three matches in a popup list instead of a new screen.
        search.setQuery("tv", true);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView found = (ListView) popup.getContentView().findViewById(R.id.listview_menu);
        assertEquals(3, found.getAdapter().getCount());
        found.performItemClick(null, 2, 0);
        assertEquals("Thể thao TV", ((Channel) next().getParcelableExtra("channel")).getName());

        search.setQuery("bbc", true);
        // No match gives a toast, not an empty popup.
        assertEquals(a.getString(R.string.txt_channel_not_found), ShadowToast.getTextOfLatestToast());
        // A blank query is handed straight to the screen's listener, reaching past SearchView's
        // own submit path, to check the empty-search toast.
        java.lang.reflect.Field f = SearchView.class.getDeclaredField("mOnQueryChangeListener");
        f.setAccessible(true);
        ((SearchView.OnQueryTextListener) f.get(search)).onQueryTextSubmit(" ");
        assertEquals(a.getString(R.string.txt_empty_search), ShadowToast.getTextOfLatestToast());
    }

    /** Picks an item of the channel menu now showing. */
    static void pick(String title) {
        ViewGroup v = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu's content is either the list itself or a container whose first child is the
        // list.
        ListView l = (ListView) (v instanceof ListView ? v : v.getChildAt(0));
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Matches by each item's toString, and clicks every matching row, not just the first.
            if (l.getAdapter().getItem(i).toString().equals(title)) l.performItemClick(null, i, 0);
        }
    }

    @Test
    public void channelMenuKeepsFavouritesAndShowsTodaysSchedule() throws Exception {
        MainActivity a = start();
        ListView list = tab(a, 0);
        list.getChildAt(0).findViewById(R.id.image_menu).performClick();
        // Adding from the menu shows the drawer's favourites list, which is hidden again once it
        // empties below.
        pick(a.getString(R.string.txt_add_favourite));
        ListView drawer = (ListView) a.findViewById(R.id.listview_favourite_channel);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("VTV1", ((Channel) drawer.getAdapter().getItem(0)).getName());
        assertTrue(new ChannelFavorites(a).isFavorite(1));

        list.getChildAt(0).findViewById(R.id.image_menu).performClick();
        pick(a.getString(R.string.txt_remove_favourite));
        assertEquals(View.GONE, drawer.getVisibility());
        assertFalse(new ChannelFavorites(a).isFavorite(1));

        list.getChildAt(0).findViewById(R.id.image_menu).performClick();
        pick(a.getString(R.string.txt_view_tv_schedule));
        // The schedule is fetched on a real thread, so the test waits until a dialog holding the
        // web view appears.
        BehindCheck.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.web_content) != null);
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_content);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The schedule arrives as an HTML table through loadDataWithBaseURL; the page text is the
        // failure message.
        assertTrue(page, page.contains("06:00</td><td>Chào buổi sáng"));

        ApiServer.data().put("schedule", new JSONArray()); // nothing today: a toast says so
        list.getChildAt(0).findViewById(R.id.image_menu).performClick();
        pick(a.getString(R.string.txt_view_tv_schedule));
        BehindCheck.await(() -> a.getString(R.string.txt_empty_channel_schedule).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void drawerFavouritesPlayAndASwipeRemovesOne() throws Exception {
        new ChannelFavorites(RuntimeEnvironment.getApplication()).addChannel(2);
        new ChannelFavorites(RuntimeEnvironment.getApplication()).addChannel(3);
        MainActivity a = start();
        DynamicListView drawer = (DynamicListView) a.findViewById(R.id.listview_favourite_channel);
        drawer.performItemClick(null, 1, 0);
        Intent i = next();
        assertEquals("Thể thao TV", ((Channel) i.getParcelableExtra("channel")).getName());
        // Thể thao TV carries its category type, 3, to the player along with the channel.
        assertEquals(3, i.getIntExtra("category_type", 0));

        drawer.dismiss(0); // the swipe: its undo row shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second after the first swipe the channel is still counted, as the undo row takes its
        // place.
        assertEquals(2, a.getChannels().size());
        drawer.dismiss(0); // swiped again: gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Thể thao TV", a.getChannels().get(0).getName());
        // Removal also updates the stored favourites, leaving only channel 3.
        assertEquals(Collections.singletonList(3), new ChannelFavorites(a).getChannelIds());
    }

    @Test
    public void entertainmentGridOpensItsFiveScreens() {
        MainActivity a = start();
        ViewPager home = (ViewPager) a.findViewById(R.id.pager_home);
        // Page 2 of the home pager is the entertainment grid, whose fragment view is the GridView.
        GridView grid = (GridView) ((HomePagerAdapter) home.getAdapter()).getItem(2).getView();
        Class<?>[] screens = {ReplayCategoryActivity.class, FilmListActivity.class, TVShowCategoryActivity.class,
                TVShowCategoryActivity.class, TVShowCategoryActivity.class};
        for (int i = 0; i < 5; i++) {
            grid.performItemClick(null, i, 0);
            Intent intent = next();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Items 2 to 4 all open TVShowCategoryActivity; only the fifth sets
            // football_video_type true.
            assertEquals(i == 4, intent.getBooleanExtra("football_video_type", false));
        }
    }

    @Test
    public void savedLoginLogsInOnStartAndLogoutClearsIt() throws Exception {
        AppUtils.saveLogin(RuntimeEnvironment.getApplication(), "demo@flytv.vn", "demo123");
        MainActivity a = start();
        // The saved login is replayed on a real thread at start, so the test waits for the profile
        // to arrive.
        BehindCheck.await(() -> AppController.getInstance().getProfile() != null);
        assertEquals("Hello, Người dùng thử", text(a.getWindow().getDecorView(), R.id.text_user_info));
        a.findViewById(R.id.image_logout).performClick();
        // button_left is the choice that confirms the logout here.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertNull(AppController.getInstance().getProfile());
        // Logout blanks the saved email to an empty string instead of removing the key.
        assertEquals("", a.getSharedPreferences("prefs_login", 0).getString("email", null));
        assertEquals(a.getString(R.string.txt_login), text(a.getWindow().getDecorView(), R.id.text_user_info));

        AppUtils.saveLogin(a, "demo@flytv.vn", "wrong");
        start();
        // A refused saved login empties the stored password and leaves no profile.
        BehindCheck.await(() -> a.getSharedPreferences("prefs_login", 0).getString("password", null).isEmpty());
        assertNull(AppController.getInstance().getProfile());
    }

    @Test
    public void drawerOpensSitesAboutAndTheExitDialog() {
        MainActivity a = start();
        ViewGroup sites = (ViewGroup) a.findViewById(R.id.layoutSiteList);
        assertEquals(2, sites.getChildCount());
        // The first site opens inside the app, in the web page layout with its title in the
        // toolbar; the second leaves the app through an intent carrying its URL.
        sites.getChildAt(0).performClick();
        assertEquals("Tin thể thao", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBaseWebview).getVisibility());
        assertEquals("http://127.0.0.1:8087/site?id=1", shadowOf((WebView) a.findViewById(R.id.web_content)).getLastLoadedUrl());
        sites.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1:8087/site?id=2", next().getDataString());

        a.findViewById(R.id.textview_about).performClick();
        assertEquals(a.getString(R.string.txt_about), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text_view_title));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, null); // back from the web page to the tabs
        assertEquals(View.VISIBLE, a.findViewById(R.id.pager_home).getVisibility());
        // Back on the tabs asks before exiting: this dialog's left button carries the exit label,
        // and its right one opens the store page for the app's package.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.txt_exit), text(exit.getWindow().getDecorView(), R.id.button_left));
        exit.findViewById(R.id.button_right).performClick();
        assertEquals("market://details?id=com.elvato.flytv", next().getDataString());
    }
}
