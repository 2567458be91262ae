/*
 * Lists ReplayDate entries as item_replay_date rows, setting each row's text from the item's label
 * parsed as HTML. A recycled row carries its TextView in a ViewHolder tag, so only a fresh inflate
 * pays for findViewById.
 */
package com.elvato.flytv.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvato.flytv.R;
import com.elvato.flytv.model.ReplayDate;

import java.util.ArrayList;
import java.util.List;

public class ReplayDateAdapter extends BaseAdapter {

	private Context context;
	private List<ReplayDate> items = new ArrayList<ReplayDate>();

	public ReplayDateAdapter(Context context, List<ReplayDate> items) {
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
		return getDate(pos);
	}

	public ReplayDate getDate(int pos) {
		// Returns null for a null list; List.get throws for an index outside the list.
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
			layoutView = inflater.inflate(R.layout.item_replay_date, parent,
					false);
			holder = new ViewHolder();
			holder.nameText = (TextView) layoutView
					.findViewById(R.id.text_name);
			layoutView.setTag(holder);
		} else {
			holder = (ViewHolder) layoutView.getTag();
		}
		ReplayDate item = getDate(pos);
		if (item == null) {
			return null;
		}
		// Html.fromHtml lets markup in the label render as styled text; a null label shows as
		// "null".
		holder.nameText.setText(Html.fromHtml(item.getLabel() + ""));

		return layoutView;
	}

	static class ViewHolder {
		private TextView nameText;
	}
}
