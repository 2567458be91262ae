/*
 * Robolectric test of SettingActivity's adult-category checkbox, where each click opens a PIN
 * dialog, and of two other checkboxes saved to the "prefs_setting" preferences when the screen
 * finishes. fill() writes texts into the latest dialog's fields. The test creates a PIN, with a
 * too-short entry refused, then verifies it to turn the category off and changes it through the
 * verify dialog's second button.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvato.flytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: the adult category's PIN (create, verify, change, refuse) and the other settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	static Dialog fill(String... texts) {
		Dialog d = ShadowDialog.getLatestDialog();
		// One text goes into the single edit_text; two or three texts go into edit_text_1 onward
		// in order, so fill("12", "12") fills the first two. More than three texts would run past
		// the array.
		int[] ids = texts.length == 1 ? new int[] {R.id.edit_text} : new int[] {R.id.edit_text_1, R.id.edit_text_2, R.id.edit_text_3};
		for (int i = 0; i < texts.length; i++) ((TextView) d.findViewById(ids[i])).setText(texts[i]);
		return d;
	}

	@Test
	public void adultCategoryPinAndTheOtherSettings() {
		SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
		SharedPreferences prefs = a.getSharedPreferences("prefs_setting", 0);
		CheckBox category = (CheckBox) a.findViewById(R.id.checkbox_show_category);

		// The click alone leaves the box unchecked; it is checked only once a PIN is created.
		category.performClick();
		assertFalse(category.isChecked());
		// "12" is too short, so a toast appears and the dialog stays open.
		Dialog create = fill("12", "12");
		create.findViewById(R.id.button_left).performClick();
		assertEquals(a.getString(R.string.txt_min_password_error), ShadowToast.getTextOfLatestToast());
		// " 1234 " is saved as "1234", so the entered PIN is trimmed before the two entries are
		// compared and stored.
		fill(" 1234 ", "1234").findViewById(R.id.button_left).performClick();
		assertFalse(create.isShowing());
		assertTrue(category.isChecked());
		assertTrue(prefs.getBoolean("is_showed_category_18", false));
		assertEquals("1234", prefs.getString("password18", null));

		// Clicking a checked box asks for the current PIN before turning the category off.
		category.performClick();
		Dialog verify = fill("9999");
		verify.findViewById(R.id.button_left).performClick();
		assertTrue(verify.isShowing());
		assertEquals(a.getString(R.string.txt_current_password_error), ShadowToast.getTextOfLatestToast());
		fill("1234").findViewById(R.id.button_left).performClick();
		assertFalse(verify.isShowing());
		assertFalse(category.isChecked());
		assertFalse(prefs.getBoolean("is_showed_category_18", true));

		category.performClick();
		// The verify dialog's right button, pressed with an empty field, opens the three-field
		// change dialog: current, new and confirm.
		fill("").findViewById(R.id.button_right).performClick();
		Dialog change = fill("1111", "5678", "5678");
		change.findViewById(R.id.button_left).performClick();
		assertEquals(a.getString(R.string.txt_current_password_error), ShadowToast.getTextOfLatestToast());
		// A wrong current PIN is refused; the new PIN is trimmed as at creation.
		fill("1234", " 5678 ", "5678").findViewById(R.id.button_left).performClick();
		assertFalse(change.isShowing());
		assertEquals("5678", prefs.getString("password18", null));
		// Changing the PIN leaves the category off.
		assertFalse(category.isChecked());

		// the other settings are saved on leaving, under the keys the players and push read
		((CheckBox) a.findViewById(R.id.checkbox_show_control_volume_brightness)).setChecked(false);
		((CheckBox) a.findViewById(R.id.checkbox_enable_notification)).setChecked(false);
		// The two checkboxes are written only when the screen finishes.
		a.finish();
		assertFalse(prefs.getBoolean("enable_show_volume", true) || prefs.getBoolean("enable_notification", true));
	}
}
