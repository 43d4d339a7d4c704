/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatus: the map's centre and zoom level.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static final class Builder {
        private LatLng mTarget;
        private float mZoom = Float.NaN;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget, mZoom);
        }
    }

    /** This status with what it leaves unset (target null, zoom NaN) taken from the current one. */
    MapStatus over(MapStatus current) {
        return new MapStatus(target == null ? current.target : target, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
