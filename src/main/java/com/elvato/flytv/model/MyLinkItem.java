package com.elvato.flytv.model;

/**
 * A link resolver from the config: links starting with the prefix are resolved through the API
 * URL. Type 1 answers with the stream URL, type 2 with scrape instructions.
 */
public class MyLinkItem {
	private int type;
	private String param;
	private String link;

	public MyLinkItem(int type, String param, String link) {
		this.type = type;
		this.param = param;
		this.link = link;
	}

	public int getType() {
		return type;
	}

	public String getPrefix() {
		return param;
	}

	public String getApiUrl() {
		return link;
	}
}
