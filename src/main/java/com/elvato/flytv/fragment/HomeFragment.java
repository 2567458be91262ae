/*
 * Builds the home screen: a three-page pager for channels, live and entertainment, with tab
 * headers, a banner ad, and a web page view that can replace the pager. Tabs and pager stay in
 * step through selectTab, which page-change events drive; tab clicks only move the pager.
 * showWebPage hides the tabs and pager, stores the URL and loads it through a connectivity-checked
 * path, and showMainContent switches back. The ad loads only for non-VIP profiles, with a request
 * built by the host MainActivity.
 */
package com.elvato.flytv.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.MainActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.listener.LifecycleListener;
import com.elvato.flytv.model.User;
import com.elvato.flytv.util.AppUtils;
import com.elvato.flytv.viewpager.CustomViewPager;
import com.elvato.flytv.viewpager.HomePagerAdapter;
import com.elvato.flytv.widget.WebStateClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private CustomViewPager pager;

	private RelativeLayout webContainer;
	private LinearLayout tabsLayout;
	private RelativeLayout channelTab;
	private RelativeLayout liveTab;
	private RelativeLayout entertainmentTab;
	private TextView channelUnderline;
	private TextView liveUnderline;
	private TextView entertainmentUnderline;

	private HomePagerAdapter pagerAdapter;
	private MainChannelFragment channelFragment;
	private LiveFragment liveFragment;
	private EntertainmentFragment entertainmentFragment;
	/**
	 * Page order here sets the indexes that selectTab and onClick use: 0 channels, 1 live, 2
	 * entertainment.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private AdView adView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		bindViews();
		setupPager();
		setupTabListeners();
		bindWebViews();
		return rootView;
	}

	private void bindViews() {
		pager = (CustomViewPager) rootView.findViewById(R.id.pager_home);
		webContainer = (RelativeLayout) rootView.findViewById(R.id.layoutBaseWebview);
		tabsLayout = (LinearLayout) rootView.findViewById(R.id.linear_tabs);
		channelTab = (RelativeLayout) rootView.findViewById(R.id.tab_channel);
		liveTab = (RelativeLayout) rootView.findViewById(R.id.tab_live);
		entertainmentTab = (RelativeLayout) rootView.findViewById(R.id.tab_entertainment);
		channelUnderline = (TextView) rootView.findViewById(R.id.underline_channel);
		liveUnderline = (TextView) rootView.findViewById(R.id.underline_live);
		entertainmentUnderline = (TextView) rootView.findViewById(R.id.underline_entertainment);
		adView = (AdView) rootView.findViewById(R.id.adView);


		// A null profile counts as non-VIP, so the ad still loads.
		User profile = AppController.getInstance().getProfile();
		if (profile != null && profile.isVipUser()) {
			adView.setVisibility(View.GONE);
		} else {

			// The cast requires MainActivity as the host.
			AdRequest adRequest = ((MainActivity) getActivity()).buildAdRequest();
			adView.loadAd(adRequest);
		}
		
	}

	/**
	 * rootView must already exist, because the ad view is looked up again when the field is unset.
	 */
	public void hideAd() {
		if (adView == null) {
			adView = (AdView) rootView.findViewById(R.id.adView);
		}
		adView.setVisibility(View.GONE);
	}

	private void setupPager() {
		// The list is a field that can outlive the view, so clearing it first keeps a recreated
		// view from holding duplicate pages.
		fragments.clear();
		channelFragment = new MainChannelFragment();
		liveFragment = new LiveFragment();
		entertainmentFragment = new EntertainmentFragment();
		fragments.add(channelFragment);
		fragments.add(liveFragment);
		fragments.add(entertainmentFragment);
		pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments);
		// The limit equals the page count (3), so the pager keeps every page alive offscreen and
		// each keeps its state while swiping.
		pager.setOffscreenPageLimit(fragments.size());
		pager.setAdapter(pagerAdapter);
		// Swiping works only on Ice Cream Sandwich and later; older devices change pages through
		// the tabs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			pager.setSwipeEnable(true);
		} else {
			pager.setSwipeEnable(false);
		}
		channelTab.setSelected(true);
		selectTab(0);
	}

	private void selectTab(int position) {
		// When called from onPageSelected, the pager is already at this position, so the page does
		// not change again.
		pager.setCurrentItem(position);
		// Every tab is cleared first so that exactly one ends up marked; a position outside 0 to 2
		// leaves none marked.
		channelTab.setSelected(false);
		liveTab.setSelected(false);
		entertainmentTab.setSelected(false);
		channelUnderline.setVisibility(View.GONE);
		liveUnderline.setVisibility(View.GONE);
		entertainmentUnderline.setVisibility(View.GONE);

		if (position == 0) {
			channelTab.setSelected(true);
			channelUnderline.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			liveTab.setSelected(true);
			liveUnderline.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			entertainmentTab.setSelected(true);
			entertainmentUnderline.setVisibility(View.VISIBLE);
		}
	}

	private void setupTabListeners() {
		channelTab.setOnClickListener(this);
		liveTab.setOnClickListener(this);
		entertainmentTab.setOnClickListener(this);
		// Every page change, whether from a swipe or a tab click, reaches selectTab here, which
		// keeps the highlight and underline in step.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private WebView webView;
	private TextView notConnectText;
	private ProgressBar progressBar;

	/**
	 * URL of the web page; it stays empty until showWebPage runs, so a retry tap before then loads
	 * nothing.
	 */
	private String url = "";

	private void bindWebViews() {
		webView = (WebView) rootView.findViewById(R.id.web_content);
		notConnectText = (TextView) rootView.findViewById(R.id.text_not_connect);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		notConnectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadWebPage();
			}
		});
	}

	/**
	 * Offline, it shows the tappable retry message; online with a stored URL, it calls
	 * loadWebPage.
	 */
	private void reloadWebPage() {
		if (!AppController.getInstance().isNetworkAvailable()) {
			notConnectText.setText(R.string.txt_unavailable_network);
			notConnectText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} else {
			if (url != null && !url.equals("")) {
				loadWebPage();
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage() {
		// The page is shown and the message hidden at once; the progress bar appears only when the
		// client reports a load start.
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		notConnectText.setVisibility(View.GONE);
		// Each load attaches a new client whose listener switches the progress bar, page and
		// message.
		webView.setWebViewClient(new WebStateClient(getActivity(), new LifecycleListener() {

			@Override
			public void onLoadStarted() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadFinished() {
				progressBar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				notConnectText.setVisibility(View.GONE);
			}

			@Override
			public void onLoadFailed() {
				notConnectText.setText(R.string.txt_unavailable_network);
				notConnectText.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

		}));

		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);

		int version = AppController.getInstance().getVersionCode(getActivity());
		String deviceName = AppController.getInstance().getDeviceModel();
		webView.getSettings().setUserAgentString(AppUtils.decodeBase64(""));
		// Values are turned into strings with + "", so a null device name is sent as the text
		// "null".
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Package-Name", getActivity().getPackageName());
		extraHeaders.put("Version-Code", version + "");
		extraHeaders.put("Device-Name", deviceName + "");
		extraHeaders.put("Device-Id", AppController.getInstance().getAppDeviceId() + "");

		webView.loadUrl(url, extraHeaders);
		webView.requestFocus(View.FOCUS_DOWN);
	}


	/**
	 * The URL is stored before reloadWebPage, which reads the field; hiding the pager makes
	 * isMainContentVisible return false while the page is shown.
	 */
	public void showWebPage(String url) {
		tabsLayout.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		webContainer.setVisibility(View.VISIBLE);
		this.url = url;
		reloadWebPage();
	}

	public void showMainContent() {
		// Only switches back when the pager is hidden, so repeated calls change nothing.
		if( pager.getVisibility() != View.VISIBLE ) {
			tabsLayout.setVisibility(View.VISIBLE);
			pager.setVisibility(View.VISIBLE);
			webContainer.setVisibility(View.GONE);
		}		
	}
	/**
	 * Visibility of the main content is judged by the pager alone.
	 */
	public boolean isMainContentVisible() {
		if( pager.getVisibility() == View.VISIBLE ) {
			return true;
		}
		return false;
	}
	
	
	@Override
	public void onClick(View v) {
		// Tab clicks only move the pager, and the highlight follows through onPageSelected;
		// clicking the current tab does not change the page, so nothing changes.
		switch (v.getId()) {
		case R.id.tab_channel:
			pager.setCurrentItem(0);
			break;
		case R.id.tab_live:
			pager.setCurrentItem(1);
			break;
		case R.id.tab_entertainment:
			pager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}
}
