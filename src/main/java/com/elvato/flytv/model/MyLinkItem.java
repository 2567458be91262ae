package com.elvato.flytv.model;

/**
 * A link resolver from the config: links starting with the prefix are resolved through the API
 * URL. Type 1 answers with the stream URL, type 2 with scrape instructions.
 */
public class MyLinkItem {
	private int type;
	private String prefix;
	private String apiUrl;

	public MyLinkItem(int type, String prefix, String apiUrl) {
		this.type = type;
		this.prefix = prefix;
		this.apiUrl = apiUrl;
	}

	public int getType() {
		return type;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getApiUrl() {
		return apiUrl;
	}
}
