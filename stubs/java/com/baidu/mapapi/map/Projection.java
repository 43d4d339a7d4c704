/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection: a spherical mercator
 * projection between latitude/longitude and the map view's pixels, for the map's current centre
 * and zoom. At zoom z the whole world is 256 * 2^z pixels wide.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    static final double TILE = 256;
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public Point toScreenLocation(LatLng position) {
        MapStatus status = mMap.mStatus;
        double size = worldSize(status.zoom);
        double px = (x(position.longitude) - x(status.target.longitude)) * size + mMap.mView.getWidth() / 2.0;
        double py = (y(position.latitude) - y(status.target.latitude)) * size + mMap.mView.getHeight() / 2.0;
        return new Point((int) Math.round(px), (int) Math.round(py));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = mMap.mStatus;
        double size = worldSize(status.zoom);
        double mx = x(status.target.longitude) + (point.x - mMap.mView.getWidth() / 2.0) / size;
        double my = y(status.target.latitude) + (point.y - mMap.mView.getHeight() / 2.0) / size;
        return new LatLng(latitude(my), longitude(mx));
    }

    static double worldSize(float zoom) {
        return TILE * Math.pow(2, zoom);
    }

    /** Mercator x in [0, 1] from west to east. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Mercator y in [0, 1] from north to south. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }
}
