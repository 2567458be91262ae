/*
 * Holds process-wide state and helpers for the app as its Application subclass. onCreate stores
 * the application context in a static field and sets up the image loader's disk cache and the
 * analytics tracker. The network, Android id and referrer helpers read that static context, so
 * they rely on onCreate having run. Other code reaches the shared channel, category, link and
 * configuration values through getInstance and its getters and setters, and the search and filter
 * methods read the channels list. Several setters parse comma-separated strings into lists or
 * flags that later lookups check.
 */
package com.elvato.flytv.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.elvato.flytv.R;
import com.elvato.flytv.model.AppUpdateInfo;
import com.elvato.flytv.model.Category;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.Credentials;
import com.elvato.flytv.model.User;
import com.elvato.flytv.model.MyLinkItem;
import com.elvato.flytv.model.SiteItem;
import com.elvato.flytv.model.pair.StringPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AppController extends Application {

	/**
	 * Created at class load, so getInstance's null check finds it already set.
	 */
	private static AppController instance = new AppController();
	/**
	 * Set only in onCreate and null before that.
	 */
	private static Context appContext;

	private boolean adultEnabled = false;
	private String deviceId = null;
	/**
	 * Defaults to true and is changed only by setSoftNavigationBarPhones.
	 */
	private boolean softNavigationBar = true;
	private String language = null;

	private Credentials credentials;

	private String linkTalktv;

	private AppUpdateInfo appUpdateInfo;

	private DisplayImageOptions displayOptions;

	private ArrayList<StringPair> channelLinks = new ArrayList<StringPair>();

	private ArrayList<Channel> channels = new ArrayList<Channel>();
	private ArrayList<Channel> recentChannels = new ArrayList<Channel>();

	private ArrayList<SiteItem> siteItems;
	private ArrayList<Category> categories;
	private ArrayList<MyLinkItem> myLinkItems;

	private User profile;

	private String apiToken;
	/**
	 * Stays null until setVietPlayDomainList gets a non-empty string; while null,
	 * matchesVietPlayDomain returns false.
	 */
	private ArrayList<String> vietPlayDomains;
	private String linkFpt;
	private String channelScheduleUrl;
	private String appRef;

	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	public static Context getContext() {
		return appContext;
	}

	public static AppController getInstance() {
		if (instance == null) {
			synchronized (AppController.class) {
				if (instance == null) {
					instance = new AppController();
				}
			}
		}

		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		ImageLoaderConfiguration config;
		File cacheDir = StorageUtils.getCacheDirectory(appContext);
		// The disk cache drops files older than 60*60*72 = 259200 seconds, which is 72 hours.
		config = new ImageLoaderConfiguration.Builder(appContext).diskCache(new LimitedAgeDiscCache(cacheDir, 60 * 60 * 72)) // 72h
				.build();

		ImageLoader.getInstance().init(config);

		analytics = GoogleAnalytics.getInstance(this);
		// Queued hits are sent every 1800 seconds, that is every half hour.
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("UA-XXXXXXXX-X");


		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	public boolean isAdultEnabled() {
		return adultEnabled;
	}

	public void setAdultEnabled(boolean adultEnabled) {
		this.adultEnabled = adultEnabled;
	}

	public void setChannels(ArrayList<Channel> channels) {
		// Copies into the existing list rather than keeping the argument, so a list earlier
		// returned by getChannels sees the new contents; a null argument makes addAll throw.
		if (this.channels == null) {
			this.channels = new ArrayList<Channel>();
		}

		this.channels.clear();
		this.channels.addAll(channels);
	}

	public ArrayList<Channel> getRecentChannels() {
		return recentChannels;
	}

	/**
	 * Keeps the given list itself, unlike setChannels.
	 */
	public void setRecentChannels(ArrayList<Channel> recentChannels) {
		this.recentChannels = recentChannels;
	}

	public ArrayList<StringPair> getChannelLinks() {
		return channelLinks;
	}

	public void setChannelLinks(ArrayList<StringPair> channelLinks) {
		this.channelLinks = channelLinks;
	}

	/**
	 * Matches case-insensitively under English lowercase rules, on a substring of either the name
	 * or the description; e.g. keyword "Sport" finds a channel named "Sports 1". Returns null only
	 * when channels is null, otherwise a new list that may be empty.
	 */
	public ArrayList<Channel> searchChannels(String keyword) {
		ArrayList<Channel> result = new ArrayList<Channel>();
		String search = keyword.toLowerCase(Locale.ENGLISH);
		if (channels != null) {
			for (int i = 0; i < channels.size(); i++) {
				Channel channel = channels.get(i);
				String name = channel.getName().toLowerCase(Locale.ENGLISH);
				if (name.contains(search) || channel.getDescription().toLowerCase(Locale.ENGLISH).contains(search)) {
					// Channels whose category id is 9 are included only when adultEnabled is true.
					if (adultEnabled) {
						result.add(channel);
					} else if (channel.getCategoryId() != 9) {
						result.add(channel);
					}
				}
			}

			return result;
		}

		return null;
	}

	/**
	 * Keeps channels whose category id equals the argument exactly, in stored order; the
	 * per-channel log call does nothing because AppLogger.log is empty.
	 */
	public ArrayList<Channel> getChannelsByCategory(int category) {
		ArrayList<Channel> channelList = new ArrayList<Channel>();
		if (channels != null) {
			for (int i = 0; i < channels.size(); i++) {
				Channel channel = channels.get(i);
				AppLogger.log("getChannelListByCategoryId _" + i, channel.getCategoryId() + "");
				if (channel.getCategoryId() == category) {
					channelList.add(channel);
				}
			}
			return channelList;
		}

		return null;
	}

	public boolean isNetworkAvailable() {
		// Needs the static context from onCreate; the result is true only if an active network
		// exists and is connected.
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public DisplayImageOptions getDisplayOptions() {
		// Built once and reused; the same loading drawable covers loading, failed and empty-URI
		// images.
		if (displayOptions == null) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			this.displayOptions = builder.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(getLoadingImageRes()).showImageOnFail(getLoadingImageRes()).showImageForEmptyUri(getLoadingImageRes()).build();
		}

		return displayOptions;
	}

	public int getLoadingImageRes() {
		return R.drawable.ic_loading;
	}

	public boolean isTablet(Context context) {
		// Masks out the screen size bits and counts large and xlarge as tablets, so a normal-size
		// screen returns false.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getAndroidId() {
		return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public int getVersionCode(Context context) {
		// Returned when the package lookup fails or gives null.
		int versionCode = 4;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	public AppUpdateInfo getAppUpdateInfo() {
		return appUpdateInfo;
	}

	public void setAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
		this.appUpdateInfo = appUpdateInfo;
	}

	public String getApiToken() {
		return apiToken;
	}

	public void setApiToken(String apiToken) {
		this.apiToken = apiToken;
	}

	public void setVietPlayDomainList(String domains) {
		// A null or empty string keeps any earlier list unchanged.
		if (domains == null || domains.equals("")) {
			return;
		}

		// Each call replaces the list with its trimmed, non-blank entries; e.g. "a.com, ,b.com "
		// gives a.com and b.com.
		vietPlayDomains = new ArrayList<String>();
		String[] array = domains.split(",");
		for (int i = 0; i < array.length; i++) {
			String domain = array[i];
			if (domain != null && !domain.trim().equals("")) {
				vietPlayDomains.add(domain.trim());
			}
		}
	}

	/**
	 * An entry matches if it appears anywhere within url, not only as an exact name. With no list
	 * set, nothing matches.
	 */
	public boolean matchesVietPlayDomain(String url) {
		boolean matched = false;
		if (vietPlayDomains == null) {
			return matched;
		}

		for (int i = 0; i < vietPlayDomains.size(); i++) {
			String domain = vietPlayDomains.get(i);
			if (url.contains(domain)) {
				matched = true;
				break;
			}
		}

		return matched;
	}

	/**
	 * An empty or null value counts every phone. Otherwise only an exact, case-sensitive match on
	 * Build.MODEL counts, so a value of only commas counts none.
	 */
	public void setSoftNavigationBarPhones(String phones) {
		if (phones == null || phones.equals("")) {
			softNavigationBar = true;
			return;
		}

		ArrayList<String> phoneList = new ArrayList<String>();
		String[] array = phones.split(",");
		for (int i = 0; i < array.length; i++) {
			String phone = array[i];
			if (phone != null && !phone.trim().equals("")) {
				phoneList.add(phone.trim());
			}
		}

		// True only if Build.MODEL equals one trimmed entry; e.g. "A1, B2" sets true on a device
		// whose model is exactly B2.
		softNavigationBar = phoneList.contains(getDeviceModel());
	}

	public boolean hasSoftNavigationBar() {
		return softNavigationBar;
	}

	public String getAppDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public User getProfile() {
		return profile;
	}

	public void setProfile(User profile) {
		this.profile = profile;
	}

	public Credentials getCredentials() {
		// Never returns null: an object with both values null is created on first read and kept
		// until setCredentials replaces it.
		if (credentials == null) {
			credentials = new Credentials(null, null);
		}

		return credentials;
	}

	public void setCredentials(String userAgent, String pattern) {
		credentials = new Credentials(userAgent, pattern);
	}

	/**
	 * Trims the stored link in place on each read.
	 */
	public String getLinkTalktv() {
		if (linkTalktv != null) {
			linkTalktv = linkTalktv.trim();
		}

		return linkTalktv;
	}

	public void setLinkTalktv(String linkTalktv) {
		this.linkTalktv = linkTalktv;
	}

	public void setMyLinkItems(ArrayList<MyLinkItem> myLinkItems) {
		this.myLinkItems = myLinkItems;
	}

	public void setLinkFpt(String linkFpt) {
		this.linkFpt = linkFpt;
	}

	public String getChannelScheduleUrl() {
		return channelScheduleUrl;
	}

	public void setChannelScheduleUrl(String channelScheduleUrl) {
		this.channelScheduleUrl = channelScheduleUrl;
	}

	/**
	 * The install referrer that InstallReferrerReceiver kept, or null; SplashActivity uploads it.
	 */
	public String getAppRef() {
		// A value once found is cached; while the preference is absent, each call reads it again.
		if (appRef == null && appContext != null) {
			appRef = appContext.getSharedPreferences(InstallReferrerReceiver.PREFS_NAME, 0)
					.getString(InstallReferrerReceiver.KEY_REFERRER, null);
		}
		return appRef;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public ArrayList<SiteItem> getSiteItems() {
		return siteItems;
	}

	public void setSiteItems(ArrayList<SiteItem> siteItems) {
		this.siteItems = siteItems;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	/**
	 * Returns the first item, in list order, whose prefix begins name, so the earlier item wins
	 * when prefixes overlap; e.g. "news/42" matches prefix "news". A null name or an empty or
	 * unset list gives null.
	 */
	public MyLinkItem findMyLinkItem(String name) {
		if (name == null || myLinkItems == null || myLinkItems.size() == 0) {
			return null;
		}

		for (int i = 0; i < myLinkItems.size(); i++) {

			MyLinkItem linkItem = myLinkItems.get(i);
			if (name.indexOf(linkItem.getPrefix()) == 0) {
				return linkItem;
			}
		}

		return null;
	}
}
