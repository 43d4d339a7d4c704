/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.api.track.HistoryTrackResponse (status 0:
 * done; total: the points in the time range; the points of the requested page).
 */
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int mStatus, mTotal;
    private final String mMessage;
    private final List<TrackPoint> mTrackPoints;

    public HistoryTrackResponse(int status, String message, int total, List<TrackPoint> trackPoints) {
        mStatus = status;
        mMessage = message;
        mTotal = total;
        mTrackPoints = trackPoints;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getTotal() {
        return mTotal;
    }

    public List<TrackPoint> getTrackPoints() {
        return mTrackPoints;
    }
}
