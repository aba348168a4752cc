/*
 * Holds one share text, an id and its content. PARSER builds it from JSON, and the Parcelable
 * methods pass it between components.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared text
 */
public class ShareText implements Parcelable, ResultItem {

    private int shareContentId;
    private String shareContent;

    public ShareText() {

    }

    public ShareText(int shareContentId, String shareContent) {
        this.shareContentId = shareContentId;
        this.shareContent = shareContent;
    }

    /**
     * Reads the id and then the content, the same order writeToParcel writes them.
     */
    protected ShareText(Parcel in) {
        shareContentId = in.readInt();
        shareContent = in.readString();
    }

    public static final Creator<ShareText> CREATOR = new Creator<ShareText>() {
        @Override
        public ShareText createFromParcel(Parcel in) {
            return new ShareText(in);
        }

        @Override
        public ShareText[] newArray(int size) {
            return new ShareText[size];
        }
    };

    public int getShareContentId() {
        return shareContentId;
    }

    public void setShareContentId(int shareContentId) {
        this.shareContentId = shareContentId;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    public String toString() {
        // Builds a readable form with the content in single quotes, for logging and debugging.
        return "ShareText{" +
                "shareContentId=" + shareContentId +
                ", shareContent='" + shareContent + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shareContentId);
        dest.writeString(shareContent);
    }

    /**
     * parse hands off to parseItem; each call returns a fresh ShareText.
     */
    public static ItemParser PARSER = new ItemParser() {
        @Override
        public Object parse(JSONObject res) throws JSONException {
            return parseItem(res);
        }

        public ResultItem parseItem(JSONObject res) throws JSONException {
            ShareText shareText = new ShareText();
            // optInt and optString give 0 and "" for absent keys, so a missing key never throws
            // here.
            shareText.setShareContentId(res.optInt("shareContentId"));
            shareText.setShareContent(res.optString("shareContent"));
            return shareText;
        }
    };
}
