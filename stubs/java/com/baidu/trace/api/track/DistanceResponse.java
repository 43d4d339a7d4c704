/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.api.track.DistanceResponse (status 0: done;
 * distance in metres).
 */
package com.baidu.trace.api.track;

public class DistanceResponse {
    private final int mStatus;
    private final String mMessage;
    private final double mDistance;

    public DistanceResponse(int status, String message, double distance) {
        mStatus = status;
        mMessage = message;
        mDistance = distance;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public double getDistance() {
        return mDistance;
    }
}
