/*
 * Tests AppController, the app's shared state, fetched through getInstance(). The tests check
 * channel search and category filtering with the adult setting, the domain and device lists it
 * parses from comma-separated strings, and the program guide lookup by link prefix. Each test
 * resets the link-decoding state first.
 */
package com.elvato.flytv.application;

import static org.junit.Assert.*;

import android.os.Build;

import com.elvato.flytv.activity.BehindCheck;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.MyLinkItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
	private AppController app;

	@Before
	public void up() {
		BehindCheck.reset();
		app = AppController.getInstance();
	}

	private static Channel channel(int id, int category, String name, String description) {
		return new Channel(id, category, name, null, "link", description, 0);
	}

	@Test
	public void searchHidesTheAdultCategoryUnlessEnabled() {
		app.setChannels(new ArrayList<Channel>(Arrays.asList(channel(1, 2, "VTV1", "News"),
				channel(2, 9, "Night", "vtv late"), channel(3, 2, "HBO", "Films"))));
		app.setAdultEnabled(false);
		// Matching ignores case and looks at the description as well: channel 2 matches only by
		// "vtv late", and only once adult channels are enabled.
		assertEquals(Arrays.asList(1), ids(app.searchChannels("VtV")));
		app.setAdultEnabled(true);
		assertEquals(Arrays.asList(1, 2), ids(app.searchChannels("vtv")));
		// Channels keep the order in which they were set.
		assertEquals(Arrays.asList(1, 3), ids(app.getChannelsByCategory(2)));
		assertEquals(0, app.getChannelsByCategory(4).size());
	}

	private static ArrayList<Integer> ids(ArrayList<Channel> channels) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Channel c : channels) {
			ids.add(c.getId());
		}
		return ids;
	}

	@Test
	public void allowedAppsAndDevices() {
		// Entries are trimmed and empty ones are skipped, so " b.example" still matches.
		app.setVietPlayDomainList(" a.example ,, b.example");
		assertTrue(app.matchesVietPlayDomain("http://b.example/x"));
		app.setVietPlayDomainList("");
		assertTrue("an empty list keeps the earlier one", app.matchesVietPlayDomain("http://a.example/x"));

		// The device's own model is in the list, so it has a soft navigation bar; a null list also
		// counts as having one.
		app.setSoftNavigationBarPhones("Pixel, " + Build.MODEL);
		assertTrue(app.hasSoftNavigationBar());
		app.setSoftNavigationBarPhones("Pixel");
		assertFalse(app.hasSoftNavigationBar());
		app.setSoftNavigationBarPhones(null);
		assertTrue(app.hasSoftNavigationBar());
	}

	@Test
	public void programGuideTakesTheFirstMatchingPrefix() {
		app.setMyLinkItems(new ArrayList<MyLinkItem>(Arrays.asList(new MyLinkItem(1, "tv=", "first"),
				new MyLinkItem(2, "tv=hd", "second"))));
		// Items are tried in list order, so "tv=" wins over the longer "tv=hd"; a prefix must
		// match at the start, and a null link finds nothing.
		assertEquals("first", app.findMyLinkItem("tv=hd1").getApiUrl());
		assertNull(app.findMyLinkItem("xtv=1"));
		assertNull(app.findMyLinkItem(null));
	}
}
