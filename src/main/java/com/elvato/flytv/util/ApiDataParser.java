package com.elvato.flytv.util;

import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.AppUpdateInfo;
import com.elvato.flytv.model.Category;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.model.Film;
import com.elvato.flytv.model.ItemNews;
import com.elvato.flytv.model.MyLinkItem;
import com.elvato.flytv.model.Radio;
import com.elvato.flytv.model.Replay;
import com.elvato.flytv.model.ReplayCategory;
import com.elvato.flytv.model.ReplayDate;
import com.elvato.flytv.model.SiteItem;
import com.elvato.flytv.model.TapFilm;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into model objects. The parse* methods return results to the caller. The save*
 * and apply* methods store results in the AppController singleton and report success as a boolean.
 */
public class ApiDataParser {

	/**
	 * Parse an Array of {@link ItemNews} from JSONArray
	 *
	 * @param jsonArray
	 *            JSONArray
	 * @return ArrayList of ItemNews, or null if empty or on error
	 */
	public static ArrayList<ItemNews> parseNewsList(JSONArray jsonArray) {
		// Every field is read with a strict getter. One element with a missing key or a wrong type
		// throws, and the whole call returns null, not a partial list.
		int id = 0;
		String thumbnail = null;
		String title = null;
		String description = null;
		ArrayList<ItemNews> itemNewsList = null;

		// A null or empty array gives null rather than an empty list, so callers must null-check
		// the result.
		if (jsonArray != null && jsonArray.length() != 0) {
			try {
				itemNewsList = new ArrayList<ItemNews>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					id = jsonObject.getInt("id");
					thumbnail = jsonObject.getString("thumbnail");
					title = jsonObject.getString("title");
					description = jsonObject.getString("description");

					// add new news
					itemNewsList.add(new ItemNews(id, thumbnail, title, description));
				}
				return itemNewsList;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Parse an Array of ReplayCategory from JSONArray
	 *
	 * @param jsonArray
	 *            JSONArray
	 * @return ArrayList of ReplayCategory, or null if empty or on error
	 */
	public static ArrayList<ReplayCategory> parseReplayCategories(JSONArray jsonArray) {
		// Same all-or-nothing rule as parseNewsList: if any element lacks id, thumbnail, title or
		// description, the result is null.
		int id = 0;
		String thumbnail = null;
		String title = null;
		String description = null;
		ArrayList<ReplayCategory> categories = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			try {
				categories = new ArrayList<ReplayCategory>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					id = jsonObject.getInt("id");
					thumbnail = jsonObject.getString("thumbnail");
					title = jsonObject.getString("title");
					description = jsonObject.getString("description");

					// add new Category
					categories.add(new ReplayCategory(id, thumbnail, title, description));
				}
				return categories;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Parse an Array of {@link ReplayDate} from a JSONArray
	 *
	 * @param jsonArray
	 *            the JSONArray {@link ReplayDate}'s data
	 * @return an Array of {@link ReplayDate}, or null if empty or on error
	 */
	public static ArrayList<ReplayDate> parseReplayDates(JSONArray jsonArray) {
		// Each element needs both id and title. One failing element makes the whole result null.
		int id = 0;
		String title = null;
		ArrayList<ReplayDate> dateList = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			try {
				dateList = new ArrayList<ReplayDate>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					id = jsonObject.getInt("id");
					title = jsonObject.getString("title");

					ReplayDate date = new ReplayDate(id, title);
					dateList.add(date);
				}
				return dateList;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Parse an Array of Replay from JSONArray
	 *
	 * @param jsonArray
	 *            JSONArray
	 * @return ArrayList of Replay, or null if empty or on error
	 */
	public static ArrayList<Replay> parseReplays(JSONArray jsonArray) {
		// Five fields are required per element. The Replay constructor takes title, link and
		// thumbnail in that order, which differs from ItemNews.
		int id = 0;
		String thumbnail = null;
		String title = null;
		String description = null;
		String link = null;
		ArrayList<Replay> replays = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			try {
				replays = new ArrayList<Replay>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					id = jsonObject.getInt("id");
					title = jsonObject.getString("title");
					link = jsonObject.getString("link");
					thumbnail = jsonObject.getString("thumbnail");
					description = jsonObject.getString("description");

					// add new Replay
					replays.add(new Replay(id, title, link, thumbnail,
							description));
				}
				return replays;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Parse an Array of Film from JSONArray
	 *
	 * @param jsonArray
	 *            JSONArray
	 * @return ArrayList of Film, or null if empty or on error
	 */
	public static ArrayList<Film> parseFilms(JSONArray jsonArray) {
		// Besides the plain fields, each film needs a link_filmbo array and an is_film_bo boolean.
		// If either is missing, the whole list is rejected.
		int id = 0;
		String thumbnail = null;
		String title = null;
		String description = null;
		String link = null;
		String content = null;
		ArrayList<Film> films = null;
		ArrayList<TapFilm> tapFilms = null;
		JSONArray tapFilmArray = null;
		boolean isFilmBo = false;

		if (jsonArray != null && jsonArray.length() != 0) {
			try {
				films = new ArrayList<Film>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					id = jsonObject.getInt("id");
					title = jsonObject.getString("title");
					link = jsonObject.getString("link");
					thumbnail = jsonObject.getString("thumbnail");
					description = jsonObject.getString("description");
					content = jsonObject.getString("content");
					tapFilmArray = jsonObject.getJSONArray("link_filmbo");
					isFilmBo = jsonObject.getBoolean("is_film_bo");

					// build TapFilm array
					tapFilms = parseTapFilms(tapFilmArray);

					// add new Film
					films.add(new Film(id, thumbnail, title, description, link,
							content, tapFilms, isFilmBo));
				}
				return films;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Errors are caught per element here: a bad entry is skipped and the others are kept. A null
	 * or empty array returns null.
	 */
	private static ArrayList<TapFilm> parseTapFilms(JSONArray jsonArray) {
		ArrayList<TapFilm> tapFilms = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			tapFilms = new ArrayList<TapFilm>();

			for (int i = 0; i < jsonArray.length(); i++) {

				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String tapFilmTitle = jsonObject.getString("title");
					String tapFilmLink = jsonObject.getString("link");

					TapFilm tapFilm = new TapFilm(tapFilmTitle, tapFilmLink);
					tapFilms.add(tapFilm);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return tapFilms;
	}



	/**
	 * Parse an Array of Film from JSONArray
	 *
	 * @param jsonArray
	 *            JSONArray
	 * @return ArrayList of Film, or null if empty or on error
	 */
	public static ArrayList<Film> parseSimpleFilms(JSONArray jsonArray) {
		// Only summary fields are read. Content, tap films and the film-bo flag are set to null,
		// null and false.
		int id = 0;
		String thumbnail = null;
		String title = null;
		String description = null;
		String link = null;
		ArrayList<Film> films = null;

		if (jsonArray != null && jsonArray.length() != 0) {
			try {
				films = new ArrayList<Film>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					id = jsonObject.getInt("id");
					title = jsonObject.getString("title");
					link = jsonObject.getString("link");
					thumbnail = jsonObject.getString("thumbnail");
					description = jsonObject.getString("description");

					// add new Film
					films.add(new Film(id, thumbnail, title, description, link, null, null, false));
				}
				return films;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Checks if a non-null key exists in a JSONObject
	 * @param obj the JSONObject
	 * @param key the key to lookup
	 * @return true if valid key - value mapping exists, else false.
	 */
	public static boolean hasNonNull(JSONObject obj, String key){
		if(obj==null || key==null)
			return false;
		// A key mapped to JSON null counts as absent, so the optional* helpers return their
		// defaults for it.
		return obj.has(key) && !obj.isNull(key);
	}

	/**
	 * Get a String value for a key from a JSONObject
	 * @param obj the JSONObject
	 * @param key the key
	 * @return String value for the key, if exists else null.
	 */
	public static String optionalString(JSONObject obj, String key){
		String val = null;
		if(hasNonNull(obj, key)){
			try {
				// A value that getString rejects is logged, and null is returned.
				val = obj.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	/**
	 * Get an int value for a key from a JSONObject
	 * @param obj the JSONObject
	 * @param key the key
	 * @return int value for the key, if exists else 0.
	 */
	public static int optionalInt(JSONObject obj, String key){
		// Returns 0 for a missing key, a JSON null, or an unreadable value, so 0 cannot be told
		// apart from an absent field.
		int val = 0;
		if(hasNonNull(obj, key)){
			try {
				val = obj.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}

	/**
	 * Get a boolean value for a key from a JSONObject
	 * @param obj the JSONObject
	 * @param key the key
	 * @return boolean value for the key, if exists else false.
	 */
	public static boolean optionalBoolean(JSONObject obj, String key){
		// Missing, null and unreadable values all give false.
		boolean val = false;
		if(hasNonNull(obj, key)){
			try {
				val = obj.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return val;
	}



	/**
	 * Parse and save an Array of {@link Category} from a String
	 *
	 * @param responseString
	 *            the String {@link Category}'s data
	 * @return true if all data is save successful.
	 */
	public static boolean saveCategories(String responseString) {
		// Elements without a title are dropped. A missing id, image or description becomes 0 or
		// null. The store is updated only when at least one category remains.
		int id = 0;
		String image = null;
		String title = null;
		String description = null;
		ArrayList<Category> cateList = null;


		if (responseString != null && !responseString.equals("")) {
			try {
				// Input that is not a JSON array, or an element that is not an object, throws
				// JSONException and the method returns false.
				final JSONArray dataArray = new JSONArray(responseString);

				cateList = new ArrayList<>();

				for (int i = 0; i < dataArray.length(); i++) {

					JSONObject jsonObject = dataArray.getJSONObject(i);

					id = optionalInt(jsonObject, "id");
					image = optionalString(jsonObject, "image");
					title = optionalString(jsonObject, "title");
					description = optionalString(jsonObject, "description");

					Category category = new Category(id, title, image, description);

					// Check all necessary params, else don't save!
					if (title != null) {
						cateList.add(category);
					}
				}

				if (cateList.size() > 0) {
					AppController.getInstance().setCategories(cateList);
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Parse and save an Array of {@link Channel} from a String
	 *
	 * @param responseString
	 *            the String {@link Channel}'s data
	 * @return true if all data is save successful.
	 */
	public static boolean saveChannels(String responseString) {
		// No field is required here. Every element becomes a Channel, with 0 for missing ids and
		// null for missing strings. Only an empty array returns false and skips the store.
		int id = 0;
		int categoryId = 0;
		String image = null;
		String title = null;
		String link = null;
		String description = null;
		int channelScheduleId = 0;
		ArrayList<Channel> channelList = null;


		if (responseString != null && !responseString.equals("")) {
			try {
				final JSONArray dataArray = new JSONArray(responseString);

				channelList = new ArrayList<>();

				for (int i = 0; i < dataArray.length(); i++) {

					JSONObject jsonObject = dataArray.getJSONObject(i);

					id = optionalInt(jsonObject, "id");
					categoryId = optionalInt(jsonObject, "categoryId");
					image = optionalString(jsonObject, "image");
					title = optionalString(jsonObject, "title");
					link = optionalString(jsonObject, "link");
					description = optionalString(jsonObject, "description");
					channelScheduleId = optionalInt(jsonObject, "channelScheduleId");

					Channel channel = new Channel(id, categoryId, title, image, link,
							description, channelScheduleId);

					channelList.add(channel);
				}

				if (channelList.size() > 0) {
					AppController.getInstance().setChannels(channelList);
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Parse and save an Array of {@link Channel} without schedule from a String
	 *
	 * @param responseString
	 *            the String {@link Channel}'s data
	 * @return true if all data is save successful.
	 */
	public static boolean saveChannelsWithoutSchedule(String responseString) {
		int id = 0;
		int categoryId = 0;
		String image = null;
		String title = null;
		String link = null;
		String description = null;
		int channelScheduleId = 0;
		ArrayList<Channel> channelList = null;


		if (responseString != null && !responseString.equals("")) {
			try {
				final JSONArray dataArray = new JSONArray(responseString);

				channelList = new ArrayList<>();

				for (int i = 0; i < dataArray.length(); i++) {

					JSONObject jsonObject = dataArray.getJSONObject(i);

					id = optionalInt(jsonObject, "id");
					categoryId = optionalInt(jsonObject, "categoryId");
					image = optionalString(jsonObject, "image");
					title = optionalString(jsonObject, "title");
					link = optionalString(jsonObject, "link");
					description = optionalString(jsonObject, "description");
					// -1 marks a channel as unscheduled. It is distinct from the 0 that
					// optionalInt returns for a missing channelScheduleId.
					channelScheduleId = -1;

					Channel channel = new Channel(id, categoryId, title, image, link,
							description, channelScheduleId);

					channelList.add(channel);
				}

				if (channelList.size() > 0) {
					// Kept apart from the scheduled list that saveChannels stores.
					AppController.getInstance().setRecentChannels(channelList);
					return true;
				} else {
					return false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Parse system's update info from response data of JSON format
	 *
	 * @param responseData
	 *            the response String data
	 * @return AppUpdateInfo if successful else null
	 */
	public static AppUpdateInfo parseUpdateInfo(String responseData) {
		// Any valid JSON object yields an AppUpdateInfo, even one with none of the keys:
		// versionCode 0, strings null, flags false. The result is stored in AppController before
		// it is returned.
		AppUpdateInfo update = null;
		int versionCode = 0;
		String title = null;
		String content = null;
		String packageName = null;
		String publisher = null;
		String url = null;
		boolean cancelable = false;
		boolean isFinish = false;

		if (responseData != null && !responseData.equals("")) {
			try {
				JSONObject response = new JSONObject(responseData);

				versionCode = optionalInt(response, "versionCode");
				title = optionalString(response, "title");
				content = optionalString(response, "content");
				packageName = optionalString(response, "packageName");
				publisher = optionalString(response, "publisher");
				url = optionalString(response, "url");
				cancelable = optionalBoolean(response, "cancelable");
				isFinish = optionalBoolean(response, "isFinish");

				update = new AppUpdateInfo(versionCode, title, content,
						packageName, publisher, url, cancelable, isFinish);

				AppController.getInstance().setAppUpdateInfo(update);
				return update;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Still null here: the input was null or empty, or was not a JSON object.
		return update;
	}

	/**
	 * Parse and apply the application's configuration from a String
	 * The data is reversed and Base64 encoded => Hide configurations!
	 *
	 * @param configData
	 *            the encoded configuration data
	 * @return true if all data is save successful.
	 */
	public static boolean applyAppConfig(String configData) {
		// Settings are saved one at a time as they are read. A JSONException partway through, such
		// as from a malformed siteList, returns false after the earlier settings have already been
		// stored.
		String myKey = null;
		String linkFpt = null;
		String linkTalktv = null;
		String vietPlayDomains = null;
		String vhtv1Pattern = null;
		String vhtv1UserAgent = null;
		String siteList = null;
		String myLinkList = null;
		String channelScheduleUrl = null;
		boolean isClearCache = false;

		if (configData != null && !configData.equals("")) {
			try {

				// The input is reversed first and Base64-decoded second; swapping these steps
				// breaks decoding.
				String decrypted = StringCodec.base64Decode(StringCodec.reverseString(configData));

				JSONObject config = new JSONObject(decrypted);

				// Keys absent from the config are passed to the setters as null.
				myKey = optionalString(config, "my_key");
				// Save 'my_key'
				AppController.getInstance().setApiToken(myKey);

				linkFpt = optionalString(config, "linkFpt");
				// Save linkFpt
				AppController.getInstance().setLinkFpt(linkFpt);

				linkTalktv = optionalString(config, "linkTalktv");
				// Save linkTalktv
				AppController.getInstance().setLinkTalktv(linkTalktv);

				vietPlayDomains = optionalString(config, "viet_play_domain_list");
				// Save 'viet_play_domain_list'
				AppController.getInstance().setVietPlayDomainList(vietPlayDomains);

				vhtv1UserAgent = optionalString(config,
						"vhtv1_user_agent");

				vhtv1Pattern = optionalString(config, "vhtv1_pattern");

				// Save vhtv1_user_agent, vhtv1_pattern
				AppController.getInstance().setCredentials(vhtv1UserAgent, vhtv1Pattern);

				// Apply phone_has_soft_navigationbar_list
				String hasSoftNavigationBarList = optionalString(config,
						"phone_has_soft_navigationbar_list");
				AppController.getInstance().setSoftNavigationBarPhones(hasSoftNavigationBarList);

				// Parse & Save Site Items
				siteList = optionalString(config, "siteList");
				// siteList is a JSON array stored as a string inside the config, so it is parsed a
				// second time. A missing or empty value skips setSiteItems.
				if (siteList != null && !siteList.equals("")) {
					int type = 0;
					String icon = null;
					String title = null;
					String url = null;
					ArrayList<SiteItem> siteItems = new ArrayList<>();

					final JSONArray siteListJson = new JSONArray(siteList);

					for (int i = 0; i < siteListJson.length(); i++) {
						JSONObject jsonObject = siteListJson.getJSONObject(i);

						type = optionalInt(jsonObject, "type");
						icon = optionalString(jsonObject, "icon");
						title = optionalString(jsonObject, "title");
						url = optionalString(jsonObject, "url");

						SiteItem siteItem = new SiteItem(type, icon, title, url);
						siteItems.add(siteItem);
					}

					// Save parsed data
					AppController.getInstance().setSiteItems(siteItems);
				}

				// Parse & Save My Link Items
				myLinkList = optionalString(config, "myLinkList");
				// Same nested-string format as siteList. A missing or empty value skips
				// setMyLinkItems.
				if (myLinkList != null && !myLinkList.equals("")) {
					int type = 0;
					String param = null;
					String link = null;
					ArrayList<MyLinkItem> items = new ArrayList<>();

					final JSONArray myLinkListJson = new JSONArray(myLinkList);

					for (int i = 0; i < myLinkListJson.length(); i++) {
						JSONObject jsonObject = myLinkListJson.getJSONObject(i);

						type = optionalInt(jsonObject, "type");
						param = optionalString(jsonObject, "param");
						link = optionalString(jsonObject, "link");

						MyLinkItem myLinkItem = new MyLinkItem(type, param, link);
						items.add(myLinkItem);
					}

					// Save parsed data
					AppController.getInstance().setMyLinkItems(items);
				}

				// Apply is clear cache
				isClearCache = optionalBoolean(config, "isClearCache");
				// Both the disk cache and the memory cache are cleared, and only when the flag is
				// present and true.
				if (isClearCache) {
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();
				}

				// Apply channelScheduleUrl
				channelScheduleUrl = optionalString(config, "channelScheduleUrl");
				// Called even when the key is absent, passing null.
				AppController.getInstance().setChannelScheduleUrl(channelScheduleUrl);

				// true means only that the JSON parsed. It does not mean any expected key was
				// present.
				return true;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		return false;
	}

	/**
	 * Parse an Array of Radio from a String
	 *
	 * @param jsonString
	 *            the JSON array String of Radio's data
	 * @return ArrayList of Radio, or null on error
	 */
	public static ArrayList<Radio> parseRadios(String jsonString) {
		// Unlike the parsers that take a JSONArray, every field here is optional, and "[]" yields
		// an empty list. Null comes only from null or empty input, or from invalid JSON.
		int id = 0;
		String imageUri = null;
		String channelName = null;
		String description = null;
		String channelLink = null;
		ArrayList<Radio> radios = null;

		if (jsonString != null && !jsonString.equals("")) {
			try {
				JSONArray array = new JSONArray(jsonString);
				radios = new ArrayList<>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);

					id = optionalInt(object, "id");
					imageUri = optionalString(object, "image_uri");
					channelName = optionalString(object, "channel_name");
					description = optionalString(object, "description");
					channelLink = optionalString(object, "channel_link");

					// add new Radio
					radios.add(new Radio(id, channelName, imageUri, channelLink,
							description));
				}
				return radios;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
