package com.elvato.flytv.model;

/**
 * The user agent and pattern the player uses to read a page's stream link; both may be null.
 */
public class Credentials {
	private String userAgent;
	private String pattern;

	public Credentials(String userAgent, String pattern) {
		this.userAgent = userAgent;
		this.pattern = pattern;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getPattern() {
		return pattern;
	}
}
