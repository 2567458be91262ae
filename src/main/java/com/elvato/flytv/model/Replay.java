package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replay video: title, link, thumbnail and description. getUrl is the same link as getLink.
 */
public class Replay implements Parcelable {
	private int id;
	private String title;
	private String link;
	private String thumbnail;
	private String description;

	public Replay(int id, String title, String link, String thumbnail, String description) {
		this.id = id;
		this.title = title;
		this.link = link;
		this.thumbnail = thumbnail;
		this.description = description;
	}

	public Replay(Parcel in) {
		this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	public String getName() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return thumbnail;
	}

	public String getLink() {
		return link;
	}

	public String getUrl() {
		return link;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(title);
		out.writeString(link);
		out.writeString(thumbnail);
		out.writeString(description);
	}

	public static final Parcelable.Creator<Replay> CREATOR = new Parcelable.Creator<Replay>() {
		@Override
		public Replay createFromParcel(Parcel parcel) {
			return new Replay(parcel);
		}

		@Override
		public Replay[] newArray(int size) {
			return new Replay[size];
		}
	};
}
