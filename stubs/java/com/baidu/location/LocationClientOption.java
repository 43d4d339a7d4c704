/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean mOpenGps;
    String mCoorType = "gcj02";
    int mScanSpan;
    boolean mIsNeedAddress;

    /** Whether the GPS provider is used (the network provider always is). */
    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** "bd09ll" gives Baidu coordinates; any other type gives the device's WGS-84 ones here. */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 the client delivers one fix only. */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
