/*
 * Shows ItemNews entries as item_news rows with a name, a description and a thumbnail. When a
 * recycled row is offered, getView reuses its ViewHolder; otherwise it inflates the layout and
 * stores a new holder as the row's tag. It then fills the text through Html.fromHtml and loads the
 * image address through the shared ImageLoader.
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
import com.elvato.flytv.model.ItemNews;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Context context;
	private List<ItemNews> items = new ArrayList<ItemNews>();
	/**
	 * Kept as a field rather than a local; each getView call overwrites it, so outside a call it
	 * only points to the last row bound.
	 */
	private ViewHolder viewHolder = null;

	public NewsAdapter(Context context, List<ItemNews> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getNews(pos);
	}

	public ItemNews getNews(int pos) {
		// Null when the list itself is null; otherwise List.get, which throws for an index outside
		// 0..size-1.
		return items == null ? null : items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View layoutView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.item_news, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) layoutView
					.findViewById(R.id.text_name);
			viewHolder.descriptionText = (TextView) layoutView
					.findViewById(R.id.text_description);
			viewHolder.thumbnail = (ImageView) layoutView
					.findViewById(R.id.thumbnail);
			layoutView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) layoutView.getTag();
		}
		ItemNews item = getNews(pos);
		if (item == null) {
			// A null entry in the list produces a null row instead of a view.
			return null;
		}
		// Appending "" gives the text "null" when no image is set.
		String imgUrl = item.getImage() + "";
		viewHolder.nameText.setText(Html.fromHtml(item.getName() + ""));
		viewHolder.descriptionText.setText(Html.fromHtml(item.getDescription() + ""));
		ImageLoader.getInstance().displayImage(imgUrl,
				viewHolder.thumbnail,
				AppController.getInstance().getDisplayOptions());

		return layoutView;
	}

	static class ViewHolder {
		private ImageView thumbnail;
		private TextView nameText;
		private TextView descriptionText;
	}
}
