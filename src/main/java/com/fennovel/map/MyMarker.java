/*
 * Wraps a library map marker and keeps its position as a MyLatLng; setPosition moves the marker
 * and updates that copy together.
 */
package com.fennovel.map;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;

public class MyMarker {
	Marker mMarker;
	public MyLatLng mMyLatLng;

	MyMarker(Marker marker) {
		mMarker = marker;
		mMyLatLng = new MyLatLng(marker.getPosition());
	}

	public Bundle getExtraInfo() {
		return mMarker.getExtraInfo();
	}

	public void setExtraInfo(Bundle extraInfo) {
		mMarker.setExtraInfo(extraInfo);
	}

	public void setPosition(MyLatLng position) {
		mMarker.setPosition(position.mLatLng);
		mMyLatLng = position;
	}
}
