/*
 * Builds a Baidu map PolylineOptions through chainable setters, which unwrap the app's own point
 * type before passing values on.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MyPolylineOptions {
	PolylineOptions mPolylineOptions = new PolylineOptions();

	public MyPolylineOptions width(float width) {
		// The cast truncates toward zero, so a width of 2.9 becomes 2.
		mPolylineOptions.width((int) width);
		return this;
	}

	public MyPolylineOptions color(int color) {
		mPolylineOptions.color(color);
		return this;
	}

	public MyPolylineOptions addAll(List<MyLatLng> points) {

		List<LatLng> latLngs = new ArrayList<LatLng>();
		for (MyLatLng point : points) {
			latLngs.add(point.mLatLng);
		}
		mPolylineOptions.points(latLngs);
		return this;
	}
}
