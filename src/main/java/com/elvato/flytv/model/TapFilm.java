/*
 * Holds one episode's title and link and passes them between Android components as a Parcelable,
 * with getName as a second name for getTitle.
 */
package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of a film series: its title and its link.
 */
public class TapFilm implements Parcelable {
	private String title;
	private String link;

	public TapFilm(String title, String link) {
		this.title = title;
		this.link = link;
	}

	public TapFilm(Parcel in) {
		// Reads title then link, the order writeToParcel writes them; swapping either order would
		// give an episode its link as its title.
		this(in.readString(), in.readString());
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getLink() {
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
	}

	public static final Parcelable.Creator<TapFilm> CREATOR = new Parcelable.Creator<TapFilm>() {
		@Override
		public TapFilm createFromParcel(Parcel parcel) {
			return new TapFilm(parcel);
		}

		@Override
		public TapFilm[] newArray(int size) {
			return new TapFilm[size];
		}
	};
}
