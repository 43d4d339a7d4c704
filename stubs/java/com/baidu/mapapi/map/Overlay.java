/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something the map keeps and draws.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    BaiduMap mMap;

    abstract void draw(Canvas canvas, Projection projection);

    void changed() {
        if (mMap != null) {
            mMap.mView.invalidate();
        }
    }
}
