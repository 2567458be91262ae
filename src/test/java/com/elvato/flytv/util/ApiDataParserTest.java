/*
 * Tests how ApiDataParser reads the server's JSON and what it stores in AppController. Lists of
 * required fields are all or nothing, while optional fields fall back to zero or null. The save
 * methods leave the app's earlier data in place when an answer gives nothing. The hidden config is
 * applied key by key until a malformed value stops it.
 */
package com.elvato.flytv.util;

import static org.junit.Assert.*;

import com.elvato.flytv.activity.BehindCheck;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.AppUpdateInfo;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.ItemNews;
import com.elvato.flytv.model.Radio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ApiDataParserTest {
	private AppController app;

	@Before
	public void up() {
		BehindCheck.reset();
		app = AppController.getInstance();
	}

	private static String hide(String json) {
		// Base64-encodes the JSON and reverses the result, the form in which config and channel
		// links arrive.
		return new StringBuilder(Base64.getEncoder().encodeToString(json.getBytes())).reverse().toString();
	}

	@Test
	public void strictListsAreAllOrNothingWhileOptionalFieldsDefault() throws Exception {
		String good = "{\"id\":1,\"thumbnail\":\"t\",\"title\":\"A\",\"description\":\"d\"}";
		ArrayList<ItemNews> news = ApiDataParser.parseNewsList(new JSONArray("[" + good + "]"));
		assertEquals("A", news.get(0).getTitle());
		// The second item lacks thumbnail and description, so the whole list is rejected, not just
		// that item.
		assertNull(ApiDataParser.parseNewsList(new JSONArray("[" + good + ",{\"id\":2,\"title\":\"B\"}]")));
		// An empty replay category array counts as a failure, while parseRadios below returns an
		// empty list for one.
		assertNull(ApiDataParser.parseReplayCategories(new JSONArray("[]")));

		// A null id becomes 0 and a missing url becomes null; text that is not JSON gives null.
		ArrayList<Radio> radios = ApiDataParser.parseRadios("[{\"channel_name\":\"R\",\"id\":null}]");
		assertEquals(0, radios.get(0).getId());
		assertEquals("R", radios.get(0).getName());
		assertNull(radios.get(0).getUrl());
		assertEquals(0, ApiDataParser.parseRadios("[]").size());
		assertNull(ApiDataParser.parseRadios("not json"));
		assertNull(ApiDataParser.optionalString(new JSONObject("{\"k\":null}"), "k"));
	}

	@Test
	public void channelsAndCategoriesAreStored() {
		ArrayList<Channel> seen = app.getChannels();
		// The empty object is still stored as a channel, and the same list instance is refilled,
		// so references held elsewhere see the change.
		assertTrue(ApiDataParser.saveChannels("[{\"id\":5,\"categoryId\":2,\"title\":\"VTV\",\"link\":\"L\"},{}]"));
		assertSame(seen, app.getChannels());
		assertEquals(2, seen.size());
		assertEquals(2, seen.get(0).getCategoryId());
		assertEquals("L", seen.get(0).getUrl());
		// An empty answer returns false and keeps the two channels.
		assertFalse(ApiDataParser.saveChannels("[]"));
		assertEquals(2, app.getChannels().size());

		assertTrue(ApiDataParser.saveChannelsWithoutSchedule("[{\"id\":7,\"title\":\"Match\"}]"));
		assertEquals("Match", app.getRecentChannels().get(0).getName());

		// A category without a title is skipped; if none is left, false is returned and the
		// earlier categories stay.
		assertTrue(ApiDataParser.saveCategories("[{\"id\":1,\"title\":\"News\"},{\"id\":2}]"));
		assertEquals(1, app.getCategories().size());
		assertEquals("News", app.getCategories().get(0).getName());
		assertFalse(ApiDataParser.saveCategories("[{\"id\":3}]"));
		assertEquals("News", app.getCategories().get(0).getName());
	}

	@Test
	public void hiddenConfigIsAppliedUpToAMalformedPart() throws Exception {
		// The JSON text keeps insertion order, so my_key and linkTalktv come before the malformed
		// siteList and channelScheduleUrl comes after it.
		JSONObject config = new JSONObject().put("my_key", "#K#").put("linkTalktv", " http://talk/%s ")
				.put("siteList", "[oops").put("channelScheduleUrl", "http://schedule");
		assertFalse(ApiDataParser.applyAppConfig(hide(config.toString())));
		assertEquals("#K#", app.getApiToken());
		// Values are trimmed.
		assertEquals("http://talk/%s", app.getLinkTalktv());
		assertNull("not read past the malformed part", app.getChannelScheduleUrl());
		// the channel links are cut at the config's key before being decoded
		assertEquals("http://stream/1", StringCodec.decodeKeyed(hide("http://stream/1") + "#K#junk"));
	}

	@Test
	public void updateInfoDefaultsMissingKeysAndABadOneKeepsTheLast() {
		AppUpdateInfo info = ApiDataParser.parseUpdateInfo("{\"versionCode\":9}");
		// The parsed info is stored in the app; missing keys give false and null.
		assertSame(info, app.getAppUpdateInfo());
		assertFalse(info.isCancelable());
		assertNull(info.getLink());
		// An answer that is not a JSON object gives null and keeps the stored info.
		assertNull(ApiDataParser.parseUpdateInfo("[1]"));
		assertSame(info, app.getAppUpdateInfo());
	}
}
