/*
 * Runs the main screen: a home content fragment sits between a left navigation drawer and a right
 * drawer of favourite channels. The left drawer holds a user header, fixed menu entries and site
 * rows that come from AppController. The right drawer lists favourites and supports
 * swipe-to-dismiss with undo. onCreate builds the toolbar, drawers and fragment, wires both
 * drawers, then tries a silent login from saved preferences; a successful login or a login or
 * profile screen returning RESULT_OK fills the header and hides ads for VIP users. The favourites
 * list in `channels` is shared with other code through the static `getInstance` and the public
 * list methods. Back and menu keys close drawers before doing anything else.
 */
package com.elvato.flytv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.UndoChannelAdapter;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.fragment.HomeFragment;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.listener.ChannelSelectListener;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.User;
import com.elvato.flytv.model.SiteItem;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.util.ChannelContextMenu;
import com.elvato.flytv.util.ChannelFavorites;
import com.elvato.flytv.util.ChannelSearchPopup;
import com.elvato.flytv.util.DialogFactory;
import com.elvato.flytv.util.MarketLauncher;
import com.elvato.flytv.util.ScreenMetrics;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements OnClickListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private HomeFragment homeFragment;
    private ActionBarDrawerToggle drawerToggle;
    private ScreenMetrics screenMetrics;
    private SearchView searchView;
    /**
     * Favourite channels in display order. Item clicks and swipe dismissals look entries up by
     * adapter position, so this order must match the list the adapter was built from.
     */
    private ArrayList<Channel> channels;
    private DynamicListView favouriteList;
    private TextView emptyFavouriteText;
    private UndoChannelAdapter channelAdapter;
    /**
     * Built once in onCreate and reused, so repeated failed searches show the same toast object.
     */
    private Toast notFoundToast;
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    /**
     * The last search popup shown. showSearchResults ignores new submits while this popup is still
     * on screen.
     */
    private ChannelSearchPopup searchPopup;
    private TextView userInfoText;
    private ImageView logoutImage;

    /**
     * Set in onCreate and cleared in finish, so getInstance returns null before creation and after
     * finishing; callers have to check for null.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        instance = this;

        // Must exist before setupLeftDrawer and setupFavouriteList, which read its width to size
        // the drawers on tablets.
        screenMetrics = new ScreenMetrics(this);

        notFoundToast = Toast.makeText(this, R.string.txt_channel_not_found,
                Toast.LENGTH_LONG);

        // Order matters here. setupToolbar creates drawerLayout, toolbar and homeFragment, which
        // the drawer click handlers and closeDrawers use later. autoLogin comes last because its
        // result writes to userInfoText and logoutImage, and setupLeftDrawer looks those up.
        setupToolbar();
        setupLeftDrawer();
        setupFavouriteList();
        autoLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 is used by the user header for both the login screen and the user info
        // screen, so one branch refreshes the header after either. If no profile is set, the
        // header keeps its current text.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:

                    User user = AppController.getInstance().getProfile();
                    if (user != null) {
                        String userName = user.getFullName();
                        if (userName == null || userName.equals("")) {
                            userName = user.getEmail();
                        }
                        userInfoText.setText(String.format(Locale.ENGLISH, getString(R.string.txt_welcome_user), userName));
                        logoutImage.setVisibility(View.VISIBLE);
                        logoutImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLogoutDialog();
                            }
                        });

                        // VIP users get the home fragment's ad hidden as soon as they are shown as
                        // logged in.
                        if (user.isVipUser() && homeFragment != null) {
                            homeFragment.hideAd();
                        }
                    }

                    break;
            }

        }
    }

    private void setupLeftDrawer() {
        TextView homeText = (TextView) findViewById(R.id.textHome);

        userInfoText = (TextView) findViewById(R.id.text_user_info);
        RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.layout_user_info);
        logoutImage = (ImageView) findViewById(R.id.image_logout);

        TextView newsText = (TextView) findViewById(R.id.text_hot_news);
        TextView radioText = (TextView) findViewById(R.id.text_radio);
        TextView displayTypeText = (TextView) findViewById(R.id.text_display_type);
        TextView settingText = (TextView) findViewById(R.id.text_setting);
        TextView updateVoteText = (TextView) findViewById(R.id.textview_update_vote);
        TextView aboutText = (TextView) findViewById(R.id.textview_about);

        leftLayout = (RelativeLayout) findViewById(R.id.layout_main_left);

        // On tablets the left drawer takes half the screen width, for example 640 px on a 1280 px
        // wide screen; on phones the layout width is kept.
        boolean isTablet = AppController.getInstance().isTablet(this);
        if (isTablet) {
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) leftLayout.getLayoutParams();
            layoutParams.width = screenMetrics.getWidth() / 2;
            leftLayout.setLayoutParams(layoutParams);
        }

        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a profile this row opens the login screen; with one it opens the user
                // info screen. Both use code 101, so onActivityResult refreshes the header when
                // either returns RESULT_OK.
                if (AppController.getInstance().getProfile() == null) {
                    launchActivityForResult(MainActivity.this, UserLoginActivity.class, 101);
                } else {
                    launchActivityForResult(MainActivity.this, UserInfoActivity.class, 101);
                }
            }
        });

        homeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning home closes any open drawer, restores the app title that site pages
                // may have replaced, and switches the fragment back to its main content.
                closeDrawers();
                toolbar.setTitle(R.string.app_name_title);
                homeFragment.showMainContent();
            }
        });

        updateVoteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same store link call as the exit dialog's confirm action: a null link with the
                // flag set to true.
                MarketLauncher.openLink(MainActivity.this, null, true);
            }
        });

        aboutText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAboutDialog(MainActivity.this);
            }
        });

        radioText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(MainActivity.this, RadioActivity.class);
            }
        });

        newsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(MainActivity.this, NewsActivity.class);
            }
        });

        displayTypeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplayTypeDialog();
            }
        });

        settingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(MainActivity.this, SettingActivity.class);
            }
        });

        // Site rows are appended after the fixed entries have been wired.
        populateSiteList();
    }

    private void populateSiteList() {
        LinearLayout siteLayout = (LinearLayout) findViewById(R.id.layoutSiteList);
        ArrayList<SiteItem> siteItems = AppController.getInstance().getSiteItems();
        // With no site items the container is left as the layout defines it.
        if (siteItems == null || siteItems.size() == 0)
            return;

        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < siteItems.size(); i++) {
            // Declared final so the row's click listener captures this item.
            final SiteItem site = siteItems.get(i);

            // Items with a null or blank title get no row, so the number of rows can be lower than
            // siteItems.size().
            if (site.getTitle() == null || site.getTitle().trim().equals("")) {
                continue;
            }

            // Inflated with attachToRoot false so the container's layout params are applied; the
            // row is then added explicitly with addView below.
            View itemView = inflater.inflate(R.layout.item_site_left_main, siteLayout, false);
            TextView siteTitle = (TextView) itemView.findViewById(R.id.siteTitle);
            ImageView siteIcon = (ImageView) itemView.findViewById(R.id.siteIcon);

            siteTitle.setText(site.getTitle());

            // url icon
            ImageLoader.getInstance().displayImage(site.getIconUrl(), siteIcon,
                    AppController.getInstance().getDisplayOptions());

            siteLayout.addView(itemView);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDrawers();
                    // Type 1 sites open inside the home fragment, and the toolbar title becomes
                    // the site title. Any other type passes the URL to MarketLauncher.openLink
                    // with the flag false.
                    if (site.getType() == 1) {
                        toolbar.setTitle(site.getTitle());
                        homeFragment.showWebPage(site.getUrl());
                    } else {
                        MarketLauncher.openLink(MainActivity.this, site.getUrl(), false);
                    }
                }
            });
        }
    }

    /**
     * Closes whichever side drawers are open and leaves closed ones untouched.
     */
    private void closeDrawers() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    private void setupFavouriteList() {
        favouriteList = (DynamicListView) findViewById(R.id.listview_favourite_channel);
        emptyFavouriteText = (TextView) findViewById(R.id.textview_empty_favourite);
        rightLayout = (RelativeLayout) findViewById(R.id.layout_main_right);

        // Same tablet rule as the left drawer: the favourites panel takes half the screen width.
        boolean isTablet = AppController.getInstance().isTablet(this);
        if (isTablet) {
            DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) rightLayout.getLayoutParams();
            layoutParams.width = screenMetrics.getWidth() / 2;
            rightLayout.setLayoutParams(layoutParams);
        }

        int sdkVersion = AppController.getInstance().getSdkVersion();
        // Fast scroll is turned off only when AppController reports one of the three Honeycomb API
        // levels (11, 12, 13); every other level gets it turned on.
        if (sdkVersion == Build.VERSION_CODES.HONEYCOMB || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
                || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
            favouriteList.setFastScrollEnabled(false);
        } else {
            favouriteList.setFastScrollEnabled(true);
        }
    }

    /**
     * Replaces the favourites list and rebuilds the whole adapter chain and click listeners. Call
     * this when the list object itself changes; use refreshFavouriteList after editing the current
     * list.
     */
    public void setFavouriteChannels(ArrayList<Channel> channels) {
        this.channels = channels;
        // A null or empty argument is replaced by a new empty list, so later getChannels,
        // addChannel and position lookups never see null. The empty-state label is shown in its
        // place.
        if (this.channels == null || this.channels.size() == 0) {
            this.channels = new ArrayList<Channel>();

            emptyFavouriteText.setVisibility(View.VISIBLE);
            favouriteList.setVisibility(View.GONE);
        } else {
            emptyFavouriteText.setVisibility(View.GONE);
            favouriteList.setVisibility(View.VISIBLE);
        }

        // The adapters are layered. UndoChannelAdapter supplies the rows. SimpleSwipeUndoAdapter
        // adds swipe-to-dismiss with an undo step and reports committed dismissals to
        // FavouriteDismissCallback. AlphaInAnimationAdapter fades rows in.
        this.channelAdapter = new UndoChannelAdapter(this, this.channels);
        SimpleSwipeUndoAdapter swipeUndoAdapter = new SimpleSwipeUndoAdapter(
                channelAdapter, this, new FavouriteDismissCallback());
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(swipeUndoAdapter);
        // The animation adapter is bound to the list before its view animator is read below. Rows
        // then start animating after a 300 ms initial delay.
        animAdapter.setAbsListView(favouriteList);

        assert animAdapter.getViewAnimator() != null;
        animAdapter.getViewAnimator().setInitialDelayMillis(300);

        favouriteList.setAdapter(animAdapter);
        // Turns on swipe handling in the list for the swipe-undo adapter set above.
        favouriteList.enableSimpleSwipeUndo();

        favouriteList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                hideKeyboardOnStart(MainActivity.this);

                // The position is checked against the list before the lookup. A position outside
                // the list does nothing.
                if (MainActivity.this.channels != null && position < MainActivity.this.channels.size()) {
                    Channel ch = MainActivity.this.channels.get(position);
                    // A channel with no URL, or a blank one, shows the "updating data" toast
                    // instead of opening the player.
                    if (ch == null || ch.getUrl() == null ||
                            ch.getUrl().trim().length() == 0) {
                        Toast.makeText(MainActivity.this,
                                getString(R.string.txt_updating_data),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Bundle extras = new Bundle();
                        extras.putParcelable("channel", ch);
                        // PlayerActivity receives the channel under the key "channel" and category
                        // type 3 for channels opened from favourites.
                        extras.putInt("category_type", 3);

                        launchActivityWithExtras(MainActivity.this, PlayerActivity.class,
                                extras);
                    }
                }
            }
        });

        // Taps routed through the adapter's own listener open a ChannelContextMenu for that
        // channel, passing true.
        channelAdapter.setChannelClickListener(new ChannelSelectListener() {
            @Override
            public void onChannelSelected(View v, Channel channel) {
                new ChannelContextMenu(MainActivity.this, channel, v, true);
            }
        });
    }

    /**
     * Only switches between the list and the empty label and notifies the adapter. It does not
     * rebuild the adapter, so it suits edits made to the current `channels` list.
     */
    public void refreshFavouriteList() {
        if (channels != null && channels.size() != 0) {
            emptyFavouriteText.setVisibility(View.GONE);
            favouriteList.setVisibility(View.VISIBLE);

            if (channelAdapter != null)
                channelAdapter.notifyDataSetChanged();
        } else {
            emptyFavouriteText.setVisibility(View.VISIBLE);
            favouriteList.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the list if needed so callers never get null. The field itself is returned, so edits
     * made through it change the favourites, and refreshFavouriteList must then be called to
     * update the view.
     */
    public ArrayList<Channel> getChannels() {
        if (channels == null) {
            channels = new ArrayList<Channel>();
        }
        return channels;
    }

    /**
     * Appends with no duplicate check, so adding the same channel twice lists it twice. The view
     * is refreshed right away.
     */
    public void addChannel(Channel ch) {
        if (channels == null) {
            channels = new ArrayList<Channel>();
        }
        channels.add(ch);
        refreshFavouriteList();
    }

    /**
     * List.remove(Object) drops the first entry equal to ch, as judged by Channel.equals. If the
     * list was never created, nothing happens and nothing is refreshed.
     */
    public void removeChannel(Channel ch) {
        if (channels != null) {
            channels.remove(ch);
            refreshFavouriteList();
        }
    }

    @SuppressLint("NewApi")
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name_title);
        toolbar.setSubtitle(R.string.app_name_subtitle);

        // With the toolbar set as the support action bar, the menu inflation and the home button
        // events below go through it.
        setSupportActionBar(toolbar);

        // drawer layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening or closing a drawer invalidates the options menu, so onCreateOptionsMenu runs
        // again for the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.app_name_title, R.string.app_name_title) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);

        // Shows the home button that the toggle draws as the drawer indicator.
        // onOptionsItemSelected handles its clicks under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // home page fragment
        homeFragment = new HomeFragment();
        // commit schedules the transaction rather than running it at once, so the fragment's views
        // may not exist yet when onCreate continues.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.frame_container, homeFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void showSearchResults(View anchor, String query) {
        // While the previous results popup is showing, a new submit is ignored.
        if (searchPopup != null && searchPopup.getPopupWindow().isShowing()) {
        } else {
            // A query of only whitespace shows a hint toast and opens no popup.
            if (query.trim().length() == 0) {
                Toast.makeText(this, getString(R.string.txt_empty_search),
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Non-empty results open a new popup anchored to the search view. An empty or null
                // result shows the reused not-found toast.
                ArrayList<Channel> result = AppController.getInstance().searchChannels(query);
                if (result != null && result.size() != 0) {
                    searchPopup = new ChannelSearchPopup(this, result);
                    searchPopup.show(anchor);
                } else {
                    notFoundToast.show();
                }
            }
        }
    }

    private void showDisplayTypeDialog() {
        // The display type lives in "prefs_setting" under "display_type", and the dialog is
        // preselected with it. The default is 1 when nothing is stored yet.
        SharedPreferences settingPrefs = getSharedPreferences("prefs_setting", MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = settingPrefs.edit();

        int selectedType = settingPrefs.getInt("display_type", 1);

        new DialogFactory().createDisplayTypeDialog(this, true, selectedType,
                new ActionListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming stores 0 and dismissing stores 1. commit writes synchronously
                        // before the notice dialog is shown.
                        prefsEditor.putInt("display_type", 0);
                        prefsEditor.commit();
                        showDisplayTypeNotice();
                    }

                    @Override
                    public void onDismiss() {
                        prefsEditor.putInt("display_type", 1);
                        prefsEditor.commit();
                        showDisplayTypeNotice();
                    }
                });

    }

    /**
     * An informational dialog with a single OK button; both of its callbacks do nothing.
     */
    private void showDisplayTypeNotice() {
        DialogFactory.createAlertDialog(this,
                getString(R.string.txt_display_channel_type),
                getString(R.string.txt_ok),
                null,
                getString(R.string.txt_show_category_msg),
                false,
                true,
                new ActionListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    private void showExitDialog() {
        // onConfirm opens the store link and leaves the activity running. onDismiss calls finish,
        // which also clears the static instance and the profile.
        Dialog dialogExit = DialogFactory.createAlertDialog(this,
                getString(R.string.txt_exit_confirm_title),
                getString(R.string.txt_exit),
                getString(R.string.txt_vote),
                getString(R.string.txt_exit_confirm_msg),
                false,
                true,
                new ActionListener() {
                    @Override
                    public void onConfirm() {
                        MarketLauncher.openLink(MainActivity.this, null, true);
                    }

                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });

        // Any exception thrown while showing the dialog is ignored, so that back press then has no
        // visible effect.
        try {
            dialogExit.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after the activity state is restored, so the drawer indicator matches whether a
        // drawer is open.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwards the change so the toggle can update its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search action starts collapsed. onOptionsItemSelected expands it when the item is
        // tapped.
        MenuItemCompat.collapseActionView(searchItem);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setBackgroundResource(R.color.transparent);

        searchView.setQueryHint(getString(R.string.txt_enter_channel_name_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Search configuration comes from this activity's own searchable entry, found through
        // getComponentName.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Text changes are consumed without filtering; a search runs only on submit, with the
        // results anchored under the search view.
        OnQueryTextListener textListener = new OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                showSearchResults(searchView, query);
                return true;
            }
        };

        searchView.setOnQueryTextListener(textListener);

        return true;
    }

    private void showLogoutDialog() {
        // Logging out happens in onDismiss. It blanks the saved email and password so autoLogin
        // skips the next start, clears the profile, resets the header text and hides the logout
        // icon.
        DialogFactory.createAlertDialog(this,
                getString(R.string.txt_notification),
                getString(R.string.txt_logout),
                getString(R.string.txt_cancel),
                getString(R.string.txt_logout_msg),
                false,
                true,
                new ActionListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onDismiss() {
                        SharedPreferences.Editor prefsEditor =
                                getSharedPreferences("prefs_login", MODE_PRIVATE).edit();
                        prefsEditor.putString("email", "");
                        prefsEditor.putString("password", "");
                        prefsEditor.commit();

                        AppController.getInstance().setProfile(null);
                        userInfoText.setText(R.string.txt_login);
                        logoutImage.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Auto login runs only when both the saved email and the saved password are non-empty. The
     * stored password goes through AppUtils.decodeBase64 before it is sent.
     */
    private void autoLogin() {
        SharedPreferences loginPrefs = getSharedPreferences("prefs_login", MODE_PRIVATE);
        String email = loginPrefs.getString("email", "");
        if (!email.equals("")) {
            String password = loginPrefs.getString("password", "");
            if (!password.equals("")) {
                password = AppUtils.decodeBase64(password);
                loginWithCredentials(email, password);
            }
        }
    }

    @SuppressLint("NewApi")
    private void loginWithCredentials(final String email, final String password) {
        // The server call runs in runInBackground, and deliverResult handles the ApiResponse. Any
        // code other than 100, or a body that is null, "" or "[]", leaves the user logged out.
        BaseProgressTask<Void, ApiResponse> loginTask = new BaseProgressTask<Void, ApiResponse>
                (false, this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                return AppUtils.loginToServer(MainActivity.this, email, password);
            }

            @Override
            protected void deliverResult(ApiResponse response) {
                if (response.getCode() != 100) {
                    AppController.getInstance().setProfile(null);
                } else {
                    String json = response.getBody();
                    if (json == null || json.equals("") || json.equals("[]")) {
                        AppController.getInstance().setProfile(null);
                    } else {
                        handleLoginResponse(json, email, password);
                    }
                }
            }
        };

        // From API 11, executeOnExecutor with the thread pool lets this task run alongside other
        // AsyncTasks instead of waiting in the default serial queue. Older versions only have
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loginTask.execute();
        }
    }

    private void handleLoginResponse(String response, String email, String password) {
        try {
            JSONObject dataObject = new JSONObject(response);
            // Only error_code 1 counts as success. Any other value clears the profile and blanks
            // the saved login through AppUtils.saveLogin.
            int errorCode = dataObject.getInt("error_code");

            if (errorCode != 1) {
                AppController.getInstance().setProfile(null);
                AppUtils.saveLogin(this, "", "");
            } else {
                // Every field is required. A missing key or a wrong type throws JSONException,
                // which the catch below turns into a cleared profile.
                int userId = dataObject.getInt("id");
                String deviceName = dataObject.getString("device_name");
                String phone = dataObject.getString("phone");
                String fullName = dataObject.getString("full_name");
                boolean isVip = dataObject.getBoolean("is_vip_user");
                String endVipDate = dataObject.getString("end_vip_date");

                // The stored User keeps the email and password used for this login; the response
                // supplies only the other fields.
                User user = new User(userId, fullName, phone, email,
                        password, deviceName, isVip, endVipDate);

                AppController.getInstance().setProfile(user);

                String userName = user.getFullName();
                if (userName.equals("") || userName == null) {
                    userName = user.getEmail();
                }
                userInfoText.setText(String.format(Locale.ENGLISH, getString(R.string.txt_welcome_user), userName));
                logoutImage.setVisibility(View.VISIBLE);
                logoutImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLogoutDialog();
                    }
                });

                // Uses the parsed VIP flag to hide the home fragment's ad right after login, the
                // same as the 101 result path.
                if (isVip && homeFragment != null) {
                    homeFragment.hideAd();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppController.getInstance().setProfile(null);
        } catch (Exception e) {
            e.printStackTrace();
            AppController.getInstance().setProfile(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The favourites button closes the left drawer if it is open, otherwise closes the
            // right drawer if that is open, and otherwise opens the right drawer. At most one
            // drawer changes per tap.
            case R.id.action_favorite:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.END);
                }
                break;
            // The home button first closes whichever drawer is open. Only when none is open is the
            // tap passed to drawerToggle, and to super if the toggle does not consume it.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                } else if (!drawerToggle.onOptionsItemSelected(item)) {
                    // no drawer open: let the toggle handle the home button
                    result = super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_search:
                // Expands the search view so it takes input straight away.
                searchView.setIconified(false);
                break;
            default:
                if (!drawerToggle.onOptionsItemSelected(item)) {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The hardware menu key closes any open drawer, or opens the left drawer when both are
        // closed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.START)
                    || drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)
                    || drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawers();
            } else if (searchView != null && !searchView.isIconified()) {
                // Clears the query and focus before collapsing, so the next expansion starts
                // empty.
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            } else {
                if (homeFragment != null && !homeFragment.isMainContentVisible()) {
                    closeDrawers();
                    toolbar.setTitle(R.string.app_name_title);

                    homeFragment.showMainContent();
                } else {
                    showExitDialog();
                }
            }
        } else {
            // Any other key goes to the default handling; the keys handled above are reported as
            // consumed.
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void finish() {
        // Clears the static instance and the in-memory profile before finishing. Saved login
        // preferences are not touched, so autoLogin can run on the next start.
        instance = null;
        AppController.getInstance().setProfile(null);
        super.finish();
    }


    /**
     * Called after swipe dismissals are committed. For each dismissed position it removes the
     * channel from `channels` and removes the channel's id from the stored ChannelFavorites, then
     * refreshes the view.
     */
    private class FavouriteDismissCallback implements OnDismissCallback {
        @Override
        public void onDismiss(ViewGroup viewGroup, int[] positions) {
            ChannelFavorites channelFavorites = new ChannelFavorites(MainActivity.this);
            // The stored favourite ids are read once, before the loop over dismissed positions.
            ArrayList<Integer> favouriteIds = channelFavorites.getChannelIds();

            for (int i = 0; i < positions.length; i++) {
                int position = positions[i];
                // Positions outside the current list are skipped.
                if (position < channels.size()) {
                    Channel channel = channels.get(position);
                    if (channel != null) {
                        channels.remove(channel);
                        if (favouriteIds != null) {
                            for (int j = 0; j < favouriteIds.size(); j++) {
                                // Every stored id equal to the channel's id is passed to
                                // removeChannel, so repeated ids are each removed.
                                if (favouriteIds.get(j) == channel.getId()) {
                                    channelFavorites.removeChannel(favouriteIds.get(j));
                                }
                            }
                        } else {
                            // When no stored ids are returned, the method exits here, skipping the
                            // remaining positions and the refresh below.
                            return;
                        }
                    }
                }
            }

            // Runs once after all positions have been handled, updating the empty label and the
            // list view in one pass.
            refreshFavouriteList();
        }
    }
}
