/*
 * Adapts a store record from the server to the shared StoreDetail base. Most values are stored in
 * inherited fields, and the class adds location and count fields of its own. JSON_PARSER maps
 * server keys onto those fields, often under unrelated names, and the overridden accessors expose
 * them again: getTitle returns the value read from name, getContent the tel value and getId the
 * store_id. writeToParcel and readFromParcel write and read inherited and own fields together in
 * one fixed order.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ResultItem;
import http2.ItemParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WasteStoreDetails extends StoreDetail implements Parcelable, AddressInfo {

    /**
     * These six fields belong to this class; the rest, such as index and address, come from
     * StoreDetail.
     */
    private String county;
    private int onSaleSum;
    private int buySum;
    private String city;
    private String province;
    private int supplySum;

    public WasteStoreDetails() {
    }

    public int getSupplySum() {
        return supplySum;
    }

    public void setSupplySum(int supplySum) {
        this.supplySum = supplySum;
    }

    @Override
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    @Override
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getOnSaleSum() {
        return onSaleSum;
    }

    public void setOnSaleSum(int onSaleSum) {
        this.onSaleSum = onSaleSum;
    }

    public int getBuySum() {
        return buySum;
    }

    public void setBuySum(int buySum) {
        this.buySum = buySum;
    }

    /**
     * The parser fills distance from the rate key, so this returns that rate value.
     */
    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public String getTitle() {
        return address;
    }

    @Override
    public String getContent() {
        return phone;
    }

    /**
     * Always null; this type supplies no category.
     */
    @Override
    public String getCategory() {
        return null;
    }

    /**
     * Widens the int index, which the parser fills from store_id, to long.
     */
    @Override
    public long getId() {
        return index;
    }

    /**
     * Always reports 3, whatever the parsed data says; the store type is fixed by this class.
     */
    @Override
    public int getStoreType() {
        return 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match readFromParcel exactly. uid is not parcelled and comes back as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.address);
        dest.writeString(this.logo);
        dest.writeString(this.phone);
        dest.writeString(this.storeName);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.county);
        dest.writeInt(this.distance);
        dest.writeInt(this.score);
        dest.writeInt(this.onSaleSum);
        dest.writeInt(this.buySum);
        dest.writeInt(this.supplySum);
        dest.writeInt(this.sales);
        dest.writeInt(this.rating);
        dest.writeInt(this.count);
        dest.writeString(this.website);
        dest.writeString(this.description);
        dest.writeString(this.openHours);
        dest.writeString(this.url);
    }

    /**
     * Called only from the Parcel constructor. It reads the 21 values writeToParcel writes and
     * assigns the inherited fields directly. rating travels through the parcel even though the
     * parser never sets it.
     */
    private void readFromParcel(Parcel source) {
        this.index = source.readInt();
        this.address = source.readString();
        this.logo = source.readString();
        this.phone = source.readString();
        this.storeName = source.readString();
        this.region = source.readString();
        this.city = source.readString();
        this.province = source.readString();
        this.county = source.readString();
        this.distance = source.readInt();
        this.score = source.readInt();
        this.onSaleSum = source.readInt();
        this.buySum = source.readInt();
        this.supplySum = source.readInt();
        this.sales = source.readInt();
        this.rating = source.readInt();
        this.count = source.readInt();
        this.website = source.readString();
        this.description = source.readString();
        this.openHours = source.readString();
        this.url = source.readString();
    }

    protected WasteStoreDetails(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Lets Android rebuild a WasteStoreDetails from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<WasteStoreDetails> CREATOR = new Parcelable.Creator<WasteStoreDetails>() {
        public WasteStoreDetails createFromParcel(Parcel source) {
            return new WasteStoreDetails(source);
        }

        public WasteStoreDetails[] newArray(int size) {
            return new WasteStoreDetails[size];
        }
    };

    public static final ItemParser JSON_PARSER = new ItemParser() {

        @Override
        public Object build(JSONObject json) throws JSONException {
            return parse(json);
        }

        // Every read uses optInt or optString, so no key is required and the method does not throw
        // for missing keys: an absent string becomes an empty string and an absent int becomes 0.
        // Several keys land in differently named fields. For example, comment_sum goes into score,
        // intro into storeName, web_url into region and is_collected into count. The share_info,
        // share_url, share_image and share_title keys go into website, description, openHours and
        // url.
        public ResultItem parse(JSONObject json) throws JSONException {
            WasteStoreDetails details = new WasteStoreDetails();
            details.setScore(json.optInt("comment_sum"));
            details.setOnSaleSum(json.optInt("on_sale_sum"));
            details.setBuySum(json.optInt("buy_sum"));
            details.setSupplySum(json.optInt("supply_sum"));
            details.setIndex(json.optInt("store_id"));
            details.setAddress(json.optString("name"));
            details.setLogo(json.optString("logo"));
            details.setCity(json.optString("city"));
            details.setProvince(json.optString("province"));
            details.setCounty(json.optString("county"));
            details.setStoreName(json.optString("intro"));
            details.setPhone(json.optString("tel"));
            details.setSales(json.optInt("sales_count"));
            details.setDistance(json.optInt("rate"));
            details.setRegion(json.optString("web_url"));
            details.setUid(json.optInt("uid"));
            details.setCount(json.optInt("is_collected"));
            details.setWebsite(json.optString("share_info"));
            details.setDescription(json.optString("share_url"));
            details.setOpenHours(json.optString("share_image"));
            details.setUrl(json.optString("share_title"));
            return details;
        }
    };
}
