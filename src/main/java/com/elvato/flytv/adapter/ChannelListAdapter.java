/*
 * Fills list rows from item_channel with each Channel's HTML-rendered name and description and its
 * image loaded by ImageLoader. Rows are recycled through a holder stored in the view tag and in
 * the holder field. Only the row's menu icon gets a click handler. That handler passes the tapped
 * view and that row's channel to the ChannelSelectListener, if one has been set with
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	// Attributes
	private Context context;
	private List<Channel> channels = new ArrayList<Channel>();
	/**
	 * Holder of the row being bound; getView replaces it on each call, and the menu click handler
	 * does not use it.
	 */
	private ChannelListHolder holder = null;
	private ChannelSelectListener listener = null;

	/**
	 * Class constructor
	 * 
	 * @param context
	 *            : current context
	 * @param channels
	 *            : a channel list to adapt
	 */
	public ChannelListAdapter(Context context, List<Channel> channels) {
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
	 * Get a channel at position
	 * 
	 * @param position
	 *            : row position of a channel to return
	 * @return : Channel
	 */
	public Channel getChannel(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list; returns null only when
		// the list itself is null.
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

			holder = new ChannelListHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
			holder.image = (ImageView) convertView.findViewById(R.id.image_channel);
			holder.menuImage = (ImageView) convertView.findViewById(R.id.image_menu);

			convertView.setTag(holder);
		} else {
			holder = (ChannelListHolder) convertView.getTag();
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
			// A TextView must be selected before a marquee ellipsis scrolls, so this lets a long
			// description move if the layout uses that mode.
			holder.description.setSelected(true);
			// A new handler replaces the old one on each bind, so a recycled row reports the
			// channel it shows now, not the one it showed before.
			holder.menuImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read at click time; taps made before
					// setChannelClickListener are dropped.
					if (listener != null) {
						listener.onChannelSelected(v, channel);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Holders
	 */
	static class ChannelListHolder {
		private TextView name;
		private TextView description;
		private ImageView image;
		private ImageView menuImage;
	}
}
