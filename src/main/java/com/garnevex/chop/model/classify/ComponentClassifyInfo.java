/*
 * Adds the auto-parts panel's goods-source and sold-out filters to the shared ClassifyInfo state
 * and parcels them after the base fields.
 */
package com.garnevex.chop.model.classify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车配筛选条件: goods source (new / second hand) and sold-out filters.
 */
public class ComponentClassifyInfo extends ClassifyInfo {
    /**
     * Both start at -1 like the base location, meaning no filter chosen.
     */
    private int goodSource = -1;//货源
    private int soldout = -1;//是否售罄

    public ComponentClassifyInfo() {
    }

    protected ComponentClassifyInfo(Parcel in) {
        // Base fields come first in the Parcel, so super(in) must run before these two reads,
        // which follow the writeToParcel order of goodSource then soldout.
        super(in);
        this.goodSource = in.readInt();
        this.soldout = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.goodSource);
        dest.writeInt(this.soldout);
    }

    public static final Parcelable.Creator<ComponentClassifyInfo> CREATOR = new Parcelable.Creator<ComponentClassifyInfo>() {
        public ComponentClassifyInfo createFromParcel(Parcel source) {
            return new ComponentClassifyInfo(source);
        }

        public ComponentClassifyInfo[] newArray(int size) {
            return new ComponentClassifyInfo[size];
        }
    };

    public int getGoodSource() {
        return goodSource;
    }

    public void setGoodSource(int goodSource) {
        this.goodSource = goodSource;
    }

    public int getSoldout() {
        return soldout;
    }

    public void setSoldout(int soldout) {
        this.soldout = soldout;
    }
}
