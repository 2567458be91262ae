/*
 * Click and long-click callbacks, each given the view and its channel.
 */
package com.elvato.flytv.listener;

import android.view.View;

import com.elvato.flytv.model.Channel;

public interface ChannelActionListener {
	void onChannelClick(View view, Channel channel);
	
	void onChannelLongClick(View view, Channel channel);
}
