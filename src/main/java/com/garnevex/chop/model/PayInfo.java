/*
 * Holds the result of placing an order, parsed from JSON by BUILDER and passed between components
 * as a Parcelable. BUILDER fills the fields directly, so orderId has no setter, while peerpayNo
 * and price can be replaced later. Parcelling writes and reads the order id, the serial number and
 * the amount in that fixed order.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ItemParser;
import http2.ResultItem;

/**
 * 下单/支付结果: the order id, the pay serial number (peerpay_no) and the amount to pay.
 */
public class PayInfo implements Parcelable, ResultItem {
    /**
     * A long, so it is read with optLong and parcelled with writeLong and readLong; changing the
     * type means changing all three.
     */
    private long orderId;//订单id
    private String peerpayNo;//支付流水号
    private double price;//应付金额

    public PayInfo() {
    }

    protected PayInfo(Parcel in) {
        this.orderId = in.readLong();
        this.peerpayNo = in.readString();
        this.price = in.readDouble();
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
        dest.writeLong(this.orderId);
        dest.writeString(this.peerpayNo);
        dest.writeDouble(this.price);
    }

    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    public long getOrderId() {
        return orderId;
    }

    public String getPeerpayNo() {
        return peerpayNo;
    }

    public void setPeerpayNo(String peerpayNo) {
        this.peerpayNo = peerpayNo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public static final ItemParser BUILDER = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject json) throws JSONException {
            PayInfo item = new PayInfo();
            item.orderId = json.optLong("order_id");
            item.peerpayNo = json.optString("peerpay_no", null);
            // A missing price becomes 0 rather than an error, so 0 may mean the key was absent.
            item.price = json.optDouble("price", 0);
            return item;
        }
    };
}
