package com.elvato.flytv.model;

/**
 * A tile of the entertainment screen: its type, name, icon and background resources.
 */
public class EntertainmentItem {
	private int type;
	private String name;
	private int imageResource;
	private int backgroundResource;

	public EntertainmentItem(int type, String name, int imageResource, int backgroundResource) {
		this.type = type;
		this.name = name;
		this.imageResource = imageResource;
		this.backgroundResource = backgroundResource;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getImageResource() {
		return imageResource;
	}

	public int getBackgroundResource() {
		return backgroundResource;
	}
}
