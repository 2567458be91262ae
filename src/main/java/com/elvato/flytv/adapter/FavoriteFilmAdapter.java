/*
 * Binds Film objects to item_favorite_film rows showing an HTML-rendered name and description and
 * an image loaded asynchronously by ImageLoader with the shared display options from
 * AppController. Each row's views are found once when it is inflated and kept in a
 * FavoriteFilmHolder stored as the view tag, so recycled rows skip the lookups. The adapter keeps
 * the caller's list reference, so changes to that list show after notifyDataSetChanged.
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

public class FavoriteFilmAdapter extends BaseAdapter {
	// Attributes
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
	public FavoriteFilmAdapter(Context context, List<Film> films) {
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
	 * Get film at a position
	 * 
	 * @param position
	 *            : row position of item
	 * @return : a film object
	 */
	public Film getFilm(int position) {
		// Returns null when the list is null; any position outside it throws
		// IndexOutOfBoundsException.
		return (this.films == null) ? null : this.films.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FavoriteFilmHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_favorite_film, parent, false);

			holder = new FavoriteFilmHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
			holder.image = (ImageView) convertView.findViewById(R.id.image_channel);

			convertView.setTag(holder);
		} else {
			holder = (FavoriteFilmHolder) convertView.getTag();
		}
		final Film film = getFilm(position);
		if (film == null) {
			convertView = null;
		} else {
			// Concatenating with an empty string yields a String even when getImageUrl returns
			// null, so displayImage never receives a null reference.
			String imageUrl = film.getImageUrl() + "";
			// Set text
			holder.name.setText(Html.fromHtml(film.getName() + ""));
			holder.description.setText(Html.fromHtml(film.getDescription() + ""));
			// Set image
			ImageLoader.getInstance().displayImage(imageUrl, holder.image, AppController.getInstance().getDisplayOptions());
		}
		return convertView;
	}

	/**
	 * Holder
	 */
	static class FavoriteFilmHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
	}
}
