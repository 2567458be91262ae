/*
 * Plays a live TV channel full screen with the Vitamio VideoView and lets the user switch between
 * the channel's alternative servers and other channels. The channel comes in through the intent,
 * and its encoded links field is decoded into a list of server URLs. resolveCurrentUrl picks a
 * resolver from the form of the current URL; each resolver runs one or more chained background
 * tasks and ends in playUrl or reloadUrl, or, on any failure, in playNextServer, which moves to
 * the next server and wraps around to the first. A 28-second watchdog timer also advances the
 * server when no player info event has arrived since the last switch. The resolvers, listeners and
 * timer all share the fields currentUrl, serverIndex, buffering, resolving and paused.
 */
package com.elvato.flytv.activity;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.ChannelListAdapter;
import com.elvato.flytv.adapter.ChannelUndoAdapter;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.HttpRequester;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.listener.ChannelSelectListener;
import com.elvato.flytv.model.AppUpdateInfo;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.Credentials;
import com.elvato.flytv.model.User;
import com.elvato.flytv.model.MenuEntry;
import com.elvato.flytv.model.MyLinkItem;
import com.elvato.flytv.model.pair.StringPair;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.util.ChannelContextMenu;
import com.elvato.flytv.util.MenuPopup;
import com.elvato.flytv.util.ScreenMetrics;
import com.elvato.flytv.util.StringCodec;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the video view, the media controller overlay, the server popup and a sliding
 * channel menu, and acts as the player's info, buffering, completion and error listener itself.
 */
@SuppressLint("NewApi")
public class PlayerActivity extends BasePlayerActivity implements View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * Read from the intent extra "category_type": 1 lists recent channels with the undo adapter, 3
     * takes the channel list from MainActivity, and any other value lists the channels in the
     * current channel's category.
     */
    private int categoryType = 0;
    /**
     * Watchdog timer made by startWatchdog; it is cancelled by showError when the exit button is
     * shown, replaced when the user picks a server, and released in finish.
     */
    private Timer refreshTimer = null;

    /**
     * A current URL containing any of these three host strings is resolved through resolveRequest.
     */
    private String primaryHost = "primary-host.example";
    private String secondaryHost = "secondary-host.example";
    private String tertiaryHost = "tertiary-host.example";

    private ProgressBar progressBar;

    /**
     * Overlay labels for the download rate, buffer percent, server picker and menu toggle; the
     * last two are shown with the controller and hidden again by the fade animation.
     */
    private TextView downloadRateView, loadRateView, serverNameView, openMenuView;

    private VideoView videoView;
    private MediaController mediaController;
    /**
     * The layout mode the zoom button applies on its next press; starting from 2, presses apply
     * layouts 2, 1, 0, 2 and so on.
     */
    private int zoomMode = 2;
    private ScreenMetrics screenMetrics;

    /**
     * Alternative urls
     */
    private ArrayList<String> serverUrls;

    /**
     * Url đang chạy, nếu bị lỗi sẽ thay bằng cái khác
     */
    private String currentUrl;

    /**
     * 1-based index of the current server
     */
    private int serverIndex = 1;

    /**
     * Đang download dữ liệu?
     */
    private boolean buffering = false;

    /**
     * Lưu user id
     */
    private String userId = "", userIdn = "";
    /**
     * Left-hand channel menu built in setupSlidingMenu; it is toggled by the menu key, the label,
     * a double tap and the back key.
     */
    private SlidingMenu slidingMenu;

    /**
     * Hidden menu view animation
     */
    private Animation fadeAnimation;
    /**
     * Milliseconds that scheduleFadeOut waits before fading the server and menu labels.
     */
    private int fadeDelay = 2700;
    /**
     * The close button and the banner ad are always shown and hidden together.
     */
    private ImageView closeButton;
    private AdView adView;

    private Channel currentChannel;
    private ArrayList<Channel> channels;
    private ListView channelListView;
    private MenuPopup serverSelector = null;
    /**
     * Starts false and is only ever set to true, in playCurrentChannel and playUrl. So the first
     * resolved URL goes through playUrl, which installs the listeners, and every later one goes
     * through reloadUrl, which only swaps the URI.
     */
    private boolean resolving = false;
    /**
     * Mirrors the controller's play/pause button; while true, buffering callbacks neither restart
     * playback nor hide the ad.
     */
    private boolean paused = false;
    private SurfaceHolder surfaceHolder;
    private int defaultOffset = 0;
    /**
     * Filled from ScreenMetrics in bindViews; used for the sliding menu width and for fitting
     * portrait video in adjustVideoLayout.
     */
    private int screenWidth = 0, screenHeight;
    /**
     * Time of the previous ACTION_UP, compared in handleTapToggle.
     */
    private long lastTouchTime;

    /**
     * Buffer percentage above which onBufferingUpdate hides the ad while playing.
     */
    private int bufferThreshold = 25;

    /**
     * Connections are kept in fields so cancelTasks can disconnect whichever request is in flight.
     */
    private HttpRequester scrapeConnection, requestConnection, talkConnection, lookupConnection;
    private HttpRequestClient apiClient;
    private String packageName;
    /**
     * Each field holds the most recent task of its kind; the chained resolvers reuse channelTask
     * and requestTask, so cancelTasks always reaches the step that is running now.
     */
    private BaseProgressTask<Void, ApiResponse> channelTask, scrapeTask, requestTask, talkTask;
    private BaseProgressTask<Void, String> lookupTask;

    /**
     * True for a VIP profile; then the ad and close button are hidden for good and never shown on
     * pause.
     */
    private boolean adsDisabled = false;

    private TimerTask refreshTask;

    /**
     * The order of the setup calls matters: bindViews creates the mediaController that
     * setupZoomAndControls configures and reads the screen width that setupSlidingMenu uses;
     * readIntent sets currentChannel, which loadChannels needs for the category list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the Vitamio libraries are not ready, the method returns before any layout is set.
        try {
            if (!LibsChecker.checkVitamioLibs(this)) {
                return;
            }
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            showNotificationDialog(getString(R.string.txt_msg_error_not_init_vitamio), true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            showNotificationDialog(getString(R.string.txt_msg_error_occurred), true);
            return;
        }

        setContentView(R.layout.activity_player);

        // Without a network the dialog offers only exit, and none of the player views are set up.
        if (!AppController.getInstance().isNetworkAvailable()) {
            /*
             * Điện thoại chưa kết nối mạng
             */
            try {
                showError(getString(R.string.text_unavailable_network_finish), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            adView = (AdView) findViewById(R.id.adView);
            // closeButton must be found before bindViews, which attaches its click listener.
            closeButton = (ImageView) findViewById(R.id.button_close);

            /*
             * Cấu hình ban đầu
             */
            User profile = AppController.getInstance().getProfile();

            if (profile != null) {
                adsDisabled = profile.isVipUser();
            }
            if (!adsDisabled) {
                // Create an ad request.
                AdRequest adRequest = buildAdRequest();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }

            bindViews();

            setupFadeAnimation();

            readIntent();

            setupZoomAndControls();

            startWatchdog();

            setupSlidingMenu();

        }
    }

    /**
     * Restarts resolution for a channel picked from the sliding menu. Because resolving is set
     * here, the result goes through reloadUrl and reuses the video view and listeners already
     * installed.
     */
    private void playCurrentChannel() {
        resolving = true;
        // parseServerList also assigns serverUrls and rebuilds the server popup; it reads
        // serverIndex, so the caller resets that to 1 first.
        serverUrls = parseServerList(currentChannel.getLinks());
        if (serverUrls == null || serverUrls.size() == 0) {
            try {
                showError(getString(R.string.txt_error_channel), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A channel with no usable links closes the player after queueing the error dialog.
            finish();
        } else {
            currentUrl = serverUrls.get(0);

            resolveCurrentUrl();
        }

    }

    private void setupSlidingMenu() {

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow_left);
        slidingMenu.setBehindOffsetRes(R.dimen.sliding_offset);
        // The menu is two thirds of the screen width, for example 720 px on a 1080 px wide screen.
        slidingMenu.setBehindWidth(screenWidth * 2 / 3);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slidingMenu.setMenu(R.layout.layout_media_player_sliding_menu);

        channelListView = (ListView) slidingMenu.findViewById(R.id.listview_content);
        int sdkVersion = AppController.getInstance().getSdkVersion();
        // Fast scroll is turned off only on API levels 11 to 13 and turned on everywhere else.
        if (sdkVersion == Build.VERSION_CODES.HONEYCOMB
                || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1
                || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {

            channelListView.setFastScrollEnabled(false);
        } else {
            channelListView.setFastScrollEnabled(true);
        }
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                openMenuView.setText(getString(R.string.txt_close_menu));
                openMenuView.setVisibility(View.VISIBLE);
            }
        });

        // On close, the menu label stays visible while the controller is showing, because the
        // controller's hidden listener will remove it later.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                openMenuView.setText(getString(R.string.txt_open_menu));
                if (!mediaController.isShowing()) {
                    openMenuView.setVisibility(View.GONE);
                }
            }
        });

        loadChannelList();

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                    slidingMenu.toggle();
                }
                progressBar.setVisibility(View.VISIBLE);

                // The index is reset before playCurrentChannel so that the new server popup
                // highlights its first entry, matching serverUrls.get(0).
                serverIndex = 1;
                // The position indexes channels directly, which holds because the adapter was
                // built from this same list.
                currentChannel = channels.get(position);

                paused = false;
                playCurrentChannel();
            }

        });
    }

    /**
     * Loads the channel list for the sliding menu in the background, then builds the adapter on
     * the UI thread.
     */
    private void loadChannelList() {
        // Kick of a new load channels task
        BaseProgressTask<Void, Void> loadChannelTask = new BaseProgressTask<Void, Void>(false, this) {

            @Override
            protected Void runInBackground(Void... params) throws Exception {
                loadChannels();
                return null;
            }

            @Override
            protected void deliverResult(Void result) {
                // A null list from loadChannels becomes an empty one, so the adapter always gets a
                // list.
                if (channels == null)
                    channels = new ArrayList<Channel>();
                PlayerActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (categoryType == 1) {
                            ChannelUndoAdapter undoAdapter = new ChannelUndoAdapter(PlayerActivity.this, channels);
                            channelListView.setAdapter(undoAdapter);
                        } else {
                            ChannelListAdapter listAdapter = new ChannelListAdapter(PlayerActivity.this, channels);
                            channelListView.setAdapter(listAdapter);

                            // Tapping a channel's own control opens a context menu for it; a plain
                            // row tap is handled by the list's item listener.
                            listAdapter.setChannelClickListener(new ChannelSelectListener() {

                                @Override
                                public void onChannelSelected(View view, Channel channel) {
                                    new ChannelContextMenu(PlayerActivity.this, channel, view, false);
                                }
                            });
                        }
                    }
                });

            }
        };

        // On API 11 and later the task runs on the thread pool so that it does not queue behind
        // other tasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadChannelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            loadChannelTask.execute(new Void[] {});
        }
    }

    /**
     * Runs on the background thread; it writes the channels field as well as returning it, and the
     * caller uses only the field.
     */
    private ArrayList<Channel> loadChannels() {
        if (categoryType == 1) {
            channels = AppController.getInstance().getRecentChannels();
            return channels;
        } else if (categoryType == 3) {
            channels = MainActivity.getInstance().getChannels();
            return channels;
        } else {
            // Category lists need the current channel's category id; with no channel the menu
            // stays empty.
            if (currentChannel == null) {
                return null;
            } else {
                channels = AppController.getInstance().getChannelsByCategory(currentChannel.getCategoryId());
                return channels;
            }
        }
    }

    /**
     * Stops the current stream and resolves the server after serverIndex, wrapping to the first.
     * It is the common fallback for every error path, the watchdog and a failed start.
     */
    private boolean playNextServer(String channelId) {
        progressBar.setVisibility(View.VISIBLE);

        serverIndex++;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        videoView.clearFocus();

        buffering = false;
        // Past the end, for example a fourth step on a three-server list, the index is set to 0
        // and the method calls itself, which increments it to 1 and plays the first server; that
        // call returns false.
        if (serverUrls == null || serverUrls.size() < serverIndex || serverIndex <= 0) {
            serverIndex = 0;
            playNextServer("");
            return false;
        } else {
            currentUrl = serverUrls.get(serverIndex - 1);

            // The popup is 0-based while serverIndex is 1-based.
            serverSelector.updateItem(serverIndex - 1);

            resolveCurrentUrl();
        }

        return true;
    }

    private ArrayList<String> parseServerList(String encodedString) {
        String channelList = null;

        if (encodedString != null && !encodedString.trim().equals("")) {
            channelList = StringCodec.decodeKeyed(encodedString);
        } else {
            return null;
        }

        if (channelList == null || channelList.trim().length() == 0) {
            return null;
        }

        String[] urlArrays = channelList.split(",");
        if (urlArrays == null || urlArrays.length == 0)
            return null;

        String url;
        serverUrls = new ArrayList<String>();

        // server selector
        ArrayList<MenuEntry> serverList = new ArrayList<MenuEntry>();

        for (int i = 0; i < urlArrays.length; i++) {
            url = urlArrays[i].trim();

            if (url == null || url.length() < 2)
                continue;

            // add to server selector
            serverUrls.add(url);

            // The title number is the count of kept URLs so far, so skipped entries leave no gaps;
            // Locale.ENGLISH keeps the digits ASCII.
            String entryTitle = String.format(Locale.ENGLISH, getString(R.string.txt_server_name), serverUrls.size());

            serverList.add(new MenuEntry(entryTitle, url));
        }

        serverSelector = new MenuPopup(this, serverList);
        // The highlighted entry follows serverIndex, so a caller switching channels must reset it
        // first.
        serverSelector.updateItem(serverIndex - 1);
        setupServerMenu();
        return serverUrls;
    }

    private void setupZoomAndControls() {
        mediaController.setOnZoomStretchListener(new OnZoomStretchListener() {

            @Override
            public void setOnClickZoomStretchListener() {
                // Each press applies the layout named by zoomMode and stores the one for the next
                // press; an unknown value falls back to layout 2.
                switch (zoomMode) {
                    case 0:
                        videoView.setVideoLayout(0, 0);
                        zoomMode = 2;
                        break;
                    case 1:
                        videoView.setVideoLayout(1, 0);
                        zoomMode = 0;
                        break;
                    case 2:
                        videoView.setVideoLayout(2, 0);
                        zoomMode = 1;
                        break;
                    default:
                        videoView.setVideoLayout(2, 0);
                        zoomMode = 2;
                        break;
                }
            }
        });
        mediaController.setOnPlayPauseListener(new OnPlayPauseListener() {

            @Override
            public void setOnClickPlayPauseListener(boolean playing) {
                // The ad and close button are shown while paused and hidden on resume, unless ads
                // are disabled.
                paused = !playing;
                if (!adsDisabled) {
                    if (playing) {
                        adView.setVisibility(View.GONE);
                        closeButton.setVisibility(View.GONE);
                    } else {
                        adView.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mediaController.setOnHiddenListener(new MediaController.OnHiddenListener() {

            @Override
            public void onHidden() {
                PlayerActivity.this.hideNavigationBars(videoView);
                // The server label stays up while its popup is open, and the menu label stays up
                // while the menu is open.
                if (serverSelector != null && !serverSelector.getPopupWindow().isShowing()) {
                    serverNameView.setVisibility(View.GONE);
                }

                if (!PlayerActivity.this.slidingMenu.isMenuShowing()) {
                    openMenuView.setVisibility(View.GONE);
                }
            }
        });
        mediaController.setOnShownListener(new MediaController.OnShownListener() {

            @Override
            public void onShown() {
                serverNameView.setVisibility(View.VISIBLE);
                openMenuView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Finds the player views, wires the info view and the first-use tip, creates the media
     * controller and reads the screen size.
     */
    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.video_player);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_player);
        downloadRateView = (TextView) findViewById(R.id.textview_download_rate);
        loadRateView = (TextView) findViewById(R.id.textview_load_rate);
        serverNameView = (TextView) findViewById(R.id.textview_server);
        openMenuView = (TextView) findViewById(R.id.textview_open_menu);

        RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.layoutPlayerTip);
        TextView tipDone = (TextView) findViewById(R.id.buttonTipDone);

        TextView brightnessInfo = (TextView) findViewById(R.id.brightnessInfo);

        // setup video controllers
        setInfoView(brightnessInfo);
        setupTip(tipLayout, tipDone);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeButton.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
        });

        mediaController = new MediaController(this, false);

        screenMetrics = new ScreenMetrics(PlayerActivity.this);
        screenHeight = screenMetrics.getHeight();
        screenWidth = screenMetrics.getWidth();

        hideNavigationBars(videoView);
    }

    /**
     * Makes the activity the click handler for both labels and prepares the fade-out animation
     * that hides them.
     */
    private void setupFadeAnimation() {
        serverNameView.setOnClickListener(this);
        openMenuView.setOnClickListener(this);

        fadeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation only fades; the labels are set GONE here at the end unless the
                // popup or the menu is open. This line expects serverSelector to have been built
                // by parseServerList by then.
                if (!serverSelector.getPopupWindow().isShowing())
                    serverNameView.setVisibility(View.GONE);

                if (slidingMenu != null && !slidingMenu.isMenuShowing())
                    openMenuView.setVisibility(View.GONE);
            }
        });

        // Starts the first fade so that the labels disappear fadeDelay ms after the player opens.
        scheduleFadeOut();
    }

    /**
     * Reads the channel and category from the intent, builds the server list, picks the first
     * server and starts resolving it.
     */
    private void readIntent() {
        Bundle bundle = getIntent().getExtras();

        categoryType = bundle.getInt("category_type", 0);

        currentChannel = bundle.getParcelable("channel");
        if (currentChannel == null) {
            try {
                showError(getString(R.string.txt_msg_error_occurred), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        // parse server list
        parseServerList(currentChannel.getLinks());

        if (serverUrls == null || serverUrls.size() == 0) {
            try {
                showError(getString(R.string.txt_error_channel), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finish();
            return;
        }

        getSharedPreferences("prefs_setting", MODE_PRIVATE);

        userId = AppUtils.decodeBase64(userId);
        userIdn = AppUtils.decodeBase64(userIdn);

        currentUrl = serverUrls.get(0);

        // The package name sent with registered-link API requests comes from the update config
        // when there is one, else from this app.
        AppUpdateInfo config = AppController.getInstance().getAppUpdateInfo();
        if (config != null) {
            packageName = config.getPackageName();
        } else {
            packageName = getPackageName();
        }

        // resolving is still false here, so a plain URL goes straight to playUrl and installs the
        // player listeners.
        resolveCurrentUrl();
    }

    /**
     * First-time start of playback on currentUrl: sets the quality, surface format, URI,
     * controller and all player listeners. Later URLs only need reloadUrl.
     */
    private void playUrl() {
        if (currentUrl == null || currentUrl.equals("")) {
            currentUrl = "http";
        }

        // From here on every resolution result goes through reloadUrl.
        resolving = true;

        try {
            Uri video = Uri.parse(currentUrl);

            videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);

            // The holder is kept in a field so that onPrepared can attach the player to the same
            // surface.
            surfaceHolder = videoView.getHolder();
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);

            videoView.setVideoURI(video);
            videoView.setMediaController(mediaController);

            videoView.requestFocus();
            videoView.setOnInfoListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnBufferingUpdateListener(this);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once prepared, the player runs at normal speed on the kept surface, is sized
                    // by adjustVideoLayout, shows the channel name as an HTML title and keeps the
                    // screen on.
                    mp.setPlaybackSpeed(1f);
                    mp.setDisplay(surfaceHolder);

                    adjustVideoLayout(mp);

                    String format = String.format(Locale.ENGLISH, getString(R.string.txt_watching_channel), currentChannel.getName());
                    mediaController.setIsHtmlFileName(true);
                    mediaController.setFileName(format);

                    mp.setScreenOnWhilePlaying(true); // chế độ sáng màn luôn
                }
            });
        } catch (java.lang.NoClassDefFoundError ex) {
            ex.printStackTrace();
            playNextServer("");
        } catch (Exception ex) {
            ex.printStackTrace();
            playNextServer("");
        }
    }

    /**
     * Swaps in a new URI on the existing video view and keeps the listeners and controller that
     * playUrl installed.
     */
    private void reloadUrl() {

        if (videoView != null)
            videoView.stopPlayback();
        videoView.clearFocus();

        // Clearing buffering lets the watchdog switch servers if no info event arrives for the new
        // URL before its next tick.
        buffering = false;

        if (currentUrl == null || currentUrl.equals("")) {
            currentUrl = "http";
        }
        videoView.setVideoURI(Uri.parse(currentUrl));
        videoView.requestFocus();

        serverSelector.updateItem(serverIndex - 1);
    }

    /**
     * Landscape video, wider than it is tall, uses layout mode 2. Any other video is fitted inside
     * the screen at its own aspect ratio. For example, 720x1280 on a 1920x1080 screen has ratio
     * 0.5625, below 1.78, so it becomes 607x1080.
     */
    private void adjustVideoLayout(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        if (videoHeight < videoWidth) {
            videoView.setVideoLayout(2, 0);
        } else {
            float videoProportion = (float) videoWidth / (float) videoHeight;
            float screenProportion = (float) screenWidth / (float) screenHeight;

            ViewGroup.LayoutParams lp = videoView.getLayoutParams();

            if (videoProportion > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) ((float) screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * (float) screenHeight);
                lp.height = screenHeight;
            }
            videoView.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Any info event counts as a sign of life; buffering then stays true until the next server
        // switch, which stops the watchdog from advancing.
        buffering = true;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Playback is paused while the buffer refills; the rate labels are cleared and
                // shown until the buffering ends.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);

                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // A pause by the user is respected: the stream is not restarted and the ad stays
                // up.
                if (!paused) {
                    adView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);

                    if (!videoView.isPlaying()) {
                        try {
                            videoView.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A start that throws counts as a dead server.
                            playNextServer("");
                        }
                    }
                }

                progressBar.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra is shown as the rate, for example 350 gives "350kb/s" followed by two
                // spaces.
                downloadRateView.setText("" + extra + "kb/s" + "  ");
                break;
        }
        return true;
    }

    /**
     * Shows the buffer percentage. Below 15 it keeps the rate labels up. From 15 on it hides the
     * spinner and, unless paused, calls start on every update; the ad is hidden only past
     * bufferThreshold. For example, 20 starts playback with the ad still shown, and 30 hides it
     * too.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        loadRateView.setText("" + percent + "%");

        if (percent < 15) {
            downloadRateView.setVisibility(View.VISIBLE);
            loadRateView.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (!paused) {
                if (percent > bufferThreshold) {
                    adView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                }
                try {
                    videoView.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    playNextServer("");
                }

            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (videoView != null)
                videoView.pause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the notification dialog on the UI thread from a fresh thread, so the caller goes on
     * before the dialog appears.
     */
    private synchronized void showError(final String message, final boolean showExitButton) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // With an exit button the watchdog is stopped first, so it cannot keep
                        // switching servers behind the dialog.
                        if (showExitButton) {
                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                            }
                        }

                        showNotificationDialog(message, showExitButton);
                    }
                });

            }
        });
        thread.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            playNextServer("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Every 28 seconds, after a first delay of 28 seconds, checks on the UI thread whether any
     * info event arrived since the last switch and moves to the next server if none did. Each call
     * makes a new Timer, so the callers cancel the old one first.
     */
    public void startWatchdog() {
        refreshTimer = new Timer();

        refreshTask = new TimerTask() {

            @Override
            public void run() {
                PlayerActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!buffering) {
                            playNextServer("");
                        }
                    }
                });
            }
        };

        refreshTimer.schedule(refreshTask, 28000, 28000);
    }

    private void showServerMenu() {
        // The popup is anchored to the server label.
        serverSelector.show(serverNameView);
    }

    /**
     * Wires the server popup: picking an entry plays that server, and closing the popup hides both
     * labels.
     */
    private void setupServerMenu() {
        serverSelector.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                serverSelector.dismiss();
                paused = false;

                // The watchdog is restarted so that the chosen server gets a full 28 seconds
                // before it can be skipped.
                if (refreshTimer != null) {
                    try {
                        refreshTimer.cancel();
                        refreshTimer.purge();
                        startWatchdog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Keeps the 1-based rule; for example, the third entry (position 2) becomes
                // serverIndex 3.
                serverIndex = position + 1;

                serverSelector.updateItem(position);

                MenuEntry selectedItem = null;
                try {
                    selectedItem = (MenuEntry) parent.getAdapter().getItem(position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (selectedItem == null) {
                    Toast.makeText(PlayerActivity.this, getString(R.string.txt_error_channel), Toast.LENGTH_LONG).show();
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);

                // The entry's URL is the same string stored at this position in serverUrls by
                // parseServerList.
                currentUrl = selectedItem.getUrl();

                if (videoView != null) {
                    videoView.stopPlayback();
                }
                videoView.clearFocus();
                buffering = false;

                resolveCurrentUrl();
            }
        });

        serverSelector.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                serverNameView.setVisibility(View.GONE);
                openMenuView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each call starts a new thread that sleeps fadeDelay ms and then runs the fade on both
     * labels; the animation's end listener hides them.
     */
    private void scheduleFadeOut() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(fadeDelay);
                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            serverNameView.startAnimation(fadeAnimation);
                            openMenuView.startAnimation(fadeAnimation);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolver for URLs that match a registered link item. It posts package_name and the part of
     * the URL after the prefix to the item's API URL. Type 1 returns the stream URL directly; type
     * 2 returns JSON describing a page to fetch and a regex to apply.
     */
    private void resolveChannelUrl(final MyLinkItem linkItem, final String channel) {
        channelTask = new BaseProgressTask<Void, ApiResponse>(false, this) {

            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                List<NameValuePair> postData = new ArrayList<NameValuePair>();
                postData.add(new NameValuePair("package_name", packageName));
                postData.add(new NameValuePair("channel", channel));

                apiClient = new HttpRequestClient(PlayerActivity.this);

                return apiClient.sendRequest(linkItem.getApiUrl(), "POST", postData);
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                // Code 100 is taken as success; content that is empty or "[]" means no stream, and
                // both cases fall to the next server.
                if (result.getCode() != 100) {
                    playNextServer("");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("") || str.equals("[]")) {
                    playNextServer("");
                    return;
                }

                if (linkItem.getType() == 1) {
                    currentUrl = str;
                    if (resolving) {
                        reloadUrl();
                    } else {
                        playUrl();
                    }
                } else if (linkItem.getType() == 2) {
                    try {
                        JSONObject json = new JSONObject(str);
                        String url = json.getString("url");
                        String pattern = json.getString("pattern");
                        String agent = json.getString("user_agent");
                        String method = json.getString("request_method");

                        // The JSON gives the page URL, the regex, the user agent and the HTTP
                        // method for the follow-up request.
                        fetchAndMatch(url, pattern, agent, method);
                        return;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        playNextServer("");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        playNextServer("");
                    }
                } else {
                    playNextServer("");
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            channelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            channelTask.execute(new Void[] {});
        }
    }

    private void fetchAndMatch(final String url, final String pattern, final String agent, final String method) {
        channelTask = new BaseProgressTask<Void, ApiResponse>(false, PlayerActivity.this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                lookupConnection = new HttpRequester();

                return lookupConnection.requestWithUserAgent(url, method, null, agent);
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                if (result.getCode() != 100) {
                    playNextServer("");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("") || str.equals("[]")) {
                    playNextServer("");
                    return;
                }

                // try to regex
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(str);
                if (m.find()) {
                    currentUrl = m.group(1);

                    if (resolving) {
                        reloadUrl();
                    } else {
                        playUrl();
                    }
                } else { // try next server
                    playNextServer("");
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            channelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            channelTask.execute(new Void[] {});
        }
    }

    /**
     * Resolver for the three known hosts: posts id and idn to the URL itself. A reply that matches
     * the VietPlay domain check starts a three-step chain (fetchWithUserAgent, fetchUrlWithAgent,
     * fetchById); any other reply is the stream URL.
     */
    private void resolveRequest(final String url) {
        // send request
        requestTask = new BaseProgressTask<Void, ApiResponse>(false, this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                List<NameValuePair> postData = new ArrayList<NameValuePair>();

                postData.add(new NameValuePair("id", userId));
                postData.add(new NameValuePair("idn", userIdn));

                requestConnection = new HttpRequester();
                return requestConnection.request(url, "POST", postData);
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                if (result.getCode() != 100) {
                    playNextServer("");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("") || str.equals("[]")) {
                    playNextServer("");
                    return;
                }

                try {
                    if (AppController.getInstance().matchesVietPlayDomain(str)) {
                        StringTokenizer st = new StringTokenizer(str, "|");
                        String realUrl = st.nextToken();

                        fetchWithUserAgent(realUrl);
                    } else {
                        currentUrl = str;

                        if (resolving) {
                            reloadUrl();
                        } else {
                            playUrl();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    playNextServer("");
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            requestTask.execute(new Void[] {});
        }
    }

    /**
     * Asks the url_player_links endpoint for a user agent string and then fetches url with it; a
     * failed or empty reply falls back to the fixed desktop agent instead of skipping the server.
     */
    private void fetchWithUserAgent(final String url) {
        requestTask = new BaseProgressTask<Void, ApiResponse>(false, PlayerActivity.this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                requestConnection = new HttpRequester();
                return requestConnection.request(getString(R.string.url_player_links), "POST", null);
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                if (result.getCode() != 100) {
                    fetchUrlWithAgent(url, "Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/5.0");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("") || str.equals("[]")) {
                    fetchUrlWithAgent(url, "Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/5.0");
                    return;
                }

                try {
                    if (str.length() == 0) {
                        fetchUrlWithAgent(url, "Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/5.0");
                        return;
                    } else {
                        fetchUrlWithAgent(url, str);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    playNextServer("");
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            requestTask.execute(new Void[] {});
        }
    }

    /**
     * GETs the page with the given agent; the page body is passed on as an id to fetchById.
     */
    private void fetchUrlWithAgent(final String url, final String agent) {
        requestTask = new BaseProgressTask<Void, ApiResponse>(false, PlayerActivity.this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                requestConnection = new HttpRequester();

                return requestConnection.requestWithUserAgent(url, "GET", null, agent);
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                if (result.getCode() != 100) {
                    playNextServer("");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("") || str.equals("[]")) {
                    playNextServer("");
                    return;
                }

                try {
                    fetchById(str);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    playNextServer("");
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            requestTask.execute(new Void[] {});
        }
    }

    /**
     * Last step of the chain: posts the id to the url_player_fetch_by_id endpoint, and the reply
     * body is the stream URL.
     */
    private void fetchById(final String id) {
        final String baseUrl = getString(R.string.url_player_fetch_by_id);
        requestTask = new BaseProgressTask<Void, ApiResponse>(false, PlayerActivity.this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                List<NameValuePair> postData = new ArrayList<NameValuePair>();

                postData.add(new NameValuePair("id", id));

                requestConnection = new HttpRequester();
                return requestConnection.request(baseUrl, "POST", postData);
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                if (result.getCode() != 100) {
                    playNextServer("");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("") || str.equals("[]")) {
                    playNextServer("");
                    return;
                }

                try {
                    currentUrl = str;
                    if (resolving) {
                        reloadUrl();
                    } else {
                        playUrl();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    playNextServer("");
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            requestTask.execute(new Void[] {});
        }
    }

    /**
     * Resolver for "vhtv1=" URLs: GETs the url_player_web page with the id appended, using the
     * credentials' user agent, and extracts the stream URL from the page.
     */
    private void fetchVhtv1(final String id) {
        // The credentials are read on the calling thread before the task starts, and the
        // background work and the result handler both use that same object.
        final Credentials credentials = AppController.getInstance().getCredentials();

        // send request
        scrapeTask = new BaseProgressTask<Void, ApiResponse>(false, PlayerActivity.this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                StringBuilder url = new StringBuilder();

                String webUrl = getString(R.string.url_player_web);

                url.append(webUrl).append(id);

                scrapeConnection = new HttpRequester();
                return scrapeConnection.requestWithUserAgent(url.toString(), "GET", null, credentials.getUserAgent());
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                if (result.getCode() != 100) {
                    playNextServer("");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("") || str.equals("[]")) {
                    playNextServer("");
                    return;
                }

                try {
                    currentUrl = str;

                    if (credentials.getPattern() == null || credentials.getPattern().equals("")) {
                        // take the value of the first src='...' attribute
                        String[] arr = currentUrl.split(" src='");

                        String temp = arr[1];
                        String[] arr1 = temp.split("'");

                        currentUrl = arr1[0];
                    } else {
                        // regex
                        Pattern r = Pattern.compile(credentials.getPattern());
                        Matcher m = r.matcher(currentUrl);
                        if (m.find()) {
                            currentUrl = m.group(1);
                        } else {
                            playNextServer("");
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    playNextServer("");
                    return;
                }

                if (resolving) {
                    reloadUrl();
                } else {
                    playUrl();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            scrapeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            scrapeTask.execute(new Void[] {});
        }
    }

    /**
     * Resolver for "vhtv2=" URLs: no network request, only a lookup of the name in the app's
     * channel link pairs.
     */
    private void lookupByName(final String channel) {
        lookupTask = new BaseProgressTask<Void, String>(false, PlayerActivity.this) {
            @Override
            protected String runInBackground(Void... params) throws Exception {
                String url = "http";

                ArrayList<StringPair> channelLinks = AppController.getInstance().getChannelLinks();

                if (channelLinks != null) {
                    for (int i = 0; i < channelLinks.size(); i++) {
                        StringPair item = channelLinks.get(i);
                        // Keys are compared ignoring case, and the first match wins.
                        if (item.getKey().equalsIgnoreCase(channel)) {
                            url = item.getValue();
                            break;
                        }
                    }
                }

                // A missing value or one shorter than 5 characters becomes "http", so the result
                // is never null.
                if (url == null || url.trim().length() < 5) {
                    url = "http";
                }

                return url;
            }

            @Override
            protected void deliverResult(String result) {
                currentUrl = result;

                if (resolving) {
                    reloadUrl();
                } else {
                    playUrl();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            lookupTask.execute(new Void[] {});
        }
    }

    /**
     * Resolver for "talktv=" URLs: fills the configured URL template with the channel, GETs it and
     * reads streamPath from the JSON reply.
     */
    private void fetchTalkTv(final String channel) {
        final String urlTemplate = AppController.getInstance().getLinkTalktv();

        // A blank channel or template skips this server before any task is made.
        if (channel.equals("") || urlTemplate == null || urlTemplate.equals("")) {
            playNextServer("");
            return;
        }

        talkTask = new BaseProgressTask<Void, ApiResponse>(false, PlayerActivity.this) {
            @Override
            protected ApiResponse runInBackground(Void... params) throws Exception {
                String url = String.format(Locale.ENGLISH, urlTemplate, channel);
                talkConnection = new HttpRequester();

                return talkConnection.requestWithUserAgent(url, "GET", null, null);
            }

            @Override
            protected void deliverResult(ApiResponse result) {
                if (result.getCode() != 100) {
                    playNextServer("");
                    return;
                }

                String str = result.getContent();
                if (str == null || str.equals("")) {
                    playNextServer("");
                    return;
                }

                // parse JSON and get the stream url
                try {
                    // A "[]" reply is not a JSON object, so it throws here and falls to the next
                    // server through the catch.
                    JSONObject json = new JSONObject(str);

                    if (json.isNull("streamPath")) {
                        playNextServer("");
                        return;
                    } else {
                        currentUrl = json.getString("streamPath");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    playNextServer("");
                    return;
                }

                if (resolving) {
                    reloadUrl();
                } else {
                    playUrl();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            talkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
        } else {
            talkTask.execute(new Void[] {});
        }
    }

    /**
     * Cancels any running resolution and then picks a resolver from the form of currentUrl,
     * checked in this order: registered link prefix, known host, "vhtv1=", "vhtv2=", "talktv=",
     * and otherwise a direct stream URL. Cancelling first keeps a late result from an earlier
     * server from overwriting currentUrl.
     */
    private void resolveCurrentUrl() {
        /*
         * Load current server into view
         */
        try {
            cancelTasks();
            MyLinkItem linkItem = AppController.getInstance().findMyLinkItem(currentUrl);
            if (linkItem != null) {
                String shortUrl = currentUrl.split(linkItem.getPrefix())[1];
                resolveChannelUrl(linkItem, shortUrl);
            } else if (currentUrl.contains(primaryHost) || currentUrl.contains(secondaryHost) || currentUrl.contains(tertiaryHost)) {
                resolveRequest(currentUrl);
            } else if (currentUrl.indexOf("vhtv1=") == 0) {
                fetchVhtv1(currentUrl.split("vhtv1=")[1]);
            } else if (currentUrl.indexOf("vhtv2=") == 0) {
                lookupByName(currentUrl.split("vhtv2=")[1].trim());
            } else if (currentUrl.indexOf("talktv=") == 0) {
                fetchTalkTv(currentUrl.split("talktv=")[1].trim());
            } else if (resolving) {
                reloadUrl();
            } else {
                playUrl();
            }
        } catch (Exception ex) {
            // Any exception here, such as a marker with nothing after it, counts as a dead server.
            ex.printStackTrace();
            playNextServer("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_server:
                showServerMenu();
                break;
            case R.id.textview_open_menu:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (slidingMenu != null)
                slidingMenu.toggle();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slidingMenu != null && slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancels every unfinished task and closes its connection; a task that is already cancelled is
     * skipped, so repeated calls do little.
     */
    private void cancelTasks() {
        if (channelTask != null && !channelTask.isCancelled()) {
            if (lookupConnection != null)
                lookupConnection.disconnect();

            apiClient.closeConnection();
            channelTask.cancel(true);
        }
        if (scrapeTask != null && !scrapeTask.isCancelled()) {
            scrapeConnection.disconnect();
            scrapeTask.cancel(true);
        }
        if (lookupTask != null && !lookupTask.isCancelled()) {
            lookupTask.cancel(true);
        }
        if (talkTask != null && !talkTask.isCancelled()) {
            talkConnection.disconnect();
            talkTask.cancel(true);
        }
        if (requestTask != null && !requestTask.isCancelled()) {
            if (requestConnection != null)
                requestConnection.disconnect();
            requestTask.cancel(true);
        }
    }

    @Override
    public void finish() {
        try {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.clearFocus();
            }

            if (refreshTimer != null) {
                try {
                    refreshTimer.cancel();
                    refreshTimer.purge();
                    refreshTimer = null;

                    refreshTask.cancel();
                    refreshTask = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            cancelTasks();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_UP has no break and falls through to default, so it still reaches the
            // superclass handler unless there is no controller.
            case MotionEvent.ACTION_UP:

                handleTapToggle();

                if (mediaController != null) {
                    // The labels are toggled when the controller is hidden and the video is not
                    // playing, or when the controller is showing without them; showing them also
                    // schedules a new fade.
                    if ((!mediaController.isShowing() && !videoView.isPlaying())
                            || (mediaController.isShowing() && !serverNameView.isShown())) {
                        if (!serverNameView.isShown()) {
                            serverNameView.setVisibility(View.VISIBLE);
                            openMenuView.setVisibility(View.VISIBLE);
                            scheduleFadeOut();
                        } else {
                            serverNameView.setVisibility(View.GONE);
                            openMenuView.setVisibility(View.GONE);
                        }

                    }
                } else {
                    return false;
                }

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Toggles the sliding menu when the user taps twice within a short time.
     */
    private void handleTapToggle() {
        final long currentTime = System.currentTimeMillis();
        final long DOUBLE_TAP_TIME = 200;
        // Two taps at 1000 ms and 1150 ms fall inside the 200 ms window and open the menu; this
        // only opens it and never closes it, and lastTouchTime is updated on every tap.
        if (lastTouchTime + DOUBLE_TAP_TIME > currentTime) {
            if (slidingMenu != null && !slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            }
        }
        lastTouchTime = System.currentTimeMillis();
    }

}
