/*
 * Plays a film or replay stream in a full-screen Vitamio VideoView after checking the Vitamio
 * libraries and the network. onCreate binds views and loads or hides a banner ad based on the
 * profile's VIP flag. readIntent then takes the title and encoded link from a Film or Replay
 * extra, decodes the link and hands it to playUrl, which registers this activity as the info,
 * completion, error and buffering listener. The buffering callbacks pause and restart playback and
 * toggle the spinner, rate texts and ad. Before restarting, they consult the shared paused flag
 * that the controller's play/pause button keeps.
 */
package com.elvato.flytv.activity.entertainment;

import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.BasePlayerActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Film;
import com.elvato.flytv.model.User;
import com.elvato.flytv.model.Replay;
import com.elvato.flytv.util.ScreenMetrics;
import com.elvato.flytv.util.StringCodec;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.OnPlayPauseListener;
import io.vov.vitamio.utils.OnZoomStretchListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlayerEntertainmentActivity extends BasePlayerActivity implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {

    private TextView downloadRateText;
    private TextView loadRateText;
    private VideoView videoView;

    private ImageView closeButton;
    private ProgressBar progressBar;
    private String videoUrl;
    private String filmTitle;

    private int screenWidth;
    private int screenHeight = 0;
    private ScreenMetrics screenMetrics;

    private MediaController mediaController;
    private Animation fadeOutAnimation;

    /**
     * Next layout mode the zoom button applies; starting at 2 gives the cycle 2, 1, 0, 2 on
     * successive clicks.
     */
    private int zoomMode = 2;
    private int controlsTimeout = 2700;
    /**
     * Set from the controller's play/pause button; the buffering callbacks check it so they do not
     * restart a video the user paused.
     */
    private boolean paused = false;
    private int bufferCount = 0;
    /**
     * Buffering percentage that must be exceeded before onBufferingUpdate hides the ad and close
     * button.
     */
    private int bufferThreshold = 35;
    private SurfaceHolder surfaceHolder;

    private AdView adView;
    /**
     * True for VIP profiles; when set, the ad and its close button stay hidden and play/pause no
     * longer toggles them.
     */
    private boolean adFree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Vitamio check fails or throws, the method returns before setContentView, so no
        // views or playback are set up.
        try {
            if (!LibsChecker.checkVitamioLibs(this))
                return;
        } catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
            showNotificationDialog(
                    getString(R.string.txt_msg_error_not_init_vitamio), true);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            showNotificationDialog(getString(R.string.txt_msg_error_occurred), true);
            return;
        }
        setContentView(R.layout.activity_player_replay);
        // Without network only the dialog is shown; no views are bound and nothing is played.
        if (!AppController.getInstance().isNetworkAvailable()) {
            showNotificationDialog(
                    getString(R.string.text_unavailable_network_finish), true);
        } else {
            adView = (AdView) findViewById(R.id.adView);
            closeButton = (ImageView) findViewById(R.id.button_close);
            User profile = AppController.getInstance().getProfile();
            if (profile != null) {
                // A missing profile leaves adFree false, so the ad is loaded.
                adFree = profile.isVipUser();
            }
            if (!adFree) {
                AdRequest adRequest = buildAdRequest();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }

            // Views must be bound before readIntent, because it ends in playUrl, which uses
            // videoView and mediaController.
            bindViews();
            readIntent();
        }
    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.video_player);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_player);
        downloadRateText = (TextView) findViewById(R.id.textview_download_rate);
        loadRateText = (TextView) findViewById(R.id.textview_load_rate);
        closeButton = (ImageView) findViewById(R.id.button_close);

        RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.layoutPlayerTip);
        TextView tipDoneButton = (TextView) findViewById(R.id.buttonTipDone);
        TextView brightnessInfo = (TextView) findViewById(R.id.brightnessInfo);
        setInfoView(brightnessInfo);
        setupTip(tipLayout, tipDoneButton);

        // The close button only hides the banner and itself; playback is untouched.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
        });

        mediaController = new MediaController(this, true);
        // Screen size is stored once here and used by adjustVideoLayout to fit portrait videos.
        screenMetrics = new ScreenMetrics(this);
        screenWidth = screenMetrics.getWidth();
        screenHeight = screenMetrics.getHeight();

        hideNavigationBars(videoView);
    }

    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        // Type 5 means the extras carry a Film under "film"; any other value, including the
        // default 0, reads a Replay under "replay".
        int type = bundle.getInt("type", 0);
        switch (type) {
            case 5:
                Film film = bundle.getParcelable("film");
                if (film == null) {
                    // Returning here skips setupControllers and playUrl, so only the dialog is
                    // shown.
                    showNotificationDialog(getString(R.string.txt_updating_data), true);
                    return;
                }
                videoUrl = film.getLink();
                filmTitle = film.getTitle();
                break;
            default:
                Replay replay = bundle.getParcelable("replay");
                if (replay == null) {
                    showNotificationDialog(getString(R.string.txt_updating_data), true);
                    return;
                }
                videoUrl = replay.getLink();
                filmTitle = replay.getTitle();
                break;
        }

        // Listeners go on mediaController before playUrl attaches it to the video view.
        setupControllers();
        // The stored link is encoded; it is decoded after the title has been read and before it is
        // parsed as a Uri.
        videoUrl = StringCodec.decodeKeyed(videoUrl);
        playUrl();
    }

    private void playUrl() {
        // A null or empty link is replaced by the literal "http", so Uri.parse and setVideoURI
        // still get a non-empty string.
        if (videoUrl == null || videoUrl.equals("")) {
            videoUrl = "http";
        }
        try {
            Uri data = Uri.parse(videoUrl);
            videoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
            surfaceHolder = videoView.getHolder();
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
            videoView.setVideoURI(data);
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.setOnInfoListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(PlayerEntertainmentActivity.this);
            videoView.setOnBufferingUpdateListener(PlayerEntertainmentActivity.this);
            // Sizing needs the stream's dimensions, so it runs only once the player is prepared.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackSpeed(1.0f);
                    mp.setDisplay(surfaceHolder);
                    adjustVideoLayout(mp);
                    // The title is formatted into the txt_watching pattern with an English locale
                    // and shown as the controller's file name.
                    String filmLabel = String.format(Locale.ENGLISH, getString(R.string.txt_watching), filmTitle);
                    mediaController.setIsHtmlFileName(true);
                    mediaController.setFileName(filmLabel);

                    mp.setScreenOnWhilePlaying(true);
                }
            });
        } catch (java.lang.NoClassDefFoundError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void adjustVideoLayout(MediaPlayer mediaPlayer) {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Landscape videos use layout mode 2; portrait or square ones (height >= width) get
        // explicit layout params instead.
        if (videoHeight < videoWidth) {
            videoView.setVideoLayout(2, 0);
        } else {
            // Portrait video: fit it inside the screen keeping its aspect ratio
            float videoProportion = (float) videoWidth / videoHeight;
            float screenProportion = (float) screenWidth / screenHeight;

            android.view.ViewGroup.LayoutParams lp = videoView.getLayoutParams();
            // The tighter ratio decides: a 720x1280 video on a 1920x1080 screen gives 0.5625
            // against about 1.78, so the else branch sets width to (int)(0.5625*1080) = 607 and
            // height to 1080.
            if (videoProportion > screenProportion) {
                lp.width = screenWidth;
                lp.height = (int) (screenWidth / videoProportion);
            } else {
                lp.width = (int) (videoProportion * screenHeight);
                lp.height = screenHeight;
            }
            videoView.setLayoutParams(lp);
        }
    }

    private void setupControllers() {
        // The fade-out animation is loaded with empty listener callbacks and is not started here.
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        mediaController.setOnZoomStretchListener(new OnZoomStretchListener() {
            @Override
            public void setOnClickZoomStretchListener() {
                // Cycles through the video layout modes on each click
                switch (zoomMode) {
                    case 0:
                        videoView.setVideoLayout(0, 0);
                        // Mode 0 wraps back to 2, so clicks from the initial state apply layouts
                        // 2, 1, 0, 2, 1 and so on.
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
                    // An unexpected zoomMode falls back to layout 2 and restarts the cycle at 2.
                    default:
                        videoView.setVideoLayout(2, 0);
                        zoomMode = 2;
                }
            }
        });

        mediaController.setOnPlayPauseListener(new OnPlayPauseListener() {
            @Override
            public void setOnClickPlayPauseListener(boolean playing) {
                // paused mirrors the button state so onInfo and onBufferingUpdate do not resume
                // playback the user stopped.
                paused = !playing;
                if (!adFree) {
                    // For non-VIP users the banner and close button appear while paused and
                    // disappear while playing.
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
                // Navigation bars are hidden again each time the controller disappears.
                hideNavigationBars(videoView);
            }
        });

        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
            }
        });
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Only a video that is playing is paused and gets the spinner and cleared rate
                // texts; buffering while already paused changes nothing.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                    downloadRateText.setText("");
                    loadRateText.setText("");
                    downloadRateText.setVisibility(View.VISIBLE);
                    loadRateText.setVisibility(View.VISIBLE);
                }
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Playback resumes after buffering only if the user has not paused; in that case
                // the ad is also hidden.
                if (!paused) {
                    adView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    if (!videoView.isPlaying()) {
                        try {
                            videoView.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    downloadRateText.setVisibility(View.GONE);
                    loadRateText.setVisibility(View.GONE);
                }
                break;

            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra carries the download rate, shown with a kb/s suffix.
                downloadRateText.setText(extra + "kb/s" + "  ");
                break;
        }
        // Returning true marks every info event as handled.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        loadRateText.setText(percent + "%");
        // Below 15% the rate texts are shown; at 15% or more the spinner is hidden and, unless
        // paused, start() is called on every update. For example, 20% restarts playback but keeps
        // the ad, while 40% exceeds bufferThreshold (35) and also hides it.
        if (percent < 15) {
            downloadRateText.setVisibility(View.VISIBLE);
            loadRateText.setVisibility(View.VISIBLE);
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
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (videoView != null) {
                // At the end of the stream the video is only paused, so the activity stays open.
                videoView.pause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A fixed message, not a string resource, is shown for every error code; returning true
        // tells the player the error is handled.
        String errorMessage = "Server này tạm thời ngừng hoạt động. Vui lòng thử lại hoặc quay lại sau.";
        showNotificationDialog(errorMessage, true);
        return true;
    }

    @Override
    public void finish() {
        // Playback is stopped after super.finish(), and only if the video is still playing.
        super.finish();

        try {
            if (videoView != null && videoView.isPlaying()) {
                videoView.stopPlayback();
                videoView.clearFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through the overridden finish(), which also stops playback.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so leaving always goes through finish() and stops playback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
