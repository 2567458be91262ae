/*
 * Lists TapFilm episodes as rows from item_chon_tap_film, each showing the episode's HTML-rendered
 * name. Views are recycled through an EpisodeHolder kept in the view tag. The holder is a local
 * variable, so nothing is shared between calls.
 */
package com.elvato.flytv.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.model.TapFilm;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
	private Context context;
	private List<TapFilm> episodes = new ArrayList<TapFilm>();

	public EpisodeAdapter(Context context, List<TapFilm> episodes) {
		this.context = context;
		this.episodes = episodes;
	}

	@Override
	public int getCount() {
		return (this.episodes == null) ? 0 : this.episodes.size();
	}

	@Override
	public Object getItem(int position) {
		return getEpisode(position);
	}

	public TapFilm getEpisode(int position) {
		// Position must be a valid index into the list, or get throws IndexOutOfBoundsException.
		return (this.episodes == null) ? null : this.episodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		EpisodeHolder holder = null;
		if (convertView == null) {
			// Passing parent with false borrows its layout parameters without attaching the row,
			// which the list view does on its own.
			convertView = inflater.inflate(R.layout.item_chon_tap_film, parent, false);

			holder = new EpisodeHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text_name);

			convertView.setTag(holder);
		} else {
			holder = (EpisodeHolder) convertView.getTag();
		}
		final TapFilm tap = getEpisode(position);
		if (tap == null) {
			convertView = null;
		} else {
			// Set text
			holder.name.setText(Html.fromHtml(tap.getName() + ""));
		}
		return convertView;
	}

	static class EpisodeHolder {
		private TextView name;
	}
}
