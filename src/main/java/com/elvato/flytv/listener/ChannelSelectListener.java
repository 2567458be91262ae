/*
 * Single callback reporting the selected channel and its view.
 */
package com.elvato.flytv.listener;

import android.view.View;

import com.elvato.flytv.model.Channel;

public interface ChannelSelectListener {
	void onChannelSelected(View view, Channel channel);	
}
