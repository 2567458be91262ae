/*
 * Runs the settings screen: it loads three checkbox states from the "prefs_setting" preferences
 * and writes them back. The category checkbox is guarded by a password. A click on it is reverted
 * at once, then routed through verifyOrSetPassword to either a set-password or a verify dialog,
 * and only a successful check reaches saveCategoryState, which flips and stores the box. The
 * verify dialog can hand off to a change-password dialog that replaces the stored "password18"
 * value. The volume and notification boxes are saved only in finish(), which also closes any
 * password dialog still open.
 */
package com.elvato.flytv.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.listener.ActionListener;
import com.elvato.flytv.listener.DualTextListener;
import com.elvato.flytv.listener.FormListener;
import com.elvato.flytv.listener.TextInputListener;
import com.elvato.flytv.util.DialogFactory;
import com.elvato.flytv.util.MarketLauncher;

public class SettingActivity extends BaseActivity {
	private CheckBox categoryCheckBox, volumeCheckBox, notificationCheckBox;
	private TextView otherAppsView;
	/**
	 * Kept as fields so each dialog's callbacks can dismiss it and finish() can close any still
	 * showing; each stays null until its dialog is first created.
	 */
	private Dialog setPasswordDialog, changePasswordDialog;
	/**
	 * Compared against the trimmed input length, so " ab " (2 characters after trimming) is
	 * rejected while "abc" passes.
	 */
	private int minPasswordLength = 3;
    private Dialog verifyPasswordDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
        // Must run after initViews(), which assigns categoryCheckBox and otherAppsView; called
        // earlier, setting these listeners would throw a NullPointerException.
        bindListeners();
	}

	private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
        // CheckBox ID
        categoryCheckBox = (CheckBox) findViewById(R.id.checkbox_show_category);
        volumeCheckBox = (CheckBox) findViewById(R.id.checkbox_show_control_volume_brightness);
        notificationCheckBox = (CheckBox) findViewById(R.id.checkbox_enable_notification);
        otherAppsView = (TextView) findViewById(R.id.textview_other_apps);
        // Device runs Android 4.1 (API 16) or older
        if(AppController.getInstance().getSdkVersion() <= Build.VERSION_CODES.JELLY_BEAN) {
            // setPadding works in raw pixels, so each of the three boxes gets a fixed 68 extra
            // pixels on the left, with the other three sides unchanged.
            categoryCheckBox.setPadding(categoryCheckBox.getPaddingLeft() + 68, categoryCheckBox.getPaddingTop(), categoryCheckBox.getPaddingRight(),
                    categoryCheckBox.getPaddingBottom());
            volumeCheckBox.setPadding(volumeCheckBox.getPaddingLeft() + 68, volumeCheckBox.getPaddingTop(), volumeCheckBox.getPaddingRight(),
                    volumeCheckBox.getPaddingBottom());
            notificationCheckBox.setPadding(notificationCheckBox.getPaddingLeft() + 68, notificationCheckBox.getPaddingTop(), notificationCheckBox.getPaddingRight(),
                    notificationCheckBox.getPaddingBottom());
        }

        // Every method here reads and writes the same "prefs_setting" file.
        SharedPreferences sharedPref = getSharedPreferences("prefs_setting", MODE_PRIVATE);
        // Defaults used when nothing has been saved yet: category off, volume control on,
        // notifications on.
        boolean isShowedCategory18 = sharedPref.getBoolean("is_showed_category_18", false);
        boolean enableShowVolume = sharedPref.getBoolean("enable_show_volume", true);
        boolean notification = sharedPref.getBoolean("enable_notification", true);

        categoryCheckBox.setChecked(isShowedCategory18);
        volumeCheckBox.setChecked(enableShowVolume);
        notificationCheckBox.setChecked(notification);
		
	}

    private void bindListeners() {
		categoryCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Undo the click's toggle; the state only changes after the password check
                categoryCheckBox.setChecked(!categoryCheckBox.isChecked());
                 // Example: the stored value is false and the click ticks the box; the line above
                 // unticks it, and only after a correct password does saveCategoryState tick it
                 // and store true.
                 verifyOrSetPassword();
			}
		});
		otherAppsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketLauncher.openDeveloperPage(SettingActivity.this);
			}
		});
	}
	
	private void verifyOrSetPassword() {
		SharedPreferences sharedPref = getSharedPreferences("prefs_setting", MODE_PRIVATE);
		// A null result means no password has been set yet, which selects the set-password branch
		// instead of verification.
		final String storedPassword = sharedPref.getString("password18", null);
		if(storedPassword != null) {
			// Show verify old password dialog
			showVerifyPasswordDialog(storedPassword);
		} else {
			// Show set new password dialog
			setPasswordDialog = DialogFactory.createEnterPasswordDialog(SettingActivity.this, true, true, new DualTextListener() {
				
				@Override
				public void onConfirm(EditText passwordInput, EditText confirmInput) {
					// Checks run in order, and only the first failing one shows its toast and
					// refocuses its field. Each entry's length is checked first, then that the two
					// entries match, ignoring case and surrounding spaces. The dialog stays open
					// after any failure.
					String password = passwordInput.getText().toString();
					String confirmPassword = confirmInput.getText().toString();
					if(password.trim().length() < minPasswordLength) { // min password length is 3, surrounding whitespace not counted
						// Show keyboard
						showKeyboard(SettingActivity.this, passwordInput);
						// Show error message
						Toast.makeText(SettingActivity.this, getString(R.string.txt_min_password_error), Toast.LENGTH_LONG).show();
					} else if(confirmPassword.trim().length() < minPasswordLength) {
						showKeyboard(SettingActivity.this, confirmInput);
						Toast.makeText(SettingActivity.this, getString(R.string.txt_min_password_error), Toast.LENGTH_LONG).show();
					} else if(!password.trim().equalsIgnoreCase(confirmPassword.trim())) {
						// Show keyboard
						showKeyboard(SettingActivity.this, confirmInput);
						// Show error message
						Toast.makeText(SettingActivity.this, getString(R.string.txt_confirm_password_error), Toast.LENGTH_LONG).show();
					} else {
						// Show success message
						Toast.makeText(SettingActivity.this, getString(R.string.txt_set_password_success), Toast.LENGTH_SHORT).show(); 
						// Dismiss dialog
						setPasswordDialog.dismiss();
						// Save password
						SharedPreferences sharedPref = getSharedPreferences("prefs_setting", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						// The first entry is stored trimmed, as the checks compare it.
						editor.putString("password18", password.trim());
						// commit() writes synchronously, so the password is saved before
						// saveCategoryState flips the box.
						editor.commit();
                        // Save setting category
                        saveCategoryState();
					}
				}

                @Override
                public void onCancel(EditText passwordInput, EditText confirmInput) {
                    // Cancelling stores no password and leaves the checkbox in the state the click
                    // handler restored.
                    setPasswordDialog.dismiss();
                }

            });
			
		}
	}
	
	private void showChangePasswordDialog(final String oldPassword) {
		// Reached only from the verify dialog's change action. oldPassword is the value read from
		// preferences when that dialog opened, and it was saved trimmed.
		changePasswordDialog = DialogFactory.createChangePasswordDialog(SettingActivity.this, true, true, new FormListener() {
			
			@Override
			public void onConfirm(EditText oldPasswordInput, EditText newPasswordInput, EditText confirmInput) {
				// Get passwords
				String typedOldPassword = oldPasswordInput.getText().toString();
				String newPassword = newPasswordInput.getText().toString();
				String confirmPassword = confirmInput.getText().toString();
				// Validate data
				if(typedOldPassword.trim().length() < minPasswordLength) {
					// Show keyboard
					showKeyboard(SettingActivity.this, oldPasswordInput);
					Toast.makeText(SettingActivity.this, getString(R.string.txt_min_password_error), Toast.LENGTH_LONG).show();
				} else if(newPassword.trim().length() < minPasswordLength) {
					// Show keyboard
					showKeyboard(SettingActivity.this, newPasswordInput);
					Toast.makeText(SettingActivity.this, getString(R.string.txt_min_password_error), Toast.LENGTH_LONG).show();
				} else if(confirmPassword.trim().length() < minPasswordLength) {
					// Show keyboard
					showKeyboard(SettingActivity.this, confirmInput);
					Toast.makeText(SettingActivity.this, getString(R.string.txt_min_password_error), Toast.LENGTH_LONG).show();
				} else if(!typedOldPassword.trim().equalsIgnoreCase(oldPassword)) {
					showKeyboard(SettingActivity.this, oldPasswordInput);
					Toast.makeText(SettingActivity.this, getString(R.string.txt_current_password_error), Toast.LENGTH_LONG).show();
				} else if(!newPassword.trim().equalsIgnoreCase(confirmPassword.trim())) {
					showKeyboard(SettingActivity.this, confirmInput);
					Toast.makeText(SettingActivity.this, getString(R.string.txt_confirm_password_error), Toast.LENGTH_LONG).show();
				} else {
					// Save new password
					SharedPreferences sharedPref = getSharedPreferences("prefs_setting", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					// Replaces the stored password. This path never calls saveCategoryState, so
					// the category setting stays as it was until the checkbox is clicked again.
					editor.putString("password18", newPassword.trim());
					editor.commit();
					// Show success message
					Toast.makeText(SettingActivity.this, getString(R.string.txt_change_password_success), Toast.LENGTH_SHORT).show();
					// Hide keyboard
					hideKeyboard(oldPasswordInput);
					// Dismiss dialog
					changePasswordDialog.dismiss();
				}
				
			}
			
			@Override
			public void onCancel(EditText oldPasswordInput, EditText newPasswordInput, EditText confirmInput) {
				// Dismiss dialog
				changePasswordDialog.dismiss();
				// Hide keyboard
				hideKeyboard(oldPasswordInput);
			}
		});
	}

	/**
	 * Show verify password dialog
	 */
	private void showVerifyPasswordDialog(final String oldPassword) {
		// A correct entry dismisses this dialog and flips the category. The change action opens
		// the change dialog without checking here, because that dialog asks for the current
		// password itself.
		verifyPasswordDialog = DialogFactory.createLoginPasswordDialog(SettingActivity.this, true, true, new TextInputListener() {
			@Override
			public void onConfirm(EditText input) {
				String password = input.getText().toString();
				if(password.trim().length() < minPasswordLength) {
					// Show keyboard
					showKeyboard(SettingActivity.this, input);
					Toast.makeText(SettingActivity.this, getString(R.string.txt_min_password_error), Toast.LENGTH_LONG).show();
				} else if(!password.trim().equalsIgnoreCase(oldPassword)) {
					// Show keyboard
					showKeyboard(SettingActivity.this, input);
					Toast.makeText(SettingActivity.this, getString(R.string.txt_current_password_error), Toast.LENGTH_LONG).show();
				} else {
					// Dismiss dialog
					verifyPasswordDialog.dismiss();
					// Save setting category
					saveCategoryState();
				}
			}

			@Override
			public void onChangePassword(EditText input) {
				// Dismiss dialog
				verifyPasswordDialog.dismiss();
				// Show change password dialog
				showChangePasswordDialog(oldPassword);
			}

        });
	}

	private void showCategoryInfoDialog() {
		// Shown after every successful category change, whether the box was turned on or off; both
		// callbacks are empty, so the dialog only informs.
		DialogFactory.createAlertDialog(SettingActivity.this, getString(R.string.txt_show_category_title), getString(R.string.txt_ok), null, getString(R.string.txt_show_category_msg), false, true, new ActionListener() {
			
			@Override
			public void onConfirm() {
				// Do nothing
			}
			
			@Override
			public void onDismiss() {
				// Do nothing
			}
		});
		
	}

    private void saveCategoryState() {
        // The click handler reverted the box, so it still shows the old value, and negating it
        // gives the new one: unticked (false) becomes true, which is both stored and shown.
        boolean isShowed = !categoryCheckBox.isChecked();
        SharedPreferences sharedPref = getSharedPreferences("prefs_setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("is_showed_category_18", isShowed);
        categoryCheckBox.setChecked(isShowed);
        editor.commit();
        // Show category info dialog
        showCategoryInfoDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen, yet the item still goes on to the superclass, whose return
            // value is passed back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void finish() {
		super.finish();
		// Save button state
		SharedPreferences sharedPref = getSharedPreferences("prefs_setting", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// This is the only place these two states are saved, since neither box has a listener.
		editor.putBoolean("enable_show_volume", volumeCheckBox.isChecked());
		editor.putBoolean("enable_notification", notificationCheckBox.isChecked());
		editor.commit();
		// Close dialogs
		if(setPasswordDialog != null && setPasswordDialog.isShowing()) {
			setPasswordDialog.dismiss();
		}
		if(verifyPasswordDialog != null && verifyPasswordDialog.isShowing()) {
			verifyPasswordDialog.dismiss();
		}
		if(changePasswordDialog != null && changePasswordDialog.isShowing()) {
			changePasswordDialog.dismiss();
		}
	}
}
