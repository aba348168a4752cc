/*
 * Base for the panel-specific filter types: keeps the chosen classify items and the location, and
 * writes them at the head of every subclass Parcel.
 */
package com.garnevex.chop.model.classify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.bid.ClassifyFilter;

/**
 * Filter state shared by the chop, component and waste classify panels. An int filter of -1 means
 * "not set" and is left out of the request.
 */
public abstract class ClassifyInfo implements Parcelable, ClassifyFilter {
    /**
     * Null until set; writeTypedList writes a null list as a marker and createTypedArrayList gives
     * null back, so a restored copy keeps null rather than an empty list.
     */
    private List<ClassifyItemInfo> itemInfos;//已选的分类项
    private int location = -1;//地区，-1 不限

    public ClassifyInfo() {
    }

    /**
     * Reads the shared fields; subclasses read theirs after, in their writeToParcel order.
     */
    protected ClassifyInfo(Parcel in) {
        this.itemInfos = in.createTypedArrayList(ClassifyItemInfo.CREATOR);
        this.location = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the order the Parcel constructor reads.
        dest.writeTypedList(this.itemInfos);
        dest.writeInt(this.location);
    }

    public List<ClassifyItemInfo> getItemInfos() {
        return itemInfos;
    }

    public void setItemInfos(List<ClassifyItemInfo> itemInfos) {
        this.itemInfos = itemInfos;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
