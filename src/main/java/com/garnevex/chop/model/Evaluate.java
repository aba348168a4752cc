/*
 * Holds one buyer rating of an order product that can travel between Android components as a
 * Parcelable. writeToParcel writes uid, productId, content and score in that order, the Parcel
 * constructor reads them back in the same order, and CREATOR rebuilds instances from a Parcel. The
 * score is set through setRating and read through getScore.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评价: the comment a buyer leaves on an order product; the rating is sent as the score.
 */
public class Evaluate implements Parcelable {
    private int uid;
    private int productId;
    private String content;
    /**
     * Stays 0 until setRating is called; no range is enforced here.
     */
    private int score;//评分

    public Evaluate() {
    }

    protected Evaluate(Parcel in) {
        this.uid = in.readInt();
        this.productId = in.readInt();
        this.content = in.readString();
        this.score = in.readInt();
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
        dest.writeInt(this.uid);
        dest.writeInt(this.productId);
        dest.writeString(this.content);
        dest.writeInt(this.score);
    }

    public static final Parcelable.Creator<Evaluate> CREATOR = new Parcelable.Creator<Evaluate>() {
        public Evaluate createFromParcel(Parcel source) {
            // Delegates to the protected constructor, so the read order is fixed in one place.
            return new Evaluate(source);
        }

        public Evaluate[] newArray(int size) {
            return new Evaluate[size];
        }
    };

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getScore() {
        return score;
    }

    public void setRating(int score) {
        this.score = score;
    }

}
