/*
 * Collects what an order or add-to-cart request needs, carries it between screens as a Parcelable
 * and also implements ClassifyFilter. One quantity field, proNum, is written by three setters
 * (setCount for whole cars, setQuantity and setAmount for fractional amounts), so whichever runs
 * last decides it. Several getters expose the same data under request names: getProductType
 * returns orderType, getSellUid turns the int uid into text and getSellStoreId returns storeId.
 * Parcelling writes and reads the seven fields in one fixed order.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.bid.ClassifyFilter;

/**
 * 下单/加入购物车请求: the product, the seller (uid, store) and how many at what price. The detail
 * screens fill it; the cart, buy-now and waste order requests read it under their key names.
 */
public class MakeOrder implements Parcelable, ClassifyFilter {
    /**
     * Kept as a long; getDetail treats 0 or a negative value as not yet set.
     */
    private long productId;
    private int orderType = 1;//商品类型: 1 整车 (the car screen leaves it), 2 车配, 3 废料
    private int uid;//卖家uid
    private String storeId;//卖家店铺id
    /**
     * A double, so a waste amount such as 2.5 fits; a count of 3 passed to setCount is stored as
     * 3.0.
     */
    private double proNum;//购买数量
    /**
     * Unit price kept as text exactly as set, and returned by getProPrice.
     */
    private String price;//单价
    private double discount;//折扣

    public MakeOrder() {
    }

    protected MakeOrder(Parcel in) {
        this.productId = in.readLong();
        this.orderType = in.readInt();
        this.uid = in.readInt();
        this.storeId = in.readString();
        this.proNum = in.readDouble();
        this.price = in.readString();
        this.discount = in.readDouble();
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
        dest.writeLong(this.productId);
        dest.writeInt(this.orderType);
        dest.writeInt(this.uid);
        dest.writeString(this.storeId);
        dest.writeDouble(this.proNum);
        dest.writeString(this.price);
        dest.writeDouble(this.discount);
    }

    public static final Parcelable.Creator<MakeOrder> CREATOR = new Parcelable.Creator<MakeOrder>() {
        public MakeOrder createFromParcel(Parcel source) {
            return new MakeOrder(source);
        }

        public MakeOrder[] newArray(int size) {
            return new MakeOrder[size];
        }
    };

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getProPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getProductType() {
        return orderType;
    }

    public String getSellUid() {
        // A uid left at 0 gives "0", not null.
        return String.valueOf(uid);
    }

    public String getSellStoreId() {
        return storeId;
    }

    /** The ordered product as its id text; null until a product is set. */
    public String getDetail() {
        // For example productId 1024 gives "1024", while the default 0 gives null.
        return productId > 0 ? String.valueOf(productId) : null;
    }

    public double getProNum() {
        return proNum;
    }

    /** Whole cars are counted. */
    public void setCount(int count) {
        this.proNum = count;
    }

    /** Components are ordered by quantity. */
    public void setQuantity(double quantity) {
        this.proNum = quantity;
    }

    /** Waste is ordered by amount (tonnes). */
    public void setAmount(double amount) {
        this.proNum = amount;
    }

}
