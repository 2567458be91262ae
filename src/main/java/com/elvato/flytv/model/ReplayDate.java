/*
 * Pairs a day number with its display label and carries both through a Parcel. The int is written
 * before the string so that the Parcel constructor, reached through CREATOR, can read them back in
 * the same order.
 */
package com.elvato.flytv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplayDate implements Parcelable {
	private int day;

	private String label;
	
	public ReplayDate() {
		super();
	}
	
	public ReplayDate(int day, String label) {
		this.day = day;
		this.label = label;
	}

	public int getDay() {
		return day;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The reads must follow the order used in writeToParcel exactly; swapping them would misread
	 * the data.
	 */
	public ReplayDate(Parcel in) {
		day = in.readInt();
		label = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(day);
		out.writeString(label);
	}

	public static final Parcelable.Creator<ReplayDate> CREATOR = new Parcelable.Creator<ReplayDate>() {
		@Override
		public ReplayDate createFromParcel(Parcel parcel) {
			return new ReplayDate(parcel);
		}

		@Override
		public ReplayDate[] newArray(int size) {
			return new ReplayDate[size];
		}
	};

}
