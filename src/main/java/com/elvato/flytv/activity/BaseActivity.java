package com.elvato.flytv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.model.User;
import com.elvato.flytv.util.DialogFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Helpers shared by the app's screens: launching screens, the soft keyboard, dialogs, toasts and
 * the banner ad, which a VIP profile does not see.
 */
public class BaseActivity extends AppCompatActivity {

	private Dialog notificationDialog;

	public void launchActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public void launchActivityWithExtras(Activity activity, Class<?> cls, Bundle extras) {
		activity.startActivity(new Intent(activity, cls).putExtras(extras));
	}

	public void launchActivityForResultWithExtras(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls).putExtras(extras), requestCode);
	}

	public void hideKeyboardOnStart(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		View focused = activity.getCurrentFocus();
		if (focused != null) {
			getInputMethodManager().hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	public void showKeyboard(Context context, EditText editText) {
		editText.requestFocus();
		getInputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(EditText editText) {
		getInputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * A notice with one button. With showExitButton the screen can't go on: the button reads Exit
	 * and closes the screen, and the dialog can't be cancelled.
	 */
	public void showNotificationDialog(String message, final boolean showExitButton) {
		notificationDialog = DialogFactory.createAlertDialog(this, getString(R.string.txt_notification),
				getString(showExitButton ? R.string.txt_exit : R.string.txt_ok), null, message, true, !showExitButton,
				new ActionListener() {
					@Override
					public void onConfirm() {
					}

					@Override
					public void onDismiss() {
						if (showExitButton) {
							finish();
						}
					}
				});
	}

	public Dialog getNotificationDialog() {
		return notificationDialog;
	}

	public void showMessageDialog(String title, String message) {
		DialogFactory.createAlertDialog(this, title, null, getString(R.string.txt_ok), message, false, true,
				new ActionListener() {
					@Override
					public void onConfirm() {
					}

					@Override
					public void onDismiss() {
					}
				});
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showToastResId(int resId) {
		showToast(getString(resId));
	}

	/**
	 * Loads the banner of the current layout, or hides it for a VIP profile.
	 */
	public void loadBannerAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		User profile = AppController.getInstance().getProfile();
		if (profile != null && profile.isVipUser()) {
			adView.setVisibility(View.GONE);
		} else {
			adView.loadAd(buildAdRequest());
		}
	}

	public AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}
}
