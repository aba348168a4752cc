/*
 * Stores the user's region as three codes, three display names and the coordinates, all as
 * strings, and moves it between components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the eight strings in one fixed order: codes, then names, then latitude and
 * longitude. Latitude and longitude can only be set here; this class offers no getter for them.
 */
package com.garnevex.chop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户所在地区: province/city/county codes and names, plus the located coordinates. Kept as JSON
 * by the preference store, so every field is a plain value.
 */
public class Region implements Parcelable {
    private String province;//省编码
    private String city;//市编码
    private String county;//区县编码
    private String provinceName;
    private String cityName;
    private String countyName;
    /**
     * The coordinates are strings, so a value such as "39.9" keeps the format it was set with, and
     * any numeric use needs parsing by the caller.
     */
    private String latitude;
    private String longitude;

    public Region() {
    }

    protected Region(Parcel in) {
        // readString returns null where writeString wrote null, so an unset field is still null
        // after a round trip.
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.provinceName = in.readString();
        this.cityName = in.readString();
        this.countyName = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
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
        // Any reordering here must match the constructor; otherwise names would be read into the
        // code fields.
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityName);
        dest.writeString(this.countyName);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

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

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

}
