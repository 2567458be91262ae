package com.elvato.flytv.model;

/**
 * A site of the menu's site list. Type 1 opens in the app's web page, others as an outside link.
 */
public class SiteItem {
	private int type;
	private String icon;
	private String title;
	private String url;

	public SiteItem(int type, String icon, String title, String url) {
		this.type = type;
		this.icon = icon;
		this.title = title;
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public String getIconUrl() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
