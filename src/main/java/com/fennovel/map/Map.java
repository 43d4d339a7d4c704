package com.fennovel.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polyline;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;

/**
 * The app's map, on the Baidu map SDK: getMap takes the layout's MapView; the map is ready as
 * soon as it has one, and loaded once the view is laid out.
 */
public class Map {
	/** The zoom level location() shows a position at (streets, a few hundred metres across). */
	private static final float LOCATION_ZOOM = 17;

	public MapView mMapView;
	private BaiduMap mBaiduMap;
	private Context mContext;

	/** 初始化地图SDK: once, with the application context, before any map or marker image. */
	public static void init(Context context) {
		SDKInitializer.initialize(context);
	}

	public View getMap(Context context, View mapView, Bundle savedInstanceState) {
		mContext = context;
		mMapView = (MapView) mapView;
		mBaiduMap = mMapView.getMap();
		return mMapView;
	}

	public BaiduMap getMainMap() {
		return mBaiduMap;
	}

	/** True before getMap and after onDestroy. */
	public boolean isNull() {
		return mBaiduMap == null;
	}

	/** The Baidu map is ready once getMap has run, so the callback is called at once. */
	public void setOnMapReadyCallback(OnMapReadyCallback callback) {
		if (callback != null && mBaiduMap != null) {
			callback.onMapReady();
		}
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMarkerClickListener(final OnMarkerClickListener listener) {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return listener.onMarkerClick(new MyMarker(marker));
			}
		});
	}

	public void hideZoomControls() {
		mMapView.showZoomControls(false);
	}

	/** Moves to the position at street level. */
	public void location(MyLatLng latLng) {
		animateCamera(new MyCameraUpdate().newLatLngZoom(latLng, LOCATION_ZOOM));
	}

	/** Shows the user's position on the map, from one location fix. */
	public void myLocation() {
		mBaiduMap.setMyLocationEnabled(true);
		new MyLocation(mContext, false, new OnLocationListener() {
			@Override
			public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
				if (!isNull()) {
					mBaiduMap.setMyLocationData(new MyLocationData.Builder()
							.latitude(pMyLatLng.latitude).longitude(pMyLatLng.longitude).build());
				}
			}
		}).onLocation();
	}

	/** Whether the user's position shows as a phone (R.drawable.mobile) instead of the default dot. */
	public void setIsShowPhone(boolean isShowPhone) {
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
				true, isShowPhone ? BitmapDescriptorFactory.fromResource(R.drawable.mobile) : null));
	}

	public MyMarker addMarker(MyMarkerOptions options) {
		return new MyMarker((Marker) mBaiduMap.addOverlay(options.mMarkerOptions));
	}

	public MyPolyline addPolyline(MyPolylineOptions options) {
		return new MyPolyline((Polyline) mBaiduMap.addOverlay(options.mPolylineOptions));
	}

	/** Shows the view above the position, moved down by yOffset pixels (negative: up). */
	public void showWindowInfo(MyLatLng latLng, View view, int yOffset) {
		mBaiduMap.showInfoWindow(new InfoWindow(view, latLng.mLatLng, yOffset));
	}

	public MyProjection getProjection() {
		return new MyProjection(mBaiduMap.getProjection());
	}

	public void animateCamera(MyCameraUpdate update) {
		mBaiduMap.animateMapStatus(update.mCameraUpdate);
	}

	public void animateCamera(MyCameraUpdate update, int durationMs) {
		mBaiduMap.animateMapStatus(update.mCameraUpdate, durationMs);
	}

	public void moveCamera(MyCameraUpdate update) {
		mBaiduMap.setMapStatus(update.mCameraUpdate);
	}

	/**
	 * Zooms out one level, so that points fitted to the view's edges (newLatLngBounds) sit inside
	 * it with a margin.
	 */
	public void mySetMapStatus() {
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
	}

	/** 1: normal, 2: satellite. */
	public int getMapType() {
		return mBaiduMap.getMapType();
	}

	public void setMapType(int type) {
		mBaiduMap.setMapType(type);
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onDestroy() {
		mMapView.onDestroy();
		mBaiduMap = null;
	}
}
