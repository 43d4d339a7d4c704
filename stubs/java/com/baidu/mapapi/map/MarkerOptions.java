/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MarkerOptions.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps only a position and an icon; the SDK's class also takes an anchor.
 */
public final class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    @Override
    Overlay create() {
        if (mPosition == null || mIcon == null) {
            throw new IllegalArgumentException("a marker needs a position and an icon");
        }
        return new Marker(mPosition, mIcon);
    }
}
