package com.fennovel.map.listener;

import com.fennovel.map.MyLatLng;

public interface OnLocationListener {
	/**
	 * 定位结果: the position (BD-09) and its address (null when not asked for or not known)
	 */
	public void onLocationResult(MyLatLng pMyLatLng, String pAddress);
}
