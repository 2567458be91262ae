/*
 * Plays a channel's YouTube videos full screen. onCreate reads a Channel parcel from the intent
 * extras. loadVideoIds then decodes the channel link into a list of video ids and initializes the
 * player view. The initialization callback plays the first id, and onError moves through the list,
 * wrapping round at the end. videoIndex, shared by both callbacks, holds the position of the next
 * id to load.
 */
package com.elvato.flytv.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.util.StringCodec;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStyle;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements OnInitializedListener, PlaybackEventListener,
		PlayerStateChangeListener {

	private YouTubePlayerView playerView;
	private YouTubePlayer player;
	// Data
	private Channel channel;
	/**
	 * Ids parsed from the channel link; it is non-empty once initialization is requested, because
	 * loadVideoIds finishes the activity otherwise.
	 */
	private ArrayList<String> videoIds;
	/**
	 * Position of the next id to play; it can equal videoIds.size() after the last id loads, and
	 * onError wraps it back to 0.
	 */
	private int videoIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_youtube_player);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
			return;
		}

		channel = bundle.getParcelable("channel");
		if (channel == null) {
			finish();
			return;
		}

		// init views
		initViews();
		// Must run after initViews, because it calls initialize on playerView, which initViews
		// assigns.
		loadVideoIds();
	}

	private void initViews() {
		playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	private void loadVideoIds() {
		videoIds = new ArrayList<String>();
		// The decoded link is split on commas; each piece containing ytb= contributes the text
		// after that marker as a video id.
		String content = StringCodec.decodeKeyed(channel.getLink());
		String[] lines = content.split(",");
		if (lines.length == 0) {
			finish();
			return;
		}

		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line != null && line.contains("ytb=")) {
				// Example: the piece ytb=abc splits into an empty string and abc, so abc is kept;
				// a piece with nothing after the marker gives fewer than two elements and is
				// skipped, and a blank id is dropped by the trim check.
				String[] elements = line.split("ytb=");
				if (elements.length > 1) {
					String id = elements[1].trim();
					if (!id.equals(""))
						videoIds.add(id.trim());
				}
			}
		}

		// nothing to play
		if (videoIds.isEmpty()) {
			finish();
			return;
		}

		// init player
		playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
	}

	@Override
	public void onInitializationFailure(Provider provider,
			YouTubeInitializationResult result) {
		// Recoverable failures get the library's own error dialog with request code 1; other
		// failures show a long toast formatted with the result.
		if (result.isUserRecoverableError()) {
			result.getErrorDialog(this, 1)
					.show();
		} else {
			Toast.makeText(this, String.format(getString(R.string.error_youtube_player), result.toString()),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		Toast.makeText(this, R.string.txt_msg_loading_youtube, Toast.LENGTH_LONG).show();
		Toast.makeText(this, R.string.txt_msg_loading_youtube, Toast.LENGTH_LONG).show();
		this.player = player;
		player.setFullscreen(true);
		player.setPlaybackEventListener(this);
		player.setPlayerStateChangeListener(this);
		// A restored player resumes its own video, so only a fresh initialization loads the first
		// id and advances videoIndex to 1; no bounds check is needed because videoIds is
		// non-empty.
		if (!wasRestored) {
			String videoId = videoIds.get(videoIndex);
			videoIndex++;
			player.loadVideo(videoId);
			player.setPlayerStyle(PlayerStyle.CHROMELESS);
		}
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onLoaded(String videoId) {
	}

	@Override
	public void onAdStarted() {
	}

	@Override
	public void onError(ErrorReason reason) {
		// On any player error, skip to the next id; player stays null until initialization
		// succeeds, so early errors are ignored.
		if (player != null) {
			// Example: with three ids, videoIndex is 3 after the third id loads, so it wraps to 0
			// and the first id plays again.
			if (videoIndex >= videoIds.size())
				videoIndex = 0;
			String videoId = videoIds.get(videoIndex);
			videoIndex++;
			player.loadVideo(videoId);
		}
	}

	@Override
	public void onVideoEnded() {
	}

	@Override
	public void onVideoStarted() {
	}

	@Override
	public void onBuffering(boolean isBuffering) {
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onPlaying() {
	}

	@Override
	public void onSeekTo(int newPositionMillis) {
	}

	@Override
	public void onStopped() {
	}

}
