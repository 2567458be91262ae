package com.elvato.flytv.http;

/**
 * A request parameter. A null value (a device with no telephony id) is sent as "".
 */
public class NameValuePair {
	private String name;
	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
