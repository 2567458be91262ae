/*
 * Tests that YoutubePlayerActivity reads the ids to play from its channel's link and moves on when
 * one fails. Each test builds a Channel whose link holds a comma-separated list, encodes it,
 * starts the activity with it as the "channel" extra and drains the main looper. It then checks
 * either the ids the player view loaded or whether the activity finished.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.elvato.flytv.R;
import com.elvato.flytv.model.Channel;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {

    private static YoutubePlayerActivity start(String links) {
        BehindCheck.reset(); // links here carry no key
        // Channel links are expected in this form: Base64 without line wraps, then the whole
        // string reversed, as ApiDataParserTest's hide() also builds them.
        String link = new StringBuilder(Base64.encodeToString(links.getBytes(), Base64.NO_WRAP)).reverse().toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class)
                .putExtra("channel", new Channel(1, 1, "Clips", "", link, "", 0));
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        // setup() runs the lifecycle up to resumed; idling the main looper then runs the work the
        // activity posted, so loads and any finish() have happened before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playsTheFirstIdAndTheNextOneOnAnError() {
        // the stand-in player fails on an id that isn't 11 characters long
        YoutubePlayerActivity activity = start("http://127.0.0.1:8087/a.m3u8,ytb=gone,ytb=M7lc1UVf-VE");
        YouTubePlayerView view = (YouTubePlayerView) activity.findViewById(R.id.youtube_view);
        // The first entry is a plain link, not a ytb= entry, so only the two ids appear; "gone" is
        // loaded first and its error leads to the second id.
        assertEquals(Arrays.asList("gone", "M7lc1UVf-VE"), view.getPlayer().getLoadedVideos());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishesForAChannelWithoutIds() {
        // The only entry has no ytb= id, so nothing can play and the activity finishes.
        assertTrue(start("http://127.0.0.1:8087/a.m3u8").isFinishing());
    }
}
