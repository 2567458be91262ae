package com.elvato.flytv.model;

/**
 * A channel category (a tab on the home screen).
 */
public class Category {
	private int id;
	private String title;

	public Category(int id, String title, String image, String description) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return title;
	}
}
