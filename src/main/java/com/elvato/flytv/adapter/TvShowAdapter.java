/*
 * Shows Replay entries as item_tvshow rows with a name and a picture. getView inflates a row and
 * caches its two child views in a ViewHolder only when no recycled view is given. It then rebinds
 * the text and the image on every call, so a reused row never keeps the previous entry's content.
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
import com.elvato.flytv.model.Replay;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TvShowAdapter extends BaseAdapter {

	private Context context;
	private List<Replay> items = new ArrayList<Replay>();

	public TvShowAdapter(Context context, List<Replay> items) {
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
		return getReplay(pos);
	}

	public Replay getReplay(int pos) {
		// Null for a null list; otherwise List.get, which throws for an index outside 0..size-1.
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
			layoutView = inflater.inflate(R.layout.item_tvshow, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) layoutView
					.findViewById(R.id.text_name);
			holder.channelImage = (ImageView) layoutView
					.findViewById(R.id.image_channel);
			layoutView.setTag(holder);
		} else {
			holder = (ViewHolder) layoutView.getTag();
		}
		Replay item = getReplay(pos);
		if (item == null) {
			// A null element yields a null row rather than a view.
			return null;
		}
		// A null picture becomes the text "null"; the image is loaded asynchronously through the
		// shared ImageLoader with the application's display options.
		String replayPicture = item.getPicture() + "";
		holder.nameText.setText(Html.fromHtml(item.getName() + ""));
		ImageLoader.getInstance().displayImage(replayPicture,
				holder.channelImage, AppController.getInstance().getDisplayOptions());

		return layoutView;
	}

	static class ViewHolder {
		private ImageView channelImage;
		private TextView nameText;
	}
}
