package com.fennovel.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fennovel.map.listener.OnLocationListener;

/**
 * One location fix (BD-09), with its address when asked, delivered to the listener on the main
 * thread; onLocation starts it, and the client stops after the fix.
 */
public class MyLocation {
	private LocationClient mClient;
	private OnLocationListener mListener;

	public MyLocation(Context context, OnLocationListener listener) {
		this(context, true, listener);
	}

	/**
	 * @param isNeedAddress whether the fix comes with its address
	 */
	public MyLocation(Context context, boolean isNeedAddress, OnLocationListener listener) {
		mListener = listener;
		mClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(isNeedAddress);
		mClient.setLocOption(option);
		mClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				mClient.stop();
				mListener.onLocationResult(new MyLatLng(location.getLatitude(), location.getLongitude()),
						location.getAddrStr());
			}

			@Override
			public void onConnectHotSpotMessage(String message, int code) {
			}
		});
	}

	public void onLocation() {
		mClient.start();
	}
}
