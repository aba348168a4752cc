/*
 * Stand-in for the Baidu location SDK's BDLocationListener (served by no registry): told each
 * location that a LocationClient gets.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
