package com.fennovel.map;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;

/**
 * Converts between positions and the map view's pixels. mProjection is null until the map is
 * loaded.
 */
public class MyProjection {
	public Projection mProjection;

	MyProjection(Projection projection) {
		mProjection = projection;
	}

	public Point toScreenLocation(MyLatLng latLng) {
		return mProjection.toScreenLocation(latLng.mLatLng);
	}

	public MyLatLng fromScreenLocation(Point point) {
		return new MyLatLng(mProjection.fromScreenLocation(point));
	}
}
