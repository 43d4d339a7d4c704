/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    private final double mLatitude, mLongitude, mAltitude;
    private final float mRadius, mSpeed, mDirection;
    private final long mTime;
    private final String mAddrStr;

    BDLocation(double latitude, double longitude, android.location.Location fix, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = fix.getAltitude();
        mRadius = fix.getAccuracy();
        mSpeed = fix.getSpeed() * 3.6f;
        mDirection = fix.getBearing();
        mTime = fix.getTime();
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return mRadius;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return mSpeed;
    }

    public float getDirection() {
        return mDirection;
    }

    /** The time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(mTime));
    }

    /** The address, when the option asked for it and the device's geocoder knows one; else null. */
    public String getAddrStr() {
        return mAddrStr;
    }
}
