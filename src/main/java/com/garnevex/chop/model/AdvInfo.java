/*
 * Extends ImageInfo with a link, a background colour, a category key and a duration, all filled
 * from JSON by BUILDER and parcelled through CREATOR. The parcel layout is the three inherited
 * values image_id, imageUrl and smallUrl, followed by the four fields declared here. The Parcel
 * constructor lets super(dest) read the first part, so ImageInfo's reading must consume exactly
 * those three values in that order.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告实体类
 */
public class AdvInfo extends ImageInfo {

    public static final ItemParser BUILDER = new ItemParser() {

        @Override
        public ResultItem parse(JSONObject obj) throws JSONException {
            AdvInfo imageInfo = new AdvInfo();
            imageInfo.setImage_id(obj.optInt("image_id"));
            imageInfo.setHttp_url(obj.optString("http_url"));
            // The JSON key pic_url is stored in the inherited imageUrl; BUILDER never sets
            // smallUrl.
            imageInfo.setImageUrl(obj.optString("pic_url"));
            imageInfo.setBg_color(obj.optString("bg_color"));
            imageInfo.setCat_key(obj.optString("cat_key"));
            // A missing or non-numeric last_time gives 0.
            imageInfo.setLast_time(obj.optInt("last_time"));
            return imageInfo;
        }
    };

    private String http_url;// 广告链接
    private String bg_color;// 背景色
    private String cat_key;// 分类id
    private int last_time;// 持续时间

    public String getHttp_url() {
        return http_url;
    }

    public void setHttp_url(String http_url) {
        this.http_url = http_url;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getCat_key() {
        return cat_key;
    }

    public void setCat_key(String cat_key) {
        this.cat_key = cat_key;
    }

    public int getLast_time() {
        return last_time;
    }

    public void setLast_time(int last_time) {
        this.last_time = last_time;
    }


    /**
     * Typed as a Creator of ImageInfo, yet each object it creates is an AdvInfo; newArray returns
     * an ImageInfo array.
     */
    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {

        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new AdvInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }

    };

    public AdvInfo() {
    }

    protected AdvInfo(Parcel dest) {
        super(dest);
        http_url = dest.readString();
        bg_color = dest.readString();
        cat_key = dest.readString();
        last_time = dest.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the inherited fields itself instead of calling super.writeToParcel, so these
        // first three writes must mirror what super(dest) reads.
        dest.writeInt(image_id);
        dest.writeString(imageUrl);
        dest.writeString(smallUrl);
        dest.writeString(http_url);
        dest.writeString(bg_color);
        dest.writeString(cat_key);
        dest.writeInt(last_time);
    }

}
