/*
 * Carries one home-page activity entry: id, key, title, image URL, info text and link URL. It is
 * built by annotation-driven JSON mapping or from a Parcel. The Parcel constructor and
 * writeToParcel must stay in the same order of one int and then five strings.
 */
package com.garnevex.chop.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnevex.chop.model.PlaceholderModel;

import com.google.gson.annotations.SerializedName;

import http2.ResultItem;

/**
 * Home-page activity entry. The SerializedName annotations map JSON keys to fields, so "id" fills
 * activityId.
 */
public class HomeActivityEntranceInfo extends PlaceholderModel implements Parcelable, ResultItem {

    /**
     * The blank line between the annotation and the field does not matter, because the annotation
     * still applies to activityId.
     */
    @SerializedName(value = "id")

    private int activityId; // 活动id

    @SerializedName(value = "activity_key")
    private String activityKey; // 活动key

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "image_url")
    private String imageUrl;

    @SerializedName(value = "info")
    private String info;

    @SerializedName(value = "http_url")
    private String httpUrl;

    public HomeActivityEntranceInfo() {
        super();
    }

    /**
     * This constructor calls no PlaceholderModel constructor explicitly, so the superclass no-arg
     * constructor runs implicitly. Only this class's six fields are restored, matching the six
     * that writeToParcel writes.
     */
    protected HomeActivityEntranceInfo(Parcel in) {
        activityId = in.readInt();
        activityKey = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        info = in.readString();
        httpUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activityId);
        dest.writeString(activityKey);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(info);
        dest.writeString(httpUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances and arrays from a Parcel through this public static CREATOR
     * field.
     */
    public static final Creator<HomeActivityEntranceInfo> CREATOR = new Creator<HomeActivityEntranceInfo>() {
        @Override
        public HomeActivityEntranceInfo createFromParcel(Parcel in) {
            return new HomeActivityEntranceInfo(in);
        }

        @Override
        public HomeActivityEntranceInfo[] newArray(int size) {
            return new HomeActivityEntranceInfo[size];
        }
    };

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityKey() {
        return activityKey;
    }

    public void setActivityKey(String activityKey) {
        this.activityKey = activityKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

}
