package com.elvato.flytv.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void favouritesAreKeptInPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		new ChannelFavorites(context).addChannel(12);
		new ChannelFavorites(context).addChannel(7);
		ChannelFavorites channels = new ChannelFavorites(context);
		assertEquals(Arrays.asList(12, 7), channels.getChannelIds());
		assertEquals("12,7", context.getSharedPreferences("channel_favorite", 0).getString("channel_id_list", null));
		channels.removeChannel(12);
		assertFalse(channels.isFavorite(12));
		channels.removeChannel(7);
		assertNull(channels.getChannelIds());

		RadioFavorites radios = new RadioFavorites(context);
		radios.add(3);
		radios.add(3);
		radios.remove(3);
		assertTrue(new RadioFavorites(context).contains(3));

		FilmFavorites films = new FilmFavorites(Robolectric.buildActivity(Activity.class).get());
		films.addFilm(40);
		films.removeFilm(41);
		assertTrue(films.isFavorite(40));
		films.clearFavorites();
		assertNull(films.getFilmIds());
	}
}
