package com.elvato.flytv.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.flytv.application.AppController;

/**
 * Parent of the players: a vertical swipe on the right half changes the volume, on the left half
 * the brightness (as TestActivity does), shown for 1 s in the info view; the setting
 * "enable_show_volume" turns it off. Also the first-run tip and the system bars.
 */
public class BasePlayerActivity extends BaseActivity {

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;

	private TextView infoView;
	private AudioManager audioManager;
	private int maxVolume;
	private int screenMinSize;
	private int touchAction;
	private float touchStartX;
	private float touchStartY;
	private float startVolume;

	private final Handler handler = new Handler();
	private final Runnable hideInfo = new Runnable() {
		@Override
		public void run() {
			if (infoView.getVisibility() == View.VISIBLE)
				infoView.startAnimation(AnimationUtils.loadAnimation(BasePlayerActivity.this, android.R.anim.fade_out));
			infoView.setVisibility(View.INVISIBLE);
		}
	};

	public void setInfoView(TextView view) {
		infoView = view;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/** Shows the tip until its Done button is pressed once. */
	public void setupTip(final RelativeLayout tipLayout, TextView doneButton) {
		final SharedPreferences prefs = getSharedPreferences("prefs_setting", MODE_PRIVATE);
		if (prefs.getBoolean("player_tip_done", false)) {
			tipLayout.setVisibility(View.GONE);
			return;
		}
		tipLayout.setVisibility(View.VISIBLE);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipLayout.setVisibility(View.GONE);
				prefs.edit().putBoolean("player_tip_done", true).commit();
			}
		});
	}

	/** Full screen; the navigation bar too, on the phones the config lists (all when it lists none). */
	public void hideNavigationBars(View view) {
		int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
		if (AppController.getInstance().hasSoftNavigationBar())
			flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		view.setSystemUiVisibility(flags);
	}

	private void showInfo(String text) {
		infoView.setVisibility(View.VISIBLE);
		infoView.setText(text);
		handler.removeCallbacks(hideInfo);
		handler.postDelayed(hideInfo, 1000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (infoView == null || !getSharedPreferences("prefs_setting", MODE_PRIVATE).getBoolean("enable_show_volume", true))
			return super.onTouchEvent(event);
		DisplayMetrics screen = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screen);
		if (screenMinSize == 0)
			screenMinSize = Math.min(screen.widthPixels, screen.heightPixels);
		float yChanged = event.getRawY() - touchStartY;
		float xChanged = event.getRawX() - touchStartX;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getRawX();
				touchStartY = event.getRawY();
				startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				touchAction = TOUCH_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(yChanged / xChanged) > 2) {
					if (touchStartX > screen.widthPixels / 2)
						adjustVolume(yChanged);
					else
						adjustBrightness(yChanged);
				}
				break;
		}
		return super.onTouchEvent(event) || touchAction != TOUCH_NONE;
	}

	private void adjustVolume(float yChanged) {
		if (touchAction == TOUCH_BRIGHTNESS)
			return;
		int delta = -(int) (yChanged / screenMinSize * maxVolume);
		int volume = (int) Math.min(Math.max(startVolume + delta, 0), maxVolume);
		if (delta != 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			touchAction = TOUCH_VOLUME;
			showInfo("volume\u00A0" + volume);
		}
	}

	private void adjustBrightness(float yChanged) {
		if (touchAction == TOUCH_VOLUME)
			return;
		touchAction = TOUCH_BRIGHTNESS;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (lp.screenBrightness < 0)
			lp.screenBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 3) / 255f;
		lp.screenBrightness = Math.min(Math.max(lp.screenBrightness - yChanged / screenMinSize * 0.07f, 0.01f), 1);
		getWindow().setAttributes(lp);
		showInfo("brightness\u00A0" + Math.round(lp.screenBrightness * 15));
	}
}
