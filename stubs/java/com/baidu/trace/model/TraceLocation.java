/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.model.TraceLocation: one location of an
 * entity (time in seconds as a string; coordinates BD-09 unless said otherwise).
 */
package com.baidu.trace.model;

public class TraceLocation {
    private String mTime;
    private double mLatitude, mLongitude;
    private int mDirection;
    private double mAltitude;
    private float mSpeed, mRadius;
    /**
     * Always bd09ll in this stub, which has no setter for it, unlike the Baidu trace SDK, where it
     * can be set.
     */
    private CoordType mCoordType = CoordType.bd09ll;

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public CoordType getCoordType() {
        return mCoordType;
    }
}
