package com.fennovel.map.listener;

public interface OnMapLoadedCallback {
	/**
	 * 地图加载完成 (the map view has its size, so positions can be projected)
	 */
	public void onMapLoaded();
}
