package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV channel. The link is the keyed server list that StringCodec.decodeKeyed reads; callers name
 * it getLink, getLinks, getUrl or getStreamUrl. Two channels with the same id are equal.
 */
public class Channel implements Parcelable {
	private int id;
	private int categoryId;
	private String title;
	private String image;
	private String link;
	private String description;

	public Channel(int id, int categoryId, String title, String image, String link, String description,
			int channelScheduleId) {
		this.id = id;
		this.categoryId = categoryId;
		this.title = title;
		this.image = image;
		this.link = link;
		this.description = description;
	}

	public Channel(Parcel in) {
		this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), 0);
	}

	public int getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return image;
	}

	public String getPicture() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getLinks() {
		return link;
	}

	public String getUrl() {
		return link;
	}

	public String getStreamUrl() {
		return link;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Channel && ((Channel) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(categoryId);
		out.writeString(title);
		out.writeString(image);
		out.writeString(link);
		out.writeString(description);
	}

	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel parcel) {
			return new Channel(parcel);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
