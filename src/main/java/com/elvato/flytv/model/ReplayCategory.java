/*
 * Holds a category's id, thumbnail, title and description and carries them across Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must agree on the field
 * order, and CREATOR is the entry point Android uses to rebuild instances. getName and getTitle
 * both return the title.
 */
package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replay or TV show category.
 */
public class ReplayCategory implements Parcelable {
	private int id;
	private String thumbnail;
	private String title;
	private String description;

	public ReplayCategory(int id, String thumbnail, String title, String description) {
		this.id = id;
		this.thumbnail = thumbnail;
		this.title = title;
		this.description = description;
	}

	/**
	 * Reads the int id first, then thumbnail, title and description, mirroring writeToParcel.
	 * Arguments evaluate left to right, so the order of the reads is the order of the parameters.
	 */
	public ReplayCategory(Parcel in) {
		this(in.readInt(), in.readString(), in.readString(), in.readString());
	}

	public int getId() {
		return id;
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

	public String getPicture() {
		return thumbnail;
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
	}

	public static final Parcelable.Creator<ReplayCategory> CREATOR = new Parcelable.Creator<ReplayCategory>() {
		@Override
		public ReplayCategory createFromParcel(Parcel parcel) {
			return new ReplayCategory(parcel);
		}

		@Override
		public ReplayCategory[] newArray(int size) {
			return new ReplayCategory[size];
		}
	};
}
