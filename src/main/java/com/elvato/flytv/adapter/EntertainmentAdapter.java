/*
 * Shows EntertainmentItem entries in cells from item_entertainment, each with an HTML-rendered
 * name, an icon and a background taken from drawable resource ids held by the item, so nothing is
 * fetched over the network. Cells are recycled through a holder kept in the view tag, and the
 * adapter sets no click handlers.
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
import com.elvato.flytv.model.EntertainmentItem;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentAdapter extends BaseAdapter {
	private Context context;
	private List<EntertainmentItem> items = new ArrayList<EntertainmentItem>();
	/**
	 * Holder for the cell in the current getView call, replaced on each call.
	 */
	private EntertainmentHolder holder = null;

	public EntertainmentAdapter(Context context, List<EntertainmentItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return (this.items == null) ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	public EntertainmentItem getEntry(int position) {
		// Returns null only for a null list; a position past the end throws
		// IndexOutOfBoundsException.
		return (this.items == null) ? null : this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_entertainment, parent, false);

			holder = new EntertainmentHolder();
			holder.layoutRoot = (RelativeLayout) convertView.findViewById(R.id.layout_root);
			holder.name = (TextView) convertView.findViewById(R.id.text_name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else {
			holder = (EntertainmentHolder) convertView.getTag();
		}
		final EntertainmentItem item = getEntry(position);
		if (item == null) {
			convertView = null;
		} else {
			holder.name.setText(Html.fromHtml(item.getName() + ""));
			// Both resources are set on every bind, because a recycled cell still carries the
			// image and background of the item it showed before.
			holder.image.setImageResource(item.getImageResource());
			holder.layoutRoot.setBackgroundResource(item.getBackgroundResource());
		}
		return convertView;
	}

	static class EntertainmentHolder {
		private RelativeLayout layoutRoot;
		private TextView name;
		private ImageView image;
	}
}
