/*
 * Read-only view of a location split into province, city and county parts.
 */
package com.garnevex.chop.model;

public interface AddressInfo {
    String getProvince();
    String getCity();
    String getCounty();
}
