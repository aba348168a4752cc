/*
 * Carries a name, a description, a long and a list of image strings between screens through a
 * Parcel. The Parcel constructor reads exactly what writeToParcel writes, in the same order. The
 * alias accessors at the end expose the same fields under other names, so setTime and setProductId
 * write one shared field.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ComponentSupplyInfo implements Parcelable {
	public static final Parcelable.Creator<ComponentSupplyInfo> CREATOR = new Parcelable.Creator<ComponentSupplyInfo>() {
		@Override
		public ComponentSupplyInfo createFromParcel(Parcel source) {
			return new ComponentSupplyInfo(source);
		}

		@Override
		public ComponentSupplyInfo[] newArray(int size) {
			return new ComponentSupplyInfo[size];
		}
	};
	private String name;
	private String description;
	private long time;
	private ArrayList<String> images;

	public ComponentSupplyInfo() {

	}

	/**
	 * A null images list comes back as null, because writeStringList records a null list and
	 * createStringArrayList then returns null.
	 */
	protected ComponentSupplyInfo(Parcel in) {
		this.name = in.readString();
		this.description = in.readString();
		this.time = in.readLong();
		this.images = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeLong(this.time);
		dest.writeStringList(this.images);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show in this object. getDeleteImageIds
	 * hands out the same list.
	 */
	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	// The publish screen and the save request use these names: the name is the title, the
	// description the info, time the product id and images the ids of images to delete.
	public String getTitle() {
		return name;
	}

	public String getInfo() {
		return description;
	}

	public long getProductId() {
		return time;
	}

	public void setProductId(long productId) {
		this.time = productId;
	}

	public ArrayList<String> getDeleteImageIds() {
		return images;
	}
}
