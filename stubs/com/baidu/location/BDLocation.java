/*
 * Stand-in for the Baidu location SDK's BDLocation (served by no registry): one location answer,
 * with how it was had (getLocType), the coordinates and the address.
 */
package com.baidu.location;

public class BDLocation {

    /** No location could be had. */
    public static final int TypeNone = 0;
    /**
     * The Baidu SDK numbers GPS and network fixes 61 and 161; here they are 1 and 2.
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;

    public BDLocation(int locType, double latitude, double longitude, String province, String city,
                      String district) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
