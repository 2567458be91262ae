/*
 * Binds a list of Channel objects to rows of the item_channel layout for a list view. getView
 * inflates a row only when no recycled view is offered. It caches the row's child views in a
 * ViewHolder stored as the view's tag, then fills name and description as parsed HTML and hands
 * the picture address to the shared ImageLoader with the application's display options. Positions
 * double as item ids, and a null list behaves as an empty one.
 */
package com.elvato.flytv.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.model.Channel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelMenuAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this with its argument, which may be null; the list is held by
	 * reference, so changes the caller makes to it show on the next refresh.
	 */
	private List<Channel> items = new ArrayList<Channel>();

	public ChannelMenuAdapter(Context context, List<Channel> items) {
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
		return getChannel(pos);
	}

	/**
	 * Returns null when no list was given; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException from List.get.
	 */
	public Channel getChannel(int pos) {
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
		ViewHolder holder;
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.item_channel, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) layoutView
					.findViewById(R.id.text_name);
			holder.descriptionText = (TextView) layoutView
					.findViewById(R.id.text_description);
			holder.channelImage = (ImageView) layoutView
					.findViewById(R.id.image_channel);
			holder.menuImage = (ImageView) layoutView
					.findViewById(R.id.image_menu);
			holder.rootLayout = (RelativeLayout) layoutView
					.findViewById(R.id.layout_root);
			layoutView.setTag(holder);
		} else {
			holder = (ViewHolder) layoutView.getTag();
		}
		// Hidden on every bind, before the null check, so the menu icon never shows in this list,
		// even on a recycled row that came from another layout state.
		holder.menuImage.setVisibility(View.GONE);
		Channel item = getChannel(pos);
		if (item == null) {
			return null;
		}
		holder.rootLayout.setBackgroundResource(R.drawable.bg_search_listview);
		// Concatenating with an empty string turns a null picture into the text "null" rather than
		// passing null to the loader.
		String channelPicture = item.getPicture() + "";
		holder.nameText.setText(Html.fromHtml(item.getName() + ""));
		holder.descriptionText.setText(Html.fromHtml(item.getDescription() + ""));
		ImageLoader.getInstance().displayImage(channelPicture,
				holder.channelImage,
				AppController.getInstance().getDisplayOptions());

		return layoutView;
	}

	static class ViewHolder {
		private RelativeLayout rootLayout;
		private ImageView channelImage;
		private ImageView menuImage;
		private TextView nameText;
		private TextView descriptionText;
	}
}
