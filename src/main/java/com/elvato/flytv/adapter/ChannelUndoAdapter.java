/*
 * Feeds Channel rows built from the item_live layout to a list and implements the swipe-to-dismiss
 * UndoAdapter contract of ListViewAnimations. getView follows the view-holder pattern: it inflates
 * and caches child views once, then refills name, description (parsed as HTML) and picture on each
 * bind. getUndoView and getUndoClickView supply the placeholder row and its undo control, which
 * the library shows after an item is swiped away.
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
import com.elvato.flytv.model.Channel;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelUndoAdapter extends BaseAdapter implements UndoAdapter {

	private Context context;
	private List<Channel> items = new ArrayList<Channel>();

	public ChannelUndoAdapter(Context context, List<Channel> items) {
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

	public Channel getChannel(int pos) {
		return items == null ? null : items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are plain positions, so they shift when an item is removed; hasStableIds reports
		// false to match.
		return pos;
	}

	@Override
	public View getView(int pos, View layoutView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.item_live, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) layoutView
					.findViewById(R.id.textview_name);
			holder.descriptionText = (TextView) layoutView
					.findViewById(R.id.textview_description);
			holder.channelImage = (ImageView) layoutView
					.findViewById(R.id.image_view_channel);
			layoutView.setTag(holder);
		} else {
			holder = (ViewHolder) layoutView.getTag();
		}
		Channel item = getChannel(pos);
		if (item == null) {
			return null;
		}
		// A null picture becomes the string "null" through the concatenation.
		String channelPicture = item.getPicture() + "";
		holder.nameText.setText(Html.fromHtml(item.getName() + ""));
		holder.descriptionText.setText(Html.fromHtml(item.getDescription() + ""));
		ImageLoader.getInstance().displayImage(channelPicture,
				holder.channelImage,
				AppController.getInstance().getDisplayOptions());
		return layoutView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getUndoClickView(View view) {
		return view.findViewById(R.id.undo_row_undobutton);
	}

	@Override
	public View getUndoView(int pos, View layoutView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled view is returned unchanged, on the assumption that it was inflated from
		// undo_row earlier; nothing in the undo row is bound to the item at pos.
		View view = layoutView;
		if (view == null) {
			view = inflater.inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}

	static class ViewHolder {
		private ImageView channelImage;
		private TextView nameText;
		private TextView descriptionText;
	}
}
