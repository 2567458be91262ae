/*
 * Keeps favourite radio ids as one comma-separated string under "radio_id_list" in the
 * "radio_favorite" preferences. add appends to the raw text. remove and contains parse it first
 * through getFavoriteIds. When nothing is stored, both the string getter and the list getter
 * return null rather than an empty value.
 */
package com.elvato.flytv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class RadioFavorites {

	/** Main components **/
	private String prefsName = "radio_favorite";
	private String listKey = "radio_id_list";
	
	private Context context = null;
	
	public RadioFavorites(Context context) {
		this.context = context;
	}
	
	public ArrayList<Integer> getFavoriteIds() {
		String idString = getIdListString();
		// Callers get null, not an empty list, when nothing is stored.
		if(idString == null) return null;
		ArrayList<Integer> ids = new ArrayList<>();
		// "3,7,12" becomes [3, 7, 12]. One token that is not a number makes the whole result null.
		String[] idStrings = idString.split(",");
		try {
			for(int i = 0; i < idStrings.length; i++) {
				ids.add(Integer.parseInt(idStrings[i]));
			}
		} catch(NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		if(ids.size() == 0) return null;
		return ids;
	}
	
	public String getIdListString() {
		String result = getPrefs().getString(listKey, "");
		// An empty stored value is turned into null, so "nothing stored" has a single form.
		if(result == null || result.equals("")) return null;
		return result;
	}
	
	/**
	 * Appends without checking for duplicates. "3" plus 7 becomes "3,7", and adding 7 again gives
	 * "3,7,7".
	 */
	public void add(int radioId) {
		SharedPreferences.Editor editor = getPrefs().edit();
		String currentString = getIdListString();
		String newIdString;
		if(currentString == null) {
			newIdString = radioId + "";
		} else {
			newIdString = currentString + "," + radioId;
		}
		editor.putString(listKey, newIdString);
		editor.commit();
	}
	
	/**
	 * Removes only the first matching id: "3,7,12" minus 7 gives "3,12". Removing the last id
	 * writes an empty string. When nothing parses, nothing is written.
	 */
	public void remove(int radioId) {
		SharedPreferences.Editor editor = getPrefs().edit();
		ArrayList<Integer> listIds = getFavoriteIds();
		if(listIds != null) {
			for(int i = 0; i < listIds.size(); i++) {
				int id = listIds.get(i);
				if(id == radioId) {
					listIds.remove(i);
					break;
				}
			}
			String listIdString = "";
			for(int i = 0; i < listIds.size(); i++) {
				int id = listIds.get(i);
				if(i != 0) listIdString += ",";
				listIdString += id;
			}
			editor.putString(listKey, listIdString);
			editor.commit();
		}
	}
	
	public void clear() {
		SharedPreferences.Editor editor = getPrefs().edit();
		// An empty string reads back as null through getIdListString.
		editor.putString(listKey, "");
		editor.commit();
	}
	
	public boolean contains(int radioId) {
		ArrayList<Integer> listIds = getFavoriteIds();
		if(listIds == null) return false;
		// The int is boxed, and the list compares Integer values by equals.
		if(listIds.contains(radioId)) {
			return true;
		}
		return false;
	}
	
	private SharedPreferences getPrefs() {
		// Mode 0 keeps the file private to the app.
		return context.getSharedPreferences(prefsName, 0);
	}
}
