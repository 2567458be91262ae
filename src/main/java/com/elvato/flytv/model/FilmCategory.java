/*
 * Holds a category id and name and lets Android pass them between components as a Parcel.
 * writeToParcel writes the id and then the name, and the Parcel constructor reads them back in
 * that same order.
 */
package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilmCategory implements Parcelable {
	private int categoryId;

	private String categoryName;

	public FilmCategory() {
		super();
	}

	public FilmCategory(Parcel in) {
		categoryId = in.readInt();
		categoryName = in.readString();
	}

	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(categoryId);
		out.writeString(categoryName);
	}

	public static final Parcelable.Creator<FilmCategory> CREATOR = new Parcelable.Creator<FilmCategory>() {
		@Override
		public FilmCategory createFromParcel(Parcel parcel) {
			return new FilmCategory(parcel);
		}

		@Override
		public FilmCategory[] newArray(int size) {
			return new FilmCategory[size];
		}
	};

}
