package com.fennovel.map.listener;

public interface OnMapReadyCallback {
	/**
	 * 地图可以使用 (overlays, status and listeners can be set)
	 */
	public void onMapReady();
}
