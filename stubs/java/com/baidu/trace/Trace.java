/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.Trace (the SDK is not served): the service
 * and the entity (here: a bike) whose track LBSTraceClient records.
 */
package com.baidu.trace;

public class Trace {
    private final long mServiceId;
    private final String mEntityName;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        mServiceId = serviceId;
        mEntityName = entityName;
    }

    public long getServiceId() {
        return mServiceId;
    }

    public String getEntityName() {
        return mEntityName;
    }
}
