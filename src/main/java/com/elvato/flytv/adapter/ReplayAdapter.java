/*
 * Binds Replay entries to item_replay rows that show only the name, parsed as HTML. Recycled rows
 * keep their single TextView in a ViewHolder tag, so findViewById runs only when a row is first
 * inflated.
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
import com.elvato.flytv.model.Replay;

import java.util.ArrayList;
import java.util.List;

public class ReplayAdapter extends BaseAdapter {

	private Context context;
	private List<Replay> items = new ArrayList<Replay>();

	public ReplayAdapter(Context context, List<Replay> items) {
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
		// Null for a null list; otherwise List.get, which throws for an out-of-range index.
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
			layoutView = inflater.inflate(R.layout.item_replay, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) layoutView
					.findViewById(R.id.text_name);
			layoutView.setTag(holder);
		} else {
			holder = (ViewHolder) layoutView.getTag();
		}
		Replay item = getReplay(pos);
		if (item == null) {
			// A null element in the list yields a null row rather than a view.
			return null;
		}
		holder.nameText.setText(Html.fromHtml(item.getName() + ""));

		return layoutView;
	}

	static class ViewHolder {
		private TextView nameText;
	}
}
