/*
 * Holds one express trace step as three strings. The setters take their names from the AcceptTime,
 * AcceptStation and Remark keys, while the getters use time, content and description, so
 * setAcceptStation is read back through getContent and setRemark through getDescription. It is
 * Parcelable: writeToParcel and the Parcel constructor move the three strings in the same order,
 * and that order must be kept when fields are added.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物流轨迹: one step of the express trace (time, station, remark).
 */
public class TraceInfo implements Parcelable {
    /**
     * The time is kept as the text it arrives as; this class never parses it into a date.
     */
    private String time;//AcceptTime
    private String content;//AcceptStation
    private String description;//Remark

    public TraceInfo() {
    }

    /**
     * Reads time, content and description in the order writeToParcel writes them; swapping two
     * reads would silently swap the values.
     */
    protected TraceInfo(Parcel in) {
        this.time = in.readString();
        this.content = in.readString();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order mirrors the Parcel constructor; adding a field means adding it at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeString(this.description);
    }

    public static final Parcelable.Creator<TraceInfo> CREATOR = new Parcelable.Creator<TraceInfo>() {
        public TraceInfo createFromParcel(Parcel source) {
            return new TraceInfo(source);
        }

        public TraceInfo[] newArray(int size) {
            return new TraceInfo[size];
        }
    };

    public String getTime() {
        return time;
    }

    public void setAcceptTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setAcceptStation(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setRemark(String description) {
        this.description = description;
    }

}
