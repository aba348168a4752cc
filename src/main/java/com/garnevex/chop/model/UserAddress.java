/*
 * Models one delivery address. JSON_PARSER builds it from JSON, and it is passed between Android
 * components as a Parcel carrying all eight fields. The parcel writer and the Parcel constructor
 * must keep the same field order, since values are read back by position.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ResultItem;
import http2.ItemParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddress implements Parcelable, ResultItem {
    //地址id
    private String addressId;
    //真实姓名
    private String name;
    //手机号码
    private String telephone;
    //省份
    private String province;
    //市
    private String city;
    //县区
    private String area;
    //详细地址
    private String address;
    //是否默认
    private boolean defaultAddress;

    /**
     * Used by the parser, which then fills each field through setters.
     */
    public UserAddress() {
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDefault() {
        return defaultAddress;
    }

    public void setDefault(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean is written as a single byte, 1 for true and 0 for false, and the constructor
     * treats any non-zero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.addressId);
        dest.writeString(this.name);
        dest.writeString(this.telephone);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.address);
        dest.writeByte(defaultAddress ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; swapping two reads would
     * silently put, say, the city value into province.
     */
    protected UserAddress(Parcel in) {
        this.addressId = in.readString();
        this.name = in.readString();
        this.telephone = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.address = in.readString();
        this.defaultAddress = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild addresses from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<UserAddress> CREATOR = new Parcelable.Creator<UserAddress>() {
        public UserAddress createFromParcel(Parcel source) {
            return new UserAddress(source);
        }

        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };
    public static final ItemParser JSON_PARSER = new ItemParser() {

        @Override
        public Object build(JSONObject json) throws JSONException {
            return parse(json);
        }

        // address_id and name are required, since getString throws JSONException if either is
        // missing. The other strings use optString, so absent keys give an empty string rather
        // than null.
        public ResultItem parse(JSONObject json) throws JSONException {
            UserAddress address = new UserAddress();
            address.setAddressId(json.getString("address_id"));
            address.setName(json.getString("name"));
            address.setTelephone(json.optString("tel"));
            address.setProvince(json.optString("province"));
            address.setCity(json.optString("city"));
            address.setArea(json.optString("area"));
            address.setAddress(json.optString("address"));
            // Only the number 1 marks the default address: an absent key makes optInt return 0,
            // and a value of 2 also gives false.
            address.setDefault(json.optInt("is_default") == 1);
            return address;
        }
    };
}
