/*
 * Builds and at once shows a popup menu for one channel, offering to add or remove it from
 * favourites and to open its TV schedule. The constructor adds the items, then installs the click
 * listener and shows the menu, so constructing an instance is enough to display it; with a null
 * channel nothing is built or shown. Clicks are routed by comparing item titles with string
 * resources, and favourite changes go through ChannelFavorites and are mirrored into the hosting
 * MainActivity's channel list.
 */
package com.elvato.flytv.util;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.activity.MainActivity;
import com.elvato.flytv.model.Channel;

import java.util.Locale;

public class ChannelContextMenu {

	/**
	 * These stay null when the constructor receives a null channel.
	 */
	private Context context = null;
	private Channel channel = null;
	private PopupMenu popupMenu = null;

	public ChannelContextMenu(Context context, Channel channel, View parentView,
							  boolean showFavouriteItem) {
		super();

		if (channel != null) {
			this.context = context;
			this.channel = channel;
			this.popupMenu = new PopupMenu(context, parentView);

			// Items must be added before setupMenuActions runs, because that method ends by
			// showing the menu.
			addMenuItems(showFavouriteItem);
			setupMenuActions();
		}
	}

	private void addMenuItems(boolean showFavouriteItem) {

		if (showFavouriteItem) {
			ChannelFavorites channelFavorites = new ChannelFavorites(context);

			// Only one of add or remove is offered, chosen from the favourite state when the menu
			// is built.
			if (channelFavorites.isFavorite(this.channel.getId())) {
				this.popupMenu.getMenu().add(
						context.getString(R.string.txt_remove_favourite));
			} else {
				this.popupMenu.getMenu().add(
						context.getString(R.string.txt_add_favourite));
			}
		}

		this.popupMenu.getMenu().add(
				context.getString(R.string.txt_view_tv_schedule));
	}

	private void setupMenuActions() {
		this.popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				final ChannelFavorites channelFavorites = new ChannelFavorites(context);
				// Items are added without IDs, so the title text is the only key; the branches
				// below match it against the same string resources used to create the items.
				String itemTitle = item.getTitle().toString();

				if (itemTitle
						.equalsIgnoreCase(context
								.getString(R.string.txt_add_favourite))) {
					addFavourite(channelFavorites);
				} else if (itemTitle
						.equalsIgnoreCase(context
								.getString(R.string.txt_view_tv_schedule))) {
					AppUtils.loadChannelSchedule(context, channel);
				} else if (itemTitle
						.equalsIgnoreCase(context
								.getString(R.string.txt_remove_favourite))) {
					// The context must be a MainActivity here and in addFavourite, or the cast
					// that refreshes the list throws ClassCastException.
					channelFavorites.removeChannel(channel.getId());

					// Refresh Channel List
					((MainActivity) context).removeChannel(channel);
				}

				return true;
			}

		});
		this.popupMenu.show();
	}

	private void addFavourite(ChannelFavorites channelFavorites) {
		if (channelFavorites == null) {
			channelFavorites = new ChannelFavorites(context);
		}
		// The state is checked again, so a channel that is already a favourite gets a toast
		// instead of being added twice.
		if (channelFavorites.isFavorite(this.channel.getId())) {
			Toast.makeText(context,
					context.getString(R.string.txt_exist_favourite_channel),
					Toast.LENGTH_SHORT).show();
		} else {
			channelFavorites.addChannel(this.channel.getId());

			// Refresh Channel List
			((MainActivity)context).addChannel(channel);

			// The resource text is used as a format string; the channel title fills its
			// placeholder.
			String message = String.format(Locale.ENGLISH,
					context.getString(R.string.txt_add_favourite_channel_successful),
					channel.getTitle());
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}
}
