/*
 * Part of the stand-in for the Baidu trace SDK (com.baidu.trace.api.track): what the history and
 * distance requests share (times in seconds).
 */
package com.baidu.trace.api.track;

import com.baidu.trace.model.ProcessOption;

abstract class TrackRequest {
    final long mServiceId;
    final String mEntityName;
    long mStartTime, mEndTime;
    boolean mProcessed;
    ProcessOption mProcessOption;

    /**
     * The tag argument is dropped in this stub, unlike the Baidu trace SDK, where a request keeps
     * its tag.
     */
    TrackRequest(int tag, long serviceId, String entityName) {
        mServiceId = serviceId;
        mEntityName = entityName;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setProcessed(boolean processed) {
        mProcessed = processed;
    }

    public void setProcessOption(ProcessOption processOption) {
        mProcessOption = processOption;
    }

    /** The query string of the request for the trace API. */
    public String toQuery() {
        StringBuilder q = new StringBuilder("service_id=").append(mServiceId)
                .append("&entity_name=").append(encode(mEntityName))
                .append("&start_time=").append(mStartTime).append("&end_time=").append(mEndTime)
                .append("&is_processed=").append(mProcessed ? 1 : 0);
        if (mProcessed && mProcessOption != null) {
            q.append("&process_option=").append(encode(mProcessOption.toString()));
        }
        return q.toString();
    }

    static String encode(String value) {
        try {
            return java.net.URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
