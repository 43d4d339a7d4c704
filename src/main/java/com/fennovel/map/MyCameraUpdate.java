package com.fennovel.map;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

/**
 * A change of the map's centre or zoom, for Map.animateCamera and Map.moveCamera: each method
 * sets the change and returns this.
 */
public class MyCameraUpdate {
	MapStatusUpdate mCameraUpdate;

	public MyCameraUpdate newLatLng(MyLatLng latLng) {
		mCameraUpdate = MapStatusUpdateFactory.newLatLng(latLng.mLatLng);
		return this;
	}

	public MyCameraUpdate newLatLngZoom(MyLatLng latLng, float zoom) {
		mCameraUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng.mLatLng, zoom);
		return this;
	}

	/** Centres the box at the largest zoom that shows all of it. */
	public MyCameraUpdate newLatLngBounds(MyLatLngBounds bounds) {
		mCameraUpdate = MapStatusUpdateFactory.newLatLngBounds(bounds.mLatLngBounds);
		return this;
	}

	public MyCameraUpdate zoomTo(float zoom) {
		mCameraUpdate = MapStatusUpdateFactory.zoomTo(zoom);
		return this;
	}

	public MyCameraUpdate zoomIn() {
		mCameraUpdate = MapStatusUpdateFactory.zoomIn();
		return this;
	}

	public MyCameraUpdate zoomOut() {
		mCameraUpdate = MapStatusUpdateFactory.zoomOut();
		return this;
	}
}
