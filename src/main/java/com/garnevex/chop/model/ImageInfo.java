/*
 * Models one image as an id and two URLs, built from server JSON or passed between components as a
 * Parcelable. parseList turns an array of image objects into a list, while ICON_BUILDER reads the
 * avatar-upload result from different key names into the same three fields. The Parcel constructor
 * and writeToParcel share the order id, full URL, small URL; because the fields and that
 * constructor are protected, a subclass can reuse both and append its own fields after these
 * three.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 图片信息: id, full-size and small URL of one image. AdvInfo extends it and parcels these three
 * fields first.
 */
public class ImageInfo implements Parcelable, ResultItem {
    /**
     * Defaults to 0 when the JSON lacks image_id, since both parsers read it with optInt.
     */
    protected int image_id;
    protected String imageUrl;
    protected String smallUrl;

    public ImageInfo() {
    }

    protected ImageInfo(Parcel in) {
        this.image_id = in.readInt();
        this.imageUrl = in.readString();
        this.smallUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.image_id);
        dest.writeString(this.imageUrl);
        dest.writeString(this.smallUrl);
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    /**
     * Reads a "product_images" style array (image_id, image_url, small_url per entry).
     */
    static ArrayList<ImageInfo> parseList(JSONArray array) throws JSONException {
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException if an entry is not an object, which aborts the
            // whole list rather than skipping that entry.
            JSONObject obj = array.getJSONObject(i);
            ImageInfo info = new ImageInfo();
            info.setImage_id(obj.optInt("image_id"));
            // Passing null as the fallback keeps a missing key as null instead of an empty string.
            info.setImageUrl(obj.optString("image_url", null));
            info.setSmallUrl(obj.optString("small_url", null));
            list.add(info);
        }
        return list;
    }

    /**
     * Result of the avatar upload: the user's new icon URLs (keys as in User).
     */
    public static final ItemParser ICON_BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            ImageInfo info = new ImageInfo();
            info.setImage_id(json.optInt("image_id"));
            info.setImageUrl(json.optString("icon_url", null));
            info.setSmallUrl(json.optString("small_icon_url", null));
            return info;
        }
    };
}
