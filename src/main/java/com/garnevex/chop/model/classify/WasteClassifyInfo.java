/*
 * Adds the waste panel's trade-type and type filters to the shared ClassifyInfo state and writes
 * them to a Parcel after the base fields.
 */
package com.garnevex.chop.model.classify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 废料筛选条件: trade type and category type filters.
 */
public class WasteClassifyInfo extends ClassifyInfo {
    /**
     * Both default to -1, the not-set value shared with the base location.
     */
    private int tradeType = -1;//交易方式
    private int type = -1;//类型

    public WasteClassifyInfo() {
    }

    protected WasteClassifyInfo(Parcel in) {
        // Reads the base fields first, then tradeType and type in the order writeToParcel wrote
        // them.
        super(in);
        this.tradeType = in.readInt();
        this.type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.tradeType);
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<WasteClassifyInfo> CREATOR = new Parcelable.Creator<WasteClassifyInfo>() {
        public WasteClassifyInfo createFromParcel(Parcel source) {
            return new WasteClassifyInfo(source);
        }

        public WasteClassifyInfo[] newArray(int size) {
            return new WasteClassifyInfo[size];
        }
    };

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
