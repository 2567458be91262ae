package com.elvato.flytv.model;

/**
 * A server of the player's server menu: its label and its URL.
 */
public class MenuEntry {
	private String name;
	private String url;

	public MenuEntry(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
