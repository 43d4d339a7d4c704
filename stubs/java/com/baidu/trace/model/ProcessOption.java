/*
 * Stand-in for the Baidu trace SDK's com.baidu.trace.model.ProcessOption: how the trace server
 * processes a track before answering (the server stand-in applies the radius threshold, dropping
 * points whose accuracy radius is larger; denoising, thinning and the transport mode are sent but
 * not applied).
 */
package com.baidu.trace.model;

public class ProcessOption {
    private boolean mNeedDenoise, mNeedVacuate;
    private int mRadiusThreshold;
    private TransportMode mTransportMode = TransportMode.driving;

    public void setNeedDenoise(boolean needDenoise) {
        mNeedDenoise = needDenoise;
    }

    public void setNeedVacuate(boolean needVacuate) {
        mNeedVacuate = needVacuate;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        mRadiusThreshold = radiusThreshold;
    }

    public void setTransportMode(TransportMode transportMode) {
        mTransportMode = transportMode;
    }

    /** The API's form: need_denoise=1,need_vacuate=1,radius_threshold=100,transport_mode=driving. */
    @Override
    public String toString() {
        return "need_denoise=" + (mNeedDenoise ? 1 : 0) + ",need_vacuate=" + (mNeedVacuate ? 1 : 0)
                + ",radius_threshold=" + mRadiusThreshold + ",transport_mode=" + mTransportMode;
    }
}
