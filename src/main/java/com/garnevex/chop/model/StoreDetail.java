/*
 * Abstract base for store records shown alongside products, holding the display fields that
 * subclasses share. Subclasses supply getStoreType and the Parcelable methods. The setters after
 * the existing comment write into fields that the earlier getters read. For example, setTel fills
 * getPhone, and getGoodRate and getDistance share one field.
 */
package com.garnevex.chop.model;

import android.os.Parcelable;

import http2.ResultItem;
import com.garnevex.chop.model.home.ProductItem;

public abstract class StoreDetail implements Parcelable, ProductItem, ResultItem {

    protected String storeName;
    protected int distance;
    protected String phone;
    protected int score;
    protected String address;
    protected int rating;
    /**
     * Stays -1 until setIndex runs.
     */
    protected int index = -1;
    protected String logo;
    protected int count;
    protected String region;
    protected int sales;
    protected String description;
    protected String website;
    protected String openHours;
    protected String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOpenHours() {
        return openHours;
    }

    public void setOpenHours(String openHours) {
        this.openHours = openHours;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Get store type
     *
     * @return Type of store
     */
    public abstract int getStoreType();

    // The search parsers (ChopParsers) set the store under the server's keys; these keep each
    // value where the stores' own parsers keep it.
    public void setUid(int uid) {
        // The value lands in sales, so getSales returns it afterwards.
        this.sales = uid;
    }

    public void setName(String name) {
        this.address = name;
    }

    /**
     * setIntro and setInfo both write storeName, so whichever runs last decides what getStoreName
     * returns.
     */
    public void setIntro(String intro) {
        this.storeName = intro;
    }

    public void setInfo(String info) {
        this.storeName = info;
    }

    public void setTel(String tel) {
        this.phone = tel;
    }

    /**
     * Reads the same field as getDistance, so setDistance and setGoodRate overwrite each other.
     */
    public int getGoodRate() {
        return distance;
    }

    public void setGoodRate(int goodRate) {
        this.distance = goodRate;
    }

    /**
     * Writes rating, so getRating returns the sales number afterwards.
     */
    public void setSalesNum(int salesNum) {
        this.rating = salesNum;
    }
}
