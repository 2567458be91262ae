/*
 * Shows ReplayCategory entries using the same item_channel layout as the channel menu list,
 * filling name, description and picture. getView recycles rows through a ViewHolder tag. It loads
 * the picture through the shared ImageLoader with the application's display options and hides the
 * layout's menu icon.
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
import com.elvato.flytv.model.ReplayCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReplayCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<ReplayCategory> items = new ArrayList<ReplayCategory>();

	public ReplayCategoryAdapter(Context context, List<ReplayCategory> items) {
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
		return getCategory(pos);
	}

	public ReplayCategory getCategory(int pos) {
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
			// Reuses the channel row layout, so every id looked up below must exist in
			// item_channel.
			layoutView = inflater.inflate(R.layout.item_channel, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) layoutView
					.findViewById(R.id.text_name);
			holder.descriptionText = (TextView) layoutView
					.findViewById(R.id.text_description);
			holder.channelImage = (ImageView) layoutView
					.findViewById(R.id.image_channel);
			holder.menuImage = (ImageView) layoutView
					.findViewById(R.id.image_menu);
			layoutView.setTag(holder);
		} else {
			holder = (ViewHolder) layoutView.getTag();
		}
		ReplayCategory item = getCategory(pos);
		if (item == null) {
			return null;
		}
		// Concatenation turns a null picture into the string "null".
		String categoryPicture = item.getPicture() + "";
		holder.nameText.setText(Html.fromHtml(item.getName() + ""));
		holder.descriptionText.setText(Html.fromHtml(item.getDescription() + ""));
		ImageLoader.getInstance().displayImage(categoryPicture,
				holder.channelImage,
				AppController.getInstance().getDisplayOptions());
		// A TextView marquee only runs while the view is selected, so this lets the description
		// scroll if the layout gives it marquee ellipsizing.
		holder.descriptionText.setSelected(true);
		// Hidden on each bind because the shared channel layout carries a menu icon that category
		// rows do not show.
		holder.menuImage.setVisibility(View.GONE);
		return layoutView;
	}

	static class ViewHolder {
		private ImageView channelImage;
		private ImageView menuImage;
		private TextView nameText;
		private TextView descriptionText;
	}
}
