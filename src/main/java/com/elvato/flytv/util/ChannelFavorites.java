/*
 * Keeps the user's favorite channel ids in a private SharedPreferences file as one comma-joined
 * string, such as "4,12,7". getIdListString returns that string, or null when it is blank, and
 * getChannelIds splits and parses it. addChannel, removeChannel and isFavorite build on those two,
 * and the write paths commit synchronously.
 */
package com.elvato.flytv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class ChannelFavorites {

	private String prefName = "channel_favorite";

	// Favorite ids are stored under this key as a comma-separated string.
	private String idListKey = "channel_id_list";

	private Context context;

	public ChannelFavorites(Context context) {
		this.context = context;
	}

	public ArrayList<Integer> getChannelIds() {
		String idList = getIdListString();
		if (idList == null) {
			return null;
		} else {
			ArrayList<Integer> result = new ArrayList<Integer>();
			String[] idStrings = idList.split(",");
			// One entry that fails to parse makes the whole result null, and an empty result also
			// becomes null, so callers never receive an empty list.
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

	public void addChannel(int channelId) {
		SharedPreferences.Editor prefEditor = getPreferences().edit();
		String idList = getIdListString();
		// Adding an id that is already stored appends it again; removeChannel then drops only its
		// first copy.
		if (idList == null) {
			idList = channelId + "";
		} else {
			idList += "," + channelId;
		}
		prefEditor.putString(idListKey, idList);
		prefEditor.commit();
	}

	public void removeChannel(int channelId) {
		SharedPreferences.Editor prefEditor = getPreferences().edit();
		ArrayList<Integer> idList = getChannelIds();
		if (idList != null) {
			for (int i = 0; i < idList.size(); i++) {
				if (idList.get(i) == channelId) {
					idList.remove(i);
					break;
				}
			}
			// The string is rebuilt without the removed id; removing the last id writes "", which
			// getIdListString then reports as null.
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
	
	public boolean isFavorite(int channelId) {
		ArrayList<Integer> idList = getChannelIds();
		if(idList == null) {
			return false;
		}
		return idList.contains(channelId);
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

}
