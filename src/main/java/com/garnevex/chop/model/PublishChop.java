/*
 * Collects the fields of a post being published through plain getters and setters: title,
 * quantity, payment and delivery choices, region, description, order limits, cover and gallery
 * images, address and contact. Province, city and county provide its AddressInfo. mode starts at 1
 * until setMode changes it. The class declares Parcelable support with a CREATOR that routes
 * through readFromParcel.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import http2.ResultItem;

/**
 * 发帖
 */
public class PublishChop implements Parcelable, AddressInfo, ResultItem {

    /**
     * Each parcel is turned into an instance through the private Parcel constructor.
     */
    public static final Creator<PublishChop> CREATOR = new Creator<PublishChop>() {

        @Override
        public PublishChop createFromParcel(Parcel source) {
            return new PublishChop(source);
        }

        @Override
        public PublishChop[] newArray(int size) {
            return new PublishChop[size];
        }
    };

    private int chopId;
    private String title;//贴标题
    private int quantity;//需要多少CV
    private int payWay;//付款方式
    private int deliveryType;//收货方式
    private String province;
    private String city;
    private String county;
    private String description;//需求描述
    private int minCount;//最低下单量
    private String imageUrl;//封面图
    private String detailAddress;//地址
    private String contact;//联系方式
    /**
     * setImageUrls stores the caller's list as given, so later changes to that same list show up
     * here.
     */
    private List<String> imageUrls;//图片
    private int maxNum;//每人限购
    private int cutLimit;//限购剩余
    /**
     * Every instance built with the no-arg constructor starts with mode 1, so callers that never
     * call setMode see 1.
     */
    private int mode = 1;

    public PublishChop() {
    }

    /**
     * This constructor is reached only from CREATOR and hands all reading to readFromParcel.
     */
    private PublishChop(Parcel source) {
        readFromParcel(source);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCutLimit() {
        return cutLimit;
    }

    public void setCutLimit(int cutLimit) {
        this.cutLimit = cutLimit;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getChopId() {
        return chopId;
    }

    public void setChopId(int chopId) {
        this.chopId = chopId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    /**
     * The three region getters implement AddressInfo; their setters are ordinary methods outside
     * that interface.
     */
    @Override
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    private void readFromParcel(Parcel source) {

    }
}
