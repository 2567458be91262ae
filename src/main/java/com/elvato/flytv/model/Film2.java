package com.elvato.flytv.model;

/**
 * Plain film record, not Parcelable. Only title and poster can change after construction; the id,
 * summary, cast, genre, flag and link stay fixed.
 */
public class Film2 {
	private int filmId;

	private String title;

	private String poster;

	private String summary;

	private String cast;

	private String genre;

	private boolean featured;

	private String link;

	public Film2() {
		super();
	}

	public Film2(int filmId, String title, String poster, String summary, String cast, String genre,
			boolean featured, String link) {
		this.filmId = filmId;
		this.title = title;
		this.poster = poster;
		this.summary = summary;
		this.cast = cast;
		this.genre = genre;
		this.featured = featured;
		this.link = link;
	}

	public int getFilmId() {
		return filmId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getSummary() {
		return summary;
	}

	public String getCast() {
		return cast;
	}
	
	public boolean isFeatured() {
		return featured;
	}
	
	public String getLink() {
		return link;
	}
}
