/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the map of a MapView. It keeps
 * its overlays, info window, status (centre and zoom), map type, the user's location and its
 * listeners, and projects with a mercator projection; it draws no tiles. A status change calls
 * OnMapStatusChangeListener's start and change at once and finish when the move ends (at once for
 * setMapStatus, after the animation's duration for animateMapStatus).
 */
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    final MapView mView;
    final List<Overlay> mOverlays = new ArrayList<>();
    InfoWindow mInfoWindow;
    /** Until moved, the map shows Beijing at city level. */
    MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    int mMapType = MAP_TYPE_NORMAL;
    boolean mMyLocationEnabled;
    MyLocationData mMyLocationData;
    MyLocationConfiguration mMyLocationConfiguration;
    boolean mLoaded;
    OnMapStatusChangeListener mStatusListener;
    OnMapTouchListener mTouchListener;
    OnMarkerClickListener mMarkerListener;
    OnMapLoadedCallback mLoadedCallback;
    private final Projection mProjection = new Projection(this);
    private boolean mMoving;
    private final Runnable mMoveEnd = new Runnable() {
        @Override
        public void run() {
            endMove();
        }
    };

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerListener = listener;
    }

    /** Called once, when the map view is first laid out (not when set after that). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.mMap = this;
        mOverlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        mOverlays.clear();
        hideInfoWindow();
        mView.invalidate();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        mInfoWindow = window;
        mView.addView(window.mView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow.mView);
            mInfoWindow = null;
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        mView.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
        mView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mView.removeCallbacks(mMoveEnd);
        move(update.mChange.apply(mStatus, mView.getWidth(), mView.getHeight()));
        endMove();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        animateMapStatus(update, 300);
    }

    /** Takes the new status at once; the move ends (finish is called) after durationMs. */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        mView.removeCallbacks(mMoveEnd);
        move(update.mChange.apply(mStatus, mView.getWidth(), mView.getHeight()));
        mView.postDelayed(mMoveEnd, Math.max(durationMs, 0));
    }

    /** Null until the map is loaded (laid out), as with the real SDK. */
    public Projection getProjection() {
        return mLoaded ? mProjection : null;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
        mView.invalidate();
    }

    void move(MapStatus status) {
        if (!mMoving && mStatusListener != null) {
            mStatusListener.onMapStatusChangeStart(mStatus);
        }
        mMoving = true;
        mStatus = status;
        mView.requestLayout();
        mView.invalidate();
        if (mStatusListener != null) {
            mStatusListener.onMapStatusChange(mStatus);
        }
    }

    void endMove() {
        if (mMoving) {
            mMoving = false;
            if (mStatusListener != null) {
                mStatusListener.onMapStatusChangeFinish(mStatus);
            }
        }
    }
}
