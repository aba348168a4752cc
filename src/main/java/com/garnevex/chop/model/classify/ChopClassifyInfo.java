/*
 * Holds the whole-vehicle panel's filter choices on top of the shared ClassifyInfo state and
 * carries them through a Parcel. The base class writes and reads its selected items and location
 * first, then this class appends its five ints. writeToParcel and the Parcel constructor must
 * therefore keep the same order on both levels.
 */
package com.garnevex.chop.model.classify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 整车筛选条件: trade (sale way), accident, scrapped, aptitude and one-key-post filters.
 */
public class ChopClassifyInfo extends ClassifyInfo {
    /**
     * All five filters start at -1, the same not-set value the base uses for location, so a fresh
     * instance applies no extra filter.
     */
    private int tradeStatus = -1;//交易方式
    private int accidentStatus = -1;//是否事故
    private int scrappedStatus = -1;//是否报废
    private int aptitudeStatus = -1;//是否有资质
    private int oneKeyPost = -1;//一键发布

    public ChopClassifyInfo() {
    }

    /**
     * super(in) must run first because the base fields sit at the front of the Parcel. Reading one
     * int out of turn would shift every later value; for example, accidentStatus would receive
     * tradeStatus.
     */
    protected ChopClassifyInfo(Parcel in) {
        super(in);
        this.tradeStatus = in.readInt();
        this.accidentStatus = in.readInt();
        this.scrappedStatus = in.readInt();
        this.aptitudeStatus = in.readInt();
        this.oneKeyPost = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.tradeStatus);
        dest.writeInt(this.accidentStatus);
        dest.writeInt(this.scrappedStatus);
        dest.writeInt(this.aptitudeStatus);
        dest.writeInt(this.oneKeyPost);
    }

    public static final Parcelable.Creator<ChopClassifyInfo> CREATOR = new Parcelable.Creator<ChopClassifyInfo>() {
        public ChopClassifyInfo createFromParcel(Parcel source) {
            return new ChopClassifyInfo(source);
        }

        public ChopClassifyInfo[] newArray(int size) {
            return new ChopClassifyInfo[size];
        }
    };

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public int getAccidentStatus() {
        return accidentStatus;
    }

    public void setAccidentStatus(int accidentStatus) {
        this.accidentStatus = accidentStatus;
    }

    public int getScrappedStatus() {
        return scrappedStatus;
    }

    public void setScrappedStatus(int scrappedStatus) {
        this.scrappedStatus = scrappedStatus;
    }

    public int getAptitudeStatus() {
        return aptitudeStatus;
    }

    public void setAptitudeStatus(int aptitudeStatus) {
        this.aptitudeStatus = aptitudeStatus;
    }

    public int getOneKeyPost() {
        return oneKeyPost;
    }

    public void setOneKeyPost(int oneKeyPost) {
        this.oneKeyPost = oneKeyPost;
    }
}
