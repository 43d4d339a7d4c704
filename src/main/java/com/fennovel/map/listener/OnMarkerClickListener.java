package com.fennovel.map.listener;

import com.fennovel.map.MyMarker;

public interface OnMarkerClickListener {
	/**
	 * 点击标记; true when the click is consumed
	 */
	public boolean onMarkerClick(MyMarker pMarker);
}
