/*
 * Only getters are exposed, so both values are fixed at construction; the no-argument constructor
 * leaves both null.
 */
package com.elvato.flytv.model.pair;

public class StringPair {
	
	private String key;
	
	private String value;
	
	public StringPair() {
		super();
	}
	
	public StringPair(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

}
