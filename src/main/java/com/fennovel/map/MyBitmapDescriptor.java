package com.fennovel.map;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

/**
 * A marker image from a drawable resource (Map.init must have run).
 */
public class MyBitmapDescriptor {
	BitmapDescriptor mBitmapDescriptor;

	public MyBitmapDescriptor(int resourceId) {
		mBitmapDescriptor = BitmapDescriptorFactory.fromResource(resourceId);
	}
}
