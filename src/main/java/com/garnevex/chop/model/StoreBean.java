/*
 * Holds a store's id, name, type, status and logo. PARSER builds it from a JSON object, and the
 * Parcelable methods pass it between components. The Parcel constructor reads the five fields in
 * the order writeToParcel writes them.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

import http2.ItemParser;
import http2.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreBean implements Parcelable, ResultItem {

    private int storeId;
    private String name;
    private int type;
    private int status;
    private String logo;

    public StoreBean() {

    }

    /**
     * The read order must match writeToParcel field for field, because a Parcel stores values
     * without names.
     */
    protected StoreBean(Parcel in) {
        storeId = in.readInt();
        name = in.readString();
        type = in.readInt();
        status = in.readInt();
        logo = in.readString();
    }

    public static final Creator<StoreBean> CREATOR = new Creator<StoreBean>() {
        @Override
        public StoreBean createFromParcel(Parcel in) {
            return new StoreBean(in);
        }

        @Override
        public StoreBean[] newArray(int size) {
            return new StoreBean[size];
        }
    };

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storeId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(logo);
    }

    public static final ItemParser PARSER = new ItemParser() {
        @Override
        public Object parse(JSONObject res) throws JSONException {
            return parseItem(res);
        }

        public ResultItem parseItem(JSONObject res) throws JSONException {
            StoreBean store = new StoreBean();
            // The has() guard means an absent key leaves the field at its default, 0 or null,
            // while a present but non-numeric value becomes 0 through optInt instead of throwing.
            if (res.has("store_id")) {
                int storeId = res.optInt("store_id");
                store.setStoreId(storeId);
            }
            if (res.has("name")) {
                String name = res.optString("name");
                store.setName(name);
            }
            if (res.has("type")) {
                int type = res.optInt("type");
                store.setType(type);
            }
            if (res.has("status")) {
                int status = res.optInt("status");
                store.setStatus(status);
            }
            // Without the guard, optString would store "" for a missing logo; with it, logo stays
            // null.
            if (res.has("logo")) {
                String logo = res.optString("logo");
                store.setLogo(logo);
            }
            return store;
        }
    };
}
