/*
 * Stores the user's favorite film ids in the private "film_favorite" SharedPreferences file as one
 * comma-joined string, such as "3,15,8", reached through the given Activity. getIdListString
 * fetches that string, or null when it is blank, and getFilmIds parses it into integers. Each
 * write rebuilds the whole string and commits it at once; clearFavorites writes "", which then
 * reads back as no favorites.
 */
package com.elvato.flytv.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class FilmFavorites {

	private String prefName = "film_favorite";

	// Favorite ids are stored under this key as a comma-separated string.
	private String idListKey = "film_id_list";

	private Activity activity;

	public FilmFavorites(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<Integer> getFilmIds() {
		String idList = getIdListString();
		if (idList == null) {
			return null;
		} else {
			ArrayList<Integer> result = new ArrayList<Integer>();
			String[] idStrings = idList.split(",");
			// One entry that cannot be parsed discards the whole list and returns null. An empty
			// result also becomes null, so callers never get an empty list.
			try {
				for (int i = 0; i < idStrings.length; i++) {
					result.add(Integer.parseInt(idStrings[i]));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return null;
			}
			return result.size() == 0 ? null : result;
		}
	}

	public String getIdListString() {
		String idList = getPreferences().getString(idListKey, "");
		if (idList == null || idList.equals("")) {
			return null;
		}
		return idList;
	}

	public void addFilm(int filmId) {
		SharedPreferences.Editor prefEditor = getPreferences().edit();
		String idList = getIdListString();
		// Adding an id that is already present appends it again; there is no duplicate check on
		// this path.
		if (idList == null) {
			idList = filmId + "";
		} else {
			idList += "," + filmId;
		}
		prefEditor.putString(idListKey, idList);
		prefEditor.commit();
	}

	public void removeFilm(int filmId) {
		SharedPreferences.Editor prefEditor = getPreferences().edit();
		ArrayList<Integer> idList = getFilmIds();
		if (idList != null) {
			for (int i = 0; i < idList.size(); i++) {
				// idList.get(i) is unboxed for ==, so ids are compared by value. Only the first
				// match is removed: removing 7 from "7,3,7" leaves "3,7".
				if (idList.get(i) == filmId) {
					idList.remove(i);
					break;
				}
			}
			String idListString = "";
			for (int i = 0; i < idList.size(); i++) {
				if (i != 0) {
					idListString += ",";
				}
				idListString += idList.get(i);
			}
			prefEditor.putString(idListKey, idListString);
			prefEditor.commit();
		}
	}

	public void clearFavorites() {
		SharedPreferences.Editor prefEditor = getPreferences().edit();
		prefEditor.putString(idListKey, "");
		prefEditor.commit();
	}

	public boolean isFavorite(int filmId) {
		ArrayList<Integer> idList = getFilmIds();
		if (idList == null) {
			return false;
		}
		return idList.contains(filmId);
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

}
