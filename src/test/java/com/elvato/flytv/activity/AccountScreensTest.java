/*
 * Drives the login, registration, profile and profile-edit screens through their views against the
 * local ApiServer, then checks what reached the server, the saved login and AppController's
 * profile. Helpers type into fields, click a button and wait for the outcome: submit treats a
 * finishing activity as success and a new notice dialog as a refusal, and returns that notice's
 * text. Each test starts from reset static state and a fresh server, and later steps rely on
 * accounts that earlier steps of the same test registered.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login, registration and the profile screens, driven as a user does, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void up() {
		// Clears the static AppController and home-screen instances first, so a profile logged in
		// by an earlier test cannot satisfy this test's assertions.
		BehindCheck.reset();
		ApiServer.start();
	}

	@After
	public void down() {
		ApiServer.stop();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks, then waits for the screen's request: it closes or shows a new notice. */
	static String submit(BaseActivity a, int button) throws Exception {
		// The notice shown before the click; the loop below waits for a different one, so a notice
		// left from an earlier submit is not taken as the answer.
		Object before = a.getNotificationDialog();
		a.findViewById(button).performClick();
		long end = System.currentTimeMillis() + 20000;
		// The request runs on a real thread, so the loop sleeps and idles the main looper to
		// deliver its result, giving up after 20 seconds.
		while (!a.isFinishing() && a.getNotificationDialog() == before && System.currentTimeMillis() < end) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null means the screen finished, the success path; otherwise the result is the message of
		// the notice showing now.
		return a.isFinishing() ? null : ((TextView) a.getNotificationDialog().findViewById(R.id.text_content)).getText().toString();
	}

	static UserLoginActivity login(String email, String password) throws Exception {
		UserLoginActivity a = Robolectric.setupActivity(UserLoginActivity.class);
		type(a, R.id.edit_email, email);
		type(a, R.id.edit_password, password);
		return a;
	}

	static String register(String email) throws Exception {
		UserRegisterActivity a = Robolectric.setupActivity(UserRegisterActivity.class);
		type(a, R.id.edit_fullName, "Tran Van An");
		type(a, R.id.edit_email, email);
		type(a, R.id.edit_phone, "0911111111");
		type(a, R.id.edit_password, "Secret1");
		type(a, R.id.edit_retype_password, "Secret1");
		String refusal = submit(a, R.id.button_register);
		// On success the screen must have set RESULT_OK before finishing; a refusal is returned
		// for the caller to compare.
		if (refusal == null) assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return refusal;
	}

	static JSONObject serverUser(String email) throws Exception {
		JSONArray users = ApiServer.data().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("email").equals(email)) return users.getJSONObject(i);
		return null;
	}

	@Test
	public void logInChecksTheFormAndShowsTheServerRefusal() throws Exception {
		UserLoginActivity a = login("demo", "demo123");
		a.findViewById(R.id.button_register).performClick();
		// "demo" is not an email, so the form is rejected on the device with a toast, before any
		// request.
		assertEquals(a.getString(R.string.txt_error_input_email), ShadowToast.getTextOfLatestToast());

		type(a, R.id.edit_email, "demo@flytv.vn");
		type(a, R.id.edit_password, "wrong1");
		assertEquals("Email hoặc mật khẩu không đúng", submit(a, R.id.button_register));

		type(a, R.id.edit_password, "Demo123");
		// Typed as Demo123 but saved as demo123: the screen lowercases the password, and the
		// lowercased one is what the server accepts.
		assertNull(submit(a, R.id.button_register));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(serverUser("demo@flytv.vn").getString("full_name"), AppController.getInstance().getProfile().getFullName());
		assertEquals("demo123", AppUtils.getSavedPassword(a));
	}

	@Test
	public void registerLogsInAndRefusesATakenEmail() throws Exception {
		assertNull(register("I4.Reg@test.vn"));
		assertEquals("i4.reg@test.vn", AppController.getInstance().getProfile().getEmail());
		assertEquals("secret1", serverUser("i4.reg@test.vn").getString("password"));
		// Registering an existing email a second time is refused with the server's message, and
		// the screen stays open.
		assertEquals("Email đã được đăng ký", register("demo@flytv.vn"));
	}

	@Test
	public void profileShowsTheAccountAndEditsIt() throws Exception {
		register("i4.profile@test.vn");
		UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
		assertEquals("Account: Free", text(info, R.id.edit_account_type));
		assertEquals(View.GONE, info.findViewById(R.id.edit_end_vip_date).getVisibility());

		// Once the server marks the account VIP, the test logs in again and opens a new profile
		// screen to see the change.
		ApiServer.makeVip("i4.profile@test.vn");
		assertNull(submit(login("i4.profile@test.vn", "secret1"), R.id.button_register));
		info = Robolectric.setupActivity(UserInfoActivity.class);
		assertEquals("Account: VIP", text(info, R.id.edit_account_type));
		assertEquals("VIP until: " + serverUser("i4.profile@test.vn").getString("end_vip_date"), text(info, R.id.edit_end_vip_date));

		info.findViewById(R.id.button_edit).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		// saved without a password change, then left while the request runs: the password stays
		ActivityController<UserEditProfileActivity> left = Robolectric.buildActivity(UserEditProfileActivity.class, started).setup();
		left.get().findViewById(R.id.button_register).performClick();
		left.get().getWindow().getDecorView().setVisibility(View.INVISIBLE); // as the system hides a stopped screen
		left.pause().stop();
		// Waits for the stopped screen to finish on its own once its request returns.
		BehindCheck.await(() -> left.get().isFinishing());
		assertEquals("secret1", AppUtils.getSavedPassword(info));
		assertEquals("secret1", serverUser("i4.profile@test.vn").getString("password"));
		UserEditProfileActivity edit = Robolectric.buildActivity(UserEditProfileActivity.class, started).setup().get();
		assertEquals("Tran Van An", text(edit, R.id.edit_fullName));
		type(edit, R.id.edit_fullName, "Le Thi Binh");
		type(edit, R.id.edit_phone, "0922222222");
		// Reveals the old and new password fields, which are filled in next.
		edit.findViewById(R.id.text_change_password).performClick();
		type(edit, R.id.edit_old_password, "secret1");
		type(edit, R.id.edit_password, "newpass");
		type(edit, R.id.edit_retype_password, "newpass");
		assertNull(submit(edit, R.id.button_register));

		JSONObject u = serverUser("i4.profile@test.vn");
		assertEquals("Le Thi Binh 0922222222 newpass", u.getString("full_name") + " " + u.getString("phone") + " " + u.getString("password"));
		// Hands the edit screen's RESULT_OK back to the profile screen, which then shows the new
		// name and phone.
		shadowOf(info).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("Le Thi Binh", text(info, R.id.edit_fullName));
		assertEquals("0922222222", text(info, R.id.edit_phone));
		// The new password now logs in, so the server and the login path agree on it.
		assertNull(submit(login("i4.profile@test.vn", "newpass"), R.id.button_register));
	}
}
