/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.api.track.HistoryTrackRequest: the track of
 * an entity between two times, one page of points.
 */
package com.baidu.trace.api.track;

public class HistoryTrackRequest extends TrackRequest {
    private int mPageIndex = 1, mPageSize = 100;

    public HistoryTrackRequest(int tag, long serviceId, String entityName) {
        super(tag, serviceId, entityName);
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public String toQuery() {
        return super.toQuery() + "&page_index=" + mPageIndex + "&page_size=" + mPageSize;
    }
}
