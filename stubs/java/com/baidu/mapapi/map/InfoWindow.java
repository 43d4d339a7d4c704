/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.InfoWindow: a view shown on the map with
 * its bottom centre at a position, moved down by yOffset pixels (negative: up).
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View mView;
    final LatLng mPosition;
    final int mYOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        mView = view;
        mPosition = position;
        mYOffset = yOffset;
    }
}
