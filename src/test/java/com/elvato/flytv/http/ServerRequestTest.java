package com.elvato.flytv.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Film2;
import com.elvato.flytv.server.ApiServer;
import com.elvato.flytv.util.ApiDataParser;
import com.elvato.flytv.util.StringCodec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's HTTP clients against the server replacement, and the start-up answer through the parser. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
	private Context context;

	@Before
	public void setUp() {
		ApiServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppController.getInstance().setProfile(null);
	}

	private List<NameValuePair> params(String... nameValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValues.length; i += 2) list.add(new NameValuePair(nameValues[i], nameValues[i + 1]));
		return list;
	}

	private JSONObject lastRequest() throws Exception {
		return ApiServer.data().getJSONObject("last_request");
	}

	@Test
	public void httpRequestClientPostsTheAppIdentity() throws Exception {
		HttpRequestClient client = new HttpRequestClient(context);
		ApiResponse response = client.sendRequest(context.getString(R.string.url_radio_list), "POST",
				params("package_name", context.getPackageName()));
		assertEquals(100, response.getStatusCode());
		assertEquals(2, new JSONObject(response.getBody()).getJSONArray("radio").length());
		JSONObject sent = lastRequest();
		assertEquals("", sent.getString("user_email"));
		assertFalse(sent.getString("private_key").isEmpty());
		assertEquals(context.getPackageName(), sent.getString("_Package-Name"));

		AppController.getInstance().setProfile(new Film2(1, "Demo", "09", "demo@flytv.vn", "demo123", "dev", false, ""));
		client.sendRequest(context.getString(R.string.url_news_list), "POST", params("package_name", "p"));
		sent = lastRequest();
		assertEquals("1", sent.getString("user_id"));
		assertEquals("demo@flytv.vn", sent.getString("user_email"));
		assertEquals("demo123", StringCodec.base64Decode(sent.getString("user_password")));
		assertEquals("false", sent.getString("user_is_vip_user"));
	}

	@Test
	public void httpRequesterSendsItsUserAgentAndGoesThroughTheProxy() throws Exception {
		ApiResponse page = new HttpRequester().requestWithUserAgent(
				context.getString(R.string.url_player_web) + "vtv3", "GET", null, "FlyWeb/1.0");
		assertEquals(100, page.getCode());
		assertTrue(page.getContent().contains("src='http://127.0.0.1:8087/stream/vtv3.m3u8'"));
		assertEquals("FlyWeb/1.0", lastRequest().getString("_agent"));

		ApiResponse relayed = new HttpRequester().request("http://primary-host.example/live/vtv1", "POST",
				params("id", "", "idn", ""));
		assertEquals("http://127.0.0.1:8087/stream/vtv1.m3u8", relayed.getContent());
	}

	@Test
	public void categoryRequesterAsksForAllOrOneCategory() throws Exception {
		String url = context.getString(R.string.url_channel_list);
		JSONArray all = new JSONObject(new CategoryRequester().requestByCategory(url, "POST", -1).getBody()).getJSONArray("data");
		assertEquals(4, all.length());
		JSONArray sport = new JSONObject(new CategoryRequester().requestByCategory(url, "POST", 2).getBody()).getJSONArray("data");
		assertEquals(1, sport.length());
		assertEquals("sport", sport.getJSONObject(0).getString("id"));
		assertEquals("http://127.0.0.1:8087/stream/sport.m3u8", sport.getJSONObject(0).getJSONArray("link_play").getJSONObject(0).getString(""));
	}

	@Test
	public void emptyUrlAndRefusedConnectionGiveErrorCodes() {
		assertEquals(404, new HttpRequestClient(context).sendRequest("", "POST", null).getStatusCode());
		assertEquals(404, new HttpRequester().request("", "POST", null).getCode());
		assertEquals(102, new HttpRequestClient(context).sendRequest("http://127.0.0.1:1/x", "POST", null).getStatusCode());
		assertEquals(102, new CategoryRequester().requestByCategory("http://127.0.0.1:1/x", "POST", -1).getCode());
	}

	@Test
	public void startupAnswerRefusesAndFillsAppControllerThroughTheParser() throws Exception {
		ApiResponse response = new HttpRequestClient(context).sendRequest(context.getString(R.string.url_startup), "POST",
				params("package_name", context.getPackageName()));
		JSONObject answer = new JSONObject(response.getResponse());
		assertEquals(1, answer.getInt("error_code"));
		assertFalse(answer.getBoolean("authentic"));
		String notice = StringCodec.base64Decode(StringCodec.reverseString(answer.getString("notify_check")));
		assertFalse(new JSONObject(notice).getBoolean("is_show_dialog"));

		// SplashActivity's authentic branch
		assertTrue(ApiDataParser.saveCategories(ApiDataParser.optionalString(answer, "category")));
		assertTrue(ApiDataParser.saveChannels(ApiDataParser.optionalString(answer, "channel")));
		ApiDataParser.saveChannelsWithoutSchedule(ApiDataParser.optionalString(answer, "event"));
		ApiDataParser.applyAppConfig(ApiDataParser.optionalString(answer, "config"));
		assertEquals(1, ApiDataParser.parseUpdateInfo(ApiDataParser.optionalString(answer, "appVersion")).getVersionCode());

		AppController app = AppController.getInstance();
		assertEquals(Arrays.asList(1, 2, 9), Arrays.asList(app.getCategories().get(0).getId(),
				app.getCategories().get(1).getId(), app.getCategories().get(2).getId()));
		assertEquals(4, app.getChannels().size());
		assertEquals("http://127.0.0.1:8087/stream/vtv1.m3u8,lk1:vtv1,http://primary-host.example/live/vtv1",
				StringCodec.decodeKeyed(app.getChannels().get(0).getLinks()));
		assertEquals("ytb=M7lc1UVf-VE,ytb=dQw4w9WgXcQ", StringCodec.decodeKeyed(app.getRecentChannels().get(1).getLinks()));
		assertEquals(2, app.findProgramGuide("lk2:vtv3").getType());
		assertEquals("http://127.0.0.1:8087/channel_schedule", app.getChannelScheduleUrl());
		assertEquals("com.elvato.flytv", app.getConfig().getPackageName());
	}
}
