/*
 * Checks BetaMainscreenActivity's two schedule pages, each a web view fragment in a ViewPager. It
 * covers the URL and package header each page loads, the not-connected text that replaces the web
 * view offline and reloads on a tap, BaseWebviewFragment's deferred load, and the page client's
 * link handling and loading dialog. Web views never load here, so the tests call the WebViewClient
 * callbacks by hand and read what ShadowWebView recorded.
 */
package com.elvato.flytv.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvato.flytv.R;
import com.elvato.flytv.fragment.BaseWebviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class BetaMainscreenActivityTest {
	@Before
	public void up() {
		BehindCheck.reset();
	}

	@Test
	public void showsBothSchedulePagesAndRetriesWhenOffline() throws Exception {
		BetaMainscreenActivity activity = Robolectric.setupActivity(BetaMainscreenActivity.class);
		// Runs work the activity posted during start-up before the pages are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.beta_pager)).getAdapter();
		String[] titles = {"Football schedule", "TV schedule"};
		int[] urls = {R.string.url_beta_football_schedule, R.string.url_beta_tv_schedule};
		for (int i = 0; i < 2; i++) {
			assertEquals(titles[i], adapter.getPageTitle(i));
			View page = adapter.getItem(i).getView();
			WebView web = (WebView) page.findViewById(R.id.web_content);
			ShadowWebView shadow = shadowOf(web);
			String url = activity.getString(urls[i]);
			assertEquals(url, shadow.getLastLoadedUrl());
			// Each request carries the app's package name as a Package-Name header.
			assertEquals("com.elvato.flytv", shadow.getLastAdditionalHttpHeaders().get("Package-Name"));
			// Finishing the page by hand is what swaps the views: the web view shows and the
			// not-connected text hides.
			shadow.getWebViewClient().onPageFinished(web, url);
			assertEquals(View.VISIBLE, web.getVisibility());
			assertEquals(View.GONE, page.findViewById(R.id.text_not_connect).getVisibility());
		}

		// offline: the not-connected text shows and a tap on it loads nothing; online, a tap reloads
		View page = adapter.getItem(0).getView();
		WebView web = (WebView) page.findViewById(R.id.web_content);
		View retry = page.findViewById(R.id.text_not_connect);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network stands for no connection; the real NetworkInfo is kept so it can
		// be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		// A marker load, so the next check can tell whether the tap loaded the schedule.
		web.loadUrl("about:blank");
		retry.performClick();
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Back online, the same tap reloads the football schedule URL.
		retry.performClick();
		assertEquals(activity.getString(R.string.url_beta_football_schedule), shadowOf(web).getLastLoadedUrl());

		// the web page fragment: a page asked for offline loads on a tap once online
		BaseWebviewFragment base = new BaseWebviewFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, base).commitNow();
		shadowOf(cm).setActiveNetworkInfo(null);
		base.loadPage(activity.getString(R.string.url_beta_tv_schedule));
		shadowOf(cm).setActiveNetworkInfo(network);
		base.getView().findViewById(R.id.text_not_connect).performClick();
		assertEquals(activity.getString(R.string.url_beta_tv_schedule),
				shadowOf((WebView) base.getView().findViewById(R.id.web_content)).getLastLoadedUrl());
	}

	@Test
	public void aLinkNoAppOpensAndARedirectStayAndLeavingWhileLoadingClosesTheDialog() {
		ActivityController<BetaMainscreenActivity> controller = Robolectric.buildActivity(BetaMainscreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) controller.get().findViewById(R.id.beta_pager)).getAdapter();
		for (int i = 0; i < 2; i++) {
			final WebView web = (WebView) adapter.getItem(i).getView().findViewById(R.id.web_content);
			WebViewClient client = shadowOf(web).getWebViewClient();
			// With checkActivities on, starting an activity that nothing handles throws, so the
			// true result shows the client caught it.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			assertTrue(client.shouldOverrideUrlLoading(web, "unknown:page")); // no app for it: no crash
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			// A proxied request: isRedirect answers true and every other method answers the moved
			// URL, which covers getUrl.
			WebResourceRequest redirect = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
							method.getName().equals("isRedirect") ? (Object) true : Uri.parse("http://127.0.0.1:8087/moved"));
			// False lets the WebView follow the redirect itself instead of handing it elsewhere.
			assertFalse(client.shouldOverrideUrlLoading(web, redirect));
			// Starting a page load shows the loading dialog checked below.
			client.onPageStarted(web, "http://127.0.0.1:8087/moved", null);
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the screen while a page loads must dismiss the dialog, not leave it showing.
		controller.destroy();
		assertFalse(loading.isShowing());
	}
}
