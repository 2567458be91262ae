package com.elvato.flytv.util;

import static org.junit.Assert.*;

import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.AppUpdateInfo;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.ItemNews;
import com.elvato.flytv.model.Radio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ApiDataParserTest {
	private final AppController app = AppController.getInstance();

	private static String hide(String json) {
		return new StringBuilder(Base64.getEncoder().encodeToString(json.getBytes())).reverse().toString();
	}

	@Test
	public void strictListsAreAllOrNothingWhileOptionalFieldsDefault() throws Exception {
		String good = "{\"id\":1,\"thumbnail\":\"t\",\"title\":\"A\",\"description\":\"d\"}";
		ArrayList<ItemNews> news = ApiDataParser.parseNewsList(new JSONArray("[" + good + "]"));
		assertEquals("A", news.get(0).getTitle());
		assertNull(ApiDataParser.parseNewsList(new JSONArray("[" + good + ",{\"id\":2,\"title\":\"B\"}]")));
		assertNull(ApiDataParser.parseReplayCategories(new JSONArray("[]")));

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
		assertTrue(ApiDataParser.saveChannels("[{\"id\":5,\"categoryId\":2,\"title\":\"VTV\",\"link\":\"L\"},{}]"));
		assertSame(seen, app.getChannels());
		assertEquals(2, seen.size());
		assertEquals(2, seen.get(0).getCategoryId());
		assertEquals("L", seen.get(0).getUrl());
		assertFalse(ApiDataParser.saveChannels("[]"));
		assertEquals(2, app.getChannels().size());

		assertTrue(ApiDataParser.saveChannelsWithoutSchedule("[{\"id\":7,\"title\":\"Match\"}]"));
		assertEquals("Match", app.getRecentChannels().get(0).getName());

		assertTrue(ApiDataParser.saveCategories("[{\"id\":1,\"title\":\"News\"},{\"id\":2}]"));
		assertEquals(1, app.getCategories().size());
		assertEquals("News", app.getCategories().get(0).getName());
		assertFalse(ApiDataParser.saveCategories("[{\"id\":3}]"));
		assertEquals("News", app.getCategories().get(0).getName());
	}

	@Test
	public void hiddenConfigIsApplied() throws Exception {
		JSONObject config = new JSONObject()
				.put("my_key", "#K#")
				.put("linkTalktv", " http://talk/%s ")
				.put("viet_play_domain_list", "play.example, ,cdn.example")
				.put("vhtv1_user_agent", "UA").put("vhtv1_pattern", "src='(.*?)'")
				.put("siteList", "[{\"type\":1,\"icon\":\"i\",\"title\":\"Site\",\"url\":\"http://site\"}]")
				.put("myLinkList", "[{\"type\":2,\"param\":\"fpt=\",\"link\":\"http://api\"}]")
				.put("channelScheduleUrl", "http://schedule");
		assertTrue(ApiDataParser.applyAppConfig(hide(config.toString())));
		assertEquals("http://talk/%s", app.getUserName());
		assertTrue(app.matchesAllowedApp("http://cdn.example/live"));
		assertFalse(app.matchesAllowedApp("http://other/live"));
		assertEquals("UA", app.getCredentials().getUserAgent());
		assertEquals("Site", app.getPackages().get(0).getTitle());
		assertEquals(1, app.getPackages().get(0).getType());
		assertEquals("http://api", app.findProgramGuide("fpt=vtv1").getApiUrl());
		assertEquals("http://schedule", app.getChannelScheduleUrl());

		// the channel links are cut at the config's key before being decoded
		String link = hide("http://stream/1") + "#K#" + "junk";
		assertEquals("http://stream/1", StringCodec.decodeKeyed(link));

		// a malformed site list fails the call after the settings read before it
		config.put("my_key", "#N#").put("siteList", "[oops");
		assertFalse(ApiDataParser.applyAppConfig(hide(config.toString())));
		assertEquals("#N#", app.getApiToken());
	}

	@Test
	public void updateInfoIsParsedAndStored() {
		AppUpdateInfo info = ApiDataParser.parseUpdateInfo(
				"{\"versionCode\":9,\"packageName\":\"p\",\"url\":\"u\",\"cancelable\":true}");
		assertSame(info, app.getConfig());
		assertEquals(9, info.getVersionCode());
		assertEquals("u", info.getLink());
		assertTrue(info.isCancelable());
		assertFalse(info.isForceExit());
		assertNull(ApiDataParser.parseUpdateInfo("[1]"));
		assertSame(info, app.getConfig());
	}
}
