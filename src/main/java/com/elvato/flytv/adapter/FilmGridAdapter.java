/*
 * Feeds Film objects to grid cells from item_film, each showing an HTML-rendered name, an
 * HTML-rendered description and an image loaded by ImageLoader. A FilmGridHolder is created when a
 * cell is first inflated and kept in its tag, holding the three views so a recycled cell is
 * rebound without new lookups. This adapter gives the grid no click handlers.
 */
package com.elvato.flytv.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Film;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FilmGridAdapter extends BaseAdapter {
	// Attribute
	private Context context;
	private List<Film> films = new ArrayList<Film>();

	/**
	 * Class constructor
	 * 
	 * @param context
	 *            : current context
	 * @param films
	 *            : a film list to adapt
	 */
	public FilmGridAdapter(Context context, List<Film> films) {
		this.context = context;
		this.films = films;
	}

	@Override
	public int getCount() {
		return (this.films == null) ? 0 : this.films.size();
	}

	@Override
	public Object getItem(int position) {
		return getFilm(position);
	}

	/**
	 * Get a film at position
	 * 
	 * @param position
	 *            : row position of a film to return
	 * @return : Film
	 */
	public Film getFilm(int position) {
		// A null list gives null; a position out of range throws IndexOutOfBoundsException.
		return (this.films == null) ? null : this.films.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FilmGridHolder holder = null;
		if (convertView == null) {
			// Inflated without attaching, since the grid attaches cells itself; parent only
			// supplies layout parameters.
			convertView = inflater.inflate(R.layout.item_film, parent, false);
			holder = new FilmGridHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
			holder.image = (ImageView) convertView.findViewById(R.id.image_channel);

			convertView.setTag(holder);
		} else {
			holder = (FilmGridHolder) convertView.getTag();
		}
		final Film film = getFilm(position);
		if (film == null) {
			convertView = null;
		} else {
			// Adding an empty string turns a null URL reference into a String, so displayImage is
			// never passed null.
			String imageUrl = film.getImageUrl() + "";
			// Set text
			holder.name.setText(Html.fromHtml(film.getName() + ""));
			// Both texts are set on every bind so a recycled cell does not keep the previous
			// film's text.
			holder.description.setText(Html.fromHtml(film.getDescription() + ""));
			// Set image
			ImageLoader.getInstance().displayImage(imageUrl, holder.image, AppController.getInstance().getDisplayOptions());
		}
		return convertView;
	}

	static class FilmGridHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
	}
}
