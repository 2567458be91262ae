package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A film. A series (isFilmBo) carries its episodes; the episode list may be null.
 */
public class Film implements Parcelable {
	private int id;
	private String thumbnail;
	private String title;
	private String description;
	private String link;
	private String content;
	private ArrayList<TapFilm> tapFilms;
	private boolean isFilmBo;

	public Film(int id, String thumbnail, String title, String description, String link, String content,
			ArrayList<TapFilm> tapFilms, boolean isFilmBo) {
		this.id = id;
		this.thumbnail = thumbnail;
		this.title = title;
		this.description = description;
		this.link = link;
		this.content = content;
		this.tapFilms = tapFilms;
		this.isFilmBo = isFilmBo;
	}

	public Film(Parcel in) {
		this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
				in.createTypedArrayList(TapFilm.CREATOR), in.readInt() == 1);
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

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return thumbnail;
	}

	public String getLink() {
		return link;
	}

	public String getContent() {
		return content;
	}

	public boolean hasEpisodes() {
		return isFilmBo;
	}

	public ArrayList<TapFilm> getEpisodes() {
		return tapFilms;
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
		out.writeString(link);
		out.writeString(content);
		out.writeTypedList(tapFilms);
		out.writeInt(isFilmBo ? 1 : 0);
	}

	public static final Parcelable.Creator<Film> CREATOR = new Parcelable.Creator<Film>() {
		@Override
		public Film createFromParcel(Parcel parcel) {
			return new Film(parcel);
		}

		@Override
		public Film[] newArray(int size) {
			return new Film[size];
		}
	};
}
