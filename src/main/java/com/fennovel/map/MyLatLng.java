package com.fennovel.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A position (BD-09 on the Baidu map) with its address when known.
 */
public class MyLatLng {
	public double latitude;
	public double longitude;
	public String address;
	public LatLng mLatLng;
	/** The index of the recorded track point this point belongs to (trip replay). */
	public int mTrackIndex;

	public MyLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		mLatLng = new LatLng(latitude, longitude);
	}

	MyLatLng(LatLng latLng) {
		this(latLng.latitude, latLng.longitude);
	}

	public MyLatLng setTrackIndex(int trackIndex) {
		mTrackIndex = trackIndex;
		return this;
	}
}
