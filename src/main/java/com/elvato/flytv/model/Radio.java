/*
 * Holds one radio channel exactly as passed to the constructor and returns each field unchanged.
 * getName, getPicture and getUrl give back the channel name, the image URI and the channel link in
 * the form the server sent it.
 */
package com.elvato.flytv.model;

/**
 * A radio channel. The link is stored as the server sends it (reversed Base64).
 */
public class Radio {
	private int id;
	private String channelName;
	private String imageUri;
	private String channelLink;
	private String description;

	public Radio(int id, String channelName, String imageUri, String channelLink, String description) {
		this.id = id;
		this.channelName = channelName;
		this.imageUri = imageUri;
		this.channelLink = channelLink;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return channelName;
	}

	public String getPicture() {
		return imageUri;
	}

	public String getUrl() {
		return channelLink;
	}

	public String getDescription() {
		return description;
	}
}
