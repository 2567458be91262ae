/*
 * Binds a list of Channel objects to grid cells inflated from item_channel_grid, filling a name
 * and a description rendered from HTML and an image fetched through ImageLoader with the app-wide
 * display options. Cells are recycled through a holder kept in each view's tag. Clicks and long
 * clicks on a cell's root layout mark the name selected and forward the view and its channel to
 * the ChannelActionListener. The listener is read when the event fires, so
 * setChannelActionListener may be called before or after cells exist.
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
import com.elvato.flytv.listener.ChannelActionListener;
import com.elvato.flytv.model.Channel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChannelGridAdapter extends BaseAdapter {
	// Attribute
	private Context context;
	private List<Channel> channels = new ArrayList<Channel>();
	/**
	 * Holder of the cell most recently bound by getView; every call overwrites it, so it describes
	 * the current cell only during that call.
	 */
	private ChannelGridHolder holder = null;
	private ChannelActionListener listener;

	/**
	 * Class constructor
	 * 
	 * @param context
	 *            : current context
	 * @param channels
	 *            : a channel list to adapt
	 */
	public ChannelGridAdapter(Context context, List<Channel> channels) {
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
		// Position must be in 0 to size minus one; outside that range the list throws
		// IndexOutOfBoundsException.
		return (this.channels == null) ? null : this.channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so an id names a different channel once the list is reordered
		// or shrunk.
		return position;
	}

	/**
	 * Set click listener for each row
	 * 
	 * @param listener
	 *            : specific listener
	 */
	public void setChannelActionListener(ChannelActionListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// Passing parent with false takes layout parameters from the grid without attaching
			// the view; the grid adds the cell itself.
			convertView = inflater.inflate(R.layout.item_channel_grid, parent, false);

			holder = new ChannelGridHolder();
			holder.layoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.description = (TextView) convertView.findViewById(R.id.text_description);
			holder.image = (ImageView) convertView.findViewById(R.id.image_channel);

			convertView.setTag(holder);
		} else {
			holder = (ChannelGridHolder) convertView.getTag();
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
			holder.description.setSelected(true);
			// Copy of the holder for the click callbacks: the field is reassigned on the next
			// getView call, so capturing the field directly would change which cell's name gets
			// selected.
			final ChannelGridHolder cellHolder = holder;
			holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cellHolder.name.setSelected(true);
					if (listener != null) {
						listener.onChannelClick(v, channel);
					}
				}
			});

			holder.layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					cellHolder.name.setSelected(true);
					if (listener != null) {
						listener.onChannelLongClick(v, channel);
					}
					// Returning true consumes the long press, so no ordinary click fires after it.
					return true;
				}
			});
		}
		return convertView;
	}

	/**
	 * Holders
	 */
	static class ChannelGridHolder {
		private RelativeLayout layoutRoot;
		private TextView name;
		private TextView description;
		private ImageView image;
	}
}
