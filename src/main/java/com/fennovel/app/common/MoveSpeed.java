package com.fennovel.app.common;

import com.fennovel.map.MyLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip replay's steps: fills the straight line between two track points with points at most
 * a given distance (in degrees) apart, so that the bike marker moves at an even pace.
 */
public class MoveSpeed {

    /**
     * The points from start (included) towards end (left out: it starts the next segment), evenly
     * spaced at most pDistance degrees apart, each tagged with the segment's track index. Equal
     * points give just the start.
     */
    public static List<MyLatLng> calcContinuityPoint(MyLatLng pStart, MyLatLng pEnd, double pDistance, int pTrackIndex) {
        double vLat = pEnd.latitude - pStart.latitude;
        double vLng = pEnd.longitude - pStart.longitude;
        int vSteps = Math.max(1, (int) Math.ceil(Math.hypot(vLat, vLng) / pDistance));
        List<MyLatLng> vPoints = new ArrayList<MyLatLng>(vSteps);
        for (int i = 0; i < vSteps; i++) {
            vPoints.add(new MyLatLng(pStart.latitude + vLat * i / vSteps, pStart.longitude + vLng * i / vSteps)
                    .setTrackIndex(pTrackIndex));
        }
        return vPoints;
    }
}
