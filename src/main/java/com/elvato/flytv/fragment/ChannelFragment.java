/*
 * Lists the channels passed in the "channel_list" argument and opens the player for a tapped
 * channel. onCreateView reads the list, builds the ListView and its adapter, then wires the
 * listeners; the adapter must exist before setupListeners, which registers the adapter's
 * channel-select callback that opens a context menu. Tapping a row hides the keyboard, shows a
 * toast for a channel with no URL, and otherwise launches PlayerActivity with the channel bundled.
 */
package com.elvato.flytv.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvato.flytv.R;
import com.elvato.flytv.adapter.ChannelListAdapter;
import com.elvato.flytv.activity.BaseActivity;
import com.elvato.flytv.activity.PlayerActivity;
import com.elvato.flytv.application.AppController;
import com.elvato.flytv.listener.ChannelSelectListener;
import com.elvato.flytv.model.Channel;
import com.elvato.flytv.util.ChannelContextMenu;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChannelFragment extends Fragment {
	private View rootView;
	private List<Channel> channels;
	private List<Channel> displayChannels;
	private ListView listView;
	private ChannelListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_channel_list, container, false);
		// Arguments must be set before the view is created, because this reads them without a null
		// check; a missing list makes the fragment return no view.
		channels = getArguments().getParcelableArrayList("channel_list");
		if (channels == null) {
			return null;
		}
		displayChannels = new ArrayList<Channel>();
		displayChannels.addAll(channels);
		setupListView();
		setupAdapter();
		setupListeners();
		return rootView;
	}

	private void setupListView() {
		listView = (ListView) rootView.findViewById(R.id.listview_content);
		int sdkVersion = AppController.getInstance().getSdkVersion();
		// Fast scroll is on for every API level except the three Honeycomb releases.
		if (sdkVersion != Build.VERSION_CODES.HONEYCOMB && sdkVersion != Build.VERSION_CODES.HONEYCOMB_MR1 && sdkVersion != Build.VERSION_CODES.HONEYCOMB_MR2) {
			listView.setFastScrollEnabled(true);
		} else {
			listView.setFastScrollEnabled(false);
		}

	}

	private void setupAdapter() {
		adapter = new ChannelListAdapter(getActivity(), channels);
		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
	}

	private void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseActivity activity = ((BaseActivity) getActivity());
				activity.hideKeyboardOnStart(getActivity());

				// Guards out-of-range positions: with 5 channels, a click at position 5 returns
				// without effect.
				if (channels == null || position >= channels.size()) {
					return;
				}

				Channel channel = channels.get(position);
				// The URL is trimmed first, so one made only of spaces also counts as missing.
				if (channel == null || channel.getUrl() == null || channel.getUrl().trim().length() == 0) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_updating_data), Toast.LENGTH_SHORT).show();
					return;
				}

				Bundle data = new Bundle();
				data.putParcelable("channel", channel);
				// The player receives the channel together with category type 0.
				data.putInt("category_type", 0);

				((BaseActivity) getActivity()).launchActivityWithExtras(getActivity(), PlayerActivity.class, data);
			}
		});
		// setupAdapter always runs before this, so adapter is set here unless that call order
		// changes.
		if (adapter != null) {
			adapter.setChannelClickListener(new ChannelSelectListener() {

				@Override
				public void onChannelSelected(View v, Channel selectedChannel) {
					new ChannelContextMenu(getActivity(), selectedChannel, v, true);
				}
			});
		}
	}

}
