/*
 * Lists MenuEntry names in item_popup_menu rows and marks one position as selected. The selection
 * is a single index held in the adapter. setSelectedPosition records it, and getView compares each
 * row's position against it, setting the root layout's selected state and showing the check image
 * only for the match.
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
import com.elvato.flytv.model.MenuEntry;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuAdapter extends BaseAdapter {

	private Context context;
	private List<MenuEntry> items = new ArrayList<MenuEntry>();
	/**
	 * -1 matches no position, so no row is marked until a position is set.
	 */
	private int selectedPosition = -1;

	public PopupMenuAdapter(Context context, List<MenuEntry> items) {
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
		return getMenuItem(pos);
	}

	public MenuEntry getMenuItem(int pos) {
		return items == null ? null : items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Only stores the index; rows already on screen change when they are next bound, for example
	 * after notifyDataSetChanged. A position past the end simply matches nothing.
	 */
	public void setSelectedPosition(int pos) {
		this.selectedPosition = pos;
	}

	@Override
	public View getView(int pos, View layoutView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.item_popup_menu, parent,
					false);
			holder = new ViewHolder();
			holder.rootLayout = (RelativeLayout) layoutView
					.findViewById(R.id.layout_root);
			holder.nameText = (TextView) layoutView
					.findViewById(R.id.textview_name);
			holder.selectedImage = (ImageView) layoutView
					.findViewById(R.id.image_view_selected);
			layoutView.setTag(holder);
		} else {
			holder = (ViewHolder) layoutView.getTag();
		}
		MenuEntry item = getMenuItem(pos);
		if (item == null) {
			return null;	
		}
		holder.nameText.setText(Html.fromHtml(item.getName() + ""));
		
		// Both branches run on every bind because rows are recycled; without the else, a reused
		// view would keep the previous row's selected look and check image.
		if(selectedPosition == pos){
			holder.rootLayout.setSelected(true);
			holder.selectedImage.setVisibility(View.VISIBLE);
		}else{
			holder.rootLayout.setSelected(false);
			holder.selectedImage.setVisibility(View.GONE);
		}
		return layoutView;
	}

	static class ViewHolder {
		private RelativeLayout rootLayout;
		private TextView nameText;
		private ImageView selectedImage;
	}
}
