/*
 * Holds one photo's id, creation time, and full and small image URLs. jsonCreator sets only the
 * fields whose keys appear in the JSON object, leaving the others at 0 or null, and it turns
 * create_time from seconds into a Date. The Parcel constructor and writeToParcel use the same
 * order: id, time, URL, small URL. A null time is carried as 0.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ResultItem;
import http2.ItemParser;

public class PhotoInfo implements Parcelable, ResultItem {

    public static final ItemParser jsonCreator = new ItemParser() {

        @Override
        public ResultItem parse(JSONObject obj)
                throws JSONException {
            PhotoInfo photoInfo = new PhotoInfo();
            // has() checks only that the key is present; a present but non-numeric photo_id still
            // gives optInt's 0.
            if (obj.has("photo_id")) {
                photoInfo.setPhotoId(obj.optInt("photo_id"));
            }
            if (obj.has("create_time")) {
                // create_time is in seconds and is scaled to milliseconds, so 1000 becomes 1000000
                // ms.
                photoInfo.setCreateTime(new Date(obj.optLong("create_time") * 1000));
            }
            if (obj.has("photo_url")) {
                photoInfo.setPhotoUrl(obj.optString("photo_url"));
            }
            if (obj.has("small_photo_url")) {
                photoInfo.setSmallPhotoUrl(obj.optString("small_photo_url"));
            }
            return photoInfo;
        }
    };

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {

        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
    private int photoId;
    private Date createTime;
    private String photoUrl;
    private String smallPhotoUrl;

    public PhotoInfo() {
    }

    protected PhotoInfo(Parcel source) {
        photoId = source.readInt();
        long createTimeLong = source.readLong();
        // Any value of 0 or less becomes null, so a time at or before the epoch does not survive a
        // round trip.
        if (createTimeLong > 0) {
            createTime = new Date(createTimeLong);
        } else {
            createTime = null;
        }
        photoUrl = source.readString();
        smallPhotoUrl = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoId);
        // Parcel has no null long, so 0 marks a missing createTime, and the constructor turns it
        // back into null.
        if (createTime == null) {
            dest.writeLong(0);
        } else {
            dest.writeLong(createTime.getTime());
        }
        dest.writeString(photoUrl);
        dest.writeString(smallPhotoUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getSmallPhotoUrl() {
        return smallPhotoUrl;
    }

    public void setSmallPhotoUrl(String smallPhotoUrl) {
        this.smallPhotoUrl = smallPhotoUrl;
    }
}
