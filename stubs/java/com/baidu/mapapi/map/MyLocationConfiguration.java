/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration: how the map
 * shows the user's location (a custom icon, or null for the default dot).
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    final boolean mEnableDirection;
    final BitmapDescriptor mCustomMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        mEnableDirection = enableDirection;
        mCustomMarker = customMarker;
    }
}
