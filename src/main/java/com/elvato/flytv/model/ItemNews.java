package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item. Content and date are filled in later, from the detail request, and may be null.
 */
public class ItemNews implements Parcelable {
	private int id;
	private String thumbnail;
	private String title;
	private String description;
	private String content;
	private String dateTime;

	public ItemNews(int id, String thumbnail, String title, String description) {
		this.id = id;
		this.thumbnail = thumbnail;
		this.title = title;
		this.description = description;
	}

	public ItemNews(Parcel in) {
		this(in.readInt(), in.readString(), in.readString(), in.readString());
		content = in.readString();
		dateTime = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getImage() {
		return thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(thumbnail);
		out.writeString(title);
		out.writeString(description);
		out.writeString(content);
		out.writeString(dateTime);
	}

	public static final Parcelable.Creator<ItemNews> CREATOR = new Parcelable.Creator<ItemNews>() {
		@Override
		public ItemNews createFromParcel(Parcel parcel) {
			return new ItemNews(parcel);
		}

		@Override
		public ItemNews[] newArray(int size) {
			return new ItemNews[size];
		}
	};
}
