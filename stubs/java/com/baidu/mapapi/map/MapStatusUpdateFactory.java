/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Each method wraps a function of the current status and the view's width and height, so the new
 * status is worked out only when the update is applied.
 */
public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate((current, w, h) -> status.over(current));
    }

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate((current, w, h) -> new MapStatus(target, current.zoom));
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate((current, w, h) -> new MapStatus(target, zoom));
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate((current, w, h) -> new MapStatus(current.target, zoom));
    }

    public static MapStatusUpdate zoomIn() {
        return zoomBy(1);
    }

    public static MapStatusUpdate zoomOut() {
        return zoomBy(-1);
    }

    public static MapStatusUpdate zoomBy(final float amount) {
        return new MapStatusUpdate((current, w, h) -> new MapStatus(current.target, current.zoom + amount));
    }

    /** Centres the box and takes the largest zoom at which all of it fits the map view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate((current, w, h) -> {
            double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
            double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
            LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            if (w <= 0 || h <= 0) {
                return new MapStatus(centre, current.zoom);
            }
            double scale = Math.min(w / Math.max(east - west, 1e-12), h / Math.max(south - north, 1e-12));
            return new MapStatus(centre, (float) (Math.log(scale / Projection.TILE) / Math.log(2)));
        });
    }
}
