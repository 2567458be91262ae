/*
 * Presents Radio stations as item_radio rows with name, description, picture and a playing
 * indicator. The adapter keeps the id of one selected radio, and getView matches each row's item
 * id against it. As a result, the indicator follows the station rather than its position in the
 * list. Rows are recycled through a ViewHolder stored as the view tag.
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
import com.elvato.flytv.model.Radio;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends BaseAdapter {

	private Context context;
	private List<Radio> items = new ArrayList<Radio>();
	/**
	 * -1 means no station is marked, unless some Radio really has id -1.
	 */
	private int selectedRadioId = -1;

	public RadioAdapter(Context context, List<Radio> items) {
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
		return getRadio(pos);
	}

	public Radio getRadio(int pos) {
		return items == null ? null : items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Stores the id only; visible rows update when the list rebinds them.
	 */
	public void setSelectedRadioId(int radioId) {
		this.selectedRadioId = radioId;
	}

	@Override
	public View getView(int pos, View layoutView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.item_radio, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) layoutView
					.findViewById(R.id.text_name);
			viewHolder.playingImage = (ImageView) layoutView
					.findViewById(R.id.image_playing);
			viewHolder.descriptionText = (TextView) layoutView
					.findViewById(R.id.text_description);
			viewHolder.channelImage = (ImageView) layoutView
					.findViewById(R.id.image_channel);
			layoutView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) layoutView.getTag();
		}
		Radio item = getRadio(pos);
		if (item == null) {
			return null;
		}
		// A null picture becomes "null" through the string concatenation before it reaches the
		// ImageLoader.
		String channelPicture = item.getPicture() + "";
		viewHolder.nameText.setText(Html.fromHtml(item.getName() + ""));
		viewHolder.descriptionText.setText(Html.fromHtml(item.getDescription() + ""));
		ImageLoader.getInstance().displayImage(channelPicture,
				viewHolder.channelImage,
				AppController.getInstance().getDisplayOptions());

		// Compared by id, so the same station stays marked after the list is reordered; the else
		// branch clears an icon left on a recycled row.
		if (selectedRadioId == item.getId()) {
			viewHolder.playingImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.playingImage.setVisibility(View.GONE);
		}

		return layoutView;
	}

	static class ViewHolder {
		private ImageView channelImage;
		private ImageView playingImage;
		private TextView nameText;
		private TextView descriptionText;
	}
}
