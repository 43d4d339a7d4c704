/*
 * Replaces a map polyline's points with a list of MyLatLng, each turned into its library LatLng in
 * the same order.
 */
package com.fennovel.map;

import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MyPolyline {
	Polyline mPolyline;

	MyPolyline(Polyline polyline) {
		mPolyline = polyline;
	}

	public void setPoints(List<MyLatLng> points) {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		for (MyLatLng point : points) {
			latLngs.add(point.mLatLng);
		}
		mPolyline.setPoints(latLngs);
	}
}
