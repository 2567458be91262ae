/*
 * Adapts a Channel list for a list with swipe-to-dismiss and undo from ListViewAnimations. getView
 * builds normal rows from item_channel, while the UndoAdapter methods supply the undo_row view and
 * the button inside it. Normal rows show the HTML-rendered name and description and an ImageLoader
 * image, and are recycled through a holder in the view tag. Tapping a row's menu icon passes that
 * row's channel to the ChannelSelectListener, which is read at tap time and may be set later with
 * setChannelClickListener.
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
import com.elvato.flytv.listener.ChannelSelectListener;
import com.elvato.flytv.model.Channel;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UndoChannelAdapter extends BaseAdapter implements UndoAdapter {
	// Attributes
	private Context context;
	private List<Channel> channels = new ArrayList<Channel>();
	private ChannelSelectListener listener = null;
	/**
	 * Holder of the row being bound in the current getView call; each call overwrites it.
	 */
	private UndoChannelHolder holder = null;

	/**
	 * Class constructor
	 * 
	 * @param context
	 *            : current context
	 * @param channels
	 *            : a channel list to adapt
	 */
	public UndoChannelAdapter(Context context, List<Channel> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return (this.channels == null) ? 0 : this.channels.size();
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	/**
	 * Get channel at a position
	 * 
	 * @param position
	 *            : row position of item
	 * @return : a channel object
	 */
	public Channel getChannel(int position) {
		// Returns null only when the list is null; an out-of-range position throws
		// IndexOutOfBoundsException.
		return (this.channels == null) ? null : this.channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set click listener for each row
	 * 
	 * @param listener
	 *            : specific listener
	 */
	public void setChannelClickListener(ChannelSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_channel, parent, false);

			holder = new UndoChannelHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
			holder.image = (ImageView) convertView.findViewById(R.id.image_channel);
			holder.menuImage = (ImageView) convertView.findViewById(R.id.image_menu);

			convertView.setTag(holder);
		} else {
			holder = (UndoChannelHolder) convertView.getTag();
		}
		final Channel channel = getChannel(position);
		if (channel == null) {
			convertView = null;
		} else {
			String imageUrl = channel.getImageUrl() + "";
			// Set text
			holder.name.setText(Html.fromHtml(channel.getName() + ""));
			holder.description.setText(Html.fromHtml(channel.getDescription() + ""));
			// Set image
			ImageLoader.getInstance().displayImage(imageUrl, holder.image, AppController.getInstance().getDisplayOptions());
			// A fresh handler on each bind makes a recycled row report the channel it now shows.
			holder.menuImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onChannelSelected(v, channel);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are row positions, which shift when a row is removed, so they are declared unstable.
		return false;
	}

	@Override
	public View getUndoClickView(View view) {
		// Looks for the undo button inside the given view, which is expected to come from
		// getUndoView's undo_row layout; a view without that id yields null.
		return view.findViewById(R.id.undo_row_undobutton);
	}

	@Override
	public View getUndoView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
		if (view == null) {
			// Inflated only when there is no view to reuse; a reused undo view is returned as is,
			// since no per-row content is set on it here.
			view = inflater.inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}

	/**
	 * Holder
	 */
	static class UndoChannelHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
		private ImageView menuImage;
	}
}
