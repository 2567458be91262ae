/*
 * Carries a channel id, version code, name and url through a Parcel. writeToParcel writes two ints
 * and then two strings, and CREATOR rebuilds the object through the Parcel constructor, which
 * reads them in the same sequence.
 */
package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateChannel implements Parcelable {
	private int channelId;

	private int versionCode;
	
	private String name;

	private String url;

	public UpdateChannel() {
		super();
	}

	/**
	 * Any new field has to go in at the same position here and in writeToParcel.
	 */
	public UpdateChannel(Parcel in) {
		channelId = in.readInt();
		versionCode = in.readInt();
		name = in.readString();
		url = in.readString();
	}

	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(channelId);
		out.writeInt(versionCode);
		out.writeString(name);
		out.writeString(url);
	}

	public static final Parcelable.Creator<UpdateChannel> CREATOR = new Parcelable.Creator<UpdateChannel>() {
		@Override
		public UpdateChannel createFromParcel(Parcel parcel) {
			return new UpdateChannel(parcel);
		}

		@Override
		public UpdateChannel[] newArray(int size) {
			return new UpdateChannel[size];
		}
	};

}
