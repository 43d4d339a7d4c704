/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.api.track.TrackPoint: one point of a history
 * track (BD-09; time in seconds; speed in km/h; direction in degrees; height in metres).
 */
package com.baidu.trace.api.track;

import com.baidu.mapapi.model.LatLng;

public class TrackPoint {
    private final LatLng mLocation;
    private final long mLocTime;
    private final int mDirection;
    private final double mHeight, mSpeed;

    public TrackPoint(LatLng location, long locTime, int direction, double height, double speed) {
        mLocation = location;
        mLocTime = locTime;
        mDirection = direction;
        mHeight = height;
        mSpeed = speed;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public long getLocTime() {
        return mLocTime;
    }

    public int getDirection() {
        return mDirection;
    }

    public double getHeight() {
        return mHeight;
    }

    public double getSpeed() {
        return mSpeed;
    }
}
