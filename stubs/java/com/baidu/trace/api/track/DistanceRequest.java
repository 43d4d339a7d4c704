/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.api.track.DistanceRequest: the distance an
 * entity travelled between two times.
 */
package com.baidu.trace.api.track;

public class DistanceRequest extends TrackRequest {
    public DistanceRequest(int tag, long serviceId, String entityName) {
        super(tag, serviceId, entityName);
    }
}
