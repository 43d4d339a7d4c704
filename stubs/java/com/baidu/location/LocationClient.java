/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient: fed from Android's
 * LocationManager (the enabled providers; GPS only when the option opens it). The first fix is
 * delivered as soon as there is one (the last known one at start, or the first update), then the
 * latest fix every scan span; a scan span below 1000 ms delivers one fix only. Fixes are given
 * in BD-09 for coorType "bd09ll", on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context mContext;
    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();
    private Location mLatest;
    private boolean mStarted, mDelivered;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };
    private final LocationListener mFeed = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLatest = location;
            if (!mDelivered) {
                deliver();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mDelivered = false;
        for (String provider : mManager.getProviders(true)) {
            if (!provider.equals(LocationManager.GPS_PROVIDER) || mOption.mOpenGps) {
                mManager.requestLocationUpdates(provider, 0, 0, mFeed, Looper.getMainLooper());
                Location last = mManager.getLastKnownLocation(provider);
                if (last != null && (mLatest == null || last.getTime() > mLatest.getTime())) {
                    mLatest = last;
                }
            }
        }
        // Without any last known fix, nothing is delivered until a provider reports one, while the
        // SDK would call back with a location whose type marks the failure.
        if (mLatest != null) {
            mHandler.post(mTick);
        }
    }

    public void stop() {
        mStarted = false;
        mManager.removeUpdates(mFeed);
        mHandler.removeCallbacks(mTick);
    }

    private void deliver() {
        if (!mStarted || mLatest == null || (mDelivered && mOption.mScanSpan < 1000)) {
            return;
        }
        mDelivered = true;
        if (mOption.mScanSpan >= 1000) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, mOption.mScanSpan);
        }
        Location fix = mLatest;
        LatLng position = new LatLng(fix.getLatitude(), fix.getLongitude());
        // Other types, the default "gcj02" included, keep the device's WGS-84 coordinates, while
        // the SDK converts to GCJ-02 for "gcj02".
        if ("bd09ll".equals(mOption.mCoorType)) {
            position = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(position).convert();
        }
        BDLocation location = new BDLocation(position.latitude, position.longitude, fix, mOption.mIsNeedAddress ? address(fix) : null);
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(location);
        }
    }

    private String address(Location fix) {
        try {
            // The address comes from the device's Geocoder, looked up on the main thread, not from
            // Baidu's own service.
            List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }
}
