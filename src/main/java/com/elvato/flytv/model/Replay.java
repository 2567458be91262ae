/*
 * Carries a replay's title, link and thumbnail between Android components as a Parcelable.
 * writeToParcel writes the three strings, and CREATOR rebuilds the object through the Parcel
 * constructor. getName and getTitle return the same title.
 */
package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replay video: title, link and thumbnail. getUrl is the same link as getLink.
 */
public class Replay implements Parcelable {
	private String title;
	private String link;
	private String thumbnail;

	public Replay(int id, String title, String link, String thumbnail, String description) {
		this.title = title;
		this.link = link;
		this.thumbnail = thumbnail;
	}

	/**
	 * Reads title, link and thumbnail in the order writeToParcel wrote them. Java evaluates
	 * arguments left to right, so each read lands in the matching parameter; reordering either
	 * side would swap fields.
	 */
	public Replay(Parcel in) {
		this(0, in.readString(), in.readString(), in.readString(), null);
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
		out.writeString(title);
		out.writeString(link);
		out.writeString(thumbnail);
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
