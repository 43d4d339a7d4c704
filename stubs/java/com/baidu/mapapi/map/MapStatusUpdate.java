/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of the map's
 * status, worked out from the current status and the map view's size when it is applied.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    interface Change {
        MapStatus apply(MapStatus current, int width, int height);
    }

    final Change mChange;

    MapStatusUpdate(Change change) {
        mChange = change;
    }
}
