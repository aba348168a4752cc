/*
 * Describes one store of the current user by reusing StoreDetail fields and adding province, city,
 * county, visit count, balance, type and status. jsonCreator maps server keys onto the inherited
 * fields, several of them onto fields whose names differ from the key. The AddressInfo and item
 * getters then read those fields back. The Parcel constructor and writeToParcel carry the seven
 * inherited fields that the parser sets, plus this class's own seven, in one shared order.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import http2.ResultItem;
import http2.ItemParser;
import app.util.NumberUtils;

public class MyShopList extends StoreDetail implements Parcelable, AddressInfo {

    public static final Creator<MyShopList> CREATOR = new Creator<MyShopList>() {

        @Override
        public MyShopList createFromParcel(Parcel source) {
            return new MyShopList(source);
        }

        @Override
        public MyShopList[] newArray(int size) {
            return new MyShopList[size];
        }
    };

    public static final ItemParser jsonCreator = new ItemParser() {
        @Override
        public ResultItem parse(JSONObject obj)
                throws JSONException {
            MyShopList store = new MyShopList();
            store.setIndex(obj.optInt("store_id"));
            // The store name goes into address, which getTitle returns; the intro text goes into
            // storeName.
            store.setAddress(obj.optString("name"));//店铺名称
            store.setLogo(obj.optString("logo"));
            store.setCity(obj.optString("city"));
            store.setProvince(obj.optString("province"));
            store.setCounty(obj.optString("county"));
            store.setStoreName(obj.optString("intro"));
            store.setPhone(obj.optString("tel"));
            // sales_count lands in rating and rate lands in distance, so these values must be read
            // through those inherited fields.
            store.setRating(obj.optInt("sales_count"));//成交量
            store.setDistance(obj.optInt("rate"));
            store.setUv(obj.optInt("uv"));
            // balance is kept as a String, produced by NumberUtils.optPrice from the balance key.
            store.setBalance(NumberUtils.optPrice(obj, "balance"));
            store.setType(obj.optInt("type"));
            store.setStatus(obj.optInt("status"));
            return store;
        }
    };

    private String province;
    private String city;
    private String county;
    private int uv;
    private String balance;
    private int type;
    private int status;


    public MyShopList() {

    }

    /**
     * Reads the StoreDetail fields that the parser fills, then this class's own seven, in the
     * order writeToParcel writes them.
     */
    protected MyShopList(Parcel source) {
        this.index = source.readInt();
        this.address = source.readString();
        this.logo = source.readString();
        this.storeName = source.readString();
        this.phone = source.readString();
        this.rating = source.readInt();
        this.distance = source.readInt();
        this.province = source.readString();
        this.city = source.readString();
        this.county = source.readString();
        this.uv = source.readInt();
        this.balance = source.readString();
        this.type = source.readInt();
        this.status = source.readInt();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public int getStoreType() {
        return type;
    }

    @Override
    public String getTitle() {
        // Returns address, which jsonCreator filled from the name key, so the title is the store
        // name.
        return address;
    }

    @Override
    public String getContent() {
        // The content is the tel value that jsonCreator stored in phone.
        return phone;
    }

    @Override
    public String getCategory() {
        // This store type has no category, so callers always receive null.
        return null;
    }

    @Override
    public long getId() {
        // index holds store_id and is widened to long here.
        return index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format shared with the Parcel constructor: first the seven
        // inherited fields, then province through status.
        dest.writeInt(this.index);
        dest.writeString(this.address);
        dest.writeString(this.logo);
        dest.writeString(this.storeName);
        dest.writeString(this.phone);
        dest.writeInt(this.rating);
        dest.writeInt(this.distance);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeInt(this.uv);
        dest.writeString(this.balance);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
    }

    @Override
    public String getProvince() {
        return province;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getCounty() {
        return county;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
