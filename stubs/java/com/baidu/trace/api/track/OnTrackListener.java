/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.api.track.OnTrackListener: the answers to
 * LBSTraceClient's track queries, on the main thread.
 */
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }

    public void onDistanceCallback(DistanceResponse response) {
    }
}
