/*
 * Wraps a Baidu map MarkerOptions and copies each given position and icon into it; each setter
 * returns this so calls can be chained.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.MarkerOptions;

public class MyMarkerOptions {
	public MarkerOptions mMarkerOptions = new MarkerOptions();

	public MyMarkerOptions position(MyLatLng position) {
		mMarkerOptions.position(position.mLatLng);
		return this;
	}

	public MyMarkerOptions icon(MyBitmapDescriptor icon) {
		mMarkerOptions.icon(icon.mBitmapDescriptor);
		return this;
	}

}
