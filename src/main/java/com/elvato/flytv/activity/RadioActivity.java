/*
 * Shows a list of radio streams fetched from a server, plays the selected stream in a Vitamio
 * VideoView, and keeps a favorites list in a right-hand sliding menu. onCreate builds the views,
 * starts the background fetch, builds the sliding menu and binds listeners, in that order. A
 * successful fetch fills filteredRadios, copies it into allRadios for searching, and then rebuilds
 * favoriteRadios from the ids held by RadioFavorites. Selecting a radio in either list sets
 * currentRadio, marks it in both adapters and calls playRadio. The buffering and info callbacks
 * then start, pause and show progress, always respecting isPaused.
 */
package com.elvato.flytv.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.RadioAdapter;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.http.ApiResponse;
import com.elvato.flytv.http.BaseProgressTask;
import com.elvato.flytv.http.HttpRequestClient;
import com.elvato.flytv.http.NameValuePair;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.model.Radio;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.util.DialogFactory;
import com.elvato.flytv.util.RadioFavorites;
import com.elvato.flytv.util.ScreenMetrics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the buffering, completion, error and info listener of the VideoView in
 * playRadio, so the four MediaPlayer callbacks below drive the player UI.
 */
public class RadioActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /**
     * textNotConnect is reused for both the no-network message and the empty-data message, and
     * tapping it retries the fetch.
     */
    private TextView textNotConnect, textEmptyFavorite;
    private ProgressBar progressBar;
    private ProgressBar progressBarPlayer;
    private ListView radioList;
    /**
     * allRadios is the full list kept for searching, while favoriteRadios holds the subset whose
     * ids RadioFavorites has stored, in allRadios order.
     */
    private ArrayList<Radio> favoriteRadios, allRadios;
    private RadioAdapter radioAdapter;
    private ImageButton buttonPlay;
    /**
     * The radio last chosen from either list. Play, favorite toggling and the favorite button
     * state all read it, and it stays null until a row is tapped.
     */
    private Radio currentRadio;
    private TextView textName;
    private VideoView vitamioView;
    private TextView textDownloadRate, textLoadRate;
    private EditText editSearch;
    /**
     * Created non-null so filterRadios can clear it. showRadios passes this same list object to
     * radioAdapter, so searches change its contents in place instead of replacing it.
     */
    private ArrayList<Radio> filteredRadios = new ArrayList<Radio>();
    // true while the user has paused playback
    private boolean isPaused;
    private SlidingMenu slideMenu;
    private ListView favoriteRadioList;
    private TextView btnRemoveAllFavourite;
    private RadioAdapter favoriteAdapter;
    private ImageButton buttonFavorite;

    /**
     * Placeholder width in pixels until initViews stores the real screen width. setupSlidingMenu
     * runs after initViews, so it sizes the menu from the measured value.
     */
    private int width = 320;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
		// When the Vitamio check returns false, onCreate returns before any view is bound or data
		// loaded. A thrown initializer error or other exception only shows a toast, and setup
		// continues.
		try {
            if (!LibsChecker.checkVitamioLibs(RadioActivity.this))
                return;
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
			showToastResId(R.string.txt_msg_error_not_init_vitamio);
		} catch(Exception e){
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.txt_msg_error_occurred), Toast.LENGTH_SHORT).show();
		}
        loadBannerAd();
        // initViews must come first, because fetchRadios touches progressBar and textNotConnect
        // and setupSlidingMenu binds buttonFavorite.
        initViews();
        loadData();
        setupSlidingMenu();
        bindListeners();
    }

	/**
	 * Binds every widget the activity uses and turns on up navigation in the action bar. Fast
	 * scroll is disabled on the Honeycomb releases and enabled on all others.
	 */
	private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        textNotConnect = (TextView) findViewById(R.id.text_not_connect);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBarPlayer = (ProgressBar) findViewById(R.id.progressbar_player);
        radioList = (ListView) findViewById(R.id.list_content);
        buttonPlay = (ImageButton) findViewById(R.id.button_play);
        textName = (TextView) findViewById(R.id.text_name);
        vitamioView = (VideoView) findViewById(R.id.surface_view);
        textLoadRate = (TextView) findViewById(R.id.textview_load_rate);
        textDownloadRate = (TextView) findViewById(R.id.textview_download_rate);
        editSearch = (EditText) findViewById(R.id.editSearch);
        buttonFavorite = (ImageButton) findViewById(R.id.buttonFavorite);
        int sdkVersion = AppController.getInstance().getSdkVersion();
        // The first comparison reads Build.VERSION.SDK_INT while the other two read the value from
        // AppController, so the three checks do not all test the same source.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
            radioList.setFastScrollEnabled(false);
        }
        else
            radioList.setFastScrollEnabled(true);
        // Replaces the 320 placeholder with the measured screen width.
        width = new ScreenMetrics(this).getWidth();
    }

    private void loadData() {
        fetchRadios();
    }

    /**
     * Without a network, fetchRadios shows the unavailable message and binds listeners so that
     * tapping the message retries. Otherwise it posts package_name to the radio list URL on a
     * background task and hands the response to deliverResult.
     */
    @SuppressLint("NewApi")
    private void fetchRadios() {
        if (!AppController.getInstance().isNetworkAvailable()) {
            progressBar.setVisibility(View.GONE);
            textNotConnect.setText(getString(R.string.txt_unavailable_network));
            textNotConnect.setVisibility(View.VISIBLE);
            bindListeners();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            textNotConnect.setVisibility(View.GONE);
            BaseProgressTask<Void, ApiResponse> getAllRadioTask = new BaseProgressTask<Void, ApiResponse>(false, this) {

                @Override
                protected ApiResponse runInBackground(Void... params) throws Exception {
                    List<NameValuePair> listParams = new ArrayList<NameValuePair>();
                    listParams.add(new NameValuePair("package_name", getPackageName()));
                    String url = getString(R.string.url_radio_list);
                    HttpRequestClient client = new HttpRequestClient(RadioActivity.this);
                    return client.sendRequest(url, "POST", listParams);
                }

                @Override
                protected void deliverResult(ApiResponse response) {
                    progressBar.setVisibility(View.GONE);
                    if (response.getCode() == 100) {
                        String json = response.getBody();
                        if (json == null || json.equals("") || json.equals("[]")) {
                            showEmpty();
                            bindListeners();
                            return;
                        } else {
                            // Reset before parsing, so a failed parse does not leave the previous
                            // results in place.
                            filteredRadios = new ArrayList<Radio>();
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                int errorCode = jsonObject.getInt("error_code");
                                if (errorCode == 1) {
                                    if (!ApiDataParser.hasNonNull(jsonObject, "radio")) {
                                        bindListeners();
                                        showEmpty();
                                        return;
                                    }
                                    String radioJson = jsonObject.getString("radio");
                                    if (radioJson == null || radioJson.trim().equals("")) {
                                        bindListeners();
                                        showEmpty();
                                        return;
                                    }
                                    filteredRadios = ApiDataParser.parseRadios(radioJson);
                                    if (filteredRadios == null) {
                                        bindListeners();
                                        showEmpty();
                                        return;
                                    }
                                    showRadios();
                                } else
                                    showEmpty();
                                bindListeners();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showEmpty();
                                bindListeners();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showEmpty();
                                bindListeners();
                            }
                        }
                    } else
                        showNetworkError();
                }
            };
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a serial executor.
            // The thread pool lets this fetch run alongside other tasks instead of waiting behind
            // them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getAllRadioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getAllRadioTask.execute();
        }
    }

    /**
     * Copies filteredRadios into a separate allRadios list, so later searches can narrow
     * filteredRadios and still rebuild it from the full set. It then wraps the adapter in a
     * fade-in animation adapter and builds the favorites from the loaded radios.
     */
    private void showRadios() {
        if (filteredRadios == null || filteredRadios.size() == 0) {
            showEmpty();
            return;
        }
        allRadios = new ArrayList<Radio>();
        allRadios.addAll(filteredRadios);
        textNotConnect.setVisibility(View.GONE);
        radioList.setVisibility(View.VISIBLE);
        radioAdapter = new RadioAdapter(this, filteredRadios);
        AnimationAdapter adapter = new AlphaInAnimationAdapter(radioAdapter);
        adapter.setAbsListView(radioList);
        radioList.setAdapter(adapter);
        loadFavorites();
    }

    private void showEmpty() {
        textNotConnect.setText(getString(R.string.txt_empty_data));
        textNotConnect.setVisibility(View.VISIBLE);
        radioList.setVisibility(View.GONE);
    }

    /**
     * Attaches a right-side sliding window holding the favorites list. On a 1080-pixel screen the
     * menu is 540 pixels wide on a tablet and 3 * 1080 / 4 = 810 on a phone.
     */
    private void setupSlidingMenu() {
        slideMenu = new SlidingMenu(this);
        slideMenu.setMode(SlidingMenu.RIGHT);
        slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slideMenu.setShadowWidthRes(R.dimen.shadow_width);
        slideMenu.setShadowDrawable(R.drawable.shadow_right);
        slideMenu.setBehindOffsetRes(R.dimen.sliding_offset);
        if (AppController.getInstance().isTablet(this))
            slideMenu.setBehindWidth(width / 2);
        else
            slideMenu.setBehindWidth(3 * width / 4);
        slideMenu.setFadeDegree(0.35f);
        slideMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        slideMenu.setMenu(R.layout.layout_favorite_film);
        favoriteRadioList = (ListView) slideMenu.findViewById(R.id.listFavoriteFilm);
        textEmptyFavorite = (TextView) slideMenu.findViewById(R.id.textEmptyFavorite);
        ProgressBar progressBarFavorite = (ProgressBar) slideMenu.findViewById(R.id.progressBarFavorite);
        btnRemoveAllFavourite = (TextView) slideMenu.findViewById(R.id.textClearAll);
        TextView textHeader = (TextView) slideMenu.findViewById(R.id.textFavoriteHeader);
        textHeader.setText(R.string.txt_favourite_channel);
        progressBarFavorite.setVisibility(View.GONE);
        textEmptyFavorite.setVisibility(View.VISIBLE);
        int sdkVersion = AppController.getInstance().getSdkVersion();
        if (sdkVersion == Build.VERSION_CODES.HONEYCOMB || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
            favoriteRadioList.setFastScrollEnabled(false);
        }
        else
            favoriteRadioList.setFastScrollEnabled(true);
        // The context menu is registered only for the favorites list, which is why
        // onContextItemSelected treats every position as an index into favoriteRadios.
        registerForContextMenu(favoriteRadioList);
        favoriteRadioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a favorite clears the paused flag and marks the radio as selected in
                // both adapters, so the highlight matches in both lists before playback starts.
                if (favoriteRadios == null || favoriteRadios.size() == 0)
                    return;
                Radio selectedRadio = favoriteRadios.get(position);
                if (selectedRadio == null)
                    return;
                isPaused = false;
                buttonPlay.setSelected(isPaused);
                currentRadio = selectedRadio;
                favoriteAdapter.setSelectedRadioId(selectedRadio.getId());
                favoriteAdapter.notifyDataSetChanged();
                radioAdapter.setSelectedRadioId(selectedRadio.getId());
                radioAdapter.notifyDataSetChanged();
                updateFavoriteButton();
                playRadio();
            }
        });
        btnRemoveAllFavourite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioActivity.this.confirmClearFavorites();
            }
        });
        buttonFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
    }

    /**
     * Flips the favorite state of currentRadio in both the persistent RadioFavorites store and the
     * in-memory favoriteRadios list, and swaps the button drawable to match. Nothing happens when
     * no radio has been selected.
     */
    private void toggleFavorite() {
        RadioFavorites radioFavorites = new RadioFavorites(this);
        if (currentRadio == null)
            return;
        if (radioFavorites.contains(currentRadio.getId())) {
            buttonFavorite.setBackgroundResource(R.drawable.ic_favorite_normal);
            showToastResId(R.string.txt_removed_radio_favorite);
            radioFavorites.remove(currentRadio.getId());
            // When no favorites list exists, removal returns here, after updating the store,
            // without refreshing the menu.
            if (favoriteRadios == null)
                return;
            // The Radio is removed from the list by an equals match, not by comparing ids.
            favoriteRadios.remove(currentRadio);
        } else {
            buttonFavorite.setBackgroundResource(R.drawable.ic_favorite_activated);
            showToastResId(R.string.txt_added_radio_favorite);
            radioFavorites.add(currentRadio.getId());
            if (favoriteRadios == null) {
                favoriteRadios = new ArrayList<Radio>();
            }
            favoriteRadios.add(currentRadio);
        }
        refreshFavoriteList();
    }

    /**
     * Shows either the favorites list or the empty message depending on the list size. It creates
     * the adapter lazily on first use, so toggling a favorite works even when loadFavorites found
     * none to begin with.
     */
    public void refreshFavoriteList() {
        if (favoriteRadios == null || favoriteRadios.size() == 0) {
            favoriteRadioList.setVisibility(View.GONE);
            textEmptyFavorite.setVisibility(View.VISIBLE);
        } else {
            favoriteRadioList.setVisibility(View.VISIBLE);
            textEmptyFavorite.setVisibility(View.GONE);
        }
        if (favoriteAdapter == null) {
            favoriteAdapter = new RadioAdapter(this, favoriteRadios);
            favoriteRadioList.setAdapter(favoriteAdapter);
        }
        favoriteAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds favoriteRadios by matching stored ids against allRadios. Each matched id is removed
     * from listIds, so it can match only one radio. For example, stored ids [3, 7] and allRadios
     * ids 7, 5, 3 give favorites 7 then 3, in allRadios order rather than stored order.
     */
    private void loadFavorites() {
        favoriteRadios = new ArrayList<Radio>();
        RadioFavorites radioFavorites = new RadioFavorites(this);
        ArrayList<Integer> listIds = radioFavorites.getFavoriteIds();
        // When the store returns null, favoriteRadios stays as the new empty list and the menu
        // keeps its empty state.
        if (listIds == null)
            return;
        for (int i = 0; i < allRadios.size(); i++) {
            Radio currentFavorite = allRadios.get(i);
            for (int j = listIds.size() - 1; j >= 0; j--) {
                int id = listIds.get(j);
                if (currentFavorite.getId() == id) {
                    favoriteRadios.add(currentFavorite);
                    listIds.remove(j);
                    break;
                }
            }
        }
        // With no matches the method returns before an adapter is set. refreshFavoriteList creates
        // one later when the first favorite is added.
        if (favoriteRadios == null || favoriteRadios.size() == 0)
            return;
        favoriteAdapter = new RadioAdapter(this, favoriteRadios);
        favoriteRadioList.setAdapter(favoriteAdapter);
        favoriteRadioList.setVisibility(View.VISIBLE);
        textEmptyFavorite.setVisibility(View.GONE);
        return;
    }

    /**
     * Reads the store again rather than favoriteRadios, so the button reflects the persisted
     * state. It also makes the button visible, which it is not until a radio has been chosen.
     */
    private void updateFavoriteButton() {
        RadioFavorites radioFavorites = new RadioFavorites(this);
        if (currentRadio == null)
            return;
        boolean isFavorite = radioFavorites.contains(currentRadio.getId());
        buttonFavorite.setVisibility(View.VISIBLE);
        if (isFavorite)
            buttonFavorite.setBackgroundResource(R.drawable.ic_favorite_activated);
        else
            buttonFavorite.setBackgroundResource(R.drawable.ic_favorite_normal);
    }

    /**
     * Asks for confirmation, with cancel on the left and OK on the right, before wiping all
     * favorites.
     */
    private void confirmClearFavorites() {
        String whiteString = getString(R.string.txt_cancel);
        String blueString = getString(R.string.txt_ok);
        DialogFactory.createAlertDialog(this, getString(R.string.txt_confirm_delete), whiteString, blueString, getString(R.string.txt_confirm_msg_delete_radio_favorite), false, true, new ActionListener() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm() {
                // Clears the in-memory list first, then the persistent store. updateFavoriteButton
                // then reads the now-empty store and shows the normal drawable.
                if (favoriteRadios != null && favoriteAdapter != null) {
                    favoriteRadios.clear();
                    favoriteAdapter.notifyDataSetChanged();
                    refreshFavoriteList();
                }
                RadioFavorites radioFavorites = new RadioFavorites(RadioActivity.this);
                radioFavorites.clear();
                updateFavoriteButton();
            }
        });
    }

    /**
     * Attaches the retry, play/pause, list selection and search listeners. It runs at the end of
     * every fetch outcome and once from onCreate.
     */
    private void bindListeners() {
        textNotConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchRadios();
            }
        });
        buttonPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The play button only toggles an already loaded stream, and a missing view, radio
                // or blank URL shows a toast instead.
                if (vitamioView == null || currentRadio == null || currentRadio.getUrl().trim().length() == 0)
                    showToastResId(R.string.txt_msg_error_empty_radio_selected);
                else {
                    try {
                        // The selected state is set to the state after the toggle. When playing,
                        // isPaused is false, so the button becomes selected and the view pauses.
                        // The next tap deselects it and resumes.
                        buttonPlay.setSelected(!isPaused);
                        if (!isPaused) {
                            vitamioView.pause();
                            isPaused = true;
                        } else {
                            isPaused = false;
                            vitamioView.start();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is read from filteredRadios because the adapter shows that list.
                // After a search, position 0 is the first match, not the first radio overall.
                if (filteredRadios == null || filteredRadios.size() <= position)
                    return;
                Radio selectedRadio = filteredRadios.get(position);
                if (selectedRadio == null)
                    return;
                isPaused = false;
                buttonPlay.setSelected(isPaused);
                currentRadio = selectedRadio;
                radioAdapter.setSelectedRadioId(selectedRadio.getId());
                radioAdapter.notifyDataSetChanged();
                if (favoriteAdapter != null) {
                    favoriteAdapter.setSelectedRadioId(selectedRadio.getId());
                    favoriteAdapter.notifyDataSetChanged();
                }
                playRadio();
                updateFavoriteButton();
            }
        });
        // Each keystroke filters by the trimmed, English-lowercased text. The radio names are
        // lowercased the same way in filterRadios, so the match ignores case.
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString().trim();
                key = key.toLowerCase(Locale.ENGLISH);
                filterRadios(key);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Does nothing before the first successful fetch. Otherwise it refills filteredRadios with the
     * radios whose lowercased name contains the key. An empty key matches every radio and restores
     * the full list.
     */
    private void filterRadios(String key) {
        if (allRadios == null)
            return;
        filteredRadios.clear();
        for (int i = 0; i < allRadios.size(); i++) {
            Radio radio = allRadios.get(i);
            if (radio.getName().toLowerCase(Locale.ENGLISH).contains(key))
                filteredRadios.add(radio);
        }
        radioAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the player spinner, then points the view at the decoded stream address and attaches
     * the listeners. It does not call start. Playback begins from onBufferingUpdate or from the
     * end of buffering, and only when isPaused is false.
     */
    private void playRadio() {
        progressBarPlayer.setVisibility(View.VISIBLE);
        vitamioView.clearFocus();
        // A blank URL shows the updating-data toast and returns without hiding the spinner shown
        // just above.
        if (currentRadio == null || currentRadio.getUrl().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String url = currentRadio.getUrl();
            // Appending an empty string turns a null name into the text "null" instead of passing
            // null to setText.
            textName.setText(currentRadio.getName() + "");
            if (url == null || url.equals(""))
                showPlayError();
            else {
                // the stored stream address is reversed before decoding
                StringBuilder builder = new StringBuilder(url);
                url = AppUtils.decodeBase64(builder.reverse().toString());
                Uri uri = Uri.parse(url);
                vitamioView.setVideoURI(uri);
                vitamioView.setMediaController(null);
                vitamioView.requestFocus();
                vitamioView.setOnInfoListener(this);
                vitamioView.setOnBufferingUpdateListener(this);
                vitamioView.setOnCompletionListener(this);
                vitamioView.setOnErrorListener(this);
                // Once prepared, playback runs at normal speed and the screen is kept on while the
                // stream plays.
                vitamioView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setPlaybackSpeed(1.0f);
                        mp.setScreenOnWhilePlaying(true);
                    }

                });
            }
        } catch (ExceptionInInitializerError e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.txt_msg_error_not_init_vitamio), Toast.LENGTH_SHORT).show();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.txt_msg_error_occurred), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.txt_msg_error_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returning true marks the error as handled after showing the cannot-play dialog.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showPlayError();
        return true;
    }

    /**
     * At the end of the stream the view is paused rather than stopped, and any exception from the
     * player is only logged.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (vitamioView != null) {
                vitamioView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below 5 percent the rate labels stay visible. At 5 percent or more the indicators are hidden
     * and playback starts unless the user paused. For example, 3% keeps the labels while 12% calls
     * start.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        textLoadRate.setText(percent + "%");
        if (percent < 5) {
            textDownloadRate.setVisibility(View.VISIBLE);
            textLoadRate.setVisibility(View.VISIBLE);
        } else {
            progressBarPlayer.setVisibility(View.GONE);
            textDownloadRate.setVisibility(View.GONE);
            textLoadRate.setVisibility(View.GONE);
            try {
                if (!isPaused) {
                    vitamioView.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses a playing view and shows the spinner with cleared labels.
        // Buffering end resumes only if the user has not paused, then hides the indicators. A
        // download-rate change writes extra followed by kb/s. Returning true marks each info event
        // as handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (vitamioView.isPlaying()) {
                    vitamioView.pause();
                    progressBarPlayer.setVisibility(View.VISIBLE);
                    textDownloadRate.setText("");
                    textLoadRate.setText("");
                    textDownloadRate.setVisibility(View.VISIBLE);
                    textLoadRate.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (vitamioView.isPlaying() == false) {
                    try {
                        if (!isPaused) {
                            vitamioView.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressBarPlayer.setVisibility(View.GONE);
                textDownloadRate.setVisibility(View.GONE);
                textLoadRate.setVisibility(View.GONE);

                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                textDownloadRate.setText("" + extra + "kb/s" + "  ");
                break;
        }
        return true;
    }

    /**
     * Hides the player spinner and shows a dialog with a single OK button. Both dialog callbacks
     * do nothing.
     */
    private void showPlayError() {
        progressBarPlayer.setVisibility(View.GONE);
        DialogFactory.createAlertDialog(this, getString(R.string.app_name), getString(R.string.txt_ok), null, getString(R.string.txt_msg_cannot_play_radio), true, true, new ActionListener() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm() {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity. The favorite action opens or closes the sliding menu, which
        // exists only after setupSlidingMenu has run.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_favorite:
                if (slideMenu != null)
                    slideMenu.toggle();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.radio_activity_menu, menu);
        return true;
    }

    /**
     * The added item uses the clicked view's id as its item id, so onContextItemSelected
     * identifies it by comparing its title instead.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, v.getId(), 0, R.string.txt_item_remove_favourite);
    }

    /**
     * Removes the long-pressed favorite from the list, the menu and the persistent store, then
     * updates the favorite button in case it was currentRadio.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getTitle().equals(getString(R.string.txt_item_remove_favourite))) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int position = info.position;
            if (position >= favoriteRadios.size())
                return false;
            Radio selectedFavorite = favoriteRadios.get(position);
            if (favoriteRadios == null)
                return false;
            favoriteRadios.remove(selectedFavorite);
            refreshFavoriteList();
            RadioFavorites favorites = new RadioFavorites(this);
            favorites.remove(selectedFavorite.getId());
            updateFavoriteButton();
        }
        return true;
    }

    /**
     * Left button exits by finishing the activity, and right button retries the whole fetch
     * through loadData.
     */
    private void showNetworkError() {
        String title = getString(R.string.txt_notification);
        String leftActionName = getString(R.string.txt_exit);
        String rightActionName = getString(R.string.txt_tryagain);
        String message = getString(R.string.txt_check_error_network);
        DialogFactory.createAlertDialog(this, title, leftActionName, rightActionName, message, false, false, new ActionListener() {

            @Override
            public void onDismiss() {
                RadioActivity.this.finish();
            }

            @Override
            public void onConfirm() {
                loadData();
            }
        });
    }

    /**
     * Back first closes an open sliding menu and consumes the key. Otherwise it falls through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (slideMenu != null && slideMenu.isMenuShowing()) {
                slideMenu.toggle();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Stops a playing stream before the activity finishes, so audio does not keep running after
     * the screen closes. Any player exception is only logged, so finishing still proceeds.
     */
    @Override
    public void finish() {
        try {
            if (vitamioView != null && vitamioView.isPlaying())
                vitamioView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }
}
