package com.fennovel.map;

import com.baidu.mapapi.model.LatLngBounds;

/**
 * The smallest box holding both corners (so either order of the corners gives the same box).
 */
public class MyLatLngBounds {
	LatLngBounds mLatLngBounds;

	public MyLatLngBounds(MyLatLng northeast, MyLatLng southwest) {
		mLatLngBounds = new LatLngBounds.Builder().include(northeast.mLatLng).include(southwest.mLatLng).build();
	}
}
