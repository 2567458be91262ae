/*
 * Checks what HttpRequestClient adds to each request, as recorded by the API server in
 * last_request. Logged out, a POST carries an empty user email, a non-empty private key and the
 * package name. Once a profile is set, it also carries the user's id, email, VIP flag and
 * Base64-encoded password. A GET carries the same fields in its query.
 */
package com.elvato.flytv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.BehindCheck;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.User;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.StringCodec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Every request to the app's server carries the app's identity, and the user's once logged in. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {
	@Before
	public void up() {
		BehindCheck.reset();
		ApiServer.start();
	}

	@After
	public void down() {
		ApiServer.stop();
	}

	@Test
	public void requestsCarryTheAppIdentityAndTheLoggedInUser() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		HttpRequestClient client = new HttpRequestClient(context);
		// 100 is the status this server returns for the radio list.
		assertEquals(100, client.sendRequest(context.getString(R.string.url_radio_list), "POST", null).getStatusCode());
		JSONObject sent = ApiServer.data().getJSONObject("last_request");
		assertEquals("", sent.getString("user_email"));
		assertFalse(sent.getString("private_key").isEmpty());
		assertEquals(context.getPackageName(), sent.getString("_Package-Name"));

		// The profile is set directly, skipping a login request.
		AppController.getInstance().setProfile(new User(1, "Demo", "09", "demo@flytv.vn", "demo123", "dev", false, ""));
		client.sendRequest(context.getString(R.string.url_news_list), "POST", new ArrayList<NameValuePair>());
		sent = ApiServer.data().getJSONObject("last_request");
		assertEquals("1 demo@flytv.vn false", sent.getString("user_id") + " " + sent.getString("user_email") + " "
				+ sent.getString("user_is_vip_user"));
		// The password is sent Base64-encoded, not as typed.
		assertEquals("demo123", StringCodec.base64Decode(sent.getString("user_password")));

		// A null method is sent as a GET, which the server records under _method.
		client.sendRequest(context.getString(R.string.url_news_list), null, null); // GET: all in the query
		sent = ApiServer.data().getJSONObject("last_request");
		assertEquals("GET demo@flytv.vn", sent.getString("_method") + " " + sent.getString("user_email"));
		assertFalse(sent.getString("private_key").isEmpty());
	}
}
